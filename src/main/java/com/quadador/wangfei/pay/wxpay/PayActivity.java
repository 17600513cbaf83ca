/*
 * Runs a WeChat in-app payment for an order passed in through the intent, then hands the user to
 * that order's detail screen. onCreate either rebuilds a saved payment request from the order's
 * stored JSON, or starts GetPrepayIdTask, which posts the order's prebuilt XML body to the
 * unified-order endpoint and parses the XML reply with decodeXml. On success genPayReq fills the
 * shared PayReq, signs it with genAppSign, reports the signed fields to the app server through
 * setJeson and sends it with sendPayReq. The order map, the type code and the progress dialog are
 * shared by every step, and a failed order falls back to the detail screen chosen by type.
 */
package com.quadador.wangfei.pay.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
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
import com.quadador.wangfei.frame.FrameActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.qrcode.LogAvtivity;
import com.quadador.wangfei.user.order.BtravelOinfoActivity;
import com.quadador.wangfei.user.order.CommunityOinfoActivity;
import com.quadador.wangfei.user.order.DirectOinfoActivity;
import com.quadador.wangfei.user.order.DynamicOinfoActivity;
import com.quadador.wangfei.user.order.GardenOinfoActivity;
import com.quadador.wangfei.user.order.HolidayOinfoActivity;
import com.quadador.wangfei.user.order.SWOinfoActivity;
import com.quadador.wangfei.user.order.TrainOinfoActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信客户端外部支付
 */
