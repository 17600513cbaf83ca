/*
 * Shows a list of lines, each from one station to another. The activity sets its layout without a
 * title bar. LoadDataAsyncTask builds rows off the UI thread as maps keyed name1 and name2, then
 * back on the UI thread wraps them in MyAdapter and sets that on the list view.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 已开通路线查询 */
public class OpenLine extends Activity
{

	private ListView case_content_listviewcx = null;

	private LinearLayout layout_wait = null;

	private TextView title_text = null;

	/**
	 * Not read or written by any code here.
	 */
	private List<Map<String, Object>> retListMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.openlineinfo_jdjc);

	}

	private class LoadDataAsyncTask extends
			AsyncTask<String, Void, List<Map<String, Object>>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params)
		{
			// Created before the try block, so any rows added before an exception are still
			// returned.
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

			try
			{
				// 临时测试数据
				for (int i = 0; i < 20; i++)
				{

					Map<String, Object> map = new HashMap<String, Object>();

					// Keys name1/name2 (from and to station) run from 1 to 20 (i + 1).
					map.put("name1", "中关村" + (i + 1));

					map.put("name2", "苏州街" + (i + 1));

					listMap.add(map);

				}

			}
			catch (Exception e)
			{

				e.printStackTrace();
			}

			return listMap;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result)
		{
			// This runs on the UI thread, which is why the adapter can be set on the ListView
			// here.
			super.onPostExecute(result);

			MyAdapter adapter = new MyAdapter(result, OpenLine.this);
			case_content_listviewcx.setAdapter(adapter);
		}

	}
}
