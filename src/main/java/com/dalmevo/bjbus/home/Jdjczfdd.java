/*
 * Starts payment as soon as the screen opens. onCreate copies order fields from the launching
 * intent into a map, starts AliPayActivity with it, and then registers a receiver for package
 * installs. When the installed package is com.alipay.android.app and mPosition is not -1, the
 * receiver runs performPay again and resets mPosition. onDestroy unregisters the receiver and
 * dismisses mProgress.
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
import android.widget.RadioButton;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Jdjczfdd extends BaseThemeActivity {
    static String TAG = "AppDemo";
    private ProgressDialog mProgress = null;
    private RadioButton fs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        performPay();
        // listening for package installation(支付宝安装)
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a "package:" data URI, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        this.registerReceiver(mPackageInstallationListener, intentFilter);
    }

    /**
     * Builds a 15-character string from a MMddHHmmss timestamp followed by a random int. For
     * example, "0519143005" + "1234567890" keeps "0519143005" plus "12345". A negative random
     * value contributes its minus sign.
     */
    String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        return (key + r.nextInt()).substring(0, 15);
    }

    /**
     * -1 means no payment is pending a retry; the receiver checks it and resets it after paying.
     */
    private int mPosition = -1;

    private void performPay() {
        // 订单信息配置
        HashMap<String, String> almap = new HashMap<String, String>();
        // ordersn, otitle, price and optime are read with get().toString(), so each must be
        // present or a NullPointerException is thrown. oid and osn use getString and may be stored
        // as null.
        almap.put("out_trade_no", getIntent().getExtras().get("ordersn")
                .toString());
        almap.put("subject", getIntent().getExtras().get("otitle").toString());
        almap.put("body", getIntent().getExtras().get("otitle").toString());
        almap.put("price", getIntent().getExtras().get("price").toString());
        almap.put("pay_time", getIntent().getExtras().get("optime").toString());
        almap.put("oid", getIntent().getExtras().getString("oid"));
        almap.put("osn", getIntent().getExtras().getString("osn"));
        Intent toAlipay = new Intent(this, AliPayActivity.class);
        // HashMap is Serializable, so the whole map travels as a single extra under "almap".
        toAlipay.putExtra("almap", almap);
        startActivity(toAlipay);
    }

    /**
     * Dismisses and clears mProgress. A second call sees null and does nothing, and any exception
     * from dismiss is only printed.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // listen for if alipay is installed(支付宝安装监听)
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the full data string, "package:com.alipay.android.app"; installs of other
            // packages are ignored.
            if (TextUtils.equals(intent.getDataString(),
                    "package:" + "com.alipay.android.app")) {
                if (mPosition != -1) {
                    performPay();
                    mPosition = -1;
                }
            }
        }
    };

    @Override
    public int setThemeType() {
        return 1;
    }

    @Override
    public String setTitle() {
        return getResources().getString(R.string.zfdd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering balances the registerReceiver call in onCreate. The dismiss below is
        // wrapped, so a null or already-dismissed dialog only prints a stack trace.
        unregisterReceiver(mPackageInstallationListener);
        Log.v(TAG, "onDestroy");
        try {
            mProgress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
