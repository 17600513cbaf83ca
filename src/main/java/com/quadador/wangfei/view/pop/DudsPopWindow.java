/*
 * The constructor does all the setup: it chooses the list, fills a multiple-choice ListView with
 * the names and ticks rows from "check". Ticks live only in the ListView until complete is
 * pressed. Complete copies each map with its new "check" value and replaces the held list, while
 * cancel or an outside touch discards the ticks. The listener is read at completion, so
 * setOnDudsListener may be called after construction.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Travel-requirement picker: a list of requirements, each ticked or not. Every entry is a map of
 * "name" and "check" ("1" ticked). Completing hands the whole list, with the ticks as they stand,
 * to DudsWindow.SaveData. Given no list, the requirement names come from the cached configuration
 * ("local_string" in the "local" preferences, v_data.duds), none ticked.
 */
public class DudsPopWindow extends PopupWindow {

	private DudsWindow dudsWindow;
	private List<Map<String, String>> dataMap;
	private ListView listView;

	@SuppressLint("InflateParams")
	public DudsPopWindow(Activity context, List<Map<String, String>> dataMap) {
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_duds, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A PopupWindow needs a background to be dismissed by an outside touch on older Android
		// versions. An empty BitmapDrawable gives it one without drawing anything.
		this.setBackgroundDrawable(new BitmapDrawable());
		// A given list is kept as is. Its maps are read but never changed, because completion
		// builds copies.
		this.dataMap = dataMap != null ? dataMap : readDuds(context);

		listView = (ListView) view.findViewById(R.id.lv_duds);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		List<String> names = new ArrayList<String>();
		for (Map<String, String> item : this.dataMap) {
			names.add(item.get("name"));
		}
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < this.dataMap.size(); i++) {
			// Only the exact string "1" ticks a row; any other value, or a missing key, leaves it
			// unticked.
			listView.setItemChecked(i, "1".equals(this.dataMap.get(i).get("check")));
		}
		view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Map<String, String>> result = new ArrayList<Map<String, String>>();
				for (int i = 0; i < DudsPopWindow.this.dataMap.size(); i++) {
					// Copying keeps any other keys of the entry and leaves the maps the caller
					// passed in unchanged.
					Map<String, String> item = new HashMap<String, String>(DudsPopWindow.this.dataMap.get(i));
					item.put("check", listView.isItemChecked(i) ? "1" : "0");
					result.add(item);
				}
				DudsPopWindow.this.dataMap = result;
				if (dudsWindow != null) {
					dudsWindow.SaveData(result);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static List<Map<String, String>> readDuds(Activity context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing preference reads as the default, which skips parsing and yields an empty list.
		String local = context.getSharedPreferences("local", 0).getString("local_string", "");
		if (!"".equals(local)) {
			Map<String, Object> map = JSON.parseObject(local, new TypeReference<Map<String, Object>>() {});
			Object data = map.get("v_data");
			// If v_data is not a map, or duds is not a list, the result is no entries rather than
			// an error.
			Object duds = data instanceof Map ? ((Map<String, Object>) data).get("duds") : null;
			if (duds instanceof List) {
				for (Object name : (List<Object>) duds) {
					Map<String, String> item = new HashMap<String, String>();
					// Entries that are not strings become their String.valueOf text; for example,
					// the number 3 becomes "3".
					item.put("name", String.valueOf(name));
					item.put("check", "0");
					list.add(item);
				}
			}
		}
		return list;
	}

	public void setOnDudsListener(DudsWindow dudsWindow) {
		this.dudsWindow = dudsWindow;
	}

	public interface DudsWindow {
		public void SaveData(List<Map<String, String>> cmap);
	}
}
