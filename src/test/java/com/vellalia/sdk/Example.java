/*
 * Walks through a host app's use of the SDK. It starts the core login, then the tracking login;
 * tracking success fires an event, an ad log, redeem checks and redeems for both plain and Unity
 * callers, and a toast. It prints what comes back rather than asserting, then reads the record.log
 * lines for the event and the ad log. The main looper is driven by hand because Robolectric runs
 * posted callbacks only when the looper is idled.
 */
package com.vellalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.callback.LeyoCoreInitCallback;
import com.vellalia.sdk.protocol.view.ToastUtils;
import com.vellalia.sdk.tracking.SDKUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example: what a host app does with the SDK, here against the stand-in data server.
 * The default test run leaves it out; run it with: stubs/serve mvn -q test -Dtest=Example
 */
public class Example extends HostTest {

    @Test
    public void run() throws InterruptedException {
        // The core login and the tracking login are started separately, and each reports through
        // its own callback.
        LeyoCore.getInstance().initSDK(activity, "demo", "store", false, new LeyoCoreInitCallback() {
            public void onInitSuccess() {
                System.out.println("core login: userid " + LeyoCore.getInstance().getLoginUserId(activity));
            }
            public void onInitFailed(String msg) { System.out.println("core login failed: " + msg); }
        });

        SDKUtil.setInitCallback(new LeyoTrackInitCallback() {
            // The event, ad log and redeem calls sit in the success callback because the data
            // server accepts eventLog, bxLog and Code/sub only with a token issued to this app.
            public void onInitSuccess() {
                System.out.println("tracking login: success");
                SDKUtil.sendEvent("level_up");
                SDKUtil.adLogEvent("ad_1", "source_1", "1.25", 3);
                SDKUtil.redeemCodeCheckOpen(result -> System.out.println("redeem open: " + result));
                SDKUtil.redeemCodeCheckOpenByUnity("GameRoot", "OnRedeemOpen");
                SDKUtil.useRedeemCode("WELCOME", new LeyoRedeemCodeCallback() {
                    public void onSuccess(String code) {
                        System.out.println("redeem WELCOME: " + code);
                        // Redeeming WELCOME again, now for Unity, should get the already-used
                        // reply, since DataServer remembers each app, user and code combination.
                        SDKUtil.useRedeemCodeByUnity("WELCOME", "GameRoot", "OnRedeem");
                    }
                    public void onFailed(String errorMsg) { System.out.println("redeem WELCOME failed: " + errorMsg); }
                });
                // Started without waiting for the WELCOME result, so the two redeem requests may
                // finish in either order.
                SDKUtil.useRedeemCodeByUnity("VIP2026", "GameRoot", "OnRedeem");
                ToastUtils.getInstance().toast(activity, "Welcome!");
                System.out.println("toasts shown: " + ShadowToast.shownToastCount());
            }
            public void onInitFailed(String errorMsg) { System.out.println("tracking login failed: " + errorMsg); }
        });
        SDKUtil.initSDK(activity, "demo", "store", false, false);

        // the host's main loop, for three seconds
        for (int i = 0; i < 150; i++) {
            // Each pass runs the callbacks that network threads have posted since the previous
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Read only after the loop; if the server has not written the event by then, null is
        // printed.
        System.out.println("the server's record of the event: " + recordLine("level_up"));
        System.out.println("the server's record of the ad log: " + recordLine("ad_1"));
    }
}
