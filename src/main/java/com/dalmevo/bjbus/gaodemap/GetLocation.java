/*
 * Starts AMap location updates for a GetLocationListener and reads back the last fix that listener
 * saved in the getLocation1 preferences. stopLocation ends the updates and drops the manager.
 */
package com.dalmevo.bjbus.gaodemap;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.LocationManagerProxy;

public class GetLocation
{
	GetLocationListener other;
	Context context;

	public GetLocation(GetLocationListener other, Context context)
	{
		this.other = other;
		this.context = context;

        // 初始化定位
		mAMapLocManager = LocationManagerProxy.getInstance(context);
		// Requests updates from the lbs provider with a 5000 ms interval and 10 m distance.
		mAMapLocManager.requestLocationUpdates(
				"lbs", 5000L, 10.0F, other);
	}

	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * manager assigned there.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	private String geoLat;
	private String geoLng;
	
	public String getGeoLat()
	{
		return this.geoLat;
	}

	public void setGeoLat(String geoLat)   
	{   
	    this.geoLat = geoLat;
	}  
	
	public String getGeoLng()
	{
		return this.geoLng;
	}

	public void setGeoLng(String geoLng)   
	{   
	    this.geoLng = geoLng;
	}
	
	public String getLocation() {
		SharedPreferences preferences = context.getSharedPreferences("getLocation1", 0);
		String longitude = preferences.getString("longitude", "000");
		String latitude = preferences.getString("latitude", "000");
		// Values are joined with no separator; before any fix both default to "000", giving
		// "000000".
		return longitude + latitude;
	}
	public void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(other);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
}
