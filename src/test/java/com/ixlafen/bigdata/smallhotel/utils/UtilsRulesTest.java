/*
 * Checks HttpUtils.postJson against a local HttpServer that answers every request with the body in
 * reply[0], and checks the on/off switches of ToastUtil and LogUtil. The callback records each
 * result as "code ok path" or "code fail msg", and post() waits for that one record. Each case
 * pairs a reply body with the expected record. The last steps stop the server and then remove the
 * network.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import static com.ixlafen.bigdata.smallhotel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixlafen.bigdata.smallhotel.Interface.PublicCallBack;
import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.bean.ImgResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Both outcomes land in results, so each case is judged by one string carrying the request
     * code and what came back.
     */
    private final PublicCallBack<ImgResult> callBack = new PublicCallBack<ImgResult>() {
        @Override
        public void onSuccess(int code, ImgResult data) {
            results.add(code + " ok " + data.getPath());
        }

        @Override
        public void onFail(int code, String msg) {
            results.add(code + " fail " + msg);
        }
    };

    private String post(String url) throws InterruptedException {
        // Cleared so that waitFor ends only on this request's record.
        results.clear();
        HttpUtils<ImgResult> httpUtils = new HttpUtils<>(context);
        httpUtils.setClass(ImgResult.class);
        // The request code 7 comes back as the first word of every record.
        httpUtils.postJson(7, url, new HashMap<String, Object>(), false, ".", callBack);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void postJsonResultCodesAndErrors() throws Exception {
        String[] reply = new String[1];
        // Port 0 lets the system pick a free port, which is read back below for the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/reply";
        String serviceError = "7 fail " + context.getString(R.string.erro_service);
        // Code 1 succeeds with the path, and code 0 with msg fails with that msg. Code 0 without
        // msg, code -100 and a body that isn't JSON all give the generic service error.
        String[][] cases = {
                {"{\"code\":1,\"path\":\"a.jpg\"}", "7 ok a.jpg"},
                {"{\"code\":0,\"msg\":\"no room\"}", "7 fail no room"},
                {"{\"code\":0}", serviceError},
                {"{\"code\":-100,\"msg\":\"login\"}", serviceError},
                {"<html>", serviceError}};
        for (String[] c : cases) {
            reply[0] = c[0];
            // The reply body is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], post(url));
        }
        server.stop(0);
        // With the server stopped the connection fails, which gives the link error rather than the
        // service error.
        assertEquals("7 fail " + context.getString(R.string.erro_link), post(url));

        // With no active network, the toast is asserted without waiting, so postJson must show it
        // during the call.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new HttpUtils<ImgResult>(context).postJson(7, url, new HashMap<String, Object>(), false, ".", callBack);
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_network), R.id.toast_content));
    }

    @Test
    public void toastAndLogSwitches() {
        ToastUtil.show(R.string.erro_link);
        LogUtil.e("tag", "shown");
        // Both switches are static, and finally turns them back on so later tests still get toasts
        // and logs.
        ToastUtil.isShow = false;
        LogUtil.isDebug = false;
        try {
            ToastUtil.show("hidden");
            LogUtil.e("hidden");
        } finally {
            ToastUtil.isShow = true;
            LogUtil.isDebug = true;
        }
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.erro_link), R.id.toast_content));
        // Exactly one toast was shown, so the call made while the switch was off added none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, ShadowLog.getLogsForTag("tag").size());
        // The one-argument call is looked for under tag "e", which stays empty while logging is
        // off.
        assertTrue(ShadowLog.getLogsForTag("e").isEmpty());
    }
}
