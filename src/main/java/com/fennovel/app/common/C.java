/*
 * A holder of constants: storage path fragments, names for intent extras and keys, class names and
 * method flags for the assist-process service bridge, HTTP Cache-Control values, and delay and
 * page-size numbers. C and most of its nested classes have private constructors, so they cannot be
 * instantiated. getSuccessFlag and getFailureFlag build event flags by joining a method name to a
 * fixed suffix. Both the sender and the receiver of an API call must pass the same method name to
 * match.
 */
package com.fennovel.app.common;

import java.io.File;

public final class C {

    private C(){

    }

    /** 语音，图片路径 **/
    public static final String FILE_PATH = File.separator + "Trackare" + File.separator +"voice"+ File.separator;
    /**
     * Like FILE_PATH, this begins and ends with the separator, giving "/Trackare/image/" on
     * Android; prefix a root directory and append a file name.
     */
    public static final String CACHE_PATH = File.separator + "Trackare" + File.separator + "image" + File.separator;


    /**
     * Names for extras and API data; unlike the other nested classes it has no private
     * constructor.
     */
    public static final class ExtraName{
        public static final String API_CALLER = "api_caller";
        public static final String API_DATA = "api_data";
        public static final String API_FAILURE_RSP = "api_failure_rsp";
        public static final String API_FAILURE_STATUSCODE = "api_failure_statusCode";
        public static final String API_FLAG = "api_flag";
        public static final String API_GET_POWER_VALUE = "powerValue";
        public static final String CANCLE_DEFENCE = "cancelDefence";
        public static final String FIND_CAR = "findCar";
        public static final String INTER_POWER = "interruptOilAndElect";
        public static final String RE_POWER = "recoveryOilAndElect";
        public static final String SET_DEFENCE = "setDefence";
    }

    /**
     * SDcard path
     */
    public static final class dir{
        /**
         * Both fragments start with "/", so they are meant to be appended to a root directory
         * path.
         */
        public static final String HOME = "/jimi/tuqing";
        public static final String LANGUNAGE = "/language";
        private dir(){}
    }

    /**
     * activity流程控制，传输信息的键
     */
    public static final class key{
        /**
         *设备/用户名字
         */
        public static final String ACTION_DEVICENAME = "devicename";
        /**
         * Intent extra keys passed between activities; the sender and the receiver must use the
         * same constant.
         */
        public static final String ACTION_USERID = "userid";
        public static final String ACTION_NICKNAME = "nickname";
        public static final String ACTION_ALARM = "alarm";
        public static final String ACTION_IMEI = "imei";
        public static final String ACTION_IMEIS = "imeis";
        public static final String ACTION_CANCLE_IMEIS = "cancle_imeis";
        public static final String ACTION_STATUS = "Status";
        public static final String ACTION_SEGMENT = "segment";
        public static final String ACTION_DEVICE = "device";
        //车辆位置纬度
        public static final String ACTION_LAT = "lat";
        //车辆位置经度
        public static final String ACTION_LNG = "lng";

        public static final String ACTION_LATLNG = "latlng";
        public static final String ACTION_ICON = "icon";
        public static final String ACTION_ARRAYLIST = "arraylist";
        public static final String ACTION_GEOBEAN = "geobean";
        public static final String ACTION_EXPIREFLAG = "ExpireFlag";
        public static final String ACTION_ACTIVATIONFLAG = "ActivationFlag";
        public static final  String ACTION_TRIPFLAG = "tripflag";
        public static final  String TOP_TITLE = "top_title";
        public static final String ACTION_SPEEDTYPE = "speedType";
        private key(){}
    }

    public static final class message {
        /**
         * Fully qualified class names kept as strings so that code can name the classes without a
         * compile-time reference.
         */
        public static final String ASSISTPROCESSSERVICE_PACKGENAME =
                "com.fennovel.app.service.AssistProcessService";
        public static final String CONNECTSERVICE_PACKGENAME =
                "com.fennovel.app.protocol.ConnectServiceImpl";

        public static final String SERVICEAPI_PACKGENAME =
                "com.fennovel.app.protocol.ServiceApi";

