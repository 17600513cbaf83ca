/*
 * Shows one dynamic shared-ride request, identified by the intent extra "id", while the server
 * looks for riders to share it, and then takes payment for it. query is posted through obrunnable
 * and re-posts itself every 5 seconds while the server reports status "1" (searching) or "2"
 * (awaiting payment). Status "1" starts a per-second count-up timer (runable), and status "2"
 * starts a per-second payment countdown (paytime). Both timers share mCurrentProgress and the one
 * Handler. submit reads route data that query stored in dmap, places the payment order and opens
 * the Alipay or WeChat screen. onPause removes every posted callback, and onResume posts polling
 * and one timer again.
 */
package com.quadador.wangfei.product.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.listener.NoDoubleClickListener;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.CompletedView;
import com.quadador.wangfei.view.WhorlView;
import com.quadador.wangfei.view.avi.AVLoadingIndicatorView;
import com.quadador.wangfei.view.iosdialog.AlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 动态合乘预约：等待匹配小伙伴并支付订单
 */
public class BespeakActivity extends Activity{
    private CompletedView mTasksView;//进度条
    private RadioGroup rgroup;//单选
    /**
     * Upper bound, in one-second ticks, for the search timer. It stays 90 until the first status
     * "1" reply replaces it with maxtime, or with 180000 when maxtime is empty.
     */
    private int mTotalProgress=90;
    /**
     * Shared by both timers: runable counts it up as seconds already waited, and paytime counts it
     * down as seconds left to pay. Each timer seeds it from the server's crentime when it starts.
     */
    private int mCurrentProgress=0;
    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread. That lets every posted runnable update views directly.
     */
    private Handler handler = new Handler();
    private TextView tv_price,tv_prime,tv_where,tv_time,tv_num,tv_ticket;
    private ImageButton leftButton;
    private LinearLayout line_main,line_time;
    private TextView tv_cancel,tv_book;
    private TextView tv_owait,tv_ocancel,tv_title,tv_tips;
    /**
     * obrunnable is created in onCreate. runnable and payrunnable stay null until runable() and
     * paytime() first build them, and each later call replaces the field with a new instance.
     */
    private Runnable runnable,payrunnable,obrunnable;
    /**
     * Payment fields (price, oid, osn, paykey) from the last successful submit reply.
     */
    private Map<String,Object> mapxx;
    /**
     * The v_data map from the latest successful query. submit reads sstation and estation from it
     * to build the route name for the payment screen.
     */
    private Map<String,String> dmap;
    private String id ="";
    /**
     * 0 means no payment method has been chosen yet, and submit only shows a prompt while it stays
     * 0.
     */
    private int payId = 0;
    private WhorlView whorlVie;
    private AVLoadingIndicatorView avi;
    private static BespeakActivity instance;
    private ProgressDialog dialog;
    // 只在首次收到对应状态时启动计时
    private Boolean bool = true;
    /**
     * Set false once the first status "2" reply starts the payment countdown. From then on
     * onResume restarts payrunnable instead of the search timer.
     */
    private Boolean ispaybool = true;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.train_bespeak);
        Intent intent = getIntent();
        // Every request this page sends uses this value as v_id. onload can replace it with a new
        // order id.
        id = intent.getStringExtra("id");
        whorlVie =findViewById(R.id.whorl);
        // Spins until a payment or terminal status arrives, and query then stops it.
        whorlVie.start();
        leftButton =(ImageButton)findViewById(R.id.leftButton);
        tv_title =(TextView)findViewById(R.id.tv_title);
        tv_title.setText("寻找合乘小伙伴");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTasksView = (CompletedView) findViewById(R.id.tasks_view);
        line_main = (LinearLayout)findViewById(R.id.line_main);
        // The payment panel stays hidden until a status "2" reply fills in the price and shows it.
        line_main.setVisibility(View.GONE);
        line_time = (LinearLayout)findViewById(R.id.line_time);
        tv_where = (TextView)findViewById(R.id.tv_where);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_prime = (TextView)findViewById(R.id.tv_prime);

        avi= (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setIndicator("LineSpinFadeLoaderIndicator");

        tv_ocancel = (TextView)findViewById(R.id.tv_ocancel);//取消订单
        tv_tips = (TextView)findViewById(R.id.tv_tips);//提示信息
        tv_owait = (TextView)findViewById(R.id.tv_owait);
        tv_owait.setVisibility(View.GONE);
        tv_ticket = (TextView)findViewById(R.id.tv_ticket);
        tv_ticket.setVisibility(View.GONE);
        tv_owait.setOnClickListener(new View.OnClickListener() {//积极等待
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_ocancel.setOnClickListener(new View.OnClickListener() {//取消订单
            @Override
            public void onClick(View v) {
                // The negative button has an empty handler, so it only closes the dialog. Only the
                // positive button sends the cancel request.
                final AlertDialog dialog=new AlertDialog(BespeakActivity.this).builder();
                dialog.setTitle("系统提示").setMsg("点击确定会取消此次预约，是否退出")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancle();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                dialog.show();
            }
        });
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);

        /*支付方式选择*/
        rgroup = (RadioGroup)findViewById( R.id.rg_dd_zffs );
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves payId at its previous value.
                if(checkedId == R.id.wxzf){//微信支付
                    payId = 9;
                }else if(checkedId == R.id.zfb){//支付宝支付
                    payId = 1;
                }
            }
        });


        tv_book = (TextView)findViewById(R.id.tv_book);
        tv_book.setVisibility(View.GONE);
        tv_book.setOnClickListener( new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                submit();
            }
        });

        // It is not posted here. The first status request goes out when onResume posts it right
        // after onCreate.
        obrunnable = new Runnable() {
            @Override
            public void run() {
                query();
            }
        };
    }
    /**
     * Counts mCurrentProgress down once per second, starting from the remaining payment time that
     * query seeded from crentime.
     */
    public void paytime(){
        payrunnable = new Runnable() {
            @Override
            public void run() {
                // The decrement comes before the display, so the first tick already shows one
                // second less. With crentime 300 the first text reads 4分59秒.
                mCurrentProgress--;
                if(mCurrentProgress>0){
                    long hour = mCurrentProgress/60/60%60;
                    long minute = mCurrentProgress/60%60;
                    long second = mCurrentProgress%60;

                    // The minute value is not reduced by hours, so the text stays correct below
                    // one hour. For example, 124 seconds left gives minute 2 and second 4, which
                    // reads "距支付结束还剩下2分4秒。".
                    SpannableString ss = new SpannableString("距支付结束还剩下"+minute+"分"+second+"秒。");
                    // Index 8 is the length of the fixed prefix. Ending at length()-1 leaves the
                    // closing "。" uncolored, so only the "2分4秒" part turns red.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 8, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置倒计时颜色
                    tv_cancel.setText(ss);


                    // Reschedules itself only while time remains, so the chain stops on its own
                    // once the count reaches 0.
                    handler.postDelayed(payrunnable,1000);
                }else {
                    // At 0 the payment panel and button are hidden and status polling stops. The
                    // timeout message then replaces the countdown.
                    line_main.setVisibility(View.GONE);
                    line_time.setVisibility(View.VISIBLE);
                    tv_book.setVisibility(View.GONE);
                    handler.removeCallbacks(obrunnable);
                    tv_cancel.setText("支付超时，系统已经取消您的行程。");
                    handler.removeCallbacks(payrunnable);
                    tv_ocancel.setVisibility(View.GONE);
                }
            }
        };
        // A delay of 0 makes the first tick run on the next loop pass rather than one second later
        // as in runable.
        handler.postDelayed(payrunnable, 0);
    }
    /**
     * Counts mCurrentProgress up once per second toward mTotalProgress, updating the circular
     * progress view and a waiting message on each tick.
     */
    public void runable(){
        runnable = new Runnable() {
            @Override
            public void run() {
                if(mCurrentProgress<mTotalProgress){
                    mCurrentProgress++;
                    mTasksView.setProgress(mCurrentProgress);
                    // Example: with 3725 seconds waited, hour is 3725/3600 = 1 and minute is 62 %
                    // 60 = 2, which gives the text "1小时2分钟".
                    long hour = mCurrentProgress/60/60%60;
                    long minute = mCurrentProgress/60%60;
                    int second = mCurrentProgress%60;
                    // Under one minute the message leaves out the elapsed time. From 60 seconds up
                    // to one hour it shows minutes only.
                    if(mCurrentProgress<60){
                        tv_cancel.setText("系统正在为您寻找合乘小伙伴。");
                    }else if(hour>0){
                        tv_cancel.setText("系统正在为您寻找合乘小伙伴，您已等待"+hour+"小时"+minute+"分钟。");
                    }else {
                        tv_cancel.setText("系统正在为您寻找合乘小伙伴，您已等待"+minute+"分钟。");
                    }
                    handler.postDelayed(runnable, 1000);
                }else {
                    handler.removeCallbacks(payrunnable);
                    handler.removeCallbacks(runnable);
                    tv_cancel.setText("暂未找到合乘小伙伴，系统已经取消您的行程。");
                    handler.removeCallbacks(obrunnable);
                    line_main.setVisibility(View.GONE);
                    line_time.setVisibility(View.VISIBLE);
                    tv_ocancel.setVisibility(View.GONE);
                    tv_book.setVisibility(View.GONE);
                    tv_owait.setVisibility(View.GONE);
                }
            }
        };
        // The first tick waits one second, so progress starts moving one second after the status
        // reply arrives.
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Places the payment order for the matched ride with the chosen method, then hands the order
     * data to the matching payment screen and closes this page.
     */
    public void submit(){
        String v_uid = (String)BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String)BjbusApplication.getUsermap().get("v_tel");
        // Both the stored user id and phone must be non-empty. Otherwise the user is sent to
        // LoginActivity with type "finish", and no request is sent.
        if(!"".equals(v_uid) && !"".equals(v_tel)) {
            if(payId > 0){
                Map<String,String> xmap =new TreeMap<String, String>();//升序排列
                xmap.put("v_act","v_dynamicorder");
                xmap.put("v_mid", "10001");
                xmap.put("v_id",id);
                xmap.put("v_uid",v_uid);
                xmap.put("v_tel",v_tel);
                xmap.put("v_opay",payId+"");//订单支付方式:1支付宝支付;9微信支付;
                xmap.put("v_status","1");//订单状态：1：支付订单
                String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(xmap);
                // The dialog can be dismissed by the user. Both callbacks dismiss it again before
                // handling the result.
                dialog = ProgressDialog.show(this, "请稍后", "数据加载中");
                dialog .setCancelable(true);
                HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(Throwable e) {
                        dialog .dismiss();
                        HttpUtils.showToast(BespeakActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                    }

                    @Override
                    public void onSucceed(String result) {
                        dialog .dismiss();
                        Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                        });
                        // "00" marks success. Any other status shows the server's v_scontent
                        // message and keeps the user on this page.
                        if("00".equals(map.get("v_status"))){
                            mapxx = (Map<String,Object>)map.get("v_data");
                            if(payId==1){
                                Intent payintent = new Intent(BespeakActivity.this, AliPayActivity.class);//跳支付宝
                                HashMap<String,String> almap = new HashMap<String,String>();
                                almap.put("price",mapxx.get("price").toString());
                                almap.put("oid",mapxx.get("oid").toString());
                                almap.put("osn",mapxx.get("osn").toString());
                                almap.put("paykey",mapxx.get("paykey").toString());
                                // Only the Alipay map carries state "1". Both maps use type "28".
                                almap.put("state","1");
                                almap.put("type","28");
                                // dmap is already set here, because tv_book, the only caller of
                                // submit, becomes visible only inside the status "2" branch of
                                // query, right after dmap is assigned.
                                almap.put("busname",dmap.get("sstation")+"→"+dmap.get("estation"));
                                payintent.putExtra("almap", almap);
                                startActivity(payintent);
                                // This page is closed once the payment screen starts, and onPause
                                // removes its timers and polling.
                                finish();
                            } else if(payId == 9){//微信支付
                                Intent payintent = new Intent(BespeakActivity.this, PayActivity.class);//微信支付跳转
                                HashMap<String,String> almap = new HashMap<String,String>();
                                almap.put("price",mapxx.get("price").toString());
                                almap.put("oid",mapxx.get("oid").toString());
                                almap.put("osn",mapxx.get("osn").toString());
                                almap.put("paykey",mapxx.get("paykey").toString());
                                almap.put("type","28");
                                almap.put("busname",dmap.get("sstation")+"→"+dmap.get("estation"));
                                payintent.putExtra("almap", almap);
                                startActivity(payintent);
                                finish();
                            }
                        }else{
                            ToastUtils.makeText(BespeakActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else if(payId < 1){
                ToastUtils.makeText(BespeakActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling and the search or payment timer that onPause removed. Posting with
        // delay 0 runs them on the next loop pass.
        handler.postDelayed(obrunnable, 0);
        if(ispaybool){
            handler.postDelayed(runnable, 0);
        }else{
            handler.postDelayed(payrunnable, 0);
        }
    }
    /**
     * Fetches the current status of the order and updates the page according to dmap's "status".
     * Only the "1" and "2" branches post obrunnable again, so any other status, a non-"00" reply
     * or a failed request ends polling until onResume posts it again.
     */
    public void query(){
        String v_uid = (String)BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String)BjbusApplication.getUsermap().get("v_tel");
        if(!"".equals(v_uid) && !"".equals(v_tel)) {
            Map<String,String> xmap =new TreeMap<String, String>();//升序排列
            xmap.put("v_act","v_dynamicstatus");
            xmap.put("v_mid", "10001");
            xmap.put("v_uid",v_uid);
            xmap.put("v_tel",v_tel);
            xmap.put("v_id",id);
            String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(xmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(BespeakActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                }

                @Override
                public void onSucceed(String result) {
                    //将json字符串转换成Map
                    Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if("00".equals(map.get("v_status"))){
                        // sstation, estation, stime and num are shown for every status. The later
                        // branches read further keys such as price, prime, paytips, yhxx, maxtime
                        // and crentime.
                        dmap = (Map<String,String>) map.get("v_data");
                        tv_where.setText(dmap.get("sstation")+"→"+dmap.get("estation"));
                        tv_time.setText("出发时间："+dmap.get("stime"));
                        tv_num.setText("预约座位："+dmap.get("num")+"座");
                        if("2".equals(dmap.get("status"))){  //支付订单

                            if(ispaybool){
                                ispaybool = false;
                                // crentime is parsed with Integer.parseInt, so a non-numeric or
                                // empty value throws NumberFormatException here.
                                mCurrentProgress = Integer.parseInt(dmap.get("crentime"));
                                paytime();
                            }
                            tv_tips.setText(dmap.get("paytips"));
                            whorlVie.stop();
                            avi.hide();
                            tv_book.setVisibility(View.VISIBLE);
                            // The search timer is removed because it also writes mCurrentProgress
                            // and would otherwise fight the countdown.
                            handler.removeCallbacks(runnable);
                            tv_price.setText("支付金额："+dmap.get("price"));
                            tv_prime.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
                            tv_prime.setTextSize(10);
                            tv_prime.setText(dmap.get("prime"));
                            line_main.setVisibility(View.VISIBLE);
                            tv_title.setText("订单支付");
                            // The coupon line appears only when yhxx is not empty, and it is
                            // hidden again on a later reply that has no coupon.
                            if(!"".equals(dmap.get("yhxx"))){
                                tv_ticket.setText("订单用券："+dmap.get("yhxx"));
                                tv_ticket.setVisibility(View.VISIBLE);
                            }else{
                                tv_ticket.setVisibility(View.GONE);
                            }
                            // Polling continues during payment, so a later server status such as
                            // "30" can still end the page.
                            handler.postDelayed(obrunnable, 5000);
                            tv_owait.setVisibility(View.GONE);
                        }else if("1".equals(dmap.get("status"))){//搜索订单
                            if(bool) {
                                bool = false;
                                // Example: a maxtime of "600" gives a 600-tick (10 minute) search
                                // limit. An empty maxtime falls back to 180000 ticks.
                                if("".equals(dmap.get("maxtime"))){
                                    mTotalProgress=180000;
                                    mTasksView.setmTotalProgress(mTotalProgress);
                                }else {
                                    mTotalProgress=Integer.parseInt(dmap.get("maxtime"));
                                    mTasksView.setmTotalProgress(mTotalProgress);
                                }

                                // Seeding from crentime resumes the count at the time already
                                // waited, so reopening the page does not restart the timer at
                                // zero.
                                mCurrentProgress = Integer.parseInt(dmap.get("crentime"));
                                runable();
                            }
                            tv_tips.setText(dmap.get("paytips"));
                            handler.postDelayed(obrunnable, 5000);
                            tv_owait.setVisibility(View.VISIBLE);
                        }else if("3".equals(dmap.get("status"))){
                            whorlVie.stop();
                            avi.hide();
                            tv_cancel.setText("暂无小伙伴与你同行，请选择其他出行方式");
                            handler.removeCallbacks(obrunnable);
                            handler.removeCallbacks(runnable);
                            line_main.setVisibility(View.GONE);
                            line_time.setVisibility(View.VISIBLE);
                            tv_ocancel.setVisibility(View.GONE);
                            tv_book.setVisibility(View.GONE);
                            handler.removeCallbacks(payrunnable);
                            tv_owait.setVisibility(View.GONE);
                        }else if("32".equals(dmap.get("status"))){//失败

                            whorlVie.stop();
                            avi.hide();

                            tv_ocancel.setVisibility(View.GONE);
                            tv_cancel.setText("你选择的区域不在运营区域内，系统已经取消此次出行需求，请重新选择其他区域");
                            handler.removeCallbacks(runnable);
                            handler.removeCallbacks(payrunnable);
                            tv_book.setVisibility(View.GONE);
                            line_main.setVisibility(View.GONE);
                            line_time.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(obrunnable);
                            tv_owait.setVisibility(View.GONE);
                        }else if("30".equals(dmap.get("status"))){

                            whorlVie.stop();
                            avi.hide();

                            tv_ocancel.setVisibility(View.GONE);
                            tv_cancel.setText("支付超时，请重新提交需求");
                            handler.removeCallbacks(payrunnable);
                            line_main.setVisibility(View.GONE);
                            line_time.setVisibility(View.VISIBLE);
                            tv_book.setVisibility(View.GONE);
                            handler.removeCallbacks(obrunnable);
                            tv_owait.setVisibility(View.GONE);
                        }
                    }else{
                        // A non-"00" reply also stops polling, so the page no longer updates until
                        // onResume posts obrunnable again.
                        handler.removeCallbacks(obrunnable);
                        ToastUtils.makeText(BespeakActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        }
    }
    /**
     * Stops polling and the search timer, then sends the order request with v_status "2". On
     * success it adopts the returned id and restarts the search timer from zero. It does not post
     * obrunnable again, so status polling stays stopped.
     */
    public void onload(){

        handler.removeCallbacks(obrunnable);
        handler.removeCallbacks(runnable);
        String v_uid = (String)BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String)BjbusApplication.getUsermap().get("v_tel");
        if(!"".equals(v_uid) && !"".equals(v_tel)) {
            Map<String,String> xmap =new TreeMap<String, String>();//升序排列
            xmap.put("v_act","v_dynamicorder");
            xmap.put("v_mid", "10001");
            xmap.put("v_uid",v_uid);
            xmap.put("v_tel",v_tel);
            xmap.put("v_id",id);
            xmap.put("v_status","2");
            String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(xmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(BespeakActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                }

                @Override
                public void onSucceed(String result) {
                    Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if("00".equals(map.get("v_status"))){
                        Map<String,String> xxmap = (Map<String,String>)map.get("v_data");
                        // Later status and cancel requests use this new id.
                        id = xxmap.get("id").toString();
                        mCurrentProgress = 0;
                        runable();
                    }else{
                        handler.removeCallbacks(obrunnable);
                        ToastUtils.makeText(BespeakActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        }
    }
    /**
     * Runs after the user confirms the cancel dialog. It asks the server to cancel the order
     * identified by id.
     */
    public void cancle(){
        String v_uid = (String)BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String)BjbusApplication.getUsermap().get("v_tel");
        if(!"".equals(v_uid) && !"".equals(v_tel)) {
            Map<String,String> xmap =new TreeMap<String, String>();//升序排列
            xmap.put("v_act","v_dynamiccancel");
            xmap.put("v_mid", "10001");
            xmap.put("v_uid",v_uid);
            xmap.put("v_tel",v_tel);
            xmap.put("v_id",id);
            String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(xmap);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(BespeakActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                }

                @Override
                public void onSucceed(String result) {
                    Map<String,Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                    });
                    if("00".equals(map.get("v_status"))){
                        Map<String,String> xmap = (Map<String,String>)map.get("v_data");
                        // The page closes only when isuse is "1". Any other value leaves the page,
                        // polling and timers running unchanged.
                        if("1".equals(xmap.get("isuse").toString())){
                            handler.removeCallbacks(obrunnable);
                            handler.removeCallbacks(runnable);
                            tv_cancel.setText("已取消");
                            finish();
                        }
                    }else{
                        // A non-"00" reply stops polling but leaves the page open and shows the
                        // server's message.
                        handler.removeCallbacks(obrunnable);
                        ToastUtils.makeText(BespeakActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
        }
    }
    /**
     * Removes all three callbacks so no timer ticks or request fires while the page is hidden.
     * onResume restarts polling and either the search timer or, once payment has started, the
     * payment countdown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(obrunnable);
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(payrunnable);
    }
}
