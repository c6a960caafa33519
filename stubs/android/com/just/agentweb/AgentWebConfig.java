/*
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb), which no registry serves: cookies
 * through android.webkit.CookieManager.
 */
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {

    public static void syncCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
        CookieManager.getInstance().flush();
    }

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
