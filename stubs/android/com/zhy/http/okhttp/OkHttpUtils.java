/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: postString over the real
 * OkHttp, with the callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private MediaType mediaType;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder build() {
            return this;
        }

        /** A failed call or a reply that isn't 2xx goes to onError, a 2xx body to onResponse. */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            // With no mediaType set, this body goes with no content type, while okhttputils falls
            // back to plain text.
            Request request = new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id is always 0 here, since this builder has no way to set one.
                            callback.onError(call, null, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    final String body = response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onError(call, response, new IOException("HTTP " + response.code()), 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
