/*
 * Runs a line search for the keyword passed in the launching intent's "name" extra and shows the
 * results in two lists, one for open lines and one for new-line recruitment, with two buttons
 * switching which list is visible. onCreate wires the views and listeners, then starts
 * LoadDataAsyncTask, whose onPostExecute shows a progress dialog and sends a signed GET request
 * through the shared HttpUtil client. The response handler fills list_map and list_mapxxzm and
 * attaches a MyLvAdapter to each list view. The item click listeners later index those same lists,
 * so each list and its adapter must stay in step.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseActivity;
import com.dalmevo.bjbus.widget.viewLeft.ExpandTabView;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路查询
 *
 */
public class BusLinesSerch extends BaseActivity { // 线路查询

    /**
     * Created in onPostExecute and dismissed by both onSuccess and onFailure, so it is non-null
     * whenever a response callback runs.
     */
    private ProgressDialog Pdilaog; // 数据加载进度

    private ExpandTabView expandTabView; // 上部菜单条

    private ListView listview;

    private ListView listviewxxzm;

    MyLvAdapter lvadapter;

    MyLvAdapter lvadapterxxzm;

    private ImageButton leftButton;

    private String style = "";

    int count = 0;

    String code_area;

    // 添加顶部栏默认值

    String[] str_shangqu = {"全部商区"};

    int count1 = 0;

    List<String> list_areas;

    List<String> list_times;

    /**
     * Rows of the open-line list; the same object backs lvadapter, so a click position maps
     * straight to a row here. Stays null until a response carries an "open" entry.
     */
    List<Map<String, String>> list_map;

    List<Map<String, String>> list_mapxxzm;

    int count2 = 0;

    List<Map<String, Object>> left_listmap = null, right_listmap = null;

    String index = "";

    private Button bt_ykxl = null, bt_xxzm = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.spmd);
        // getExtras() returns null when the intent has no extras, so the caller must always supply
        // them; the "name" extra is read again later for the request.
        index = getIntent().getExtras().getString("index");
        left_listmap = new ArrayList<Map<String, Object>>();
        right_listmap = new ArrayList<Map<String, Object>>();
        list_areas = new ArrayList<String>();
        list_times = new ArrayList<String>();
        listview = (ListView) findViewById(R.id.tab_listview);
        listviewxxzm = (ListView) findViewById(R.id.tab_listviewxxzm);
        bt_ykxl = (Button) findViewById(R.id.bt_ykxl);
        bt_xxzm = (Button) findViewById(R.id.bt_xxzm);
        bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon);
        bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon2);
        listview.setVisibility(View.VISIBLE);
        listviewxxzm.setVisibility(View.GONE);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        bt_ykxl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon);
                bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon2);
                style = "ykxl";
                listview.setVisibility(View.VISIBLE);
                listviewxxzm.setVisibility(View.GONE);
            }
        });
        bt_xxzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon2);
                bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon);
                style = "xxzm";
                // The warning is only informational: the tab still switches, even when that list
                // is empty or has no adapter yet.
                if (list_mapxxzm == null || list_mapxxzm.size() == 0) {
                    Toast.makeText(context, "新线招募无查询结果", Toast.LENGTH_SHORT).show();
                }
                listview.setVisibility(View.GONE);
                listviewxxzm.setVisibility(View.VISIBLE);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(BusLinesSerch.this,
                        OpenLineInfo.class); // 有开线路
                intent.putExtra("type", "ykxl");// 有开线路
                // arg2 is the clicked row position; it indexes list_map directly because that list
                // is the one handed to lvadapter, and the row's "goods_id" value becomes the "id"
                // extra.
                intent.putExtra("id", list_map.get(arg2).get("goods_id"));
                startActivity(intent);
            }
        });
        listviewxxzm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(BusLinesSerch.this,
                        OpenLineInfo.class);// 新线招募
                intent.putExtra("type", "xxzm");// 新线招募
                intent.putExtra("id", list_mapxxzm.get(arg2).get("goods_id"));
                startActivity(intent);
            }
        });
        List<String> list_pinglun = new ArrayList<String>();
        list_pinglun.add("政府评价");
        list_pinglun.add("网友推荐");
        // The string argument is never read; doInBackground returns null at once and the request
        // is started from onPostExecute on the UI thread.
        new LoadDataAsyncTask().execute("");
    }

    private class LoadDataAsyncTask extends
            AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            // Cancelable lets the user close the dialog with back; the request keeps running and
            // its callbacks still call dismiss on it.
            Pdilaog = ProgressDialog.show(context, "请稍等", "数据加载中");
            Pdilaog.setCancelable(true);
            // v_mid is fixed at 10001 and v_btype is empty. The keyword is URL-encoded in the
            // query but signed in raw form, and v_key is appended only to the signed string, never
            // sent. For a name "A B" the query carries "v_keyword=A%20B" while the digest input
            // contains "v_keyword=A B"; changing the parameter order or encoding on either side
            // changes the signature.
            String urlString = "http://dingzhi.example/MInterface/BKLine.php?v_mid=" + 10001
                    + "&v_btype=" + "" + "&v_keyword="
                    + Uri.encode(getIntent().getExtras().getString("name"))
                    + "&v_signMsg="
                    + CommonUtil
                    .getMd5Str("v_mid="
                            + 10001
                            + "&v_btype="
                            + ""
                            + "&v_keyword="
                            + getIntent().getExtras().getString("name")
                            + "&v_key=" + "SIGN_KEY_PLACEHOLDER");

            HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    Pdilaog.dismiss();
                    // A body containing the service's own host string is treated as an empty
                    // result before any JSON parsing is attempted.
                    if (arg0.indexOf("http://dingzhi.example") != -1) {
                        Toast.makeText(context, "无查询结果", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The top-level JSON object must hold a "v_llist" object, read here as a
                        // map whose "open" and "new" values are lists of row maps; the casts are
                        // unchecked, so the element types are not verified at this point.
                        Map<String, List> list_maplist = (Map<String, List>) JSON
                                .parseObject(
                                        arg0,
                                        new TypeReference<Map<String, Object>>() {
                                        }).get("v_llist");
                        // Each list is replaced only when its key is present, so a missing key
                        // keeps the previous list and adapter.
                        if (list_maplist.get("open") != null) {
                            list_map = list_maplist.get("open");
                            lvadapter = new MyLvAdapter(list_map,
                                    BusLinesSerch.this);
                            listview.setAdapter(lvadapter);
                        }
                        if (list_maplist.get("new") != null) {
                            list_mapxxzm = list_maplist.get("new");
                            lvadapterxxzm = new MyLvAdapter(list_mapxxzm,
                                    BusLinesSerch.this);
                            listviewxxzm.setAdapter(lvadapterxxzm);
                        }
                        // A single toast covers the case where both lists are missing or empty;
                        // one non-empty list is enough to suppress it.
                        if ((list_maplist.get("new") == null || list_maplist.get("new").size() == 0)
                                && (list_maplist.get("open") == null || list_maplist.get("open").size() == 0)) {
                            Toast.makeText(context, "无查询结果",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    // Failure only closes the dialog; no message is shown and both lists keep
                    // their earlier contents.
                    Pdilaog.dismiss();
                }

                @Override
                public void onFinish() {
                }

            });
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... arg0) {
            return null;
        }

    }
}
