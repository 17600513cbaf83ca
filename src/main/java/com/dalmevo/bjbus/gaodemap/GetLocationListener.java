/*
 * Receives AMap location fixes and passes each one to the shared Type fields, an analytics event,
 * the getLocation1 preferences read by GetLocation, and finally the ModifyLocationListener
 * callback. A null fix is ignored entirely.
 */
package com.dalmevo.bjbus.gaodemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.bjbus.util.Type;

import java.util.HashMap;

public class GetLocationListener implements AMapLocationListener
{
	private ModifyLocationListener listener;
	Context context;
	/**
	 * Reused for every event, so each fix overwrites the previous x and y entries.
	 */
	private HashMap<String,String> map = new HashMap<String,String>();
	public GetLocationListener(Context context, ModifyLocationListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * This plain Location overload has no body; fixes are handled in the AMapLocation overload.
	 */
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onLocationChanged(AMapLocation location)
	{
		if (location != null)
		{
			String geoLat = String.valueOf(location.getLatitude());
			String geoLng = String.valueOf(location.getLongitude());
			Type.geoLat=geoLat;
			Type.geoLng=geoLng;
			map.put("x", geoLng);
			map.put("y", geoLat);
			MobclickAgent.onEvent(context, "XY", map);
			Bundle locBundle = location.getExtras();
			String citycode = "";
			String desc = "";
			if (locBundle != null)
			{
				// citycode stays null if the bundle lacks that key.
				citycode = locBundle.getString("citycode");
				if (locBundle.getString("desc") != null)
				{
					String kk = locBundle.getString("desc");
					// Splits on single spaces, strips 靠近 from each piece, then joins only the last
					// three pieces without spaces; "A B C D" gives "BCD", and a one-piece
					// description is kept whole.
					String[] kkk = kk.split(" ");
					for(int j=0;j<kkk.length;j++)
					{
						kkk[j]=kkk[j].replace("靠近", "");
					}
					// 取描述的最后三段作为地址名
					for(int j=Math.max(0, kkk.length-3);j<kkk.length;j++)
					{
						desc+=kkk[j];
					}
				}
			}
			String str = "定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + location.getAccuracy() + "米"

					+ "\n定位方式:" + location.getProvider() + "\n定位时间:"
					+ AMapUtil.convertToTime(location.getTime()) + "\n城市编码:"
					+ citycode+ "\n位置描述:"	+ desc 
					+"\n省:"+ location.getProvince()+"\n市:"+ location.getCity()+"\n区(县):"+ location.getDistrict()
					+"\n城市编码:"+ location.getCityCode()+"\n区域编码:"+ location.getAdCode();
					
			SharedPreferences preferences = context.getSharedPreferences("getLocation1", 0);
			SharedPreferences.Editor editor = preferences.edit();
			// Each put is followed by its own synchronous commit, so the three keys are written in
			// three separate saves.
			editor.putString("longitude", geoLng).commit();
			editor.putString("latitude", geoLat).commit();
			editor.putString("addressname", desc).commit();
			try{
				// Callback exceptions are caught and printed so a UI failure does not escape the
				// location callback.
				listener.modifyUI();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}
}
