/*
 * Gathers static helpers used across the app. Requests are built as iterserver + "?" +
 * getUrl(params), where getUrl joins the parameters and appends an MD5 signature over them and
 * SIGN_KEY. The user is kept in the "userinfo" preferences and copied into BjbusApplication's user
 * map by getUserInfoForLocal. The location client starts lazily on the first getAmapLocation call
 * and keeps the last fix in a static field. The remaining methods are independent conversions of
 * coordinates, dates, amounts and text.
 */
package com.quadador.wangfei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The app's common helpers: server addresses, the query string of a request, the stored user,
 * location, dates and small list/map helpers. Both versions use it (the older version knew it as
 * com.dalmevo.snail.CommonUtil).
 */
public class CommonUtil {

	/** The API every request goes to, with its parameters as "?" + getUrl(map). */
	public static final String iterserver = "http://portal.transit.example/api/Interface.php";
	/** The site of the web pages the app shows (line maps, articles). */
	public static final String webserver = "http://dingzhi.bjbus.com";
	/** Shared links: sharserver + "?a=...&c=id". */
	public static final String sharserver = webserver + "/share.php";
	/** Shared activity links: actserver + "?a=rebate&b=1&c=id". */
	public static final String actserver = webserver + "/act.php";
	/** The app's logo, the picture of a shared link. */
	public static final String weblogo = webserver + "/logo.png";
	/** Centre of Beijing, where the maps open. */
	public static final LatLng BEIJING = new LatLng(39.904989, 116.405285);

	/**
	 * The preferences file getSharedPreferences opens; EinvoiceActivity keeps its invoice title
	 * and tax number there as well.
	 */
	private static final String PREFS_USER = "userinfo";
	/** The key requests are signed with (v_key in getUrl). */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private static final String DATE = "yyyy-MM-dd";

	/** The last position the location client reported, null before the first fix. */
	private static AMapLocation amapLocation;
	/**
	 * Created once by getAmapLocation and never stopped in this class; its listener writes
	 * amapLocation.
	 */
	private static AMapLocationClient locationClient;

	/**
	 * The query string of the parameters, "k1=v1&k2=v2&v_signMsg=...", in the map's order
	 * (callers give a TreeMap, so sorted by key), signed as the older version's requests are:
	 * v_signMsg = getMd5Str("k1=v1&k2=v2&v_key=" + key). Values are not encoded: callers replace
	 * "|" themselves.
	 */
	public static String getUrl(Map<String, ?> map) {
		// Worked: {v_act=a, v_mid=1} gives the body "v_act=a&v_mid=1", and the result is that body
		// plus "&v_signMsg=" and the MD5 of "v_act=a&v_mid=1&v_key=" followed by the key.
		String body = join(map);
		// The key is only part of the hashed text; it never appears in the returned query.
		return body + "&v_signMsg=" + getMd5Str(body + "&v_key=" + SIGN_KEY);
	}

