/*
 * Lists the current user's refund requests that wait for confirmation and lets the user confirm
 * each one. query() sends action v_swrlist with the logged-in uid and tel, and on status "00"
 * wraps the returned v_data rows in a CFRefundAdapter. Each row shows the line name, a date range,
 * the reason, and a nested passenger list drawn by PeopleRefundAdapter. The row's button sends
 * action v_swrqr for that row. On success it posts message 0x00a to the activity's handler, which
 * runs query() again and so rebuilds the list. Each request shows a cancelable progress dialog
 * that both callbacks dismiss.
 */
package com.quadador.wangfei.user.order.refund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 此类功能： 确认退款
 */
public class CFRefundActivity extends Activity {
	private ImageButton leftButton; // 头部返回键
	private TextView tv_title; // 头部标题
	private ListView listview; // listview列表
	/**
	 * Holds the dialog of the list request only; the adapter keeps its own dialog for confirm
	 * requests.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.confirm_refund);
		// 初始化头
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("退款确认");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CFRefundActivity.this.finish();
			}
		});
		listview = (ListView) findViewById(R.id.lv_list);
		// The list loads once here; later reloads come only through the handler after a successful
		// confirm.
		query();
	}

	/**************************************
	 * 请求发送退款列表信息
	 **************************************/
	public void query() {
		// 此处先得判断是否登入
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// When either login value is an empty string, nothing is sent, no dialog appears and the
		// list stays empty.
		if ("".equals(v_uid) || "".equals(v_tel)) {
			return;
		}
		// 创建一个map,用来接收提交的数据
		Map<String, String> map = new TreeMap<String, String>();
		// 提交数据
		map.put("v_act", "v_swrlist");
		// A TreeMap yields its keys in sorted order, so the parameters reach CommonUtil.getUrl in
		// the same order whatever order they are put in.
		map.put("v_mid", "10001");
		// 需要判断用户是否存在
		map.put("v_tel", v_tel);
		map.put("v_uid", v_uid);
		// 得到拼接后地url
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);

		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();

