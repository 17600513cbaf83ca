/*
 * Shows the list of ticket types for a logged-in user and lets them open one. onCreate reads the
 * stored uid and either sends the user to LoginActivity or calls getInfo. getInfo fetches the
 * types asynchronously and, on a "00" status, stores the rows in listmap and attaches
 * MyLticketAdapter, which reads listmap directly. Tapping a row passes that row's id, type and
 * name to LTicketActivity.
 */
package com.dalmevo.bjbus.ticket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 定制公交乘车票类型列表
 */
public class LTTicketActivity extends BaseThemeActivity {
    private ProgressDialog pDialog;
    private ListView lv_ticket;
    private MyLticketAdapter listadapter;
    /**
     * Filled from shared preferences in onCreate; an empty value means nobody is logged in.
     */
    private String v_uid = "";//用户标识

    /**
     * Rows from the response's v_data array, each read by the adapter for name, id and type; stays
     * null until a successful response.
     */
    List<Map<String, Object>> listmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_list);
        lv_ticket = (ListView) findViewById(R.id.lv_ticket);
        v_uid = Utils.getSharedPreferences(context).getString("v_uid", "");
        // Only an empty stored uid sends the user to the login screen, tagged with type "sy"; this
        // activity stays behind it in the back stack and loads nothing.
        if ("".endsWith(v_uid) || v_uid == null) {
            Intent intent = new Intent(LTTicketActivity.this, LoginActivity.class);
            intent.putExtra("type", "sy");
            startActivity(intent);
        } else {
            getInfo();
        }
    }

    /**
     * 获取所有票的类型的接口,接口名称v_tickettype
     */
    public void getInfo() {
        // A TreeMap keeps the request parameters in ascending key order when Utils.getUrl turns
        // them into the query string.
        Map<String, String> tmap = new TreeMap<>();
        tmap.put("v_act", "v_tickettype");
        tmap.put("v_mid", "10001");
        String url = "http://api.example/api/Interface.php?" + Utils.getUrl(tmap);
        pDialog = ProgressDialog.show(context, "请稍后", "数据加载中");
        // Cancelable lets the user dismiss the dialog with back; the request keeps running and
        // onSuccess can still fill the list.
        pDialog.setCancelable(true);
        HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                pDialog.dismiss();
                Map<String, Object> map = JSON.parseObject(arg0,
                        new TypeReference<Map<String, Object>>() {
                        });
                // Any status other than "00" leaves the dialog dismissed and the list empty, with
                // no message.
                if ("00".equals(map.get("v_status"))) {
                    listmap = new ArrayList<Map<String, Object>>();
                    listmap = (List<Map<String, Object>>) map.get("v_data");
                    listadapter = new MyLticketAdapter(LTTicketActivity.this);
                    lv_ticket.setAdapter(listadapter);
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                // A failed request shows a timeout toast and closes the screen, returning the user
                // to the previous one.
                pDialog.dismiss();
                Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
                LTTicketActivity.this.finish();
            }
        });
    }

    /**
     * 定制公交票列表适配
     */
    class MyLticketAdapter extends BaseAdapter {
        private Context context;

        @Override
        public int getCount() {
            // Relies on listmap being set; the adapter is only built after onSuccess has assigned
            // it.
            return listmap.size();
        }

        public MyLticketAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int index, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ticket_list_item, null);
                holder = new ViewHolder();
                holder.et_cplx = (TextView) convertView.findViewById(R.id.et_cplx);
                holder.xlxx = (RelativeLayout) convertView.findViewById(R.id.xlxx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.et_cplx.setText(listmap.get(index).get("name").toString());
            // The listener is replaced on every bind, so a recycled row opens the item at its
            // current index, not the one it first showed.
            holder.xlxx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LTTicketActivity.this,
                            LTicketActivity.class);
                    // A HashMap is Serializable, which putExtra needs; LTicketActivity reads it
                    // back under "tmap", using type for its query and name for its title.
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("id", listmap.get(index).get("id").toString());
                    maps.put("type", listmap.get(index).get("type").toString());
                    maps.put("name", listmap.get(index).get("name").toString());
                    intent.putExtra("tmap", maps);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView et_cplx;
            RelativeLayout xlxx;
        }
    }

    @Override
    public int setThemeType() {
        return 1;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 10 re-runs getInfo; other codes are ignored.
            switch (msg.what) {
                case 10:
                    getInfo();
                    break;

                default:
                    break;

            }
        }
    };

    @Override
    public String setTitle() {
        return "定制公交乘车票";
    }
}
