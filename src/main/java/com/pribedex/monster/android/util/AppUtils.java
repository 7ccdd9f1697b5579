/*
 * Reads the running app's own version name from the package manager.
 */
package com.pribedex.monster.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 当前应用的 versionName (AndroidManifest), or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns "" rather than null here, so callers can show the result without a null
            // check; versionName itself may still be null if the manifest lacks it.
            return "";
        }
    }
}