				Map<String, Object> rmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});

				// Only status "00" installs a new adapter; any other status dismisses the dialog
				// and leaves the current list with no message.
				if ("00".equals(rmap.get("v_status"))) {
					// Each v_data row is read by the adapter through the keys name, sdate, edate,
					// tkly, id, oid and info.
					List<Map<String, Object>> list = (List<Map<String, Object>>) rmap
							.get("v_data");
					// The handler is passed so that a confirm made inside a row can make the
					// activity reload.
					CFRefundAdapter adapter = new CFRefundAdapter(list,
							CFRefundActivity.this, handler);
					listview.setAdapter(adapter);
				}

			}

			@Override
			public void onFailed(Throwable arg0) {
				pDialog.dismiss();
				String response = arg0.getMessage();
				// The failure text comes from the exception message, turned into a readable error
				// by HttpUtils.getErrMsgStr.
				String errorMsg = HttpUtils.getErrMsgStr(response);
				HttpUtils.showToast(CFRefundActivity.this, errorMsg);
			}
		});

	}

	/**
	 * The message code 0x00a links this handler to the adapter's confirm callback; messages with
	 * other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x00a) {
				query();
			}

		}

	};

	/**************************************
	 * 退款确认适配器
	 **************************************/
	class CFRefundAdapter extends BaseAdapter {
		private ProgressDialog pDialog;
		private Context cont = null;
		private List<Map<String, Object>> list;
		/**
		 * Overwritten on every getView call; the click listener reads list.get(position) instead,
		 * so it uses the row it was bound for.
		 */
		private Map<String, Object> mmpi;
		private Handler uhan;

		public CFRefundAdapter(List<Map<String, Object>> list, Context cont,
				Handler uhan) {
			this.list = list;
			this.cont = cont;
			this.uhan = uhan;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position doubles as its id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder cfvh = null;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(cont).inflate(
						R.layout.confirm_refundadapter, null);
				cfvh = new ViewHolder();
				cfvh.tv_linename = (TextView) convertView
						.findViewById(R.id.tv_linename);
				cfvh.tv_becase = (TextView) convertView
						.findViewById(R.id.tv_becase);
				cfvh.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				cfvh.lv_peple = (ListView) convertView
						.findViewById(R.id.lv_peple);
				cfvh.bt_refund = (Button) convertView
						.findViewById(R.id.bt_refund);
				convertView.setTag(cfvh);
			} else {
				cfvh = (ViewHolder) convertView.getTag();
			}
			mmpi = list.get(position);
			// 填充数据
			List<Map<String, String>> listinfo = (List<Map<String, String>>) mmpi
					.get("info");
			// A fresh passenger adapter is built on every bind, from the row's info list.
			PeopleRefundAdapter pra = new PeopleRefundAdapter(listinfo, cont);
			cfvh.lv_peple.setAdapter(pra);
			cfvh.tv_linename.setText(mmpi.get("name").toString());
			// Joins the two values with "~"; a missing key prints as "null" instead of failing.
			cfvh.tv_date.setText(mmpi.get("sdate") + "~" + mmpi.get("edate"));
			// name and tkly must be present, because toString is called on them.
			cfvh.tv_becase.setText(mmpi.get("tkly").toString());
			// 申请退款按钮
			cfvh.bt_refund.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 此处先得判断是否登入
					String v_uid = (String) BjbusApplication.getUsermap().get(
							"v_uid");
					String v_tel = (String) BjbusApplication.getUsermap().get(
							"v_tel");
					if ("".equals(v_uid) || "".equals(v_tel)) {
						return;
					}
					// 创建一个map,用来接收提交的数据
					Map<String, String> map = new TreeMap<String, String>();
					// 提交数据
					map.put("v_act", "v_swrqr");
					map.put("v_mid", "10001");
					// position is final and captured, so each button sends the id and oid of its
					// own row.
					map.put("v_pid", list.get(position).get("id").toString());
					map.put("v_uid", v_uid);
					map.put("v_oid", list.get(position).get("oid").toString());

					// 得到拼接后地url
					String url = CommonUtil.iterserver + "?"
							+ CommonUtil.getUrl(map);
					pDialog = ProgressDialog.show(cont, "请稍后", "申请提交中");
					pDialog.setCancelable(true);

					HttpUtils.getClient().url(url)
							.onExecute(new StringCallBack() {
								@Override
								public void onSucceed(String result) {
									pDialog.dismiss();
									Map<String, Object> rmap = JSON
											.parseObject(
													result,
													new TypeReference<Map<String, Object>>() {
													});
									if ("00".equals(rmap.get("v_status"))) {
										ToastUtils.makeText(CFRefundAdapter.this.cont,
												"提交成功", Toast.LENGTH_SHORT).show();
										// sendEmptyMessageAtTime takes an absolute uptime in
										// milliseconds; 10 is already past, so the message runs as
										// soon as the queue reaches it and triggers query().
										uhan.sendEmptyMessageAtTime(0x00a, 10);
									}
								}

								@Override
								public void onFailed(Throwable arg0) {
									pDialog.dismiss();
									String response = arg0.getMessage();
									String errorMsg = HttpUtils
											.getErrMsgStr(response);
									// The activity, not the adapter's context, shows the error
									// toast.
									HttpUtils.showToast(
											CFRefundActivity.this, errorMsg);
								}
							});
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tv_linename, tv_date, tv_becase;
			ListView lv_peple;
			Button bt_refund;

		}
	}

	/**************************************
	 * 车票申请信息适配器
	 **************************************/
	class PeopleRefundAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context cont = null;

		public PeopleRefundAdapter(List<Map<String, String>> list, Context cont) {
			this.list = list;
			this.cont = cont;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder prfh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(cont).inflate(
						R.layout.confirm_refund_people, null);
				prfh = new ViewHolder();
				prfh.tv_ccr = (TextView) convertView.findViewById(R.id.tv_ccr);
				prfh.tv_station = (TextView) convertView
						.findViewById(R.id.tv_station);
				prfh.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				prfh.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				convertView.setTag(prfh);
			} else {
				prfh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> mpi = list.get(position);
			// 填充数据
			prfh.tv_ccr.setText(mpi.get("ckxm") + "  (" + mpi.get("cksj") + ")");
			prfh.tv_station.setText(mpi.get("scdd").toString());
			prfh.tv_price.setText(mpi.get("tkje").toString());
			// 此处需要考虑到退款日期是否为空
			prfh.tv_date.setText(mpi.get("tkrq") == null ? "" : mpi.get("tkrq").toString());
			return convertView;
		}

		class ViewHolder {
			TextView tv_ccr, tv_station, tv_price, tv_date;
		}

	}

}
