/*
 * Runs once when the process starts: sets up crash reporting, schedules the alarm, copies the
 * deluxe preference into AppConfig and stores image bounds there. The bounds come from a
 * short-lived OpenGL ES context queried for its maximum texture size, with the display size as
 * fallback. getTracker lazily builds one analytics tracker shared by the activities' onStart
 * methods. It also wraps the default uncaught-exception handler.
 */
package com.privevex.hwzreader;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.privevex.hwzreader.utils.CrashExceptionParser;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainApplication extends Application {

    /**
     * Built on first getTracker call, not at startup.
     */
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        initCrashReporting();
        loadDeluxeSetting();
        initScreenSize();
    }

    private void initCrashReporting() {
        // Created here because later CookieSyncManager.getInstance() calls, as in LoginActivity,
        // depend on it.
        CookieSyncManager.createInstance(this);

        boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isDebuggable) {
            // Dry run keeps analytics hits from being dispatched in debuggable builds.
            GoogleAnalytics.getInstance(this).setDryRun(true);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            Fabric.with(this, new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(false).build())
                    .build());
        } else {
            Fabric.with(this, new Crashlytics());
        }

        // Runs at every process start, not only on first install.
        AlarmReceiver.scheduleAlarm(this);
    }

    private void loadDeluxeSetting() {
        boolean useDeluxe = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(AppConfig.PrefKey.DELUXE.name(), false);
        AppConfig.INSTANCE.setDeluxe(useDeluxe);
    }

    // bounds from the GL max texture size, falling back to the display size
    private void initScreenSize() {
        Rect screenSize = null;

        // GL_MAX_TEXTURE_SIZE can only be read with a current context, so a throwaway EGL context
        // is built just for this query.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);

        int[] configAttr = new int[]{EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config able to back a pbuffer; numConfigs reports whether any
        // matched.
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfigs);
        if (numConfigs[0] > 0) {

            EGLConfig config = configs[0];

            // Tiny 64x64 offscreen surface that exists only so the context can be made current;
            // nothing is drawn.
            int[] surfAttr = new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE};

            EGLSurface surf = egl.eglCreatePbufferSurface(display, config, surfAttr);

            // Client version 1 matches the GLES10 call used for the query.
            int[] ctxAttr = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};

            EGLContext ctx = egl.eglCreateContext(display,
                    config,
                    EGL10.EGL_NO_CONTEXT,
                    ctxAttr);

            egl.eglMakeCurrent(display, surf, surf, ctx);

            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            int maxTextureSize = maxSize[0];
            // Width is capped by the texture limit, height is the limit itself: a 1080 px wide
            // screen with a 4096 limit gives 1080 x 4096.
            int widthPixels = Math.min(getResources().getDisplayMetrics().widthPixels, maxTextureSize);
            int heightPixels = maxTextureSize;
            screenSize = new Rect(0, 0, widthPixels, heightPixels);

            // Releases the context before destroying the surface and context, then shuts down the
            // display connection.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surf);
            egl.eglDestroyContext(display, ctx);
            egl.eglTerminate(display);
        }

        // Used when no config matched or the query gave 0, which makes the Rect empty.
        if (screenSize == null || screenSize.isEmpty()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenSize = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        AppConfig.INSTANCE.setScreenBounds(screenSize);
    }

    /**
     * Synchronized so concurrent first calls still create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
            tracker.enableAdvertisingIdCollection(true);

            // Enable Google Analytics reporting on uncaught exceptions
            ExceptionReporter gaExceptionReporter = new ExceptionReporter(tracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    this);

            ArrayList<String> includedPackages = new ArrayList<>();
            includedPackages.add(getPackageName());
            // Only the app's own package name is passed as the included package list.
            gaExceptionReporter.setExceptionParser(new CrashExceptionParser(this, includedPackages));
            // The reporter chains to the handler that was installed before it.
            Thread.setDefaultUncaughtExceptionHandler(gaExceptionReporter);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // User id is attached only when logged in and read only when the tracker is first
            // built.
            if (prefs.getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false))
                tracker.set("&uid", prefs.getString(AppConfig.PrefKey.USER_ID.name(), null));
        }
        return tracker;
    }

}
