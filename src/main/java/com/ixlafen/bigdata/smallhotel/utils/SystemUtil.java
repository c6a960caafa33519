/*
 * Reads this app's version name from the package manager.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * 清单里的版本名，取不到时为空串
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 requests no extra package details, since only versionName is needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
