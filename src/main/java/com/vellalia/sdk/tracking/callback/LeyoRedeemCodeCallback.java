package com.vellalia.sdk.tracking.callback;

/**
 * 兑换码回调
 */
public interface LeyoRedeemCodeCallback {

    /**
     * 兑换成功
     * @param code 兑换码的内容
     */
    void onSuccess(String code);

    /**
     * 兑换失败
     * @param errorMsg 兑换失败的原因
     */
    void onFailed(String errorMsg);
}
