/*
 * Static helpers for the app's preferences file, signed request strings and reshaping server data.
 * getUrl and getUrlQRServer both build key=value pairs with join and sign them with md5. chuli
 * merges vehicles that are at the same place. initProvinceDatas reads Type.maptime, fills the
 * three-level arrays and maps in Type, and picks the first entry at each level as current.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 公共方法：本地存储、请求串与签名、数据整理
 */
public class Utils {

    /** 本地存储（用户信息等）的文件名 */
    public static final String PREFS_NAME = "userinfo";

    /** 接口签名用的密钥 */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** 电子票服务的商户号与密钥 */
    private static final String QR_MID = "YOUR_MERCHANT_ID";
    private static final String QR_KEY = "YOUR_API_KEY";

    /**
     * Private mode: only this app can read the file.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按key的顺序拼成请求串，末尾加上签名：k1=v1&k2=v2&v_signMsg=md5(k1=v1&k2=v2&v_key=密钥)
     */
    public static String getUrl(Map<String, String> map) {
        // Signed in the map's iteration order, the same order as the query: {a=1, b=2} gives
        // a=1&b=2&v_signMsg=md5(a=1&b=2&v_key=<key>). Values are not URL-encoded.
        String body = join(map);
        return body + "&v_signMsg=" + md5(body + "&v_key=" + SIGN_KEY);
    }

    /**
     * 电子票服务的请求地址：参数加上商户号按key排序，签名串另含密钥
     */
    public static String getUrlQRServer(Map<String, String> map) {
        // The copies leave the caller's map unchanged. Example: {amount=5, order=7} sends
        // amount=5&mid=M&order=7 and signs amount=5&key=K&mid=M&order=7, with key and mid placed
        // by sort order.
        TreeMap<String, String> params = new TreeMap<String, String>(map);
        params.put("mid", QR_MID);
        TreeMap<String, String> signParams = new TreeMap<String, String>(params);
        signParams.put("key", QR_KEY);
        return UrlConstants.server_ipticket + "?" + join(params) + "&signMsg="
                + md5(join(signParams));
    }

    /** 一位数前补0 */
    public static String TowZero(int i) {
        // 7 gives "07"; 12 gives "12".
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /** 限售日期表的日期（key），按日期排序 */
    public static List<String> maps(Map<String, Object> map) {
        // Keys come in string order, which matches date order only for fixed-width year-month-day
        // keys.
        return new ArrayList<String>(new TreeMap<String, Object>(map).keySet());
    }

    /** 站点的JSON数组串解析为站点列表 */
    public static List<Map<String, Object>> data(String str) {
        return JSON.parseObject(str, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    /**
     * 车辆列表按所在站序与是否到站合并，同一处的车记一条，"number"为车数
     */
    public static List<Map<String, Object>> chuli(List<Map<String, Object>> list) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (list == null) {
            return result;
        }
        for (Map<String, Object> bus : list) {
            String st = String.valueOf(bus.get("v_line_wstation_n"));
            // A v_bus_nmeter of "-1" marks a vehicle at the station. String.valueOf turns a
            // missing key into "null", so such vehicles group together.
            boolean arrived = "-1".equals(String.valueOf(bus.get("v_bus_nmeter")));
            Map<String, Object> same = null;
            for (Map<String, Object> m : result) {
                if (st.equals(String.valueOf(m.get("v_line_wstation_n")))
                        && arrived == "-1".equals(String.valueOf(m.get("v_bus_nmeter")))) {
                    same = m;
                    break;
                }
            }
            // Example: three vehicles at station 5 with v_bus_nmeter -1, -1 and 200 give two
            // entries, the first with number "2" and the second with "1". Entries keep first-seen
            // order and are copies, so the input maps are untouched.
            if (same == null) {
                Map<String, Object> m = new HashMap<String, Object>(bus);
                m.put("number", "1");
                result.add(m);
            } else {
                same.put("number", String.valueOf(Integer.parseInt(same.get("number").toString()) + 1));
            }
        }
        return result;
    }

    /**
     * 把Type.maptime（一级名到二级列表、二级名到三级串列表的嵌套列表）整理为Type里的三级数组
     */
    @SuppressWarnings("unchecked")
    public static void initProvinceDatas() {
        List<Map<String, Object>> dataList = Type.maptime;
        if (dataList == null) {
            return;
        }
        List<String> provinces = new ArrayList<String>();
        for (Map<String, Object> pRes : dataList) {
            for (String key : pRes.keySet()) {
                provinces.add(key);
                List<String> cityNames = new ArrayList<String>();
                for (Map<String, Object> cRes : (List<Map<String, Object>>) pRes.get(key)) {
                    for (String cKey : cRes.keySet()) {
                        cityNames.add(cKey);
                        List<String> districts = (List<String>) cRes.get(cKey);
                        // Keyed by the second-level name alone, so equal names under different
                        // first-level entries share one slot, and the last one read wins.
                        Type.mDistrictDatasMap.put(cKey, districts.toArray(new String[districts.size()]));
                    }
                }
                Type.mCitisDatasMap.put(key, cityNames.toArray(new String[cityNames.size()]));
            }
        }
        // Example: [{P:[{C:[D1,D2]}]}] gives provinces [P], P to [C], C to [D1,D2], and current P,
        // C and D1. The maps are not cleared, so entries from an earlier call remain.
        Type.mProvinceDatas = provinces.toArray(new String[provinces.size()]);
        if (!provinces.isEmpty()) {
            Type.mCurrentProviceName = provinces.get(0);
            String[] cities = Type.mCitisDatasMap.get(Type.mCurrentProviceName);
            if (cities.length > 0) {
                Type.mCurrentCityName = cities[0];
                String[] districts = Type.mDistrictDatasMap.get(Type.mCurrentCityName);
                if (districts.length > 0) {
                    Type.mCurrentDistrictName = districts[0];
                }
            }
        }
    }

    /**
     * An empty map yields ""; pairs follow the map's iteration order.
     */
    private static String join(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String str) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // Two lowercase hex digits per byte, 32 characters in all.
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
