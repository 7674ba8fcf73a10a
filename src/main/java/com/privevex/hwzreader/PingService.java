/*
 * Background job run once per intent: when preferences say the user is logged in, it fetches the
 * user's profile page with the WebView's stored cookies and parses it. A found profile updates the
 * stored rank; no profile posts a notification that opens MainActivity with the auto-logout extra.
 * Network failures end the run quietly, while any other exception is tagged with the URL in
 * Crashlytics and rethrown.
 */
package com.privevex.hwzreader;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.privevex.hwzreader.parser.b.UserInfoParser;
import com.privevex.hwzreader.parser.a.Profile;
import com.privevex.hwzreader.utils.CookieParser;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PingService extends IntentService {

    public PingService() {
        // Class name is used as the worker thread's name.
        super(PingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false)) {
            // user is logged in, ping for user details
            CookieManager cookieManager = CookieManager.getInstance();
            // These are the cookies the login WebView stored.
            String cookie = cookieManager.getCookie(AppConfig.INSTANCE.getBaseUrl());
            Map<String, String> cookieMap = CookieParser.parseCookies(cookie);
            // Profile URL is base + "users/" + id + "/", so user 123 gives base + "users/123/"; a
            // missing id leaves an empty segment.
            String url = AppConfig.INSTANCE.getBaseUrl() + "users/" + prefs.getString(AppConfig.PrefKey.USER_ID.name(), "") + "/";

            try {
                // Fails after 10 seconds with an IOException.
                Document doc = Jsoup.connect(url)
                        .timeout(10 * 1000)
                        .header("Accept-Encoding", "gzip, deflate")
                        .userAgent("Mozilla/5.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
                        .cookies(cookieMap)
                        .get();

                UserInfoParser parser = new UserInfoParser();
                Profile profile = parser.parseUserInfo(doc);

                final SharedPreferences.Editor prefsEditor = prefs.edit();
                if (profile != null) {
                    // update the new rank
                    prefsEditor.putString(AppConfig.PrefKey.RANK.name(), profile.title);
                } else {
                    // no profile in the page: the session is no longer logged in
                    showLogoutNotification();
                }
                prefsEditor.apply();
            } catch (IOException e) {
                // Network errors and timeouts drop this run without touching preferences or
                // notifying.
                return;
            } catch (Exception e) {
                Crashlytics.getInstance().core.setString("url", url);
                // Only unchecked exceptions reach here, so the rethrow needs no throws clause.
                throw e;
            }
        }
    }

    private void showLogoutNotification() {
        String title = getString(R.string.notify_logout_title);
        String text = getString(R.string.notify_logout_text);

        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify_warning)
                .setLargeIcon(picture)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        Intent intent = new Intent(this, MainActivity.class);
        // Clears activities above an existing MainActivity so the logout extra reaches it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_AUTO_LOGOUT", true);

        // FLAG_UPDATE_CURRENT refreshes extras in an already existing pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed tag and id mean a repeated logout notice replaces the earlier one instead of
        // stacking.
        notifyManager.notify(AlarmReceiver.class.getName(), 1000, builder.build());
    }

}
