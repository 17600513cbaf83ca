/*
 * Lets the user pick travel dates for a business shuttle route on a month calendar, then requests
 * a price before opening the order screen. onCreate reads the route map passed by the previous
 * screen and hides each purchase button whose status is not "1". It then builds the calendar
 * through init, which creates a new CalendarLayout on every month change or day tap. Day taps
 * gather a range of open days in treemap, anchored on lastdate, and the day-purchase button checks
 * that range against checkSyrstr before pricing it. Each purchase button calls swbcprice with its
 * own state code and date string, and a reply with status "00" adds the prices to the route map
 * and opens SWIOActivity.
 */
package com.quadador.wangfei.product.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.calender.CalendarLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 商务包车预定接送日页面
 */
public class SWCalActivity extends Activity {
    /**
     * When parsing numbers SimpleDateFormat ignores the letter count, so unpadded strings built
     * from Calendar fields (year-3-5) parse as well as padded ones.
     */
    private SimpleDateFormat simpleDateFormat;//格式化器
    private LinearLayout calendermain;
    private Button bt_order_last, bt_order_all, bt_order, bt_next, bt_xxr;
    private TextView tv_month, tv_title, tv_prate;
    private ImageView nextView, preView;
    private Date currentDate;
    private CalendarLayout ca1enderlayout;
    private ImageButton leftButton;
    /**
     * Start day of the first month shown, taken from the first open date or from today; also used
     * to redraw the calendar after a rejected purchase.
     */
    private String seldate;
    /**
     * optiondate is a comma-separated list, and day taps test it with contains(day + ","), so
     * every open date, the last one included, must be followed by a comma and written unpadded, as
     * the tap handler builds it.
     */
    private String optiondate = "", checkdate = "";//系统开放接送日的时间和选择的时间
    private String lastdate = "";//上一次选择的时间
    /**
     * Current selection: keys are zero-padded yyyy-MM-dd so the TreeMap sorts them by date, and
     * values keep the unpadded optiondate form; it is turned into a string by TreeMapToStringDate
     * for drawing and for the consecutive-day check.
     */
    private TreeMap<String, String> treemap = new TreeMap<String, String>();
    private String dateString = "";
    /**
     * Built once in onCreate from yzxx_data with the same conversion as the selection, so a
     * selection passes only if its string appears inside this one.
     */
    private String checkSyrstr = "";
    private String bid = "";//车型id
    private Map<String, Object> mapall; //上一页的数据
    /**
     * Month cursor moved by the arrow buttons; init uses its own local Calendar and never changes
     * this one.
     */
    private Calendar cal = Calendar.getInstance();
    private List<String> listxxh = new ArrayList<>();
    private Map<String, Object> map_xx = new HashMap<>();
    private Map<String, Object> map_xxend = new HashMap<>();
    private String[] xxrString;
    private SWCalActivity context=this;
    /**
     * State code of the latest swbcprice call: "1" from the zzq_data button, "2" from the chosen
     * days, "3" from cryz_data, "4" from a plate-number option; read back by the price callback.
     */
    private String buystatus;//购买状态
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.swbc_calendar);

        //获取上一页传过来的内容
        mapall = (Map<String, Object>) getIntent().getSerializableExtra(
                "map");
        // Every key read from mapall with toString must be present, because toString on a missing
        // value throws.
        bid = mapall.get("id").toString();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // calendermain and tv_month must be found before the first init call below, which writes
        // into both.
        calendermain = (LinearLayout) findViewById(R.id.calender_main);
        tv_month = (TextView) findViewById(R.id.tv_month);

        optiondate = mapall.get("syr_data").toString();//获取系统开放的接送日
        // An empty list or a lone comma falls back to today; otherwise the first listed open date
        // picks the starting month.
        if ("".equals(optiondate) || ",".equals(optiondate)) {
            currentDate = new Date();
        } else {
            currentDate = CommonUtil.formatString(optiondate.split
                    (",")[0]);
        }

        cal.setTime(currentDate);
        // Built from Calendar fields, so month and day are not zero-padded; the fifth of March
        // gives year-3-5.
        seldate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DATE);//获取默认的时间

        //汇总yzxx_data中的日期，用于判断所选日期是否连续
        List<Map<String, Object>> yzxx = (List<Map<String, Object>>) mapall.get("yzxx_data");
        TreeMap<String, String> yzxxdata = new TreeMap<String, String>();
        // Keys go through CommonUtil.formatDate so the TreeMap orders the bus dates; values keep
        // the raw bus_date text.
        for (int i = 0; i < yzxx.size(); i++) {
            yzxxdata.put(CommonUtil.formatDate((String) yzxx.get(i).get("bus_date")), (String) yzxx.get(i).get("bus_date"));
        }
        checkSyrstr = CommonUtil.TreeMapToStringDate(yzxxdata);

        init(seldate, optiondate);

        //标题栏
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选择出行日期");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        nextView = (ImageView) findViewById(R.id.left_img);
        preView = (ImageView) findViewById(R.id.right_img);

        // left_img moves the shared cursor one month back and redraws; Calendar.add clamps the
        // day, so the 31st becomes the last day of a shorter month and stays there.
        nextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cal.add(Calendar.MONTH, -1);
                String d = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
                        + "-" + cal.get(Calendar.DATE);
                init(d, optiondate);
            }
        });

        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // right_img moves the same cursor one month forward.
                cal.add(Calendar.MONTH, 1);
                String d = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
                        + "-" + cal.get(Calendar.DATE);
                init(d, optiondate);
            }
        });


        bt_order_last = (Button) findViewById(R.id.bt_order_last);
        bt_order_all = (Button) findViewById(R.id.bt_order_all);
        bt_xxr = (Button) findViewById(R.id.bt_xxr);
        bt_order = (Button) findViewById(R.id.bt_order);
        bt_next = (Button) findViewById(R.id.bt_next);

        //按状态隐藏不可用的购买按钮
        if (!"1".equals(mapall.get("xxr_status").toString())) {
            bt_xxr.setVisibility(View.GONE);
        }
        if (!"1".equals(mapall.get("xzq_status").toString())) {
            bt_order_last.setVisibility(View.GONE);
        }
        if (!"1".equals(mapall.get("zzq_status").toString())) {
            bt_order_all.setVisibility(View.GONE);
        }
        if("0".equals(String.valueOf(mapall.get("xxr_status")))){
        }
        if (!"1".equals(mapall.get("syr_status").toString())) {
            bt_order.setVisibility(View.GONE);
        }
        if (!"1".equals(mapall.get("cryz_status").toString())) {
            bt_next.setVisibility(View.GONE);
        }

        // Opens SWInfoActivity with type "ykxl" and the xzq_id, without a price request.
        bt_order_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SWCalActivity.this,SWInfoActivity.class);
                intent.putExtra("type","ykxl");
                intent.putExtra("id",mapall.get("xzq_id").toString());
                startActivity(intent);
            }
        });
        bt_order_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swbcprice("1", mapall.get("zzq_data").toString());
            }
        });
        bt_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先选择日期，判断是不是连续日，在购买
                String checkstr = CommonUtil.TreeMapToStringDate(treemap);
                // An empty selection string means no day has been chosen yet.
                if ("".equals(checkstr)) {
                    ToastUtils.makeText(SWCalActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
                } else {
                    // Contiguity is a substring test: the chosen days must appear in checkSyrstr
                    // in the same order.
                    if (checkSyrstr.contains(checkstr)) {
                        swbcprice("2", checkstr);
                    } else {
                        ToastUtils.makeText(context, "请选择连续日",
                                Toast.LENGTH_SHORT).show();
                        // The selection is cleared and the calendar redrawn at the starting month,
                        // but lastdate keeps its value, so the next tap still forms a range with
                        // the old anchor.
                        treemap.clear();
                        init(seldate, optiondate);
                    }
                }
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comma is appended to cryz_data before it is priced with state "3".
                String checkstr = mapall.get("cryz_data").toString()+",";
                swbcprice("3", checkstr);
            }
        });

        //选择限行尾号后购买
        bt_xxr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map_xx = (Map<String, Object>) mapall.get(
                        "xxr_data");
                // Each entry of listxxh is used below as a key into both xxr_data and xxr_desc,
                // and its order fixes the order of the dialog items.
                listxxh = CommonUtil.maps(map_xx);

                map_xxend = (Map<String, Object>) mapall.get(
                        "xxr_desc");
                // Each plate-number option shows its xxr_desc text followed by a sold-out note
                // whenever that text is non-empty. Otherwise, or when its desc key is missing, it
                // shows the bare key.
                xxrString = new String[listxxh.size()];
                for (int i = 0; i < listxxh.size(); i++) {
                    Object end=map_xxend.get(listxxh.get(i));
                    String strr=end==null?null:end.toString().trim();
                    if(null==strr||"".equals(strr)){
                        xxrString[i] = listxxh.get(i);
                    }else{
                        xxrString[i] = listxxh.get(i) + "        "+strr+"已售罄";
                    }
                }
                new AlertDialog.Builder(context).setTitle("限行选项（限行尾号）")
                        .setItems(xxrString, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which indexes xxrString, built in listxxh order, so it maps back
                                // to the same key, whose xxr_data value is priced with state "4".
                                dateString = map_xx.get(listxxh.get(which)).toString();
                                swbcprice("4", dateString);
                            }
                        }).create().show();
            }
        });

        tv_prate = (TextView) findViewById(R.id.tv_prate);
        // prate is compared as an object with the empty string, so only an exact "" hides the
        // label.
        if ("".equals(mapall.get("prate"))) {
            tv_prate.setVisibility(View.GONE);
        } else {
            tv_prate.setText(mapall.get("prate")
                    .toString());
            tv_prate.setVisibility(View.VISIBLE);
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(String start, String days) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every month change and tap comes back here, so removing the old views keeps a single
        // calendar in the container.
        calendermain.removeAllViews();
        // The selection string is read when the layout is built, so treemap must be updated before
        // init for new marks to show.
        ca1enderlayout = new CalendarLayout(this, days, CommonUtil.TreeMapToStringDate(treemap));
        ca1enderlayout.setLayoutParams(layoutParams);

        Date date;
        if (start == null || "".equals(start)) {
            date = new Date();
        } else {
            try {
                date = simpleDateFormat.parse(start);
            } catch (ParseException e) {
                date = null;
                e.printStackTrace();
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String str = cal.get(Calendar.YEAR) + "年"
                + (cal.get(Calendar.MONTH) + 1) + "月";
        tv_month.setText(str);

        ca1enderlayout.setTheDay(date);
        ca1enderlayout
                .setOnDaySelectListener(new CalendarLayout.OnDaySelectListener() {

                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onDaySelectListener(View view, String day) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date selectdate = simpleDateFormat.parse(day);
                            Calendar checkcal = Calendar.getInstance();
                            checkcal.setTime(selectdate);
                            // checkdate is unpadded so it can be found in optiondate, while
                            // treemap keys use the padded format for sorting.
                            checkdate = checkcal.get(Calendar.YEAR) + "-" + (checkcal.get(Calendar.MONTH) + 1) + "-" + checkcal.get(Calendar.DATE);
                            String checkstr = CommonUtil.TreeMapToStringDate(treemap);
                            // Taps on days missing from optiondate leave the selection and
                            // lastdate unchanged and only redraw.
                            if (optiondate.contains(checkdate + ",")) {
                                // With no anchor the tapped day becomes the only selected day and
                                // the new anchor; if it alone is not found in checkSyrstr a
                                // warning shows, yet the day stays selected.
                                if ("".equals(lastdate)) {
                                    treemap.clear();
                                    treemap.put(simpleDateFormat.format(selectdate), checkdate);
                                    checkstr = CommonUtil.TreeMapToStringDate(treemap);
                                    if (!checkSyrstr.contains(checkstr)) {
                                        ToastUtils.makeText(context, "请选择连续日", Toast.LENGTH_SHORT).show();
                                        treemap.clear();
                                        treemap.put(simpleDateFormat.format(selectdate), checkdate);
                                    }
                                    lastdate = checkdate;
                                } else if (!checkdate.equals(lastdate)) {
                                    //选中上一次与本次之间的所有开放日
                                    String[] opdatearr = optiondate.split(",");
                                    treemap.clear();
                                    // The two loops mirror each other with checkdate and lastdate
                                    // swapped, so either end may be tapped first; with open days
                                    // D1, D2, D3 in order, tapping D1 then D3 selects all three.
                                    if (NumberUtil.compareDate(checkdate, lastdate) == 1) {
                                        for (int i = 0; i < opdatearr.length; i++) {
                                            if (NumberUtil.compareDate(lastdate, opdatearr[i]) < 1 && NumberUtil.compareDate(checkdate, opdatearr[i]) >= 0) {
                                                treemap.put(simpleDateFormat.format(simpleDateFormat.parse(opdatearr[i])), opdatearr[i]);
                                            }
                                        }
                                    } else if (NumberUtil.compareDate(checkdate, lastdate) == -1) {
                                        for (int i = 0; i < opdatearr.length; i++) {
                                            if (NumberUtil.compareDate(checkdate, opdatearr[i]) < 1 && NumberUtil.compareDate(lastdate, opdatearr[i]) >= 0) {
                                                treemap.put(simpleDateFormat.format(simpleDateFormat.parse(opdatearr[i])), opdatearr[i]);
                                            }
                                        }
                                    } else {
                                        // Any other compareDate result selects only the tapped
                                        // day.
                                        treemap.put(simpleDateFormat.format(selectdate), checkdate);
                                    }
                                    // The tapped day becomes the anchor, so a third tap ranges
                                    // from the second tap, not the first.
                                    lastdate = checkdate;
                                } else {
                                    // Tapping the anchor again clears both the selection and the
                                    // anchor.
                                    treemap.clear();
                                    lastdate = "";
                                }
                            }
                            // The calendar is rebuilt on every tap, so the month shown follows the
                            // tapped day and the new selection is drawn.
                            init(day, optiondate);
                        } catch (Exception e) {
                        }
                    }
                });
        calendermain.addView(ca1enderlayout);
    }

    /**
     * 商务接送查询价格后进入下单页面
     */
    public void swbcprice(String buystatus, String dateString) {
        // Both values are kept in fields because the asynchronous callback reads them through
        // SWCalActivity.this, so it sees those of the latest call when the reply arrives.
        this.buystatus = buystatus;
        this.dateString = dateString;
        // A TreeMap keeps the query parameters sorted by key when iterated.
        Map<String, String> map = new TreeMap<>();
        map.put("v_act", "v_oswprice");
        map.put("v_mid", "10001");
        map.put("v_bid", bid);
        map.put("v_bdate", dateString);
        map.put("v_num", "1");
        map.put("v_state", this.buystatus);
        String realurl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
        HttpUtils httpUtils = HttpUtils.getClient().url(realurl);
        httpUtils.onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String json) {
                Map<String, Object> map = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
                });
                // Only status "00" goes on to ordering; any other reply shows its v_scontent
                // message.
                if("00".equals(map.get("v_status"))){
                    Map<String, String> mapprice = new HashMap<>();
                    mapprice= (Map<String, String>) map.get("v_data");
                    Intent intent =
                            new Intent(SWCalActivity.this, SWIOActivity.class);
                    // The prices are written into mapall, the map received from the previous
                    // screen, and the whole map is passed on, so a later purchase from this screen
                    // overwrites these keys.
                    mapall.put("status",SWCalActivity.this.buystatus);
                    mapall.put("sdate",SWCalActivity.this.dateString);
                    mapall.put("discount",mapprice.get("srate").toString());
                    mapall.put("original",mapprice.get("sprice").toString());
                    mapall.put("market",mapprice.get("fprice").toString());
                    intent.putExtra("map", (Serializable) mapall);
                    startActivity(intent);
                }else{
                    ToastUtils.makeText(SWCalActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailed(Throwable t) {
                // Network failures show a message built from the exception text.
                HttpUtils.showToast(SWCalActivity.this,HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }
}
