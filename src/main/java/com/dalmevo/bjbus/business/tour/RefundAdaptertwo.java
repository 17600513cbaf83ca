/*
 * Gives the same refund rows as the bjtravel RefundAdaptertwo; the constructor only passes the
 * list and context on.
 */
package com.dalmevo.bjbus.business.tour;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 退款申请里的乘车人列表：与节假日专线的 RefundAdaptertwo 相同
 */
public class RefundAdaptertwo extends com.dalmevo.bjbus.business.bjtravel.RefundAdaptertwo {

    public RefundAdaptertwo(List<Map<String, String>> list, Context context) {
        super(list, context);
    }
}
