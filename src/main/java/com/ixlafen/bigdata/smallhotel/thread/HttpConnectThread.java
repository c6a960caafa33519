/*
 * Sends one blocking form POST each time the thread runs and returns the response text to the
 * caller's Handler, so the result is handled on that Handler's looper. The url, fields and handler
 * are fixed at construction. Each run builds its own client, with connect and read timeouts of
 * BaseConst.outTime milliseconds.
 */
package com.ixlafen.bigdata.smallhotel.thread;

import android.os.Handler;

import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.utils.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 联网线程：把 map 的字段以表单 POST 到 url，应答文本以 what 111 交给 handler。
 * 请求失败时也发 111（文本为空），由接收方按失败处理。
 */
public class HttpConnectThread extends Thread {
    private final String url;
    private final Map<String, String> map;
    private final Handler handler;

    public HttpConnectThread(String url, Map<String, String> map, Handler handler) {
        this.url = url;
        this.map = map;
        this.handler = handler;
    }

    @Override
    public void run() {
        String text = "";
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(BaseConst.outTime, TimeUnit.MILLISECONDS)
                    .readTimeout(BaseConst.outTime, TimeUnit.MILLISECONDS)
                    .build();
            // execute blocks this thread until the whole body has been read. The status code is
            // not checked, so an error response still yields its body text.
            text = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute().body().string();
        } catch (IOException e) {
            LogUtil.e("HttpConnectThread: " + e);
        }
        // Sent outside the try, so the handler gets exactly one message per run, whether the call
        // succeeded or threw an IOException.
        handler.obtainMessage(111, text).sendToTarget();
    }
}
