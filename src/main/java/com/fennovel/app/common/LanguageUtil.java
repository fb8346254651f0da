/*
 * Loads the app's UI strings, a key-to-text map parsed from XML, for the device or saved language.
 * loading asks a server for the current file URL and hash, and reuses a cached file whose Qiniu
 * Etag matches; otherwise it downloads and verifies the file. On any failure it falls back to a
 * cached file, then a bundled asset, then the bundled English set. init does this synchronously
 * from cache and assets only, and getString calls init before each lookup. Two static maps hold
 * the state: the active map wins, and the English _ALL map fills missing keys.
 */
package com.fennovel.app.common;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class LanguageUtil {
    public static final String DEFAULTMESSAGE = "****";
    /**
     * Active strings for the chosen language; null until loading or init parses a file, which is
     * what isInit reports.
     */
    private static Map<String, String> mLanguageData;
    /**
     * Fallback strings from the bundled asset whose name starts with cmts_en_ALL.
     */
    private static Map<String, String> mLanguageDatadefault;
    private static LanguageUtil mInstance;
    /**
     * Set by requestWeb and read in loading's callback: the download URL and the expected file
     * hash.
     */
    private String mFileUrl, mHash;
    private String vLanguage;
    private String vCountry;

    /**
     * Created lazily on first call and shared by every caller.
     */
    public static LanguageUtil getInstance() {
        if (null == mInstance)
            mInstance = new LanguageUtil();
        return mInstance;
    }

    public void loading(ILoadingLanguageListener pListener) {

        final String vDirStr = MainApplication.getInstance().getExternalCacheDir().getAbsolutePath() + "/language";
        FileUtil.initDir(vDirStr);
        final File vDir = new File(vDirStr);
        Log.e("test", vDirStr + DEFAULTMESSAGE);
        Locale locale = MainApplication.getInstance().getResources().getConfiguration().locale;
        // Only en and zh have files; any other device language maps to cmts_en.
        if (locale.getLanguage().equals("en") || locale.getLanguage().equals("zh")) {
            vLanguage = new StringBuilder("cmts_").append(locale.getLanguage()).toString();
        } else {
            vLanguage = new StringBuilder("cmts_").append("en").toString();
        }
        // Worked case: a zh-TW device with no saved preference gets vLanguage cmts_zh_TW and
        // vCountry TW, and zh_TW is saved. On the next run the saved zh_TW yields cmts_zh_TW
        // again, but vCountry becomes zh_TW, which requestWeb sends as the region.
        vCountry = locale.getCountry();
        if (vCountry.equals("TW")) {
            vLanguage += "_TW";
        } else if (vCountry.equals("HK")) {
            vLanguage += "_HK";
        }
        // A saved preference overrides the locale; anything but en or zh with an optional _TW or
        // _HK suffix, e.g. a saved fr, falls back to cmts_en.
        String language = SharedPre.getInstance(MainApplication.context).getLanguage();
        if (!language.equals("")) {
            if (language.matches("(en|zh)(_TW|_HK)?")) {
                vLanguage = new StringBuilder("cmts_").append(language).toString();
            } else {
                vLanguage = new StringBuilder("cmts_").append("en").toString();
            }
            vCountry = language;
        } else {
            if (vCountry.equals("TW")) {    //设置台湾特有繁体
                SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage() + "_TW");
            } else if (vCountry.equals("HK")) {
                SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage() + "_HK");
            } else {
                // Stores the locale language even when it is neither en nor zh, so later runs fail
                // the pattern above and use cmts_en.
                SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage());
            }
        }
        Log.e("ZAJ", vLanguage);
        Log.e("ZAJZAJ", vCountry);
        AssetManager vAsset;
        try {
            vAsset = MainApplication.getInstance().getResources().getAssets();
            String[] vFileList = vAsset.list("language");
            // The loop does not stop at the first match, so if several assets start with
            // cmts_en_ALL the last one listed wins.
            for (String vFile : vFileList) {
                if (vFile.startsWith("cmts_en" + "_ALL")) {
                    mLanguageDatadefault = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // This listener is internal: requestWeb only reports whether the URL and hash arrived, and
        // the code below decides where to read strings from before calling pListener.
        requestWeb(vLanguage, vCountry, new ILoadingLanguageListener() {

            @Override
            public void onSuccess() {
                if (mFileUrl != null) {
                    // The file name is the last URL segment, e.g. a URL ending in
                    // /cmts_zh_TW_03.xml gives cmts_zh_TW_03.xml, stored in the language cache
                    // folder.
                    final String vFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
                    final File vFile = new File(vDirStr, vFileName);
                    try {
                        // A local file whose Etag equals the server hash is reused without
                        // downloading; an IOException while hashing falls through to the download.
                        if (mHash.equals(Etag.file(vFile))) {
                            final File[] vLanguageFiles = vDir.listFiles();
                            if (vLanguageFiles != null && vLanguageFiles.length > 0) {
                                for (File vLanguageFile : vLanguageFiles) {
                                    if (vLanguageFile.getName().equals(vFileName)) {
                                        mLanguageData = XmlUtils.xmlToMap(vLanguageFile);
                                        pListener.onSuccess();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    final HttpUtils vHttpUtils = new HttpUtils();
                    vHttpUtils.configRequestThreadPoolSize(3);
                    // Downloads straight to the target path; the flags ask HttpUtils to resume a
                    // partial file and not to rename it from the response.
                    vHttpUtils.download(mFileUrl, vFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            LogUtil.log("开始下载");
                        }

                        @Override
                        public void onCancelled() {
                            LogUtil.log("下载取消");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            LogUtil.log(total + "进度" + current);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            LogUtil.log("下载成功");
                            try {
                                // The hash is checked again after download so a truncated or
                                // altered file is not parsed.
                                if (mHash.equals(Etag.file(vFile))) {
                                    mLanguageData = XmlUtils.xmlToMap(vFile);
                                    pListener.onSuccess();
                                    // Older versions are then removed. The stem is the name before
                                    // its last underscore, so cmts_zh_TW_03.xml gives cmts_zh_TW
                                    // and a stale cmts_zh_TW_02.xml is deleted, while the current
                                    // file is kept.
                                    final File[] vLanguageFiles = vDir.listFiles();
                                    String vLanguageFileName = vFileName.substring(0, vFileName.lastIndexOf("_"));
                                    if (vLanguageFiles != null && vLanguageFiles.length > 0) {
                                        for (File vLanguageFile : vLanguageFiles) {
                                            if (vLanguageFile.getName().contains(vLanguageFileName) && !vLanguageFile.getName().equalsIgnoreCase(vFileName)) {
                                                vLanguageFile.delete();
                                            }
                                        }
                                    }
                                } else {
                                    // A hash mismatch counts as a failed download: the file is
                                    // deleted and the fallback chain runs.
                                    onFailure(null, null);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailure(null, null);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtil.log("下载失败");
                            if (vFile.exists()) {
                                vFile.delete();
                            }
                            // This calls the enclosing listener's onFail below, not pListener's.
                            onFail();
                        }
                    });
                } else {
                    onFail();
                }
            }

            @Override
            public void onFail() {
                File[] vLanguageFiles = vDir.listFiles();
                if (vLanguageFiles != null && vLanguageFiles.length > 0) {
                    for (File vLanguageFile : vLanguageFiles) {
                        if (vLanguageFile.getName().startsWith(vLanguage)) {
                            mLanguageData = XmlUtils.xmlToMap(vLanguageFile);
                            pListener.onSuccess();
                            return;
                        }
                    }
                }
                AssetManager vAsset;
                try {
                    vAsset = MainApplication.getInstance().getResources().getAssets();
                    String[] vFileList = vAsset.list("language");
                    for (String vFile : vFileList) {
                        if (vFile.startsWith(vLanguage)) {
                            mLanguageData = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
                            pListener.onSuccess();
                            return;
                        }
                    }
                    for (String vFile : vFileList) {
                        if (vFile.startsWith("cmts_en" + "_ALL")) {
                            mLanguageData = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
                            pListener.onSuccess();
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                pListener.onFail();
            }

        });
    }

    private void requestWeb(String vLanguage, String vCountry, final ILoadingLanguageListener pListener) {
        Map<String, String> vParam = new HashMap<String, String>();
        // The region is the device country or, when a preference is saved, that preference string.
        vParam.put("url", "http://down.app-vendor.example/appLanguage?language=" + vLanguage + "&region=" + vCountry);
        Log.e("lzx", "url = " + vParam.get("url"));
        ConnectServiceImpl.DynamicUrl(vParam, new Observer<ResponseBody>() {

            @Override
            public void onNext(ResponseBody pResult) {
                try {
                    String vResultString = pResult.string();
                    LogUtil.e(vResultString);
                    // code 0 marks success; data holds the file URL, and hash is read from the
                    // same top-level JSON object. Any other code or a null parse goes to onFail.
                    PackageModel<String> vLanguagePackage = new Gson().fromJson(vResultString, new TypeToken<PackageModel<String>>() {}.getType());
                    if (vLanguagePackage != null && vLanguagePackage.code == 0) {
                        mFileUrl = vLanguagePackage.getData();
                        JSONObject vJSONObject = new JSONObject(vResultString);
                        mHash = vJSONObject.getString("hash");
                        pListener.onSuccess();
                    } else {
                        pListener.onFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    pListener.onFail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pListener.onFail();
                }
            }

            @Override
            public void onError(Throwable pE) {
                pE.printStackTrace();
                pListener.onFail();
            }

            @Override
            public void onCompleted() {


            }
        });
    }


    public String getString(String pKey) {
        // init only does work while a map is still null, so after both are set each lookup skips
        // straight to the maps.
        init();
        Map<String, String> messageData = null;
        // The active map answers only when it holds the key; otherwise the English map answers,
        // and the result is null when neither has it.
        if (mLanguageData != null && mLanguageData.containsKey(pKey)) {
            messageData = mLanguageData;
        } else {
            messageData = mLanguageDatadefault;
        }
        return messageData.get(pKey);
    }

    public boolean isInit() {
        return mLanguageData != null;
    }

    public void init() {
        if (mLanguageDatadefault == null) {
            try {
                AssetManager vAsset = MainApplication.getInstance().getResources().getAssets();
                for (String vFile : vAsset.list("language")) {
                    if (vFile.startsWith("cmts_en" + "_ALL")) {
                        mLanguageDatadefault = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mLanguageData == null) {
            String vDirStr = MainApplication.getInstance().getExternalCacheDir().getAbsolutePath() + "/language";
            FileUtil.initDir(vDirStr);
            final File vDir = new File(vDirStr);
            // Unlike loading, the locale's TW or HK country is not appended here. With no saved
            // preference, a zh-TW device looks for names starting with cmts_zh, while a saved
            // zh_TW still gives cmts_zh_TW.
            Locale locale = MainApplication.getInstance().getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("en") || locale.getLanguage().equals("zh")) {
                vLanguage = new StringBuilder("cmts_").append(locale.getLanguage()).toString();
            } else {
                vLanguage = new StringBuilder("cmts_").append("en").toString();
            }
            vCountry = locale.getCountry();


            String language = SharedPre.getInstance(MainApplication.context).getLanguage();
            if (!language.equals("")) {
                if (language.matches("(en|zh)(_TW|_HK)?")) {
                    vLanguage = new StringBuilder("cmts_").append(language).toString();
                } else {
                    vLanguage = new StringBuilder("cmts_").append("en").toString();
                }
                vCountry = language;
            } else {
                if (vCountry.equals("TW")) {    //设置台湾特有繁体
                    SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage() + "_TW");
                } else if (vCountry.equals("HK")) {
                    SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage() + "_HK");
                } else {
                    SharedPre.getInstance(MainApplication.context).setLanguage(locale.getLanguage());
                }
            }
            // A cached file is kept only if it parses to a non-empty map; otherwise the next is
            // tried, and the map may be left empty or null after the loop.
            File[] vLanguageFiles = vDir.listFiles();
            if (vLanguageFiles != null && vLanguageFiles.length > 0) {
                for (File vLanguageFile : vLanguageFiles) {
                    if (vLanguageFile.getName().startsWith(vLanguage)) {
                        mLanguageData = XmlUtils.xmlToMap(vLanguageFile);
                        if (mLanguageData != null && mLanguageData.size() > 0) return;
                    }
                }
            }
            AssetManager vAsset;
            try {
                vAsset = MainApplication.getInstance().getResources().getAssets();
                String[] vFileList = vAsset.list("language");
                // Plain cmts_zh reads one fixed asset; a prefix search would also match cmts_zh_TW
                // and cmts_zh_HK names.
                if (vLanguage.equals("cmts_zh")) {
                    mLanguageData = XmlUtils.xmlToMap(vAsset.open("language" + "/cmts_zh_ALL_01.xml"));
                } else {
                    // The last matching asset wins, and with no match mLanguageData keeps whatever
                    // the cache loop left.
                    for (String vFile : vFileList) {
                        if (vFile.startsWith(vLanguage)) {
                            mLanguageData = XmlUtils.xmlToMap(vAsset.open("language/" + vFile));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for loading; onSuccess means the active map has been set.
     */
    public interface ILoadingLanguageListener {

        public void onSuccess();

        public void onFail();

    }

}
