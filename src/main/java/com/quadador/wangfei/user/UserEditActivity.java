/*
 * Lets a signed-in user edit birthday, sex, email, phone and ID number, starting from the profile
 * map that UserInfoActivity passes in the "map" extra. onCreate fills the views from that map. A
 * date-picker dialog writes the birth field, and the save button reads the inputs, checks them
 * with NumberUtil and sends a v_euinfo request built from a sorted TreeMap. A "00" status stores
 * the returned uid, name and phone in shared preferences. It then finishes both this screen and
 * the current UserInfoActivity and starts a new one, whose onCreate queries the profile again.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class UserEditActivity extends Activity {
    /**
     * Set to the current activity in onCreate; the save callback finishes this screen through it.
     */
    public static UserEditActivity instance;

    private ImageButton leftButton;

    private Button bt_save;

    private TextView et_birth;
    private RadioButton male;
    private RadioButton female;
    private EditText et_email;
    private EditText et_phone;
    private EditText et_pid;

    /**
     * Only the value computed in the save handler is sent; there sex is read again from the radio
     * buttons as 1 for male, 2 for female, or 0 if neither is checked.
     */
    private int sex = 0;
    private String email = "";
    private String tel = "";
    /**
     * Kept apart from the field text because it is sent as v_birth. It holds the received birthday
     * or the last picked date, and stays empty if there is neither.
     */
    private String birth = "";
    private String pid = "";

    /**
     * Profile map from the intent, null when none was passed; replaced by v_data after a
     * successful save.
     */
    private Map<String, Object> mapInfo;

    private String v_uid;
    private String v_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        // Both values come from the application-wide user map; an empty string in either starts
        // LoginActivity with type "finish".
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

        if(("").equals(v_uid) || ("").equals(v_tel)){
            Intent intent = new Intent(instance, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }

        setContentView(R.layout.user_edit);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEditActivity.this.finish();
            }
        });

        et_birth = (TextView) findViewById(R.id.et_birth);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pid = (EditText) findViewById(R.id.et_pid);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);

        // UserInfoActivity serializes its query result into this extra; it is null if that
        // screen's query had not returned when edit was tapped.
        mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");

        if (mapInfo != null) {
            if (mapInfo.containsKey("sex")) {
                // Sex codes are 1 for male and 2 for female; any other code checks the male
                // button.
                if ("1".equals(mapInfo.get("sex").toString())) {
                    male.setChecked(true);
                    sex = 0;
                } else if ("2".equals(mapInfo.get("sex").toString())) {
                    female.setChecked(true);
                    sex = 0;
                } else {
                    male.setChecked(true);
                    sex = 1;
                }
            }
            if (mapInfo.containsKey("pID") && mapInfo.get("pID") != null) {
                et_pid.setText(mapInfo.get("pID").toString());
            }
            if (mapInfo.containsKey("email") && mapInfo.get("email") != null) {
                et_email.setText(mapInfo.get("email").toString());
            }
            // Unlike the other keys, phone is read with no presence or null check, so the map must
            // contain it.
            et_phone.setText(mapInfo.get("phone").toString());
            if (mapInfo.containsKey("birthday") && mapInfo.get("birthday") != null) {
                et_birth.setText(mapInfo.get("birthday").toString());
                birth = mapInfo.get("birthday").toString();
            }
        } else {
            // With no map, male is preselected so one radio button is always checked.
            male.setChecked(true);
            sex = 1;
        }

        et_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                // The dialog opens on the birthday from the received map, which must be
                // year-month-day joined by hyphens, or else on today; a date picked earlier on
                // this screen is not used as the start.
                if (mapInfo != null && mapInfo.containsKey("birthday") && mapInfo.get("birthday") != null) {
                    String birthday = mapInfo.get("birthday").toString();
                    String[] array = birthday.split("-");
                    // Calendar months count from zero, so "1990-03-07" sets year 1990, month 2,
                    // day 7.
                    calendar.set(Integer.parseInt(array[0]), Integer.parseInt(array[1])-1, Integer.parseInt(array[2]));
                }

                Dialog dateDialog = new DatePickerDialog(UserEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is also zero-based: choosing 7 March 1990 gives month
                        // 2, which produces "1990-03-07 " with a trailing space.
                        birth = year + "-" + String.format("%02d", month+1) + "-" + String.format("%02d",day) + " ";
                        et_birth.setText(birth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                dateDialog.setTitle("请选择日期");
                dateDialog.show();
            }
        });

        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = et_email.getText().toString();
                tel = et_phone.getText().toString();
                pid = et_pid.getText().toString();
                sex = male.isChecked() ? 1 : (female.isChecked() ? 2 : 0);

                // All three checks must pass; if any fails, the tap sends nothing and shows no
                // message.
                if (NumberUtil.checkEmail(email) && NumberUtil.checkIdCard(pid) && NumberUtil.checkCellPhone(tel)) {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("v_act", "v_euinfo");
                    map.put("v_mid", "10001");
                    map.put("v_uid", v_uid);
                    map.put("v_birth", birth);
                    map.put("v_sex", sex + "");
                    map.put("v_email", email);
                    map.put("v_tel", tel);
                    map.put("v_pid", pid);
                    // The parameters go in the query string after CommonUtil.iterserver, in the
                    // key order of the TreeMap.
                    String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

                    HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                        @Override
                        public void onFailed(Throwable e) {
                            HttpUtils.showToast(UserEditActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                        }

                        @Override
                        public void onSucceed(String responseBody) {
                            // The body is parsed as a JSON object; v_status "00" means success,
                            // and any other status shows the v_scontent text.
                            Map<String,Object> resultmap = JSON.parseObject(responseBody, new TypeReference<Map<String, Object>>() { });
                            if ("00".equals(resultmap.get("v_status"))) {
                                mapInfo = (Map<String, Object>) resultmap.get("v_data");

                                // commit writes synchronously, so the new values are stored before
                                // getUserInfoForLocal is called.
                                SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(UserEditActivity.this).edit();
                                editor.putString("v_uid", mapInfo.get("uid").toString());
                                editor.putString("v_name", mapInfo.get("uname").toString());
                                editor.putString("v_tel", mapInfo.get("phone").toString());
                                editor.commit();

                                CommonUtil.getUserInfoForLocal(getApplicationContext());

                                ToastUtils.makeText(UserEditActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                // Closes this screen and the info screen held in
                                // UserInfoActivity.instance, then starts a fresh info screen so
                                // its query shows the saved data.
                                instance.finish();
                                UserInfoActivity.instance.finish();
                                Intent intent = new Intent(UserEditActivity.this, UserInfoActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtils.makeText(UserEditActivity.this, resultmap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        });
    }
}
