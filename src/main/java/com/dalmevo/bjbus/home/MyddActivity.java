/*
 * Shows a list under a fixed title, filled by onlist with five hard-coded order maps and handed to
 * MyddAdapter. onlist must run before the adapter is built, because listmap starts out null. The
 * item-click and view-click handlers do nothing.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyddActivity extends Activity implements View.OnClickListener
{

	List<Map<String, String>> listmap = null;
	Map<String, String> map = null;
	private MyddAdapter adapter;
	private ListView listview;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.mydd);

		listview = (ListView) findViewById(R.id.dd_listview);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的订单");

		onlist();
		// onlist has just replaced listmap, so the adapter receives the filled list.
		adapter = new MyddAdapter(listmap, MyddActivity.this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
	}

	public void onlist()
	{
		listmap = new ArrayList<Map<String, String>>();
		// i runs from 6 down to 2, giving five entries. For i = 6, ddh is "000765676", ddje is
		// "55.06￥" and the route text ends in 6. Every entry shares the same date and status.
		for (int i = 6; i > 1; i--)
		{
			// A new map is made on each pass; reusing one map would make all five rows show the
			// last values.
			map = new HashMap<String, String>();
			map.put("lx", "回龙观-----苏州街" + String.valueOf(i));
			map.put("ddh", "00076567" + String.valueOf(i));
			map.put("ddje", "55.0" + String.valueOf(i) + "￥");
			map.put("xdsj", "2014-05-19");
			map.put("ddzt", "完成");
			listmap.add(map);
		}

	}

}
