/*
 * A route-search screen: the origin and destination fields each ask the server for matching
 * stations as the user types, and the results appear as suggestions in one shared list. Picking a
 * suggestion, or the location button for the origin, stores a location string in the station map
 * under "start" or "end". The search button runs query(), which sends the stored locations or else
 * the typed text, and turns the returned lines into rows whose tap opens a detail screen chosen by
 * the line's type code. When nothing matches, a panel shows the typed stations and the picked
 * time, and its button lets a logged-in user submit that origin, destination and time as a
 * request. The handlers share state: index, keyString, isflag, station, and cxtime, which is set
 * by the time picker.
 */
package com.quadador.wangfei.frame;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.btravel.BtravelInfoActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWLineAdapter;
import com.quadador.wangfei.product.community.CommunityInfoActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.train.TrainTwoInfoActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.TimePickerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the time picker callback so the picked time comes back through SaveData into cxtime
 * and the time label.
 */
public class SCenterActivity extends Fragment implements TimePickerPopWindow.PopTimePicker {

    private TextView tv_title;
    private TextView time;
    private TextView startstation;
    private TextView endstation;
    private TextView starttime;
    private TextView endtime;
    private Button open;

    private LinearLayout main;
    private LinearLayout ll_noresult;
    private LinearLayout rl_time;

    private Button cxwhere;
    private ImageView dingwei;

    private TimePickerPopWindow timePickerPopWindow;
    private List<Map<String, Object>> cxstime;
    /**
     * Rebuilt by query() into rows with renamed keys; the row click handler indexes it by list
     * position.
     */
    private List<Map<String, String>> linemap;      //存储所有符合条件线路
    private ImageView exchange;
    /**
     * Replaced on each successful origin lookup; the suggestion click handler reads "name" and
     * "location" from the row at the clicked position.
     */
    private List<Map<String, String>> sstationmap;    //存储搜索所有起点符合条件站点信息
    private List<Map<String, String>> estationmap;    //存储搜索所有终点符合条件站点信息

    private EditText swhere;
    private EditText ewhere;
    private ListView autolistview;
    private SimpleAdapter autoadapter;

    private ListView lineView;
    private String gps = "";
    /**
     * Name of the last picked suggestion; when a field's text equals it, the watcher keeps the
     * stored location and sends no new lookup, so filling a field from a suggestion does not start
     * another search.
     */
    private String keyString = "";

    /**
     * 1 after an origin lookup and 2 after a destination lookup; the suggestion click handler uses
     * it to choose the list and field to fill.
     */
    private int index = 0; //作为起始站点和终点站点搜索时提示使用

    /**
     * Holds "start" and "end" location strings from suggestions or the location button; a missing
     * key makes query() fall back to the typed text.
     */
    private Map<String, String> station = new HashMap<String, String>();
    /**
     * Empty until SaveData runs; the submit button sends it as v_time and the empty-result panel
     * splits it for display.
     */
    private String cxtime = "";

