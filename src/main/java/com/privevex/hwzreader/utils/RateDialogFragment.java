/*
 * Asks the user to rate the app, keeping its timing in the default shared preferences.
 * showIfNeeded records the first launch time, waits three days, then shows the dialog on every
 * seventh call after that. Choosing to rate or declining sets a flag that stops the prompt for
 * good, while the neutral button only closes it.
 */
package com.privevex.hwzreader.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.MainActivity;
import com.privevex.hwzreader.R;

public class RateDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is applied before the store page opens; the market URI names this app's
                // own package.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean(AppConfig.PrefKey.RATE_DO_NOT_SHOW_V2.name(), true).apply();

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        });
        builder.setNegativeButton(R.string.rate_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean(AppConfig.PrefKey.RATE_DO_NOT_SHOW_V2.name(), true).apply();
            }
        });
        // A null listener just closes the dialog, leaving the flag unset so the prompt can return.
        builder.setNeutralButton(R.string.rate_neutral, null);
        return builder.create();

    }

    public static void showIfNeeded(MainActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(AppConfig.PrefKey.RATE_DO_NOT_SHOW_V2.name(), false)) {
            SharedPreferences.Editor editor = prefs.edit();
            // wait until three days have passed after the first launch
            long date_first_launch = prefs.getLong(AppConfig.PrefKey.RATE_DATE_FIRST_LAUNCH_V2.name(), 0);
            // Zero means no time is stored yet, so this call records now as the first launch.
            if (date_first_launch == 0) {
              date_first_launch = System.currentTimeMillis();
              editor.putLong(AppConfig.PrefKey.RATE_DATE_FIRST_LAUNCH_V2.name(), date_first_launch);
            }
            // 259200000 ms is 3 × 24 × 3600 × 1000, which is three days.
            if (System.currentTimeMillis() >= date_first_launch + 259200000L) {
                // show on every 7th launch
                long launchCount = prefs.getLong(AppConfig.PrefKey.RATE_LAUNCH_COUNT_V2.name(), 0);
                // The count starts at 0, so the first call past the wait shows the dialog, then
                // every seventh call after it.
                if (launchCount % 7L == 0) {
                    new RateDialogFragment().show(activity.getSupportFragmentManager(), null);
                }

                // Only calls past the three-day wait are counted.
                editor.putLong(AppConfig.PrefKey.RATE_LAUNCH_COUNT_V2.name(), launchCount + 1);
            }
            // One apply saves both the first launch time and the count.
            editor.apply();
        }
    }
}
