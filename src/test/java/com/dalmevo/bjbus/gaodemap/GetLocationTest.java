/*
 * Robolectric test that a fix set through AMapLocationClient.setFix travels through
 * GetLocationListener. The UI callback runs exactly once, the coordinates reach Type.geoLat and
 * the getLocation1 preferences, and the address is saved in a condensed form.
 */
package com.dalmevo.bjbus.gaodemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalmevo.bjbus.util.Type;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class GetLocationTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void aDeliveredPositionReachesTheScreenAndIsSaved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener count its calls, since it can only
		// capture effectively final locals.
		final int[] modified = new int[1];
		GetLocation location = new GetLocation(new GetLocationListener(activity, new ModifyLocationListener() {
			public void modifyUI() {
				modified[0]++;
			}
		}), activity);
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		Bundle extras = new Bundle();
		extras.putString("desc", "北京市 东城区 靠近天安门 东长安街");
		fix.setExtras(extras);
		AMapLocationClient.setFix(fix);
		// Running the main looper delivers the fix and its callbacks before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, modified[0]);
		assertEquals("39.9", Type.geoLat);
		SharedPreferences saved = activity.getSharedPreferences("getLocation1", 0);
		assertEquals("116.4", saved.getString("longitude", null));
		// the last three parts of the description, "靠近" dropped
		assertEquals("东城区天安门东长安街", saved.getString("addressname", null));
		// getLocation joins longitude then latitude with no separator, so 116.4 and 39.9 give
		// 116.439.9.
		assertEquals("116.439.9", location.getLocation());
		location.stopLocation();
	}
}
