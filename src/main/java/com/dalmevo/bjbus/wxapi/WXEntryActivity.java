/*
 * Acts as the activity WeChat calls back into, and also starts WeChat login and share requests.
 * onCreate wires up the phone-binding views, registers the app with the WeChat API and passes the
 * incoming intent to the SDK. It then reads the "type" extra to start authorization or one of the
 * share builders; most of these send a request and finish at once. WeChat replies arrive in
 * onResp. A successful authorization code goes through getResult, getUID and then showUsers: an
 * existing account is logged in through shared preferences, and otherwise the registration panel
 * is shown. That panel uses code() for an SMS countdown and bind() with the stored unid, and
 * successful shares are reported by showshare.
 */
package com.dalmevo.bjbus.wxapi;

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
import com.quadador.wangfei.utils.ToastUtils;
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
 * 微信客户端回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private ImageButton leftButton;
    /**
     * Sent as the state of every authorization request; the code never reads it back from the
     * response.
     */
    private static final String WEIXIN_STATE="login_state";
    /**
     * The snsapi_userinfo scope grants the access token that the later userinfo call in getUID
     * needs.
     */
    private static final String WEIXIN_SCOPE="snsapi_userinfo";
    /**
     * Shared by code() and bind(); each call replaces it with a new dialog, which that call's
     * callbacks dismiss.
     */
    private android.app.ProgressDialog pDialog;
    private  SendAuth.Req req;
    private Button login;
    private ImageView thumimage;
    private TextView tvnickname;
    protected static final int THUMB_SIZE = 100;
    /**
     * Set in onCreate to the most recently created instance; share methods and callbacks close the
     * activity through it rather than through this.
     */
    public static WXEntryActivity instance;
    /**
     * li_regist is shown and li_login hidden when the server has no account linked to the WeChat
     * unionid.
     */
    private LinearLayout li_regist,li_login;
    /**
     * Seconds left in the SMS countdown; the captcha click only requests a code while this is 0 or
     * less.
     */
    private int timelong = 0;
    private TextView captcha;
    private Runnable runnable;
    private EditText phone,code;// 手机号，验证码
    private Button bt_bind;//绑定
    /**
     * WeChat unionid, empty until getUID succeeds; showUsers and bind both send it to the server.
     */
    private String unid = "";

    /**
     * 返回openid和access_token的消息标识
     */
    protected  final  static  int RETURN_OPENID_ACCESSTOKEN=0;
    /**
     * 返回nickname和uid的消息标识
     */
    protected  final static  int RETURN_NICKNAME_UID=1;

    /**
     * Runs the one-second countdown ticks; onDestroy clears its whole queue.
     */
    private android.os.Handler handler = new android.os.Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else so later calls through instance reach this activity.
        instance = this;
        // 去掉应用程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weixin_main);
        leftButton=(ImageButton)findViewById(R.id.leftButton);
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
        
        phone = (EditText) findViewById(R.id.et_phone);//手机号
        captcha = (TextView) findViewById(R.id.tv_captcha);//验证码
        code = (EditText) findViewById(R.id.et_code);
        bt_bind = (Button) findViewById(R.id.bt_bind);//绑定

        
        // A code is requested only for non-empty input whose trimmed form is exactly 11 digits;
        // "1380013800" (10 digits) is rejected. Clicks during a running countdown do nothing.
        captcha.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String phones = phone.getText().toString();
                // [0-9]* also matches "", so the empty and length checks are what reject blank
                // input.
                Pattern pat =Pattern.compile("[0-9]*");
                if (phones.equals("")) {
                    ToastUtils.makeText(WXEntryActivity.this , "手机号不能为空", Toast.LENGTH_LONG).show();
                }
                else if (phones.trim().length()!=11 || !pat.matcher(phones.trim()).matches()) {
                    ToastUtils.makeText(WXEntryActivity.this , "手机格式不正确", Toast.LENGTH_LONG).show();
                      
                }
                else if (timelong <= 0) {
                    // The untrimmed text is passed on.
                    code(phones);
                }
            }
        });
        
        // Same phone checks as the captcha button, plus a format check on the code; it ignores
        // timelong, so binding works whether or not a countdown is running.
        bt_bind.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String phones = phone.getText().toString();
                Pattern pat =Pattern.compile("[0-9]*");
                if (phones.equals("")) {
                    ToastUtils.makeText(WXEntryActivity.this , "手机号不能为空", Toast.LENGTH_LONG).show();
                }
                else {
                    if (phones.trim().length()==11 && pat.matcher(phones.trim()).matches()) {
                        String codeText = code.getText().toString() ;
                        if (NumberUtil.checkNumANDletters(codeText)) {
                            bind(phones,codeText);
                            
                        }else {
                            ToastUtils.makeText(getApplicationContext(), "验证码信息不正确", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        ToastUtils.makeText(WXEntryActivity.this , "手机格式不正确", Toast.LENGTH_LONG).show();
                    }
                }
                
                
                
            }
        });
        
        // IWXAPI 是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        // The SDK parses WeChat callback data from the intent and calls onResp when there is a
        // response; a NullPointerException is caught so launches without such data carry on.
        try {
            api.handleIntent(getIntent(), this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        login = (Button) findViewById(R.id.login);

        // Lets the user restart authorization from the page.
        login.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                sendAuth();
            }
        });
        // 根据上一个页面传入的type执行对应功能
        String type = getIntent().getExtras().getString("type");
        // Launching intents must carry an extras bundle. "login" starts authorization, and a null
        // or unknown type just leaves the layout on screen.
        if (type != null && type.equals("login")) {
            sendAuth();
        }
        
        // "shareCircle" is accepted but triggers nothing.
        if (type != null && type.equals("shareCircle")) {

        }
        else if (type != null && type.equals("shareText")) {
            // Only the exact string "true" selects the timeline scene; any other value, null
            // included, sends to a chat session.
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            String text = getIntent().getExtras().getString("text");
            shareText2Circle(text, isTimeline);
        }
        else if (type != null && type.equals("shareMusic")) {
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            String url = getIntent().getExtras().getString("url");
            shareMusic2Circle(url, isTimeline);
        }
        else if (type != null && type.equals("shareVideo")) {
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            String url = getIntent().getExtras().getString("url");
            shareVideo2Circle(url, isTimeline);
        }
        else if (type != null && type.equals("shareUrl")) {
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            String url = getIntent().getExtras().getString("url");
            String name = getIntent().getExtras().getString("name");
            shareUrl2Circle(url, isTimeline, name);
        }
        else if (type != null && type.equals("shareLocalPic")) {
            String isTimeline = getIntent().getExtras().getString("isTimeline");
            String url = getIntent().getExtras().getString("url");
            shareLocalPic2Cir(url, isTimeline);
        }
    }

    /**
     * Appends the current millisecond time to the type, e.g. "text" at 1234 ms gives "text1234"; a
     * null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 登陆
     */
    private void sendAuth(){
        //授权登录
        req = new SendAuth.Req();
        // The scope and state come from the constants above; the result reaches onResp as a
        // SendAuth.Resp.
        req.scope = WEIXIN_SCOPE;
        req.state = WEIXIN_STATE;
        api.sendReq(req);
        // The activity closes right after sending; the reply comes back through handleIntent on a
        // later launch.
        instance.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see the new intent instead of the one from
        // onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the runnable cannot touch views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 257 sends anything: an app-extension message
        // built from a fixed file path with a 150x150 thumbnail, posted to the timeline.
        if (resultCode == Activity.RESULT_OK && requestCode == 257) {

            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.filePath = "/sdcard/test.jpg";
            appdata.extInfo = "this is ext info";

            WXMediaMessage msg = new WXMediaMessage();
            msg.setThumbImage(Util.extractThumbNail("/sdcard/test.jpg", 150, 150, true));
            msg.title = "this is title";
            msg.description = "this is description";
            msg.mediaObject = appdata;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Denied and cancelled both show a cancel toast and close. ERR_OK splits on the response
        // type. Any other code shows a failure toast and closes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消
                ToastUtils.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK: // 成功
                // An authorization response carries a one-time code to exchange for a token; any
                // other successful response is treated as a finished share.
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    getResult(code);
                } else {
                    showshare();
                }
                break;
            default: // 失败
                ToastUtils.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * 分享成功后上报分享信息
     */
    private void showshare() {
        // Both values default to "" when nothing is stored under these keys.
        String share_url = CommonUtil.getSharedPreferences(WXEntryActivity.this).getString("share_url" , "");
        String share_type = CommonUtil.getSharedPreferences(WXEntryActivity.this).getString("share_type", "");
        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String user = (String) BjbusApplication.getUsermap().get("v_tel");
        // An empty uid or phone means no logged-in user, so the share is only acknowledged and
        // never reported.
        if ("".equals(uid) || "".equals(user)) {
            ToastUtils.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            // A TreeMap hands the parameters to getUrl sorted by key; the same pattern is used for
            // every server call here.
            Map<String, String> map=new TreeMap<String, String>();
            map.put("v_act", "v_shareinfo");
            map.put("v_mid", "10001");
            map.put("v_uid", uid);
            map.put("v_tel", user);
            map.put("v_status", "1");
            map.put("v_url", share_url);
            map.put("v_type", share_type);
            String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
            HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                
                @Override
                public void onSucceed(String info) {
                    Map<String, Object> datas =  JSON.parseObject(info,new 
                            TypeReference<Map<String, Object>>(){});  
                    // The success toast appears only for status "00", but the activity finishes
                    // either way; onFailed only shows a toast and leaves it open.
                    if ("00".equals(datas.get("v_status"))) {
                        ToastUtils.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
                @Override
                public void onFailed(Throwable t) {
                    HttpUtils.showToast(WXEntryActivity.this , HttpUtils.getErrMsgStr(t.getMessage()));
                }
            });
            
        }
    }
  //获取openid accessToken值用于后期操作
    
    private void getResult(String code) {
        // Exchanges the authorization code at the WeChat OAuth token endpoint, whose JSON reply
        // holds openid and access_token.
        final String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+"YOUR_WX_APP_ID"+"&secret="+"YOUR_WX_APP_SECRET"+"&code="+code+ "&grant_type=authorization_code";
        HttpUtils.getClient().url(path).onExecute(new StringCallBack() {
            
            @Override
            public void onSucceed(String info) {
                Map<String, Object> md = JSON.parseObject(info,new 
                        TypeReference<Map<String, Object>>(){});
                // If either key is missing the chain stops here with a failure toast and the
                // activity stays open.
                if (md.get("openid") == null || md.get("access_token") == null) {
                    ToastUtils.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are trimmed before being put into the userinfo URL.
                String openId = md.get("openid").toString().trim();
                String accessToken = md.get("access_token").toString().trim();
                getUID(openId,accessToken); 
            }
            
            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(WXEntryActivity.this , HttpUtils.getErrMsgStr(t.getMessage()));                
            }
        });
    }

    private void getUID(String openId, String accessToken) {
        // Requests the user profile for this openid with the token from getResult.
        String url = "https://api.weixin.qq.com/sns/userinfo?"+"access_token="+accessToken+"&openid="+openId;
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onSucceed(String info) {
                Map<String, Object> md = JSON.parseObject(info,new  TypeReference<Map<String, Object>>(){});
                String nickName =md.get("nickname").toString();
                String headimgurl = md.get("headimgurl").toString();
                // Without a unionid there is nothing to match on the server, so the flow stops
                // here.
                if (md.get("unionid") == null) {
                    ToastUtils.makeText(WXEntryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored so showUsers and a later bind() send the same identifier.
                unid = md.get("unionid").toString();
                // The avatar loads asynchronously into thumimage; the listener adds no behaviour.
                ImageLoader.getInstance().displayImage(headimgurl, thumimage, new SimpleImageLoadingListener() {
                });
                tvnickname.setText(nickName);
                // The full profile map goes to the server lookup.
                showUsers(md);
            }
            @Override
            public void onFailed(Throwable t) {
                HttpUtils.showToast(WXEntryActivity.this , HttpUtils.getErrMsgStr(t.getMessage()));                    
            }
        });
    }

    // 分享文字到朋友圈
    private void shareText2Circle(String text, String isTimeline) {

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // The same text fills both the text object and the message description.
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Chooses timeline or chat session from the isTimeline string, as in every share method.
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        // Closes right after handing the request to WeChat; the share result comes back through
        // onResp.
        instance.finish();
    }

    
    // 分享音乐到朋友圈
    private void shareMusic2Circle(String url, String isTimeline) {
        WXMusicObject music = new WXMusicObject();
        // 发送一个音乐链接
        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        // Title and description are fixed strings; only the music URL comes from the caller.
        msg.title = "分享音乐标题";
        msg.description = "音乐描述：这是一首非常流行的音乐";
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // The thumbnail is always the app logo.
        msg.thumbData = Util.bmpToByteArray(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("music"); // transaction字段用于唯一标识一个请求

        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    // 分享视频到朋友圈
    private void shareVideo2Circle(String url, String isTimeline) {
        WXVideoObject video = new WXVideoObject();
        // 发送一个视频链接
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        // Title and description are fixed, and the thumbnail is the logo, as for music.
        msg.title = "分享视频标题";
        msg.description = "视频描述：MJ-劲爆热舞";
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = Util.bmpToByteArray(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("video"); // transaction字段用于唯一标识一个请求

        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    // 分享链接到朋友圈
    private void shareUrl2Circle(String url, String isTimeline, String name) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = name;
        // The description is read from the current intent's "desc" extra, not passed in as a
        // parameter.
        msg.description = getIntent().getExtras().getString("desc");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // The logo is scaled to 100x100 and the original is recycled; only thumbBmp is used after
        // this.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        instance.finish();
    }

    // 分享本地图片
    private void shareLocalPic2Cir(String url, String isTimeline) {
        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        // 设置要分享文件的本地路径
        imgObj.setImagePath(url);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail comes from decoding the shared file itself.
        Bitmap bmp = BitmapFactory.decodeFile(url);
        // Scaled to exactly 100x100, so non-square images are stretched in the thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = "true".equals(isTimeline) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
        instance.finish();
    }
    
    /**
     * Sends the WeChat profile and unid to the server, which says whether an account is already
     * linked.
     */
    private void showUsers(Map<String, Object> datas) {
      Map<String,String> map=new TreeMap<String,String>();
      map.put("v_act" , "v_threeUsers");
      map.put("v_mid" , "10001");
      map.put("v_type" , "1");
      map.put("v_state", "1");
      map.put("v_unid", unid);
      map.put("v_nickname", datas.get("nickname").toString());
      // sex is joined with "" instead of toString, so 1 becomes "1" and a null value becomes
      // "null".
      map.put("v_sex", datas.get("sex")+"");
      map.put("v_language",datas.get("language").toString());
      map.put("v_city", datas.get("city").toString());
      map.put("v_province", datas.get("province").toString());
      map.put("v_nation", datas.get("country").toString());
      map.put("v_img", datas.get("headimgurl").toString());
      String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
      HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
        
        @Override
        public void onSucceed(String info) {
            Map<String, Object> rs = null;
             rs = JSON.parseObject(info,new 
                    TypeReference<Map<String, Object>>(){});
             // On "00", a missing or non-map uinfo inside v_data means no linked account, so the
             // registration panel replaces the login panel.
             if ("00".equals(rs.get("v_status"))) {
                Map<String, Object> uinfo = (Map<String, Object>) rs.get("v_data");
                if (uinfo.get("uinfo") ==null || !(uinfo.get("uinfo")instanceof Map)) {
                    li_regist.setVisibility(View.VISIBLE);
                    li_login.setVisibility(View.GONE);
                }else {
                   Map<String, String> umap = (Map<String, String>) uinfo.get("uinfo");
                   SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(
                           WXEntryActivity.this).edit();
                   // Stores the same uid, name and phone keys that bind() writes and showshare
                   // later reads back.
                   editor.putString("v_uid", umap.get("uid").toString());
                   editor.putString("v_name", umap.get("uname").toString());
                   editor.putString("v_tel", umap.get("phone").toString());
                   editor.commit();
                   // Refreshes the cached user data from these preferences before closing this
                   // screen and LoginActivity.
                   CommonUtil.getUserInfoForLocal(getApplicationContext());
                   instance.finish();
                   LoginActivity.instance.finish();
                } 
             }else {
                 // Any status other than "00" shows the server's v_scontent message.
                 ToastUtils.makeText(WXEntryActivity.this, rs.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
            }   
        }
        
        @Override
        public void onFailed(Throwable t) {
            HttpUtils.showToast(WXEntryActivity.this , HttpUtils.getErrMsgStr(t.getMessage()));
        }
      });
    }
    
    // 获取验证码
    public void code(String phone) {
        // Starts at 60. The first tick runs at once and shows "59s", each later tick is one second
        // apart, and the tick after "0s" restores the label and stops.
        timelong = 60;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (timelong <= 0) {
                    captcha.setText("验证码");
                    return;
                } else {
                    timelong--;
                    captcha.setText(timelong + "s");
                }
                handler.postDelayed(this, 1000);
            }
        };

        // The countdown starts before the server answers and runs whether the request succeeds or
        // fails.
        handler.postDelayed(runnable, 0);
        pDialog = android.app.ProgressDialog.show(this, "请稍等", "正在请求数据");
        // The dialog can be cancelled by the user; the callbacks still call dismiss on it.
        pDialog.setCancelable(true);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "v_tcheck");
        map.put("v_mid", "10001");
        map.put("v_type", "1");
        map.put("v_tel", phone);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onSucceed(String info) {
                pDialog.dismiss();
                Map<String, Object> datas = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(datas.get("v_status"))) {
                    Map<String, Object> v_data = (Map<String, Object>) datas.get("v_data");
                    // The success toast appears only when v_data.isuse is "1"; other values show
                    // nothing.
                    if ("1".equals(v_data.get("isuse").toString()))
                        ToastUtils.makeText(WXEntryActivity.this, "发送信息成功", Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeText(WXEntryActivity.this, datas.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                pDialog.dismiss();
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }
    
    /**
     * Links the stored unid to the phone after checking the SMS code on the server.
     */
    private void bind(final String phone , String code) {
        pDialog =android.app.ProgressDialog.show(this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);
        
        Map<String,String> map=new TreeMap<String,String>();
        map.put("v_act" , "v_bindUsers");
        map.put("v_mid" , "10001");
        map.put("v_unid", unid);
        map.put("v_tel" , phone);
        map.put("v_type" , "1");
        map.put("v_cap", code);
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            
            @Override
            public void onSucceed(String info) {
                pDialog.dismiss();
                
                Map<String, Object> datas = JSON.parseObject(info,new 
                        TypeReference<Map<String, Object>>(){});
                if ("00".equals(datas.get("v_status"))) {
                    // On success the server's uid, uname and phone go into the same preference
                    // keys as in showUsers.
                    Map<String, String> v_data = (Map<String, String>) datas.get("v_data");
                    SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(WXEntryActivity.this).edit();
                    editor.putString("v_uid", v_data.get("uid").toString());
                    editor.putString("v_name", v_data.get("uname").toString());
                    editor.putString("v_tel", v_data.get("phone").toString());
                    editor.commit();
                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                    instance.finish();
                    // Both activities close and a confirmation toast appears; on failure the
                    // server's message is shown and the user stays on the form.
                    LoginActivity.instance.finish();
                    ToastUtils.makeText(WXEntryActivity.this ,"绑定成功", Toast.LENGTH_LONG).show();                    
                }else {
                    ToastUtils.makeText(WXEntryActivity.this, datas.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                }
            }
            
            @Override
            public void onFailed(Throwable t) {
                // The network error is turned into a message by HttpUtils, and the form stays open
                // for another try.
                pDialog.dismiss();
                HttpUtils.showToast(WXEntryActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
            }
        });
    }
}
