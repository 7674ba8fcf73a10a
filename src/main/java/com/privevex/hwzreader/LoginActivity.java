/*
 * Hosts a WebView sign-in page and, after each page load, decides from the site's cookies whether
 * the user is signed in. When the bbvbpassword cookie is present it stores the login flag and user
 * id, hides the WebView and starts BookmarkImporter behind a progress dialog; the importer answers
 * through onProgress, onComplete and onFailure, and the last two end the activity with a result.
 * Otherwise it keeps the WebView on the login page, clearing all cookies when a "remember me"
 * cookie is found. prefsEditor is shared: edits made in handleLoggedIn are written only by the
 * apply() in onComplete.
 */
package com.privevex.hwzreader;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.privevex.hwzreader.login.BookmarkImporter;
import com.privevex.hwzreader.parser.a.Profile;
import com.privevex.hwzreader.utils.CookieParser;

import java.util.Map;

public class LoginActivity extends AppCompatActivity implements BookmarkImporter.ImportListener {

    /**
     * Started with the user id once the session cookie is seen; cancelled in onDestroy.
     */
    private BookmarkImporter loginManager;
    private SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDialog;
    private View progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        setupLoginManager();
        setupToolbar();
        setupWebView();

        // Checks cookies once before any page loads, so an existing session skips the login page
        // entirely.
        onPageLoaded(webView, AppConfig.INSTANCE.getBaseUrl());
    }

    private void setupLoginManager() {
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        loginManager = new BookmarkImporter(this, this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = toolbar.findViewById(R.id.toolbar_progress_bar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                onPageLoaded(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only these two login URLs are loaded in the WebView
                return !(url.equals("https://secureforums.hardwarezone.com.sg/logon.php") || url.equals("https://secureforums.hardwarezone.com.sg/login.php?do=login"));
            }

        });

        // Mixed-content mode only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void onPageLoaded(WebView view, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        // Each load is judged only by the cookies stored for the URL just loaded.
        Map<String, String> cookieMap = CookieParser.parseCookies(cookie);

        if (cookieMap.containsKey("bbvbpassword")) {
            handleLoggedIn(cookieMap, view);
        } else {
            handleLoginPage(cookieMap, view, url);
        }

        // Flushes cookies to storage; relies on the CookieSyncManager instance created at
        // application start.
        CookieSyncManager.getInstance().sync();
    }

    private void handleLoggedIn(Map<String, String> cookieMap, WebView view) {
        view.setVisibility(View.GONE);
        view.stopLoading();

        // May be null if the cookie is absent; it is stored and passed on as is.
        String userId = cookieMap.get("bbvbuserid");
        prefsEditor.putBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), true);
        prefsEditor.putString(AppConfig.PrefKey.USER_ID.name(), userId);

        // user is logged in, fetch the profile
        progressDialog.show();
        // Dialog is shown first because importer callbacks update its message.
        loginManager.start(userId);
    }

    private void handleLoginPage(Map<String, String> cookieMap, WebView view, String url) {
        // A "remember me" cookie without the password cookie leads here.
        if (cookieMap.containsKey("vbseo_loggedin")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remember_me_title)
                    .setView(R.layout.remember_me_dialog)
                    .setPositiveButton(R.string.remember_me_positive, null)
                    .show();

            // "remember me" cookie present: clear all cookies and reload the login page
            CookieManager.getInstance().removeAllCookie();

            // Loading a page fires onPageFinished again, which re-enters onPageLoaded with the
            // fresh cookies.
            view.loadUrl("https://secureforums.hardwarezone.com.sg/logon.php");
        } else if (!url.equalsIgnoreCase("https://secureforums.hardwarezone.com.sg/login.php?do=login") &&
                !url.equalsIgnoreCase("https://secureforums.hardwarezone.com.sg/logon.php")) {
            // Any other page is redirected to the login page; the two login URLs are left alone,
            // so the redirect does not loop.
            view.loadUrl("https://secureforums.hardwarezone.com.sg/logon.php");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName("Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the importer and drops the dialog so neither outlives the activity.
        loginManager.cancel();
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgress(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void onComplete(Profile profile) {
        prefsEditor.putString(AppConfig.PrefKey.NICKNAME.name(), profile.name);
        prefsEditor.putString(AppConfig.PrefKey.RANK.name(), profile.title);
        // This single apply also writes the login flag and user id put in handleLoggedIn.
        prefsEditor.apply();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure() {
        // No apply() on this path, so the pending login flag and user id are not written.
        setResult(RESULT_CANCELED);
        finish();
    }

}
