/*
 * Acts as the entry point that the WeChat SDK calls back into: it registers the app with IWXAPI,
 * then acts on the "type" extra to start an OAuth login or send one kind of share message, and
 * WeChat's answers come back through onResp. A successful login response runs a chain of
 * asynchronous HTTP calls, getResult then getUID then showUsers, where each success callback
 * starts the next step. showUsers either stores a known user and closes this screen and
 * LoginActivity, or shows the phone-binding form. That form uses code() to request an SMS code
 * behind a 60-second countdown, and bind() to send the phone, the code and the unid kept from
 * getUID. A successful share response instead reports the share to the app server through
 * showshare.
 */
package com.quadador.wangfei.pay.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.wxpay.Util;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent can call back onReq and onResp on this
 * instance, whether the intent came through onCreate or onNewIntent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
    protected static final int RETURN_NICKNAME_UID = 1;
    private IWXAPI api;
    private SendAuth.Req req;
    /**
     * Holds the most recently created instance. The share and auth methods finish the screen
     * through it, and the server callbacks close it after a login or bind completes.
     */
    public static WXEntryActivity instance = null;
    private static final String WEIXIN_STATE = "login_state"; //用于保持请求和回调的状态，授权请求后原样带回给第三方。
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo

    private ImageButton leftButton;
    private LinearLayout li_regist, li_login;
    private ImageView thumimage;
    private TextView tvnickname, captcha;
    private EditText phone, code;
    protected static final int THUMB_SIZE = 100;
    private Button login, bt_bind;

    /**
     * Seconds left in the SMS countdown. Zero means no countdown is running, and only then does
     * tapping the captcha view send a new request.
     */
    private int timelong = 0;
    private Runnable runnable;
    private Handler handler = new Handler();
    private ProgressDialog pDialog;
    /**
     * unionid from the WeChat userinfo call. It stays empty until getUID succeeds, and both
     * showUsers and bind send it to the server as v_unid.
     */
    private String unid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weixin_main);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        li_regist = (LinearLayout) findViewById(R.id.li_regist);
        li_login = (LinearLayout) findViewById(R.id.li_loginid);
        thumimage = (ImageView) findViewById(R.id.thumimage);
        tvnickname = (TextView) findViewById(R.id.nickname);

        phone = (EditText) findViewById(R.id.et_phone);
        captcha = (TextView) findViewById(R.id.tv_captcha);
        code = (EditText) findViewById(R.id.et_code);
        bt_bind = (Button) findViewById(R.id.bt_bind);

        captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String phone1 = phone.getText().toString();
                // "[0-9]*" also matches an empty string, so the digits rule only takes effect
                // together with the length check below. For example "12345678901" passes,
                // "1234567890" fails on length, and "1234567890a" fails on the pattern.
                Pattern pattern = Pattern.compile("[0-9]*");
                if (phone1.equals("")) {
                    Toast.makeText(WXEntryActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone1.trim().length() != 11 || !pattern.matcher(phone1.trim()).matches()) {
                    Toast.makeText(WXEntryActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }

                // While a countdown is running, repeated taps are ignored without any message, so
                // only one code request goes out per 60 seconds.
                if (timelong <= 0) {
                    code(phone1);
                }
            }
        });

        bt_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone1 = phone.getText().toString();
                Pattern pattern = Pattern.compile("[0-9]*");
                if (phone1.equals("")) {
                    Toast.makeText(WXEntryActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (phone1.trim().length() == 11 && pattern.matcher(phone1.trim()).matches()) {
                    String code1 = code.getText().toString();
                    // The code is sent to the server only when NumberUtil.checkNumANDletters
                    // accepts it. Otherwise the user gets a toast and no request is made.
                    if (NumberUtil.checkNumANDletters(code1)) {
                        bind(phone1, code1);
                    } else {
                        Toast.makeText(getApplicationContext(), "验证码信息不正确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Creates the SDK handle with signature checking on and registers the app id. This happens
        // before any sendReq or handleIntent call below uses api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        try {
            // Parses the launching intent. When WeChat starts this activity with a result, onResp
            // runs from here, before the type dispatch below. A NullPointerException is caught and
            // printed so that onCreate still goes on.
            api.handleIntent(getIntent(), this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAuth();
            }
        });

        // Acts on the "type" extra. A missing or unknown type starts nothing and leaves the layout
        // on screen, which is how a callback launch keeps the binding form available. For the
        // share types, "isTimeline" must be the string "true" to post to the timeline.
        String type = getIntent().getExtras().getString("type");
        if (type != null && type.equals("login")) {
            //微信登录
            sendAuth();
        } else if (type != null && type.equals("shareText")) {
            //分享文本
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareText2Circle(getIntent().getExtras().getString("text"), isTimeline);
        } else if (type != null && type.equals("shareMusic")) {
            //分享音乐
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareMusic2Circle(getIntent().getExtras().getString("url"), isTimeline);
        } else if (type != null && type.equals("shareVideo")) {
            //分享视频
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareVideo2Circle(getIntent().getExtras().getString("url"), isTimeline);
        } else if (type != null && type.equals("shareUrl")) {
            //分享网页
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareUrl2Circle(getIntent().getExtras().getString("url"), isTimeline, getIntent().getExtras().getString("name"));
        } else if (type != null && type.equals("shareLocalPic")) {
            //分享本地图片
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            shareLocalPic2Cir(getIntent().getExtras().getString("url"), isTimeline);
        }

    }

    /**
     * Makes a request id by appending the current millisecond count to the prefix. For example,
     * "text" gives "text" followed by those digits. A null prefix gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends an OAuth request with the userinfo scope and the fixed state, then closes this screen
     * at once. WeChat's answer arrives later through handleIntent, in onCreate or onNewIntent, and
     * leads on to getResult.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = WEIXIN_STATE;
        api.sendReq(req);

        // Finishes the last created instance, which is this one unless another has been created
        // since.
        instance.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, then passes it to
        // the SDK so that onResp is called for a reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 257 sends anything. It sends an app-extend
        // message built from a fixed file path, a 150-by-150 thumbnail and fixed texts. All other
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:

                    WXAppExtendObject appdata = new WXAppExtendObject();
                    appdata.filePath = "/sdcard/test.jpg";
                    appdata.extInfo = "this is ext info";

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.setThumbImage(Util.extractThumbNail(appdata.filePath, 150, 150, true));
                    msg.title = "this is title";
                    msg.description = "this is description";
                    msg.mediaObject = appdata;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("appdata");
                    req.message = msg;
                    // The scene is set to the literal 1, while the share methods choose the scene
                    // from the SendMessageToWX.Req constants.
                    req.scene = 1;
                    api.sendReq(req);
                    break;

                default:
                    break;
            }
        }
    }

    // IWXAPIEventHandler接口函数，处理微信发出的向第三方应用请求
    @Override
    public void onReq(BaseReq arg0) {

    }

    //处理第三方应用发送到微信的请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 means success. -4 and -2 both lead to the cancel toast, and every other code
        // leads to the failure toast. Both of those branches close the screen.
        switch (resp.errCode) {
            case 0:
                //登录授权或分享成功
                if (resp instanceof SendAuth.Resp) {
                    // Only an auth response carries a code to exchange. Any other successful
                    // response, such as a share, is reported through showshare.
                    final SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    getResult(sendResp.code);
                } else {
                    showshare();
                }
                break;
            case -4:
            case -2://取消操作
                Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }

    }

    //发送朋友圈成功返回
    private void showshare() {
        // The shared URL and share type come from the app's SharedPreferences, and the user id and
        // phone come from the application's user map.
        String url = CommonUtil.getSharedPreferences(WXEntryActivity.this).getString("share_url", "");
        String class1 = CommonUtil.getSharedPreferences(WXEntryActivity.this).getString("share_type", "");
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String tel = (String) BjbusApplication.getUsermap().get("v_tel");

        // This stops the share only when a value is an empty string. A null uid or tel is not
        // empty, so it passes this check and goes into params unchanged.
        if ("".equals(uid) || "".equals(tel)) {
            Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The values under the keys "c" and "b" of the map that CommonUtil.URLRequest returns for
        // the shared URL become v_id and v_type.
        Map map = CommonUtil.URLRequest(url);
        // A TreeMap keeps the parameters sorted by key. Any iteration over them therefore sees
        // v_act, v_class, v_id, v_mid, v_tel, v_type, v_uid, whatever order they were put in.
        Map params = new TreeMap();
        params.put("v_act", "v_shareinfo");
        params.put("v_mid", "10001");
        params.put("v_id", map.get("c"));
        params.put("v_type", map.get("b"));
        params.put("v_uid", uid);
        params.put("v_tel", tel);
        params.put("v_class", class1);
        String strurl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(strurl).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                // On a network failure only a toast is shown, and the screen stays open.
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map rmap = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                Object v_status = rmap.get("v_status");
                // The screen closes whatever the status is, but the success toast appears only for
                // "00".
                if ("00".equals(v_status)) {
                    Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    //获取openid accessToken值用于后期操作
    private void getResult(final String code) {
        // Exchanges the one-time auth code for an openid and an access_token using the
        // authorization_code grant. The code is good for this single exchange.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                // If either field is missing, the login chain stops here with a failure toast, and
                // the screen closes.
                if (map.get("openid") == null || map.get("access_token") == null) {
                    Toast.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                String openid = map.get("openid").toString().trim();
                String accessToken = map.get("access_token").toString().trim();
                getUID(openid, accessToken);
            }
        });
    }

    //获取unid
    private void getUID(String openid, String accessToken) {
        // Uses the token and openid from getResult to fetch the WeChat profile. That profile
        // supplies unid, the avatar, the nickname and every field that showUsers sends.
        String urlStr = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        HttpUtils.getClient().url(urlStr).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map<String, Object> map = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                // These three fields are required before anything is shown. sex, language, city,
                // province and country are read later in showUsers.
                if (map.get("unionid") == null || map.get("nickname") == null || map.get("headimgurl") == null) {
                    Toast.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                final String nickname = map.get("nickname").toString();
                String headimgurl = map.get("headimgurl").toString();
                // Kept in a field because bind needs it later, after the user has typed a phone
                // number and code into the form shown by showUsers.
                unid = map.get("unionid").toString();
                // ImageLoader fetches the avatar asynchronously into thumimage. The empty listener
                // adds no extra behaviour.
                ImageLoader.getInstance().displayImage(headimgurl, thumimage, new SimpleImageLoadingListener() {

                });
                tvnickname.setText(nickname);
                showUsers(map);

            }
        });
    }

    /****************以下为微信分享功能************************/

    //微信分享  包括朋友与朋友圈
    private void shareText2Circle(String string, String isCircle) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = string;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = string;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Any value other than the exact string "true", including null, sends the message to a
        // chat session instead of the timeline.
        req.scene = "true".equals(isCircle) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        // Closes right after sending. WeChat reports the outcome later through onResp, which leads
        // to showshare when it succeeds.
        instance.finish();
    }

    //分享音乐
    private void shareMusic2Circle(String url, String isCircle) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = "分享音乐标题";
        msg.description = "音乐描述：这是一首非常流行的音乐";
        // The thumbnail is the app logo at its full decoded size. The URL and share methods below
        // scale theirs to 100 by 100 first.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("music");
        req.scene = "true".equals(isCircle) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    //分享视频
    private void shareVideo2Circle(String url, String isCircle) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = "分享视频标题";
        msg.description = "视频描述：MJ-劲爆热舞";
        // Same thumbnail source as the music share.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("video");
        req.scene = "true".equals(isCircle) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * Shares a web page. The name extra becomes its title, and the description is fixed text.
     */
    private void shareUrl2Circle(String url, String isCircle, String name) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = name;
        msg.description = "WebPage Description";
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        // The logo is scaled to 100 by 100, and the full-size source is recycled because only the
        // scaled copy is encoded into thumbData.
        Bitmap bmp = Bitmap.createScaledBitmap(thumbBmp, 100, 100, true);
        thumbBmp.recycle();
        msg.thumbData = Util.bmpToByteArray(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = "true".equals(isCircle) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    /**
     * Here url is a local file path. The same path sets the image object and is decoded to build
     * the 100-by-100 thumbnail.
     */
    private void shareLocalPic2Cir(String url, String isCircle) {
        // 初始化一个WXImageObject对象，填写一张图片的本地路径
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(url);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap bmp = BitmapFactory.decodeFile(url);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        // The decoded original is freed once the scaled thumbnail exists, because only the
        // thumbnail goes into the message.
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = "true".equals(isCircle) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        instance.finish();
    }

    //保存微信登录信息
    private void showUsers(Map<String, Object> map) {
        // Sends the WeChat profile, together with unid, to the app server. The reply decides
        // whether this WeChat account is already linked to a user.
        String strurl = CommonUtil.iterserver;

        Map params = new TreeMap();
        params.put("v_act", "v_threeUsers");
        params.put("v_mid", "10001");
        params.put("v_type", "1");
        params.put("v_state", "1");
        params.put("v_unid", unid);
        params.put("v_nickname", map.get("nickname").toString());
        // Joined with "" instead of calling toString, so a number becomes its text and a null
        // becomes "null" instead of throwing here.
        params.put("v_sex", map.get("sex") + "");
        params.put("v_language", map.get("language").toString());
        params.put("v_city", map.get("city").toString());
        params.put("v_province", map.get("province").toString());
        params.put("v_nation", map.get("country").toString());
        params.put("v_img", map.get("headimgurl").toString());
        String url = strurl + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                Map rmap = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                Object v_status = rmap.get("v_status");
                if ("00".equals(v_status)) {
                    Map v_data = (Map) rmap.get("v_data");
                    // A uinfo map in v_data means the account is already linked. Any other value
                    // or none at all means the user still has to bind a phone number.
                    if (v_data.get("uinfo") != null && v_data.get("uinfo") instanceof Map) {
                        Map uinfo = (Map) v_data.get("uinfo");
                        SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(WXEntryActivity.this).edit();
                        editor.putString("v_uid", uinfo.get("uid").toString());
                        editor.putString("v_name", uinfo.get("uname").toString());
                        editor.putString("v_tel", uinfo.get("phone").toString());
                        // commit writes before it returns, so the uid, name and phone are saved
                        // before getUserInfoForLocal runs.
                        editor.commit();
                        CommonUtil.getUserInfoForLocal(getApplicationContext());
                        WXEntryActivity.instance.finish();
                        // Closes the login screen as well, so the user goes back past both screens
                        // once the login is complete.
                        LoginActivity.instance.finish();
                    } else {
                        // Swaps the login panel for the registration panel, where the captcha and
                        // bind handlers continue the flow with unid.
                        li_regist.setVisibility(View.VISIBLE);
                        li_login.setVisibility(View.GONE);
                    }
                } else {
                    // For any status other than "00", the server's v_scontent message is shown as
                    // is.
                    Toast.makeText(WXEntryActivity.this, rmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 注册 获取短信验证码
    public void code(String phone) {
        // The countdown starts before the request is sent, so it runs even if the request fails.
        // Worked through: the first run changes 60 to 59 and shows "59s", then one second at a
        // time down to "0s". The next run sees 0, puts the label back and posts nothing more.
        timelong = 60;
        runnable = new Runnable() {

            @Override
            public void run() {
                if (timelong <= 0) {
                    captcha.setText("验证码");
                } else {
                    timelong--;
                    captcha.setText(timelong + "s");
                    handler.postDelayed(this, 1000); // 1s 后够执行一次
                }
            }
        };
        handler.postDelayed(runnable, 0); // 0执行

        String strurl = CommonUtil.iterserver;
        // pDialog is shared with bind. Both callbacks below dismiss it, and the user can cancel it
        // without stopping the request.
        pDialog = ProgressDialog.show(WXEntryActivity.this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);

        Map params = new TreeMap();
        params.put("v_act", "v_tcheck");
        params.put("v_mid", "10001");
        params.put("v_type", "1");
        params.put("v_tel", phone);

        String url = strurl + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                pDialog.dismiss();
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                pDialog.dismiss();
                Map rmap = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                Object v_status = rmap.get("v_status");
                if ("00".equals(v_status)) {
                    Map m = (Map) rmap.get("v_data");
                    // The success toast appears only when isuse is "1". Any other value ends
                    // quietly, while the countdown keeps running.
                    if ("1".equals(m.get("isuse").toString())) {
                        Toast.makeText(WXEntryActivity.this, "发送信息成功", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, rmap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    //绑定手机号
    private void bind(String phone, String code) {
        // Sends the phone number, SMS code and unid so the server can link this WeChat account to
        // the phone. The same progress dialog is shown as in code().
        pDialog = ProgressDialog.show(WXEntryActivity.this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);

        String strurl = CommonUtil.iterserver;
        Map params = new TreeMap();
        params.put("v_act", "v_bindUsers");
        params.put("v_mid", "10001");
        // This is empty if getUID has not succeeded in this instance, because unid is only set
        // there.
        params.put("v_unid", unid);
        params.put("v_tel", phone);
        params.put("v_type", "1");
        params.put("v_cap", code);
        String url = strurl + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                pDialog.dismiss();
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String result) {
                pDialog.dismiss();
                Map rmap = (Map<String, Object>) JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
                });
                Object v_status = rmap.get("v_status");
                // On success, v_data is stored the same way as uinfo in showUsers, and then both
                // screens close.
                if ("00".equals(v_status)) {
                    Map detail = (Map) rmap.get("v_data");
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(WXEntryActivity.this).edit();
                    editor.putString("v_uid", detail.get("uid").toString());
                    editor.putString("v_name", detail.get("uname").toString());
                    editor.putString("v_tel", detail.get("phone").toString());
                    editor.commit();
                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                    WXEntryActivity.instance.finish();
                    LoginActivity.instance.finish();
                    // finish only schedules the close, so this toast can still be shown with this
                    // context afterwards.
                    Toast.makeText(WXEntryActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WXEntryActivity.this, rmap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
