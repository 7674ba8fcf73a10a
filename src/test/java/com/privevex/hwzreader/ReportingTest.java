/*
 * Checks that opening a screen and an uncaught crash each produce an analytics hit logged under
 * the GAv4 tag. A recording default handler is installed first, and the assertions expect the
 * handler in force after the activities start to pass the crash on to it unchanged. The finally
 * block restores the JVM's own handler so later tests are unaffected.
 */
package com.privevex.hwzreader;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    @Test
    public void screensAndCrashesReachTheTracker() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before any activity starts, so a handler the app sets up during startup can
        // chain to this one; the list records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            Robolectric.buildActivity(SettingsActivity.class).setup();
            Throwable crash;
            try {
                // A gallery started without its image list fails while it is created.
                Robolectric.buildActivity(GalleryActivity.class).setup();
                throw new AssertionError("no crash");
            } catch (NullPointerException e) {
                // The hit asserted below still describes the NullPointerException cause and the
                // GalleryActivity method it came from, not this RuntimeException wrapper.
                crash = new RuntimeException("Unable to start activity", e);
            }
            Thread main = Looper.getMainLooper().getThread();
            // Called by hand with the main thread so that thread's name appears in the hit; the
            // handler fetched here is whatever is in force after the activities started.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, crash);

            assertEquals(1, handedOn.size());
            // Identity check: the very object thrown must be handed on.
            assertTrue(handedOn.get(0) == crash);
            String hits = ShadowLog.getLogsForTag("GAv4").toString();
            assertTrue(hits, hits.contains("&cd=Settings, &t=screenview"));
            assertTrue(hits, hits.contains("&exd=NullPointerException (@com.privevex.hwzreader.GalleryActivity:setupToolbar:")
                    && hits.contains(" {" + main.getName() + "}, &exf=1, &t=exception"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
