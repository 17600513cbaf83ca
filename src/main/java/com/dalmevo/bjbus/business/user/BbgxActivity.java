/*
 * Checks a remote JSON endpoint for a different app build when the activity is created. If the
 * user agrees, it downloads the APK to external storage, shows progress in a notification, and
 * installs the file only when its signatures match the running app. onCreate stores the activity
 * in the static mInstance, which the Volley callbacks, release and the dialog all use, and starts
 * the check only when the network is up. The steps run in order: checkServerVersion, then
 * promptDialog on a version mismatch, then downLoadApk on a background thread, which calls
 * getFileFromServer, isSignedLikeSelf and installApk. The url that the check saves in dowloadApk
 * is what the later download reads.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quadador.wangfei.frame.FrameActivity;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.ACache;
import com.dalmevo.bjbus.util.DBManager;
import com.dalmevo.bjbus.util.VolleyTool;
import com.dalmevo.snail.AndroidUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class BbgxActivity extends Activity {

	/**
	 * Static so that release and the callbacks can reach the most recently created instance. Each
	 * onCreate overwrites it.
	 */
	private static BbgxActivity mInstance = null;

	private static ACache mCache = null;
	/**
	 * Every notify call and the final cancel use this id, so all progress updates replace a single
	 * notification entry.
	 */
	final private int NF_ID = 1111;
	/**
	 * nf and nm are created inside getFileFromServer and reused by the finally block in
	 * downLoadApk to cancel the notification.
	 */
	private Notification nf;
	private NotificationManager nm;
	private PendingIntent pendingIntent;
	public static final int pageSize = 5;
	public static Map<String, String> usermap;
	public boolean m_bKeyRight = true;
	ProgressDialog pro;
	/**
	 * Set from the response's url field only when the versions differ. downLoadApk reads it, so a
	 * download depends on a mismatch having been found first.
	 */
	private String dowloadApk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mCache = ACache.get(this);
		if (AndroidUtil.isNetWorkConnected(mInstance)) {
			// Only the request is built on this thread. Volley delivers both callbacks on the main
			// thread, which is what lets them show a toast and a dialog.
			new Thread() {
				@Override
				public void run() {
					checkServerVersion(mInstance);
				};
			}.start();
		}
	}

	public static ACache getmCache() {
		return mCache;
	}

	/**
	 * App exit, release some resources
	 */
	public static void release() {
		// Close DB
		DBManager.dbClose();
		// Destroy Volley Request
		VolleyTool.getInstance(mInstance).release();
		// Clear all ACache objects
		getmCache().clear();
	}

	/**
     * 检查服务器版本是否更新 *
     * 
     */
    @SuppressWarnings("deprecation")
	private void checkServerVersion(Context context) {
        try {
            JsonObjectRequest req = null;
            req = new JsonObjectRequest(Request.Method.GET, "http://updates.transit.example/apk/getApk.php", null, 
            		new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                        String retJsonStr = response.toString();
                                        Map<String, Object> map = JSON.parseObject(retJsonStr, new TypeReference<Map<String, Object>>() {});
                                        String ser_version = (String) map.get("verson");
                                      // The strings are only compared for equality, so any
                                      // difference leads to the prompt, such as server "1.2"
                                      // against local "1.3".
                                      if(!(ser_version.equals(AndroidUtil.getVersionName(mInstance)))){
                                                dowloadApk=(String) map.get("url");
                                                //提示更新
                                                promptDialog(mInstance, "升级提示", "您有新的版本需要更新！", "立即更新");
                                        }
                                
                                }
                        },
                     new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(mInstance, "服务器或网络异常", Toast.LENGTH_LONG).show();
                                }
                        });
             // The request is only queued here. Failures while it runs reach the error listener,
             // not the catch below.
             VolleyTool.getInstance(mInstance).addToRequestQueue(req);
        } catch (Exception e) {
                e.printStackTrace();
        }
}
    public void promptDialog(final Context context, String title, String message, String negativeButtonText) {

		// Declining finishes this activity. Accepting starts the download and leaves the activity
		// open.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						downLoadApk(context);
					}
				}).create();
		dialog.show();
	}
    
    private void downLoadApk(final Context context) {
		new Thread() {
			public void run() {
				File file;
				try {
					file = getFileFromServer(dowloadApk);
					// If the file's signatures cannot be read or differ from the installed app's,
					// the file stays on disk but is not installed.
					if (isSignedLikeSelf(file)) {
						installApk(file);
					}
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Removes the progress notification whether installation started, was refused,
					// or the download threw.
					nm.cancel(NF_ID);
				}
			};
		}.start();
	}

	public File getFileFromServer(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15 * 1000);
		nf = new Notification(R.drawable.icon_logo, "定制公交下载通知", System.currentTimeMillis());
		nf.icon = R.drawable.icon_logo;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, FrameActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		nf.setLatestEventInfo(this, "定制公交下载进度：", "0%", pendingIntent);
		nm.notify(NF_ID, nf);
		InputStream is = conn.getInputStream();

		// The file name is fixed, so each download overwrites the previous bjbus.apk at the
		// storage root.
		File file = new File(getSDPath(), "bjbus.apk");
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		int temptotal = 0;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// The percentage is recomputed for each chunk: with a 2000-byte body and 500 bytes
			// read, it is 25. The float cast keeps 500/2000 from truncating to 0 in integer
			// division.
			int totallen = (int) (((float) total / conn.getContentLength()) * 100);
			// The notification is re-posted only when the whole percentage rises, so there is at
			// most about one update per percent instead of one per 1024-byte chunk.
			if (totallen > temptotal) {
				nf.setLatestEventInfo(this, "定制公交下载进度：", totallen + "%", pendingIntent);
				nm.notify(NF_ID, nf);
				temptotal = totallen;
			}
		}
		fos.close();
		bis.close();
		is.close();
		return file;
	}

	public String getSDPath() {
		String sdPath = null;
		boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// When external storage is not mounted, sdPath stays null and null is returned.
		if (sdCardExit) {
			sdPath = Environment.getExternalStorageDirectory().toString();
		}
		return sdPath;
	}

	private boolean isSignedLikeSelf(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// Archives that cannot be read, or that carry no signatures, are rejected before the app's
		// own signatures are fetched.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both signature arrays must
			// match in length and sequence, not just overlap.
			return Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装APK文件
	 */
	protected void installApk(File file) {
		// Hands the file to the system package installer by viewing it with the APK MIME type, in
		// a new task.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
