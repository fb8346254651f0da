/*
 * Shows the guardians linked to the signed-in user and lets the user add more. On creation it
 * registers for EventBus events, sets up the views and an empty adapter, then sends a "search"
 * request through mSProxy. Replies arrive in onEventMainThread, matched by flag: search replies
 * fill or clear the list, or show a network error, and delete replies trigger a new search. A
 * return from the add screen with RESULT_OK, or a retry tap on the loading view, also re-runs the
 * search. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FictitiousAccount;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.AddGuardianActivity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.GuardianAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护人
 */
@ContentView(R.layout.activity_guardian)
public class GuardianActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    /**
     * Request code for the add-guardian screen; onActivityResult reloads only when the result
     * carries this value.
     */
    public static final int REQUESTCODE = 101;
    @ViewInject(R.id.guardian_list)
    ListView guardian_list;

    private GuardianAdapter mAdapter;

    @ViewInject(R.id.administrator)
    LinearLayout administrator;

    @ViewInject(R.id.administrator_name)
    TextView administrator_name;

    @ViewInject(R.id.administrator_phone)
    TextView administrator_phone;

    @ViewInject(R.id.contact)
    TextView contact;


    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.user_button_add_guardian)
    Button user_button_add_guardian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        getNetData();
    }

    private void initView() {

        // An empty fAccount selects the branch that shows the user's own name and phone in the
        // administrator header, labelled as primary guardian; any other value hides the header.
        if (GlobalData.getUser().fAccount.equals("")) {
            administrator.setVisibility(View.VISIBLE);
            administrator_name.setText(GlobalData.getUser().name);
            administrator_phone.setText(GlobalData.getUser().phone);

            contact.setText(mLanguageUtil.getString("me_guardian_primary"));
        } else {
            administrator.setVisibility(View.GONE);
        }

        user_button_add_guardian.setText(mLanguageUtil.getString("me_guardian_add"));


        // The adapter starts with no data and is given the same mSProxy this activity uses for its
        // requests.
        mAdapter = new GuardianAdapter(this, null, mSProxy);
        guardian_list.setAdapter(mAdapter);

        // Lets the loading view's retry action call onNetworkRetryEvent, which repeats the search.
        mLoadingView.setNetworkRetryListener(this);
    }

    private void getNetData() {
        //搜索
        mSProxy.Method("search", SharedPre.getInstance(this).getUserID(), "");
    }

    public void onEventMainThread(EventBusModel model) {
        // Every search success hides the loading view and replaces the adapter data; a null record
        // or a nonzero code gives an empty list so stale rows are cleared, and a nonzero code also
        // shows its message.
        if (model.flag.equals(C.message.getSuccessFlag("search"))) {
            PackageModel data = model.getData();
            if (model.getCode() == 0) {
                if (!data.isNullRecord) {
                    List<FictitiousAccount> items = (List<FictitiousAccount>) data.getData();
                    // Both branches set the data and hide the loading view, only in a different
                    // order.
                    if (items.size() == 0) {
                        mLoadingView.setVisibility(View.GONE);
                        mAdapter.setData(items);
                    } else {
                        mAdapter.setData(items);
                        mLoadingView.setVisibility(View.GONE);

                    }
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    List<FictitiousAccount> items = new ArrayList<>();
                    mAdapter.setData(items);
                }
            } else {
                mLoadingView.setVisibility(View.GONE);
                List<FictitiousAccount> items = new ArrayList<>();
                mAdapter.setData(items);
                showToast(RetCode.getCodeMsg(getApplicationContext(),model.getCode()));
            }
        } else  if (model.flag.equals(C.message.getFailureFlag("search"))) {
            // A failed search makes the loading view visible again so its network-error state and
            // retry action can be seen.
            mLoadingView.setVisibility(View.VISIBLE);

            mLoadingView.showNetworkError();
        }
        // This is a separate if rather than an else-if, so delete replies are checked on their
        // own; a code of 0 reloads the list to drop the deleted entry.
        if(model.flag.equals(C.message.getSuccessFlag("delete"))){
            if (model.getCode() == 0) {
                getNetData();
            }else{
                showToast(RetCode.getCodeMsg(this,model.getCode()));
            }
        }else if(model.flag.equals(C.message.getFailureFlag("delete"))){
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @OnClick(R.id.user_button_add_guardian)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_button_add_guardian:
                // Started with REQUESTCODE so that the result comes back to onActivityResult.
                startActivity(AddGuardianActivity.class, REQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the add screen reloads the list; a cancelled add leaves it
        // unchanged.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            getNetData();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("me_guardian"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to an activity that has been destroyed.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }
}
