package com.vellalia.sdk.tracking.callback;

/**
 * 检查兑换码是否开启回调
 */
public interface LeyoRedeemCodeCheckOpenCallback {

    /**
     * 兑换码开启状态回调
     * @param result 服务端返回的 is_open，失败时为 0
     */
    void onResult(int result);
}
