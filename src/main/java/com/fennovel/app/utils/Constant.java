/*
 * Holds app-wide constants: server base addresses for production, test and development, links for
 * sharing, downloads, language files and agreements, and fixed app identifiers. The final literals
 * are compile-time constants, while the non-final static fields can be reassigned at runtime to
 * point the app elsewhere.
 */
package com.fennovel.app.utils;

public class Constant {

    /**
     * MAIN_HOST is declared further down but is a compile-time constant, so this forward reference
     * gets its value, not null, when the class initializes.
     */
    public static String API_HOST = Constant.MAIN_HOST;
	public static String MEATHD_NAME = "trackDevice_abr";

	public static String ICON_HOST = "http://static2.devicecloud.example/";
	public static String SHARE_TRACK_URL="http://share.sharehost.example";
	public static final String TEST_HOST = "http://hk-uat.fleetapi.example:99/";
	public static final String DEVELOP_HOST = "http://hk-uat.fleetapi.example:88/";


	public static final String EXPERIENCEACCOUNT = "YOUR_DEMO_ACCOUNT";
	public static final String EXPERIENCEPASSWORD = "YOUR_DEMO_PASSWORD";
	
	
	public static final String UPDATE_PATH = "http://download.devicecloud-cn.example/";
	
	
	
	//主服务环境
	public  static final String MAIN_HOST = "https://www.fleetapi.example/";
	public static String SHARE_URL="http://download.devicecloud.example/webDown/newtracksolid";
	public static final String LANGUAGE_PATH = "http://down.devicecloud.example/";
	public static final String LANGUAGE_PATH_TEST = "http://down.devicecloud.example/";
	public static final String AGREEMENT_PATH = "http://share.sharehost.example/api/share?ver=2&method=traceAgreement_abr";

	public static final String AGREEMENT_PATH_ZH = "http://app.carservice.example/api/share?ver=2&method=traceAgreement";



	public static String MAP_TYPE = "google";// 谷歌地图

	public static final String DEFAUL_LANGUAGE = "cmts_en_ALL";

	public static final String APP_NAME = "FleetApp";

	public static final String EDITION_TYPE = "61";


}
