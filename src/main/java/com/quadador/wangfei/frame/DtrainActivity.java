/*
 * Drives a map-and-form booking screen for dynamic trips. A station list is loaded and its first
 * entry preselected. The user sets the other endpoint through AddressActivity, then seats,
 * departure time, oversize luggage and requirements, and either button hands these to
 * PricePopWindow, whose result code 101 triggers the order request. The status field decides which
 * form field holds the station and which holds the address, and exchange flips it. Three flags
 * chain the pickers so that a first choice opens the next one once. While the tab is resumed and
 * the user is logged in, checkSpeak polls the user's requests into the list through ReqAdapter.
 */
package com.quadador.wangfei.frame;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.dialog.PricePopWindow;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.article.ArticleInfoActivity;
import com.quadador.wangfei.product.dynamic.AddressActivity;
import com.quadador.wangfei.product.dynamic.BespeakActivity;
import com.quadador.wangfei.product.dynamic.DynamicActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.order.DynamicOinfoActivity;
import com.quadador.wangfei.user.ticket.LTicketActivity;
import com.quadador.wangfei.user.ticket.WTicketActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.NoScrollListView;
import com.quadador.wangfei.view.pop.DudsPopWindow;
import com.quadador.wangfei.view.pop.NumPopWindow;
import com.quadador.wangfei.view.pop.StationPopWindow;
import com.quadador.wangfei.view.pop.ThingsPopWindow;
import com.quadador.wangfei.view.pop.ThreeTimeWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All booking state lives in fields shared by the click listeners, the network callbacks and
 * onActivityResult. Requests and intents read the fields when they are built, so a value picked in
 * one listener is what a request built in another listener sends.
 */
public class DtrainActivity extends Fragment {

