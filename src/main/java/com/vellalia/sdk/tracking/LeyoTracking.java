/*
 * Keeps one static tracking session and sends device and app data to a fixed HTTP API. init stores
 * the activity, app id, channel id and mode, and reads the app version name. It then asks the OAID
 * helper SDK for the OAID and posts message 0 to a main-thread handler, which runs login. login
 * posts device identifiers and stores the returned token. sendEvent, logAdEvent and useRedeemCode
 * refuse to run until that token exists, and send it as a header. A missing token, or a 401 status
 * in these responses, posts message 0 again, so init must be called first.
 */
package com.vellalia.sdk.tracking;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.tracking.callback.LeyoRedeemCodeCheckOpenCallback;
import com.vellalia.sdk.tracking.callback.LeyoTrackInitCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoTracking {

    /**
     * Stays "1.0" until init reads the package version name, and is sent as X-LEYO-VERSION on
     * every request.
     */
    private static String appVersion = "1.0";
    /**
     * Stays empty when the supplier is null or init throws, in which case login sends an empty
     * oaid.
     */
    private static String oaid = "";
    private static Activity activity;
    private static String appId = "";
    /**
     * Sent only as the X-LEYO-CID login header, and only when lyMode is true.
     */
    private static String cid = "default";
    /**
     * Empty until a login response with status 200 sets it. checkParams(true) rejects calls while
     * it is empty.
     */
    private static String token = "";
    /**
     * Chooses the lyLogin endpoint and adds the CID header to login requests.
     */
    private static boolean lyMode;

    /**
     * Bound to the main looper, so login, and the WebView it creates through getUserAgent, run on
     * the UI thread whatever thread sent the message. Each sendEmptyMessage(0) queues its own
     * login run. Other message codes are ignored.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 登录
                    login();
                    break;
            }
        }
    };

    /**
     * Rewritten on every login from lyMode, so it always matches the current mode.
     */
    private static String loginUrl = "";
    private static LeyoTrackInitCallback initCallback;

    /**
     * Reads the default WebView user agent from a temporary WebView built on the application
     * context, then destroys that WebView. If the string is empty, it falls back to the JVM
     * http.agent property. It must run on the main thread, which holds here because only login
     * calls it.
     */
    private static String getUserAgent(Activity context) {
        WebView webView = new WebView(context.getApplicationContext());
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent;
    }

    /**
     * 初始化SDK
     * @param activity 主Activity
     * @param appId 后台分配的AppID
     * @param cid 渠道号
     * @param lyMode 是否使用lyLogin接口并在登录时上报渠道号
     */
    public static void init(Activity activity, String appId, String cid, boolean lyMode) {
        // On a null activity or empty appId, no state is changed and no login is queued. The init
        // callback is also never called.
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE("appid is null");
            return;
        }
        LeyoTracking.activity = activity;
        LeyoTracking.appId = appId;
        LeyoTracking.cid = cid;
        LeyoTracking.lyMode = lyMode;
        // getPackageInfo can throw NameNotFoundException, and any exception from it or from
        // InitSdk reaches the catch. The catch still queues login, so login runs on either path.
        try {
            PackageInfo info = LeyoTracking.activity.getPackageManager().getPackageInfo(LeyoTracking.activity.getPackageName(), PackageManager.GET_META_DATA);
            LeyoTracking.appVersion = info.versionName; // 版本名
            // On this path, login is queued from inside the listener. It therefore runs only after
            // OnSupport fires, using whatever OAID was set by then.
            MdidSdkHelper.InitSdk(LeyoTracking.activity.getApplicationContext(), true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    if (idSupplier != null) {
                        LeyoTracking.oaid = idSupplier.getOAID();
                    }

                    LeyoLogUtil.logI("LeyoTracking initSDK oaid\n" + LeyoTracking.oaid);
                    // 登录
                    handler.sendEmptyMessage(0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoTracking initSDK Exception\n" + e.getMessage());
            // 登录
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 检查兑换码是否打开
     * @param callback 回调
     */
    public static void checkRedeemCodeOpen(LeyoRedeemCodeCheckOpenCallback callback) {
        // Needs no token, but buildHeaders(false) still adds X-LEYO-TOKEN, which may be empty.
        // Every failure path reports 0. For example, a status of 500 or a malformed body both give
        // onResult(0).
        if (!checkParams(false)) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        NetManager.getInstance(activity)
                .doGet("https://data.tracking.example/api/v1.Code/checkOpen", null, buildHeaders(false), new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoTracking redeemCodeCheckOpen\n" + result);
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Only status 200 reads data.is_open, and that value is passed to the
                            // callback unchanged.
                            if (jo.getInt("status") == 200) {
                                JSONObject data = jo.getJSONObject("data");
                                int isOpen = data.getInt("is_open");
                                if (callback != null) {
                                    callback.onResult(isOpen);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(0);
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LeyoLogUtil.logE("LeyoTracking redeemCodeCheckOpen\n" + errorMsg);
                        if (callback != null) {
                            callback.onResult(0);
                        }
                    }
                });
    }

    /**
     * 设置初始化回调
     * @param initCallback 回调
     *
     */
    public static void setInitCallback(LeyoTrackInitCallback initCallback) {
        // Stored statically and read when a login response arrives. Every login, including ones
        // triggered by a 401 or a missing token, calls it again. Setting it after the first login
        // completes misses that result.
        LeyoTracking.initCallback = initCallback;
    }

    /**
     * 兑换码
     * @param code 兑换码
     * @param callback 回调
     */
    public static void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        // With an empty token, checkParams also queues a login. The caller gets "params is null"
        // and must retry after login succeeds.
        if (!checkParams(true)) {
            if (callback != null) {
                callback.onFailed("params is null");
            }
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", IDUtil.getUserId(activity));
            jo.put("code", code);
            NetManager.getInstance(activity)
                    .doPostWithJson("https://data.tracking.example/api/v1.Code/sub", jo.toString(), buildHeaders(false), new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking useRedeemCode\n" + result);
                            try {
                                JSONObject jo = new JSONObject(result);
                                int status = jo.getInt("status");
                                // 200 passes data.content, a JSON array, as its string form, e.g.
                                // [] becomes "[]". 401 reports the server message and queues a
                                // login without retrying the redemption. Any other status reports
                                // the message only.
                                if (status == 200) {
                                    JSONObject data = jo.getJSONObject("data");
                                    JSONArray content = data.getJSONArray("content");
                                    if (callback != null) {
                                        callback.onSuccess(content.toString());
                                    }
                                } else if (status == 401) {
                                    if (callback != null) {
                                        callback.onFailed(jo.getString("message"));
                                    }
                                    // 重新登录
                                    handler.sendEmptyMessage(0);
                                } else {
                                    if (callback != null) {
                                        callback.onFailed(jo.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailed(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoTracking useRedeemCode\n" + errorMsg);
                            if (callback != null) {
                                callback.onFailed(errorMsg);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告日志
     * @param adId 广告ID
     * @param source_id 广告源ID
     * @param ecpm 广告价格
     * @param type 广告类型
     */
    public static void logAdEvent(String adId, String source_id, String ecpm, int type) {
        // Fire-and-forget: no callback, and failures are only logged. type is sent as a string,
        // e.g. 3 becomes "3".
        if (!checkParams(true)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", IDUtil.getUserId(activity));
            jo.put("ad_id", adId);
            jo.put("ecpm", ecpm);
            jo.put("source_id", source_id);
            jo.put("type", type + "");
            NetManager.getInstance(activity)
                    .doPostWithJson("https://data.tracking.example/api/v1.Index/bxLog", jo.toString(), buildHeaders(false), new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking adLogEvent\n" + result);
                            try {
                                JSONObject jo = new JSONObject(result);
                                // Only a 401 status is acted on, by queueing a login. Other
                                // statuses are ignored.
                                if (jo.getInt("status") == 401) {
                                    // 重新登录
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoTracking adLogEvent\n" + errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查参数
     * @param checkToken 是否检查token
     * @return 是否通过检查
     */
    private static boolean checkParams(boolean checkToken) {
        // Checks run in order: activity, then appId, then optionally token. A token-checked call
        // made before login completes queues one more login.
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE("appid is null");
            return false;
        }
        if (checkToken && TextUtils.isEmpty(token)) {
            LeyoLogUtil.logE("token is null");
            handler.sendEmptyMessage(0);
            return false;
        }
        return true;
    }

    /**
     * 构建头部信息
     * @param isLogin 是否是登录接口
     * @return 头部信息
     */
    private static HashMap buildHeaders(boolean isLogin) {
        // app id and version are always sent. Non-login calls add the token. Login calls add the
        // channel id only in lyMode. For example, a login with lyMode false sends just two
        // headers.
        HashMap headers = new HashMap();
        headers.put("X-LEYO-APP-ID", appId);
        headers.put("X-LEYO-VERSION", appVersion);

        if (!isLogin) {
            headers.put("X-LEYO-TOKEN", token);
        } else if (lyMode) {
            headers.put("X-LEYO-CID", cid);
        }
        return headers;
    }

    /**
     * 上报事件
     * @param eventId 事件ID
     */
    public static void sendEvent(String eventId) {
        // Same checks and 401 handling as logAdEvent: the event is posted once and never resent.
        if (!checkParams(true)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", IDUtil.getUserId(activity));
            jo.put("event_id", eventId);

            NetManager.getInstance(activity)
                    .doPostWithJson("https://data.tracking.example/api/v1.Index/eventLog", jo.toString(), buildHeaders(false), new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking sendEvent\n" + result);
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getInt("status") == 401) {
                                    // 重新登录
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoTracking sendEvent\n" + errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    private static void login() {
        // Runs only through the handler, so it is on the main thread. It sends the IDUtil values,
        // Build fields, user agent and the current oaid as one JSON body.
        try {
            JSONObject jo = new JSONObject();

            jo.put("uid", IDUtil.getUserId(activity));
            jo.put("iccid", IDUtil.getICCID(activity));
            jo.put("imsi", IDUtil.getIMSI(activity));
            jo.put("androidid", IDUtil.getAndroidId(activity));
            jo.put("manufacturer", Build.MANUFACTURER);
            jo.put("brand", Build.BRAND);
            jo.put("model", Build.MODEL);
            jo.put("sysVersion", Build.VERSION.RELEASE);
            jo.put("ua", getUserAgent(activity)); // ua
            jo.put("imei", IDUtil.getIMEI(activity));
            jo.put("oaid", oaid);

            // lyMode picks the lyLogin path. Note the lowercase "index" in that URL, against
            // "Index" in the other.
            loginUrl = lyMode ? "https://data.tracking.example/api/v1.index/lyLogin" : "https://data.tracking.example/api/v1.Index/login";

            NetManager.getInstance(activity)
                    .doPostWithJson(loginUrl, jo.toString(), buildHeaders(true), new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            // 响应中含有token，不记录响应内容
                            LeyoLogUtil.logI("LeyoTracking login response received");
                            try {
                                // Only status 200 replaces the token, then reports success. A
                                // non-200 status or a parse error reports failure and leaves any
                                // earlier token as it was.
                                JSONObject jo = new JSONObject(result);
                                if (jo.getInt("status") == 200) {
                                    JSONObject data = jo.getJSONObject("data");
                                    token = data.getString("token");
                                    if (initCallback != null) {
                                        initCallback.onInitSuccess();
                                    }
                                } else {
                                    if (initCallback != null) {
                                        initCallback.onInitFailed(jo.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (initCallback != null) {
                                    initCallback.onInitFailed(e.getMessage());
                                }
                            }
                        }

                        // Network failure goes straight to onInitFailed. No retry is scheduled, so
                        // the next token-checked call triggers the next login.
                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoTracking login\n" + errorMsg);
                            if (initCallback != null) {
                                initCallback.onInitFailed(errorMsg);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
