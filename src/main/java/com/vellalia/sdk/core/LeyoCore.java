/*
 * Runs one-time setup that reads the OAID and then posts a login request with device identifiers,
 * reporting the outcome through LeyoCoreInitCallback. initSDK stores the settings and starts
 * MdidSdkHelper. Its listener, or a thrown exception, posts LOGIN to a main-looper Handler, which
 * calls login. login builds a JSON body and headers and posts them through NetManager. On status
 * 200 it saves the token and userid in fields and through SPUtil; other outcomes call
 * onInitFailed. getLoginToken and getLoginUserId read the saved values, not the fields.
 */
package com.vellalia.sdk.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vellalia.sdk.core.callback.LeyoCoreInitCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.utils.BasicInfoUtil;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK说明
 */
public class LeyoCore {
    public static LeyoCore instance;
    private Activity mActivity;
    /**
     * Default until initSDK replaces it with BasicInfoUtil.getVersion; sent as the X-LEYO-VERSION
     * header.
     */
    private String mVer = "1.0";
    /**
     * Stays as it was when the identifier call throws or gives no IdSupplier, so login may send an
     * empty oaid.
     */
    private String mOaid = "";
    private String mAppId = "";
    /**
     * Keeps "default" only if initSDK never gets past its checks; initSDK overwrites it with the
     * channel argument as given.
     */
    private String mChannel = "default";
    private String mToken = "";
    private String mUserid = "";

    /**
     * Selects the lyLogin endpoint and makes getHeaders add X-LEYO-CID.
     */
    private boolean mIsUnion = false;//是否是联运
    /**
     * Keys under which SPUtil stores the token and user id for the getters below.
     */
    private final String TOKEN_SAVE = "leyo_login_token";
    private final String USER_ID_SAVE = "leyo_login_user_id";

