/*
 * The flow runs in three steps joined by callbacks. query loads the passengers into oblist, and
 * the adapter shows one row for each. A row's button calls chooseDate, which starts the calendar
 * for a result. onActivityResult takes back the chosen day and the fees and opens the
 * confirmation, whose 确定 button calls save. oblist is shared by the adapter and both later steps,
 * and row positions index into it. With no signed-in user, or after a failed load, the screen
 * closes.
 */
package com.quadador.wangfei.user.order.refund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quadador.wangfei.user.order.SWOinfoActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.CustomDialog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 商务班车退款: refund of a commuter-bus order, opened from its detail screen with the order
 * "id". It lists the order's passengers (v_swoinfo, the list "oblist"); for one of them the user
 * picks the day to refund in SWRCalActivity, which also fetches the fees (v_swrprice); after a
 * confirmation showing them the refund is saved (v_swrsave) and the order details open again.
 */
public class SWRefundActivity extends Activity {

	/**
	 * Request code for the calendar; results carrying any other code are ignored.
	 */
	private static final int REQUEST_DATE = 1;

	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_bname;
	private ListView lv_list;
	private String id = "";
	private String v_uid;
	private String v_tel;
	/**
	 * The passengers of the loaded order as the server sent them; positions in this list are the
	 * indexes passed to the calendar and back.
	 */
	private List<Map<String, Object>> oblist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swbc_refund);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("申请退款");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bname = (TextView) findViewById(R.id.tv_bname);
		lv_list = (ListView) findViewById(R.id.lv_list);
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			// Closed before any request, since every call needs v_uid and v_tel.
			finish();
			return;
		}
		id = getIntent().getStringExtra("id");
		query();
	}

	/** Loads the order with its passengers. */
	public void query() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_swoinfo");
		params.put("v_mid", "10001");
		params.put("v_uid", v_uid);
		params.put("v_tel", v_tel);
		params.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(SWRefundActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				finish();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				// A reply other than "00" leaves the list empty, with no message.
				if (!"00".equals(map.get("v_status"))) {
					return;
				}
				Map<String, Object> mapInfo = (Map<String, Object>) map.get("v_data");
				tv_bname.setText(String.valueOf(mapInfo.get("bname")));
				oblist = (List<Map<String, Object>>) mapInfo.get("oblist");
				// The adapter reads oblist directly, so it is attached only once the list exists.
				if (oblist != null) {
					lv_list.setAdapter(new PassengerAdapter(SWRefundActivity.this));
				}
			}
		});
	}

	/**
	 * Opens the refund calendar for one passenger: the days of the ride ("obdate", comma
	 * separated) are the days to choose from, one of them at a time.
	 */
	private void chooseDate(int index) {
		Map<String, Object> ob = oblist.get(index);
		Intent intent = new Intent(this, SWRCalActivity.class);
		intent.putExtra("date", "");
		// Html.fromHtml strips any markup from obdate, so the calendar gets plain text.
		intent.putExtra("dates", Html.fromHtml(String.valueOf(ob.get("obdate"))).toString());
		// Sent as text and returned in rlmap under "index", which onActivityResult parses to find
		// the passenger again.
		intent.putExtra("index", String.valueOf(index));
		intent.putExtra("isonly", "1");
		intent.putExtra("oid", id);
		intent.putExtra("obid", String.valueOf(ob.get("id")));
		startActivityForResult(intent, REQUEST_DATE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 30 with data goes on; anything else, including leaving with back, ends
		// here.
		if (requestCode != REQUEST_DATE || resultCode != 30 || data == null) {
			return;
		}
		Map<String, String> rlmap = (Map<String, String>) data.getSerializableExtra("rlmap");
		// The calendar's cancel button hands back an empty "pay".
		if (rlmap == null || rlmap.get("pay") == null || "".equals(rlmap.get("pay"))) {
			return;
		}
		// Worked: a returned index of "2" selects oblist.get(2), whose id becomes the obid of the
		// refund.
		int index = Integer.parseInt(rlmap.get("index"));
		// The passenger id comes from oblist, not from the calendar's result.
		promptDialog(String.valueOf(oblist.get(index).get("id")), rlmap);
	}

	// 确认退款
	@SuppressLint("InflateParams")
	private void promptDialog(final String obid, final Map<String, String> rlmap) {
		// The confirmation shows poundage, payable, rate and pay exactly as the calendar returned
		// them.
		View view = getLayoutInflater().inflate(R.layout.swbc_cfund, null);
		((TextView) view.findViewById(R.id.et_mstate)).setText(rlmap.get("poundage"));
		((TextView) view.findViewById(R.id.et_ypay)).setText(rlmap.get("payable"));
		((TextView) view.findViewById(R.id.et_pstate)).setText(rlmap.get("rate"));
		((TextView) view.findViewById(R.id.et_rpay)).setText(rlmap.get("pay"));
		CustomDialog.Builder builder = new CustomDialog.Builder(SWRefundActivity.this);
		builder.setContentView(view);
		builder.setTitle("确认退款，请谨慎操作");
		// The positive button is labelled 取消 and only closes; the negative one, 确定, is the one
		// that goes on.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A negative pay such as "-1.50" is refused with a toast and nothing is sent; a
				// pay of "0" is still saved.
				if (Double.parseDouble(rlmap.get("pay")) < 0) {
					ToastUtils.makeText(SWRefundActivity.this, "系统不支持该笔退款！", Toast.LENGTH_LONG).show();
				} else {
					// The day sent is rlmap's "date", the one chosen in the calendar.
					save(obid, rlmap.get("date"));
				}
				// Closed in both cases; save runs on its own.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** Saves the refund of the passenger's day; on success the order details open again. */
	private void save(String obid, String date) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_swrsave");
		params.put("v_mid", "10001");
		params.put("v_uid", v_uid);
		params.put("v_tel", v_tel);
		params.put("v_oid", id);
		params.put("v_obid", obid);
		// One request refunds one passenger on one day.
		params.put("v_date", date);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(SWRefundActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> maps = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(maps.get("v_status"))) {
					CustomDialog.Builder builder = new CustomDialog.Builder(SWRefundActivity.this);
					builder.setMessage("退款成功");
					builder.setTitle("温馨提示");
					builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the order's detail screen again with the same id and closes
							// this one, so going back does not return to the refund list.
							Intent intent = new Intent(SWRefundActivity.this, SWOinfoActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
							SWRefundActivity.this.finish();
						}
					});
					builder.createB1().show();
				} else {
					// A failed save shows the server's v_scontent and keeps the list, so the user
					// can try again.
					ToastUtils.makeText(SWRefundActivity.this, String.valueOf(maps.get("v_scontent")),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** One row a passenger: name, ride days and the refund button. */
	class PassengerAdapter extends BaseAdapter {
		private Context context;

		PassengerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The adapter is attached only when oblist is non-null, so its size can always be read
			// here.
			return oblist.size();
		}

		@Override
		public Object getItem(int position) {
			return oblist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the child views are looked up once for each inflated row and kept
			// in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.swbc_refund_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_cal = (TextView) convertView.findViewById(R.id.tv_cal);
				holder.bt_refund = (Button) convertView.findViewById(R.id.bt_refund);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> ob = oblist.get(position);
			holder.tv_name.setText(Html.fromHtml(String.valueOf(ob.get("obname"))));
			holder.tv_cal.setText(Html.fromHtml(String.valueOf(ob.get("obdate"))));
			// Set on every bind, because a recycled row may have shown another position.
			holder.bt_refund.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseDate(position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tv_name, tv_cal;
			Button bt_refund;
		}
	}
}
