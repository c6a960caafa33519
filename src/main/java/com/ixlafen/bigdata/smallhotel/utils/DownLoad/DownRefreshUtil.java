/*
 * Runs an update check in three asynchronous steps: fetch the version JSON, compare it with the
 * installed version name, and download the package once the user agrees. OkHttp delivers callbacks
 * on its own worker threads, so the dialog and the install intent are posted back with
 * runOnUiThread. One shared client serves both the check and the download.
 */
package com.ixlafen.bigdata.smallhotel.utils.DownLoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.utils.FileProvider7;
import com.ixlafen.bigdata.smallhotel.utils.LogUtil;
import com.ixlafen.bigdata.smallhotel.utils.SystemUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 检查更新：版本信息 {"version":..,"url":..} 里是更新的版本时弹框询问，
 * 确定后把 apk 下载到 BaseConst.getSdPath() 并打开安装。没有新版本或请求失败时什么也不做。
 */
public class DownRefreshUtil {
    /**
     * Shared by the check and the download, so both use one dispatcher and connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void checkUpdate(final Activity activity, String url) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("checkUpdate: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing key, a non-numeric version part or a body that is not JSON all
                    // land in the catch below and are only logged.
                    JSONObject json = new JSONObject(response.body().string());
                    final String version = json.getString("version");
                    final String apkUrl = json.getString("url");
                    // getVersion returns an empty string when the package is not found. Splitting
                    // it yields one empty part, parseInt then throws, and no dialog appears.
                    if (isNewer(version, SystemUtil.getVersion(activity))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(activity, version, apkUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtil.e("checkUpdate: " + e);
                }
            }
        });
    }

    /**
     * 按点分的数字逐段比较，如 1.10 比 1.9 新
     */
    private static boolean isNewer(String version, String current) {
        // The dot is escaped because split takes a regular expression, and a bare dot would match
        // every character.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Parts are compared in order and missing parts count as 0. For 1.10 against 1.9, the
        // first parts are equal and 10 > 9 gives true. For 1.2 against 1.2.0, every part is equal,
        // so the result is false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static void showDialog(final Activity activity, String version, final String apkUrl) {
        // Runs on the UI thread. The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setMessage("是否下载更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes itself after this click, and the download continues in
                        // the background.
                        download(activity, apkUrl);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void download(final Activity activity, String apkUrl) {
        client.newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("download: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response only logs its status code, and no file is written.
                if (!response.isSuccessful()) {
                    LogUtil.e("download: " + response.code());
                    return;
                }
                // The file name is fixed, so each download overwrites the previous package at this
                // path.
                final File file = new File(BaseConst.getSdPath(), "smallhotel.apk");
                file.getParentFile().mkdirs();
                // writeAll streams the body to disk without holding it all in memory. close
                // flushes the buffer, which has to happen before the installer reads the file.
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(response.body().source());
                sink.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From Android 7 on this is a content uri, and the read grant on the next
                        // line is what lets the installer open it.
                        intent.setDataAndType(FileProvider7.getUriForFile(activity, file), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
