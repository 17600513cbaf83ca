/*
 * Holds app-wide mutable static state that other code fills in. BaseApplication.yzh sets islog and
 * getInfo sets maptime. The rest holds location and the province, city, district and zip-code
 * lookup data. No access here is synchronized.
 */
package com.dalmevo.bjbus.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局静态数据
 */
public class Type {
    /*** 服务端校验返回的状态 */
    public static Boolean islog = false;
    public static String geoLat;
    public static String geoLng;
    public static String mCurrentCityName;
    public static String mCurrentProviceName;
    public static String mCurrentDistrictName = "";
    public static String mCurrentZipCode = "";
    public static String ver = "";

    public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    public static Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    public static Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    public static String[] mProvinceDatas;

    public static List<Map<String, Object>> maptime;

}
