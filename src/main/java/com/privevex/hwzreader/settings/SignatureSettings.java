/*
 * Lets the user choose a reply signature from three options: none, a device-name signature, or
 * custom text. Tapping the row opens a single-choice list, and the chosen index is stored as
 * SIGNATURE_WHICH. The custom choice opens a second dialog whose text is saved as
 * SIGNATURE_PLACEHOLDER. The row's hint shows the value from SignatureHelper.getSignature and is
 * refreshed after each change.
 */
package com.privevex.hwzreader.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.post.SignatureHelper;

public class SignatureSettings {
    @Bind(R.id.signature)
    TextView signature;

    private Context context;
    private AlertDialog dialog;
    private MaterialEditText placeholderEditor;

    private String[] options;

    public SignatureSettings(Activity activity) {
        context = activity;
        ButterKnife.bind(this, activity);
        // Binding must come first, because loadOptions refreshes the hint on the bound signature
        // view.
        loadOptions();
        buildDialog();
    }

    private void loadOptions() {
        // Order matters: the list index is what gets stored, and index 2 is read as the custom
        // choice by onOptionSelected and getSignatureMode.
        options = new String[3];
        int i=0;
        options[i++] = "None";
        options[i++] = context.getString(R.string.signature, SignatureHelper.getDeviceName());
        options[i] = "Customize";

        refreshHint();
    }

    private void buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.settings_signature_dialog, null, false);
        placeholderEditor = ButterKnife.findById(view, R.id.signature_placeholder);
        // The custom-text dialog is built once and reused; its editor is refilled each time before
        // it is shown.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.settings_signature_title).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePlaceholder();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    private void refreshHint() {
        String s = SignatureHelper.getSignature(context);
        // A null signature is shown as the hint "None".
        if (s == null) {
            signature.setHint("None");
        } else {
            signature.setHint(s);
        }
    }

    @OnClick(R.id.signature_container)
    void onSignature() {
        // With no stored choice, the preselected item comes from getSignatureMode: 2 if a
        // placeholder was ever saved, otherwise 1.
        int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConfig.PrefKey.SIGNATURE_WHICH.name(), getSignatureMode(context));
        new AlertDialog.Builder(context).setTitle(R.string.settings_signature_title).
                setSingleChoiceItems(options, i, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOptionSelected(dialog, which);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void onOptionSelected(DialogInterface dialog, int which) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The choice is stored at once, before the custom dialog is confirmed. Cancelling that
        // dialog leaves mode 2 with the earlier placeholder, or the device name when none is saved.
        editor.putInt(AppConfig.PrefKey.SIGNATURE_WHICH.name(), which);
        editor.apply();
        if (which == 2) {
            // The editor is prefilled with the saved placeholder, or with the device name when
            // none is saved.
            placeholderEditor.setText(pref.getString(AppConfig.PrefKey.SIGNATURE_PLACEHOLDER.name(), SignatureHelper.getDeviceName()));
            this.dialog.show();
        } else {
            refreshHint();
        }
        // This dismisses the choice list passed in, not the reusable custom-text dialog held in
        // the field.
        dialog.dismiss();
    }

    private void savePlaceholder() {
        String placeholder = placeholderEditor.getText().toString();
        // Empty input saves the device name instead, so a stored placeholder is never empty.
        if (TextUtils.isEmpty(placeholder)) {
            placeholder = SignatureHelper.getDeviceName();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(AppConfig.PrefKey.SIGNATURE_PLACEHOLDER.name(), placeholder).apply();
        refreshHint();
    }

    public static int getSignatureMode(Context c) {
        String placeholder = PreferenceManager.getDefaultSharedPreferences(c).getString(AppConfig.PrefKey.SIGNATURE_PLACEHOLDER.name(), null);
        // Only whether a placeholder exists is checked, not the stored choice.
        return placeholder == null ? 1 : 2;
    }
}
