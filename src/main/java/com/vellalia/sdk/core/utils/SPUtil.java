/*
 * Stores and reads strings in one private preferences file that all SDK keys share. A missing key
 * reads as an empty string. Writes go through apply, which updates memory at once and saves in the
 * background.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class SPUtil {

    private static final String SP_NAME = "leyo_sdk";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringSP(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }

    public static String getStringSP(Context context, String key) {
        return getSP(context).getString(key, "");
    }
}
