/*
 * Main screen that hosts the navigation drawer fragment; the back key closes an open drawer before
 * leaving. An EXTRA_AUTO_LOGOUT flag in the current intent, as sent by PingService's notification,
 * logs the stored user out once.
 */
package com.privevex.hwzreader;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.privevex.hwzreader.drawer.DrawerFragment;
import com.privevex.hwzreader.utils.RateDialogFragment;

public class MainActivity extends AppCompatActivity {

    private DrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        initPreferences();
        setupDrawer();
    }

    private void initPreferences() {
        RateDialogFragment.showIfNeeded(this);
    }

    private void setupDrawer() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Fragment comes from the layout and must exist, since back handling and auto-logout call
        // it.
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        drawerFragment.setupDrawer();
    }

    @Override
    public void onBackPressed() {
        if (!drawerFragment.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current, so onResumeFragments checks the newest extras rather than the
        // first intent.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Checked after fragments resume, so drawerFragment is ready to log out.
        if (getIntent().getBooleanExtra("EXTRA_AUTO_LOGOUT", false)) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false)) {
                drawerFragment.logout();
            }
            // Removed so later resumes do not log out again.
            getIntent().removeExtra("EXTRA_AUTO_LOGOUT");
        }
    }

}
