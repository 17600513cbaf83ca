/*
 * Runs a self-service refund screen for a train order: it loads the order, lets the user choose
 * how many tickets to refund, fetches a refund quote for that count and submits the refund after
 * confirmation. onCreate checks the stored user id and phone, reads the order id from the intent
 * and calls query, which fills in the order details and the refundable ticket count. Each plus or
 * minus tap changes num and calls ksii, whose reply is kept in refundMap. The confirm button needs
 * both a nonzero num and a stored quote before promptDialog shows the amounts and, on
 * confirmation, calls save. All three requests send the same user, phone and order parameters,
 * with v_act naming the action.
 */
package com.quadador.wangfei.user.order.refund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.CustomDialog;

import java.util.Map;
import java.util.TreeMap;

public class TrainRefundActivity extends Activity {
    private Dialog dialog;

    /**
     * Order id sent as v_oid in every request; onCreate replaces it with the "id" extra from the
     * intent.
     */
    private String id = "";

    private String v_uid;
    private String v_tel;
    /**
     * Order details from the v_trainrinfo reply; only title, sdate and number are read from it.
     */
    private Map<String, Object> mapInfo;
    /**
     * Latest refund quote from v_trainrprice. It stays null until a quote succeeds, and that keeps
     * the confirm button from opening the dialog.
     */
    private Map<String, Object> refundMap;
    private ImageButton leftButton;
    private TextView tv_title;
    private TextView tv_bcmc;
    private TextView tv_ccrq;
    private TextView tv_ccrs;
    private TextView tv_num;
    private TextView et_mstate;
    private TextView et_ypay;
    private TextView et_pstate;
    private TextView et_rpay;
    private Button bt_jian, bt_jia, bt_comfirm;

    /**
     * Static reference to the current page, set in onCreate.
     */
    public static TrainRefundActivity instance = null;
    private View view;
    /**
     * Maximum number of tickets that can be refunded, taken from the order's "number" field; num
     * is the count the user has chosen and starts at 0, so no quote exists until the first plus
     * tap.
     */
    private int number = 0;
    private int num = 0;

    /**
     * 页面初始化方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.train_selfrefund);
        instance = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("自助退款");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainRefundActivity.this.finish();
            }
        });
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // With an empty id or phone the page closes instead of loading, though the view lookups
        // below still run.
        if ("".equals(v_uid) || "".equals(v_tel)) {
            this.finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            id = bundle.getString("id");
            query();
        }
        tv_bcmc = (TextView) findViewById(R.id.tv_bcmc);
        tv_ccrq = (TextView) findViewById(R.id.tv_ccrq);
        tv_ccrs = (TextView) findViewById(R.id.tv_ccrs);
        tv_num = (TextView) findViewById(R.id.tv_num);
        bt_jian = (Button) findViewById(R.id.bt_jian);
        bt_jia = (Button) findViewById(R.id.bt_jia);
        et_mstate = (TextView) findViewById(R.id.et_mstate);
        et_ypay = (TextView) findViewById(R.id.et_ypay);
        et_pstate = (TextView) findViewById(R.id.et_pstate);
        et_rpay = (TextView) findViewById(R.id.et_rpay);
        bt_jia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus only moves while num is below number. Example with number=3: taps take num
                // 0→1→2→3 and each tap requests a new quote; after the third tap num equals number
                // and the plus button turns grey.
                if (number > num) {
                    num++;
                    tv_num.setText("" + num);
                    ksii();
                    if (number > num) {
                        bt_jia.setBackgroundResource(R.drawable.jia);
                    } else {
                        bt_jia.setBackgroundResource(R.drawable.jiagrey);
                    }
                    // Once num is at least 1 the minus button shows as active.
                    bt_jian.setBackgroundResource(R.drawable.jianyellow);
                } else {
                    bt_jia.setBackgroundResource(R.drawable.jiagrey);
                }
            }
        });
        bt_jian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, so after the first plus tap num never returns to 0. Example
                // with num=2: one tap gives 1, requests the quote for one ticket, shows minus as
                // inactive and re-enables plus if number is above 1.
                if (num > 1) {
                    num--;
                    tv_num.setText("" + num);
                    ksii();
                    if (num > 1) {
                        bt_jian.setBackgroundResource(R.drawable.jianyellow);
                    } else {
                        bt_jian.setBackgroundResource(R.drawable.jian);
                        if (number > num) {
                            bt_jia.setBackgroundResource(R.drawable.jia);
                        }
                    }
                }
            }
        });

        bt_comfirm = (Button) findViewById(R.id.bt_comfirm);
        bt_comfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // refundMap is only filled by a successful ksii reply, so this check keeps
                // promptDialog from reading a null quote.
                if (num > 0 && refundMap != null) {
                    promptDialog();
                } else {
                    ToastUtils.makeText(TrainRefundActivity.this,
                            "信息错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void query() {
        dialog = ScreenTools.createLoadingDialog(TrainRefundActivity.this,
                "数据加载中....");
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK. The dialog is not cancelable, so this listener is
                // the only way out while loading, and it leaves the whole page. Returning false
                // leaves the event unconsumed.
                if (keyCode == 4) {
                    dialog.dismiss();
                    TrainRefundActivity.this.finish();
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        // A TreeMap keeps the keys in sorted order, so getUrl receives them alphabetically.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_trainrinfo");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_oid", id);
        final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(Throwable err) {
                        dialog.dismiss();
                        HttpUtils.showToast(TrainRefundActivity.this,
                                HttpUtils.getErrMsgStr(err.getMessage()));
                        // A failed load closes the page, because without the order details there
                        // is nothing to refund.
                        finish();
                    }

                    @Override
                    public void onSucceed(String response) {
                        dialog.dismiss();
                        Map<String, Object> maps = JSON.parseObject(response,
                                new TypeReference<Map<String, Object>>() {
                                });
                        // Status "00" marks success. Any other status leaves the fields empty with
                        // no message, and number stays 0, so the plus button does nothing.
                        if ("00".equals(maps.get("v_status"))) {
                            mapInfo = (Map<String, Object>) maps.get("v_data");
                            tv_bcmc.setText(mapInfo.get("title").toString());
                            tv_ccrq.setText(mapInfo.get("sdate").toString());
                            number = Integer.parseInt(mapInfo.get("number")
                                    .toString());
                            tv_ccrs.setText("" + number);
                            // Minus gets the active drawable when tickets are refundable, even
                            // though num is still 0 at this point.
                            if (number > 0) {
                                bt_jian.setBackgroundResource(R.drawable.jianyellow);
                            }
                        }
                    }
                });
    }

    /**
     * Requests the refund quote for the current num and shows the handling fee, payable amount,
     * rate and refund amount from the reply. A network failure only shows a toast, so any earlier
     * refundMap is kept.
     */
    public void ksii() {

        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_trainrprice");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_oid", id);
        params.put("v_num", "" + num);
        final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(Throwable err) {
                        HttpUtils.showToast(TrainRefundActivity.this,
                                HttpUtils.getErrMsgStr(err.getMessage()));
                    }