    private MapView mapView;
    /**
     * Map object taken from mapView; every marker added and every camera move below goes through
     * it.
     */
    private AMap aMap;
    private TextView starttime;
    private LinearLayout li_swhere;
    private LinearLayout li_ewhere;
    private LinearLayout li_num;
    private LinearLayout li_stime;
    private LinearLayout li_things;
    private TextView startnum;
    private TextView demand;
    private Button bt_cxwhere;
    private Button bt_chartered;
    /**
     * Chosen seat count as a digit string, empty until the seat picker saves; both booking buttons
     * refuse to continue while it is empty.
     */
    private String peoplenum="";
    /**
     * Text returned by ThreeTimeWindow, shown in starttime and sent as v_stime and stime.
     */
    private String peopletime="";
    /**
     * Name of the address returned by AddressActivity; it is assigned together with peoplegps in
     * onActivityResult case 20.
     */
    private String peoplewhere="";
    /**
     * Address location as "longitude,latitude", split on the comma wherever a marker is drawn.
     */
    private String peoplegps="";
    /**
     * Name of the selected station, shown in the station field and used as marker title.
     */
    private String swhere="";
    /**
     * Comma-joined names of the requirements checked in DudsPopWindow, or empty when none are
     * checked; sent as v_duds and as duds on the chartered path.
     */
    private String dudsthins="";
    private String price="";
    private String prime="";
    /**
     * Oversize luggage count chosen in ThingsPopWindow, a string from "0" to maxthings; sent as
     * v_things and as duds on the type "1" path.
     */
    private String thinsnum="";
    /**
     * Station location as "longitude,latitude", taken from the station's location entry.
     */
    private String peoplsgps="";
    /**
     * Upper bounds for the seat and luggage pickers; these defaults hold until a querytime reply
     * overwrites them with the "people" and "things" values.
     */
    private int maxpeople=10;
    private int maxthings=3;
    private ThingsPopWindow thingsPopWindow;
    private NumPopWindow numPopWindow;
    private ThreeTimeWindow timePopWindow;
    private Map<String, Object> confMap;
    private ProgressDialog pdialog;
    /**
     * Request list from the latest successful poll; the row click handlers index it by the
     * position stored in the row's tag.
     */
    private List<Map<String, String>> listMap;
    private ReqAdapter adapter;
    /**
     * Area id of the selected station, empty until one is chosen; sent as v_id, and starttime
     * refuses to open while it is empty.
     */
    private String id="";
    private NoScrollListView lv_line;
    /**
     * Poll task posted to handler; it only calls checkSpeak, and the rescheduling happens in
     * onResume and in the poll reply.
     */
    private Runnable runnable;
    private Handler handler = new Handler();
    private TextView tv_ckxz;
    private TextView tv_tickets;
    private StationPopWindow stationPopWindow;
    /**
     * Station list from queryStation; each entry must hold name, id and location. The station
     * pickers open only when it is non-null and non-empty.
     */
    private List<Map<String, String>> menuList;
    /**
     * Each flag is true until its picker is first passed. After a choice is saved, the next picker
     * in the chain opens automatically while its flag is still true, and the flag is then cleared,
     * so each auto-open happens at most once.
     */
    private boolean ispeople=true;
    private boolean istime=true;
    private boolean isthings=true;
    private TextView tv_title;
    private DudsPopWindow dudsPopWindow;
    /**
     * Requirement entries, each with a name and a "check" value; replaced wholesale by each
     * DudsPopWindow save.
     */
    private List<Map<String, String>> dudsmap;
    private Marker startMarker;
    private Marker endMarker;
    private ImageView exchange;
    /**
     * "0" when the start field is the station and the end field the address, "1" when exchange has
     * swapped them; it is also sent to the server as v_state and v_status.
     */
    private String status="0";
    private TextView et_swhere;
    private TextView et_ewhere;
    private TextView things;
    private LinearLayout llmain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_dtrain, container, false);
        mapView=(MapView)view.findViewById(R.id.map);
        // MapView needs the host's lifecycle calls; this onCreate pairs with the onResume, onPause
        // and onDestroy calls forwarded below.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Runs after aMap is assigned, since setMapUp dereferences it.
        setMapUp();
        tv_title=(TextView)view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.tab_type));
        llmain=(LinearLayout)view.findViewById(R.id.linmain);
        tv_ckxz=(TextView)view.findViewById(R.id.tv_ckxz);
        tv_ckxz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fixed article with hard-coded extras; nothing from the form is passed.
                Intent intent=new Intent(getActivity(),ArticleInfoActivity.class);
                intent.putExtra("name","yyxz");
                intent.putExtra("type","1");
                intent.putExtra("id","532");
                startActivity(intent);
            }
        });
        tv_tickets=(TextView)view.findViewById(R.id.tv_tickets);
        tv_tickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user counts as logged in when neither v_uid nor v_tel equals the empty
                // string; subBook, checkSpeak and onResume use the same test.
                String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                String phone = (String) BjbusApplication.getUsermap().get("v_tel");
                if (!"".equals(uid) && !"".equals(phone)) {
                    Intent intent=new Intent(getActivity(),LTicketActivity.class);
                    Map<String, String> lmap=new HashMap<String, String>();
                    lmap.put("id","8");
                    lmap.put("type","8");
                    lmap.put("name",getString(R.string.tab_type));
                    // HashMap is Serializable; the cast selects the putExtra overload that takes a
                    // Serializable.
                    intent.putExtra("tmap",(Serializable)lmap);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The "finish" type extra is handed to LoginActivity; the same pair is used by
                    // subBook when the user is not logged in.
                    intent.putExtra("type","finish");
                    startActivity(intent);
                }
            }
        });

        queryStation();
        et_swhere=(TextView)view.findViewById(R.id.et_swhere);
        et_ewhere=(TextView)view.findViewById(R.id.et_ewhere);
        things=(TextView)view.findViewById(R.id.et_things);
        et_swhere.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With status "0" the start field is the station picker. Otherwise it holds the
                // address, picked in AddressActivity.
                if("0".equals(status)) {
                    if (menuList != null) {
                        if (menuList.size() > 0) {
                            // The popup is rebuilt on each tap, so it shows the current menuList.
                            stationPopWindow = new StationPopWindow(getActivity(), menuList);
                            stationPopWindow.setOnCityListener(new StationPopWindow.PopEduWindow() {
                                @Override
                                public void SaveData(Map<String, String> lmap) {
                                    if (startMarker != null) {
                                        startMarker.remove();
                                    }
                                    // Choosing a station replaces the start marker and resets
                                    // swhere, id and peoplsgps together, so later requests use the
                                    // new area.
                                    swhere = lmap.get("name").toString();
                                    et_swhere.setText(swhere);
                                    id = lmap.get("id").toString();
                                    peoplsgps = lmap.get("location").toString();
                                    // Example "116.40,39.90" gives ln 116.40 and la 39.90; LatLng
                                    // takes latitude first, so the parts are passed in reverse
                                    // order.
                                    String[] gp = peoplsgps.split(",");
                                    double la = Double.parseDouble(gp[1]);
                                    double ln = Double.parseDouble(gp[0]);

                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start));
                                    LatLng plp = new LatLng(la, ln);
                                    markerOption.position(plp).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                                    startMarker = aMap.addMarker(markerOption);
                                    // CameraPosition takes target, zoom, tilt and bearing; this
                                    // centres on the station at zoom 15 with a flat, north-up
                                    // view.
                                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));

                                    // The new area can have other times and limits, so they are
                                    // reloaded, and flag "1" opens the time picker once they
                                    // arrive.
                                    querytime("1");

                                    Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropdown);
                                    dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                                    et_swhere.setCompoundDrawables(null, null, dpwn, null);
                                }
                            });
                            stationPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            // The up arrow marks the open popup; SaveData switches it back to the
                            // down arrow after a station is chosen.
                            Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropup);
                            dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                            et_swhere.setCompoundDrawables(null, null, dpwn, null);
                        }
                    }
                }else{
                    Intent lintent=new Intent(getActivity(),AddressActivity.class);
                    lintent.putExtra("where",peoplewhere);
                    lintent.putExtra("id",id);
                    lintent.putExtra("status",status);
                    // AddressActivity reports a chosen address with result code 20, which
                    // onActivityResult handles; the status extra comes back and decides which
                    // field shows the name.
                    startActivityForResult(lintent,1);
                }
            }
        });
        startnum=(TextView)view.findViewById(R.id.startnum);
        starttime=(TextView)view.findViewById(R.id.starttime);
        startnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出选择窗体
                List<String> lmap = new ArrayList<String>();
                // The seat list runs from "1" to maxpeople inclusive, for example ten entries when
                // maxpeople is 10. It is rebuilt on each tap, so the latest limit from querytime
                // applies.
                for (int i = 1; i <= maxpeople; i++) {
                    lmap.add(i+"");
                }
                numPopWindow = new NumPopWindow(getActivity(), lmap);
                numPopWindow.setOnCityListener(new NumPopWindow.PopEduWindow() {
                    @Override
                    public void SaveData(String tnp) {
                        startnum.setText(tnp+"人");
                        peoplenum=tnp;

                        // Once seats are chosen, the time picker opens on its own the first time
                        // only.
                        ispeople=false;
                        if(istime){
                            starttime.performClick();
                            istime=false;
                        }

                    }
                });
                numPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times are per area, so nothing is queried until a station has set id.
                if("".equals(id)){
                    HttpUtils.showToast(getActivity(),"请先选择出行区域");
                }else {
                    querytime("1");
                }
            }
        });
        et_ewhere.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the start field: with status "0" the end field picks the address; with
                // status "1" it is the station picker.
                if("0".equals(status)) {
                    Intent intent = new Intent(getActivity(), AddressActivity.class);
                    intent.putExtra("where", peoplewhere);
                    intent.putExtra("id", id);
                    intent.putExtra("status", status);
                    startActivityForResult(intent, 1);
                }else{
                    if (menuList != null) {
                        if (menuList.size() > 0) {
                            stationPopWindow = new StationPopWindow(getActivity(), menuList);
                            stationPopWindow.setOnCityListener(new StationPopWindow.PopEduWindow() {
                                @Override
                                public void SaveData(Map<String, String> lmap) {
                                    if (startMarker != null) {
                                        startMarker.remove();
                                    }
                                    swhere = lmap.get("name").toString();
                                    // Same station handling as the start field, but the name goes
                                    // into et_ewhere, since with status "1" the end field is the
                                    // station side.
                                    et_ewhere.setText(swhere);
                                    id = lmap.get("id").toString();
                                    peoplsgps = lmap.get("location").toString();
                                    String[] gp = peoplsgps.split(",");
                                    double la = Double.parseDouble(gp[1]);
                                    double ln = Double.parseDouble(gp[0]);

                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start));
                                    LatLng plp = new LatLng(la, ln);
                                    markerOption.position(plp).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                                    startMarker = aMap.addMarker(markerOption);
                                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));

                                    querytime("1");

                                    Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropdown);
                                    dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                                    et_ewhere.setCompoundDrawables(null, null, dpwn, null);
                                }
                            });
                            stationPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropup);
                            dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                            et_ewhere.setCompoundDrawables(null, null, dpwn, null);
                        }
                    }
                }
            }
        });
        things.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出选择窗体
                List<String> lmap = new ArrayList<String>();
                // The list starts at "0", so it has maxthings plus one entries; with maxthings 3
                // it is "0" to "3".
                for (int i = 0; i <= maxthings; i++) {
                    lmap.add(i+"");
                }

                // The popup is built on the first tap and reused, so its list reflects maxthings
                // at that moment; later querytime replies do not rebuild it.
                if (thingsPopWindow == null) {
                    thingsPopWindow = new ThingsPopWindow(getActivity(), lmap);
                    thingsPopWindow.setOnCityListener(new ThingsPopWindow.PopEduWindow() {
                        @Override
                        public void SaveData(String content) {
                            // A count of "0" gets its own label instead of a count of zero.
                            if("0".equals(content)){
                                things.setText("无超限行李");
                            }else{
                                things.setText("超限行李" + content + "件");
                            }
                            isthings=false;
                            thinsnum=content;
                            // Finishing the luggage choice opens the seat picker if that one has
                            // not been passed yet.
                            if(ispeople){
                                startnum.performClick();
                                ispeople=false;
                            }

                        }
                    });
                }

                thingsPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        lv_line=(NoScrollListView) view.findViewById(R.id.lv_line);
        runnable = new Runnable() {
            @Override
            public void run() {

                checkSpeak();
            }
        };
        //明确出行
        bt_cxwhere=(Button) view.findViewById(R.id.bt_cxwhere);
        bt_cxwhere.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // peoplewhere and peoplegps are assigned together in onActivityResult, so the
                // address check below also covers peoplegps.
                if (!"".equals(peoplenum)&& !"".equals(peopletime) && !"".equals(peoplewhere) && !"".equals(peoplegps)){
                    Map<String,String> sMap=new HashMap<String,String>();
                    sMap.put("snum",peoplenum);
                    sMap.put("stime",peopletime);
                    sMap.put("ewhere",peoplewhere);
                    sMap.put("egps",peoplegps);
                    // type "1" sends thinsnum (luggage count) as "duds" plus status. The chartered
                    // path below sends type "2" with the requirement list instead; both send the status.
                    sMap.put("type","1");
                    sMap.put("id",id);
                    sMap.put("duds",thinsnum);
                    sMap.put("swhere",swhere);
                    sMap.put("status",status);

                    Intent intent=new Intent(getActivity(), PricePopWindow.class);
                    intent.putExtra("almap", (Serializable) sMap);
                    // PricePopWindow is an Activity started for a result. Its result code 101
                    // leads to subBook(type, check) in onActivityResult.
                    startActivityForResult(intent, 1);
                }else{
                    // Only the first missing item is reported, checked in the order seats, time,
                    // position.
                    if("".equals(peoplenum)){
                        HttpUtils.showToast(getActivity(),"请选择预约座位");
                    }else if("".equals(peopletime)){
                        HttpUtils.showToast(getActivity(),"请选择出发时间");
                    }else if("".equals(peoplewhere)){
                        HttpUtils.showToast(getActivity(),"请选择发车位置");
                    }
                }
            }
        });
        bt_chartered=(Button)view.findViewById(R.id.bt_chartered);
        bt_chartered.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same checks as bt_cxwhere; this path sends type "2" and the requirement names in
                // duds.
                if (!"".equals(peoplenum)&& !"".equals(peopletime) && !"".equals(peoplewhere) && !"".equals(peoplegps)){
                    Map<String,String> sMap=new HashMap<String,String>();
                    sMap.put("snum",peoplenum);
                    sMap.put("stime",peopletime);
                    sMap.put("ewhere",peoplewhere);
                    sMap.put("egps",peoplegps);
                    sMap.put("type","2");
                    sMap.put("id",id);
                    sMap.put("duds",dudsthins);
                    sMap.put("swhere",swhere);
                    sMap.put("status",status);

                    Intent intent=new Intent(getActivity(), PricePopWindow.class);
                    intent.putExtra("almap", (Serializable) sMap);
                    startActivityForResult(intent, 1);
                }else{
                    if("".equals(peoplenum)){
                        HttpUtils.showToast(getActivity(),"请选择预约座位数");
                    }else if("".equals(peopletime)){
                        HttpUtils.showToast(getActivity(),"请选择出行时间");
                    }else if("".equals(peoplewhere)){
                        HttpUtils.showToast(getActivity(),"请选择发车位置");
                    }
                }
            }
        });
        demand=(TextView)view.findViewById(R.id.demand);
        demand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Built on the first tap with dudsmap as it is then, and reused afterwards.
                if (dudsPopWindow == null) {
                    dudsPopWindow = new DudsPopWindow(getActivity(), dudsmap);
                    dudsPopWindow.setOnDudsListener(new DudsPopWindow.DudsWindow() {
                        @Override
                        public void SaveData(List<Map<String, String>> cmap) {
                            // dudsthins is rebuilt from scratch on each save: for entries "a",
                            // "b", "c" with only the first and third checked "1", it becomes
                            // "a,c".
                            dudsmap = cmap;
                            dudsthins = "";
                            for (int i = 0; i < dudsmap.size(); i++) {
                                if ("1".equals(dudsmap.get(i).get("check"))) {
                                    if ("".equals(dudsthins)) {
                                        dudsthins = dudsthins + dudsmap.get(i).get("name");
                                    } else {
                                        dudsthins = dudsthins + "," + dudsmap.get(i).get("name");
                                    }
                                }
                            }
                            // With no checked entry the label shows the none text instead of an
                            // empty list.
                            if ("".equals(dudsthins)) {
                                demand.setText("出行要求:无");
                            } else {
                                demand.setText("出行要求:" + dudsthins);
                            }
                        }
                    });
                }

                dudsPopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Each row forwards its clicks to its field, so tapping anywhere on the row opens the same
        // picker.
        li_swhere=(LinearLayout) view.findViewById(R.id.li_swhere);
        li_swhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_swhere.performClick();
            }
        });
        li_ewhere=(LinearLayout)view.findViewById(R.id.li_ewhere);
        li_ewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_ewhere.performClick();
            }
        });
        li_num=(LinearLayout)view.findViewById(R.id.li_num);
        li_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startnum.performClick();
            }
        });
        li_stime=(LinearLayout)view.findViewById(R.id.li_stime);
        li_stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttime.performClick();
            }
        });
        li_things=(LinearLayout)view.findViewById(R.id.li_things);
        li_things.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                things.performClick();
            }
        });
        exchange=(ImageView)view.findViewById(R.id.exchange);
        exchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching from "0" to "1": the end field becomes the station picker, so it gets
                // the arrow and the start field loses it.
                if("0".equals(status)){
                    Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropdown);
                    dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                    et_ewhere.setCompoundDrawables(null, null, dpwn, null);

                    et_swhere.setCompoundDrawables(null, null, null, null);

                    status="1";
                    // The two labels are swapped through s; the stored names and locations stay as
                    // they are.
                    String s = et_ewhere.getText().toString();
                    et_ewhere.setText(et_swhere.getText().toString());
                    et_swhere.setText(s);

                    // Both markers are removed first, so neither old pin stays after the icons are
                    // reassigned.
                    if (startMarker != null) {
                        startMarker.remove();
                    }
                    if (endMarker != null) {
                        endMarker.remove();
                    }

                    // peoplsgps is empty until a station is loaded: the station marker is redrawn
                    // only once queryStation has given one.
                    if(!"".equals(peoplsgps)){
                        String[] gp = peoplsgps.split(",");
                        double la = Double.parseDouble(gp[1]);
                        double ln = Double.parseDouble(gp[0]);
                        MarkerOptions markerOption = new MarkerOptions();
                        // With status "1" the station is drawn with the end icon and held in
                        // endMarker.
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_end));
                        LatLng plp = new LatLng(la, ln);
                        markerOption.position(plp).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                        endMarker = aMap.addMarker(markerOption);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));
                    }

                    // The address takes the start icon. When both locations are set, the camera
                    // ends on the address because its move runs last.
                    if(!"".equals(peoplegps)){
                        String[] gp1 = peoplegps.split(",");
                        double la1 = Double.parseDouble(gp1[1]);
                        double ln1 = Double.parseDouble(gp1[0]);

                        MarkerOptions markerOption1 = new MarkerOptions();
                        markerOption1.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start));
                        LatLng plp1 = new LatLng(la1, ln1);
                        markerOption1.position(plp1).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                        startMarker = aMap.addMarker(markerOption1);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp1, 15, 0, 0)));
                    }
                }else{
                    // Switching back to "0": the start field is the station picker again and gets
                    // the arrow.
                    Drawable dpwn = getResources().getDrawable(R.drawable.pic_confirm_dropdown);
                    dpwn.setBounds(0, 0, dpwn.getMinimumWidth(), dpwn.getMinimumHeight());
                    et_swhere.setCompoundDrawables(null, null, dpwn, null);


                    et_ewhere.setCompoundDrawables(null, null, null, null);


                    status="0";
                    String s = et_ewhere.getText().toString();
                    et_ewhere.setText(et_swhere.getText().toString());
                    et_swhere.setText(s);

                    if (startMarker != null) {
                        startMarker.remove();
                    }
                    if (endMarker != null) {
                        endMarker.remove();
                    }

                    // With status "0" the station returns to the start icon in startMarker and the
                    // address to the end icon in endMarker, matching the initial layout.
                    if(!"".equals(peoplsgps)){
                        String[] gp = peoplsgps.split(",");
                        double la = Double.parseDouble(gp[1]);
                        double ln = Double.parseDouble(gp[0]);
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start));
                        LatLng plp = new LatLng(la, ln);
                        markerOption.position(plp).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                        startMarker = aMap.addMarker(markerOption);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));
                    }

                    if(!"".equals(peoplegps)){
                        String[] gp1 = peoplegps.split(",");
                        double la1 = Double.parseDouble(gp1[1]);
                        double ln1 = Double.parseDouble(gp1[0]);

                        MarkerOptions markerOption1 = new MarkerOptions();
                        markerOption1.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_end));
                        LatLng plp1 = new LatLng(la1, ln1);
                        markerOption1.position(plp1).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                        endMarker = aMap.addMarker(markerOption1);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp1, 15, 0, 0)));
                    }
                }

            }
        });
        return view;
    }


    /**
     * 设置地图
     */
    public void setMapUp() {
        // Location lookup goes through CommonUtil; the map's own location button and zoom controls
        // are turned off.
        CommonUtil.getLocation(getActivity());
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        aMap.getUiSettings().setZoomControlsEnabled(false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result code is checked: AddressActivity and PricePopWindow are both started
        // with request code 1. Other codes, such as a plain back press, fall through and change
        // nothing.
        switch (resultCode)
        {

            case 20:
                if(endMarker!=null){
                    endMarker.remove();
                }
                // Expects extras holding location, name and status; the status decides which field
                // shows the name.
                Bundle bunde = data.getExtras();
                peoplegps = bunde.getString("location").toString();
                peoplewhere = bunde.getString("name").toString();
                if("0".equals(bunde.getString("status").toString())){
                    et_ewhere.setText(peoplewhere);
                }else{
                    et_swhere.setText(peoplewhere);
                }
                peoplewhere = bunde.getString("name").toString();
                String[] gp = bunde.getString("location").toString().split(",");
                double la = Double.parseDouble(gp[1]);
                double ln = Double.parseDouble(gp[0]);
                MarkerOptions markerOption = new MarkerOptions();
                // The address pin replaces endMarker and the camera centres on it.
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_end));
                LatLng plp = new LatLng(la, ln);
                markerOption.position(plp).anchor(0.5f, 0.5f).title(peoplewhere).draggable(true);
                endMarker = aMap.addMarker(markerOption);
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));

                // A chosen address starts the picker chain with the seat count when it has not
                // been passed yet.
                if(ispeople){
                    startnum.performClick();
                    ispeople=false;
                }
                break;
            case 101:
                // type and check come back from PricePopWindow and are sent as v_type and v_rst.
                subBook(data.getStringExtra("type"),data.getStringExtra("check"));
                break;
        }
    }

    /**
     * Places the order from the current fields after PricePopWindow confirms. A reply with
     * v_status "00" opens BespeakActivity with the id from v_data; another status shows the
     * server's v_scontent; a failed call shows the error text. Without login it opens the login
     * screen instead.
     */
    public void subBook(String type,String rst){
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String phone = (String) BjbusApplication.getUsermap().get("v_tel");
        if (!"".equals(uid) && !"".equals(phone)) {
            // TreeMap keeps keys sorted, so any iteration over paramsMap sees them in alphabetical
            // order.
            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("v_act", "v_dynamicorder");
            paramsMap.put("v_mid", "10001");
            paramsMap.put("v_uid", uid);
            paramsMap.put("v_tel", phone);
            paramsMap.put("v_id", id);
            paramsMap.put("v_stime",peopletime);
            paramsMap.put("v_swhere",peoplewhere);
            paramsMap.put("v_sgps",peoplegps);
            paramsMap.put("v_snum",peoplenum);
            paramsMap.put("v_duds",dudsthins);
            paramsMap.put("v_things",thinsnum);
            paramsMap.put("v_type",type);
            // v_status is fixed at "0" here; the swap state travels separately as v_state.
            paramsMap.put("v_status","0");
            paramsMap.put("v_state",status);
            paramsMap.put("v_rst",rst);

            // The dialog can be cancelled with back; the request keeps running and the callbacks
            // still dismiss it.
            pdialog=ProgressDialog.show(getActivity(), "请稍等", "数据请求中");
            pdialog.setCancelable(true);

            // Parameters go into the query string of the request to CommonUtil.iterserver.
            String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsMap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String str) {
                    // The dialog is dismissed first in both callbacks, before the reply is parsed
                    // or the error is shown.
                    pdialog.dismiss();
                    Map<String, Object> lmMap = JSON.parseObject(str, new TypeReference<Map<String, Object>>() {
                    });
                    if ("00".equals(lmMap.get("v_status"))) {
                        // v_data is read as a string map; its id entry identifies the new booking
                        // for BespeakActivity.
                        Map<String,String> rmap=(Map<String,String>) lmMap.get("v_data");
                        Intent intent = new Intent(getActivity(), BespeakActivity.class);
                        intent.putExtra("id",rmap.get("id"));
                        startActivity(intent);

                    } else {
                        Toast toast = ToastUtils.makeText(getActivity(), lmMap.get("v_scontent").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    pdialog.dismiss();
                    HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
                }
            });
        }else{
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The resume order matches the other lifecycle forwards: super first, then the map view.
        mapView.onResume();
        // Polls once at once. Each successful reply while the tab is resumed schedules the next
        // run 10 seconds later, in place of any pending one. onPause removes the pending run.
        handler.postDelayed(runnable, 0);
        // Logged-in users get CommonUtil's comment check on each resume.
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String tel = (String) BjbusApplication.getUsermap().get("v_tel");
        if (!"".equals(uid) && !"".equals(tel)) {
            CommonUtil.isCommentPop(getActivity(),uid,tel);
        }
    }

    /**
     * 查询时间
     * @param flag 为"1"时弹出时间选择窗口
     */
    public void querytime(final String flag){
        // Loads times and limits for the selected area and swap status. Flag "1" also opens the
        // time picker when the time list is non-empty; "0" loads silently. A "00" reply always
        // refreshes maxthings and maxpeople.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("v_act", "v_operationtime");
        paramsMap.put("v_mid", "10001");
        paramsMap.put("v_id",id);
        paramsMap.put("v_status",status);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String str) {
                Map<String, Object> lmMap = JSON.parseObject(str, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(lmMap.get("v_status"))) {

                    confMap = (Map<String, Object>) lmMap.get("v_data");
                    if ("1".equals(flag)) {
                        // confMap.get("time") holds the selectable times; a missing or empty list
                        // opens no picker.
                        List<Map<String, Object>> timemap = (List<Map<String, Object>>) confMap.get("time");
                        if (timemap != null) {
                            if (timemap.size() != 0) {
                                timePopWindow = new ThreeTimeWindow(getActivity(), timemap,status);
                                timePopWindow.setOnCityListener(new ThreeTimeWindow.PopCityWindow() {
                                    // Saving a time opens the luggage picker once if it has not
                                    // been passed yet.
                                    @Override
                                    public void SaveData(String content) {
                                        starttime.setText(content);
                                        peopletime = content;

                                        istime = false;
                                        if (isthings) {
                                            things.performClick();
                                            isthings = false;
                                        }
                                    }
                                });
                                timePopWindow.showAtLocation(llmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    }
                    // Integer.parseInt throws NumberFormatException when the value is not a whole
                    // number.
                    maxthings=Integer.parseInt(confMap.get("things").toString());
                    maxpeople=Integer.parseInt(confMap.get("people").toString());
                } else {
                    Toast toast = ToastUtils.makeText(getActivity(), lmMap.get("v_scontent").toString(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
            }
        });
    }
    /**
     * 查询站点
     */
    public void queryStation(){
        // Loads the station list. A "00" reply with at least one station preselects the first one;
        // any other status shows nothing.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("v_act", "v_operationarea");
        paramsMap.put("v_mid", "10001");
        // v_status is always "1" here, whatever the current swap status is.
        paramsMap.put("v_status","1");
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String str) {
                Map<String, Object> lmMap = JSON.parseObject(str, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(lmMap.get("v_status"))) {
                    menuList = (List<Map<String, String>>) lmMap.get("v_data");

                    if(menuList.size()>0) {
                        if (startMarker != null) {
                            startMarker.remove();
                        }

                        // The first station becomes the default: name, id and location are set the
                        // same way a manual pick sets them.
                        swhere = menuList.get(0).get("name").toString();
                        et_swhere.setText(swhere);
                        id = menuList.get(0).get("id").toString();
                        peoplsgps = menuList.get(0).get("location").toString();
                        String[] gp = peoplsgps.split(",");
                        double la = Double.parseDouble(gp[1]);
                        double ln = Double.parseDouble(gp[0]);

                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start));
                        LatLng plp = new LatLng(la, ln);
                        markerOption.position(plp).anchor(0.5f, 0.5f).title(swhere).draggable(true);
                        startMarker = aMap.addMarker(markerOption);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(plp, 15, 0, 0)));

                        // Flag "0" fetches the limits for the default area without opening the
                        // time picker.
                        querytime("0");
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
            }
        });
    }

    /**
     * 每10秒查询动态需求信息
     */
    public void checkSpeak(){
        // Not logged in means no request and no rescheduling, so polling stays off until a later
        // onResume finds a user.
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String phone = (String) BjbusApplication.getUsermap().get("v_tel");
        if (!"".equals(uid) && !"".equals(phone)){
            Map<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("v_act", "v_dynamicreq");
            paramsMap.put("v_mid", "10001");
            paramsMap.put("v_uid",uid);
            paramsMap.put("v_tel",phone);

            String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsMap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String str) {
                    Map<String, Object> lmap = JSON.parseObject(str, new TypeReference<Map<String, Object>>() {
                    });
                    if ("00".equals(lmap.get("v_status"))) {
                        // Rebuilds the adapter on each poll. A failed or non-"00" reply, or one that
                        // comes after onPause, does not reschedule, so polling stops until the next onResume.
                        listMap = (List<Map<String, String>>) lmap.get("v_data");
                        // A fresh adapter wraps the new list; the row handlers read listMap, which
                        // is set just before, so both refer to the same list.
                        adapter = new ReqAdapter(listMap, getActivity());
                        lv_line.setAdapter(adapter);
                        if (isResumed()) {
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable,10000 );
                        }
                    } else {

                        // A non-"00" reply shows v_scontent on each poll.
                        Toast toast = ToastUtils.makeText(getActivity(), lmap.get("v_scontent").toString(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending run stops polling while the tab is hidden; onResume posts it again.
        mapView.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the MapView release its resources when the fragment is destroyed.
        mapView.onDestroy();
    }

    /**
     * Renders polled requests. tp_state picks the layout and tap target: "1" and "2" open
     * BespeakActivity by id, "3" and "4" open DynamicOinfoActivity by order_id, and "4" also shows
     * the icon row with area and ticket shortcuts.
     */
    class ReqAdapter extends BaseAdapter {
        private List<Map<String, String>> listmap;
        private Context context;
        @Override
        public int getCount() {
            // Row count follows the list handed in at construction; a new poll builds a new
            // adapter instead of updating this one.
            return listmap.size(); // 返回可见条数
        }
        public ReqAdapter(List<Map<String, String>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }
        @Override
        public Object getItem(int position) {
            // The position itself is returned; nothing reads items through this method in the code
            // shown.
            return position; // 返回某条记录
        }
        @Override
        public long getItemId(int position) {
            return position; // 返回某条记录的ID
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag, so every field set below
            // overwrites what the previous row left.
            ViewHolder viewHolder = null;
            // 初始化UI元素
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_view1_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_swhere = (TextView) convertView.findViewById(R.id.tv_swhere);
                viewHolder.tv_ewhere = (TextView) convertView.findViewById(R.id.tv_ewhere);
                viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.im_car = (ImageView) convertView.findViewById(R.id.im_car);
                viewHolder.iv_start = (ImageView) convertView.findViewById(R.id.iv_start);
                viewHolder.iv_ticket = (ImageView) convertView.findViewById(R.id.iv_ticket);
                viewHolder.line_main = (LinearLayout) convertView.findViewById(R.id.line_main);
                viewHolder.li_image = (LinearLayout) convertView.findViewById(R.id.li_image);
                viewHolder.tv_stime = (TextView) convertView.findViewById(R.id.tv_stime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Hidden by default; only states "3" and "4" show the departure time.
            viewHolder.tv_stime.setVisibility(View.GONE);
            viewHolder.tv_status.setText(listmap.get(position).get("tp_status"));
            viewHolder.tv_swhere.setText("上车站："+listmap.get(position).get("start_station"));
            viewHolder.tv_ewhere.setText("下车站："+listmap.get(position).get("end_station"));
            viewHolder.tv_tips.setText("温馨提醒："+listmap.get(position).get("tp_tips"));

            // Handlers read the position from the tag rather than capturing it, so a recycled row
            // reports its current position.
            viewHolder.line_main.setTag(position);

            // States "1" and "2" lead to BespeakActivity with the request id and hide the icon
            // row.
            if ("1".equals(listmap.get(position).get("tp_state"))) {
                viewHolder.line_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), BespeakActivity.class);
                        intent.putExtra("id",listMap.get(i).get("id"));
                        startActivity(intent);
                    }
                });

                viewHolder.li_image.setVisibility(View.GONE);
            }
            if("2".equals(listmap.get(position).get("tp_state"))){
                viewHolder.line_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), BespeakActivity.class);
                        intent.putExtra("id", listMap.get(i).get("id"));
                        startActivity(intent);
                    }
                });

                viewHolder.li_image.setVisibility(View.GONE);
            }
            // State "3" shows the departure time, for example "08:00" becomes "08:00发车", and a tap
            // opens the order details.
            if("3".equals(listmap.get(position).get("tp_state"))){

                viewHolder.tv_stime.setText(listmap.get(position).get("stime")+"发车");
                viewHolder.tv_stime.setVisibility(View.VISIBLE);
                viewHolder.line_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), DynamicOinfoActivity.class);
                        intent.putExtra("id",listMap.get(i).get("order_id"));
                        startActivity(intent);
                    }
                });
                viewHolder.li_image.setVisibility(View.GONE);
            }
            // The icon views also carry the position, read back by their handlers below.
            viewHolder.iv_start.setTag(position);
            viewHolder.iv_ticket.setTag(position);
            // State "4" shows the icon row: isfc "0" uses the start icon, any other value the end
            // icon.
            if("4".equals(listmap.get(position).get("tp_state"))){
                if("0".equals(listmap.get(position).get("isfc"))){
                    viewHolder.iv_start.setImageResource(R.drawable.train_start);
                }else{
                    viewHolder.iv_start.setImageResource(R.drawable.train_end);
                }
                viewHolder.tv_stime.setText(listmap.get(position).get("stime")+"发车");
                viewHolder.tv_stime.setVisibility(View.VISIBLE);
                viewHolder.iv_start.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), DynamicActivity.class);
                        // area_id opens the area view; toString assumes the entry is present.
                        intent.putExtra("id",listmap.get(i).get("area_id").toString());
                        startActivity(intent);
                    }
                });
                viewHolder.iv_ticket.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), WTicketActivity.class);
                        // posn and ptel are passed to the ticket screen with the tab title as
                        // name.
                        intent.putExtra("posn", listmap.get(i).get("posn").toString());
                        intent.putExtra("ptel", listmap.get(i).get("ptel").toString());
                        intent.putExtra("name",getString(R.string.tab_type));
                        startActivity(intent);
                    }
                });
                viewHolder.line_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = Integer.parseInt(arg0.getTag().toString());
                        Intent intent = new Intent(getActivity(), DynamicOinfoActivity.class);
                        intent.putExtra("id",listMap.get(i).get("order_id"));
                        startActivity(intent);
                    }
                });
                // Only state "4" makes the icon row visible; the other handled states hide it.
                viewHolder.li_image.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the row's views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private TextView tv_status;
            private TextView tv_swhere;
            private TextView tv_ewhere;
            private TextView tv_tips;
            private ImageView im_car;
            private ImageView iv_start;
            private ImageView iv_ticket;
            private LinearLayout line_main;
            private LinearLayout li_image;
            private TextView tv_stime;
        }
    }
}
