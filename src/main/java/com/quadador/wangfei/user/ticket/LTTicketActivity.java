/*
 * Shows the list of ticket kinds and marks the kinds the signed-in user already holds. On create
 * it reads the user's uid and phone from the application's user map. If either is empty it opens
 * the login screen; otherwise yzh asks the server for the user's tickets and folds their types
 * into a comma-delimited string. Only when that request succeeds does the handler call getInfo,
 * which fetches all ticket kinds, fills listmap and attaches the adapter. The adapter reads
 * listmap and ticketString for each row, and a tap on a row opens LTicketActivity for that kind.
 */
package com.quadador.wangfei.user.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我要坐车-车票页面加载
 */
public class LTTicketActivity extends Activity {

    private TextView tv_title;

    private ImageButton leftButton;

    private ListView lv_ticket;

    /**
     * Ticket kinds from the v_tickettype reply; each map is read for name, type and id. It stays
     * null until getInfo succeeds, and the adapter is only created after it is set.
     */
    List<Map<String, Object>> listmap = null;

    private MyLticketAdapter listadapter;

    private ProgressDialog pDialog;

    private String v_uid, v_tel;

    /**
     * Raw detail list from the v_ihticket reply; only its type entries are read, to build
     * ticketString.
     */
    List<Map<String, String>> ticketMap;

    /**
     * Types the user holds, wrapped in commas: with detail types 3 and 6 it grows from "," to
     * ",3," and then to ",3,6,". The leading comma lets every type be matched as ",type,", so type
     * 1 does not match inside ",12,".
     */
    String ticketString = ",";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_list);
        lv_ticket = findViewById(R.id.lv_ticket);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的车票");
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both values come from the shared application user map, and an empty string for either is
        // treated as not logged in.
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        if (("").equals(v_uid) || ("").equals(v_tel)) {
            Intent intent = new Intent(LTTicketActivity.this, LoginActivity.class);
            intent.putExtra("type", "sy");
            // The login screen is started with type "sy" and no ticket request is made here. This
            // activity has no onResume reload, so the list is only ever filled by yzh from
            // onCreate.
            startActivity(intent);
        } else {
            yzh();
        }
    }

    /**
     * 通过用户uid检查已有车票，用于标记那几种车票可以启用。
     */
    public void yzh() {
        // Keys go into a TreeMap, so they are iterated in sorted order when CommonUtil.getUrl
        // turns them into the query string.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_ihticket");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {

                    @Override
                    public void onFailed(final Throwable e) {
                        // On failure only a toast appears and getInfo is never reached, so the
                        // list of kinds stays empty.
                        HttpUtils.showToast(LTTicketActivity.this,
                                HttpUtils.getErrMsgStr(e
                                        .getMessage()));
                    }

                    @Override
                    public void onSucceed(String result) {
                        Map<String, Object> resultMap = JSON.parseObject(result,
                                new TypeReference<Map<String, Object>>() {
                                });
                        // Any v_status other than "00" is passed over without a message, which
                        // likewise leaves the list unloaded.
                        if (("00").equals(resultMap.get("v_status"))) {
                            Map<String, Object> m = (Map<String, Object>) resultMap.get("v_data");
                            ticketMap = (List<Map<String, String>>) m.get("detail");
                            // Appends each held type plus a trailing comma, which keeps the
                            // ",type," pattern that the adapter searches for.
                            for (int i = 0; i < ticketMap.size(); i++) {
                                ticketString = ticketString + ticketMap.get(i).get("type") + ",";
                            }
                            // getInfo starts only after ticketString is complete, so rows never
                            // render before the held types are known. The call goes through the
                            // handler rather than calling getInfo directly.
                            handler.sendEmptyMessage(10);
                        }
                    }
                });
    }

    /**
     * Created as a field of the activity, so it is bound to the main looper. Message 10 is the
     * only code it acts on, and it starts getInfo.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    getInfo();
                    break;
            }
        }
    };

    public void getInfo() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_tickettype");
        params.put("v_mid", "10001");
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        // The dialog is cancelable, so the user can dismiss it while the request is still running;
        // both callbacks dismiss it.
        pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
        pDialog.setCancelable(true);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {

                    @Override
                    public void onFailed(final Throwable e) {
                        pDialog.dismiss();
                        HttpUtils.showToast(LTTicketActivity.this,
                                HttpUtils.getErrMsgStr(e
                                        .getMessage()));
                        // A failed request for the kinds closes the screen after the toast.
                        finish();
                    }

                    @Override
                    public void onSucceed(String result) {
                        pDialog.dismiss();
                        Map<String, Object> resultMap = JSON.parseObject(result,
                                new TypeReference<Map<String, Object>>() {
                                });
                        if (("00").equals(resultMap.get("v_status"))) {
                            listmap = new ArrayList<Map<String, Object>>();
                            // The adapter reads listmap directly, so the field must be assigned
                            // before the adapter is built and set.
                            listmap = (List<Map<String, Object>>) resultMap.get("v_data");
                            listadapter = new MyLticketAdapter(LTTicketActivity.this);
                            lv_ticket.setAdapter(listadapter);
                        }
                    }
                });
    }

    class MyLticketAdapter extends BaseAdapter {
        private Context context;

        public MyLticketAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's listmap, which getInfo assigns before this adapter exists.
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int index, View view, ViewGroup arg2) {
            ViewHolder h = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.ticket_list_item, null);
                h = new ViewHolder();
                // Views are looked up once per inflated row and cached in the tag; recycled rows
                // take them from there.
                h.et_cplx = (TextView) view.findViewById(R.id.et_cplx);
                h.et_red = (ImageView) view.findViewById(R.id.et_red);
                h.xlxx = (RelativeLayout) view.findViewById(R.id.xlxx);
                view.setTag(h);
            } else {
                h = (ViewHolder) view.getTag();
            }
            h.et_cplx.setText(listmap.get(index).get("name").toString());
            // Rows are reused, so the marker is hidden again for a type not held.
            if (ticketString.contains("," + listmap.get(index).get("type").toString() + ",")) {
                h.et_red.setVisibility(View.VISIBLE);
            } else {
                h.et_red.setVisibility(View.GONE);
            }
            h.xlxx.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LTTicketActivity.this,
                            LTicketActivity.class);
                    // The chosen kind's id, type and name travel as a serializable HashMap under
                    // "tmap". LTicketActivity reads it back and uses it for its title and its
                    // v_type filter.
                    HashMap<String, String> tmap = new HashMap<String, String>();
                    tmap.put("id", listmap.get(index).get("id").toString());
                    tmap.put("type", listmap.get(index).get("type").toString());
                    tmap.put("name", listmap.get(index).get("name").toString());
                    intent.putExtra("tmap", tmap);
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView et_cplx;
            ImageView et_red;
            RelativeLayout xlxx;
        }
    }
}