                    @Override
                    public void onSucceed(String response) {
                        Map<String, Object> maps = JSON.parseObject(response,
                                new TypeReference<Map<String, Object>>() {
                                });
                        if ("00".equals(maps.get("v_status"))) {
                            refundMap = (Map<String, Object>) maps.get("v_data");
                            et_mstate.setText(refundMap.get("poundage").toString());
                            et_ypay.setText(refundMap.get("payable").toString());
                            et_pstate.setText(refundMap.get("rate").toString());
                            et_rpay.setText(refundMap.get("pay").toString());
                        } else {
                            ToastUtils.makeText(TrainRefundActivity.this, maps.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Submits the refund for num tickets. On success this page closes and the order detail page
     * that opened it shows again.
     */
    public void save() {
        Map<String, String> params = new TreeMap<String, String>();
        // Same parameters as the quote request, with only v_act changed, so the refund is
        // submitted for the count that was last chosen.
        params.put("v_act", "v_trainrsave");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_oid", id);
        params.put("v_num", "" + num);

        final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(Throwable err) {
                        HttpUtils.showToast(TrainRefundActivity.this,
                                HttpUtils.getErrMsgStr(err.getMessage()));
                    }

                    @Override
                    public void onSucceed(String response) {
                        Map<String, Object> maps = JSON.parseObject(response,
                                new TypeReference<Map<String, Object>>() {
                                });
                        // On success a single-button dialog confirms the refund, and tapping its
                        // button closes this page.
                        if ("00".equals(maps.get("v_status"))) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                    TrainRefundActivity.this);
                            builder.setMessage("退款成功");
                            builder.setTitle("温馨提示");
                            // The only button on the success dialog returns to the order screen
                            // that opened the refund; it reloads the order in onResume.
                            builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TrainRefundActivity.this.finish();
                                }
                            });
                            builder.createB1().show();
                        } else {
                            // Failure status shows the server's own message and keeps the page
                            // open, so the user can try again.
                            ToastUtils.makeText(TrainRefundActivity.this, maps.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // 确认退款
    @SuppressLint("InflateParams")
    public void promptDialog() {
        // The layout is inflated without a parent, which is why the lint warning is suppressed. It
        // reuses the page's field ids, but the lookups run on this view, so the page's own fields
        // are left untouched.
        view = this.getLayoutInflater().inflate(
                R.layout.swbc_cfund, null);
        TextView et_m = (TextView) view.findViewById(R.id.et_mstate);
        TextView et_ypay = (TextView) view.findViewById(R.id.et_ypay);
        TextView et_pst = (TextView) view.findViewById(R.id.et_pstate);
        TextView et_rpay = (TextView) view.findViewById(R.id.et_rpay);
        // The values shown come from the last stored quote, not from a new request.
        et_m.setText(refundMap.get("poundage").toString());
        et_ypay.setText(refundMap.get("payable").toString());
        et_pst.setText(refundMap.get("rate").toString());
        et_rpay.setText(refundMap.get("pay").toString());
        CustomDialog.Builder builder = new CustomDialog.Builder(
                TrainRefundActivity.this);
        builder.setContentView(view);
        builder.setTitle("确认退款，请谨慎操作");
        // 设置取消按钮
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // 设置确定按钮
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative refund amount is refused locally with a message, and zero or
                        // more goes on to save. The dialog closes in both cases.
                        if (Double.parseDouble(refundMap.get("pay")
                                .toString()) < 0) {
                            ToastUtils.makeText(TrainRefundActivity.this, "系统不支持该笔退款！",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            save();
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

}
