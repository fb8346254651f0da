/*
 * Builds the request parameters and Gson response types for each call the app makes to its
 * service. Most operations share one name across a string constant (or its value), a `Type` field
 * and a `Bulider`-returning method that takes a `String[]` of positional arguments. Each method
 * starts a `Bulider`, whose map already holds a "ver" entry, then adds a "method" name and the
 * call's fields. The caller reads the map through `getData` and decodes the reply with the
 * matching `Type`. Language for login comes from the saved preference read when this object is
 * built, or from the system locale.
 */
package com.fennovel.app.protocol;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.FictitiousAccount;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.NodeInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant's value is the name a caller uses to find the paired `Type` field and `Bulider`
 * method. For example, `login` holds "reg_login", which names both the `reg_login` type and
 * `reg_login(String[])`. The "method" parameter sent to the server can differ from that name:
 * `reg_login` sends "login".
 */
public class ServiceApi {
    // 1.Login
    public static final String login = "reg_login";
    // 2.1找回密码1_发送验证码
    public static final String sendEmailValidCode = "reg_sendEmailValidCode";
    // 2.2提交验证
    public static final String registerEmailValid = "reg_registerEmailValid";
    // 2.3找回密码2_修改密码
    public static final String resetPasswordForEmailUser = "reg_resetPasswordForEmailUser";
    //3.1提交验证
    public static final String getRegisterVerify = "reg_getRegisterVerify";
    // 3.2 检查验证码
    public static final String checkVerifyCode = "reg_checkVerifyCode";
    // 3.3一步注册接口
    public static final String oneStepRegister = "reg_oneStepRegister";
    // 3.4手机用户设置密码
    public static final String setPassword = "reg_setPassword";
    // 4.1 找回密码1_发送手机验证码
    public static final String sendSmsVaidCode = "reg_sendSmsVaidCode";
    // 4.2 找回密码2_修改密码
    public static final String resetPassWord = "reg_resetPassWord";
    // 5.1修改个人信息
    public static final String setUserInfo = "editUser";
    // 5.2 修改密码
    public static final String editPassword = "EditPassword";
    // 6.1 提交反馈
    public static final String addSuggestion = "AddSuggestion";
    //7.1  绑定设备
    public static final String bindDevice = "BindDevice";
    //7.2 解除绑定
    public static final String unbindDevice = "UnbindDevice";
    //8.1 获取历史轨迹数据
    public static final String trackByTime = "TrackByTime";
    //8.2 设备区间查询
    public static final String getDeviceRouteDateMethodName = "getMailageFlagByMonth";
    // 8.3根据IMEI分页获取轨迹段
    public static final String segmentPage = "SegmentPage";
    // 8.4 根据IMEI和日期获取轨迹段
    public static final String segmentByDay = "SegmentByDay";
    //9.1  GetGeoSetInfo自理及电子围栏信息
    public static final String getGeoSetInfo = "GetGeoSetInfo";
    //10.1 插入监护人虚拟账号
    public static final String CreateAddGuardianFictitiousAccount = "insert_CreateAddGuardianFictitiousAccount";
    //10.2 查询
    public static final String Seach_fictitiousAccount = "search";
    //10.3更新
    public static final String update_fictitiousAccount = "update";
    //10.4删除
    public static final String delete_fictitiousAccount = "delete";
    /**
     * Each constant's value matches the name of a `Type` field and a method further down. For
     * example, "GetDeviceInfo" pairs with `GetDeviceInfo` declared as `PackageModel<Device>` and
     * `GetDeviceInfo(String[])`.
     */
    public static final String getDeviceInfo = "GetDeviceInfo";//获取设备信息
    public static final String geoSave = "GeoSave";//保存地理围栏
    public static final String deleteGeozone = "DeleteGeozone";//删除区域
    public static final String addOrDeleteGeozoneAlarm = "AddOrDeleteGeozoneAlarm";//地理围栏是否启用
    public static final String getAlarmInfo = "GetAlarmInfo";//获取报警
    public static final String getCarList = "GetCarList";
    public static final String getCarDetail = "GetCarDetail";
    public static final String updateDeviceInfo = "UpdateDeviceInfo";//更新设备信息
    /**
     * The anonymous `TypeToken` subclass keeps the generic argument at runtime, so Gson can build
     * a `PackageModel` whose payload is a `UserInfo`. Fields declared with raw `PackageModel`
     * decode only the envelope, with no typed payload.
     */
    public Type reg_login = new TypeToken<PackageModel<UserInfo>>(){}.getType();
    // 用户保存的语言，为空时使用系统语言
    String sp = SharedPre.getInstance(MainApplication.context).getLanguage();
    /**
     * Set only by `reg_login`, so it stays null until that method runs once on this instance.
     */
    private String vLanguage;
    // 2.1找回密码1_发送验证码
    public Type reg_sendEmailValidCode = new TypeToken<PackageModel >(){}.getType();
    // 2.2提交验证
    public Type reg_registerEmailValid = new TypeToken<PackageModel >(){}.getType();
    // 2.3找回密码2_修改密码
    public Type reg_resetPasswordForEmailUser = new TypeToken<PackageModel >(){}.getType();
    //3.1提交验证
    public Type reg_getRegisterVerify = new TypeToken<PackageModel >(){}.getType();
    // 3.2 检查验证码
    public Type reg_checkVerifyCode = new TypeToken<PackageModel >(){}.getType();
    // 3.3一步注册接口
    public Type reg_oneStepRegister = new TypeToken<PackageModel >(){}.getType();
    // 3.4手机用户设置密码
    public Type reg_setPassword = new TypeToken<PackageModel >(){}.getType();
    // 4.1 找回密码1_发送手机验证码
    public Type reg_sendSmsVaidCode = new TypeToken<PackageModel >(){}.getType();
    // 4.2 找回密码2_修改密码
    public Type reg_resetPassWord = new TypeToken<PackageModel >(){}.getType();
    // 5.1修改个人信息
    public Type editUser = new TypeToken<PackageModel >(){}.getType();
    // 5.2 修改密码
    public Type EditPassword = new TypeToken<PackageModel >(){}.getType();
    // 6.1 提交反馈
    public Type AddSuggestion = new TypeToken<PackageModel >(){}.getType();
    //7.1  绑定设备
    public Type BindDevice = new TypeToken<PackageModel<NodeInfo>>(){}.getType();
    //7.2 解除绑定
    public Type UnbindDevice = new TypeToken<PackageModel>(){}.getType();
    //8.1 获取历史轨迹数据
    public Type TrackByTime = new TypeToken<PackageModel<List<Track>>>(){}.getType();
    //8.2 设备区间查询
    public Type getMailageFlagByMonth = new TypeToken<PackageModel<List<DateBean>>>(){}.getType();
    // 8.3根据IMEI分页获取轨迹段
    public Type SegmentPage = new TypeToken<PackageModel<Segments>>(){}.getType();
    // 8.4 根据IMEI和日期获取轨迹段
    public Type SegmentByDay = new TypeToken<PackageModel<Segments>>(){}.getType();
    //9.1  GetGeoSetInfo自理及电子围栏信息
    public Type GetGeoSetInfo = new TypeToken<PackageModel<List<GEOBean>>>(){}.getType();
    //10.1 插入监护人虚拟账号
    public Type insert_CreateAddGuardianFictitiousAccount = new TypeToken<PackageModel >(){}.getType();
    //10.2 查询
    public Type search = new TypeToken<PackageModel<List<FictitiousAccount>>>(){}.getType();
    //10.3更新
    public Type update = new TypeToken<PackageModel<List<FictitiousAccount>>>(){}.getType();
    //10.4删除
    public Type delete = new TypeToken<PackageModel<List<FictitiousAccount>>>(){}.getType();

