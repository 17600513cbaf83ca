/*
 * Shows a staff list of ten rows generated on the device, with no server call. onCreate binds the
 * team_people layout, sets the title and back button, and then calls getLine. getLine fills
 * listMap with maps keyed name, tel and ic and hands the list to GroupAdapter. The adapter shows
 * those three values behind fixed label prefixes, and a recycled row reuses its views through a
 * ViewHolder kept in the row's tag.
 */
package com.quadador.wangfei.user.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工信息页面
 */
public class TeamPeopleActivity extends Activity {
    private ImageButton leftButton;
    // 标题
    private TextView listtitle;
    private List<Map<String, String>> listMap;
    private GroupAdapter groupdapter;
    private ListView line_list;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must provide leftButton, listtitle and line_list, because all three are
        // dereferenced right after lookup.
        setContentView(R.layout.team_people);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // 设置标题
        listtitle = (TextView) findViewById(R.id.listtitle);
        listtitle.setText("员工信息");
        line_list = (ListView) findViewById(R.id.line_list);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamPeopleActivity.this.finish();
            }
        });

        // Runs after line_list is bound, because getLine sets the adapter on it.
        getLine();
    }

    // 生成员工列表数据
    public void getLine() {

        listMap = new ArrayList<Map<String, String>>();
        // Ten rows for i = 0 to 9; each value is a fixed text with i joined in, so the rows differ
        // only by that digit.
        for (int i = 0; i < 10; i++) {
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("name", "张" + (i) + "元");
            temp.put("tel", "1320" + i + "132132");
            temp.put("ic", "10101011" + i);
            listMap.add(temp);
        }

        // A new adapter replaces any earlier one, so calling getLine again rebuilds the ten rows.
        groupdapter = new GroupAdapter(listMap, TeamPeopleActivity.this);
        line_list.setAdapter(groupdapter);
    }

    /**
     * 员工信息
     */
    class GroupAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> listmap;

        public GroupAdapter(List<Map<String, String>> listmap, Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        public int getCount() {
            // Always ten here, because getLine adds exactly ten maps.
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

            // Inflates and caches five views for a fresh row; a recycled row gets them back from
            // its tag instead.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.team_people_item, null);
                viewHolder.tv_name = (TextView) view
                        .findViewById(R.id.tv_name);
                viewHolder.tv_tel = (TextView) view
                        .findViewById(R.id.tv_tel);
                viewHolder.tv_ic = (TextView) view
                        .findViewById(R.id.tv_ic);
                // tv_people and tv_ccxx are looked up here too, so listeners can be attached to
                // them on every bind.
                viewHolder.tv_people = (TextView) view
                        .findViewById(R.id.tv_people);
                viewHolder.tv_ccxx = (TextView) view
                        .findViewById(R.id.tv_ccxx);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Labels are joined to the values in code, and every bind rewrites all three texts, so
            // a reused row never shows old data.
            viewHolder.tv_name.setText("员工姓名："
                    + listmap.get(position).get("name").toString()); // 名称

            viewHolder.tv_tel.setText("联系电话："
                    + listmap.get(position).get("tel").toString());
            viewHolder.tv_ic.setText("刷卡编号："
                    + listmap.get(position).get("ic").toString());

            viewHolder.tv_people.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            viewHolder.tv_ccxx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_tel;
            TextView tv_ic;
            TextView tv_people;
            TextView tv_ccxx;
        }
    }
}
