/*
 * Lets the user pick one of three API hosts (formal, development, test) with checkboxes, saves the
 * choice through SPUtil and copies it into Constant.API_HOST so later requests use it. On creation
 * initView fills the labels, reads the saved "node" URL to decide which box starts checked, and
 * registers the click listener. onClick then writes the new URL and a numeric setting, reads the
 * URL back into the global host, and calls setSelectIcon so one box ends up checked.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_switch_apihost)
public class SwitchApiHostActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.formal_icon)
    private CheckBox mFormalIcon;

    @ViewInject(R.id.develop_icon)
    private CheckBox mDevelopIcon;

    @ViewInject(R.id.test_icon)
    private CheckBox mTestIcon;

    @ViewInject(R.id.formal_tv)
    private TextView mFormalTv;

    @ViewInject(R.id.develop_tv)
    private TextView mDevelopTv;

    @ViewInject(R.id.test_tv)
    private TextView mTestTv;

    private SPUtil mSPUtil;

    /**
     * Preferences key holding the full base URL, including scheme, port and trailing slash.
     */
    private final String NODE = "node";

    private final String HKAPIHOST = "www.apihost.example";

    private final String TESTHOST = "Test(http://hk.apihost.example:99/)";

    private final String DEVHOST = "Dev(http://hk.apihost.example:88/)";

    /**
     * Preferences key for the numeric host choice written by onClick: 0 for formal, 1 for
     * development, 2 for test.
     */
    public static final String CURRENT_NOTE_SETTING = "current_note_setting";

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("setting"));
        getNavigation().setShowBackButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView(){
        mSPUtil = new SPUtil(this);
        mFormalTv.setText(HKAPIHOST);
        mDevelopTv.setText(DEVHOST);
        mTestTv.setText(TESTHOST);
        // With nothing saved, the default is the formal URL, which matches neither comparison
        // below and so checks the formal box (index 3).
        String node = mSPUtil.getString(NODE,"https://www.apihost.example/");

        if("http://hk-uat.apihost.example:88/".equals(node)){
            setSelectIcon(1);
        }else if("http://hk-uat.apihost.example:99/".equals(node)){
            setSelectIcon(2);
        }else{
            setSelectIcon(3);
        }
        mFormalIcon.setOnClickListener(this);
        mDevelopIcon.setOnClickListener(this);
        mTestIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A CheckBox toggles itself before this listener runs, so tapping the box that is already
        // checked would clear it; setSelectIcon in each case checks it again.
        switch (view.getId()){
            case R.id.develop_icon:
                mSPUtil.putString(NODE,"http://hk-uat.apihost.example:88/");
                mSPUtil.putInt(CURRENT_NOTE_SETTING,1);
                // API_HOST is read back from the preferences just written, so the global host and
                // the stored node agree.
                Constant.API_HOST = mSPUtil.getString(NODE, "http://hk-uat.apihost.example:88/");
                setSelectIcon(1);
                break;
            case R.id.test_icon:
                mSPUtil.putString(NODE, "http://hk-uat.apihost.example:99/");
                mSPUtil.putInt(CURRENT_NOTE_SETTING,2);
                Constant.API_HOST = mSPUtil.getString(NODE, "http://hk-uat.apihost.example:99/");
                setSelectIcon(2);
                break;
            case R.id.formal_icon:
                mSPUtil.putString(NODE, "https://www.apihost.example/");
                mSPUtil.putInt(CURRENT_NOTE_SETTING,0);
                Constant.API_HOST = mSPUtil.getString(NODE, "https://www.apihost.example/");
                setSelectIcon(3);
                break;
        }
    }

    /**
     * Index 1 is development, 2 is test and 3 is formal, unlike the 0/1/2 stored under
     * CURRENT_NOTE_SETTING; any other value leaves all three boxes unchanged.
     */
    private void setSelectIcon(int index){
        if(index == 1){
            mDevelopIcon.setChecked(true);
            mFormalIcon.setChecked(false);
            mTestIcon.setChecked(false);
        }else if(index == 2){
            mDevelopIcon.setChecked(false);
            mFormalIcon.setChecked(false);
            mTestIcon.setChecked(true);
        }else if(index == 3){
            mDevelopIcon.setChecked(false);
            mFormalIcon.setChecked(true);
            mTestIcon.setChecked(false);
        }
    }
}
