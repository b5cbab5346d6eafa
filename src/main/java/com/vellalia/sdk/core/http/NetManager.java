/*
 * Sends HTTP requests through one shared OkHttpClient and hands each outcome to the caller on the
 * main thread. doGet and doPostWithJson each build a Request.Builder and pass it to enqueue.
 * enqueue adds the headers that have values and queues the call on OkHttp's own threads. The
 * response or failure arrives on one of those threads and is reposted through a main-looper
 * Handler, so callbacks may touch views. getInstance creates the single instance lazily with
 * double-checked locking.
 */
package com.vellalia.sdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：在后台线程发送，回调回到主线程
 */
public class NetManager {

    /**
     * Content type of doPostWithJson bodies; its charset makes OkHttp encode the JSON string as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * volatile makes the instance created inside the synchronized block visible to threads that
     * read it without taking the lock in getInstance.
     */
    private static volatile NetManager instance;

    /**
     * One client serves all calls, so they share OkHttp's connection pool and dispatcher.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NetManager() {
    }

    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }

    public void doGet(String url, Map<String, String> params, Map<String, String> headers, ReqCallBack<String> callBack) {
        // HttpUrl.get throws for a malformed url, so that error reaches the caller before anything
        // is queued; addQueryParameter encodes each key and value.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(new Request.Builder().url(urlBuilder.build()), headers, callBack);
    }

    public void doPostWithJson(String url, String jsonString, Map<String, String> headers, ReqCallBack<String> callBack) {
        // The JSON string is sent as given, with no validation.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(jsonString, JSON)), headers, callBack);
    }

    private void enqueue(Request.Builder builder, Map<String, String> headers, final ReqCallBack<String> callBack) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // 值为null（如未设置的渠道或版本名）的头部不发送
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(callBack, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, and so frees its connection, on every
                // path, including an IOException while reading the body.
                try (Response res = response) {
                    // The body is read before the status is checked so error replies keep the
                    // server's text, e.g. a 404 reaches onReqFailed as "HTTP 404 <body>".
                    final String body = res.body().string();
                    // Success means a code from 200 to 299; a 200 whose JSON reports an error
                    // still goes to onReqSuccess, and the caller must detect it.
                    if (res.isSuccessful()) {
                        mHandler.post(() -> callBack.onReqSuccess(body));
                    } else {
                        postFailed(callBack, "HTTP " + res.code() + " " + body);
                    }
                } catch (IOException e) {
                    postFailed(callBack, e.toString());
                }
            }
        });
    }

    /**
     * All failure paths use this, so failures run on the main thread just like success.
     */
    private void postFailed(final ReqCallBack<String> callBack, final String errorMsg) {
        mHandler.post(() -> callBack.onReqFailed(errorMsg));
    }
}
