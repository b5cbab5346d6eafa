/*
 * Thin singleton wrapper that forwards each call to the matching static method of LeyoTracking.
 * Its one addition is in initSdk, which first sets LeyoLogUtil debug logging from the isDebug
 * flag. SDKUtil reaches the tracker only through this class.
 */
package com.vellalia.sdk.tracking;

import android.app.Activity;

import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCheckOpenCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;

public class TrackingFacade {

    public static TrackingFacade instance;

    /**
     * Creates the instance on first use and returns it on later calls; the field is public, so it
     * can also be read directly.
     */
    public static TrackingFacade getInstance() {
        if (null == instance) {
            synchronized (TrackingFacade.class) {
                instance = new TrackingFacade();
            }
        }
        return instance;
    }

    public void initSdk(Activity activity, String appId, String channel, boolean lyMode, boolean isDebug){
        // Set before LeyoTracking.init so the debug flag is already in effect when initialization
        // runs.
        LeyoLogUtil.setDebug(isDebug);
        // The activity, app ID, channel and lyMode flag are passed through unchanged.
        LeyoTracking.init(activity,appId,channel,lyMode);
    }

    public void checkRedeemCodeOpen(LeyoRedeemCodeCheckOpenCallback callback) {
        LeyoTracking.checkRedeemCodeOpen(callback);
    }

    public void setInitCallback(LeyoTrackInitCallback callback) {
        LeyoTracking.setInitCallback(callback);
    }

    public void sendEvent(String eventId) {
        LeyoTracking.sendEvent(eventId);
    }


    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        LeyoTracking.useRedeemCode(code, callback);
    }

    public void logAdEvent(String adId,String sourceId,String ecpm,int ad_status) {
        LeyoTracking.logAdEvent(adId,sourceId,ecpm,ad_status);
    }

}
