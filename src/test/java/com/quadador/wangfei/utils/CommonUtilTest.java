/*
 * Robolectric tests for CommonUtil's static helpers. They cover the signed query string built from
 * a parameter map, date and coordinate formatting, and loading a stored user from shared
 * preferences back into the application's user map.
 */
package com.quadador.wangfei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.wangfei.frame.BjbusApplication;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void getUrlJoinsTheSortedParametersAndSignsThem() {
		// A TreeMap keeps the keys sorted, which is why the expected string lists v_act before
		// v_tel; the signature is appended last as 32 lower-case hex characters.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_tel", "13812345678");
		map.put("v_act", "v_login");
		String url = CommonUtil.getUrl(map);
		assertTrue(url, url.matches("v_act=v_login&v_tel=13812345678&v_signMsg=[0-9a-f]{32}"));
		// Changing one digit of a value changes the signature, so the signature covers the
		// parameter values.
		map.put("v_tel", "13812345679");
		// Both URLs have the same length, so one offset cuts the signature out of each.
		assertNotEquals(url.substring(url.length() - 32), CommonUtil.getUrl(map).substring(url.length() - 32));
	}

	@Test
	public void datesAndGpsAreFormatted() {
		// Month and day are padded to two digits; text that is not a date comes back as it was.
		assertEquals("2024-03-07", CommonUtil.formatDate("2024-3-7"));
		assertEquals("no date", CommonUtil.formatDate("no date"));
		Map<String, String> days = new TreeMap<String, String>();
		days.put("1", "2024-5-1");
		days.put("2", "2024-5-2");
		// Values are joined in key order, each followed by a comma, including the last.
		assertEquals("2024-5-1,2024-5-2,", CommonUtil.TreeMapToStringDate(days));
		// The result puts longitude first although the arguments give latitude first. This Beijing
		// point shifts about 0.0065 degrees west (116.3975 to 116.391) and 0.0014 south (39.9087
		// to 39.9073).
		String[] gps = CommonUtil.amaptoGPSString(39.908692, 116.397477).split(",");
		assertEquals(116.391, Double.parseDouble(gps[0]), 0.001);
		assertEquals(39.9073, Double.parseDouble(gps[1]), 0.0005);
		// outside China the map's coordinates are GPS already
		assertEquals("2.350000,48.850000", CommonUtil.amaptoGPSString(48.85, 2.35));
	}

	@Test
	public void theStoredUserComesBackIntoTheUserMap() {
		Context context = RuntimeEnvironment.getApplication();
		// commit() writes the preferences before returning, so they are there when the user is
		// reloaded; v_name was never stored and comes back as an empty string.
		CommonUtil.getSharedPreferences(context).edit().putString("v_uid", "42").putString("v_tel", "13812345678").commit();
		BjbusApplication.getUsermap().clear();
		CommonUtil.getUserInfoForLocal(context);
		assertEquals("42", BjbusApplication.getUsermap().get("v_uid"));
		assertEquals("13812345678", BjbusApplication.getUsermap().get("v_tel"));
		assertEquals("", BjbusApplication.getUsermap().get("v_name"));
	}
}
