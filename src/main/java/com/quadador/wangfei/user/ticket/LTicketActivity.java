/*
 * Lists the user's tickets of one ticket kind, with a two-state toggle and a name search, and
 * opens a ticket's detail page on tap. The kind arrives as the tmap extra from LTTicketActivity:
 * its name sets the title and its type filters each request. Each toggle change, search and resume
 * calls query. query sends uid, phone, type, rstatus and an optional key to the server and, on
 * success, replaces listmap and attaches a fresh TicketAdapter. The adapter reads listmap for each
 * row and passes the ticket's posn and ptel, plus the kind name, to WTicketActivity.
 */
package com.quadador.wangfei.user.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 我要坐车-加载所选车型车票列表
 */
public class LTicketActivity extends Activity {

    /**
     * Kind chosen on the previous screen, with keys id, type and name; only type and name are read
     * here.
     */
    HashMap<String, String> tmap = null;

    private ImageButton leftButton = null;

    private ListView order_listview = null;

    private List<Map<String, Object>> listmap = null;

    private TicketAdapter adapter;

    private Button bt_new;
    private Button bt_old;
    private TextView tv_result;

    private EditText et_searchcpmc;
    private TextView bt_cx;

    private TextView tv_title;

    /**
     * Toggle state sent as v_status: "0" for the bt_new side and "1" for the bt_old side. It
     * persists across searches and resumes, so a search runs within the selected side.
     */
    private String rstatus = "0";

