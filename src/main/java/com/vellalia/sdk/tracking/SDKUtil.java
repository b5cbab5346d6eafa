/*
 * Static entry points from a Unity game into the tracking code; each call is forwarded to the
 * TrackingFacade singleton, with some logged first. Redeem-code checks and redemptions come in two
 * forms. One takes a Java callback. The other takes a Unity game object and method name, wraps the
 * outcome in a JSON object with "status" and "result", and delivers it as a string through
 * UnityPlayer.UnitySendMessage. initSDK is where debug logging and the tracker's app ID, channel
 * and mode are configured.
 */
package com.vellalia.sdk.tracking;

import android.app.Activity;
import android.util.Log;

import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCheckOpenCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

    /**
     * Tag for the Log.i calls below.
     */
    private static String TAG = "system.out";

    /**
     * 初始化
     *
     * @param activity 上下文
     * @param appId    应用ID
     * @param channel  渠道
     * @param isDebug   是否debug
     */
    public static void initSDK(Activity activity,String appId,String channel,boolean lyMode,boolean isDebug){
        Log.i(TAG, "------->>>>>>>>SDKUtil initSDK...........appid: "+appId+" ,channel: "+channel);
        TrackingFacade.getInstance().initSdk(activity,appId,channel,lyMode,isDebug);
    }

    /**
     * 初始化（兼容旧方案）
     */
    @Deprecated
    public static void initSDK(Activity activity,String appId, boolean isDebug){
        // Older signature. The channel is fixed to "default" and lyMode is off.
        TrackingFacade.getInstance().initSdk(activity,appId,"default",false,isDebug);
    }

    /**
     * 事件日志上传
     *
     * @param eventId  事件ID
     */
    public static void sendEvent(String eventId){
        Log.i(TAG, "------->>>>>>>>SDKUtil sendEvent...........event_id: "+eventId);
        TrackingFacade.getInstance().sendEvent(eventId);
    }

    /**
     * 检查兑换码功能是否开启
     *
     * @param callback 回调
     */
    public static void redeemCodeCheckOpen(LeyoRedeemCodeCheckOpenCallback callback) {
        TrackingFacade.getInstance().checkRedeemCodeOpen(callback);
    }

    /**
     * 检查兑换码功能是否开启
     *
     * @param gameObject 游戏
     * @param method     方法
     */
    public static void redeemCodeCheckOpenByUnity(final String gameObject, final String method) {
        TrackingFacade.getInstance().checkRedeemCodeOpen(new LeyoRedeemCodeCheckOpenCallback() {
            @Override
            public void onResult(int result) {
                // The open-check result is an int sent as its decimal string under status "200";
                // for example, 1 becomes "result":"1".
                callGameFunc(gameObject, method, "200", result+"", false);

            }
        });
    }

    /**
     * 使用兑换码
     *
     * @param callback 回调
     */
    public static void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        TrackingFacade.getInstance().useRedeemCode(code, callback);
    }

    /**
     * 使用兑换码
     *
     * @param gameObject 游戏
     * @param method     方法
     */
    public static void useRedeemCodeByUnity(String code, final String gameObject, final String method) {
        TrackingFacade.getInstance().useRedeemCode(code, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String result) {
                // On success the result string is parsed as JSON array text, so "[1,2]" is sent as
                // {"status":"200","result":[1,2]}.
                callGameFunc(gameObject, method, "200", result, true);

            }

            @Override
            public void onFailed(String message) {
                // Failures send status "-1" with the message as a plain string, unparsed.
                callGameFunc(gameObject, method, "-1", message, false);
            }
        });
    }


    /**
     * 调用game方法
     *
     * @param gameObject 游戏实例
     * @param method     方法
     * @param status     状态
     * @param result     结果
     */
    private static void callGameFunc(String gameObject, String method, String status, String result, boolean isReplace) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            // With isReplace the result must be JSON array text; if parsing fails, the
            // JSONException is caught and nothing is sent to Unity.
            if (isReplace) {
                data.put("result", new JSONArray(result));
            } else {
                data.put("result", result);
            }
            LeyoLogUtil.logI("callGameFunc\n" + data);
            // UnitySendMessage carries a single string, so the object is serialized; gameObject
            // and method select the Unity object and script method that receive it.
            UnityPlayer.UnitySendMessage(gameObject, method, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 数据回调
     *
     * @param json json
     */
    private static void dataMsg(JSONObject json) {

        try {
            LeyoLogUtil.logI("data\n" + json);
            // Only status 200 is read further; getInt and getJSONArray throw JSONException when
            // the key is missing or holds the wrong type, and that exception is logged below.
            if (json.getInt("status") == 200) {
                JSONArray array = json.getJSONArray("result");
                LeyoLogUtil.logI("jsonArray\n" + array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("Exception\n" + e.getMessage());
        }

    }

    public static void setInitCallback(LeyoTrackInitCallback callback) {
        // The callback is handed through the facade to LeyoTracking unchanged.
        TrackingFacade.getInstance().setInitCallback(callback);
    }


    /**
     * 广告日志上传
     */
    public static void adLogEvent(String adId,String sourceId,String ecpm,int ad_status){
        Log.i(TAG, "------->>>>>>>>SDKUtil adLogEvent...........ad_id: "+adId+" ,source_id"+sourceId+" ,ecpm"+ecpm+" ,status"+ad_status);
        // The ecpm value is passed on as a string without parsing.
        TrackingFacade.getInstance().logAdEvent(adId,sourceId,ecpm,ad_status);
    }

}
