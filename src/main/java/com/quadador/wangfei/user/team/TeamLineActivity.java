/*
 * Loads the company's lines from the server and lists them, and each row links to two other
 * screens. onCreate sets up the shared team_lines layout and the back button, then getLine builds
 * sorted query parameters from the user map held by BjbusApplication. It shows a cancelable
 * progress dialog and sends the request through HttpUtils. Both callbacks dismiss the dialog; on
 * success the JSON is parsed, and when v_status is "00" its v_data list becomes the adapter's
 * rows. Each row shows name, price, stime and bsn, and its tv_people and tv_ccxx views open
 * TeamPeopleActivity and TeamDateActivity.
 */
package com.quadador.wangfei.user.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 企业线路页面
 */
    @SuppressWarnings({"unchecked"})
    public class TeamLineActivity extends Activity {
        private ImageButton leftButton;
        // 标题
        private TextView listtitle;
        // Stays null until a successful response arrives; the adapter is created only at that
        // point.
        private List<Map<String, String>> listMap;
        private GroupAdapter groupdapter;
        private ListView line_list;

        // A new dialog is shown on each getLine call and is dismissed by whichever callback runs.
        private ProgressDialog pDialog;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.team_lines);

            leftButton = (ImageButton) findViewById(R.id.leftButton);
            // 设置标题
            listtitle = (TextView) findViewById(R.id.listtitle);
            listtitle.setText("企业线路");

            line_list = (ListView) findViewById(R.id.line_list);
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TeamLineActivity.this.finish();
                }
            });

            // Called after line_list is bound, because the success callback sets the adapter on
            // it.
            getLine();
        }

        // 获取线路
        public void getLine() {
            // A TreeMap iterates its keys in sorted order, so CommonUtil.getUrl receives v_act,
            // v_mid, v_state, v_tel, v_uid in that order, whatever order they were put in.
            Map<String, String> map = new TreeMap<String, String>();
            map.put("v_act", "v_teamline");
            map.put("v_mid", "10001");
            // The String casts need the user map to hold String values under v_uid and v_tel.
            map.put("v_uid", (String) BjbusApplication.getUsermap().get("v_uid"));
            map.put("v_tel", (String) BjbusApplication.getUsermap().get("v_tel"));
            map.put("v_state", "1");
            // The query string from getUrl is appended to CommonUtil.iterserver after a "?".
            String url = CommonUtil.iterserver
                    + "?"
                    + CommonUtil.getUrl(map);
            // Shown before the request starts; setCancelable(true) lets the back key close it, and
            // nothing here ties closing it to the request.
            pDialog = ProgressDialog.show(TeamLineActivity.this, "请稍后",
                    "数据加载中");
            pDialog.setCancelable(true);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

                @Override
                public void onFailed(Throwable paramThrowable) {
                    // The dialog is dismissed before the toast; the toast text comes from
                    // HttpUtils.getErrMsgStr applied to the throwable's message.
                    pDialog.dismiss();
                    HttpUtils.showToast(TeamLineActivity.this, HttpUtils
                            .getErrMsgStr(paramThrowable.getMessage()));
                }

                @Override
                public void onSucceed(String paramString) {
                    pDialog.dismiss();
                    // Parses the body into a generic map; v_data is then cast unchecked to a list
                    // of string maps, which is why the class suppresses unchecked warnings.
                    Map<String, Object> map = JSON.parseObject(paramString,
                            new TypeReference<Map<String, Object>>() {

                            });
                    // Only a v_status of "00" changes the list; any other value leaves the screen
                    // as it was and shows no message.
                    if ("00".equals(map.get("v_status"))) {
                        listMap = new ArrayList<Map<String, String>>();
                        listMap = (List<Map<String, String>>) map.get("v_data");
                        // A new adapter is built for each successful response and replaces the old
                        // one.
                        groupdapter = new GroupAdapter(listMap,
                                TeamLineActivity.this);
                        line_list.setAdapter(groupdapter);
                    }
                }
            });
        }

        /** 线路 */
        class GroupAdapter extends BaseAdapter {
            private Context context;
            private List<Map<String, String>> listmap;

            public GroupAdapter(List<Map<String, String>> listmap,
                                Context context) {
                this.context = context;
                this.listmap = listmap;
            }

            @Override
            public int getCount() {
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
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = null;
                ViewHolder viewHolder;
                // Inflates and caches the views only for a fresh row; a recycled row gets its
                // ViewHolder back from the tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(
                            R.layout.team_line_item, null);
                    viewHolder.tv_name = (TextView) view
                            .findViewById(R.id.tv_name);
                    viewHolder.tv_price = (TextView) view
                            .findViewById(R.id.tv_price);
                    viewHolder.tv_bcxx = (TextView) view
                            .findViewById(R.id.tv_bcxx);
                    viewHolder.tv_starttime = (TextView) view
                            .findViewById(R.id.tv_starttime);
                    viewHolder.tv_people = (TextView) view
                            .findViewById(R.id.tv_people);
                    viewHolder.tv_ccxx = (TextView) view
                            .findViewById(R.id.tv_ccxx);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.tv_name.setText(listmap.get(position).get("name")
                        .toString()); // 线路名称
                // Label prefixes are added in code, so each TextView holds the label and the value
                // together.
                viewHolder.tv_price.setText("单次价格："
                        + listmap.get(position).get("price").toString()); // 价格
                viewHolder.tv_starttime.setText("发车时间："
                        + listmap.get(position).get("stime").toString()); // 发车时间
                viewHolder.tv_bcxx.setText("班次信息："
                        + listmap.get(position).get("bsn").toString()); // 班次信息

                // Listeners are set again on every bind and replace those left from an earlier
                // position on a recycled row; neither one passes row data, so every row opens the
                // same screen.
                viewHolder.tv_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TeamLineActivity.this,
                                TeamPeopleActivity.class);
                        startActivity(intent);
                    }
                });
                viewHolder.tv_ccxx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TeamLineActivity.this,
                                TeamDateActivity.class);
                        startActivity(intent);
                    }
                });

                return view;

            }

            private class ViewHolder {
                TextView tv_name;
                TextView tv_price; // 单次价格
                TextView tv_bcxx; // 班次信息
                TextView tv_starttime; // 发车时间
                TextView tv_people; // 员工信息
                TextView tv_ccxx; // 乘车信息
            }

        }
    }
