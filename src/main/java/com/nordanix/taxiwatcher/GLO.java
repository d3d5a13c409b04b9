/*
 * Holds app-wide constants: the log tag, city-centre coordinates, status codes, and server URLs
 * chosen by three build flags, of which only CITY_APP is set. The getters pick a URL by checking
 * AS_APP, then MAXI_APP, then CITY_APP, so the first flag that is true wins.
 */
package com.nordanix.taxiwatcher;

public class GLO {
	
	public static final String TAG = "appTag";

	public static final boolean MAXI_APP = false;
	public static final boolean AS_APP = false;
	public static final boolean CITY_APP = true;

	public static final double NS_CITY_LAT = 45.267136;
	public static final double NS_CITY_LNG = 19.833549;

	public  static final double ZR_CITY_LAT = 45.3816;
	public  static final double ZR_CITY_LNG = 20.3686;

	private static final String SERVER_PORT_NS = ":5080";

	private static final String SERVER_PORT_AS = ":8020";
	private static final String SERVER_PORT_MAXI = ":8020";

	/**
	 * Can be overridden through the taxiwatcher.server system property, and the default is used
	 * when that property is unset. The city login, more-info and vehicles URLs are all built from
	 * this value.
	 */
	private static final String SERVER_DOMAIN_NS = System.getProperty("taxiwatcher.server", "http://203.0.113.10");
	private static final String SERVER_DOMAIN_AS = "http://203.0.113.20";
	public static final String SERVER_DOMAIN_ZR = "http://203.0.113.40";
	private static final String SERVER_DOMAIN_MAXI = "http://203.0.113.30";

	private static final String LOGIN_FILE_PATH = "/uctaxi/api/watcher_login.php";

	private static final String LOGIN_AS = SERVER_DOMAIN_AS + LOGIN_FILE_PATH;
	private static final String LOGIN_MAXI = SERVER_DOMAIN_MAXI + SERVER_PORT_MAXI + LOGIN_FILE_PATH;
	private static final String LOGIN_CITY = SERVER_DOMAIN_NS + SERVER_PORT_NS + LOGIN_FILE_PATH;
	public static final String URL_GET_MORE_INFO_AS = SERVER_DOMAIN_AS + "/uctaxi/api/get_watcher_more_info.php";
	public static final String URL_GET_MORE_INFO_MAXI = SERVER_DOMAIN_MAXI + SERVER_PORT_MAXI + "/uctaxi/api/get_watcher_more_info.php";
	public static final String URL_GET_MORE_INFO_CITY = SERVER_DOMAIN_NS + SERVER_PORT_NS + "/uctaxi/api/get_watcher_more_info.php";


	public static String getVehiclesPath() {
		String vehiclesPath = "";

		// With the flags as set, this returns the city vehicles URL; if no flag were true, the
		// result would be an empty string.
		if (AS_APP)
			vehiclesPath =  "";
		else if (MAXI_APP)
			vehiclesPath = "";
		else if (CITY_APP)
			vehiclesPath = SERVER_DOMAIN_NS + SERVER_PORT_NS +  "/uctaxi/api/get_vozilawatcher2.php";
		return vehiclesPath;
	}


	public static String getMoreInfoFilePath(){
		// Unlike the other getters, this falls through to the city URL whenever neither AS_APP nor
		// MAXI_APP is set, without checking CITY_APP.
		return AS_APP ? URL_GET_MORE_INFO_AS : MAXI_APP ? URL_GET_MORE_INFO_MAXI : URL_GET_MORE_INFO_CITY;
	}

	public static String getLoginFilePath() {
		String loginFilePath = "";

		if (AS_APP)
			loginFilePath = LOGIN_AS;
		else if (MAXI_APP)
			loginFilePath = LOGIN_MAXI;
		else if (CITY_APP)
			loginFilePath = LOGIN_CITY;
		return loginFilePath;
	}

	/**
	 * Status race
	 */

	public static final String ST_PRIHVACENA_VOZNJA = "40";
	public static final String ST_VOZILO_NA_ADRESI = "45";
	public static final String ST_STRANKA_U_VOZILU = "50";


}