    /**
     * The list types decode replies carrying many records. The single-object types, such as
     * `GetCarDetail`, expect one `Device` in the payload.
     */
    public Type GetCarList = new TypeToken<PackageModel<List<Device>>>(){}.getType();
    public Type GetCarDetail = new TypeToken<PackageModel<Device>>(){}.getType();
    public Type GetDeviceInfo = new TypeToken<PackageModel<Device>>(){}.getType();//获取设备信息
    public Type UpdateDeviceInfo = new TypeToken<PackageModel>(){}.getType();//更新设备信息
    public Type GeoSave = new TypeToken<PackageModel >(){}.getType();//保存地理围栏
    public Type DeleteGeozone = new TypeToken<PackageModel >(){}.getType();//删除地理围栏
    public Type AddOrDeleteGeozoneAlarm = new TypeToken<PackageModel>(){}.getType();//地理围栏开关
    public Type GetAlarmInfo = new TypeToken<PackageModel<List<AlarmInfo>>>(){}.getType();//获取报警信息

    /**
     * These two pair with the string constants declared just below, whose values are "getNodeList"
     * and "updateUserCountry".
     */
    public Type getNodeList = new TypeToken<PackageModel<List<NodeInfo>>>(){}.getType();//节点列表
    public Type updateUserCountry = new TypeToken<PackageModel>(){}.getType();//更新国家用户