    private String v_uid, v_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_olist);
        Intent intent = getIntent();
        // The tmap extra is required, because the title and every query read its name and type.
        tmap = (HashMap<String, String>) intent.getSerializableExtra("tmap");
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(tmap.get("name") + "乘车票");
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_result = findViewById(R.id.tv_result);
        tv_result.setVisibility(View.GONE);
        bt_new = findViewById(R.id.bt_new);
        bt_old = findViewById(R.id.bt_old);
        // bt_new starts with white text, the look it gets when selected, since rstatus starts at
        // "0".
        bt_new.setTextColor(getResources().getColor(R.color.white));
        bt_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected button gets line_uncheck_shape and white text, and the other gets
                // line_check_shape and black text; bt_old's handler mirrors this.
                bt_old.setBackgroundResource(R.drawable.line_check_shape);
                bt_new.setBackgroundResource(R.drawable.line_uncheck_shape);
                bt_old.setTextColor(getResources().getColor(R.color.black));
                bt_new.setTextColor(getResources().getColor(R.color.white));
                rstatus = "0";
                // Switching sides drops any search key, because query gets an empty name, although
                // the text in the search box is left as it is.
                query("", rstatus);
            }
        });

        bt_old.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bt_new.setBackgroundResource(R.drawable.line_check_shape);
                bt_old.setBackgroundResource(R.drawable.line_uncheck_shape);
                bt_new.setTextColor(getResources().getColor(R.color.black));
                bt_old.setTextColor(getResources().getColor(R.color.white));
                rstatus = "1";
                query("", rstatus);
            }
        });

        et_searchcpmc = findViewById(R.id.et_searchcpmc);
        bt_cx = findViewById(R.id.bt_cx);
        order_listview = (ListView) findViewById(R.id.order_listview);
        bt_cx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search text is trimmed. If it trims to empty, query omits v_key and lists the
                // whole side.
                String searchName = et_searchcpmc.getText().toString().trim();
                query(searchName, rstatus);
            }
        });
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // Only empty strings trigger login; the list views are already set up above.
        if (("").equals(v_uid) || ("").equals(v_tel)) {
            Intent it = new Intent(LTicketActivity.this, LoginActivity.class);
            // The login screen is told "finish"; when this activity comes back to the front,
            // onResume runs the query with the re-read user values.
            it.putExtra("type", "finish");
            startActivity(it);
        } else {
            query("", rstatus);
        }
    }

    /**
     * Runs after onCreate as well as after returning from another screen, so on first display the
     * list request is sent from both places. It re-reads uid and phone from the application user
     * map before querying, which picks up values set while another screen was in front. The query
     * keeps the current rstatus but no search key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        query("", rstatus);
    }

    /**
     * Requests v_itickets and rebuilds the list from the reply; callers supply the search key
     * (empty for none) and the toggle state. Keys sit in a TreeMap, so they are iterated in sorted
     * order when CommonUtil.getUrl builds the query string. Each successful reply replaces listmap
     * and the adapter, so when requests overlap, the last reply to arrive decides what is shown.
     */
    public void query(final String name, final String status) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_itickets");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_type", tmap.get("type"));
        params.put("v_status", status);
        if (!("").equals(name)) {
            params.put("v_key", name);
        }
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(final Throwable e) {
                        // Failure only shows a toast; listmap and the current adapter stay as they
                        // were.
                        HttpUtils.showToast(LTicketActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                    }

                    @Override
                    public void onSucceed(String result) {
                        Map<String, Object> resultMap = JSON.parseObject(result,
                                new TypeReference<Map<String, Object>>() {
                                });
                        if (("00").equals(resultMap.get("v_status"))) {
                            listmap = new ArrayList<Map<String, Object>>();
                            listmap = (List<Map<String, Object>>) resultMap.get("v_data");
                            // An empty result shows the message and detaches the previous
                            // adapter.
                            if (listmap == null || listmap.size() == 0) {
                                order_listview.setAdapter(null);
                                tv_result.setText("无查询结果");
                                tv_result.setVisibility(View.VISIBLE);
                            } else {
                                tv_result.setVisibility(View.GONE);
                                adapter = new TicketAdapter(LTicketActivity.this);
                                order_listview.setAdapter(adapter);
                            }
                        } else {
                            // Any status other than "00" shows the server's v_scontent text in
                            // tv_result and leaves the list adapter in place.
                            tv_result.setText(resultMap.get("v_scontent").toString());
                            tv_result.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    class TicketAdapter extends BaseAdapter {
        private Context context;

        public TicketAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // This adapter is attached only when listmap is non-null and non-empty, so at that
            // point the count is at least one.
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
                        R.layout.ticket_item, null);
                h = new ViewHolder();
                h.tv_ddh = (TextView) view.findViewById(R.id.tv_ddh);
                h.tv_cphone = (TextView) view.findViewById(R.id.tv_cphone);
                h.tv_scdd = (TextView) view.findViewById(R.id.tv_scdd);
                h.tv_ccrq = (TextView) view.findViewById(R.id.tv_ccrq);
                h.tv_stips = (TextView) view.findViewById(R.id.tv_stips);
                h.iv_syqk = (ImageView) view.findViewById(R.id.iv_syqk);
                h.tinfo = (LinearLayout) view.findViewById(R.id.ticketinfo);
                view.setTag(h);
            } else {
                h = (ViewHolder) view.getTag();
            }
            // posn and ptel are read with toString, so each row in v_data needs both keys. parea
            // and pstime are optional and are rendered as HTML when present.
            h.tv_ddh.setText(listmap.get(index).get("posn").toString());
            h.tv_cphone.setText(listmap.get(index).get("ptel").toString());
            if (listmap.get(index).get("parea") != null) {
                h.tv_scdd.setText(Html.fromHtml(listmap.get(index).get("parea").toString()));
            }
            if (listmap.get(index).get("pstime") != null) {
                h.tv_ccrq.setText(Html.fromHtml(listmap.get(index).get("pstime").toString()));
            }
            // Type "6" changes the tips caption to the drop-off place label.
            if ("6".equals(tmap.get("type"))) {
                h.tv_stips.setText("下车地点：");
            }
            // pstate "1" shows wsy, "2" shows ysy, and every other value, including any unknown
            // code, shows ygq.
            String state = listmap.get(index).get("pstate").toString();
            if ("1".equals(state)) {
                h.iv_syqk.setImageResource(R.drawable.wsy);
            } else if ("2".equals(state)) {
                h.iv_syqk.setImageResource(R.drawable.ysy);
            } else {
                h.iv_syqk.setImageResource(R.drawable.ygq);
            }
            h.tinfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row from listmap at click time. WTicketActivity reads the posn,
                    // ptel and name extras to build its page request and title.
                    Map<String, Object> map = listmap.get(index);
                    Intent intent = new Intent(LTicketActivity.this,
                            WTicketActivity.class);
                    intent.putExtra("posn", map.get("posn").toString());
                    intent.putExtra("ptel", map.get("ptel").toString());
                    intent.putExtra("name", tmap.get("name"));
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView tv_ddh;
            TextView tv_cphone;
            TextView tv_scdd;
            TextView tv_ccrq;
            TextView tv_stips;
            ImageView iv_syqk;
            LinearLayout tinfo;
        }
    }
}