	private static String join(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// The "&" goes before every pair but the first, so an empty map gives "".
			if (sb.length() > 0) {
				sb.append("&");
			}
			Object value = entry.getValue();
			// A null value is written as an empty one, "k=", and signed that way.
			sb.append(entry.getKey()).append("=").append(value == null ? "" : value.toString());
		}
		return sb.toString();
	}

	/** Adds the parameters to a URL, after "?" or "&" as the URL already has a query. */
	public static String appendUrl(String url, Map<String, ?> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Worked: "page.php" with {a=1} gives "page.php?a=1", and "page.php?x=2" gives
		// "page.php?x=2&a=1"; these parameters are not signed.
		return url + (url.indexOf("?") == -1 ? "?" : "&") + join(params);
	}

	/** The parameters of a URL's query string ("a=news&c=5" gives a: news, c: 5). */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int start = url.indexOf("?");
		if (start == -1) {
			return map;
		}
		// Values are taken as they stand, without decoding, and a repeated key keeps its last
		// value.
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf("=");
			// eq > 0 skips pairs with an empty key such as "=x"; a pair without "=", such as
			// "flag", becomes flag: "".
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (pair.length() > 0) {
				map.put(pair, "");
			}
		}
		return map;
	}

	/** The preferences that keep the signed-in user (v_uid, v_tel, v_name, v_team ...). */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
	}

	/** Loads the stored user into BjbusApplication.getUsermap(); "" for what is not stored. */
	public static void getUserInfoForLocal(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		Map<String, String> usermap = BjbusApplication.getUsermap();
		// A missing entry becomes "", the value the screens test for when they treat the user as
		// signed out.
		usermap.put("v_uid", sp.getString("v_uid", ""));
		usermap.put("v_tel", sp.getString("v_tel", ""));
		usermap.put("v_name", sp.getString("v_name", ""));
		usermap.put("v_team", sp.getString("v_team", ""));
	}

	/**
	 * The last known position, null until the location client has reported one. The first call
	 * starts the client.
	 */
	public static AMapLocation getAmapLocation(Context context) {
		// The first call creates and starts the client; the position arrives later through the
		// listener, so this returns null until the listener has run, and later calls only read the
		// field.
		if (locationClient == null) {
			// The application context is used, so the static client holds no reference to an
			// activity.
			locationClient = new AMapLocationClient(context.getApplicationContext());
			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					// A null report leaves the last good position in place.
					if (location != null) {
						amapLocation = location;
					}
				}
			});
			locationClient.startLocation();
		}
		return amapLocation;
	}

	/** The stored position as the server's point string (see amaptoGPSString), "" when none. */
	public static String getLocation(Context context) {
		AMapLocation location = getAmapLocation(context);
		if (location == null) {
			return "";
		}
		return amaptoGPSString(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Turns a map (GCJ-02) coordinate into GPS (WGS-84) and gives it as "longitude,latitude" with
	 * six decimals. Points outside China are not shifted.
	 */
	public static String amaptoGPSString(double lat, double lng) {
		double wgsLat = lat;
		double wgsLng = lng;
		// Inside the box, the offset computed at the point itself is subtracted once, a one-step
		// approximation of the inverse shift.
		if (!outOfChina(lat, lng)) {
			double[] d = gcjDelta(lat, lng);
			wgsLat = lat - d[0];
			wgsLng = lng - d[1];
		}
		// Longitude comes first, and Locale.US keeps the decimal point a dot; for example lat
		// 48.8566, lng 2.3522 lies outside the box and gives "2.352200,48.856600".
		return String.format(Locale.US, "%.6f,%.6f", wgsLng, wgsLat);
	}

	private static boolean outOfChina(double lat, double lng) {
		// A rectangle, not the border: points of neighbouring countries that fall inside it are
		// shifted too.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/** The GCJ-02 offset (latitude, longitude) at a point. */
	private static double[] gcjDelta(double lat, double lng) {
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		// The raw offsets come from the point's distance to longitude 105, latitude 35; the lines
		// below divide them by terms that depend on the latitude, which turns them into degree
		// offsets.
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[]{dLat, dLng};
	}

	/**
	 * x is the longitude minus 105 and y the latitude minus 35, as gcjDelta passes them.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Takes the same inputs as transformLat and gives the longitude part.
	 */
	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	/** The values of a date map joined, each followed by ",": "2024-5-1,2024-5-2,"; "" if empty. */
	public static String TreeMapToStringDate(Map<String, String> treemap) {
		StringBuilder sb = new StringBuilder();
		// Follows the map's own iteration order, so a TreeMap gives its values by sorted key; the
		// trailing comma is kept.
		for (String value : treemap.values()) {
			sb.append(value).append(",");
		}
		return sb.toString();
	}

	/** Parses "yyyy-MM-dd" (padded or not); today when the text is no date. */
	public static Date formatString(String date) {
		try {
			// SimpleDateFormat is lenient by default, so unpadded months and days parse and an
			// out-of-range day rolls over into the next month; text after a valid date is ignored.
			return new SimpleDateFormat(DATE, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			// The fallback is the current moment, time of day included.
			return new Date();
		}
	}

	/** A date written "yyyy-M-d" or "yyyy-MM-dd" as zero-padded "yyyy-MM-dd"; unchanged if no date. */
	public static String formatDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
		try {
			// Parsing and formatting again is what pads the fields; a rolled-over day comes back
			// as the real date it rolled to.
			return format.format(format.parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}

	/** The keys of a map, sorted. */
	public static List<String> maps(Map<String, Object> map) {
		// The TreeSet sorts the keys in natural string order before they are copied into a new
		// list.
		return new ArrayList<String>(new TreeSet<String>(map.keySet()));
	}

	/** The list read from a JSON array text. */
	public static List<Map<String, Object>> data(String json) {
		return JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
		});
	}

	/** A copy of the list without the item at position. */
	public static List<Map<String, Object>> removelist(List<Map<String, Object>> list, int position) {
		// The input list is left untouched; an out-of-range position gives a plain copy.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(list);
		if (position >= 0 && position < result.size()) {
			result.remove(position);
		}
		return result;
	}

	/** An amount with two decimals: 50.0 gives "50.00". */
	public static String two_zero(double number) {
		// Rounds with DecimalFormat's default HALF_EVEN mode; Locale.US keeps the separator a dot.
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(number);
	}

	/** The text cut to at most length characters, "..." marking a cut. */
	public static String idgui(String text, int length) {
		if (text == null || text.length() <= length) {
			return text;
		}
		// Worked: idgui("abcdef", 3) gives "abc...", so a cut result is three characters longer
		// than length.
		return text.substring(0, length) + "...";
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		// No active network, or one still connecting, counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getScreenW(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Asks the server whether a notice waits for the signed-in user (v_act v_commentpop, an
	 * action name of this project's own) and shows it in CommentActivity. Fails silently: it runs
	 * on every resume of the main tabs.
	 */
	public static void isCommentPop(final Context context, String uid, String tel) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_commentpop");
		params.put("v_mid", "10001");
		params.put("v_uid", uid);
		params.put("v_tel", tel);
		HttpUtils.getClient().url(iterserver + "?" + getUrl(params)).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable ex) {
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// The notice is shown only for a "00" reply whose v_data is an object with a
				// non-empty title; anything else ends without a sign.
				if (map == null || !"00".equals(map.get("v_status")) || !(map.get("v_data") instanceof Map)) {
					return;
				}
				Map<?, ?> vdata = (Map<?, ?>) map.get("v_data");
				Object title = vdata.get("title");
				if (title == null || "".equals(title.toString())) {
					return;
				}
				Object description = vdata.get("description");
				HashMap<String, String> almap = new HashMap<String, String>();
				almap.put("title", title.toString());
				almap.put("description", description == null ? "" : description.toString());
				// By name: CommentActivity compiles only with its layout, this class without it.
				Intent intent = new Intent();
				intent.setClassName(context, "com.quadador.wangfei.dialog.CommentActivity");
				intent.putExtra("almap", almap);
				// Without an activity, such as with the application context, startActivity
				// requires the new-task flag.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Checks the server's version (getApk.php: verson, url, info) against this app's. type "1" is
	 * the check at start, "2" the user's own check, which also says when there is nothing new.
	 * BjbusApplication.getUpdateStatus() is "1" while a newer version is offered, else "0".
	 */
	public static void updateVersionYesOrNot(final Activity activity, final String type) {
		// Set to "0" before the request, so the status is never null while the check runs.
		if (BjbusApplication.getUpdateStatus() == null) {
			BjbusApplication.setUpdateStatus("0");
		}
		HttpUtils.getClient().url("http://portal.transit.example/apk/getApk.php").onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable ex) {
				if ("2".equals(type)) {
					HttpUtils.showToast(activity, HttpUtils.getErrMsgStr(ex.getMessage()));
				}
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				Object verson = map == null ? null : map.get("verson");
				// Any text difference from the installed versionName offers an update, whether the
				// server's version is higher or lower; a missing verson counts as up to date.
				if (verson == null || verson.toString().equals(getVersionName(activity))) {
					BjbusApplication.setUpdateStatus("0");
					if ("2".equals(type)) {
						ToastUtils.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				BjbusApplication.setUpdateStatus("1");
				// The status is set before this check, so it stays "1" even when no dialog can be
				// shown.
				if (activity.isFinishing()) {
					return;
				}
				final String url = map.get("url") == null ? "" : map.get("url").toString();
				// Semicolons in info become line breaks in the dialog.
				String info = map.get("info") == null ? "" : map.get("info").toString().replace(";", "\n");
				new AlertDialog.Builder(activity).setTitle("升级提示").setMessage(info)
						.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining resets the status to "0"; 立即更新 leaves it at "1".
								BjbusApplication.setUpdateStatus("0");
								dialog.dismiss();
							}
						}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With an empty url the button only closes the dialog.
								if (!"".equals(url)) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							}
						}).create().show();
			}
		});
	}

	private static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** MD5 of the text's UTF-8 bytes, 32 lower-case hex digits (the older API's v_signMsg). */
	public static String getMd5Str(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x prints exactly two digits;
				// for example, -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are guaranteed on every Java platform, so this is not expected to run;
			// it turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/** A random UUID without its dashes, 32 hex digits. */
	public static String getUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDateHms() {
		// A new formatter on each call, since SimpleDateFormat instances are not thread-safe to
		// share; the time is in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** The value as text, "" for null. */
	public static String replaceStr(Object value) {
		// Like text in PushServer, but gives "" instead of null.
		return value == null ? "" : value.toString();
	}
}