    /**
     * The constant's value, not its own name, matches the `getNodeList` field and method. The same
     * value is also sent as the server "method".
     */
    public static final String GetNodeList = "getNodeList";//节点列表
    public static final String SaveCountry = "updateUserCountry";//更新用户国家


    /**
     * The array needs at least two elements: account at index 0 and password at index 1. A shorter
     * array throws `ArrayIndexOutOfBoundsException`.
     */
    @SuppressWarnings("unused")
    public Bulider reg_login(String[] strings){
        // `sp` was read once when this `ServiceApi` was built, so a language saved afterwards is
        // not seen by this instance. An empty string falls through to the system locale language,
        // for example "en".
        if(!sp.equals(""))
            vLanguage = sp;
        else {
            vLanguage = MainApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        }

        // "timeZones" is filled only when `Constant.MAP_TYPE` equals "google". Otherwise it is
        // sent as an empty string, so the key is always present. "appType" is fixed at "0" here,
        // while other calls send "people".
        Bulider bulider = new Bulider();
        // getApi URL-encodes every value, including the password.
        bulider.addParameter("method", "login")
                .addParameter("language", vLanguage)
                .addParameter("appType","0")
                .addParameter("editionType",Constant.EDITION_TYPE)
                .addParameter("timeZones", Constant.MAP_TYPE.equals("google")?Functions.getTimeZone():"")
                .addParameter("account", strings[0])
                .addParameter("password", strings[1]);
        return bulider;
    }

    /**
     * Index 1 is passed through as "validType" unchanged; nothing here checks its value.
     */
    @SuppressWarnings("unused")
    public Bulider reg_sendEmailValidCode(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","sendEmailValidCode")
                .addParameter("email",strings[0])
                .addParameter("validType",strings[1]);
        return bulider;
    }

    /**
     * Needs three elements: email, validType, validCode.
     */
    public Bulider reg_registerEmailValid(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","registerEmailValid")
                .addParameter("email",strings[0])
                .addParameter("validType",strings[1])
                .addParameter("validCode",strings[2]);
        return bulider;
    }

    @SuppressWarnings("unused")
    public Bulider reg_resetPasswordForEmailUser(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","resetPasswordForEmailUser")
                .addParameter("email",strings[0])
                .addParameter("password",strings[1])
                .addParameter("validCode",strings[2]);
        return bulider;
    }

    @SuppressWarnings("unused")
    public Bulider reg_getRegisterVerify(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","registerValid")
                .addParameter("phone",strings[0]);
        return bulider;
    }

    /**
     * Argument order differs from the field order sent elsewhere: validType comes first, then
     * phone, then code. The server method is "registerReview".
     */
    public Bulider reg_checkVerifyCode(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","registerReview")
                .addParameter("validType",strings[0])
                .addParameter("phone",strings[1])
                .addParameter("validCode",strings[2]);
        return bulider;
    }

    /**
     * Needs five elements. Index 1 is sent twice, as both "phone" and "email", so the one
     * identifier fills whichever field the server reads. Index 4 becomes "countryId".
     */
    @SuppressWarnings("unused")
    public Bulider reg_oneStepRegister(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","oneStepRegister")
                .addParameter("validType",strings[0])
                .addParameter("phone",strings[1])
                .addParameter("validCode",strings[2])
                .addParameter("email", strings[1])
                .addParameter("password",strings[3])
                .addParameter("countryId",strings[4]);
        return bulider;
    }

