/*
 * Shows the details of a recruitment line, fetched by the "id" intent extra, and lets a logged-in
 * user sign up for it. onCreate() wires the views and calls getdata(), which fills the text
 * fields, the station list and the HTML description and keeps the response in mapInfo. Each
 * onResume() runs checksign(), whose result in signstatus drives changesign() and gates the
 * sign-up button's call to sign(). swbcprice() asks for a price and forwards mapInfo, extended
 * with the price fields, to SWIOActivity, so it relies on getdata() having succeeded first.
 */
package com.quadador.wangfei.product.business.enroll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.SWIOActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @ClassName EnrollLineActivity
 * @Description  招募线路详情
 */
public class EnrollLineActivity extends Activity{
    private ImageButton leftButton;
    private TextView tv_title,tv_prate,xlbz;//线路标志
    private String id="";
    private TextView  sloop,eloop,price,sdate,edate,btravel,startime,syzw;
    private WebView desc;
    private ListView listview;
    private VerticalStationsViewAdapter adapter;
    private ProgressDialog Pdialog;
    /**
     * Holds v_data from the last successful getdata() response and stays null until that response
     * arrives; swbcprice() adds its price keys to this same map before passing it on.
     */
    private Map<String,Object> mapInfo;
    private Button bt_signup,bt_order;
    private LinearLayout li_listview;
    private Button bt_drawer;
    private TranslateAnimation animation;
    /**
     * 0 means not signed up and lets the sign-up click call sign(); any other value means signed
     * up. Starting at 1 makes the sign-up click do nothing until checksign() has reported back.
     */
    private int signstatus=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enroll_details);
        leftButton=findViewById(R.id.leftButton);
        tv_title=findViewById(R.id.tv_title);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnrollLineActivity.this.finish();
            }
        });
        // The line id used by every request in this screen; getExtras() must be non-null here, so
        // the starting intent has to carry extras.
        id=this.getIntent().getExtras().getString("id");
        bt_signup=findViewById(R.id.bt_signup);
        bt_order=findViewById(R.id.bt_order);
        bt_signup.setVisibility(View.VISIBLE);
        bt_order.setVisibility(View.GONE);
        listview=findViewById(R.id.listview);
        getdata();
        bt_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swbcprice();
            }
        });
        bt_signup.setBackgroundColor(getResources().getColor(R.color.orange));
        bt_order.setBackgroundColor(getResources().getColor(R.color.orange));
        bt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while already signed up are ignored; the label and color set by
                // changesign() show that state instead.
                if(signstatus==0){
                    sign();
                }
            }
        });
        li_listview=findViewById(R.id.li_listview);
        // All four deltas are zero, so during its one-second run the animation leaves the drawer
        // button where it is.
        animation = new TranslateAnimation(0, 0, 0, 0);
        animation.setDuration(1000);
        bt_drawer=findViewById(R.id.bt_drawer);
        bt_drawer.startAnimation(animation);
        bt_drawer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles the station list panel on each press; returning false leaves the touch
                // unconsumed, so any further handling of it still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (li_listview.getVisibility()==View.GONE)
                        li_listview.setVisibility(View.VISIBLE);
                    else if (li_listview.getVisibility()==View.VISIBLE)
                        li_listview.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    //检测是否已报名
    public void checksign(){
        // Reads the logged-in user from the shared application map; an empty id or phone counts as
        // not logged in and sets the not-signed-up state without any request.
        String s_uid= (String) BjbusApplication.getUsermap().get("v_uid");
        String s_tel=(String) BjbusApplication.getUsermap().get("v_tel");
        if("".equals(s_uid) || "".equals(s_tel)) {
            signstatus=0;
            changesign();
            return;
        }
        // The TreeMap keeps the query parameters in key order. v_state 1 asks whether this user
        // has signed up for the line, while sign() sends the same request with 2 to sign up.
        Map treeMap = new TreeMap();
        treeMap.put("v_act", "v_linesign");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_uid", s_uid);
        treeMap.put("v_tel", s_tel);
        treeMap.put("v_type", "1");
        treeMap.put("v_id", id);
        treeMap.put("v_state", "1");
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(treeMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(EnrollLineActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }
            @Override
            public void onSucceed(String response) {
                Map<String,Object> resultMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // Only status "00" with v_data.ishave equal to "true" counts as signed up; any
                // other status resets to 0, so the button invites sign-up.
                if("00".equals(resultMap.get("v_status"))){
                        Map<String,Object> Vdata=(Map<String,Object>)resultMap.get("v_data");
                        if("true".equals(Vdata.get("ishave").toString()))
                            signstatus=1;
                        else
                            signstatus=0;

                }else{
                    signstatus=0;
                }
                changesign();
            }
        });
    }
    //页面刷新的时候
    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every return to the screen, including after the LoginActivity opened by
        // sign(), so the button follows the latest state.
        checksign();
    }
    /**
     * Maps signstatus to the button: 0 gives the orange sign-up label, any other value the gray
     * signed-up label.
     */
    public void changesign(){
        if(signstatus==0){
            bt_signup.setText("我要报名");
            bt_signup.setBackgroundColor(getResources().getColor(R.color.orange));
        }else{
            bt_signup.setText("已报名");
            bt_signup.setBackgroundColor(getResources().getColor(R.color.gray));
        }

    }
    //招募报名
    public void sign(){
        String s_uid= (String) BjbusApplication.getUsermap().get("v_uid");
        String s_tel=(String) BjbusApplication.getUsermap().get("v_tel");
        // When not logged in, opens LoginActivity with type "finish" instead of signing up;
        // onResume() then rechecks the state once this screen comes back.
        if("".equals(s_uid) || "".equals(s_tel)) {
            Intent intentlogin = new Intent(EnrollLineActivity.this, LoginActivity.class);
            intentlogin.putExtra("type", "finish");
            startActivity(intentlogin);
            return;
        }
        Map treeMap = new TreeMap();
        treeMap.put("v_act", "v_linesign");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_uid", s_uid);
        treeMap.put("v_tel", s_tel);
        treeMap.put("v_type", "1");
        // Uses the line id from the intent, the same one checksign() queries.
        treeMap.put("v_id", id);
        treeMap.put("v_state", "2");
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(treeMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(EnrollLineActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }
            @Override
            public void onSucceed(String response) {

                Map<String,Object> resultMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // On success the button switches to signed-up at once, without a new check, and
                // v_data.num is shown as a toast; otherwise the server's v_scontent message is
                // shown.
                if("00".equals(resultMap.get("v_status"))){
                    Map<String,Object> Vdata= (Map<String,Object>) JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                    }).get("v_data");
                    signstatus=1;
                    changesign();
                    ToastUtils.makeText(EnrollLineActivity.this,Vdata.get("num").toString(), Toast.LENGTH_SHORT).show();
                }else{
                    ToastUtils.makeText(EnrollLineActivity.this,resultMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //获取线路详情
    public void getdata(){
        //提示加载
        Pdialog= ProgressDialog.show(this, "请稍等", "数据加载中");
        // Back can dismiss the dialog; on a successful response it is dismissed before parsing.
        Pdialog.setCancelable(true);
        Map treeMap = new TreeMap();
        treeMap.put("v_act", "v_swinfo");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_id",id);
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(treeMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(EnrollLineActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }
            @Override
            public void onSucceed(String response) {
                Pdialog.dismiss();
                Map<String,Object> resultMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // A status other than "00" shows the server message and closes the screen, since
                // there is no line to display.
                if("00".equals(resultMap.get("v_status"))){
                    mapInfo= (Map<String,Object>) JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                    }).get("v_data");
                    tv_title.setText(mapInfo.get("name").toString());

                    xlbz=findViewById(R.id.tv_xlbz);
                    // The line mark is made visible only when its text is non-empty; otherwise the
                    // view keeps the visibility set by the layout.
                    if (!"".equals(mapInfo.get("xlbz").toString())) {
                        xlbz.setVisibility(View.VISIBLE);
                        xlbz.setText(mapInfo.get("xlbz").toString());
                    }
                    tv_prate=findViewById(R.id.tv_prate);
                    // An empty prate hides the rate label; any other value is shown as its text.
                    if("".equals(mapInfo.get("prate"))){
                        tv_prate.setVisibility(View.GONE);
                    }else{
                        tv_prate.setText(mapInfo.get("prate").toString());
                        tv_prate.setVisibility(View.VISIBLE);
                    }
                    sloop=findViewById(R.id.tv_sloop);
                    sloop.setText("出发商圈："+mapInfo.get("sdistrict").toString());

                    eloop=findViewById(R.id.tv_eloop);
                    eloop.setText("到达商圈："+mapInfo.get("edistrict").toString());

                    price=findViewById(R.id.tv_price);
                    price.setText("单次价格："+mapInfo.get("dcprice").toString());

                    sdate=findViewById(R.id.tv_sdate);
                    sdate.setText("报名起始日："+mapInfo.get("sdate").toString());

                    edate=findViewById(R.id.tv_edate);
                    edate.setText("报名截止日："+mapInfo.get("edate").toString());

                    btravel=findViewById(R.id.tv_btravel);
                    btravel.setText("预计走行时间："+mapInfo.get("yjzxsj").toString()+"分钟");

                    startime=findViewById(R.id.tv_startime);
                    startime.setText("发车时间："+mapInfo.get("stime").toString());
                    syzw=findViewById(R.id.tv_syzw);
                    syzw.setText("当日剩余座位："+mapInfo.get("syseats").toString());
                    // siteinfo is the station list for the route, handed row by row to
                    // VerticalStationsViewAdapter.
                    List<Map<String,Object>> siteList = (List)mapInfo.get("siteinfo");
                    adapter=new VerticalStationsViewAdapter(EnrollLineActivity.this,siteList);
                    listview.setAdapter(adapter);
                    desc =findViewById(R.id.wv_desc);
                    desc.getSettings().setDefaultTextEncodingName("UTF-8");
                    // loadDataWithBaseURL with an explicit charset so Chinese HTML is not misread
                    // and the text is passed without URL decoding.
                    desc.loadDataWithBaseURL(null, mapInfo.get("gdesc").toString(), "text/html", "UTF-8", null);
                }else{
                    ToastUtils.makeText(EnrollLineActivity.this,resultMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                    EnrollLineActivity.this.finish();
                }

            }
        });
    }

    //生成班次订单价格
    public void swbcprice(){
        // Requests the price of one seat (v_num 1) for this line, with an empty v_bdate and
        // v_state 1.
        Map treeMap = new TreeMap();
        treeMap.put("v_act", "v_oswprice");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_bid", id);
        treeMap.put("v_bdate", "");
        treeMap.put("v_num", "1");
        treeMap.put("v_state", "1");
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(treeMap);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(EnrollLineActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }
            @Override
            public void onSucceed(String response) {
                Map<String,Object> map=JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // On "00", srate, sprice and fprice from v_data are copied into mapInfo as
                // discount, original and market, with status set to "1" and sdate cleared. The
                // whole map then goes to SWIOActivity as the "map" extra.
                if("00".equals(map.get("v_status"))) {
                    Map<String,Object> Mapinfo=new HashMap<>();
                    Map<String,Object> vdata=(Map<String,Object>)map.get("v_data");

                    Intent intent = new Intent(EnrollLineActivity.this, SWIOActivity.class);
                    mapInfo.put("status","1");
                    mapInfo.put("sdate","");
                    mapInfo.put("discount",((String)vdata.get("srate")).toString());
                    mapInfo.put("original", ((String)vdata.get("sprice")).toString());
                    mapInfo.put("market", ((String)vdata.get("fprice")).toString());
                    intent.putExtra("map", (Serializable) mapInfo);
                    startActivity(intent);
                }else{
                    ToastUtils.makeText(EnrollLineActivity.this,map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