    /**
     * Cleared by the swap button so the two setText calls skip lookups and keep the swapped
     * locations; set again when either field gains focus.
     */
    private boolean isflag = true;

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_search, container, false);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("线路查询");
        time = (TextView) view.findViewById(R.id.time);
        startstation = (TextView) view.findViewById(R.id.tv_startstation);
        endstation = (TextView) view.findViewById(R.id.tv_endstation);
        starttime = (TextView) view.findViewById(R.id.tv_starttime);
        endtime = (TextView) view.findViewById(R.id.tv_endtime);
        open = (Button) view.findViewById(R.id.bt_open);

        lineView = (ListView) view.findViewById(R.id.lv_line);
        main = (LinearLayout) view.findViewById(R.id.linmain);

        ll_noresult = (LinearLayout) view.findViewById(R.id.ll_noresult);
        rl_time = (LinearLayout) view.findViewById(R.id.rl_time);

        swhere = (EditText) view.findViewById(R.id.et_swhere);
        ewhere = (EditText) view.findViewById(R.id.et_ewhere);
        autolistview = (ListView) view.findViewById(R.id.auto_list);
        // Regaining focus turns lookups back on after a swap, so typing afterwards searches again.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With isflag false (right after a swap), the change is ignored entirely, so the
                // swapped "start" entry survives.
                if (isflag) {
                    index = 1;
                    String swhere_string = swhere.getText().toString();
                    // Text that differs from the last picked name no longer matches the stored
                    // location, so it is dropped; e.g. after picking "A" then typing "Ab", "start"
                    // is removed and a lookup for "Ab" is sent.
                    if (!keyString.equals(swhere_string)) {
                        station.remove("start");
                    }
                    // An emptied field still loses its location above but sends no request, and
                    // the suggestion list is left as it was.
                    if (!TextUtils.isEmpty(swhere_string)) {
                        if (!keyString.equals(swhere_string)) {
                            // TreeMap keeps the request parameters in key order before
                            // CommonUtil.getUrl turns them into the query string.
                            final Map<String, String> tmap = new TreeMap<String, String>();
                            tmap.put("v_act", "v_nrstation");
                            tmap.put("v_mid", "10001");
                            tmap.put("v_key", swhere_string);

                            String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
                            String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
                            // User id and phone are attached only when neither is the empty
                            // string.
                            if (!"".equals(v_uid) && !"".equals(v_tel)) {
                                tmap.put("v_uid", v_uid);
                                tmap.put("v_tel", v_tel);
                            }
                            String info = CommonUtil.getUrl(tmap);
                            String url = CommonUtil.iterserver + "?" + info;
                            // The reply arrives in a callback; a successful one replaces the
                            // suggestion list's adapter and shows the list.
                            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                                @Override
                                public void onFailed(Throwable msg) {
                                    HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(msg.getMessage()));
                                }

                                @Override
                                public void onSucceed(String result) {
                                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                                    });
                                    // Only status "00" updates the suggestions; any other status
                                    // leaves the list unchanged with no message.
                                    if ("00".equals(map.get("v_status"))) {
                                        sstationmap = (List<Map<String, String>>) (map.get("v_data"));
                                        autoadapter = new SimpleAdapter(getActivity(), sstationmap, R.layout.auto_list_item, new String[]{"name"}, new int[]{R.id.title_tv});
                                        autolistview.setAdapter(autoadapter);
                                        autolistview.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }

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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isflag) {
                    // Mirrors the origin watcher for the destination field, using index 2, the
                    // "end" key and estationmap.
                    index = 2;
                    String ewhere_string = ewhere.getText().toString();
                    if (!keyString.equals(ewhere_string)) {
                        // Same rule as for the origin: edited text that no longer equals the
                        // picked name drops the stored destination location.
                        station.remove("end");
                    }
                    if (!TextUtils.isEmpty(ewhere_string)) {
                        if (!keyString.equals(ewhere_string)) {
                            final Map<String, String> tmap = new TreeMap<String, String>();
                            tmap.put("v_act", "v_nrstation");
                            tmap.put("v_mid", "10001");
                            tmap.put("v_key", ewhere_string);
                            String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
                            String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
                            if (!"".equals(v_uid) && !"".equals(v_tel)) {
                                tmap.put("v_uid", v_uid);
                                tmap.put("v_tel", v_tel);
                            }
                            String info = CommonUtil.getUrl(tmap);
                            String url = CommonUtil.iterserver + "?" + info;
                            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                                @Override
                                public void onFailed(Throwable msg) {
                                    HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(msg.getMessage()));
                                }

                                @Override
                                public void onSucceed(String result) {
                                    Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                                    });
                                    // As with the origin lookup, only status "00" replaces the
                                    // destination suggestions.
                                    if ("00".equals(map.get("v_status"))) {
                                        estationmap = (List<Map<String, String>>) (map.get("v_data"));
                                        autoadapter = new SimpleAdapter(getActivity(), estationmap, R.layout.auto_list_item, new String[]{"name"}, new int[]{R.id.title_tv});
                                        autolistview.setAdapter(autoadapter);
                                        autolistview.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        exchange = (ImageView) view.findViewById(R.id.exchange);
        cxwhere = (Button) view.findViewById(R.id.bt_cxwhere);
        dingwei = (ImageView) view.findViewById(R.id.iv_dw);
        dingwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText below fires the origin watcher, which removes "start" and looks up the
                // label text; putting gps into station only after setText returns keeps that
                // removal from wiping it.
                gps = CommonUtil.getLocation(getActivity());
                if (!"".equals(gps) && gps != null) {
                    swhere.setText("我的位置");
                    station.put("start", gps);
                } else {
                    ToastUtils.makeText(getActivity(), "暂时无法获取你的位置", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One list serves both fields; index tells whether the clicked row comes from the origin
        // or the destination results.
        autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hiding the list first means a second tap cannot land on the same suggestions.
                autolistview.setVisibility(View.GONE);
                if (index == 1) {
                    Map<String, String> map = sstationmap.get(position);
                    // keyString is set before setText so the watcher sees matching text, keeps the
                    // location and sends no lookup; the put below then records the picked row's
                    // location.
                    keyString = map.get("name");
                    swhere.setText(map.get("name"));
                    station.put("start", map.get("location"));
                }
                if (index == 2) {
                    Map<String, String> map = estationmap.get(position);
                    keyString = map.get("name");
                    ewhere.setText(map.get("name"));
                    station.put("end", map.get("location"));
                }
            }
        });
        // Swaps both the map entries and the field texts; a missing entry swaps across as null, so
        // query() then uses that field's text.
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isflag = false;                         //将键盘焦点被更改flag置位false;
                String start = station.get("start");
                station.put("start", station.get("end"));
                station.put("end", start);
                String sswhere = swhere.getText().toString();
                swhere.setText(ewhere.getText().toString());
                ewhere.setText(sswhere);
            }
        });

        rl_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is built once on first tap and reused, with this fragment registered
                // as its receiver.
                if (timePickerPopWindow == null) {
                    timePickerPopWindow = new TimePickerPopWindow(getActivity());
                    timePickerPopWindow.setOnBirthdayListener(SCenterActivity.this);
                }

                timePickerPopWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });


        cxwhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search runs only when both fields hold non-empty text; the null checks on the
                // strings never fail.
                if (swhere.getText().toString() != null && !"".equals(ewhere.getText().toString()) && swhere.getText().toString() != null && !"".equals(swhere.getText().toString())) {
                    query();
                } else {
                    ToastUtils.makeText(getActivity(), "站点信息不全", Toast.LENGTH_LONG).show();
                }
            }
        });

        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
                String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
                // An empty user id or phone counts as logged out, so the login screen opens with
                // type "finish" instead of submitting.
                if ("".equals(v_uid) || "".equals(v_tel)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "finish");
                    startActivity(intent);
                } else {
                    Map<String, String> tmap = new TreeMap<String, String>();
                    tmap.put("v_act", "v_pflow");
                    tmap.put("v_mid", "10001");
                    // cxtime is sent as is, including the empty string when no time was picked.
                    tmap.put("v_time", cxtime);
                    // Only the "我的位置" label sends the stored location; any other text is sent as
                    // typed, even when a suggestion's location is stored, unlike query().
                    if ("我的位置".equals(swhere.getText().toString())) {
                        tmap.put("v_start", station.get("start"));
                    } else {
                        tmap.put("v_start", swhere.getText().toString());
                    }
                    if ("我的位置".equals(ewhere.getText().toString())) {
                        tmap.put("v_end", station.get("end"));
                    } else {
                        tmap.put("v_end", ewhere.getText().toString());
                    }
                    // This request carries the phone number but not the user id.
                    tmap.put("v_tel", v_tel);
                    String info = CommonUtil.getUrl(tmap);
                    String url = CommonUtil.iterserver + "?" + info;

                    HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                        @Override
                        public void onFailed(Throwable msg) {
                            HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(msg.getMessage()));
                        }

                        @Override
                        public void onSucceed(String result) {
                            Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                            });
                            // On status "00" a success toast is shown and the no-result panel is
                            // made visible; other statuses show nothing.
                            if ("00".equals(map.get("v_status"))) {
                                ToastUtils.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                ll_noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Stores the picked time for later requests and shows it in the time label.
     */
    @Override
    public void SaveData(String times) {
        cxtime = times;
        time.setText(times);
    }

    /**
     * 条件查询
     */
    public void query() {
        // Builds the transfer search: each end uses its stored location when present, otherwise
        // the field's text, with v_type fixed at "0".
        Map<String, String> tmap = new TreeMap<String, String>();
        tmap.put("v_act", "v_transfer");
        tmap.put("v_mid", "10001");

        if (station.get("start") == null) {
            tmap.put("v_start", swhere.getText().toString());
        } else {
            tmap.put("v_start", station.get("start"));
        }

        if (station.get("end") == null) {
            tmap.put("v_end", ewhere.getText().toString());
        } else {
            tmap.put("v_end", station.get("end"));
        }

        tmap.put("v_type", "0");
        String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // Same rule as the lookups: identity is attached only when both values are non-empty.
        if (!"".equals(v_uid) && !"".equals(v_tel)) {
            tmap.put("v_uid", v_uid);
            tmap.put("v_tel", v_tel);
        }
        String info = CommonUtil.getUrl(tmap);
        String url = CommonUtil.iterserver + "?" + info;
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable msg) {
                HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(msg.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(map.get("v_status"))) {
                    // The server rows are reshaped below into new maps, and the reshaped list
                    // replaces this one.
                    linemap = (List<Map<String, String>>) (map.get("v_data"));
                    List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
                    for (int j = 0; j < linemap.size(); j++) {
                        Map<String, String> tmap = new HashMap<String, String>();
                        Map<String, String> maps = linemap.get(j);
                        tmap.put("sstation", maps.get("sstation"));
                        tmap.put("estation", maps.get("estation"));
                        // "linfo" becomes "info" and the price becomes "desc"; type and id are
                        // copied so the click handler can route.
                        tmap.put("info", maps.get("linfo"));
                        // Price is prefixed with the fullwidth yen sign, e.g. "12" becomes "￥12".
                        String price = "\uFFE5" + maps.get("price");
                        tmap.put("desc", price);
                        tmap.put("type", maps.get("type"));
                        tmap.put("id", maps.get("id"));
                        tlist.add(tmap);
                    }
                    // The click handler reads type and id from this reshaped list, whose positions
                    // match the adapter's rows.
                    linemap = tlist;
                    if (linemap.size() > 0) {
                        lineView.setVisibility(View.VISIBLE);
                        ll_noresult.setVisibility(View.GONE);
                        SWLineAdapter lineAdapter = new SWLineAdapter(linemap, getActivity());
                        lineView.setAdapter(lineAdapter);
                        lineView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Type codes "1" to "7" each open a different detail screen; type
                                // "1" passes the id under "bid", the rest under "id", and any
                                // other code does nothing.
                                String type = linemap.get(position).get("type");
                                if ("2".equals(type)) {
                                    Intent intent = new Intent(getActivity(), SWInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("1".equals(type)) {
                                    Intent intent = new Intent(getActivity(), DirectInfoActivity.class);
                                    intent.putExtra("bid", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("3".equals(type)) {
                                    Intent intent = new Intent(getActivity(), HolidayInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("4".equals(type)) {
                                    Intent intent = new Intent(getActivity(), LeiInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("5".equals(type)) {
                                    Intent intent = new Intent(getActivity(), TrainTwoInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("6".equals(type)) {
                                    Intent intent = new Intent(getActivity(), CommunityInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                } else if ("7".equals(type)) {
                                    Intent intent = new Intent(getActivity(), BtravelInfoActivity.class);
                                    intent.putExtra("id", linemap.get(position).get("id"));
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // No matching line: the panel shows the requested stations and time so the
                        // user can submit them with the open button.
                        ll_noresult.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);
                        startstation.setText(swhere.getText().toString());
                        endstation.setText(ewhere.getText().toString());
                        if (!"".equals(cxtime)) {
                            // The time is split on spaces; with more than two parts, parts 1 and 2
                            // are joined by a colon, e.g. "x 08 30" shows "08:30", otherwise the
                            // whole string is shown.
                            String[] times = cxtime.split(" ");
                            if (times.length > 2) {
                                starttime.setText(times[1] + ":" + times[2]);
                                // Start and end labels get the same value, because only one time
                                // is picked.
                                endtime.setText(times[1] + ":" + times[2]);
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
