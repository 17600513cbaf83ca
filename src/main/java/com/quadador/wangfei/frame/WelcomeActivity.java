/*
 * Acts as the launch screen. It makes sure three runtime permissions are held, then runs initsth,
 * which loads cached user data, fetches configuration, starts continuous location reporting and
 * the PushServer service, and routes the user. Routing comes from a link URI's query parameters
 * when the Intent carries data, and otherwise from string extras. Goods entries open a detail or
 * list screen per type, while other non-news cases switch to FrameActivity after one second when
 * the update status is "0". The location client is held in a field and released in onDestroy, and
 * a denied permission sends the user to the app settings page and ends the activity.
 */
package com.quadador.wangfei.frame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWShuttleActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.direct.DirectlistActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayListActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.leisure.LeisureActivity;
import com.quadador.wangfei.product.train.TrainInfoActivity;
import com.quadador.wangfei.product.train.TrainListActivity;
import com.quadador.wangfei.service.PushServer;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WelcomeActivity extends Activity {
	/**
	 * Holds this activity, used as the Context for the PushServer and FrameActivity intents.
	 */
	private Context mContext;

	/**
	 * 声明AMapLocationClient类对象
	 */
	private AMapLocationClient locationClient = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so it comes ahead of the EXIT
		// check and the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		
		// A launch with the EXIT extra set to true finishes at once, before any layout, permission
		// check or initialisation.
		if(getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.welcom_layout);
		mContext = this;
		// From API 23 on, initsth runs only after the permissions are confirmed, either
		// immediately or from onRequestPermissionsResult. Older versions skip the check and go
		// straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		} else {
			initsth();
		}
	}
	/**
	 * Runs the start-up work in sequence, then decides where to go next. It expects the
	 * permissions to be in place, which onCreate and the permission callback ensure before calling
	 * it.
	 */
	private void initsth() {
		// 本地缓存
		CommonUtil.getUserInfoForLocal(getApplicationContext());
		//获取所有信息
		getalloc();
        CommonUtil.updateVersionYesOrNot(this,"1");
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // With onceLocation off and a 2000 ms interval, fixes keep reaching the listener until
        // destroyLocation stops the client.
        locationClient.startLocation();
		//进入服务
		Intent intent = new Intent(mContext, PushServer.class);
		// PushServer is started before routing, whatever the launch source.
		startService(intent);
		// 通用链接跳转
		Intent i = getIntent();  
        // A non-null data URI means the activity was opened from a link; its id, type and class
        // query parameters drive the routing.
        Uri uri = i.getData();  
        if (uri != null) {  
            String idString = uri.getQueryParameter("id");  
            String type = uri.getQueryParameter("type");
            String particulars = uri.getQueryParameter("class");
            // Only class goods routes anywhere, and types 1 to 5 each pick one product. An id that
            // is present and not "0" opens the detail screen; otherwise the list screen opens with
            // index "1". For example, class=goods&type=2&id=15 opens DirectInfoActivity with bid
            // "15", while id=0 opens DirectlistActivity. Any other type opens nothing, and nothing
            // in this branch schedules the switch to FrameActivity.
            if(particulars != null && "goods".equals(particulars)){
                //拼车
                if(type != null && "1".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, SWInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, SWShuttleActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //直通车
                if(type != null && "2".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, DirectInfoActivity.class);
                        // The type 2 detail screen receives the id under the key bid, unlike the
                        // other detail screens.
                        intent_tp.putExtra("bid",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, DirectlistActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //节假日专线车
                if(type != null && "3".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, HolidayInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, HolidayListActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //休闲专线
                if(type != null && "4".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, LeiInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, LeisureActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //城际班车
                if(type != null && "5".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, TrainInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, TrainListActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
            }
            //新闻
            if(particulars != null && "news".equals(particulars)){

            }


        }else{
            //推送消息
            Intent intents = getIntent();
            // Without link data, the same three values are read from the Intent's string extras.
            String type = intents.getStringExtra("type");
            String idString = intents.getStringExtra("id");
            String particulars = intents.getStringExtra("class");
            // Routing here matches the link branch above, type by type, including the "0" id rule.
            if(particulars != null && "goods".equals(particulars)){
                //拼车
                if(type != null && "1".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, SWInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, SWShuttleActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //直通车
                if(type != null && "2".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, DirectInfoActivity.class);
                        intent_tp.putExtra("bid",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, DirectlistActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //节假日专线车
                if(type != null && "3".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, HolidayInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, HolidayListActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //休闲专线
                if(type != null && "4".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, LeiInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, LeisureActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
                //城际班车
                if(type != null && "5".equals(type)){
                    if(idString!= null && !"0".equals(idString)){
                        Intent intent_tp = new Intent(this, TrainInfoActivity.class);
                        intent_tp.putExtra("id",idString);
                        startActivity(intent_tp);
                    }else{
                        Intent intent_tp = new Intent(this, TrainListActivity.class);
                        intent_tp.putExtra("index","1");
                        startActivity(intent_tp);
                    }

                }
            }else if(particulars == null || !"news".equals(particulars)){
                // 既非商品也非新闻时进入主页
                if("0".equals(BjbusApplication.getUpdateStatus())){
                    // The one-second delayed message opens FrameActivity through the handler. With
                    // any other update status, or when class is news, nothing here schedules that
                    // switch.
                    handler.sendEmptyMessageDelayed(1,1000);
                }
                Log.e("wf",BjbusApplication.getUpdateStatus());
            }
        }

	}
	/**
	 * 获取配置信息
	 */
	private void getalloc(){
		// Requests configuration with v_act set to v_alloc; TreeMap keeps the parameters in sorted
		// key order for CommonUtil.getUrl.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_alloc");
		map.put("v_mid", "10001");
		String URL = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
		HttpUtils.getClient().url(URL).onExecute(new StringCallBack(){
			@Override
			public void onFailed(Throwable arg0) {
				HttpUtils.showToast(WelcomeActivity.this, HttpUtils.getErrMsgStr(arg0.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> msg = JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
				// Only a v_status of "00" stores the whole raw response text in the private local
				// preferences under local_string, and commit writes it synchronously. Any other
				// status shows a toast and leaves any earlier stored copy untouched.
				if ("00".equals(msg.get("v_status"))){
					getSharedPreferences("local", MODE_PRIVATE).edit().putString("local_string",result).commit();
				}else {
					ToastUtils.makeText(WelcomeActivity.this, "系统初始化失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();

		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
		mOption.setGpsFirst(false);//设置是否gps优先
		mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
		mOption.setInterval(2000);//设置定位间隔为2秒
		mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);//设置是否单次定位
		mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
		mOption.setOnceLocationLatest(false); //设置是否等待wifi刷新
		// setLocationProtocol is a static call, so it sets the protocol for the location SDK as a
		// whole rather than only for this option object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		//设置网络请求的协议为HTTP
		return mOption;
	}

	/**
	 * 定位监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Each non-null fix is reported as an XY event, with longitude under x and latitude
			// under y, both turned into strings by concatenation.
			if(null != location){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("x",location.getLongitude()+"");
				map.put("y",location.getLatitude()+"");
				MobclickAgent.onEvent(WelcomeActivity.this, "XY", map);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			startActivity(new Intent(mContext, FrameActivity.class));
			finish();
		}
	};

	private void destroyLocation(){
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			// Clearing the field makes a second call do nothing.
			locationClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放定位客户端
		destroyLocation();
	}
	@TargetApi(23)
	private void checkAndRequestPermission() {
		// Collects only the permissions not yet granted among phone state, external storage writes
		// and fine location.
		List<String> lackedPermission = new ArrayList<String>();
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// 权限都已经有了，那么直接初始化并跳转（链接、推送或主页）
		if (lackedPermission.size() == 0) {
			initsth();
		} else {
			// 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			// The request code 1024 must match the check in onRequestPermissionsResult.
			requestPermissions(requestPermissions, 1024);
		}

	}
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			// Returns true when no entry is denied, which includes an empty array.
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Another request code, or any denial, falls to the else branch: a long toast, the system
		// settings page for this app, then finish. In that case initsth never runs for this
		// launch.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			// 如果所需的权限都允许了
			initsth();
		}else {
			// 缺少权限，打开应用设置页
			Toast.makeText(WelcomeActivity.this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
			// The package URI points the settings screen at this app's own details page.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:"+getPackageName()));
			startActivity(intent);
			WelcomeActivity.this.finish();
		}
	}
}
