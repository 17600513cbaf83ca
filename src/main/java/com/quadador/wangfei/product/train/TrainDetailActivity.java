/*
 * Shows one route's details, taken either from a server reply looked up by an "id" extra or from a
 * "map" extra passed directly. Both paths end in setInfo, which fills the text fields, renders the
 * "desc" HTML in a WebView and wires a follow toggle. On the server path, setInfo runs later in
 * the request callback, so the views stay empty until the reply arrives.
 */
package com.quadador.wangfei.product.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.Map;
import java.util.TreeMap;

public class TrainDetailActivity extends Activity {
    private ImageButton leftButton;
    private TextView tv_title;
    private Map<String, Object> mapInfo;
    private TextView xlbz;
    private TextView sloop;// 始发站
    private TextView eloop;// 到达站
    private TextView price;// 价格
    private TextView btravel;// 运行时间
    private TextView startime;// 营业时间
    private TextView cposition;// 乘车位置
    private WebView desc;// 描述
    private ImageView bt_follow;
    /**
     * Holds 0 or 1, flipped by each tap on bt_follow. It only changes the icon and is not read
     * anywhere else in this class.
     */
    private int follow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.train_details);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
        // An "id" extra takes precedence. Without extras, or without that key, the "map" extra is
        // used directly.
        Bundle bs = getIntent().getExtras();
        if (null != bs && bs.containsKey("id")) {
            String id = bs.getString("id");
            query(id);
        } else {
            mapInfo = (Map<String, Object>) getIntent().getSerializableExtra(
                    "map");
            setInfo();
        }
    }

    /**
     * 查询线路信息
     */
    public void query(String id) { //线路id
        // TreeMap iterates its keys in sorted order, so the parameters reach getUrl sorted by
        // name. The id is sent as v_id.
        Map<String, String> param = new TreeMap<>();
        param.put("v_act", "v_traininfo");
        param.put("v_mid", "10001");
        param.put("v_id", id);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(param);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(Throwable e) {
                        // On failure only a toast is shown, and the detail views keep their layout
                        // defaults.
                        HttpUtils.showToast(TrainDetailActivity.this,
                                HttpUtils.getErrMsgStr(e.getMessage()));
                    }
                    @Override
                    public void onSucceed(String s) {
                        TypeReference<Map<String, Object>> reference = new TypeReference<Map<String, Object>>() {
                        };
                        // v_status is not checked here, so setInfo runs on whatever v_data holds.
                        // A missing v_data leaves mapInfo null, and setInfo is then skipped.
                        mapInfo = (Map<String, Object>) JSON.parseObject(s,
                                reference).get("v_data");
                        if (mapInfo == null) {
                            return;
                        }
                        setInfo();
                    }
                });

    }

    /**
     * 为控件进行赋值
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setInfo() {
        // setInfo calls toString on each of name, xlbz, sstation, estation, price, take_time,
        // operation_time, cposition and desc, so every one of these keys must be present in
        // mapInfo.
        tv_title.setText(mapInfo.get("name").toString());
        xlbz = (TextView) findViewById(R.id.tv_xlbz);
        // The note is made visible only when non-empty. Otherwise it keeps the visibility set in
        // the layout.
        if (!"".equals(mapInfo.get("xlbz").toString())) {
            xlbz.setVisibility(View.VISIBLE);
            xlbz.setText(mapInfo.get("xlbz").toString());
        }

        sloop = (TextView) findViewById(R.id.tv_sloop);
        sloop.setText("首发站：" + mapInfo.get("sstation").toString());

        eloop = (TextView) findViewById(R.id.tv_eloop);
        eloop.setText("到达站：" + mapInfo.get("estation").toString());

        price = (TextView) findViewById(R.id.tv_price);
        price.setText("单次价格：" + mapInfo.get("price").toString());

        btravel = (TextView) findViewById(R.id.tv_btravel);
        // take_time is shown as a count of minutes.
        btravel.setText("预计走行时间：" + mapInfo.get("take_time").toString() + "分钟");

        startime = (TextView) findViewById(R.id.tv_startime);
        startime.setText("营业时间：" + mapInfo.get("operation_time").toString());

        cposition = (TextView) findViewById(R.id.tv_cposition);
        cposition.setText("上车位置：" + mapInfo.get("cposition").toString());

        desc = (WebView) findViewById(R.id.wv_desc);
        WebSettings webSettings = desc.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        //关闭webview中缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 设定支持viewport
        webSettings.setUseWideViewPort(true);
        // Single-column layout together with overview mode fits wide HTML content to the screen
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // The HTML is loaded as-is, without URL decoding, and decoded as UTF-8.
        desc.loadDataWithBaseURL(null, mapInfo.get("desc").toString(), "text/html", "UTF-8", null);

        // The toggle listener is attached here, so on the "id" path it exists only after the reply
        // has been applied.
        bt_follow = (ImageView) findViewById(R.id.bt_follow);
        bt_follow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Alternates the icon and the flag between the two drawables on each tap.
                if (follow == 0) {
                    bt_follow.setImageResource(R.drawable.bt_ygz);
                    follow = 1;
                } else {
                    bt_follow.setImageResource(R.drawable.bt_wgz);
                    follow = 0;
                }
            }
        });
    }
}
