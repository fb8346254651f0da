/*
 * Event object passed on the event bus that carries either a flag, a type code or a compressed
 * JSON server response. getCode and getData first decompress json once, then read its "code"
 * field. Code 405 sends the user back to login with auto-login turned off. getData also picks a
 * Gson target type from the shape of "data" and returns a PackageModel with a mapped message and
 * an empty-result flag.
 */
package com.fennovel.app.entitys;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.modules.user.LoginActivity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBusModel<T> {
    /**
     * flag：
     * <p>
     * RefreshHomeList ：抽屉点击后刷新主页列表
     * RefreshCancelResponseList：取消响应告警或围栏报警时刷新页面
     * AddDeviceSuccess：添加设备成功后刷新界面
     * <p>
     * DeletedFenceEvent:删除围栏成功后刷新界面
     * CreateFenceEvent:创建围栏成功后刷新界面
     */
    public String flag;

    public String caller;

    /**
     * Notification payload carried with the event; this class never reads it.
     */
    public NotifiPushModel notifiPushModel;


    public EventBusModel() {

    }

    public EventBusModel(String flag) {
        this.flag = flag;
    }

    /**
     * Sets type, whose values are the TYPE_* constants below.
     */
    public EventBusModel(int type) {
        this.type = type;
    }

    public String msg;

    /**
     * json格式串
     * request：请求时保存参数
     * response：响应时以泛型形式存在
     */
    public String json;
    public T data;

    /**
     * Gson target type used by getData. Callers expecting non-empty object or array data with code
     * 0 or 40003 must set it first; getData replaces it for scalar, empty or other-code responses.
     */
    public Type cls;

    /**
     * 当访问了getCode()或getData()后，响应的json串已被破译过，不再需要再破译
     */
    private boolean isDecode = false;

    /**
     * Decompresses json in place with ZipUtils at most once. If uncompress throws, isDecode stays
     * false, so the next call tries again. It must run before json is parsed, which is why getCode
     * and getData both call it first.
     */
    private void decode() {
        try {
            if (!isDecode) {
                json = ZipUtils.uncompress(json);
                isDecode = true;
                LogUtil.e("Api", String.format("response长度：%d  %s", json.length(), json));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the response's "code" field: 0 if the field is absent (optInt), -1 if json is not a
     * JSON object.
     */
    public int getCode() {
        decode();
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 405 shows a session-expired toast, turns off auto-login and starts LoginActivity in
        // a cleared new task, then still returns 405 to the caller.
        if (code == 405) {
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
            SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
            Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            MainApplication.getInstance().startActivity(intent);
        }
        return code;
    }

    /**
     * 获取PackageModel
     */
    public PackageModel getData() {
        decode();

        /**
         * 以通用的方式解析json
         */
        JSONObject jsonObject = null;
        int code = -1;
        // nullCount holds the size of data: member count for objects, element count for arrays,
        // character count for strings and digit count for Long or Integer. Other kinds, such as
        // booleans or JSON null, leave it at 0 and are treated as empty.
        boolean isString = false, isInteger = false, isLong = false;
        int nullCount = 0;
        Object object = null;
        try {
            jsonObject = new JSONObject(json);
            code = jsonObject.optInt("code");
            // If "data" is absent, get throws after code was already read. The 405 handling is
            // skipped, and the method goes on with nullCount 0.
            object = jsonObject.get("data");

            if (object instanceof JSONObject) {
                nullCount = ((JSONObject) object).length();
            } else if (object instanceof JSONArray) {
                nullCount = ((JSONArray) object).length();
            } else if (object instanceof String) {
                isString = true;
                nullCount = ((String) object).length();
            } else if (object instanceof Long) {
                isLong = true;
                nullCount = String.valueOf(object).length();
            } else if (object instanceof Integer) {
                isInteger = true;
                nullCount = String.valueOf(object).length();
            }

            if (code == 405) {
                ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
                SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
                Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                MainApplication.getInstance().startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only json that cannot be parsed as an object leaves code at -1 and returns null; a
        // missing code reads as 0 and continues.
        if (code == -1) {
            return null;
        }

        // Scalar data always gets a PackageModel of its boxed type, ignoring the caller's cls.
        if (isString) {
            cls = new TypeToken<PackageModel<String>>() {
            }.getType();
        } else if (isLong) {
            cls = new TypeToken<PackageModel<Long>>() {
            }.getType();
        } else if (isInteger) {
            cls = new TypeToken<PackageModel<Integer>>() {
            }.getType();
        } else if (!((code == 0 || code == 40003) && nullCount != 0)) {
            /**
             * 当data为空或code不是0/40003时，直接返回空PackageModel；
             * 否则使用调用方设置的cls
             */
            cls = new TypeToken<PackageModel>() {
            }.getType();
        }

        // Gson parses the already-decoded json a second time into the chosen type. msg is then
        // replaced by RetCode's text for the code, so any msg in the response is discarded.
        PackageModel packageModel = new Gson().fromJson(json, cls);
        packageModel.msg = RetCode.getCodeMsg(MainApplication.getInstance(), packageModel.code);
        packageModel.isNullRecord = false;
        // isNullRecord is true when data was empty, missing or an unrecognised kind, so callers
        // can tell "no records" from content.
        if (nullCount == 0) {
            packageModel.isNullRecord = true;
        }
        return packageModel;
    }

    /**
     * 事件类型，取值见TYPE_*常量
     */
    public int type;
    /**
     * Values for type, normally set through the int constructor.
     */
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_INFO_CENTER = 2;
    public static final int TYPE_WARRING = 3;
    public static final int TYPE_WARRING_CLOSE = 4;
    public static final int TYPE_SOUND = 5;
}
