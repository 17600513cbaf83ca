/*
 * Shows thirty dated rows, each with two counts, built on the device with no network call.
 * onCreate fills in the shared team_lines layout, sets the title, makes the back button finish the
 * screen, and then calls getLine. getLine builds a list of maps keyed name, inum and num and hands
 * it to the inner GroupAdapter, which writes those three values into a recycled row for each
 * position. Two static helpers move a Date by whole days; getLine uses the one that adds
 * milliseconds.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 乘车信息页面
 */
public class TeamDateActivity extends Activity {
    private ImageButton leftButton;
    // 标题
    private TextView listtitle;
    /**
     * Rows backing the list, rebuilt on each getLine call; the adapter holds a reference to this
     * same list.
     */
    private List<Map<String, String>> listMap;
    private GroupAdapter groupdapter;
    private ListView line_list;

    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.team_lines);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // 设置标题
        listtitle = (TextView) findViewById(R.id.listtitle);
        listtitle.setText("乘车信息");

        line_list = (ListView) findViewById(R.id.line_list);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamDateActivity.this.finish();
            }
        });

        // Runs after line_list is found, because getLine sets the adapter on it.
        getLine();
    }

    // 生成按日期的乘车数据
    public void getLine() {
        listMap = new ArrayList<Map<String, String>>();
        // The offset is i - 60, so the days run from 60 days ago (i = 0) to 31 days ago (i = 29),
        // oldest first.
        for (int i = 0; i < 30; i++) {

            Date date = addAndSubtractDaysByGetTime(new Date(), i - 60);
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            String year = ca.get(Calendar.YEAR) + "";
            // Calendar.MONTH is zero-based, so one is added; results below 10 get a leading zero,
            // e.g. MONTH 2 becomes "03".
            String month = ca.get(Calendar.MONTH) + 1 < 10 ? "0"
                    + (ca.get(Calendar.MONTH) + 1)
                    : (ca.get(Calendar.MONTH) + 1) + "";
            // Pads the day the same way, e.g. 5 becomes "05", so name always reads yyyy-MM-dd.
            String day = ca.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                    + ca.get(Calendar.DAY_OF_MONTH) : ca
                    .get(Calendar.DAY_OF_MONTH) + "";
            int week = ca.get(Calendar.DAY_OF_WEEK);
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("name", year + "-" + month + "-" + day);
            // Math.random() is in [0, 1), so times 50 gives [0, 50), plus 1 gives [1, 51), and the
            // int cast truncates this to 1 through 50.
            temp.put("inum", ((int) (1 + Math.random() * (50 - 1 + 1))) + "");
            temp.put("num", ((int) (1 + Math.random() * (50 - 1 + 1))) + "");
            listMap.add(temp);
        }

        // A new adapter replaces any earlier one, so each getLine call fully resets what the list
        // shows.
        groupdapter = new GroupAdapter(listMap, TeamDateActivity.this);
        line_list.setAdapter(groupdapter);
    }

    /**
     * @method 功能： 得到相隔若干天的时间
     */
    public static Date addAndSubtractDaysByGetTime(Date d, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Prints the shifted date as yyyy-MM-dd to standard output; the returned Date is computed
        // again on the next line.
        System.out
                .println(sdf.format(new Date(d.getTime() + day * 24 * 60 * 60
                        * 1000L)));
        // day * 24 * 60 * 60 is int arithmetic and only the final * 1000L makes it long; e.g. day
        // -60 gives -5,184,000 s, then -5,184,000,000 ms. Adding whole 24-hour spans keeps d's
        // clock time.
        return new Date(d.getTime() + day * 24 * 60 * 60 * 1000L);

    }

    /**
     * @method 功能： 得到相隔若干天的时间
     */
    public static Date addAndSubtractDaysByCalendar(Date d, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // With a Gregorian calendar, adding to DAY_OF_WEEK moves the date by whole days and
        // carries into month and year, like DAY_OF_MONTH would.
        c.add(Calendar.DAY_OF_WEEK, day);
        System.out.println(sdf.format(c.getTime()));
        return c.getTime();

    }

    /** 乘车信息 */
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
            // The row count follows the list passed in; an empty list shows no rows.
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are only stable while the list order stays the
            // same.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder;
            // Inflates only when no recycled row is offered; a recycled row already carries its
            // ViewHolder in its tag, which saves the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // The null parent is why the InflateParams warning is suppressed on this method.
                view = LayoutInflater.from(context).inflate(
                        R.layout.team_date_item, null);
                viewHolder.tv_name = (TextView) view
                        .findViewById(R.id.tv_name);
                viewHolder.tv_people = (TextView) view
                        .findViewById(R.id.tv_people);
                viewHolder.tv_ccxx = (TextView) view
                        .findViewById(R.id.tv_ccxx);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Binding runs for new and recycled rows alike, so text left from an earlier position
            // is always overwritten.
            viewHolder.tv_name.setText(listmap.get(position).get("name")
                    .toString()); // 日期

            viewHolder.tv_people.setText(listmap.get(position).get("inum")
                    .toString());
            viewHolder.tv_ccxx.setText(listmap.get(position).get("num")
                    .toString());

            return view;

        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_people;
            TextView tv_ccxx;
        }

    }
}
