/*
 * Edits one frequent passenger. Existing values may arrive as a serializable "map" extra and fill
 * the name, phone and pic fields. On submit, the edited values are sent to the server together
 * with the signed-in user's uid and phone, read from BjbusApplication.getUsermap. A "00" status
 * opens PassengerLActivity and closes this screen.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 编辑常用乘车人
 */
public class PassengerEActivity extends Activity {

    private EditText et_name, et_tel, et_pic;
    private Button bt_submit;
    private ImageButton leftButton;
    private String v_uid, v_tel;
    private Map<String, Object> map;
    /**
     * These start empty, so a new passenger is sent with an empty v_pid; pid is filled only from
     * an incoming map.
     */
    private String name = "", tel = "", pic = "", pid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passenger_edit);
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        // If uid or phone is empty, LoginActivity opens with type "finish" so it closes after
        // login and returns here; this screen keeps building in the meantime.
        if ("".equals(v_uid) || "".equals(v_tel)) {
            Intent intent = new Intent(PassengerEActivity.this,
                    LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PassengerEActivity.this.finish();
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_pic = (EditText) findViewById(R.id.et_pic);
        // When present, the map must contain v_pname, v_ptel, v_pic and v_pid, because calling
        // toString on a missing value throws.
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");
        if (map != null) {
            et_name.setText(map.get("v_pname").toString());
            et_tel.setText(map.get("v_ptel").toString());
            et_pic.setText(map.get("v_pic").toString());
            pid = map.get("v_pid").toString();
        }
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Read again on each submit, so a login completed after onCreate is picked up.
                v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
                v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
                name = et_name.getText().toString();
                tel = et_tel.getText().toString();
                pic = et_pic.getText().toString();
                // All three checks must pass; if one fails, nothing is sent and this method shows
                // no message.
                if (NumberUtil.checkPic(pic)
                        && NumberUtil.checkUsername(name, 2)
                        && NumberUtil.checkCellPhone(tel)) {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("v_act", "v_ecpeople");
                    map.put("v_mid", "10001");
                    map.put("v_uid", v_uid);
                    map.put("v_tel", v_tel);
                    map.put("v_pname", name);
                    map.put("v_ptel", tel);
                    map.put("v_pic", pic);
                    map.put("v_pid", pid);
                    map.put("v_type", "1");
                    String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
                    HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                        @Override
                        public void onFailed(Throwable errMsg) {
                            HttpUtils.showToast(PassengerEActivity.this, HttpUtils.getErrMsgStr(errMsg.getMessage()));
                        }

                        @Override
                        public void onSucceed(String response) {
                            Map<String, Object> data = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                            });
                            // Any other status is ignored, leaving the screen open with no
                            // message.
                            if ("00".equals(data.get("v_status"))) {
                                // Opens the passenger list screen fresh and then closes this
                                // editor.
                                Intent intent = new Intent(PassengerEActivity.this, PassengerLActivity.class);
                                PassengerEActivity.this.startActivity(intent);
                                PassengerEActivity.this.finish();
                            }
                        }
                    });

                    }

            }
        });
    }

}
