/*
 * Checks that bad init arguments, and redeem calls made before any login, end quietly. Each init
 * case uses callbacks that fail the test if either method runs, then asserts that the main looper
 * has nothing queued. The redeem cases must answer synchronously, because the looper is never run.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.callback.LeyoCoreInitCallback;
import com.vellalia.sdk.tracking.SDKUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;

import org.junit.Test;

/** Error paths that end before any request is sent. */
public class BeforeLoginTest extends HostTest {

    @Test
    public void initWithoutActivityOrAppIdSendsNothing() {
        // Failing in both methods means an invalid init must report nothing at all, neither
        // success nor failure.
        LeyoCoreInitCallback coreCallback = new LeyoCoreInitCallback() {
            public void onInitSuccess() { fail(); }
            public void onInitFailed(String msg) { fail(msg); }
        };
        SDKUtil.setInitCallback(new LeyoTrackInitCallback() {
            public void onInitSuccess() { fail(); }
            public void onInitFailed(String errorMsg) { fail(errorMsg); }
        });
        // For both LeyoCore and SDKUtil, and for each init signature, one case passes a null
        // activity and one an empty app id.
        LeyoCore.getInstance().initSDK(null, "demo", "ch", false, coreCallback);
        LeyoCore.getInstance().initSDK(activity, "", "ch", true, coreCallback);
        SDKUtil.initSDK(null, "demo", "ch", false, true);
        SDKUtil.initSDK(activity, "", false);

        // An idle main looper shows that none of these calls posted anything to the main thread.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void redeemCallsBeforeInitFailAtOnce() {
        // Starts at -1 so the assertion can tell a reported 0 apart from no call at all.
        int[] open = {-1};
        String[] failed = {null};
        SDKUtil.redeemCodeCheckOpen(result -> open[0] = result);
        SDKUtil.useRedeemCode("CODE", new LeyoRedeemCodeCallback() {
            public void onSuccess(String code) { fail(code); }
            public void onFailed(String errorMsg) { failed[0] = errorMsg; }
        });

        // Both answers are checked without running the looper, so they must arrive during the
        // calls themselves.
        assertEquals(0, open[0]);
        assertEquals("params is null", failed[0]);
    }
}
