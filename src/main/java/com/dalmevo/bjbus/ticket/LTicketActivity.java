/*
 * Lists the user's tickets of one type and lets them search and open each ticket's code page.
 * onCreate reads the "tmap" extra sent by the type list, sets the title from its name and calls
 * query with an empty keyword; the search button calls query again with the trimmed text. query
 * sends the stored uid and the type to the server and replaces listmap and the adapter with the
 * rows it returns. Tapping a row opens WTicketActivity with that ticket's posn and ptel.
 */
package com.dalmevo.bjbus.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 定制公交乘车票订单列表
 */
public class LTicketActivity extends Activity {
    /**
     * Holds the extra passed under "tmap"; the title, every query and each row click read name or
     * type from it.
     */
    HashMap<String, String> map = null;
    private TextView tv_title;
    private ProgressDialog pDialog;
    private ImageButton leftButton = null;
    private EditText et_searchcpmc;
    private TextView bt_cx;
    private ListView order_listview = null;
    private TicketAdapter adapter;
    private List<Map<String, Object>> listmap = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_olist);

        //获取传递过来的数据
        map = (HashMap<String, String>) getIntent().getSerializableExtra(
                "tmap");
        tv_title = ((TextView) findViewById(R.id.tv_title));
        // A type named "A" gives the title "A乘车票".
        tv_title.setText(map.get("name") + "乘车票");
        //等待动画
        layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
        et_searchcpmc = ((EditText) findViewById(R.id.et_searchcpmc));
        bt_cx = ((TextView) findViewById(R.id.bt_cx));
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        order_listview = (ListView) findViewById(R.id.order_listview);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LTicketActivity.this.finish();
            }
        });
        bt_cx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimmed so that input of only spaces becomes "" and searches without a keyword.
                String et_searchcpm = et_searchcpmc.getText().toString().trim();
                query(et_searchcpm);
            }
        });
        // The first load runs with no keyword, so all tickets of this type are listed.
        query("");
    }

    private LinearLayout layout_wait = null;

    public void query(String searchcpmc) {
        pDialog = ProgressDialog.show(LTicketActivity.this, "请稍等", "数据加载中");
        pDialog.setCancelable(true);
        // The uid is read fresh on each query; if nothing is stored it is sent as "".
        SharedPreferences sp = Utils.getSharedPreferences(LTicketActivity.this);
        String v_uid = sp.getString("v_uid", "");
        TreeMap<String, String> resourcemap = new TreeMap<String, String>();
        resourcemap.put("action", "showCodeList");
        // The request itself is sent with GET; "method" only travels as one of the parameters
        // built into the URL.
        resourcemap.put("method", "POST");
        resourcemap.put("uid", v_uid);
        resourcemap.put("ctype", map.get("type"));
        // The keyword is added only when non-empty: query("") sends action, method, uid and ctype,
        // while query("12") also sends keyword=12.
        if (!"".equals(searchcpmc)) {
            resourcemap.put("keyword", searchcpmc);
        }
        String url = Utils.getUrlQRServer(resourcemap);
        HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                pDialog.dismiss();
                // The body is a JSON array whose first element carries the rows under "list";
                // other elements are not read.
                List<Map<String, Object>> list = JSON.parseObject(arg0,
                        new TypeReference<List<Map<String, Object>>>() {
                        });
                listmap = new ArrayList<Map<String, Object>>();
                listmap = (List<Map<String, Object>>) list.get(0).get("list");
                // With no rows a toast says so, but a new adapter is still set, so earlier results
                // disappear; getCount returns 0 for a null list.
                if (listmap == null || listmap.size() == 0) {
                    Toast.makeText(LTicketActivity.this, "无查询结果",
                            Toast.LENGTH_LONG).show();
                }
                adapter = new TicketAdapter(LTicketActivity.this);
                order_listview.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable arg0) {
                // layout_wait is hidden here and again in onFinish, which runs after either
                // outcome.
                layout_wait.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                layout_wait.setVisibility(View.GONE);

            }
        });
    }

    class TicketAdapter extends BaseAdapter {
        private Context context;

        @Override
        public int getCount() {
            // Null-checked because a response without "list" leaves listmap null while this
            // adapter is still attached.
            return listmap == null ? 0 : listmap.size();
        }

        public TicketAdapter(Context context) {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ticket_item, null);
                holder = new ViewHolder();
                holder.tv_ddh = (TextView) convertView.findViewById(R.id.tv_ddh);
                holder.tv_cphone = (TextView) convertView.findViewById(R.id.tv_cphone);
                holder.tv_scdd = (TextView) convertView.findViewById(R.id.tv_scdd);
                holder.tv_ccrq = (TextView) convertView.findViewById(R.id.tv_ccrq);
                holder.iv_syqk = (ImageView) convertView.findViewById(R.id.iv_syqk);
                holder.tinfo = (LinearLayout) convertView
                        .findViewById(R.id.ticketinfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is read with toString, so each row must carry posn, ptel, parea, pstime
            // and pstate; parea and pstime are rendered as HTML.
            holder.tv_ddh.setText(listmap.get(index).get("posn").toString());
            holder.tv_cphone.setText(listmap.get(index).get("ptel").toString());
            holder.tv_scdd.setText(Html.fromHtml(listmap.get(index).get("parea").toString()));
            holder.tv_ccrq.setText(Html.fromHtml(listmap.get(index).get("pstime").toString()));
            String opay = listmap.get(index).get("pstate").toString();
            // pstate "1" shows wsy, "2" shows ysy, and any other value, such as "3", shows ygq.
            if ("1".equals(opay)) {
                holder.iv_syqk.setImageResource(R.drawable.wsy);
            } else if ("2".equals(opay)) {
                holder.iv_syqk.setImageResource(R.drawable.ysy);
            } else {
                holder.iv_syqk.setImageResource(R.drawable.ygq);
            }
            // Set on each bind so a recycled row opens the ticket at its current index.
            holder.tinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> clickmap = listmap.get(index);
                    // WTicketActivity uses posn and ptel to request the code page and name as its
                    // title.
                    Intent intent = new Intent(LTicketActivity.this, WTicketActivity.class);
                    intent.putExtra("posn", clickmap.get("posn").toString());
                    intent.putExtra("ptel", clickmap.get("ptel").toString());
                    intent.putExtra("name", map.get("name"));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tv_ddh;
            TextView tv_cphone;
            TextView tv_scdd;
            TextView tv_ccrq;
            ImageView iv_syqk;
            LinearLayout tinfo;
        }
    }
}
