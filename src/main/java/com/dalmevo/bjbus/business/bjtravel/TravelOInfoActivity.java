/*
 * The holiday order detail page, taking its order from the "oid" extra.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.os.Bundle;

import com.quadador.wangfei.user.order.HolidayOinfoActivity;

/**
 * 节假日专线的订单详情：与 HolidayOinfoActivity 是同一个页面，调用方以"oid"给出订单
 */
public class TravelOInfoActivity extends HolidayOinfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copied before super.onCreate so the parent finds the order under "id".
        getIntent().putExtra("id", getIntent().getStringExtra("oid"));
        super.onCreate(savedInstanceState);
    }
}
