/*
 * Application subclass that sets up shared services at process start and runs background checks
 * against the server. onCreate stores the singleton and the cache, then starts worker threads: one
 * for the version check and config fetch, and one for the stored-user check. A server version
 * string that differs from the installed one opens a system-level dialog. Confirming it downloads
 * the APK with a progress dialog, compares its signatures with the installed package, and hands a
 * matching file to the package installer. The mInstance, dowloadApk and progressDialog fields
 * carry state between these asynchronous callbacks.
 */
package com.dalmevo.bjbus.util;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalmevo.bjbus.R;
import com.dalmevo.snail.AndroidUtil;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import gdqtgms.android.maps.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Holds static handles (mCache, mInstance, usermap) that other classes reach without a Context, so
 * they are only valid after onCreate has run.
 */
public class BaseApplication extends Application {

    /**
     * 缓存类
     */
    private static ACache mCache = null;

    /**
     * Set first in onCreate so that every later callback, including those on worker threads, can
     * use it as a Context.
     */
    private static BaseApplication mInstance = null;

    /**
     * Created in downLoadApk and read by that method's download thread, which dismisses it and
     * sets it back to null in its finally block.
     */
    ProgressDialog progressDialog;

    public boolean m_bKeyRight = true;

    /**
     * Order matters here: mInstance and mCache must be assigned before the threads start, because
     * those threads read mInstance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mCache = ACache.get(this);
        Preferences.init(this);
        initImageLoader(BaseApplication.this);
        // The version check and the config fetch run only when a network is connected, and they
        // run off the main thread. Without a connection, neither the update prompt nor the stored
        // config values are refreshed in this launch.
        if (AndroidUtil.isNetWorkConnected(mInstance)) {
            new Thread() {
                public void run() {
                    checkServerVersion(mInstance);
                    getInfo();
                }
            }.start();
        }
        // A non-empty stored v_uid triggers the user check; an empty or missing value skips it,
        // and Type.islog is then left unchanged.
        final String v_uid = Utils.getSharedPreferences(mInstance).
                getString("v_uid", "");
        if (v_uid != null && !"".equals(v_uid)) {
            new Thread() {
                public void run() {
                    yzh(mInstance, v_uid);
                }
            }.start();
        }
    }

    /**
     * Builds a GET URL whose signMsg parameter is the MD5 of a second string that repeats the
     * query fields plus the sign key. Because the key appears only inside the hashed string, the
     * request carries the digest but not the key. The server's reply decides Type.islog.
     */
    public void yzh(final Context context, String uid) {
        String urlPre = UrlConstants.server_ipticket + "?action=checkCode&method=POST&mid=YOUR_MID&uid=" + uid + "&";
        String urlBody = "action=" + "checkCode" + "&key="
                + "YOUR_SIGN_KEY" + "&method=POST" + "&mid=" + "YOUR_MID" + "&uid=" + uid;
        String url = urlPre + "signMsg=" + CommonUtil.getMd5Str(urlBody);
        HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // The reply is parsed as a JSON array of objects, and only the first element is
                // read. A code of exactly "10000" copies its boolean state into Type.islog; any
                // other code leaves the flag as it was.
                List<Map<String, Object>> maps = JSON.parseObject(response, new TypeReference<List<Map<String, Object>>>() {
                });
                if ("10000".equals(maps.get(0).get("code").toString())) {
                    Type.islog = (Boolean) maps.get(0).get("state");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // called on the request's thread: onCreate asks from a thread without a looper
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mInstance, "连接超时",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public static Map<String, String> usermap;

    /**
     * Returns the cache created in onCreate, or null before that.
     */
    public static ACache getmCache() {
        return mCache;
    }

    /**
     * Closes the database, then releases the Volley queue, then clears the cache. It depends on
     * mInstance already being set by onCreate.
     */
    public static void release() {
        DBManager.dbClose();
        VolleyTool.getInstance(mInstance).release();
        getmCache().clear();
    }

    public static final int pageSize = 5;

    /**
     * URL of the new APK, taken from the version reply and read later by the download thread.
     */
    private String dowloadApk;

    /**
     * 版本更新
     */
    private void checkServerVersion(final Context context) {
        // Requests the server version over Volley. An update is offered whenever the server's
        // "verson" value differs from the installed version name, whether it is newer or older.
        // Network or server errors only show a toast.
        try {
            JsonObjectRequest req = new JsonObjectRequest(
                    Request.Method.GET,
                    "http://portal.transit.example/apk/getApk.php",
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String retJsonStr = response.toString();
                            Map<String, Object> maps = JSON.parseObject(retJsonStr, new TypeReference<Map<String, Object>>() {
                            });
                            String ser_version = (String) maps.get("verson");
                            if (!ser_version.equals(AndroidUtil
                                    .getVersionName(mInstance))) {
                                dowloadApk = (String) maps.get("url");
                                // Each ";" in the info text becomes a line break before the dialog
                                // shows it.
                                showCustomMessage(maps.get("info").toString().replace(";", "\n"));
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mInstance, "服务器或网络异常",
                            Toast.LENGTH_LONG).show();
                }
            });

            VolleyTool.getInstance(mInstance).addToRequestQueue(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出对话框
     */
    private void downLoadApk() {

        // The dialog is built on the application context, which has no activity window, so it is
        // given the system-alert window type before show().
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("版本更新中(kb)");
        progressDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Download and verification run off the main thread. A file whose signature matches is
        // passed to installApk, which exits the process; a mismatched file is deleted. The finally
        // block dismisses the dialog even when the download throws.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(dowloadApk,
                            progressDialog);
                    progressDialog.dismiss();
                    if (isSignedLikeThisApp(file)) {
                        installApk(file);
                    } else {
                        file.delete();
                    }
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }.start();
    }


    /**
     * 从服务器获取文件, 并且在下载时更新进度
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15 * 1000);
        // 获取到文件的大小
        pd.setMax(conn.getContentLength() / 1000);
        InputStream is = conn.getInputStream();
        // Always writes to the same update.apk under the SD path, replacing any earlier download.
        File file = new File(AndroidUtil.getSDPath(), "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total / 1000);
        }
        fos.close();
        bis.close();
        is.close();
        return file;

    }

    /**
     * Returns false if the archive can't be parsed, has no signatures, or declares a package name
     * different from this app. Otherwise the signature arrays must match the installed package's
     * signatures element by element and in the same order.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // The process ends right after the installer intent is sent, so no code after installApk
        // runs on that path.
        System.exit(0);// 可以根据业务的需求来设置是否退出应用
    }


    public void getInfo() {
        // A TreeMap iterates its keys in sorted order, so v_act is handed to Utils.getUrl before
        // v_mid.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "v_alloc");
        map.put("v_mid", "10001");
        String info = UrlConstants.url_all + "?" + Utils.getUrl(map);
        HttpUtil.getClient().get(info, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Map<String, Object> maps = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                });
                // Only a v_status of "00" is acted on. Three v_data values are written to shared
                // preferences in one commit, and the cxstime list is stored in Type.maptime before
                // Utils.initProvinceDatas is called. A missing key in v_data throws when
                // toString() is called on it.
                if ("00".equals(maps.get("v_status"))) {
                    Map<String, Object> maps2 = (Map<String, Object>) maps.get("v_data");
                    SharedPreferences.Editor edit = Utils.getSharedPreferences(mInstance).edit();
                    edit.putString("swdgbz", maps2.get("swdgbz").toString());
                    edit.putString("wxzftx", maps2.get("wxzftx").toString());
                    edit.putString("jjrdgbz", maps2.get("jjrdgbz").toString());
                    edit.commit();
                    Type.maptime = (List<Map<String, Object>>) maps2.get("cxstime");
                    Utils.initProvinceDatas();
                }

            }

            @Override
            public void onFailure(Throwable error) {
            }
        });

    }

    /**
     * ImageLoader must be initialised before any image is loaded, which is why onCreate calls this
     * method first. LIFO ordering loads the most recently requested image first. Disk cache files
     * are named by the MD5 of the image address and the disk cache has no size limit, while the
     * memory cache holds only weak references.
     */
    public static void initImageLoader(Context context) {
        // UniversalImageLoader
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "android/data/com.bjbus.dingzhi/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * 显示一个自定义消息框
     */
    private void showCustomMessage(String pTitle) {
        // Like the progress dialog, this one is built on the application context and needs the
        // system-alert window type set before show(). OK starts the download and closes the
        // dialog; cancel only closes it.
        final Dialog lDialog = new Dialog(mInstance,
                android.R.style.Theme_Translucent_NoTitleBar);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.dialog_zhuxiao);
        // The caller has already replaced every ";" with a newline, so for input "a;b" this split
        // yields the single row "a\nb".
        String[] item = pTitle.split(";");
        ArrayAdapter<String> chat = new ArrayAdapter<String>(this,
                R.layout.textview, item);
        ListView lv = (ListView) lDialog.findViewById(R.id.dialog_message);
        lv.setAdapter(chat);

        Button ok = (Button) lDialog.findViewById(R.id.ok);
        ok.setText("确定");
        Button cancle = (Button) lDialog.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadApk();
                lDialog.dismiss();
            }
        });

        lDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        lDialog.show();
    }


}
