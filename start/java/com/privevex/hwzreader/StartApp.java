package com.privevex.hwzreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubsite.ForumSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stub site (unless hwz.baseUrl names a running one), then
 * the app under Robolectric as Android starts it, MainApplication first and then the activity
 * named by -Dstart.activity (MainActivity by default) with the extras in -Dstart.extras
 * ("NAME=value;..."; 12L is a long, 12 an int, [a|b] a string list, {base} the site's address).
 * Once the screen stops changing it prints the texts it shows and saves a screenshot to
 * -Dstart.screenshot (target/screenshot.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        run();
    }

    /**
     * Starts the activity, prints what it shows once settled, saves the screenshot, and returns
     * the texts.
     */
    public String run() throws Exception {
        if (System.getProperty("hwz.baseUrl") == null) {
            ForumSite site = ForumSite.start(0);
            System.setProperty("hwz.baseUrl", site.baseUrl());
            System.setProperty("hwz.videoApiUrl", site.baseUrl() + "youtube/v3");
            System.setProperty("hwz.uploadApiUrl", site.baseUrl());
        }
        installProviders();
        String base = System.getProperty("hwz.baseUrl");
        Class<?> activityClass = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("start.activity", "MainActivity"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (extra.contains("=")) {
                putExtra(intent, extra.substring(0, extra.indexOf('=')).trim(),
                        extra.substring(extra.indexOf('=') + 1).trim().replace("{base}", base));
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) activityClass, intent).setup().get();

        String texts = settle(activity);
        System.out.println("== " + activityClass.getSimpleName() + " shows:\n" + texts);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
        return texts;
    }

    /**
     * Android creates the manifest's content providers as the app starts, where Robolectric makes
     * each only when it is first asked for; Picasso's must exist before the first image load.
     */
    static void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.privevex.hwzreader.com.squareup.picasso");
    }

    private static void putExtra(Intent intent, String name, String value) {
        if (value.matches("-?\\d+L")) {
            intent.putExtra(name, Long.parseLong(value.substring(0, value.length() - 1)));
        } else if (value.matches("-?\\d+")) {
            intent.putExtra(name, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(name, Boolean.parseBoolean(value));
        } else if (value.startsWith("[") && value.endsWith("]")) {
            intent.putStringArrayListExtra(name,
                    new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split("\\|"))));
        } else {
            intent.putExtra(name, value);
        }
    }

    /**
     * Runs the main looper until the texts on screen have stayed the same for two seconds, or
     * thirty seconds have passed, and returns them.
     */
    static String settle(Activity activity) throws InterruptedException {
        String texts = "";
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 2000) {
            // The app's clock moves with real time, so delayed work such as image deliveries runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = screenTexts(activity);
            if (!now.equals(texts)) {
                texts = now;
                stableSince = System.currentTimeMillis();
            }
        }
        return texts;
    }

    static String screenTexts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("-- dialog\n");
                collect(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
