package com.vellalia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host Activity, and waiting for what comes back on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The line of the stand-in server's record that holds part, or null. */
    protected static String recordLine(String part) {
        try {
            return Files.readAllLines(Paths.get("stubs/server/record.log")).stream()
                    .filter(line -> line.contains(part)).findFirst().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
