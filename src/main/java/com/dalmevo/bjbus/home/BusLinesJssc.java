/*
 * Shows a list of bus lines fetched from a remote line service and lets the user filter them by
 * area, departure time and a search keyword. onCreate starts an unfiltered ykxl load at once, then
 * initData fetches the time options. On both success and failure, initData chains into
 * initDatacity for the area options, and only then do initView, initVaule and initListener build
 * the two-tab ExpandTabView, so the filter listeners exist only after both option requests end. A
 * tab selection goes through onRefresh, which keeps the chosen levels in list_areas or list_times
 * and writes them as a comma-joined tab title. The listeners read those titles back and call ykxl,
 * which replaces list_map and the adapter, while a keyword from SearchActivity returns through
 * onActivityResult and the handler to a fresh ykxl call.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.search.SearchActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseActivity;
import com.dalmevo.bjbus.widget.viewLeft.ExpandTabView;
import com.dalmevo.bjbus.widget.viewLeft.ViewLeft;
import com.dalmevo.bjbus.widget.viewLeft.ViewRight;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BusLinesJssc extends BaseActivity {
	private ListView listview;
	private MyLvAdapter lvadapter;
	/**
	 * Rows of the latest ykxl response; the item click listener indexes into it, so it must stay
	 * the same list the current adapter shows.
	 */
	private List<Map<String, String>> list_map;
	private List<Map<String, String>> list_mapxxzm;
	private String lineStr;
	private Button rightButton;
	private ImageButton leftButton;
	/**
	 * Selected area levels: index 0 holds the top-level choice and index 1, when present, the
	 * child choice; list_times follows the same layout for the time tab.
	 */
	private List<String> list_areas;
	private List<String> list_times;
	private ProgressDialog Pdialog;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	/**
	 * Tab content views in tab order, so getPositon can map viewLeft to 0 and viewRight to 1.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private List<Map<String, Object>> left_listmap = null;
	private List<Map<String, Object>> right_listmap = null;
	private String index = "";
	/**
	 * Starts at 1 and is raised to 2 once the area options load successfully; initVaule reads it.
	 */
	private int number = 1;
	/**
	 * Search keyword from SearchActivity, sent with every ykxl request until replaced.
	 */
	private String keyword = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.spmdjssc);
		// Assumes the launching intent carries extras; a start without any extras would fail here.
		Bundle b = getIntent().getExtras();
		index = b.getString("index");

		left_listmap = new ArrayList<Map<String, Object>>();
		right_listmap = new ArrayList<Map<String, Object>>();
		list_areas = new ArrayList<String>();
		list_times = new ArrayList<String>();
		listview = (ListView) findViewById(R.id.tab_listview);
		rightButton = (Button) findViewById(R.id.rightButton);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the search screen; its answer comes back through onActivityResult with the
		// keyword.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusLinesJssc.this,
						SearchActivity.class);
				intent.putExtra("type", "jssc");
				startActivityForResult(intent, 200);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BusLinesJssc.this, OpenLineJdjc.class);
				intent.putExtra("type", "ykxl");
				// Uses the tapped row's bgoodsId as the line id for the detail screen.
				String id1 = list_map.get(position).get("bgoodsId");
				intent.putExtra("id", id1);
				intent.putExtra("str", lineStr);
				startActivity(intent);
			}
		});
		List<String> list_pinglun = new ArrayList<String>();
		list_pinglun.add("政府评价");
		list_pinglun.add("网友推荐");
		// First load runs with no area and no time filter, before the filter options exist.
		ykxl("", "");

		// Must run after the lists above are created, because its callbacks fill right_listmap and
		// list_times.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so each visible period of this screen is reported
		// under the same page name.
		MobclickAgent.onPageEnd("dryz");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("dryz"); // 统计页面
	}

	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new ViewLeft(this, left_listmap);
		viewRight = new ViewRight(this, right_listmap);

	}

	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		mTextArray.add("区域");
		mTextArray.add("距离");
		if (number == 1) {
			expandTabView.setValue(mTextArray, mViewArray);
			expandTabView.setTitle("选择地点", 0);
			expandTabView.setTitle("选择时间", 1);
		} else {
			expandTabView.setValue(mTextArray, mViewArray);
			expandTabView.setTitle("选择地点", 0);
			expandTabView.setTitle("选择时间", 1);
		}
	}

	// 获取选择的城区，时间发车
	private void initListener() {
		// Area tab: the tab titles are read only after onRefresh has updated them for this
		// selection.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
				String address = expandTabView.getTitle(0);
				String times = expandTabView.getTitle(1);
				// A time title such as "X,Y" yields "Y", the child level, while the default or
				// "全部" title sends no time filter.
				if ("选择时间".equals(times) || "全部".equals(times)) {
					times = "";
				} else {
					times = times.split(",")[1];
				}
				if ("全部".equals(address)) {
					expandTabView.onPressBack();
					ykxl("", times);
				}
				// Filters by area only once both levels are picked, so address holds the
				// "parent,child" pair that ykxl splits.
				if (list_areas.size() > 1) {
					ykxl(address, times);
				}
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(viewRight, showText);
				String address = expandTabView.getTitle(0);
				String times = expandTabView.getTitle(1);
				if ("选择时间".equals(times) || "全部".equals(times)) {
					// Collapses the tab on a "全部" time only if that entry is among the recorded
					// time levels.
					if (list_times.toString().contains("全部")) {
						expandTabView.onPressBack();
					}
					times = "";
				} else {
					times = times.split(",")[1];
				}
				// With no concrete area chosen, the time filter alone is applied.
				if ("选择地点".equals(address) || "全部".equals(address)) {
					if (list_times.toString().contains("全部")) {
						ykxl("", times);
					} else if (list_times.size() > 1) {
						ykxl("", times);
					}
				} else {
					if (list_times.toString().contains("全部")) {
						ykxl(address, times);
					}
					if (list_times.size() > 1) {
						ykxl(address, times);
					}
				}
			}
		});

	}

	/**
	 * showText has the form "name@flag", where flag "1" marks a top-level item; any other flag is
	 * a child item and closes the dropdown.
	 */
	private void onRefresh(View view, String showText) {
		if (!showText.split("@")[1].equals("1")) {
			expandTabView.onPressBack();
		}

		int position = getPositon(view);
		if (view == viewLeft) {
			if (position >= 0) {
				if (!expandTabView.getTitle(position).equals(showText)) {
					// A top-level pick clears both levels and stores the new parent at index 0.
					if (showText.split("@")[1].equals("1")) {
						if (list_areas.size() == 2) {
							list_areas.remove(1);
						}
						if (list_areas.size() != 0) {
							list_areas.remove(0);
						}
						list_areas.add(0, showText.split("@")[0]);
					} else {
						// A child pick fills index 1: with nothing chosen yet a blank parent is
						// put first, with two levels the old child is replaced, and with one level
						// the child is appended.
						if (list_areas.size() == 0) {
							list_areas.add(0, "");
							list_areas.add(1, showText.split("@")[0]);
						} else if (list_areas.size() == 2) {
							list_areas.remove(1);
							list_areas.add(1, showText.split("@")[0]);
						} else {
							list_areas.add(1, showText.split("@")[0]);
						}
					}
					// Joins with a leading comma and drops the first character, so ["A","B"]
					// becomes ",A,B" and then the title "A,B"; a lone parent is shown only when
					// the text contains "全部".
					String newstr = "";
					for (int j = 0; j < list_areas.size(); j++) {
						newstr = newstr + "," + list_areas.get(j);
					}
					if (newstr.contains("全部")) {
						newstr = newstr.substring(1, newstr.length());
						expandTabView.setTitle(newstr, position);
					} else if (list_areas.size() > 1) {
						newstr = newstr.substring(1, newstr.length());
						expandTabView.setTitle(newstr, position);
					}
				}
			}
		} else if (view == viewRight) {
			if (position >= 0) {
				if (!expandTabView.getTitle(position).equals(showText)) {
					if (showText.split("@")[1].equals("1")) {
						if (list_times.size() == 2) {
							list_times.remove(1);
						}
						if (list_times.size() != 0) {
							list_times.remove(0);
						}
						list_times.add(0, showText.split("@")[0]);
					} else {
						if (list_times.size() == 0) {
							list_times.add(0, "");
							list_times.add(1, showText.split("@")[0]);
						} else if (list_times.size() == 2) {
							list_times.remove(1);
							list_times.add(1, showText.split("@")[0]);
						} else {
							list_times.add(1, showText.split("@")[0]);
						}
					}
					String newstr = "";
					for (int j = 0; j < list_times.size(); j++) {
						newstr = newstr + "," + list_times.get(j);
					}
					if (newstr.contains("全部")) {
						newstr = newstr.substring(1, newstr.length());
						expandTabView.setTitle(newstr, position);
					} else if (list_times.size() > 1) {
						newstr = newstr.substring(1, newstr.length());
						expandTabView.setTitle(newstr, position);
					}
				}
			}
		}

	}

	/**
	 * Matches by identity, returning -1 for a view that was never added.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 已开线路
	 * 
	 * */
	public void ykxl(String address, String times) {
		// A new dialog is shown per request and dismissed by either callback below.
		Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		String urlString = "";
		// An empty address sends blank barea and bloop; otherwise address must hold at least two
		// comma-separated parts, the first sent as barea and the second as bloop.
		if("".equals(address)){
			// The signature is the MD5 of the same parameter string with the key appended in place
			// of the v_signMsg value.
			urlString = "http://transit-api.example/MInterface/dzLine.php?v_mid=10001&v_ldata=btype:"
		+ 0 + "|lstate:"+5+"|datetime:"
		+ "|btime:" + times.trim() + "|barea:" + "" + "|bloop:" + ""
		+ "|keyword:" + keyword.trim() + "&v_lpage=&v_lnum=&v_signMsg="
		+ CommonUtil.getMd5Str("v_mid=10001&v_ldata=btype:" + 0
				+ "|lstate:"+5+"|datetime:" + "|btime:"
				+ times.trim() + "|barea:" + "" + "|bloop:"
				+ "" + "|keyword:"+keyword.trim()+"&v_lpage=&v_lnum=&v_key="
				+ "YOUR_SIGN_KEY");
		}else{
			String[] addresses = address.split(",");
			urlString = "http://transit-api.example/MInterface/dzLine.php?v_mid=10001&v_ldata=btype:"
					+ 0 + "|lstate:"+5+"|datetime:" + "|btime:" + times + "|barea:"
					+ addresses[0] + "|bloop:" + addresses[1] + "|keyword:"+keyword.trim()
					+ "&v_lpage=&v_lnum=&v_signMsg="
					+ CommonUtil.getMd5Str("v_mid=10001&v_ldata=btype:" + 0
							+ "|lstate:"+5+"|datetime:" + "|btime:" + times
							+ "|barea:" + addresses[0] + "|bloop:"
							+ addresses[1] + "|keyword:" + keyword.trim()+ "&v_lpage=&v_lnum=&v_key="
							+ "YOUR_SIGN_KEY");
		}
		
		// Encodes the pipe separators only after signing, so the digest covers the raw "|" text
		// the server rebuilds.
		urlString = urlString.replace("|", "%7c");

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				// v_llist is taken as a list of string maps; a missing list leaves list_map null,
				// which the adapter's getCount treats as zero rows.
				list_map = (List<Map<String, String>>) map.get("v_llist");
				if (list_map == null || list_map.size() == 0) {
					Toast.makeText(BusLinesJssc.this.context, "无查询结果",Toast.LENGTH_LONG).show();  
				}
				// 适配器
				lvadapter = new MyLvAdapter(list_map, BusLinesJssc.this);
				listview.setAdapter(lvadapter);

			}

			@Override
			public void onFailure(Throwable error) {
				// On failure the previous list stays on screen.
				Pdialog.dismiss();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; a result of 200 must carry a "name"
		// extra.
		switch (resultCode) {
		case 200:
			keyword = data.getExtras().get("name").toString();
			
			// Reloads through the handler with the new keyword and cleared area and time filters.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ykxl("", "");
				break;
			// Any other message just rebinds the adapter to the current list_map.
			default:
				lvadapter = new MyLvAdapter(list_map, BusLinesJssc.this);
				listview.setAdapter(lvadapter);
				break;
			}
		}
	};

	/**
	 * Area options: v_llist is a map from each area name to its child names.
	 */
	public void initDatacity() {
		String urlString = "http://transit-api.example/MInterface/BQstate.php?v_mid=10001&v_ltype=1&v_state=0&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_ltype=1&v_state=0&v_key="
						+ "YOUR_SIGN_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				Map<String, Object> mapcity = (Map<String, Object>) map
						.get("v_llist");
				Iterator<Map.Entry<String, Object>> cities = mapcity.entrySet()
						.iterator();
				while (cities.hasNext()) {
					Map.Entry<String, Object> entry = cities.next();
					Map<String, Object> map1 = new HashMap<String, Object>();
					List<String> liststr = (List<String>) entry.getValue();
					List<String> list_child = new LinkedList<String>();
					// The server's own "全部" entry is skipped, so the one added below is the only
					// one and always comes last.
					if (!"全部".equals(entry.getKey())) {
						for (int i = 0; i < liststr.size(); i++) {
							list_child.add(liststr.get(i));
						}
						map1.put("name", entry.getKey());
						map1.put("list", list_child);
						left_listmap.add(map1);
					}
				}
				// An empty-child "全部" entry is appended, so left_listmap is never empty and get(0)
				// below always exists.
				Map<String, Object> map2 = new HashMap<String, Object>();

				List<String> list_child1 = new LinkedList<String>();
				map2.put("name", "全部");
				map2.put("list", list_child1);
				left_listmap.add(map2);
				// Seeds the top level with the first area name, so a later child pick yields a
				// two-level pair.
				list_areas.add(0, left_listmap.get(0).get("name").toString());
				number = number + 1;
				initView();
				initVaule();
				initListener();
			}

			// Builds the tabs anyway, with whatever options were collected.
			@Override
			public void onFailure(Throwable error) {
				initView();
				initVaule();
				initListener();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Time options, parsed like the areas in initDatacity; it must finish before the area request
	 * starts.
	 */
	public void initData() {
		String urlString = "http://transit-api.example/MInterface/BQstate.php?v_mid=10001&v_ltype=1&v_state=1&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_ltype=1&v_state=1&v_key="
						+ "YOUR_SIGN_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				Map<String, Object> maptime = (Map<String, Object>) map
						.get("v_llist");
				Iterator<Map.Entry<String, Object>> times = maptime.entrySet()
						.iterator();
				while (times.hasNext()) {
					Map.Entry<String, Object> entry = times.next();
					Map<String, Object> map1 = new HashMap<String, Object>();
					List<String> liststr = (List<String>) entry.getValue();
					List<String> list_child = new LinkedList<String>();
					if (!"全部".equals(entry.getKey())) {
						for (int i = 0; i < liststr.size(); i++) {
							list_child.add(liststr.get(i));
						}
						map1.put("name", entry.getKey());
						map1.put("list", list_child);
						right_listmap.add(map1);
					}

				}
				Map<String, Object> map2 = new HashMap<String, Object>();
				List<String> list_child1 = new LinkedList<String>();
				map2.put("name", "全部");
				map2.put("list", list_child1);
				right_listmap.add(map2);
				list_times.add(0, right_listmap.get(0).get("name").toString());
				// Area loading always follows, here and on failure, so the tabs get built in
				// either case.
				initDatacity();
			}

			@Override
			public void onFailure(Throwable error) {
				initDatacity();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Binds each line row to a reused view; the list it receives may be null.
	 */
	class MyLvAdapter extends BaseAdapter {
		private List<Map<String, String>> listmap;
		private Context context;

		public int getCount() {
			return listmap == null ? 0 : listmap.size();
		}

		/**
		 * Returns the position itself, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		// 获得唯一标识
		public long getItemId(int position) {
			return position;
		}

		public MyLvAdapter(List<Map<String, String>> listmap, Context context1) {
			this.context = context1;
			this.listmap = listmap;
		}

		// Item View的内部控件
		private class ViewHolder {
			TextView tv_lineto, tv_xlh, tv_linefrom,imageViewicyd;
			
		}

		/**
		 * Inflates a row only when no recycled view is offered, and keeps its text views in a
		 * ViewHolder tag for reuse.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.search_item_new, null);
				holder = new ViewHolder();
				holder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
				holder.tv_linefrom = (TextView) view
						.findViewById(R.id.tv_linefrom);
				holder.tv_xlh = (TextView) view.findViewById(R.id.tv_xlh);
				holder.imageViewicyd=(TextView)view.findViewById(R.id.imageViewicyd);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Start stop, end stop and line number are rendered as HTML; a missing key in a row
			// would fail here.
			holder.tv_linefrom.setText(Html.fromHtml(listmap.get(position)
					.get("bsloop").toString()));
			holder.tv_lineto.setText(Html.fromHtml(listmap.get(position)
					.get("beloop").toString()));
			holder.tv_xlh.setText("("
					+ Html.fromHtml(listmap.get(position).get("bsn")
							.toString()) + ")");
			// The price is shown after a yuan sign exactly as the server sent it.
			holder.imageViewicyd.setText("￥"+listmap.get(position).get("price"));
			return view;
		}

	}
}
