/*
 * Reads the installed package's version code as a long through PackageInfoCompat. On newer
 * platforms that value combines the major and minor version codes.
 */
package com.talnorex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class AppUtil {

    /**
     * 已安装版本的 versionCode，取不到时为 0
     */
    public static long getAppVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package details.
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
