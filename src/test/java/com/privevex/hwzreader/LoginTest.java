/*
 * Exercises login, logout and the periodic session check against the shared test site. Login
 * starts from drawer row 1 and finishes in LoginActivity, whose WebView callback is fired by hand
 * once the session cookies are set. The activity then imports the profile and bookmarks and
 * reports its result back to the drawer. Other tests seed a session with loggedIn, which writes
 * cookies and preferences as a finished login would, and then check logout or the alarm-driven
 * PingService.
 */
package com.privevex.hwzreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.privevex.hwzreader.drawer.DrawerFragment;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.sqlite.ProviderContract.BookmarkTable;
import com.privevex.hwzreader.sqlite.dao.BookmarkDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubsite.ForumSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ForumSite site;
    private Application app;
    private SharedPreferences prefs;
    private String base;

    @Before
    public void setUp() {
        site = TestSite.start();
        // The app's own base URL; the session cookies are stored under it.
        base = AppConfig.INSTANCE.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer row 1 is the account row; once its view holder exists, the drawer has been laid
        // out.
        TestSite.waitUntil(() -> drawer(main).findViewHolderForAdapterPosition(1) != null);
        return main;
    }

    private static RecyclerView drawer(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.drawer_fragment);
    }

    private static void proceed() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSite.waitUntil(() -> true);
    }

    private void setSession(String userId, String password) {
        CookieManager.getInstance().setCookie(base, "bbvbuserid=" + userId);
        CookieManager.getInstance().setCookie(base, "bbvbpassword=" + password);
    }

    /** Runs LoginActivity as the WebView would after a login page set the session cookies. */
    private LoginActivity webLogin(Intent intent, String userId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The cookies go in after setup and before onPageFinished, so they are already present
        // when the callback runs.
        setSession(userId, password);
        WebView webView = (WebView) login.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, base);
        return login;
    }

    private String bookmarks() {
        StringBuilder ids = new StringBuilder();
        // Ordered by _id so the string is stable; an empty table gives an empty string.
        try (Cursor c = app.getContentResolver().query(BookmarkTable.contentUri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.append(c.getLong(c.getColumnIndex("_id"))).append(' ');
            }
        }
        return ids.toString().trim();
    }

    private void loggedIn(String user, String password) {
        // The site returns the user id first and the session token second.
        String[] s = site.login(user, password);
        setSession(s[0], s[1]);
        // A stale rank, so that a refreshed rank from the site shows up as a change.
        prefs.edit().putBoolean("LOGGED_IN_V2", true).putString("USER_ID", s[0])
                .putString("NICKNAME", user).putString("RANK", "Old Rank").commit();
    }

    @Test
    public void loginImportsProfileAndBookmarks() {
        MainActivity main = startMain();
        drawer(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        proceed();
        // The request comes from the drawer fragment; the support library puts the fragment's
        // index in the upper 16 bits, so only the low 16 bits hold 9001.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9001, started.requestCode & 0xffff);

        LoginActivity login = webLogin(started.intent, "1001", site.login("alice", "secret")[1]);
        // The import shows a progress dialog whose message, once done, reports page 2 of 2.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSite.waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.importer_bookmark_page, 2, 2),
                shadowOf((ProgressDialog) progress).getMessage().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", prefs.getString("NICKNAME", null));
        // Nickname and rank come from the site's profile for alice.
        assertEquals("Senior Member", prefs.getString("RANK", null));
        // Seven thread ids, one for each subscription alice has on the site, read over two pages.
        assertEquals("5000001 5000002 5000003 5000004 5000006 5000007 5000009", bookmarks());

        // Delivering the result makes the drawer rebuild its account row, which then shows alice's
        // nickname.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSite.waitUntil(() -> drawer(main).findViewHolderForAdapterPosition(1) != null);
        TextView nickname = (TextView) drawer(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nickname);
        assertEquals("alice", nickname.getText().toString());
    }

    @Test
    public void unknownSessionFailsLogin() {
        MainActivity main = startMain();
        // A plain intent is enough here; the site knows no such session, so the login fails.
        LoginActivity login = webLogin(new Intent(), "1001", "nosuchsession");
        TestSite.waitUntil(login::isFinishing);
        DrawerFragment drawer = (DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        // This login was not started by the drawer, so its result is handed to the fragment by
        // hand with the same 9001 request code.
        drawer.onActivityResult(9001, shadowOf(login).getResultCode(), null);
        assertEquals(main.getString(R.string.drawer_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("LOGGED_IN_V2", false));
    }

    @Test
    public void logoutClearsSessionAndBookmarks() {
        loggedIn("alice", "secret");
        MainActivity main = startMain();
        ThreadItem thread = new ThreadItem();
        thread.id = 5000001;
        // A local bookmark that logout must remove.
        BookmarkDao.insert(app, thread);
        drawer(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.logout).performClick();
        proceed();
        assertFalse(prefs.getBoolean("LOGGED_IN_V2", true));
        // Logout clears every cookie for the site as well as the logged-in flag and the bookmark
        // table.
        assertNull(CookieManager.getInstance().getCookie(base));
        assertEquals("", bookmarks());
        TestSite.waitUntil(() -> drawer(main).findViewHolderForAdapterPosition(1) != null);
        TextView label = (TextView) drawer(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.label);
        // The account row goes back to offering login.
        assertEquals(main.getString(R.string.drawer_login), label.getText().toString());
    }

    @Test
    public void pingRefreshesRankOrWarnsOfEndedSession() {
        loggedIn("bob", "hunter2");
        // The next scheduled alarm's pending intent targets AlarmReceiver; its saved intent is
        // replayed here by hand.
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, alarm);
        Intent ping = shadowOf(app).getNextStartedService();
        assertEquals(PingService.class.getName(), ping.getComponent().getClassName());
        // onHandleIntent is called directly, so each ping runs to completion on the test thread
        // before its checks.
        PingService service = Robolectric.buildIntentService(PingService.class, ping).create().get();

        // bob is user 1002 on the site; the next ping copies his new rank there into the stored
        // rank.
        site.setRank("1002", "Veteran");
        service.onHandleIntent(ping);
        assertEquals("Veteran", prefs.getString("RANK", null));
        site.setRank("1002", "Junior Member");

        // With bob's sessions ended, the next ping posts a warning notification instead.
        site.endSessions("1002");
        service.onHandleIntent(ping);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(R.drawable.ic_notify_warning, n.getSmallIcon().getResId());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // As Android delivers a new intent to the running singleTop activity: paused around it.
        main.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        // Opening the notification's intent in MainActivity clears the logged-in flag.
        TestSite.waitUntil(() -> !prefs.getBoolean("LOGGED_IN_V2", true));
    }
}
