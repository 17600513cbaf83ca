/*
 * Shows an order's price, serial and line from the intent extras, then starts payment. The confirm
 * button reads the checked radio option. The Alipay client label goes through performPay to
 * AliPayActivity, and any other option goes to WyzfActivity for web payment. A package-added
 * receiver is registered in onCreate and unregistered in onDestroy. It can rerun performPay after
 * the Alipay package is installed.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

import java.util.HashMap;

public class Zfdd extends BaseThemeActivity{

	private TextView zj;
	private TextView ddh;
	private TextView tv_lx; 
	private RadioButton fs;
	private RadioGroup rg_zffs;
	private Button bt_qrzf;
	static String TAG = "AppDemo";
	// / ProgressDialog
	private ProgressDialog mProgress = null;
	private int mPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddzf);
		zj = (TextView) findViewById(R.id.zj);
		ddh = (TextView) findViewById(R.id.ddh);
		bt_qrzf = (Button) findViewById(R.id.bt_qrzf);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		rg_zffs = (RadioGroup) findViewById(R.id.rg_zffs);
		// Preselecting rb_khd means the group always has a checked id on click, so fs is never
		// looked up from -1.
		rg_zffs.check(R.id.rb_khd);
		zj.setText(this.getIntent().getExtras().getString("price"));
		ddh.setText(this.getIntent().getExtras().getString("osn"));
		tv_lx.setText(this.getIntent().getExtras().getString("busname"));
		bt_qrzf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fs = (RadioButton) findViewById(rg_zffs.getCheckedRadioButtonId());
				// Routing compares the visible label text, so changing that string in the layout
				// changes which path is taken.
				if (!"支付宝客户端".equals(fs.getText().toString())) {
					Intent it = new Intent(Zfdd.this,WyzfActivity.class);
					// No "type" extra is passed, so WyzfActivity's back button will open
					// OrderInfoActivity.
					it.putExtra("ordersn", getIntent().getExtras().getString("ordersn"));
					it.putExtra("price", getIntent().getExtras().getString("price"));
					it.putExtra("oid", getIntent().getExtras().getString("oid"));					startActivity(it);
				} else {
					performPay();		
				}
			}
			
		});
        // Package install receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mPackageInstallationListener, filter);
	}
	
	// / 支付宝
    private void performPay() {
        // subject and body both take "otitle". Keys read with get().toString() throw if the extra
        // is missing, while getString keys just put null. The HashMap goes to AliPayActivity as a
        // serializable extra named "almap".
        HashMap<String, String> orderMap = new HashMap<String, String>();
        orderMap.put("out_trade_no", getIntent().getExtras().get("ordersn").toString());
        orderMap.put("subject", getIntent().getExtras().get("otitle").toString());
        orderMap.put("body", getIntent().getExtras().get("otitle").toString());
        orderMap.put("price", getIntent().getExtras().get("price").toString());
        orderMap.put("pay_time", getIntent().getExtras().get("optime").toString());
        orderMap.put("oid", getIntent().getExtras().getString("oid"));
        orderMap.put("son", getIntent().getExtras().getString("osn"));
		Intent it = new Intent(Zfdd.this,AliPayActivity.class);
		it.putExtra("almap", orderMap);
		startActivity(it);
    }

	void closeProgress() {
        // Dismisses the dialog and clears the field, so a second call does nothing. An exception
        // from dismiss is printed, not thrown.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public int setThemeType() {
		return 1;
	}
	
	@Override
	public String setTitle() {
		return super.getResources().getString(R.string.zfdd);
	}
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            // Matches only that exact package data string. It retries payment only while mPosition
            // is not -1 and then resets it, so one install triggers at most one retry.
            if (TextUtils.equals(intent.getDataString(), "package:com.alipay.android.app"))
                if (mPosition != -1) {
                    performPay();
                    mPosition = -1;
                }
        }
    };
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mPackageInstallationListener);
        Log.v(TAG, "onDestroy");
        try {
            // mProgress can be null here; the resulting exception is caught and printed.
            mProgress.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }		
	}
}
