/*
 * Runs a route search between a start and an end place, shows matching lines, and lets the user
 * open a line's detail screen or submit a request when nothing matches. Typing in either field
 * sends a suggestion request, and picking a suggestion fills that field. The `station` map holds
 * the start and end values that `query` sends; it gets typed text, a picked suggestion's location,
 * or a GPS string. `keyString`, `isflag` and `index` decide when the text watchers react and which
 * list a suggestion click reads. The time comes from a popup through `SaveData` into `cxtime`,
 * which the submit request and the no-result panel both use.
 */
package com.quadador.wangfei.product.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.btravel.BtravelInfoActivity;
import com.quadador.wangfei.product.community.CommunityInfoActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.train.TrainTwoInfoActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.CityPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the popup's callback interface so the time chosen in `CityPopWindow` comes back
 * through `SaveData`.
 */
public class SearchActivity extends Activity implements CityPopWindow.PopCityWindow {
    private LinearLayout main, ll_noresult, rl_time;
    private TextView time, startstation, endstation, starttime, endtime, tv_title;
    private ImageButton leftButton;
    /**
     * Last value from `CommonUtil.getLocation`; the locate button treats "" as no position.
     */
    private String gps = "";
    private ListView lineView, autolistview;
    /**
     * Rows from the last successful `query`, reshaped there; the result list's click handler reads
     * each row's "type" and "id" by position.
     */
    private List<Map<String, String>> linemap;
    private EditText swhere, ewhere;
    private ImageView exchange, dingwei;
    /**
     * Search handed in by the starting Intent; when present, the fields are prefilled and `query`
     * runs at once.
     */
    private HashMap<String, String> hsmap;
    /**
     * Name of the last picked suggestion, shared by both fields. While a field's text equals it,
     * that field's watcher neither updates `station` nor sends a request, so filling the field
     * after a pick keeps the picked location.
     */
    private String keyString = "";
    private int index = 0;// 1: suggestions for the start field, 2: for the end field
    private List<Map<String, String>> sstationmap;
    private List<Map<String, String>> estationmap;
    /**
     * Keys "start" and "end" hold the values `query` sends as "v_start" and "v_end".
     */
    private Map<String, String> station = new HashMap<String, String>();
    private Button cxwhere, open;
    private CityPopWindow cityPopWindow;
    /**
     * Time options read from the cached "local" preferences and handed to the popup.
     */
    private List<Map<String, Object>> cxstime;
    private SimpleAdapter autoadapter;
    /**
     * Chosen time text; it stays "" until the popup reports a choice or `hsmap` supplies one.
     */
    private String cxtime = "";
    /**
     * Gates both text watchers. The swap button sets it false, and either field gaining focus sets
     * it true again.
     */
    private boolean isflag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `setContentView`; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frame_search);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u7ebf\u8def\u67e5\u8be2");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        time = (TextView) findViewById(R.id.time);
        startstation = (TextView) findViewById(R.id.tv_startstation);
        endstation = (TextView) findViewById(R.id.tv_endstation);
        starttime = (TextView) findViewById(R.id.tv_starttime);
        endtime = (TextView) findViewById(R.id.tv_endtime);
        open = (Button) findViewById(R.id.bt_open);
        lineView = (ListView) findViewById(R.id.lv_line);
        main = (LinearLayout) findViewById(R.id.linmain);
        ll_noresult = (LinearLayout) findViewById(R.id.ll_noresult);
        rl_time = (LinearLayout) findViewById(R.id.rl_time);
        swhere = (EditText) findViewById(R.id.et_swhere);
        ewhere = (EditText) findViewById(R.id.et_ewhere);
        autolistview = (ListView) findViewById(R.id.auto_list);
        hsmap = (HashMap<String, String>) getIntent().getSerializableExtra("hsmap");
        // These setText calls run before the text watchers are added further down, so prefilling
        // sends no suggestion requests. The displayed names and the `station` values come from
        // different keys of the extra.
        if (null != hsmap) {
            swhere.setText(hsmap.get("sstation"));
            ewhere.setText(hsmap.get("estation"));
            time.setText(hsmap.get("time"));
            cxtime = hsmap.get("time");
            station.put("start", hsmap.get("start"));
            station.put("end", hsmap.get("end"));
            // `query` reads `station`, so it has to run after the two puts above.
            query();
        }
        swhere.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isflag = true;
                }
            }
        });
        swhere.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isflag) {
                    // Example: after picking a suggestion named X, `keyString` is X and the field
                    // is set to X; this watcher then sees equal text and leaves `station` alone.
                    // Typing one more character makes the text differ, so "start" becomes the raw
                    // text again.
                    String keyWord = swhere.getText().toString();
                    if (!keyString.equals(keyWord)) {
                        station.put("start", keyWord);
                    }
                    // For empty text, "start" is still set to "" above, but no request is sent.
                    if (!TextUtils.isEmpty(keyWord) && !keyString.equals(keyWord)) {
                        // TreeMap keeps the parameters ordered by key.
                        Map<String, String> params = new TreeMap<String, String>();
                        params.put("v_act", "v_nrstation");
                        params.put("v_mid", "10001");
                        params.put("v_key", keyWord);
                        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                        String tel = (String) BjbusApplication.getUsermap().get("v_tel");
                        // User id and phone are added only when both differ from "".
                        if (!"".equals(uid) && !"".equals(tel)) {
                            params.put("v_uid", uid);
                            params.put("v_tel", tel);
                        }
                        String iter = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
                        // A failure shows a toast. A success with status "00" replaces the start
                        // suggestions and shows the list; any other status leaves the list
                        // unchanged.
                        HttpUtils.getClient().url(iter).onExecute(new StringCallBack() {
                            @Override
                            public void onFailed(Throwable e) {
                                HttpUtils.showToast(SearchActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                            }

                            @Override
                            public void onSucceed(String s) {
                                Map<String, Object> hsmap = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
                                });
                                if ("00".equals(hsmap.get("v_status"))) {
                                    sstationmap = (List<Map<String, String>>) hsmap.get("v_data");
                                    // Tells the suggestion click handler to read `sstationmap` and
                                    // fill the start field.
                                    index = 1;
                                    autoadapter = new SimpleAdapter(SearchActivity.this, sstationmap, R.layout.auto_list_item, new String[]{"name"},
                                            new int[]{R.id.title_tv});
                                    autolistview.setAdapter(autoadapter);
                                    autolistview.setVisibility(View.VISIBLE);

                                }
                            }

                        });
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ewhere.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isflag = true;
                }
            }
        });
        ewhere.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same as the start watcher, but it writes "end", fills `estationmap` and sets
                // `index` to 2.
                if (isflag) {
                    String key = ewhere.getText().toString();
                    if (!keyString.equals(key)) {
                        station.put("end", key);
                    }
                    if (!TextUtils.isEmpty(key) && !keyString.equals(key)) {
                        Map<String, String> params = new TreeMap<String, String>();
                        params.put("v_act", "v_nrstation");
                        params.put("v_mid", "10001");
                        params.put("v_key", key);
                        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                        String tel = (String) BjbusApplication.getUsermap().get("v_tel");
                        if (!"".equals(uid) && !"".equals(tel)) {
                            params.put("v_uid", uid);
                            params.put("v_tel", tel);
                        }
                        String iter = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
                        HttpUtils.getClient().url(iter).onExecute(new StringCallBack() {
                            @Override
                            public void onFailed(Throwable e) {
                                HttpUtils.showToast(SearchActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                            }

                            @Override
                            public void onSucceed(String s) {
                                Map<String, Object> hsmap = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
                                });
                                if ("00".equals(hsmap.get("v_status"))) {
                                    estationmap = (List<Map<String, String>>) hsmap.get("v_data");
                                    // Tells the suggestion click handler to read `estationmap` and
                                    // fill the end field.
                                    index = 2;
                                    autoadapter = new SimpleAdapter(SearchActivity.this, estationmap, R.layout.auto_list_item, new String[]{"name"},
                                            new int[]{R.id.title_tv});
                                    autolistview.setAdapter(autoadapter);
                                    autolistview.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        exchange = (ImageView) findViewById(R.id.exchange);
        cxwhere = (Button) findViewById(R.id.bt_cxwhere);
        dingwei = (ImageView) findViewById(R.id.iv_dw);
        dingwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is kept in `gps`, but the start station is only changed when it is not
                // "".
                gps = CommonUtil.getLocation(SearchActivity.this);
                if ("".equals(gps)) {
                    ToastUtils.makeText(SearchActivity.this, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u4f60\u7684\u4f4d\u7f6e", Toast.LENGTH_SHORT).show();
                } else {
                    // If `isflag` is true, this setText runs the start watcher at once, which puts
                    // the label text into "start" and may send a suggestion request for it. The
                    // put on the next line must therefore come after it, so "start" ends up
                    // holding the location string.
                    swhere.setText("\u6211\u7684\u4f4d\u7f6e");
                    station.put("start", gps);
                }
            }
        });
        autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the suggestions before filling the field, so the setText below does not
                // leave the list open.
                autolistview.setVisibility(View.GONE);
                // index records which field the shown suggestions belong to, so the clicked position
                // is read from the list that feeds the adapter at that moment. Both branches look up position in
                // their own list and assume it matches the one currently shown.
                if (index == 1) {
                    Map<String, String> hs = sstationmap.get(position);
                    // `keyString` is set before setText so the watcher that setText triggers sees
                    // equal text and does not replace the location with the name.
                    keyString = hs.get("name");
                    swhere.setText(hs.get("name"));
                    // The query sends the picked item's "location" value, not its display name. A
                    // field typed by hand sends its text instead.
                    station.put("start", hs.get("location"));
                }
                if (index == 2) {
                    // End-field counterpart; reads `estationmap` and writes "end".
                    Map<String, String> hs = estationmap.get(position);
                    keyString = hs.get("name");
                    ewhere.setText(hs.get("name"));
                    station.put("end", hs.get("location"));
                }
            }
        });
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first stops the two setText calls below from firing the text
                // watchers, so swapping fields does not start suggestion requests. It stays false
                // until one of the fields gains focus again.
                isflag = false;

                // Swaps the sent values and the displayed texts together. Because `isflag` is
                // false, the watchers do not overwrite `station` with the swapped texts.
                String start = station.get("start");
                station.put("start", station.get("end"));
                station.put("end", start);
                String swhrere = swhere.getText().toString();
                swhere.setText(ewhere.getText().toString());
                ewhere.setText(swhrere);
            }
        });
        rl_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads a cached JSON string; the null checks below cover a parse that yields no
                // map, a missing "v_data", and an empty or missing "cxstime". In each of those
                // cases the click does nothing.
                String local = getSharedPreferences("local", 0).getString("local_string", "");
                Map<String, Object> map = JSON.parseObject(local, new TypeReference<Map<String, Object>>() {
                });
                Map<String, Object> beanmap = map == null ? null : (Map<String, Object>) map.get("v_data");
                if (beanmap == null)
                    return;
                cxstime = (List<Map<String, Object>>) beanmap.get("cxstime");
                if (cxstime == null || cxstime.size() == 0)
                    return;
                // The popup is built once with the first list read; later clicks reuse it, so the
                // options it shows are the ones read on the first click.
                if (cityPopWindow == null) {
                    cityPopWindow = new CityPopWindow(SearchActivity.this, cxstime);
                    cityPopWindow.setOnCityListener(SearchActivity.this);
                }
                // Shown anchored to the bottom of the main layout; the chosen time comes back
                // through `SaveData`.
                cityPopWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        cxwhere.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a toast and skips the query when either field is empty.
                if ((null == swhere.getText().toString() || "".equals(ewhere.getText().toString())) || null == swhere.getText().toString() || "".equals(swhere.getText().toString())) {
                    ToastUtils.makeText(SearchActivity.this, "\u7ad9\u70b9\u4fe1\u606f\u4e0d\u5168", Toast.LENGTH_LONG).show();
                } else
                    query();

            }
        });
        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The submit request needs a user: when uid or tel is "", the login screen opens
                // instead, with "type" set to "finish".
                String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                String tel = (String) BjbusApplication.getUsermap().get("v_tel");
                if (!"".equals(uid) && !"".equals(tel)) {
                    Map<String, String> params = new TreeMap<String, String>();
                    params.put("v_act", "v_pflow");
                    params.put("v_mid", "10001");
                    // cxtime is the time picked in the popup or handed in with "hsmap".
                    params.put("v_time", cxtime);
                    // When a field shows the same label the locate button sets, the request sends
                    // the stored `station` value, the GPS string. Otherwise it sends the field
                    // text, even after a suggestion was picked, so a picked location is not used
                    // here.
                    if ("\u6211\u7684\u4f4d\u7f6e".equals(swhere.getText().toString())) {
                        params.put("v_start", station.get("start"));
                    } else
                        params.put("v_start", swhere.getText().toString());
                    if ("\u6211\u7684\u4f4d\u7f6e".equals(ewhere.getText().toString()))
                        params.put("v_end", station.get("end"));
                    else
                        params.put("v_end", ewhere.getText().toString());
                    // Only the phone is added here; this request carries no "v_uid".
                    params.put("v_tel", tel);
                    String iter = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
                    HttpUtils.getClient().url(iter).onExecute(new StringCallBack() {
                        @Override
                        public void onFailed(Throwable e) {
                            HttpUtils.showToast(SearchActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                        }

                        @Override
                        public void onSucceed(String s) {
                            Map<String, Object> hsmap = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
                            });
                            if ("00".equals(hsmap.get("v_status"))) {
                                ToastUtils.makeText(SearchActivity.this, "\u63d0\u4ea4\u6210\u529f", Toast.LENGTH_SHORT).show();
                                // On status "00" a toast confirms the submit and the no-result
                                // panel is shown; other statuses give no feedback.
                                ll_noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // The "finish" extra is passed to the login screen.
                    Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                    intent.putExtra("type", "finish");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Popup callback: stores the chosen time for the submit request and the no-result panel, and
     * shows it in the time label.
     */
    @Override
    public void SaveData(String content) {
        cxtime = content;
        time.setText(content);
    }

    /**
     * Sends a "v_transfer" request with the current `station` start and end and "v_type" "0". On
     * status "00" it reshapes the rows and either shows them in the line list or shows the
     * no-result panel. A failure only shows a toast.
     */
    public void query() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_transfer");
        params.put("v_mid", "10001");
        params.put("v_start", station.get("start"));
        params.put("v_end", station.get("end"));
        params.put("v_type", "0");
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String tel = (String) BjbusApplication.getUsermap().get("v_tel");
        if (!"".equals(uid) && !"".equals(tel)) {
            params.put("v_uid", uid);
            params.put("v_tel", tel);
        }
        String iter = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(iter).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(SearchActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String s) {
                Map<String, Object> map = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(map.get("v_status"))) {
                    // Each row is copied into a new map: "linfo" becomes "info", and "desc" is the
                    // price after a fixed symbol. For example, a price of "15" gives that symbol
                    // followed by "15". "sstation", "estation", "type" and "id" are copied as they
                    // are.
                    linemap = (List<Map<String, String>>) map.get("v_data");
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < linemap.size(); i++) {
                        Map<String, String> hsmap = new HashMap<String, String>();
                        Map<String, String> map1 = linemap.get(i);
                        hsmap.put("sstation", map1.get("sstation"));
                        hsmap.put("estation", map1.get("estation"));
                        hsmap.put("info", map1.get("linfo"));
                        hsmap.put("desc", "\uffe5" + map1.get("price"));
                        hsmap.put("type", map1.get("type"));
                        hsmap.put("id", map1.get("id"));
                        list.add(hsmap);
                    }
                    // The field now holds the reshaped rows; the adapter and the click handler
                    // below both read this list.
                    linemap = list;
                    if (linemap.size() > 0) {
                        lineView.setVisibility(View.VISIBLE);
                        ll_noresult.setVisibility(View.GONE);
                        SWLineAdapter adapter = new SWLineAdapter(linemap, SearchActivity.this);
                        lineView.setAdapter(adapter);
                        // The listener is set again on each successful query and reads `linemap`
                        // when the click happens, so it always uses the latest results.
                        lineView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                // Type "2" opens `SWInfoActivity`. Type "1" opens the direct-line
                                // screen, which takes the id under "bid". Types "3" to "7" open
                                // the other detail screens with "id". Any other type does nothing.
                                String linetype = linemap.get(pos).get("type");
                                Intent intent = null;
                                if ("2".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, SWInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("1".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, DirectInfoActivity.class);
                                    intent.putExtra("bid", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("3".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, HolidayInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("4".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, LeiInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("5".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, TrainTwoInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("6".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, CommunityInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                } else if ("7".equals(linetype)) {
                                    intent = new Intent(SearchActivity.this, BtravelInfoActivity.class);
                                    intent.putExtra("id", linemap.get(pos).get("id"));
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        ll_noresult.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);
                        // The no-result panel repeats the two field texts as the requested trip.
                        startstation.setText(swhere.getText().toString());
                        endstation.setText(ewhere.getText().toString());
                        if (!"".equals(cxtime)) {
                            // Example: a `cxtime` of "a b c" splits into three parts, so both
                            // labels show "b:c". With fewer than three parts the whole text is
                            // shown. When `cxtime` is "", the time labels keep their previous
                            // text.
                            String[] ss = cxtime.split(" ");
                            if (ss.length > 2) {
                                starttime.setText(ss[1] + ":" + ss[2]);
                                endtime.setText(ss[1] + ":" + ss[2]);
                            } else {
                                starttime.setText(cxtime);
                                endtime.setText(cxtime);
                            }
                        }
                    }
                }
            }
        });
    }
}