        /**
         * Holds the same string as ASSISTPROCESSSERVICE_PACKGENAME.
         */
        public static final String ROCESS_ASSISTSERVICE_NAME = "com.fennovel.app.service.AssistProcessService";
        public static final String ROCESS_AUXILIARYSERVICE_NAME = "com.fennovel.app.service.AuxiliaryProcessService";

        /**
         * Method flags passed to the service proxy to choose the kind of call.
         */
        public static final String SERVICEPROX_METHOD_FLG_DYNAMICURL="DynamicUrl";
        public static final String SERVICEPROX_METHOD_FLG_REG="reg";
        public static final String SERVICEPROX_METHOD_FLG_CONNECT="connect";
        public static final String SERVICEPROX_METHOD_FLG_FIEL="fiel";

        /**
         * The registration path starts with "/", while the connect path does not.
         */
        public static final String CONNECTSETVICEIMPL_REG="/api/reg";
        public static final String CONNECTSETVICEIMPL_CONNECT="api";
        /**
         * ServiceProxy的联系方式
         */
        public static final String SERVICEPROX_CONTACT_METHOD = "onBind";


        public static final String ASSISTPROCESS_BINDCODE = "assistprocess_bindcode";


        /**
         * Evaluates to "com.fennovel.app.service.AssistProcessService.API_SUCCESS", and
         * API_FAILURE follows the same pattern.
         */
        public static final String API_SUCCESS = ASSISTPROCESSSERVICE_PACKGENAME + "."
                               + "API_SUCCESS";
        public static final String API_FAILURE = ASSISTPROCESSSERVICE_PACKGENAME + "."
                              + "API_FAILURE";

        /**
         * For example, getSuccessFlag("reg_login") gives
         * "reg_login_com.fennovel.app.service.AssistProcessService.API_SUCCESS", which is the
         * string SplashActivity compares against.
         */
        public static final  String getSuccessFlag(String method){
            return method + "_" + API_SUCCESS;
        }

        public static final String  getFailureFlag(String method){
            return method + "_" + API_FAILURE;
        }

        /**
         * 进程标记
         */
        public static final int ASSISTPROCESS_NET = 0;
        /**
         * Together with ASSISTPROCESS_NET, these tell the two assist processes apart by number.
         */
        public static final int ASSISTPROCESS_BACKUP = 1;

        /**
         * 进程列表的大小
         */
        public static final int SETVICELIST_MAXNUM = 100;

        public static final String NETWORK_RECIVER="com.fennovel.app.reciver.Networkreciver";

        public static final String JUPSH_FLAG="com.fennovel.app.modules.message.jpush.JPushReceiver";
        /**
         * The forward reference is legal because it is qualified and CACHE_STALE_SEC is a
         * compile-time constant, so it is inlined and the value is "only-if-cached,
         * max-stale=86400", not 0.
         */
        public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + message.CACHE_STALE_SEC;
        /**
         * max-age=0 makes the cache revalidate with the server on every request.
         */
        public static final String CACHE_CONTROL_NETWORK = "max-age=0";
        /**
         * 60 * 60 * 24 = 86400 seconds, which is one day.
         */
        public static final long CACHE_STALE_SEC = 60 * 60 * 24;
        private message(){
        }

    }

    public static final class invariant{
        /**
         * Shared delay, paging and request-code values; TRACE_TIME and GET_ADDRESS_DELAYED both
         * evaluate to 10000.
         */
        public static final int TRACK_DELAYED = 5000;
        public static final int REFRESH_DELAYED = 10;
        public static final int MOVE_DELAYED = 30000;
        public static final int PAGESIZE = 10;
        public static final int PAGESIZEALL = 100000;
        public static final int REQUEST_CODE_1 = 1;
        public static final int REQUEST_CODE_2 = 2;
        public static final int PLAY_TRACK_DELAYED = 80;
        public static final int PLAY_TRACK_POINT_DELAYED = 500;
        public static final int PHONE_RESOLUTION_720 = 720;
        public static final int APP_TYPE = 0;
        public static final long TRACE_TIME = 10 * 1000;
        public static final int GET_ADDRESS_DELAYED = 10 * 1000;

        private invariant(){ }

    }
}
