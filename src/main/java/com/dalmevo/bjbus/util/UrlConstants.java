/*
 * Holds the server endpoint strings as compile-time constants. Most are server_ip plus a
 * /MInterface/ path, so changing server_ip moves them all together. server_ipticket, url_userinfo
 * and the realtime endpoints are full literals and do not follow it. url_zhmmyz and
 * url_changpasswrod resolve to the same path, as do url_addcontentuser and url_contentuser.
 */
package com.dalmevo.bjbus.util;

public class UrlConstants {
    /**
     * Base for every constant built from server_ip; it has no trailing slash, so each appended
     * path starts with '/'.
     */
    public static final String server_ip = "http://portal.transit.example";
    /**
     * BaseApplication.yzh appends a query string starting with '?' directly to this value.
     */
    public static final String server_ipticket = "http://tickets.transit.example/dzApi/dzApi";
    /**
     * Not concatenated into any URL in this class.
     */
    public static final String projectName = "lmzssj";
    /**
     * Not concatenated into any URL in this class; server_ip carries no port.
     */
    public static final String port = "8080";
    /**
     * server_ip with a trailing slash, for callers that append a bare path.
     */
    public static final String url_web = server_ip + "/";
    /**
     * 登陆
     */
    public static final String logn = server_ip + "/MInterface/Blogin.php";
    /**
     * 密码重置验证码
     */
    public static final String url_zhmmyz = server_ip + "/MInterface/BCpasw.php";
    /**
     * 用户验证码
     */
    public static final String url_yanzheng = server_ip + "/MInterface/TCheck.php";
    /**
     * 用户手机验证
     */
    public static final String url_yanzhengphone = server_ip + "/MInterface/RCheck.php";
    /**
     * 登陆修改密码
     */
    public static final String url_changpasswrod = server_ip + "/MInterface/BCpasw.php";
    /**
     * 用户注册
     */
    public static final String url_register = server_ip + "/MInterface/BRegist.php";
    /**
     * 用户资料显示
     */
    public static final String url_userinfo = "http://portal.transit.example/MInterface/BUinfo.php";
    /**
     * 用户资料更新
     */
    public static final String url_userchange = server_ip + "/MInterface/BEUinfo.php";
    /**
     * 订制行开通
     */
    public static final String url_openline = server_ip + "/MInterface/BQLine.php";
    /**
     * 订制行开通查询公共线
     */
    public static final String url_openlines = server_ip + "/MInterface/BLine.php";
    /**
     * 订制行各在线路详细
     */
    public static final String url_openlinegobus = server_ip + "/MInterface/YBLine.php";
    /**
     * 订制行开通查询公共线
     */
    public static final String url_openlinegobusjdjc = server_ip + "/MInterface/dzLine.php";
    /**
     * 订制行各在线路详细
     */
    public static final String url_pressionlineinfo = server_ip + "/MInterface/zDGInfo.php";
    /**
     * Shares the /MInterface/ base with url_pressionlineinfo but points at a different endpoint.
     */
    public static final String url_pressionlineinfozx = server_ip + "/MInterface/zDIOrder.php";
    public static final String url_pressionline = server_ip + "/MInterface/zDLine.php";
    /**
     * 订制行各在线路详细
     */
    public static final String url_buslineinfo = server_ip + "/MInterface/BGInfo.php";
    /**
     * 订制行各在线路详细
     */
    public static final String url_buslineinfodz = server_ip + "/MInterface/dzGinfo.php";
    /**
     * 订制行各在线路详细
     */
    public static final String url_buslineinfogobus = server_ip + "/MInterface/YBGInfo.php";
    /**
     * 订制行开通多线查询列表
     */
    public static final String url_qurybusline = server_ip + "/MInterface/BKLine.php";
    /**
     * 订制行开通生成订单
     */
    public static final String url_submitorder = server_ip + "/MInterface/IOrder.php";
    /**
     * 订制行开城市列表
     */
    public static final String url_city = server_ip + "/MInterface/BQstate.php";
    public static final String url_hotline = server_ip + "/MInterface/BLhot.php";
    /**
     * 乘客列表
     */
    public static final String url_qurycontentuser = server_ip + "/MInterface/UPasser.php";
    /**
     * 乘客添加
     */
    public static final String url_addcontentuser = server_ip + "/MInterface/UEPasser.php";
    /**
     * 乘客修改
     */
    public static final String url_contentuser = server_ip + "/MInterface/UEPasser.php";
    /**
     * 乘客删除
     */
    public static final String url_deletuser = server_ip + "/MInterface/UDPasser.php";
    /**
     * 商品订单列表
     */
    public static final String url_myline = server_ip + "/MInterface/ICGoods.php";
    /**
     * 我的订单列表
     */
    public static final String url_order = server_ip + "/MInterface/OList.php";
    /**
     * 我的订单信息
     */
    public static final String url_orderinfo = server_ip + "/MInterface/OInfo.php";
    public static final String url_wxpaysumb = server_ip + "/MInterface/dzDataPost.php";
    /**
     * 支付宝网页端数据
     */
    public static final String url_payweb = server_ip + "/MInterface/Palipay.php";
    /**
     * 价格总览
     */
    public static final String url_price = server_ip + "/MInterface/dzPrice.php";
    /**
     * 价格支付
     */
    public static final String url_oprice = server_ip + "/MInterface/Oprice.php";
    /**
     * Generic interface endpoint; BaseApplication.getInfo appends '?' and the query string from
     * Utils.getUrl.
     */
    public static final String url_all = server_ip + "/api/Interface.php";
    /**
     * 所有公交的站点信息
     */
    public static final String url_businfo = "http://realtime.transit.example/busQIterface/oneBusStation";
    /**
     * 所有线路的坐标
     */
    public static final String url_businfoxy = "http://realtime.transit.example/busQIterface/linePoint";
    /**
     * 掌上公交反馈
     */
    public static final String url_fank = "http://realtime.transit.example/busQIterface/ssgjFeedBack";
}
