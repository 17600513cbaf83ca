package com.quadador.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A drop-down choice: it shows the "value" of the chosen entry and, when tapped, a list of every
 * entry's value. Each entry is a map of "code" and "value"; the first entry starts chosen.
 * Choosing another entry makes its code current and calls EditWindow.SaveData.
 */
public class DropDownView extends TextView {

	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private int selected = 0;
	private EditWindow editWindow;
	private ListPopupWindow popup;

	public interface EditWindow {
		void SaveData();
	}

	public DropDownView(Context context) {
		super(context);
		init();
	}

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DropDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_btn, 0);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public void setmData(List<Map<String, String>> data) {
		mData = data;
		selected = 0;
		setText(mData.isEmpty() ? "" : mData.get(0).get("value"));
	}

	/** The code of the chosen entry, or "" with no entries. */
	public String getCode() {
		return mData.isEmpty() ? "" : mData.get(selected).get("code");
	}

	public void setOnDataListener(EditWindow editWindow) {
		this.editWindow = editWindow;
	}

	private void showList() {
		List<String> values = new ArrayList<String>();
		for (Map<String, String> entry : mData) {
			values.add(entry.get("value"));
		}
		popup = new ListPopupWindow(getContext());
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				if (position != selected) {
					selected = position;
					setText(mData.get(position).get("value"));
					if (editWindow != null) {
						editWindow.SaveData();
					}
				}
			}
		});
		popup.show();
	}
}
