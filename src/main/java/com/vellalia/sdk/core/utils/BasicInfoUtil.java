/*
 * Reads the app's versionName from its own PackageInfo; a failed lookup gives null, which callers
 * must handle like a missing version.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用基本信息
 */
public class BasicInfoUtil {

    /**
     * 应用的versionName，清单里没有时为null
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
