/*
 * Keeps the deluxe switch on the settings screen in step with its stored preference. The
 * constructor binds the views and sets the switch from the saved value, false when absent. It
 * registers itself as listener only after that, so loading the value does not write it back.
 * Tapping the row toggles the switch, and each change updates AppConfig and saves the preference.
 */
package com.privevex.hwzreader.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.AppConfig;

public class DeluxeSettings implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.deluxe)
    SwitchCompat deluxe;
    private Context context;

    public DeluxeSettings(Activity activity) {
        context = activity;
        ButterKnife.bind(this, activity);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean deluxeOn = pref.getBoolean(AppConfig.PrefKey.DELUXE.name(), false);
        deluxe.setChecked(deluxeOn);
        deluxe.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.deluxe_container)
    void onDeluxe() {
        deluxe.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppConfig.INSTANCE.setDeluxe(isChecked);
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(AppConfig.PrefKey.DELUXE.name(), isChecked).apply();
    }
}
