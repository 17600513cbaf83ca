/*
 * Shows one order's details and lets the user resume payment. It reads the order id from the
 * launching intent, requests the order from the server with a signed query, and fills the text
 * fields and passenger list from the v_llist part of the reply. The parsed order is kept in
 * listmap, which the continue-payment button later uses to build its payment map. That map goes to
 * PayActivity when payid is 9 and to AliPayActivity otherwise. The back button's behavior depends
 * on the intent's type extra.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quadador.wangfei.frame.FrameActivity;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.wxpay.PayActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.dalmevo.snail.listview.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 订单详情
 */
public class OrderInfoActivity extends Activity {

    private TextView titile;
    private TextView tv_ddh;
    private TextView tv_ddzt;
    private TextView tv_bcrq;
    private TextView tv_bcmc;
    private TextView tv_bcjg;
    private TextView tv_gmsl;
    private TextView tv_fcsj;
    private TextView tv_xj;
    private ImageButton imagebutton;
    private CustomListView lv_ccrxx;
    private ProgressDialog Pdialog;
    /**
     * Order map taken from v_llist of the server reply. It stays null until initData's request
     * succeeds and is read by the continue-payment button.
     */
    private Map<String, Object> listmap;
    /**
     * Continue-payment button. Only initData makes it visible, and never hides it again.
     */
    private Button bt_jxzf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_info);
        // textview绑定
        tv_ddh      = (TextView) findViewById(R.id.tv_ddh);
        tv_ddzt     = (TextView) findViewById(R.id.tv_ddzt);
        tv_bcrq     = (TextView) findViewById(R.id.tv_bcrq);
        tv_bcmc     = (TextView) findViewById(R.id.tv_bcmc);
        tv_bcjg     = (TextView) findViewById(R.id.tv_bcjg);
        tv_gmsl     = (TextView) findViewById(R.id.tv_gmsl);
        tv_fcsj     = (TextView) findViewById(R.id.tv_fcsj);
        tv_xj       = (TextView) findViewById(R.id.tv_xj);
        titile      = (TextView) findViewById(R.id.tv_title);

        bt_jxzf = (Button) findViewById(R.id.bt_jxzf);
        imagebutton = (ImageButton) findViewById(R.id.leftButton);

        //listView 绑定
        lv_ccrxx = (CustomListView) findViewById(R.id.lv_ccrxx);

        titile.setText("订单详情");

        imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With type zfdd, back opens FrameActivity instead of just closing this screen.
                // Extras must be present, because getExtras() is dereferenced directly.
                if ("zfdd".equals(getIntent().getExtras().getString("type"))) {
                    startActivity(new Intent(OrderInfoActivity.this, FrameActivity.class));
                } else {
                    finish();
                }
            }
        });

        bt_jxzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listmap lookup below is dereferenced with toString(), so the order must
                // have loaded with these keys present. The price is read from tv_xj, which
                // initData filled from oprice.
                Map<String, String> map = new HashMap<String, String>();
                map.put( "out_trade_no", listmap.get("ordersn").toString());
                map.put( "subject"      , listmap.get("otitle").toString());
                map.put( "body"         , listmap.get("otitle").toString());
                map.put( "price"        , tv_xj.getText().toString());
                map.put( "pay_time"     , listmap.get("optime").toString());
                map.put( "oid"          , getIntent().getExtras().getString("oid"));
                map.put( "osn"          , listmap.get("osn").toString());
                map.put( "busname"      , listmap.get("gname").toString());

                if ("9".equals(listmap.get("payid"))) {
                    // A missing wxulr, or the literal text null, shows a warning toast, but
                    // PayActivity is still started with an empty wxulr.
                    if (listmap.get("wxulr")==null||"null".equals(listmap.get("wxulr").toString())) {
                        Toast.makeText(OrderInfoActivity.this, "订单信息有误，请重新下单", Toast.LENGTH_LONG).show();
                        map.put( "wxulr"        , "");
                    }else{
                        map.put( "wxulr"        , listmap.get("wxulr").toString());
                    }
                    map.put("state"             , "9");
                    map.put("paykey"            , "");
                    Intent intent = new Intent(OrderInfoActivity.this, PayActivity.class);
                    // Both payment screens receive the same HashMap as a Serializable extra under
                    // almap.
                    intent.putExtra("almap",(Serializable)map);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(OrderInfoActivity.this, AliPayActivity.class);
                    intent.putExtra("almap",(Serializable)map);
                    startActivity(intent);
                }
            }
        });

        initData();

    }

    public void initData() {
        Pdialog = ProgressDialog.show(OrderInfoActivity.this, "请稍等", "数据加载中");
        // The dialog is cancelable, so the user can dismiss it while the request is still running.
        Pdialog.setCancelable(true);

        SharedPreferences sp = Utils.getSharedPreferences(OrderInfoActivity.this);
        String v_uid        = sp.getString("v_uid","");
        // For v_uid 42 and oid 7 this yields v_mid=YOUR_PARTNER_ID&v_uid=42&v_oid=7. If no v_uid
        // was stored, that parameter is sent empty.
        String reqStr       = "v_mid=YOUR_PARTNER_ID&v_uid="+v_uid+"&v_oid="+getIntent().getExtras().getString("oid");
        String key          = "&v_key=YOUR_SIGN_KEY";
        // The sign key is appended only to the hashed text. The URL carries just the query plus
        // v_signMsg.
        String reqMd5       = CommonUtil.getMd5Str(reqStr+key);
        String urlString    = "http://custom.transit.example/MInterface/OInfo.php?" + reqStr + "&v_signMsg=" + reqMd5;

        HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                Pdialog.dismiss();

                Map<String, Object> map = JSON.parseObject(content, new TypeReference<Map<String, Object>>() {});

                // The whole order lives under v_llist of the reply. Keeping it in listmap lets the
                // payment button reuse it.
                listmap = (Map<String, Object>) map.get("v_llist");

                tv_ddh.setText(listmap.get("osn").toString());
                String styet    = listmap.get("ostyle").toString();
                String opay     = listmap.get("opay").toString();
                String styets   = "";
                String opays    = "";

                // ostyle 0 to 4 become undetermined, paid successfully, cancelled, invalid and
                // refunded. Any other value leaves styets empty.
                if ("0".equals(styet)) {
                    styets = "未确定";
                } else if ("1".equals(styet)) {
                    styets = "支付成功";
                } else if ("2".equals(styet)) {
                    styets = "取消";
                } else if ("3".equals(styet)) {
                    styets = "无效";
                } else if ("4".equals(styet)) {
                    styets = "退款";
                }

                // Only opay 2 counts as paid. Every other value, including unexpected ones, shows
                // as unpaid.
                if ("2".equals(opay)) {
                    opays = "已付款";
                } else {
                    opays = "未付款";
                }

                // refund_str is concatenated without toString(), so a missing key prints as the
                // text null instead of throwing.
                tv_ddzt.setText(""+ opays + " " + styets + "  " + listmap.get("refund_str"));
                tv_bcrq.setText(listmap.get("bdate").toString());
                tv_bcmc.setText(listmap.get("gname").toString());
                tv_bcjg.setText(listmap.get("gprice").toString());
                tv_gmsl.setText(listmap.get("gnum").toString());
                tv_fcsj.setText(listmap.get("bstime").toString());
                tv_xj.setText(listmap.get("oprice").toString());

                // The button appears only for an undetermined order (ostyle 0) whose opay is not
                // 2. For example, ostyle 0 with opay 1 shows it, while ostyle 1 with opay 2 does
                // not.
                if ("0".equals(styet)&&!"2".equals(listmap.get("opay").toString())) {
                    bt_jxzf.setVisibility(View.VISIBLE);
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                // The passengers come from the oblist entry of the order and are displayed through
                // MyLvAdapter.
                List<Map<String, Object>> listln = (List<Map<String, Object>>) listmap.get("oblist");
                MyLvAdapter myadapter = new MyLvAdapter(listln, OrderInfoActivity.this);
                lv_ccrxx.setAdapter(myadapter);
            }

            @Override
            public void onFailure(Throwable arg0) {
                // Any failure closes the dialog, shows a timeout toast and closes the screen,
                // whatever the actual cause.
                Pdialog.dismiss();
                Toast.makeText(OrderInfoActivity.this, "请求超时", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFinish() {

            }

        });
    }
}
