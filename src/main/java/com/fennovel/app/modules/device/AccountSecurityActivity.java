/*
 * Shows the user's name, email and phone from GlobalData under labels looked up by key in
 * mLanguageUtil, and opens screens to edit them, change the password or pick a node. onCreate
 * subscribes to EventBus, fills the views, then sends a "getNodeList" request through mSProxy. The
 * success event for that request is handled in onEventMainThread, which shows the name of the node
 * marked current. Coming back from an edit screen launched with REQUESTCODE and RESULT_OK reloads
 * the three user fields from GlobalData. The subscription made in onCreate is removed in
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NodeInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 *   账户安全
 */

@ContentView(R.layout.activity_account_security)
public class AccountSecurityActivity extends BaseActivity{
    @ViewInject(R.id.nick_name)
    TextView nick_name;
    @ViewInject(R.id.nick_name_tv)
    TextView nick_name_tv;

    @ViewInject(R.id.email)
    TextView email;
    @ViewInject(R.id.email_tv)
    TextView email_tv;

    @ViewInject(R.id.phone_number)
    TextView phone_number;
    @ViewInject(R.id.phone_number_tv)
    TextView phone_number_tv;

    @ViewInject(R.id.pwd)
    TextView pwd;

    @ViewInject(R.id.node_text)
    TextView node_text;
    @ViewInject(R.id.current_node)
    TextView current_node;
    @ViewInject(R.id.node_selection)
    RelativeLayout node_selection;

    @ViewInject(R.id.arrow1)
    ImageView arrow1;
    @ViewInject(R.id.arrow2)
    ImageView arrow2;
    @ViewInject(R.id.arrow3)
    ImageView arrow3;
    @ViewInject(R.id.arrow4)
    ImageView arrow4;


    /**
     * Both edit screens are launched with this code, and onActivityResult refreshes the user
     * fields only when this code comes back with RESULT_OK.
     */
    public static final int REQUESTCODE = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initData sends its request means the handler is already subscribed
        // when a reply is posted.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        nick_name_tv.setText(GlobalData.getUser().name);
        email_tv.setText(GlobalData.getUser().email);
        phone_number_tv.setText(GlobalData.getUser().phone);
        nick_name.setText(mLanguageUtil.getString("me_account_name_edit"));
        email.setText(mLanguageUtil.getString("common_email"));
        phone_number.setText(mLanguageUtil.getString("common_tel"));
        pwd.setText(mLanguageUtil.getString("common_modify_pwd"));
        node_text.setText(mLanguageUtil.getString("node_selection"));

        // The node row is shown only for users whose type is "11". Calling equals on the literal
        // means a null type simply hides the row.
        if(GlobalData.getUser() != null && "11".equals(GlobalData.getUser().type)) {
            node_selection.setVisibility(View.VISIBLE);
        } else {
            node_selection.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mSProxy.Method("getNodeList");
    }

    /**
     * greenrobot EventBus delivers events here on the main thread, matched by this method name.
     * Any event whose flag is not the getNodeList success flag is ignored.
     */
    public void onEventMainThread(EventBusModel model) {
        if(model.flag.equals(C.message.getSuccessFlag("getNodeList"))){
            if(model.getCode() == 0){
                PackageModel packageModel = model.getData();
                if (packageModel != null) {
                    // The payload is cast to a node list with no type check, so a different
                    // payload type would fail when the loop reads an element.
                    List<NodeInfo> nodeList = (List<NodeInfo>) packageModel.data;
                    if(nodeList != null && nodeList.size() > 0) {
                        // Every node with currentNode == 1 writes its name, so if several are
                        // marked the last one wins. If none is marked, current_node keeps its
                        // layout text.
                        for(NodeInfo info : nodeList) {
                            if(info.currentNode == 1) {
                                current_node.setText(info.nodeName);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves the shown values as they are.
        if(requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            nick_name_tv.setText(GlobalData.getUser().name);
            email_tv.setText(GlobalData.getUser().email);
            phone_number_tv.setText(GlobalData.getUser().phone);
        }
    }

    @OnClick({R.id.modification_nick_name,R.id.modification_phone_number,R.id.modification_pwd, R.id.node_selection})
    public void onClick(View v) {
        // The bundle is filled only for the two edit cases. The other screens start with no
        // extras.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.modification_nick_name:
                bundle.putString("title",mLanguageUtil.getString("me_account_name_edit"));
                bundle.putString("content_text",nick_name_tv.getText().toString());
                startActivity(MineInfoModifyActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.modification_phone_number:
                // Unlike the nickname case, this title is the literal string "account_cellphone"
                // and is not resolved through mLanguageUtil.
                bundle.putString("title","account_cellphone");
                bundle.putString("content_text",phone_number_tv.getText().toString());
                startActivity(MineInfoModifyActivity.class,bundle, REQUESTCODE);
                break;
            case R.id.modification_pwd:
                // These two screens are started without REQUESTCODE, so returning from them does
                // not trigger the field refresh.
                startActivity(SetPasswordActivity.class);
                break;
            case R.id.node_selection:
                startActivity(NodeSelectionActivity.class);
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("me_account_info"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
