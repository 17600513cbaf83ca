/*
 * Adds a passenger. The submit button validates name, phone and card number locally, then sends
 * them in a signed request and returns result code 30 to the caller on success. Checks run in a
 * fixed order, and the first failure shows its own toast and stops. queryIdData and queryId look
 * up rows of the local contact table through DBManager.
 */
package com.dalmevo.bjbus.business.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.DBManager;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加乘车人
 */
public class TjlxrActivity extends BaseThemeActivity {

    private EditText et_name = null;
    private EditText et_phone = null;
    private EditText et_no = null;
    private ProgressDialog Pdialog;
    private RelativeLayout rl_sc;
    private Button bt_submit = null;
    /**
     * Result of the name check. The listener sets it per character and reads it right after the
     * loop.
     */
    private Boolean boo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tjlxr);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_no = (EditText) findViewById(R.id.et_no);
        rl_sc = (RelativeLayout) findViewById(R.id.rl_sc);

        // The rl_sc section is always hidden on this screen.
        rl_sc.setVisibility(View.GONE);

        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // pattern accepts only digits, and because of the * it also accepts an empty
                // string. p matches a single character in the U+4E00 to U+9FA5 range.
                Pattern pattern = Pattern.compile("[0-9]*");
                Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
                Matcher m;
                // Order of checks: all three fields non-empty, phone exactly 11 digits, card
                // length 17 or 20, card prefix, name made only of Han characters, and finally name
                // length.
                if (!et_name.getText().toString().trim().equals("")
                        && !et_phone.getText().toString().trim().equals("")
                        && !et_no.getText().toString().trim().equals("")
                        ) { if(et_phone.getText().toString().trim().length() == 11 && pattern.matcher(et_phone.getText().toString().trim()).matches()) {// 手机号码格式正确
                    // For example, card 12345 has length 5 and is rejected here. The substring(0,
                    // 8) below relies on this length check having passed.
                    if (!(et_no.getText().toString().trim().length() == 17 || et_no.getText().toString().trim().length() == 20)) {
                        // 一卡通号长度不为17或20位
                        Toast.makeText(TjlxrActivity.this, "一卡通格式不正确", Toast.LENGTH_LONG).show();
                    } else {
                        String name=et_name.getText().toString().trim();
                        // The first eight characters of the card number must equal one of two
                        // fixed prefixes.
                        if(!et_no.getText().toString().trim().substring(0, 8).equals("10007510")&&
                                !et_no.getText().toString().trim().substring(0, 8).equals("10007511")){
                            Toast.makeText(TjlxrActivity.this, "一卡通格式不正确", Toast.LENGTH_LONG).show();
                        }else{
                            char[] stringArr = name.toCharArray();
                            // Each character is matched on its own. The first non-matching one,
                            // such as a Latin letter, shows a toast, sets boo false and ends the
                            // loop.
                            for (int i = 0; i < stringArr.length; i++) {
                                m = p.matcher(String.valueOf(stringArr[i]));
                                if (!m.find()) {
                                    Toast.makeText(TjlxrActivity.this, "姓名必须为汉字", Toast.LENGTH_LONG ).show();

                                    boo = false;
                                    break;
                                }else{
                                    boo = true;
                                }
                            }

                            if(boo){
                                // The length counts chars, so a two-character name passes and a
                                // five-character name is rejected.
                                if(name.length()<2||name.length()>4){
                                    Toast.makeText(TjlxrActivity.this,"姓名格式不正确",Toast.LENGTH_LONG).show();
                                }else{
                                    submit();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(TjlxrActivity.this,
                            "手机格式不正确", Toast.LENGTH_LONG).show();
                }

                }else{
                    Toast.makeText(TjlxrActivity.this,
                            "信息不完整", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void submit() {
        Pdialog = ProgressDialog.show(this.context, "请稍等", "数据提交中");
        // The dialog is cancelable, so it can be dismissed before the reply arrives.
        Pdialog.setCancelable(true);
        SharedPreferences   sp = Utils.getSharedPreferences(TjlxrActivity .this);
        String v_uid        = sp.getString("v_uid","");
        // v_type is 1 and v_upasserid is sent empty. The trimmed field values are concatenated
        // straight into the query, and the sign key joins only the hashed text.
        String reqStr       = "v_mid=YOUR_PARTNER_ID&v_uid="+v_uid+"&v_type=1&v_upasserid="+
                              "&v_pname="+et_name.getText().toString().trim() +
                              "&v_ptel="+et_phone.getText().toString().trim() +
                              "&v_pic="+et_no.getText().toString().trim();

        String key          = "&v_key=YOUR_SIGN_KEY";
        String reqMd5       = CommonUtil.getMd5Str(reqStr+key);
        String urlString    = "http://custom.transit.example/MInterface/UEPasser.php?" + reqStr + "&v_signMsg=" + reqMd5;

        HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                Pdialog.dismiss();
                Map<String, Object> map = JSON.parseObject(content, new TypeReference<Map<String, Object>>() {});

                Object status=map.get("v_status");

                // Only a v_status equal to the string 00 counts as success. In that case result
                // code 30 goes back with no data and the screen closes.
                if ("00".equals(status)) {
                    Toast.makeText(TjlxrActivity.this.context, "添加成功", Toast.LENGTH_LONG).show();
                    setResult(30, null);
                    finish();
                } else {
                    Toast.makeText(TjlxrActivity.this.context, "添加失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                // On failure the screen stays open with the entered values, so the user can
                // resubmit.
                Toast.makeText(TjlxrActivity.this.context, "提交失败", Toast.LENGTH_LONG).show();
                Pdialog.dismiss();
            }

            @Override
            public void onFinish() {
            }

        });
    }

    @Override
    public int setThemeType() {
        return 1;
    }

    @Override
    public String setTitle() {
        return getResources().getString(R.string.tjlxr);
    }

    /**
     * Returns whether any contact row has column data equal to value. The selection becomes
     * data==?, so data must be a column name. The cursor is closed before returning.
     */
    public boolean queryIdData(String data, String value) {
        boolean queryIdDataFlag = false;
        SQLiteDatabase db = DBManager.getConnection(this);
        Cursor cursor = db.query("contact", null, data + "=" + "=?",
                new String[]{value}, null, null, null);
        if (cursor.moveToNext()) {

            queryIdDataFlag = true;

        }

        if (cursor != null) {
            cursor.close();
        }
        return queryIdDataFlag;
    }

    /**
     * Same lookup as queryIdData, but returns the id column of the first matching row, or -1 when
     * no row matches.
     */
    public int queryId(String data, String value) {
        int queryIdInt = -1;
        SQLiteDatabase db = DBManager.getConnection(this);
        Cursor cursor = db.query("contact", null, data + "=" + "=?",
                new String[]{value}, null, null, null);
        if (cursor.moveToNext()) {
            queryIdInt = cursor.getInt(cursor.getColumnIndex("id"));

        }
        if (cursor != null) {
            cursor.close();
        }
        return queryIdInt;
    }
}