    /**
     * Server method is "registerPhone" even though the pairing name is "reg_setPassword".
     */
    public Bulider reg_setPassword(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","registerPhone")
                .addParameter("phone",strings[0])
                .addParameter("password",strings[1]);
        return bulider;
    }

    public Bulider reg_sendSmsVaidCode(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","sendSmsVaidCode")
                .addParameter("phone",strings[0]);
        return bulider;
    }

    public Bulider reg_resetPassWord(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","resetPassword")
                .addParameter("phone",strings[0])
                .addParameter("password",strings[1])
                .addParameter("validCode",strings[2]);
        return bulider;
    }

    /**
     * Uses the constant `setUserInfo` (value "editUser") as the server method, so that name serves
     * both as the lookup key and as the sent value.
     */
    public Bulider editUser(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method",setUserInfo)
                .addParameter("userId",strings[0])
                .addParameter("name",strings[1])
                .addParameter("phone",strings[2])
                .addParameter("email",strings[3]);
        return bulider;
    }

    /**
     * Needs three elements: phone, old password, new password.
     */
    public Bulider EditPassword(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","editPassword")
                .addParameter("phone",strings[0])
                .addParameter("oldPwd",strings[1])
                .addParameter("newPwd",strings[2]);
        return bulider;
    }

    /**
     * Needs four elements. Index 2 fills both "phone" and "email", and index 3 is the name.
     */
    public Bulider AddSuggestion(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","addSuggestion")
                .addParameter("type",strings[0])
                .addParameter("content",strings[1])
                .addParameter("phone",strings[2])
                .addParameter("name",strings[3])
                .addParameter("email",strings[2]);
        return bulider;
    }

    /**
     * The reply type for this call is `PackageModel<NodeInfo>`, so a successful bind returns one
     * node record.
     */
    public Bulider BindDevice(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","bindDevice")
                .addParameter("imei",strings[0])
                .addParameter("userId",strings[1]);
        return bulider;
    }

    public Bulider UnbindDevice(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","unBindDevice")
                .addParameter("imei",strings[0]);
        return bulider;
    }

    /**
     * Start and end times are passed as given strings; their format is left to the caller.
     */
    public         Bulider TrackByTime(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","trackByTime")
                .addParameter("imei",strings[0])
                .addParameter("startTime",strings[1])
                .addParameter("endTime",strings[2]);
        return  bulider;
    }

    /**
     * Builds a version-check URL by plain string joining. The three values are inserted as given,
     * with no encoding, so spaces or '&' in them change the query. This method is static and does
     * not use `Bulider`.
     */
    public static String getNewGongNengjieshao(String plat,String versionCode,String appName){
        return "http://download.app-vendor.example/getVersion/?plat="+plat+"&versionCode="+versionCode+"&appName="+appName;
    }

    /**
     * 8.2	设备区间查询
     */
    public Bulider getMailageFlagByMonth(String[] a) {
        // Sends the constant's value "getMailageFlagByMonth" as the server method, which is also
        // the name of this method. The key is plural "imeis" although one string is passed.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method", getDeviceRouteDateMethodName)
                .addParameter("imeis", a[0])
                .addParameter("atMonth", a[1]);
        return mBulider;
    }
    /**
     * 8.3根据IMEI分页获取轨迹段
     */
    public Bulider SegmentPage(String[] strings){
        // Page number and size are strings and are not range-checked here. For example, {"123",
        // "1", "20"} asks for the first 20 segments.
        Bulider bulider=new Bulider();
        bulider.addParameter("method","segmentPage")
                .addParameter("imei",strings[0])
                .addParameter("pageNo",strings[1])
                .addParameter("pageSize",strings[2]);
        return  bulider;
    }

    /**
     * 8.4	根据IMEI和日期获取轨迹段
     */
    public Bulider SegmentByDay(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","segmentByDay")
                .addParameter("imei",strings[0])
                .addParameter("day",strings[1]);
        return  bulider;
    }