    private LeyoCoreInitCallback mLeyoCoreInitCallback;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, so concurrent
     * first calls build one object.
     */
    public static LeyoCore getInstance() {
        if (instance == null) {//第一次检查
            synchronized (LeyoCore.class) {
                if (instance == null) {//第二次检查
                    instance = new LeyoCore();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        LeyoLogUtil.setDebug(debug);
    }

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity, String appId, String channel, boolean isUnion, LeyoCoreInitCallback leyoCoreInitCallback) {
        // These early returns leave every field unchanged and never call the callback, so the
        // caller hears neither success nor failure.
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE("appid is null");
            return;
        }

        mActivity = activity;
        mAppId = appId;
        mChannel = channel;
        this.mIsUnion = isUnion;
        mLeyoCoreInitCallback = leyoCoreInitCallback;

        // Must follow the mActivity assignment above, since it reads from that Activity.
        mVer = BasicInfoUtil.getVersion(mActivity);

        //获取oaid（登录接口需要）
        try {
            // No request is sent here; login starts only when OnSupport runs, so mOaid is filled,
            // if it can be, before login reads it.
            MdidSdkHelper.InitSdk(mActivity.getApplicationContext(), true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // A null supplier leaves mOaid at its previous value: empty on first use, or
                    // the value from an earlier initSDK.
                    if (idSupplier != null) {
                        mOaid = idSupplier.getOAID();
                    }
                    LeyoLogUtil.logI("LeyoCore initSDK oaid\n" + mOaid);

                    //登录
                    mHandler.sendEmptyMessage(LOGIN);
                }
            });
        } catch (Exception e) {
            // The fallback still posts LOGIN, so login goes ahead with whatever mOaid holds.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoCore initSDK Exception\n" + e.getMessage());

            //登录
            mHandler.sendEmptyMessage(LOGIN);
        }
    }

    private final int LOGIN = 0;
    /**
     * Bound to the main looper so login, and the WebView that getUserAgent creates, run on the
     * main thread whichever thread calls OnSupport.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN:
                    login();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录
     */
    private void login() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", IDUtil.getUserId(mActivity));
            jsonObject.put("iccid", IDUtil.getICCID(mActivity));
            jsonObject.put("imsi", IDUtil.getIMSI(mActivity));
            jsonObject.put("androidid", IDUtil.getAndroidId(mActivity));
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("sysVersion", Build.VERSION.RELEASE);
            // Builds and destroys a WebView on every login to read the user agent.
            jsonObject.put("ua", getUserAgent(mActivity));
            jsonObject.put("imei", IDUtil.getIMEI(mActivity));
            jsonObject.put("oaid", mOaid);

            String url;
            HashMap headers;
            // Both branches call getHeaders; the extra channel header depends on mIsUnion inside
            // getHeaders, not on this choice.
            if (mIsUnion) {
                url = Contants.LEYO_LY_LOGIN_URL;
                headers = getHeaders();
            } else {
                url = Contants.LEYO_LOGIN_URL;
                headers = getHeaders();
            }

            // Asynchronous: login returns at once and the result arrives later through one of the
            // two callbacks below.
            NetManager.getInstance(mActivity).doPostWithJson(url, jsonObject.toString(), headers,
                    new NetManager.ReqCallBack<String>() {

                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoCore login onReqSuccess\n" + result);
                            try {
                                // Only status 200 counts as success. Token and userid are kept in
                                // memory and also persisted for getLoginToken and getLoginUserId.
                                // An unparsable body, or a missing data, token, userid or message
                                // field, throws here and is reported through onInitFailed.
                                JSONObject object = new JSONObject(result);
                                int status = object.getInt("status");

                                //成功
                                if (status == 200) {
                                    JSONObject data = object.getJSONObject("data");

                                    //token
                                    mToken = data.getString("token");
                                    // Saved through SPUtil as well, so getLoginToken can return it
                                    // without this instance's field.
                                    SPUtil.setStringSP(mActivity, TOKEN_SAVE, mToken);

                                    //uid
                                    mUserid = data.getString("userid");
                                    SPUtil.setStringSP(mActivity, USER_ID_SAVE, mUserid);

                                    //回调
                                    if (mLeyoCoreInitCallback != null) {
                                        mLeyoCoreInitCallback.onInitSuccess();
                                    }

                                } else {
                                    if (mLeyoCoreInitCallback != null) {
                                        mLeyoCoreInitCallback.onInitFailed(object.getString("message"));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mLeyoCoreInitCallback != null) {
                                    mLeyoCoreInitCallback.onInitFailed(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // A transport failure passes NetManager's message to onInitFailed
                            // unchanged.
                            LeyoLogUtil.logE("LeyoCore login onReqFailed\n" + errorMsg);

                            if (mLeyoCoreInitCallback != null) {
                                mLeyoCoreInitCallback.onInitFailed(errorMsg);
                            }
                        }
                    });

        } catch (JSONException e) {
            // A failure while building the body is only printed; the request is not sent and the
            // callback is never called.
            e.printStackTrace();
        }
    }

    /**
     * 获取登录token
     */
    public String getLoginToken(Activity activity) {
        // Reads what SPUtil stored after the last successful login, which may come from an earlier
        // initSDK call.
        return SPUtil.getStringSP(activity, TOKEN_SAVE);
    }

    /**
     * 获取登录的userid
     */
    public String getLoginUserId(Activity activity) {
        return SPUtil.getStringSP(activity, USER_ID_SAVE);
    }

    /**
     * 获取APPID
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 获取渠道名称
     */
    public String getChannel() {
        return mChannel;
    }

    /**
     * ua
     */
    private String getUserAgent(Activity context) {
        // Uses the application context so the short-lived WebView holds no Activity; it is
        // destroyed right after the string is read.
        WebView webView = new WebView(context.getApplicationContext());
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        if (TextUtils.isEmpty(ua)) {
            // If WebView gives an empty string, the JVM property http.agent is used instead.
            ua = System.getProperty("http.agent");
        }
        return ua;
    }

    /**
     * Example: with isUnion true and channel "abc", the map holds three entries (app id, version,
     * X-LEYO-CID "abc"); otherwise it holds two.
     */
    private HashMap getHeaders() {
        HashMap headers = new HashMap();
        headers.put("X-LEYO-APP-ID", mAppId);
        headers.put("X-LEYO-VERSION", mVer);
        if (mIsUnion) {
            headers.put("X-LEYO-CID", mChannel);
        }
        return headers;
    }
}
