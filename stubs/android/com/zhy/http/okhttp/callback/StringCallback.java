/*
 * Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp.callback), which no registry serves.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
