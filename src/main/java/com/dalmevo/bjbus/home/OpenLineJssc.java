/*
 * Shows the details of one opened bus line and lets the user switch between its departures.
 * onCreate loads the departure named by the 'id' extra through initData. initData's success
 * callback caches the parsed v_llist map in listmap under its bgoodsId and fills the text views;
 * on the first load only, it also builds one radio button per timelist entry. Choosing a departure
 * goes through onCheckedChanged, which either posts the cached map to handler so date can redraw,
 * or calls initData to fetch it. The calendar, xlzx and zdsj buttons all read the cached entry
 * that matches checkid, the id of the checked radio button.
 */
package com.dalmevo.bjbus.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.home.FwggActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *开通线路的显示界面
 */
public class OpenLineJssc extends BaseThemeActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * ly_dcjg is always hidden here, and ly_ccsj is hidden when the first response lists no
     * departures.
     */
    private LinearLayout jssc_frame, ykxl_frame, bqqsr, bqjzr, ly_ccsj, ly_dcjg;
    private RadioGroup segmentText;
    private ImageButton xlzx, zdsj;
    private LinearLayout layout_wait = null;
    private TextView tv_sloop = null, tv_eloop = null, tv_businfo = null,
            tv_startime = null, tv_btravel = null, tv_bmoney = null,
            tv_syzw = null, tv_dgrs = null, tv_ktdate = null,
            tv_bus_startime = null, tv_bus_endtime = null, tv_sstop = null,
            tv_estop = null;
    private Button bt_ydsyr = null, bt_ydxzq = null, bt_zyyd = null,
            bt_ydyz = null;
    /**
     * Pdialog is reused for every initData request and is dismissed in both the success and the
     * failure callbacks.
     */
    private ProgressDialog Pdialog, Pdialog1, Pdialog2, Pdialog3;
    private String v_btype = "0";
    /**
     * Departures from the first response, each a map holding 'gids' (used as a radio button id)
     * and 'bstime' (its label). It is set only when count is 0, so later responses never replace
     * it, and it stays null until a first response succeeds.
     */
    private List<Map<String, String>> timelist;
    /**
     * Scratch reference reused by several methods whenever a departure button is looked up to be
     * recolored.
     */
    private RadioButton radiobutton;
    /**
     * map_info always holds the most recently fetched v_llist map; date still reads the bus start
     * and end dates from it.
     */
    private Map<String, Object> mapn, map_info, map_infoyz;
    /**
     * Cache of fetched departures with one entry per successful response, each shaped as {'id':
     * bgoodsId as a string, 'list': the v_llist map}. Nothing is ever removed. Radio ids are built
     * from the same numbers, so checkid can be compared with 'id'.
     */
    private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
    /**
     * String form of the checked radio button id. It is empty until the first check, and while
     * empty every cached entry counts as a match in the button handlers.
     */
    private String checkid = "";
    /**
     * Counts the calls to onCheckedChanged. A value of 0 also tells initData's callback that this
     * is the first load, which is when the departure buttons get built.
     */
    private int count = 0;
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openlineinfo_new);
        ly_dcjg = (LinearLayout) findViewById(R.id.ly_dcjg);
        layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
        ykxl_frame = (LinearLayout) findViewById(R.id.ykxl_frame);
        jssc_frame = (LinearLayout) findViewById(R.id.jssc_frame);
        bqqsr = (LinearLayout) findViewById(R.id.bqqsr);
        bqjzr = (LinearLayout) findViewById(R.id.bqjzr);
        ly_ccsj = (LinearLayout) findViewById(R.id.ly_ccsj);
        bt_ydsyr = (Button) findViewById(R.id.bt_ydsyr);
        bt_ydxzq = (Button) findViewById(R.id.bt_ydxzq);
        bt_zyyd = (Button) findViewById(R.id.bt_zyyd);
        bt_ydyz = (Button) findViewById(R.id.bt_ydyz);
        segmentText = (RadioGroup) findViewById(R.id.segment_text);
        xlzx = (ImageButton) findViewById(R.id.xlzx);
        zdsj = (ImageButton) findViewById(R.id.zdsj);
        // 班车信息
        tv_sloop = (TextView) findViewById(R.id.tv_sloop);
        tv_eloop = (TextView) findViewById(R.id.tv_eloop);
        tv_businfo = (TextView) findViewById(R.id.tv_businfo);
        tv_bmoney = (TextView) findViewById(R.id.tv_bmoney);
        tv_btravel = (TextView) findViewById(R.id.tv_btravel);
        tv_startime = (TextView) findViewById(R.id.tv_startime);
        tv_ktdate = (TextView) findViewById(R.id.tv_ktdate);
        tv_syzw = (TextView) findViewById(R.id.tv_syzw);
        tv_dgrs = (TextView) findViewById(R.id.tv_dgrs);
        tv_sstop = (TextView) findViewById(R.id.tv_sstop);
        tv_estop = (TextView) findViewById(R.id.tv_estop);
        tv_bus_startime = (TextView) findViewById(R.id.tv_bus_startime);
        tv_bus_endtime = (TextView) findViewById(R.id.tv_bus_endtime);
        // Only the calendar button bt_ydyz is offered; ly_dcjg and the three other booking buttons
        // stay hidden.
        ly_dcjg.setVisibility(View.GONE);

        bt_ydyz.setVisibility(View.VISIBLE);
        bt_ydxzq.setVisibility(View.GONE);
        bt_zyyd.setVisibility(View.GONE);
        bt_ydsyr.setVisibility(View.GONE);

        // Opens the calendar page for the checked departure, using only data already cached in
        // listmap.
        bt_ydyz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Scans the cache for the checked departure. If checkid is empty, every cached
                // entry matches; each matching entry with a non-empty calendar string opens
                // CalendarSelect.
                for (int j = 0; j < listmap.size(); j++) {
                    if (listmap.get(j).get("id").equals(checkid)
                            || checkid == null || "".equals(checkid)) {

                        Map<String, Object> mapls = (Map<String, Object>) listmap
                                .get(j).get("list");
                        // 乘车日历
                        if (!"".equals(mapls.get("bcals"))
                                && mapls.get("bcals") != null) {

                            // Keeps the part before the first '|' of each '!!'-separated segment,
                            // each followed by a comma. For example, 'a|1!!b|2' gives 'a,b,' and
                            // 'a|1' gives 'a,'. Every segment must contain '|', since indexOf
                            // returning -1 makes substring throw.
                            String str = "";
                            String stres = mapls.get("bcals").toString();
                            if (mapls.get("bcals").toString().contains("!!")) {
                                // split takes a regular expression, which is why the '!'
                                // characters are escaped.
                                String[] strs = mapls.get("bcals").toString()
                                        .split("\\!\\!");
                                for (int i = 0; i < strs.length; i++) {
                                    str += strs[i].substring(0,
                                            strs[i].indexOf("|"))
                                            + ",";
                                }
                            } else {
                                str += stres.substring(0, stres.indexOf("|"))
                                        + ",";
                            }
                            // CalendarSelect receives the trimmed calendar string, this
                            // departure's bgoodsId and boarding place, the mode 'ydyz', and a
                            // title built as bsloop----beloop(发车时间: bstime).
                            Intent intent = new Intent(OpenLineJssc.this,
                                    CalendarSelect.class);
                            intent.putExtra("state", "ydyz");
                            intent.putExtra("bcalendar", str);
                            intent.putExtra("bgoodsid", mapls.get("bgoodsId")
                                    .toString());
                            intent.putExtra("bscommunity", mapls
                                    .get("bscommunity").toString());
                            intent.putExtra("busname", mapls.get("bsloop")
                                    + "----" + mapls.get("beloop")
                                    + "(发车时间: " + mapls.get("bstime") + ")");
                            startActivity(intent);

                        } else {

                            // An empty or missing calendar string is treated as sold out.
                            Toast.makeText(context, "班次座位已经售罄", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });

        // Warns about data usage first; FwggActivity opens only after the user confirms.
        xlzx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog dialog = new android.app.AlertDialog.Builder(
                        context)
                        .setTitle("信息提示")
                        .setMessage("内容将耗费大量流量建议在WIFI环境下查看")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("继续查看",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // For each cached entry matching checkid, opens
                                        // FwggActivity in 'xlzx' mode with that entry's bgoodsId
                                        // as 'id'. The activity starts only when bgoodsId is
                                        // non-empty.
                                        for (int i = 0; i < listmap.size(); i++) {
                                            if (listmap.get(i).get("id")
                                                    .equals(checkid)
                                                    || checkid == null
                                                    || "".equals(checkid)) {

                                                Map<String, Object> mapls = (Map<String, Object>) listmap
                                                        .get(i).get("list");
                                                Intent intent = new Intent(
                                                        context,
                                                        FwggActivity.class);
                                                intent.putExtra("name", "xlzx");
                                                intent.putExtra("id", mapls.get(
                                                        "bgoodsId").toString());
                                                if (!"".equals(mapls
                                                        .get("bgoodsId"))
                                                        && mapls.get("bgoodsId") != null) {
                                                    startActivity(intent);

                                                }
                                            }
                                        }


                                    }
                                }).create();
                dialog.show();

            }
        });
        // Same flow as xlzx, but FwggActivity is opened with name 'zdsj'.
        zdsj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog dialog = new android.app.AlertDialog.Builder(
                        context)
                        .setTitle("信息提示")
                        .setMessage("内容将耗费大量流量建议在WIFI环境下查看")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                })
                        .setPositiveButton("继续查看",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        for (int i = 0; i < listmap.size(); i++) {
                                            if (listmap.get(i).get("id")
                                                    .equals(checkid)
                                                    || checkid == null
                                                    || "".equals(checkid)) {
                                                Map<String, Object> mapls = (Map<String, Object>) listmap
                                                        .get(i).get("list");
                                                Intent intent = new Intent(
                                                        context,
                                                        FwggActivity.class);
                                                intent.putExtra("name", "zdsj");
                                                intent.putExtra("id", mapls.get(
                                                        "bgoodsId").toString());
                                                if (!"".equals(mapls
                                                        .get("bgoodsId"))
                                                        && mapls.get("bgoodsId") != null) {
                                                    startActivity(intent);

                                                }
                                            }
                                        }

                                    }
                                }).create();

                dialog.show();
            }
        });

        // Must be registered before the first response arrives, so that the segmentText.check in
        // its callback reaches onCheckedChanged.
        segmentText.setOnCheckedChangeListener(this);

        // The 'id' extra is required and names the departure to load first; initData also reads
        // the 'str' extra.
        String id = getIntent().getExtras().getString("id");
        initData(id);
    }

    /**
     * Handles every check of a departure button, including the programmatic one made on the first
     * load. It records checkid and turns the chosen label white. The first two calls stop there.
     * From the third call on, the departure is shown from listmap through handler if it is cached,
     * or fetched with initData if it is not.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = String.valueOf(checkedId);
        radiobutton = (RadioButton) findViewById(checkedId);
        radiobutton.setTextColor(0xffffffff);

        Boolean b = true;
        // With count at 0 or 1 nothing is loaded. When one of the timelist gids equals the loaded
        // bgoodsId, the first call is the segmentText.check made right after the buttons are
        // built.
        if (count == 0 || count == 1) {

        } else {

            for (int i = 0; i < listmap.size(); i++) {

                // Radio ids were set from gids, so the id string matches a cached entry's
                // bgoodsId.
                if (!(String.valueOf(checkedId).equals(listmap.get(i)
                        .get("id")))) {

                } else {
                    b = false;
                    // The cached map is handed over through handler as message 0, with the id
                    // stored under 'name', instead of being drawn directly.
                    Message msg = new Message();
                    Bundle b1 = new Bundle();
                    b1.putString("name", String.valueOf(checkedId));
                    msg.setData(b1);
                    msg.what = 0;
                    handler.sendMessage(msg);
                    break;
                }
            }
            // b stays true only when no cached entry matched, so a departure already in listmap is
            // not requested again.
            if (b) {
                initData(String.valueOf(checkedId));
            }

        }
        // The count rises on every call, so neither later calls nor the callbacks of the fetches
        // they start ever see 0.
        count++;
    }

    /**
     * Loads one departure by its goods id and shows it. Except on the first load, it first turns
     * the labels of all unchecked departure buttons black. The request is asynchronous, and the
     * results arrive in the success or failure callback.
     */
    public void initData(String id) {

        if (count == 0) {

        } else {
            // Relies on timelist, which only the first successful response sets. Every gids must
            // be numeric and must be the id of an existing button.
            for (int i = 0; i < timelist.size(); i++) {

                Map<String, String> maptime = timelist.get(i);
                if (maptime.get("gids").equals(checkid)) {

                } else {
                    radiobutton = (RadioButton) findViewById(Integer
                            .parseInt((maptime.get("gids"))));
                    radiobutton.setTextColor(0xff000000);
                }
            }
        }

        // A cancelable progress dialog covers the request until one of the callbacks dismisses it.
        Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
        Pdialog.setCancelable(true);
        // The 'str' extra from the launching intent is sent as v_bdate.
        String str = getIntent().getExtras().getString("str");
        // The query carries v_mid, v_bid set to id, v_btype fixed to 0, and v_bdate. v_signMsg is
        // the MD5 from CommonUtil.getMd5Str of the same parameter string with a v_key parameter
        // appended.
        String urlString = "http://dingzhi.busservice.example/MInterface/YBGInfo.php?v_mid=YOUR_MERCHANT_ID&v_bid="+id
                +"&v_btype=0&v_bdate="+ str+"&v_signMsg="+
                CommonUtil.getMd5Str("v_mid=YOUR_MERCHANT_ID&v_bid="+id
                        +"&v_btype=0&v_bdate="+str+"&v_key=YOUR_SIGN_KEY")
                ;
        HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

            // Any failure shows a timeout toast and then closes this screen.
            @Override
            public void onFailure(Throwable arg0) {
                Pdialog.dismiss();
                Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                finish();
            }


            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String content) {
                Pdialog.dismiss();
                // The body is parsed as a JSON object. v_llist holds the departure map, or the
                // literal false when there is nothing to show; in that case nothing is cached or
                // drawn.
                Map<String, Object> map = JSON.parseObject(content,
                        new TypeReference<Map<String, Object>>() {
                        });
                if (!"false".equals(map.get("v_llist").toString())) {

                    // Every successful response is appended to listmap, keyed by its bgoodsId,
                    // which the click handlers and onCheckedChanged match against checkid.
                    map_info = (Map<String, Object>) map.get("v_llist");
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("id", map_info.get("bgoodsId").toString());
                    map1.put("list", map_info);
                    listmap.add(map1);

                    tv_sloop.setText(map_info.get("bsloop").toString());
                    tv_eloop.setText(map_info.get("beloop").toString());
                    tv_businfo.setText(map_info.get("brief").toString());
                    tv_startime.setText(map_info.get("bstime").toString());
                    // btravel is shown in minutes and bprice in yuan; tv_dgrs repeats the price.
                    tv_btravel.setText(map_info.get("btravel") + "分钟");
                    tv_bmoney.setText("￥" + map_info.get("bprice") + "元");
                    tv_dgrs.setText("￥" + map_info.get("bprice") + "元");
                    tv_ktdate.setText(map_info.get("bkdate").toString());
                    tv_bus_startime.setText(map_info.get("bus_start_date")
                            .toString());
                    tv_bus_endtime.setText(map_info.get("bus_end_date")
                            .toString());

                    // 上车地点
                    tv_sstop.setText(Html.fromHtml(
                            map_info.get("bscommunity").toString())
                            .toString());
                    // 下车地点
                    tv_estop.setText(Html.fromHtml(
                            map_info.get("becommunity").toString())
                            .toString());

                    // Only the first response builds the departure selector; later responses just
                    // refresh the text views.
                    if (count == 0) {
                        WindowManager manager = (WindowManager) context
                                .getSystemService(Context.WINDOW_SERVICE);
                        Display display = manager.getDefaultDisplay();
                        // Each button gets an equal share of the screen width minus 100 px. With
                        // 1080 px and 3 departures, (1080 - 100) / 3 gives 326 px each, and the
                        // integer division drops the remainder.
                        int width = display.getWidth();

                        timelist = (List) map_info.get("timelist");
                        if (timelist != null && timelist.size() != 0) {
                            for (int i = 0; i < timelist.size(); i++) {
                                Map<String, String> timemap = timelist
                                        .get(i);

                                RadioButton radiobutton = new RadioButton(
                                        context);
                                // The button id is the departure's gids parsed as an integer,
                                // which is how checkid later maps back to a listmap entry, so gids
                                // must be numeric.
                                radiobutton.setId(Integer.valueOf(timemap
                                        .get("gids")));
                                radiobutton.setText(timemap.get("bstime"));
                                radiobutton
                                        .setWidth((width - 100)
                                                / timelist.size());
                                radiobutton.setHeight(73);
                                radiobutton.setGravity(Gravity.CENTER);
                                // A transparent button drawable hides the radio circle, leaving
                                // only the text and the background.
                                radiobutton
                                        .setButtonDrawable(OpenLineJssc.this
                                                .getResources()
                                                .getDrawable(
                                                        android.R.color.transparent));
                                // Backgrounds follow position. Three or more departures get left,
                                // middle and right pieces; two get left and right; a single
                                // departure gets segment_button.
                                if (timelist.size() > 2) {
                                    if (i == 0) {
                                        radiobutton
                                                .setBackgroundResource(R.drawable.segment_radio_left);
                                    } else if (i == timelist.size() - 1) {
                                        radiobutton
                                                .setBackgroundResource(R.drawable.segment_radio_right);
                                    } else {
                                        radiobutton
                                                .setBackgroundResource(R.drawable.segment_radio_middle);
                                    }

                                } else {

                                    if (timelist.size() == 2) {


                                        if (i == 0) {
                                            radiobutton
                                                    .setBackgroundResource(R.drawable.segment_radio_left);
                                        } else {
                                            radiobutton
                                                    .setBackgroundResource(R.drawable.segment_radio_right);
                                        }

                                    } else {
                                        radiobutton
                                                .setBackgroundResource(R.drawable.segment_button);
                                    }

                                }
                                segmentText.addView(radiobutton);

                            }

                            // Checks the button of the departure just loaded. This fires
                            // onCheckedChanged with count at 0, so the button is highlighted but
                            // nothing is reloaded.
                            String gids = map_info.get("bgoodsId")
                                    .toString();
                            for (int i = 0; i < timelist.size(); i++) {

                                Map<String, String> maptime = timelist
                                        .get(i);
                                if (maptime.get("gids").equals(gids)) {

                                    segmentText.check(Integer
                                            .valueOf((maptime.get("gids"))));
                                }
                            }
                        } else {
                            // With no departures, the row is hidden and no button is ever checked,
                            // so checkid stays empty.
                            ly_ccsj.setVisibility(View.GONE);
                        }

                    }
                }

            }
        });
    }

    /**
     * Redraws the info views from a cached v_llist map once handler receives it, after first
     * turning every unchecked departure label black. The bus start and end dates are read from
     * map_info, the most recently fetched response, while every other field comes from maplist.
     */
    public void date(Map<String, Object> maplist) {

        for (int i = 0; i < timelist.size(); i++) {

            Map<String, String> maptime = timelist.get(i);
            if (maptime.get("gids").equals(checkid)) {
            } else {
                radiobutton = (RadioButton) findViewById(Integer
                        .parseInt((maptime.get("gids"))));
                radiobutton.setTextColor(0xff000000);
            }
        }
        tv_sloop.setText(maplist.get("bsloop").toString());
        tv_eloop.setText(maplist.get("beloop").toString());
        tv_businfo.setText(maplist.get("brief").toString());
        tv_startime.setText(maplist.get("bstime").toString());
        tv_btravel.setText(maplist.get("btravel") + "分钟");
        tv_bmoney.setText("￥" + maplist.get("bprice") + "元");
        tv_dgrs.setText("￥" + maplist.get("bprice") + "元");
        tv_ktdate.setText(maplist.get("bkdate").toString());
        tv_bus_startime.setText(map_info.get("bus_start_date").toString());
        tv_bus_endtime.setText(map_info.get("bus_end_date").toString());

        // 上车地点
        tv_sstop.setText(Html.fromHtml(maplist.get("bscommunity").toString())
                .toString());
        // 下车地点
        tv_estop.setText(Html.fromHtml(maplist.get("becommunity").toString())
                .toString());

    }

    /**
     * Created along with the activity, so it is tied to the looper of the thread that builds it,
     * and date runs on that thread. Message 0 carries a departure id under 'name' and redraws
     * every cached entry with that id.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String id = msg.getData().getString("name");
                    for (int i = 0; i < listmap.size(); i++) {
                        if (listmap.get(i).get("id").equals(id)) {
                            date((Map<String, Object>) listmap.get(i).get(
                                    "list"));

                        }
                    }
                    break;
            }
        }

    };

    /**
     * Returns theme type 1 to BaseThemeActivity.
     */
    @Override

    public int setThemeType() {
        return 1;
    }

    /**
     * The title text comes from the xlxq string resource.
     */
    @Override
    public String setTitle() {
        return getResources().getString(R.string.xlxq);
    }
}
