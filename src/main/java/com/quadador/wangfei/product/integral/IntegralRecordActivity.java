/*
 * Reuses the whole points list screen and changes only the title and the request's v_act, through
 * the two hooks.
 */
package com.quadador.wangfei.product.integral;

/**
 * The user's points record (积分记录), opened from the user centre once signed in: the list of
 * IntegralLogActivity for v_act "v_integralrecord".
 */
public class IntegralRecordActivity extends IntegralLogActivity {

	@Override
	protected String title() {
		return "积分记录";
	}

	@Override
	protected String action() {
		return "v_integralrecord";
	}
}