public class PayActivity extends Activity {

	
	/**
	 * A single SDK handle for the whole activity; sendPayReq registers the app ID on it again
	 * before each send.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;
	TextView show;
	/**
	 * Parsed unified-order reply; genPayReq reads only its prepay_id, so this must be set before
	 * genPayReq runs.
	 */
	Map<String, String> resultunifiedorder;
	/**
	 * Text trace that collects the sign string, prepay id and final signature as each step runs.
	 */
	StringBuffer sb;
	private ImageButton leftButton;
	private TextView tv_title,zj,ddh,tv_lx,tv_gg;
	/**
	 * Order fields from the "almap" extra; onCreate replaces this empty map, and later steps read
	 * oid, paykey, state and wxulr from it.
	 */
	private Map<String,String> map=new HashMap();
	private GetPrepayIdTask getPrepayId;
	/**
	 * Saved payment fields parsed from the order's wxulr JSON; reGenPayReq needs its prepayid,
	 * noncestr, timestamp and sign keys.
	 */
	private Map<String, Object> mapwx;
	private ProgressDialog dialog;
	private Button bt_ddxq;
	/**
	 * Order type code; it stays 12 when the order map has no "type" key, so such orders use the
	 * first detail screen.
	 */
	private int type=12; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpay_pay_external);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单支付");
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The caller must put a HashMap in the "almap" extra; a missing extra makes the next
		// containsKey throw.
		map= (HashMap<String, String>) getIntent().getSerializableExtra("almap");
		if(map.containsKey("type")){
			type=Integer.parseInt(map.get("type").toString());
		}
		
		zj=(TextView)findViewById(R.id.zj);
		ddh=(TextView)findViewById(R.id.ddh);
		tv_lx=(TextView)findViewById(R.id.tv_lx);
		tv_gg=(TextView)findViewById(R.id.tv_gg);
		// price, osn and busname are read without null checks, so every caller must supply them.
		zj.setText(map.get("price").toString());
		ddh.setText(map.get("osn").toString());
		tv_lx.setText(map.get("busname").toString());
		
		// Optional notice text comes from the cached JSON under v_data.wxzftx; an empty cache or
		// an empty notice hides the banner, and a missing v_data or wxzftx key throws.
		SharedPreferences sp=getSharedPreferences("local", Context.MODE_PRIVATE);
		String data=sp.getString("local_string", "");
		if(!"".equals(data)){
			Map<String, Object> m=JSON.parseObject(data, new TypeReference<Map<String, Object>>(){});
			Map<String, Object> ma=(Map<String, Object>) m.get("v_data");
			String s=ma.get("wxzftx").toString();
			if(!"".equals(s)){
				tv_gg.setText(s);
			}else{
				tv_gg.setVisibility(View.GONE);
			}
		}else{
			tv_gg.setVisibility(View.GONE);
		}
		
		// Shown before either payment path starts; it is closed after a failed order or four
		// seconds after the request is sent.
		dialog=ProgressDialog.show(PayActivity.this, "微信支付",
				"正在调用微信支付，请稍候");
		req = new PayReq();
		sb = new StringBuffer();

		msgApi.registerApp(Constants.APP_ID);

		/**订单详情**/
		bt_ddxq=(Button)findViewById(R.id.bt_ddxq);
		bt_ddxq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each known type code opens its own order-detail activity with the order id and
				// "zfdd"; any other code opens nothing, yet the activity still finishes.
				if(type==12){
					Intent intent=new Intent(PayActivity.this,SWOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==18){
					Intent intent=new Intent(PayActivity.this,HolidayOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==20){
					Intent intent=new Intent(PayActivity.this,DirectOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==22){
					Intent intent=new Intent(PayActivity.this,TrainOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==24){
					Intent intent=new Intent(PayActivity.this,CommunityOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==26){
					Intent intent=new Intent(PayActivity.this,BtravelOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==28){
					Intent intent=new Intent(PayActivity.this,DynamicOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==30){
					Intent intent=new Intent(PayActivity.this,LogAvtivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==34){
					Intent intent=new Intent(PayActivity.this,GardenOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}
				finish();
			}
		});
		
		// 已有预支付信息时直接复用，否则重新下单
		if(map.containsKey("state") && "9".equals(map.get("state").toString()) && "".equals(map.get("paykey"))){
			mapwx=JSON.parseObject(map.get("wxulr").toString(), new TypeReference<Map<String, Object>>(){});
			reGenPayReq();
		}else{
			getPrepayId = new GetPrepayIdTask();
			getPrepayId.execute();
		}
	}

	@SuppressLint("DefaultLocale")
	private String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constants.API_KEY);

		String packageSign = Util.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return packageSign;
	}

	@SuppressLint("DefaultLocale")
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constants.API_KEY);

		// Writes the plain sign string to the trace buffer before it is hashed.
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = Util.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		
		return appSign;
	}


	/**
	 * Performs the network call off the UI thread; onPostExecute then either builds the payment
	 * request or routes to the failure screen.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			// A null result (XML parse failure) and an empty one (encoding failure) both lack
			// prepay_id and take the failure branch.
			if (result != null && result.get("prepay_id") != null) {
				
				sb.append("prepay_id\n" + result.get("prepay_id")
						+ "\n\n");
				resultunifiedorder = result;
				genPayReq();
				
			} else {	
				// Failure closes the dialog and routes by type exactly as the detail button does,
				// then finishes.
				ToastUtils.makeText(PayActivity.this, "微信下单失败", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				if(type==12){
					Intent intent=new Intent(PayActivity.this,SWOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==18){
					Intent intent=new Intent(PayActivity.this,HolidayOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==20){
					Intent intent=new Intent(PayActivity.this,DirectOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==22){
					Intent intent=new Intent(PayActivity.this,TrainOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==24){
					Intent intent=new Intent(PayActivity.this,CommunityOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==26){
					Intent intent=new Intent(PayActivity.this,BtravelOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==28){
					Intent intent=new Intent(PayActivity.this,DynamicOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==30){
					Intent intent=new Intent(PayActivity.this,LogAvtivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}else if(type==34){
					Intent intent=new Intent(PayActivity.this,GardenOinfoActivity.class);
					intent.putExtra("id", map.get("oid").toString());
					intent.putExtra("type", "zfdd");
					startActivity(intent);
				}
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// String.format has no arguments here, so the URL is used unchanged.
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			// paykey holds the complete XML request body; a missing key throws inside the
			// background thread.
			String paykey=map.get("paykey").toString();
			try {
				// Re-decodes the default-charset bytes as ISO8859-1 so that every byte maps to one
				// character.
				String entity = new String(paykey.getBytes(),"ISO8859-1");
				byte[] buf = Util.httpPost(url, entity);
				String content = new String(buf);
				Map<String, String> xml = decodeXml(content);
				return xml;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only when the charset is unsupported; the empty map sends onPostExecute down
			// the failure path.
			return new HashMap<String, String>();
		}
	}

	/**
	 * Flattens a one-level XML reply into element name to text, skipping the root "xml" element;
	 * e.g. <xml><return_code>SUCCESS</return_code><prepay_id>p1</prepay_id></xml> gives
	 * {return_code=SUCCESS, prepay_id=p1}.
	 */
	public Map<String, String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if ("xml".equals(nodeName) == false) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following next() moves on to the next sibling; nested child
						// elements make it throw.
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
		}
		// Any parse error returns null, so callers must handle null.
		return null;

	}


	/**
	 * Hashes 32 fresh random bytes, so each request gets a new nonce in whatever text form
	 * Util.getMessageDigest returns.
	 */
	private String genNonceStr() {
		SecureRandom random = new SecureRandom();
		byte[] seed = new byte[32];
		random.nextBytes(seed);
		return Util.getMessageDigest(seed);
	}

	private long genTimeStamp() {
		// Whole seconds since the epoch; e.g. 1234567 ms becomes 1234.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Builds a new signed request from the prepay id; each field goes into both the signing list
	 * and mapData, so the reported JSON matches exactly what was signed.
	 */
	private void genPayReq() {

		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = resultunifiedorder.get("prepay_id");
		// Fixed package value; it is signed like the other fields.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		Map<String, String> mapData=new HashMap<String, String>();
		// Pairs are added in ascending name order (appid, noncestr, package, partnerid, prepayid,
		// timestamp), and genAppSign keeps that order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		mapData.put("appid", req.appId);
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		mapData.put("noncestr", req.nonceStr);
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		mapData.put("package", req.packageValue);
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		mapData.put("partnerid", req.partnerId);
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		mapData.put("prepayid", req.prepayId);
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		mapData.put("timestamp", req.timeStamp);

		// The signature covers the six fields above, so none of them may change after this line.
		req.sign = genAppSign(signParams);
		mapData.put("sign", req.sign);
		
		sb.append("sign\n" + req.sign + "\n\n");
		// The report is queued before the send and does not wait for the server's reply.
		setJeson(mapData);
		sendPayReq();
	}
	
	/**
	 * Resends a previously signed request; the nonce, timestamp and sign are taken as saved, not
	 * recomputed, so they must belong to the same prepay id.
	 */
	private void reGenPayReq() {

		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = mapwx.get("prepayid").toString();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = mapwx.get("noncestr").toString();
		req.timeStamp = mapwx.get("timestamp").toString();
		// The saved sign is used as is, because recomputing it would require the same nonce and
		// timestamp.
		req.sign=mapwx.get("sign").toString();

		sb.append("sign\n" + req.sign + "\n\n");

		sendPayReq();
	}

	private void sendPayReq() {

		msgApi.registerApp(Constants.APP_ID);
		// The result comes back through the SDK's callback, outside this activity.
		msgApi.sendReq(req);
		if (dialog != null) {
			// Waits four seconds on a worker thread, giving WeChat time to open before the dialog
			// closes.
			new Thread(){  
		        public void run() {  
		            try {  
		                sleep(4000);  
		                dialog.dismiss();  
		                // Only type 28 moves on to FrameActivity from here; other types stay on
		                // this screen.
		                if(type==28){
		                	Intent intent=new Intent(PayActivity.this,FrameActivity.class);
		                	intent.putExtra("id", map.get("oid").toString());
		    				intent.putExtra("type", "zfdd");
		    				startActivity(intent);
		    				finish();
		                }
		            } catch (InterruptedException e) {  
		                e.printStackTrace();  
		            }  
		        };  
		    }.start(); 
		}		
	}
	
	/**
	 * Reports the signed payment fields to the app server as JSON, keyed by the order's
	 * out_trade_no, so the request can be reused later.
	 */
	private void setJeson(Map<String,String> map){
		String jsonstr="";
		for(Map.Entry<String, String> mm : map.entrySet()){
            // Values are quoted but not escaped, so each one must be free of quotes.
            jsonstr+= "\""+mm.getKey()+"\":\""+mm.getValue()+"\",";
        }
		int a=jsonstr.length();
		// Drops the trailing comma; the input always has seven entries, so the string is never
		// empty here.
		jsonstr=jsonstr.substring(0, a-1);
		jsonstr="{"+jsonstr+"}";
		
		// A TreeMap sorts the query parameters by key before CommonUtil.getUrl joins them.
		Map<String, String> params=new TreeMap<String, String>();
		params.put("v_act", "v_report");
		params.put("v_mid", "10001");
		params.put("v_type", "wxulr");
		// Parses paykey's XML again to get out_trade_no; an empty or unparsable paykey makes this
		// throw.
		params.put("v_data", decodeXml(this.map.get("paykey")).get("out_trade_no"));
		params.put("v_json", jsonstr);
		String pa=CommonUtil.getUrl(params);
		String url=CommonUtil.iterserver+"?"+pa;
		// Percent-encodes the characters the JSON and the query bring in that the HTTP client
		// would otherwise receive raw: | as %7c, braces as %7B and %7D, quotes as %22.
		String urles=url.replace("|", "%7c");
		urles=urles.replace("{", "%7B");
		urles=urles.replace("}", "%7D");
		urles=urles.replace("\"", "%22");
		HttpUtils.getClient().url(urles).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable error) {
				HttpUtils.showToast(PayActivity.this, HttpUtils.getErrMsgStr(error.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> map=JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
				// A "00" v_status means the report was saved; any other status is ignored.
				if("00".equals(map.get("v_status"))){
					//保存成功
				}
			}
			
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
}