    /**
     * Argument order is userId then imei, the reverse of `GeoSave`'s first two positions.
     */
    public Bulider GetGeoSetInfo(String[] strings){
        Bulider bulider=new Bulider();
        bulider.addParameter("method","getGeoSetInfo")
                .addParameter("userId",strings[0])
                .addParameter("imei",strings[1]);
        return bulider;
    }

	/*
	 * 插入监护人虚拟账号
	 */
    public Bulider insert_CreateAddGuardianFictitiousAccount(String[] str) {
        // Adds no "method" entry, so the map holds only these fields plus "ver" = "2". The three
        // permission flags are fixed at "1", and only account, phone, name and password come from
        // the array.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("account",str[0])
                .addParameter("phone",str[1])
                .addParameter("name",str[2])
                .addParameter("password",str[3])
                .addParameter("updateFlag","1")
                .addParameter("instructionsFlag","1")
                .addParameter("viewReportFlag", "1");
        return mBulider;
    }

    /*
     * 查询监护人信息
     */
    public Bulider search(String[] str) {
        // Sends only "parent" and the default "ver"; no "method" key is added.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("parent", str[0]);
        return mBulider;
    }
    /*
     * 更新监护人信息
     */
    public Bulider update(String[] str) {
        // Needs four elements, with the record id last. "viewReportFlag" is reset to "1" on every
        // update.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("phone", str[0])
                .addParameter("name", str[1])
                .addParameter("password",str[2])
                .addParameter("id",str[3])
                .addParameter("viewReportFlag","1");
        return mBulider;
    }
    /*
     * 删除监护人信息
     * */
    public Bulider delete(String[] str){
        // "ids" is one string; the array gives only index 0, so any multi-id format is up to the
        // caller.
        Bulider mBulider=new Bulider();
        mBulider.addParameter("ids",str[0]);
        return mBulider;
    }
    /*
     * 6.GetCarList获取设备列表
     */
    public Bulider GetCarList(String[] a) {
        // The only method here built with the one-argument constructor, so its "ver" is "1"
        // instead of the default "2".
        Bulider mBulider = new Bulider("1");
        mBulider.addParameter("method", "getCarList").addParameter("userId",a[0]).addParameter("appType","people");
        return mBulider;
    }
    /*
     * 7.GetCarDetail获取设备详情
     */
    public Bulider GetCarDetail(String[] a) {
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method", "getCarDetail").addParameter("imei", a[0]);

        return mBulider;
    }

    /*
 * 获取设备信息
 */
    public Bulider GetDeviceInfo(String[] a) {
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method", "getDeviceInfo").addParameter("imei", a[0]);

        return mBulider;
    }

    /**
     * 更新设备信息
     */
    public Bulider UpdateDeviceInfo(String[] a) {
        // Server method is "updateDeviceInfo1", not the pairing name "UpdateDeviceInfo".
        Bulider mBulider = new Bulider();
        // Null entries become empty strings because getApi URL-encodes the value and would
        // throw on null. The array needs four elements, even when some of them are null.
        mBulider.addParameter("method", "updateDeviceInfo1").addParameter("imei", a[0])
                .addParameter("deviceName", a[1] == null ? "" : a[1])
                .addParameter("driverPhone",a[2] == null ? "" :  a[2])
                .addParameter("installImage", a[3] == null ? "" : a[3]);
        return mBulider;
    }

    /**
     * 12.GeoSave保存地理围栏
     */
    public Bulider GeoSave(String[] a) {
        // Needs ten elements in this fixed order, from userId at 0 to filterParameters at 9. Null
        // entries are stored as null, unlike in `UpdateDeviceInfo`.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method", "geoSave")
                .addParameter("userId", a[0])
                .addParameter("imei", a[1])
                .addParameter("geoname", a[2])
                .addParameter("mapType", a[3])
                .addParameter("geom", a[4])
                .addParameter("radius",a[5])
                .addParameter("status", a[6])
                .addParameter("scale", a[7])
                .addParameter("geoId",  a[8])
                .addParameter("filterParameters",  a[9]);
        return mBulider;
    }
    /**
     * 13.DeleteGeozone删除电子围栏
     */
    public Bulider DeleteGeozone(String[] a) {
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method","deleteGeozone").addParameter("geoId",a[0]);

        return mBulider;
    }
    /**
     * 14.AddOrDeleteGeozoneAlarm电子围栏开关
     */
    public Bulider AddOrDeleteGeozoneAlarm(String[] a) {
        // Needs three elements: geoId, status, imei.
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method", "addOrDeleteGeozoneAlarm")
                .addParameter("geoId", a[0])
                .addParameter("status",a[1])
                .addParameter("imei",a[2]);

        return mBulider;
    }

