package com.privevex.hwzreader;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubsite.ForumSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stub site, started once for the test JVM with the app pointed at it, and a wait that runs
 * the main looper while the app's background loads finish.
 */
public final class TestSite {
    private static ForumSite site;

    public static synchronized ForumSite start() {
        if (site == null) {
            site = ForumSite.start(0);
        }
        StartApp.installProviders();
        System.setProperty("hwz.baseUrl", site.baseUrl());
        System.setProperty("hwz.videoApiUrl", site.baseUrl() + "youtube/v3");
        System.setProperty("hwz.uploadApiUrl", site.baseUrl());
        return site;
    }

    /**
     * The app's clock moves with real time here, so delayed work (such as Picasso's batched
     * deliveries) comes due.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
