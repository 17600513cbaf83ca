/*
 * Shows a server-fetched list of articles and opens the tapped one in FwggActivity. The intent
 * extra "name" decides which article set query() requests, the screen title and the analytics page
 * name, and the extra "id" supplies the request's type parameter. query() fills the shared
 * retListMap asynchronously and then sets the adapter. The click handler reads that same list by
 * row index, so rows can only be tapped after a successful load.
 */
package com.dalmevo.bjbus.business.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.dalmevo.snail.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;
import java.util.Map;

public class CkxzActivity extends BaseThemeActivity {
    private ListView listView;
    /**
     * Raw parsed response, null until onSuccess runs; the adapter and the click handler both index
     * into this list.
     */
    private List retListMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ac_list);
        listView = (ListView) findViewById(R.id.huodong_listview);
        // This only starts the request; rows appear later, when the success callback sets the
        // adapter.
        query();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                Map map = (Map) retListMap.get(index);

                Intent intent = new Intent(context, FwggActivity.class);
                // "short_title" becomes the detail screen's title and "url" is passed as
                // "pramate", a path that FwggActivity appends to its fixed host.
                intent.putExtra("title", map.get("short_title").toString());
                // Any name other than "fwgg" is forwarded as "ckxz"; FwggActivity builds the same
                // host-plus-path URL for both.
                if ("fwgg".equals(getIntent().getExtras().getString("name"))) {
                    intent.putExtra("name", "fwgg");
                } else {
                    intent.putExtra("name", "ckxz");
                }
                intent.putExtra("pramate", map.get("url").toString());

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getIntent().getExtras().getString("name"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getIntent().getExtras().getString("name"));
    }

    private void query() {
        String url = "";
        String name = getIntent().getExtras().getString("name");
        // Names other than these two leave url as the empty string.
        if ("ckxz".equals(name)) {
            String id = getIntent().getExtras().getString("id");
            url = "http://dingzhi.bjbus.com//app_article.php?id=5&type=" + id;
        }
        if ("fwgg".equals(name)) {
            String id = getIntent().getExtras().getString("id");
            url = "http://dingzhi.bjbus.com//app_article.php?id=4&type=" + id;
        }

        HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Each element is expected to be a map holding the "short_title" and "url" keys
                // read on click; failure and finish do nothing, so the list stays empty.
                retListMap = JSON.parseObject(content, new TypeReference<List>() {
                });
                MyAdapter adapter = new MyAdapter(retListMap, context);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public int setThemeType() {
        return 1;
    }

    @Override
    public String setTitle() {
        // The heading follows the "name" extra: "fwgg" gets one title and every other name gets
        // the other.
        if ("fwgg".equals(getIntent().getExtras().getString("name"))) {
            return "服务公告";
        } else {
            return "乘客须知";
        }
    }
}
