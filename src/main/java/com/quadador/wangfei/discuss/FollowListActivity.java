/*
 * Lists the items the logged-in user follows, fetched from the server with the user's id and phone
 * number from BjbusApplication's user map. onCreate and onResume each run the same login check: if
 * either value is an empty string, they open LoginActivity with type "finish" and close this
 * screen; otherwise they query. Since onResume follows onCreate, a new screen queries twice, and
 * every return to it refreshes the list. A successful response builds a FollowAdapter over the
 * returned rows, and tapping a row opens ForumActivity with that row's map.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.RoundRectImageView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FollowListActivity extends Activity {

    /**
     * Latest rows from the server; read by the item click listener when a row is tapped.
     */
    private List<Map<String, Object>> listmap;
    private FollowAdapter followadapter;
    private ListView lv_line;
    /**
     * Credentials sent with every query; read again from the user map on each resume, so a login
     * done elsewhere takes effect.
     */
    private String v_uid;
    private String v_tel;
    private ImageButton leftButton;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.follow_list);

        leftButton = (ImageButton) this.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lv_line = (ListView) findViewById(R.id.lv_line);

        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // Only empty strings send the user to log in; a null value does not match either test, so
        // the query still runs.
        if ("".equals(v_uid) || "".equals(v_tel)) {
            Intent intent2 = new android.content.Intent(
                    FollowListActivity.this, LoginActivity.class);
            // The "finish" type is passed to LoginActivity along with the redirect, and this
            // screen closes right after.
            intent2.putExtra("type", "finish");
            startActivity(intent2);
            finish();
        } else {
            query();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // Repeats the onCreate check so returning from LoginActivity, or after logging out, picks
        // up the current credentials.
        if ("".equals(v_uid) || "".equals(v_tel)) {
            Intent intent2 = new android.content.Intent(
                    FollowListActivity.this, LoginActivity.class);
            intent2.putExtra("type", "finish");
            startActivity(intent2);
            finish();
        } else {
            query();
        }
    }

    public void query() {
        // TreeMap keeps the parameters sorted by key for CommonUtil.getUrl.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_wishlist");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_type", "0");

        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);


        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onFailed(Throwable arg1) {
                HttpUtils.showToast(FollowListActivity.this, HttpUtils.getErrMsgStr(arg1.getMessage()));
            }

            @Override
            public void onSucceed(String body) {
                Map<String, Object> map = JSON.parseObject(body, new TypeReference<Map<String, Object>>() {
                });
                // A v_status of "00" means success and v_data holds the rows; any other status
                // toasts v_scontent.
                if ("00".equals(map.get("v_status"))) {

                    listmap = (List<Map<String, Object>>) map.get("v_data");
                    followadapter = new FollowAdapter(FollowListActivity.this, listmap);
                    lv_line.setAdapter(followadapter);
                    lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(android.widget.AdapterView<?> arg0,
                                                View arg1, int arg2, long arg3) {

                            android.content.Intent intent = new android.content.Intent(
                                    FollowListActivity.this, ForumActivity.class);
                            // The tapped row's map goes to ForumActivity as a Serializable extra
                            // under "map".
                            intent.putExtra("map", (Serializable) listmap.get(arg2));
                            startActivity(intent);
                        }
                    });


                } else {

                    ToastUtils.makeText(FollowListActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


    /**
     * Binds each row map to a follow_adapter view. Every row must carry type, name, info and num
     * values, because each is read with toString and a missing one throws. The adapter keeps the
     * list it was given, so a new query replaces the adapter instead of updating this one.
     */
    class FollowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<Map<String, Object>> listmap = null;

        public FollowAdapter(Context context, List<Map<String, Object>> listmap) {
            mContext = context;
            this.listmap = listmap;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the row map; callers wanting the row read listmap
            // directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @SuppressLint({"InflateParams", "RtlHardcoded"})
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled convertView already holds its ViewHolder in its tag, so the lookups below
            // run only when a new view is inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = mInflater.inflate(
                        R.layout.follow_adapter, null);
                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                viewHolder.tv_desc = (TextView) convertView
                        .findViewById(R.id.tv_desc);
                viewHolder.im_type = (RoundRectImageView) convertView
                        .findViewById(R.id.im_type);
                viewHolder.new_btn = (ImageView) convertView
                        .findViewById(R.id.new_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Types "1" to "5" each pick an icon; any other value sets no image, so a recycled
            // view keeps its previous icon.
            if ("1".equals(listmap.get(position).get("type").toString())) {
                viewHolder.im_type.setImageResource(R.drawable.tb_shangwu);
            } else if ("2".equals(listmap.get(position).get("type").toString())) {
                viewHolder.im_type.setImageResource(R.drawable.tb_zhida);
            } else if ("3".equals(listmap.get(position).get("type").toString())) {
                viewHolder.im_type.setImageResource(R.drawable.tb_jieri);
            } else if ("4".equals(listmap.get(position).get("type").toString())) {
                viewHolder.im_type.setImageResource(R.drawable.tb_xiuxian);
            } else if ("5".equals(listmap.get(position).get("type").toString())) {
                viewHolder.im_type.setImageResource(R.drawable.tb_huoche);
            }

            viewHolder.tv_name.setText(listmap.get(position).get("name").toString());
            viewHolder.tv_desc.setText(listmap.get(position).get("info").toString());

            // "num" of 0 means nothing new, so the badge is hidden
            if ("0".equals(listmap.get(position).get("num").toString())) {
                // Any num other than "0", for example "3", shows the new_btn image instead.
                viewHolder.new_btn.setImageResource(R.drawable.new_old);
                viewHolder.new_btn.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.new_btn.setImageResource(R.drawable.new_btn);
                viewHolder.new_btn.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_desc;
            private RoundRectImageView im_type;
            private ImageView new_btn;
        }
    }

}
