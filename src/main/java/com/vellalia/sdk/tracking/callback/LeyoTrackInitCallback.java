package com.vellalia.sdk.tracking.callback;

/**
 * 数据统计SDK初始化回调
 */
public interface LeyoTrackInitCallback {
    /**
     * 初始化成功
     */
    void onInitSuccess();

    /**
     * 初始化失败
     * @param errorMsg 初始化失败的原因
     */
    void onInitFailed(String errorMsg);
}
