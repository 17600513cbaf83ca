/*
 * Shows the signed-in user's saved passengers in a swipe list, either for managing them or for
 * picking one. onCreate reads v_uid and v_tel from the application's user map and sends the user
 * to login when either is empty. It then reads the mode from the launching intent and calls
 * query(). query() asks the server for the list and hands it to a new PassengerLAdapter together
 * with the mode, which decides what a row tap does.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.SwipeListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PassengerLActivity extends Activity
{
	private List<Map<String, Object>> listmap;
	public static PassengerLActivity instance;
	private String status;
	private Button bt_edit;
	private String v_uid;
	private String v_tel;
	private ImageButton leftButton;
	private SwipeListView listview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Static handle, set on every onCreate, so it always points at the most recently created
		// instance.
		instance = this;
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

		// An empty uid or phone counts as signed out; finish() only schedules teardown, so the
		// layout setup and query below still run for this instance.
		if ("".equals(v_uid) || "".equals(v_tel))
		{
			Intent intent = new Intent(instance, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			instance.finish();
		}
		setContentView(R.layout.passenger_list);
		listview = (SwipeListView) findViewById(R.id.lv);
		// "-1" means manage mode; a "select" launch replaces it with the "index" extra, which the
		// adapter echoes back in its result. If that extra is missing, status becomes null, which
		// the adapter also treats as select mode.
		status = "-1";
		Intent intent = getIntent();
		if (intent != null)
		{
			String type = intent.getStringExtra("type");
			if ("select".equals(type))
			{
				status = intent.getStringExtra("index");
			}
		}
		query();
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		bt_edit = (Button) findViewById(R.id.bt_edit);
		bt_edit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(PassengerLActivity.this, PassengerEActivity.class);
				startActivity(intent);
			}
		});
	}

	public void query()
	{
		// TreeMap iterates its keys in sorted order, so the parameters always come out in the same
		// order.
		Map<String, String> c_args = new TreeMap<String, String>();
		c_args.put("v_act", "v_clpeople");
		c_args.put("v_mid", "10001");
		c_args.put("v_uid", v_uid);
		c_args.put("v_tel", v_tel);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(c_args);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable error) {
                HttpUtils.showToast(PassengerLActivity.this, HttpUtils.getErrMsgStr(error.getMessage()));
            }

            @Override
            public void onSucceed(String response) {
                Map<String, Object> result = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // Only a "00" status fills the list; any other status keeps the current adapter
                // and shows no message.
                if ("00".equals(result.get("v_status"))) {
                    listmap = (List<Map<String, Object>>) result
                            .get("v_data");
                    PassengerLAdapter ida = new PassengerLAdapter(
                            PassengerLActivity.this, listmap, status);
                    listview.setAdapter(ida);
                }
            }
        });
	}

}
