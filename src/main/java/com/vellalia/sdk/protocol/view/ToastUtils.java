/*
 * Shows one custom toast at a time from any thread. Calls made off the main thread are reposted
 * through MainThreadExecutor, and each new toast first cancels the previous one held in mToast.
 * The Builder collects text, view, gravity, offsets and duration. When no view is supplied, a
 * layout is looked up by name through ResourceUtil and inflated, and its text view is filled with
 * the content. The last activity passed to toast(Activity, String) is kept in mActivity and used
 * as the context for inflating and creating toasts, so the builder-only overload relies on an
 * earlier call having set it.
 */
package com.vellalia.sdk.protocol.view;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalia.sdk.core.utils.ResourceUtil;

public class ToastUtils {

    private Activity mActivity;
    private Toast mToast;

    private static volatile ToastUtils instance;

    private ToastUtils() {
    }

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field lets
     * other threads see a fully constructed object.
     */
    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }


    public void toast(Activity activity, String content) {
        // Stored before building because customToast and initView read mActivity as their context.
        this.mActivity = activity;
        toast(new ToastUtils.Builder().toast(content));
    }

    public void toast(final ToastUtils.Builder builder) {
        // The toast is created and shown on the main thread; from any other thread the same work
        // is queued instead of run inline.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            customToast(builder);
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    customToast(builder);
                }
            });
        }
    }

    private void customToast(Builder builder) {
        // A null builder or null or empty text shows nothing, even when a custom view was given.
        if (builder == null || TextUtils.isEmpty(builder.content))
            return;
        // Cancelling before building keeps only the newest toast visible.
        cancel();
        // Any failure while inflating, creating or showing is caught, and no toast appears.
        try {
            initView(builder);
            if (builder.view != null) {
                mToast = new Toast(mActivity);
                mToast.setView(builder.view);
                mToast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
                mToast.setDuration(builder.duration);
                mToast.show();
            }

        } catch (Throwable t) {
        }
    }

    private void initView(Builder builder) {
        // A caller-supplied view is used as is; the content is not written into it.
        if (builder.view == null) {
            builder.view = View.inflate(mActivity, ResourceUtil.getLayoutId(mActivity, "leyo_toast_common_view"), null);
            TextView contentView = builder.view.findViewById(ResourceUtil.getId(mActivity, "leyo_toast_common_content"));
            contentView.setText(builder.content);
        }
    }

    private void cancel() {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Throwable e) {
        }
    }

    public static class Builder {
        private String content;
        /**
         * Defaults are centered, with no offset and a short duration.
         */
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;
        private View view;


        public Builder toast(String content) {
            this.content = content;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder xOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder duration(int duration) {
            // Values other than LENGTH_LONG and LENGTH_SHORT are ignored and the previous duration
            // stays; for example, duration(5) leaves LENGTH_SHORT.
            if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
                this.duration = duration;
            }
            return this;
        }
    }
}
