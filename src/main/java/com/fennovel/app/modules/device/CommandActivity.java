/*
 * Shows the command page for one device inside a WebView. onCreate reads the device imei and
 * vehicle icon from the Intent extras, configures the WebView and loads a URL built from the API
 * host, the device and the logged-in user. Page loading drives a progress dialog, and a load error
 * shows a toast and an empty view. The back key walks the WebView history before it leaves the
 * activity, and the cache and history are cleared when the activity is destroyed.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.device_command_activity)
public class CommandActivity extends BaseActivity {
    @ViewInject(R.id.device_command_webView)
    private WebView mWeb;

    @ViewInject(R.id.device_null_view)
    private View mNullView;

    private String mImei = "";

    private String spvLanguage;

    /**
     * Replaced by the "icon" extra in onCreate; it becomes the vehIcon query value.
     */
    private String mIcom = "other";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getExtras().getString("imei");
        mIcom = getIntent().getExtras().getString("icon");
        spvLanguage = new SPUtil(this).getString("FLAG", "");
        setWebSettings();
    }

    private String getUrl(String pImei) {
        // Parameters are appended as raw text with no encoding, so the imei, user id, icon and
        // account go into the URL exactly as stored.
        StringBuffer vStringBuffer = new StringBuffer(Constant.API_HOST);
        vStringBuffer.append("/api/insPage?");
        vStringBuffer.append("ver=");
        vStringBuffer.append("2");
        vStringBuffer.append("&method=");
        vStringBuffer.append("queryInstruction");
        vStringBuffer.append("&imei=");
        vStringBuffer.append(pImei);
        vStringBuffer.append("&loginUserId=");
        vStringBuffer.append(SharedPre.getInstance(this).getUserID());
        vStringBuffer.append("&vehIcon=");
        vStringBuffer.append(mIcom);
        vStringBuffer.append("&loginUserAccount=");
        vStringBuffer.append(SharedPre.getInstance(this).getAccount());
        vStringBuffer.append("&language=");
        vStringBuffer.append("en");
        vStringBuffer.append("&projectName=trackare");
        log(vStringBuffer.toString());
        return vStringBuffer.toString();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_commond"));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog(mLanguageUtil.getString("common_loading"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                // On a load error a toast reports the failure and the empty view is made visible.
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.loadUrl(getUrl(mImei));
    }

    @Override
    protected void onDestroy() {
        // Passing true to clearCache also removes cached disk files, and the history is cleared as
        // well, before the superclass teardown.
        clearWebViewCache();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当webview不是处于第一页面时，返回上一个页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
