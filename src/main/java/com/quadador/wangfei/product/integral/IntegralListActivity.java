package com.quadador.wangfei.product.integral;

import com.quadador.wangfei.user.sign.IntegralActivity;

/**
 * The points-exchange entry of the home menu ("jfsc", 积分兑换): the points products page,
 * user.sign.IntegralActivity, under the name the menu uses.
 */
public class IntegralListActivity extends IntegralActivity {
}