    /**
     * Needs four elements. "keyword" is stored as given, including null, and "appType" is fixed at
     * "people", the same as `GetCarList`.
     */
    public Bulider GetAlarmInfo(String[] a) {
        Bulider mBulider = new Bulider();
        mBulider.addParameter("method","getAlarmInfo")
                .addParameter("userId",a[0])
                .addParameter("pageNo",a[1])
                .addParameter("pageSize",a[2])
                .addParameter("keyword",a[3])
                .addParameter("appType","people");
        return mBulider;
    }

    public Bulider getNodeList(String[] a) {
        Bulider mBulider = new Bulider();
        // The argument array is ignored. `addParameter` replaces the constructor's "ver" = "2"
        // with "3", because the map keeps only the last value per key.
        mBulider.addParameter("ver","3")
                .addParameter("method",GetNodeList);

        return mBulider;
    }
    public Bulider updateUserCountry(String[] a) {
        Bulider mBulider = new Bulider();
        // As in `getNodeList`, "ver" is overwritten to "3" before the method name and the two
        // array values are added.
        mBulider.addParameter("ver","3")
                .addParameter("method",SaveCountry)
                .addParameter("userId",a[0])
                .addParameter("countryId",a[1]);
        return mBulider;
    }

    /*
    * 设置紧急号码
    * */
    public static final String SetSOSNumber = "SOSSetting";
    /**
     * Overwrites "ver" with "1". `sosNumbers` is one string from index 1; any list format inside
     * it is the caller's.
     */
    public Bulider SOSSetting(String[] a) {
        Bulider mBulider = new Bulider();
        mBulider.addParameter("ver","1")
                .addParameter("method",SetSOSNumber)
                .addParameter("imei",a[0])
                .addParameter("sosNumbers",a[1]);
        return mBulider;
    }
    /**
     * Declared after its method and constant, but field initializers still run at construction, so
     * it is ready before any call.
     */
    public Type SOSSetting=new TypeToken<PackageModel>(){}.getType();








    /**
     * An inner, non-static class, so each builder belongs to a `ServiceApi` instance. Its
     * constructors are package-private, so code outside this package gets builders only from these
     * methods.
     */
    public class Bulider {

        /**
         * Holds the request parameters, with values as given (encoded by getApi). HashMap iteration
         * order is unspecified, so nothing should depend on parameter order.
         */
        private Map<String, String> map = new HashMap<>();

        /**
         * Every default builder starts with "ver" = "2". A later `addParameter("ver", …)` replaces
         * it instead of adding a second entry.
         */
        Bulider() {
            addCommonParameter("2");
        }

        /**
         * Lets a call choose another version at creation, as `GetCarList` does with "1".
         */
        Bulider(String ver) {
            addCommonParameter(ver);
        }

        /**
         * "ver" is set first, which is why any later put of the same key wins.
         */
        @SuppressWarnings("all")
        private void addCommonParameter(String ver) {
            //ver 用来标注版本号
            map.put("ver", ver);
        }

        /**
         * Returns the same builder so calls chain. A repeated key replaces the earlier value, and
         * `HashMap` stores a null value without complaint.
         */
        public Bulider addParameter(String key, String value) {
            // Values are kept as given: ConnectServiceImpl.getApi URL-encodes each one into the query.
            map.put(key, value);
            return this;
        }
        /**
         * Entries are copied as they are, like addParameter's, and they overwrite existing keys
         * such as "ver" or "method".
         */
        public Bulider addParameterMap(Map map) {
            // The raw `Map` parameter is accepted without type checks, so non-String keys or
            // values enter the map unchecked.
            this.map.putAll(map);
            return this;
        }
        /**
         * Returns the live map, not a copy, so changes made by the caller alter this builder's
         * parameters.
         */
        public Map getData() {
            return map;
        }
    }


}
