/*
 * Receives the login outcome from LeyoCore: success, or a failure message.
 */
package com.vellalia.sdk.core.callback;

public interface LeyoCoreInitCallback {
    /**
     * 登录成功
     */
    void onInitSuccess();

    /**
     * 登录失败
     */
    void onInitFailed(String msg);
}
