/*
 * Checks ToastUtils against Robolectric's toast shadow. A plain toast call cancels the toast
 * before it, and an empty message shows nothing. A Builder toast made on another thread appears
 * only after the main looper runs, with the view, gravity, offsets and duration it was given.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalia.sdk.protocol.view.ToastUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ToastUtilsTest extends HostTest {

    @Test
    public void toastShowsContentInDefaultLayoutAndCancelsThePreviousOne() {
        ToastUtils.getInstance().toast(activity, "first");
        // Kept so its cancellation can be checked once the next toast replaces it.
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.getInstance().toast(activity, "hello");
        ToastUtils.getInstance().toast(activity, "");

        // Two, not three, because the empty string adds no toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(shadowOf(first).isCancelled());
        // The text view is found by the SDK's layout id inside the latest toast, which must be the
        // "hello" one.
        TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.leyo_toast_common_content);
        assertEquals("hello", content.getText().toString());
    }

    @Test
    public void customToastFromBackgroundThreadIsShownOnMainThread() throws InterruptedException {
        // Shown on the test thread first, so the count before the looper runs is 1 rather than 0.
        ToastUtils.getInstance().toast(activity, "first");
        TextView view = new TextView(activity);
        Thread thread = new Thread(() -> ToastUtils.getInstance().toast(new ToastUtils.Builder()
                .toast("custom").view(view).gravity(Gravity.TOP).xOffset(5).yOffset(7).duration(Toast.LENGTH_LONG)));
        thread.start();
        // join ensures the background call has returned before the count is read.
        thread.join();
        // Still one, because at this point the Builder toast from the other thread is only queued
        // for the main thread.
        assertEquals(1, ShadowToast.shownToastCount());

        // Running the main looper shows the queued toast, which becomes the latest.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertSame(view, toast.getView());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(5, toast.getXOffset());
        assertEquals(7, toast.getYOffset());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
