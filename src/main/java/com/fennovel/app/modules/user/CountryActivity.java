/*
 * Lets the user pick a country from a server-fetched list that can be searched and jumped through
 * by a letter sidebar. The picked country is then either returned to the caller (page extra 1) or
 * saved to the account. onCreate reads the extras, wires the adapter, search box and sidebar, and
 * fetches the full list; each fetch replaces the adapter data, and the first non-empty one
 * preselects the defaultId country. A row tap sets mCurrentCountry and enables Done, which opens a
 * confirmation dialog; saving goes through mSProxy, and its result comes back as an EventBus event
 * in onEventMainThread.
 */
package com.fennovel.app.modules.user;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.CountryInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.SideBar;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;

/**
 * 国家列表页面
 */
@ContentView(R.layout.activity_country)
public class CountryActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.country_search)
    private ContainsEmojiEditText mCountrySearchView;

    @ViewInject(R.id.country_list)
    private RecyclerView mCountryList;

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;

    @ViewInject(R.id.sidebar)
    private SideBar mSideBar;

    private List<CountryInfo> mCountryInfoList;

    private CountryAdapter mCountryAdapter;

    private CountryInfo mCurrentCountry;

    private SharedPre mSp;

    /**
     * Read from the "page" extra, with -1 when the extra is absent. A value of 1 means the caller
     * wants the country as an activity result; any other value saves it to the account, and
     * cancelling then logs out.
     */
    private int mPage = -1;

    /**
     * Holds the "defaultId" extra, which is null when the extra is absent, so it is null-checked
     * before use in onNext.
     */
    private String mDefaultId = "";
    /**
     * True until the first successful non-empty load, so the default country is preselected only
     * once and later searches keep the user's choice.
     */
    private boolean isFirstTime = false;
    @Override
    public void initNavigationBar() {

        getNavigation().setNavTitle(mLanguageUtil.getString("login_register_region"));
        getNavigation().getRightButton().setText(mLanguageUtil.getString("common_done"));
        getNavigation().setShowRightButton(true);
        getNavigation().getLeftView().setText(mLanguageUtil.getString("common_cancel_text"));
        getNavigation().setShowBackButton(true);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With page 1 the plain confirmation is always shown. Otherwise the stronger
                // warning appears only when the user already has a non-blank countryId that
                // differs from the picked one. Example: stored "5" and picked "7" gives
                // showSureDialogAgain, while a blank stored id or a picked "5" gives
                // showSureDialog.
                if(mPage==1){
                    showSureDialog();
                }else{
                    if("".equals(GlobalData.getUser().countryId.trim())||mCurrentCountry.countryId.equals(GlobalData.getUser().countryId)){
                        showSureDialog();
                    }else {
                        showSureDialogAgain();
                    }
                }
            }
        });
        getNavigation().getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();

            }
        });
        // Done starts disabled and grey. The adapter click listener enables it and turns it blue,
        // so mCurrentCountry is set before Done can be pressed.
        getNavigation().getRightButton().setEnabled(false);
        getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.common_line_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // This flag has to be set before the first fetch so that its response applies mDefaultId.
        isFirstTime = true;
        initData();
        // An empty keyword asks for the full list.
        getCountryList("");
    }



    private void initData() {
        mPage = getIntent().getIntExtra("page",-1);
        mDefaultId = getIntent().getStringExtra("defaultId");
        Log.d("jimilog","jimilog mDefaultId="+mDefaultId);
        mSp = SharedPre.getInstance(this);
        mLoadingView.setNetworkRetryListener(this);
        mCountryList.setLayoutManager(new LinearLayoutManager(this));
        mCountryAdapter = new CountryAdapter(this);
        mCountryList.setAdapter(mCountryAdapter);
        // Fires both for row taps and for setPosition, so a preselected default country also
        // enables Done.
        mCountryAdapter.setOnClickCountryListener(new CountryAdapter.OnClickCountryListener() {
            @Override
            public void onClick(CountryInfo countryInfo) {
                if(countryInfo!=null){
                    mCurrentCountry = countryInfo;
                    getNavigation().getRightButton().setEnabled(true);
                    getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.blue_new));

                }
            }
        });

        mCountrySearchView.setHint("Search");
        mCountrySearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action triggers a fetch. A blank query reloads the full
                // list, and returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = mCountrySearchView.getText().toString().trim();
                    if (searchText != null && searchText.length() > 0) {
                        getCountryList(searchText);
                    } else {
                        getCountryList("");
                    }
                }
                return false;
            }
        });

        mSideBar.setOnSelectIndexItemListener(new SideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Sidebar touches are ignored before any list has loaded or when the last result
                // was empty.
                if(mCountryInfoList==null||mCountryInfoList.size()==0){
                    return;
                }
                // The list is scanned for the first country whose nameEn starts with exactly the
                // touched letter (case-sensitive), and that row is scrolled to the top with offset
                // 0. When no country matches, nothing scrolls. This relies on countries being
                // grouped by first letter, as the adapter's headers also assume.
                for(int i=0;i<mCountryInfoList.size();i++){
                    if(mCountryInfoList.get(i).nameEn.substring(0,1).equals(index)){
                        ((LinearLayoutManager)mCountryList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
    }

    private void getCountryList(String searchText) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("keyword", searchText);
        // The response arrives through the Observer. onError covers network failures; onNext
        // handles both server success and server error codes.
        ConnectServiceImpl.getCountryList(parameters, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d("jimilog","jimilog onError");
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                // The network error view offers a retry, which reaches onNetworkRetryEvent and
                // reloads the full list.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                String result = null;
                try {
                    result = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // result stays null if reading the body failed; Gson then gives a null model, which
                // takes the failure branch below.
                LogUtil.e(result);
                PackageModel<List<CountryInfo>> packageModel = new Gson().fromJson(result, new TypeToken<PackageModel<List<CountryInfo>>>() {
                }.getType());

                // A code of 0 means success.
                if (packageModel != null && packageModel.code == 0) {
                    mCountryInfoList = packageModel.getData();
                    // setData carries the current selection over by countryId but does not
                    // refresh, so notifyDataSetChanged must follow it.
                    mCountryAdapter.setData(mCountryInfoList);
                    mCountryAdapter.notifyDataSetChanged();
                    if(mCountryInfoList!=null&&mCountryInfoList.size()>0){
                        if(isFirstTime){
                            if(mDefaultId!=null&&!"".equals(mDefaultId.trim())){
                                // setPosition selects, scrolls to and reports the matching country
                                // as though it had been tapped.
                                mCountryAdapter.setPosition(mDefaultId);
                            }
                        }
                        // The flag is cleared only on a non-empty result, so an empty first load
                        // leaves the default selection pending for the next one.
                        isFirstTime = false;
                        mLoadingView.setVisibility(View.GONE);
                    }else{
                        //没有数据要显示出来
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }
                    return;
                } else {
                    // When the server returns an error, its code is turned into a message through
                    // RetCode. A null model, from an unreadable or unparseable body, gets the
                    // generic failure text instead.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                    if (packageModel != null) {
                        showToast(RetCode.getCodeMsg(MainApplication.getInstance(), packageModel.code));
                    } else {
                        showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                    }
                }
            }
        });
    }
    /**
     * Called back by CountryAdapter.setPosition to bring the preselected row into view.
     */
    public void scrollToPosition(int position){
        mCountryList.scrollToPosition(position);
    }


    /**
     * 保存国家信息
     */
    private void saveCountry(String accId, String countryId) {
        // The progress dialog stays open until onEventMainThread receives the success or failure
        // flag for updateUserCountry.
        showProgressDialog(mLanguageUtil.getString("common_loading"), true);
        // The result is not returned here; it arrives later as an EventBusModel.
        mSProxy.Method("updateUserCountry", accId, countryId);
    }


    // ======================订阅类的相关方法======================

    /**
     * eventbus 消息分发订阅处理
     *
     * @param event
     */

    public void onEventMainThread(EventBusModel event) {
        // Flags are built by C.message from the method name. Events with any other flag are
        // ignored.
        if(event.flag.equals(C.message.getSuccessFlag("updateUserCountry"))){
            closeProgressDialog();
            if(event.getCode()==0){
                Toast.makeText(this, mLanguageUtil.getString("common_save_success"), Toast.LENGTH_SHORT).show();
                UserInfo user = GlobalData.getUser();
                // Stored as "nameEn | areaCode"; for example nameEn "Chile" with areaCode "56"
                // gives "Chile | 56".
                user.countryName = mCurrentCountry.nameEn+" | "+mCurrentCountry.areaCode;
                GlobalData.setUser(user);
                // After a successful save the app moves to MainActivity and closes this screen. On
                // a nonzero code it stays here and shows the RetCode message.
                startActivity(MainActivity.class);
                finish();

            }else{
                showToast(RetCode.getCodeMsg(this,event.getCode()));
            }
        }else if(event.flag.equals(C.message.getFailureFlag("updateUserCountry"))){
            closeProgressDialog();
            ToastUtil.showToast(this,mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消eventbus订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancelling warns that no region is set. On OK, page 1 returns RESULT_CANCELED to the caller;
     * any other page logs out before finishing.
     */
    private void showCancelDialog(){
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setMsg(mLanguageUtil.getString("region_not_set_tips"));
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPage==1){
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED,intent);
                    finish();
                }else{
                    logout();
                    finish();
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * This dialog and showSureDialogAgain differ only in their message. OK either returns the
     * country under "countryinfo" with RESULT_OK, or saves it for the logged-in user.
     */
    private void showSureDialog(){
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setMsg(mLanguageUtil.getString("region_not_set_confirm_tips"));
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPage==1){
                    Intent intent = new Intent();
                    intent.putExtra("countryinfo",mCurrentCountry);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    saveCountry(GlobalData.getUser().id, mCurrentCountry.countryId);
                }

                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Used when the account already has a different non-blank country, so the stronger
     * country_different_superior_tips message is shown first.
     */
    private void showSureDialogAgain(){
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setMsg(mLanguageUtil.getString("country_different_superior_tips"));
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPage==1){
                    Intent intent = new Intent();
                    intent.putExtra("countryinfo",mCurrentCountry);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    saveCountry(GlobalData.getUser().id, mCurrentCountry.countryId);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Blanks the stored password, user id, company, type and parent flag, disables auto login and
     * resets units to "km,km/h". It then cancels notifications, clears the HTTP session, opens
     * LoginActivity and finally calls GlobalData.logout.
     */
    private void logout() {
        SPUtil spUtil = new SPUtil(this);
        spUtil.putString("unit", "km,km/h");
        SharedPre.getInstance(this).saveUserPswd("");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        // Writes back the stored account unchanged, so unlike the other fields it is kept.
        SharedPre.getInstance(this).saveAccount(SharedPre.getInstance(this).getAccount());
        SharedPre.getInstance(this).saveAutoLogin(false);
        SharedPre.getInstance(this).setShowpanorama(true);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();// 清空通知栏上的通知
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(CountryActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        GlobalData.logout();
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry always reloads the full list, ignoring any text in the search box.
        getCountryList("");
    }
}
