/*
 * Builds a home screen with a six-cell icon grid and a scrolling list. Tapping any grid cell, any
 * list row or the confirm image opens OpenLineInfo, whichever item it was. The grid's maps are
 * zipped by index from two parallel lists, one of drawable ids and one of labels, under the keys
 * "pic" and "name". The list is filled by LoadDataAsyncTask, which builds twenty rows off the UI
 * thread and passes them to a MyLvAdapter in onPostExecute.
 */
package com.dalmevo.bjbus.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.home.OpenLineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMainFragment extends Fragment{
    private ListView listView;
    private GridView searchm_gv;
    /**
     * Drawable ids; index i pairs with liststr index i, so both lists must be added to in the same
     * order.
     */
    private List<Integer>  listint;
    private List<String> liststr;
    private List<Map<String,Object>> listmap;
    private ArrayList<String> list;
    private ImageView iv_sure = null;
    private MyGvAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        iv_sure = (ImageView) view.findViewById(R.id.iv_sure);

        // Recreated on every onCreateView, so the grid data does not build up across view
        // recreation.
        listint = new ArrayList<Integer>();
        liststr = new ArrayList<String>();

        listint.add(R.drawable.ykxl_icon);
        listint.add(R.drawable.xxzm_icon);
        listint.add(R.drawable.ckxz_icon);
        listint.add(R.drawable.jssc_icon);
        listint.add(R.drawable.fwgg_icon);
        listint.add(R.drawable.gd_icon);

        liststr.add("已开线路");
        liststr.add("新线招募");
        liststr.add("乘客须知");
        liststr.add("即时上车");
        liststr.add("服务公告");
        liststr.add("更多");

        iv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent ( SearchMainFragment.this.getActivity() ,OpenLineInfo.class);
                startActivity(intent);
            }
        });

        LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listmap = new ArrayList<Map<String,Object>>();

        // The bound 6 assumes both lists have at least six entries; a shorter list throws
        // IndexOutOfBoundsException at get(i).
        for (int i = 0; i < 6; i++) {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("pic", listint.get(i));
            map.put("name", liststr.get(i));
            listmap.add(map);
        }

        // listmap must be filled before this adapter is attached, because getCount and getView
        // read it directly.
        adapter = new MyGvAdapter();
        searchm_gv = (GridView) view.findViewById(R.id.searchm_gv);
        searchm_gv.setAdapter(adapter);

        //设置点击监听事件
        searchm_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent ( SearchMainFragment.this.getActivity() ,OpenLineInfo.class);
                startActivity(intent);
            }
        });
        // listView is assigned before the task starts, because onPostExecute sets its adapter.
        listView = (ListView) view.findViewById(R.id.huodong_listview);
        LoadDataAsyncTask asyn = new LoadDataAsyncTask();
        asyn.execute();

        listView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent ( SearchMainFragment.this.getActivity() ,OpenLineInfo.class);
                startActivity(intent);
            }

        });



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Called with no arguments, so the String parameters are unused; the result list is built in
     * doInBackground and used on the UI thread.
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Void, List<Map<String, Object>>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {

            List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
            try {
                // Builds twenty rows pairing "中关村" and "苏州街" with the same number, from 1 for i =
                // 0 up to 20 for i = 19.
                for (int i = 0; i < 20;i++) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("name1","中关村"+(i+1));
                    map.put("name2","苏州街"+(i+1));

                    listMap.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listMap;
        }


        /**
         * Runs on the UI thread, which is why the adapter can be set on listView here.
         */
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            MyLvAdapter mapapter = new MyLvAdapter(result,SearchMainFragment.this.getActivity());
            listView.setAdapter(mapapter);

        }
    }

    private class MyGvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            return listmap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new cell on every call without reusing convertView.
            LayoutInflater inflater = SearchMainFragment.this.getActivity()
                    .getLayoutInflater();

            View view = inflater.inflate(R.layout.searchm_div_item, null);
            TextView item_div_tv = (TextView) view.findViewById(R.id.item_div_tv);
            ImageView item_div_iv = (ImageView)view.findViewById(R.id.item_div_iv);

            item_div_tv.setText(listmap.get(position).get("name").toString());

            // The cast works because "pic" holds the Integer drawable ids copied from listint.
            item_div_iv.setImageResource((Integer)listmap.get(position).get("pic"));

            return view;
        }

    }

}
