/*
 * Reads the app's own version name from the package manager. It looks up the given context's
 * package name with no extra flags.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.pm.PackageManager;

public class SAppInfo {
    /**
     * The app's version name, or an empty string when the package manager does not know it.
     */
    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
