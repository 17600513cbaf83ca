/*
 * Fetches the user's group orders from the server and lists them; tapping a row opens
 * TrainTwoInfoActivity with that order's id. onCreate binds the team_orders layout, the back
 * button and the list, calls getLine, and then attaches the item click listener. getLine sends
 * sorted parameters, built from BjbusApplication's user map, through HttpUtils while a cancelable
 * progress dialog is shown. When v_status is "00" it stores v_data in listMap and hands it to
 * GroupAdapter. The click handler and the adapter read the same listMap, so each row position
 * points straight at its entry.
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
import android.widget.AdapterView;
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
import com.quadador.wangfei.product.train.TrainTwoInfoActivity;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

    /**
     * 集体订单页面
     */
    @SuppressWarnings({"unchecked"})
public class TeamOrderActivity extends Activity {
    private ImageButton leftButton;
    // 标题
    private TextView listtitle;
    // Null until the first successful response; the click handler indexes it by row position.
    private List<Map<String, String>> listMap;
    private GroupAdapter groupdapter;
    private ListView line_list;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_orders);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // 设置标题
        listtitle = (TextView) findViewById(R.id.listtitle);
        listtitle.setText("集体订单");

        line_list = (ListView) findViewById(R.id.line_list);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamOrderActivity.this.finish();
            }
        });

        // Returns as soon as the request is sent; the list stays empty until the success callback
        // sets the adapter.
        getLine();

        // Attached before any rows exist; clicks become possible only once listMap has been filled
        // and shown.
        line_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(TeamOrderActivity.this,
                        TrainTwoInfoActivity.class);
                // Looks up the order's id by position; this works because the adapter shows
                // listMap entries in the same order.
                intent.putExtra("id", listMap.get(position).get("id"));
                startActivity(intent);
            }

        });
    }

    // 获取订单
    public void getLine() {
        // Both values are cast from the shared user map, so they must be Strings.
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // A TreeMap iterates in sorted key order, so getUrl receives v_act, v_mid, v_tel, v_type,
        // v_uid.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "v_dzorder");// 订单
        map.put("v_mid", "10001");
        map.put("v_uid", uid);
        map.put("v_tel", tel);
        map.put("v_type", "1");
        String url = CommonUtil.iterserver
                + "?"
                + CommonUtil.getUrl(map);
        // Shown before the request; the user may cancel it with the back key while the request is
        // still running.
        pDialog = ProgressDialog.show(TeamOrderActivity.this, "请稍后",
                "数据加载中");
        pDialog.setCancelable(true);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onFailed(Throwable paramThrowable) {
                // Failure closes the dialog and shows a toast built by HttpUtils.getErrMsgStr from
                // the exception message.
                pDialog.dismiss();
                HttpUtils.showToast(TeamOrderActivity.this, HttpUtils
                        .getErrMsgStr(paramThrowable.getMessage()));
            }

            @Override
            public void onSucceed(String paramString) {
                pDialog.dismiss();
                // Parses the body into a generic map; the unchecked cast of v_data below relies on
                // the class-level warning suppression.
                Map<String, Object> map = JSON.parseObject(paramString,
                        new TypeReference<Map<String, Object>>() {

                        });
                // Only a status of "00" replaces listMap and the adapter; any other status leaves
                // the list unchanged and shows no message.
                if ("00".equals(map.get("v_status"))) {
                    listMap = new ArrayList<Map<String, String>>();
                    listMap = (List<Map<String, String>>) map.get("v_data");
                    groupdapter = new GroupAdapter(listMap, TeamOrderActivity.this);
                    line_list.setAdapter(groupdapter);
                }
            }
        });
    }

    /**
     * 集体订单adapter
     */
    class GroupAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> listmap;

        public GroupAdapter(List<Map<String, String>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        public int getCount() {
            // Reflects the list given at construction; an empty v_data gives an empty list.
            return listmap.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder;

            // Inflates and looks up the four views only when nothing is recycled; otherwise it
            // reuses the ViewHolder stored in the tag.
            if (convertView == null) {

                view = LayoutInflater.from(context).inflate(
                        R.layout.team_order_item, null);
                viewHolder = new ViewHolder();
                viewHolder.et_osn = (TextView) view
                        .findViewById(R.id.et_osn);
                viewHolder.et_price = (TextView) view
                        .findViewById(R.id.et_price);
                viewHolder.et_time = (TextView) view
                        .findViewById(R.id.et_time);
                viewHolder.tv_status = (TextView) view
                        .findViewById(R.id.tv_status);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // All four values are rebound on every call, so a recycled row never keeps text from
            // an earlier order.
            viewHolder.et_osn.setText(listmap.get(position).get("osn")
                    .toString());// 单号

            viewHolder.et_price.setText(listmap.get(position).get("price")
                    .toString());
            viewHolder.et_time.setText(listmap.get(position).get("atime")
                    .toString());
            viewHolder.tv_status.setText(listmap.get(position).get("status")
                    .toString());
            return view;
        }

        private class ViewHolder {
            TextView et_osn;// 单号
            TextView et_price;// 价格
            TextView et_time;// 时间
            TextView tv_status;// 状态
        }
    }
}
