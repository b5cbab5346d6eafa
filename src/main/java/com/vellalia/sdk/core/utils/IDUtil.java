/*
 * Collects identifiers for the device and the install. getUserId keeps a random UUID in SPUtil's
 * preferences, so it stays fixed until the app's data is cleared. The SIM and device ids go
 * through getPhoneId, which turns a null result or any thrown exception, such as a
 * SecurityException for a missing phone permission, into an empty string. getAndroidId likewise
 * maps null to an empty string.
 */
package com.vellalia.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.function.Function;

/**
 * 设备与安装的标识，登录时上报
 */
public class IDUtil {

    /**
     * Key within SPUtil's preferences file; changing it makes every existing install generate a
     * new id.
     */
    private static final String USER_ID_SAVE = "leyo_install_user_id";

    /**
     * 本次安装自己的ID：第一次生成后保存，之后一直不变
     */
    public static synchronized String getUserId(Activity activity) {
        // synchronized makes the read-then-write atomic within the process, so two threads can't
        // both see an empty value and store different UUIDs.
        String userId = SPUtil.getStringSP(activity, USER_ID_SAVE);
        // getStringSP returns "" for a missing key, never null, so isEmpty is the first-run test.
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            // apply saves to disk in the background but updates the in-memory value at once, so
            // the next call already reads this UUID.
            SPUtil.setStringSP(activity, USER_ID_SAVE, userId);
        }
        return userId;
    }

    public static String getICCID(Activity activity) {
        return getPhoneId(activity, TelephonyManager::getSimSerialNumber);
    }

    public static String getIMSI(Activity activity) {
        return getPhoneId(activity, TelephonyManager::getSubscriberId);
    }

    public static String getIMEI(Activity activity) {
        return getPhoneId(activity, TelephonyManager::getDeviceId);
    }

    public static String getAndroidId(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 没有权限或取不到时返回空字符串
     */
    private static String getPhoneId(Activity activity, Function<TelephonyManager, String> getter) {
        try {
            // The cast and the getter call sit inside the try, so a null service or a denied
            // permission also ends in the empty string.
            String id = getter.apply((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
