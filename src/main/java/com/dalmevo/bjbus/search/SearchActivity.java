/*
 * Search screen for entering a term or choosing a stored one. The keyboard action saves the term
 * with DBManager.indata and opens BusLinesSerch. The confirm button saves it, returns it to the
 * caller with result code 200 and closes. The grid shows up to 16 stored terms from
 * DBManager.finddata, each coloured by position, and a tap returns that term the same way.
 */
package com.dalmevo.bjbus.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.home.BusLinesSerch;
import com.dalmevo.bjbus.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {
	private TextView title;
	private ImageButton leftButton;
	private EditText et_serch;
	/**
	 * Assigned only after the text watcher is attached; the watcher uses it, so no text change may
	 * reach et_serch before that assignment.
	 */
	private Button iv_sure = null;
	private GridView search_gv;
	private MyAdapter adapter;
	private List<Map<String, Object>> list;
	/**
	 * Sixteen colours indexed by grid position, matching the 16-item cap in getCount.
	 */
	List<Integer> list_color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_view);
		title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		et_serch = (EditText) findViewById(R.id.et_serch);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 字符变化状况判断事件
		et_serch.addTextChangedListener(new TextWatcher() {
			// 字符变化时事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(et_serch.getText())
						|| et_serch.getText() == null) {
					iv_sure.setVisibility(View.GONE);
				} else {
					iv_sure.setVisibility(View.VISIBLE);
				}
			}

			// 字符变化前事件
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 字符变化后事件
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged for the same edit, so this trimmed check sets the final
				// state: whitespace-only input hides iv_sure.
				if ("".equals(et_serch.getText().toString().trim())
						|| et_serch.getText().toString().trim() == null) {
					iv_sure.setVisibility(View.GONE);
				} else {
					iv_sure.setVisibility(View.VISIBLE);
				}
			}
		});
		// 软键盘查询事件
		et_serch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// This check is untrimmed, so "  " is saved and searched here. Returning true
				// consumes every editor action, even empty input, which only shows the toast.
				if (!"".equals(et_serch.getText().toString())
						&& et_serch.getText().toString() != null) {
					List<Map<String, Object>> listdate = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", et_serch.getText().toString());
					listdate.add(map);
					DBManager.indata(SearchActivity.this, listdate);
					// Unlike the button, this path opens results directly and leaves this screen
					// open under them.
					Intent it = new Intent(SearchActivity.this,
							BusLinesSerch.class);
					it.putExtra("name", et_serch.getText().toString());
					startActivity(it);
				} else {
					Toast.makeText(SearchActivity.this, "请输入您要查询的内容",
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		title.setText("搜索");
		list_color = new ArrayList<Integer>();
		list_color.add(R.color.color_a);
		list_color.add(R.color.color_b);
		list_color.add(R.color.color_f);
		list_color.add(R.color.color_d);
		list_color.add(R.color.color_g);
		list_color.add(R.color.search_div_6);
		list_color.add(R.color.search_div_7);
		list_color.add(R.color.search_div_8);
		list_color.add(R.color.search_div_9);
		list_color.add(R.color.search_div_10);
		list_color.add(R.color.search_div_11);
		list_color.add(R.color.search_div_12);
		list_color.add(R.color.search_div_13);
		list_color.add(R.color.search_div_14);
		list_color.add(R.color.search_div_15);
		list_color.add(R.color.search_div_16);
		iv_sure = (Button) findViewById(R.id.iv_sure);
		iv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(et_serch.getText().toString())
						&& et_serch.getText().toString() != null) {
					List<Map<String, Object>> listdate = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", et_serch.getText().toString());
					listdate.add(map);
					DBManager.indata(SearchActivity.this, listdate);
					Intent it = new Intent();
					it.putExtra("name", et_serch.getText().toString());
					// The caller receives code 200 with the term under "name".
					setResult(200, it);
					// Reassigning the field is enough, because the inner adapter always reads list
					// rather than its own copy.
					list = DBManager.finddata(SearchActivity.this);
					adapter.notifyDataSetChanged();
					finish();
				} else {
					Toast.makeText(SearchActivity.this, "请输入您要查询的内容",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		list = DBManager.finddata(SearchActivity.this);
		// A null or empty result becomes a fresh list, so the adapter never reads a null list.
		if (null == list || list.size() == 0) {
			list = new ArrayList<Map<String, Object>>();
		}
		// The list argument is not stored; getCount, getItem and getView read the outer field
		// list.
		adapter = new MyAdapter(this, list);
		search_gv = (GridView) findViewById(R.id.search_gv);
		search_gv.setAdapter(adapter);
		search_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent it = new Intent();
				// Positions come from the capped grid, so they stay within the first 16 entries of
				// list.
				it.putExtra("name", list.get(position).get("name").toString());
				setResult(200, it);
				finish();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;

		@Override
		public int getCount() {
			// Caps the grid at 16 items: with 20 stored terms only positions 0 to 15 show, which
			// also keeps list_color.get(position) in range.
			return (list.size() > 16 ? 16 : list.size());
		}

		public MyAdapter(Context context, List<Map<String, Object>> listmap) {
			super();
			this.context = context;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position,
				View convertView, ViewGroup parent) {
			View view = null;
			// A new view is inflated on every call; convertView is not reused.
			view = LayoutInflater.from(context).inflate(
					R.layout.search_div_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rel);
			tv.setText(list.get(position).get("name").toString());
			// Position picks the colour, e.g. position 0 uses color_a and position 15 uses
			// search_div_16.
			rel.setBackgroundResource(list_color.get(position));
			return view;
		}
	}
}
