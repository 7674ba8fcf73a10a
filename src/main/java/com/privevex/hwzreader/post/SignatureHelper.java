/*
 * Builds the post signature text from shared preferences and the device's maker and model,
 * formatted through the signature string resource.
 */
package com.privevex.hwzreader.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.settings.SignatureSettings;

import org.apache.commons.lang3.text.WordUtils;

public class SignatureHelper {
    public static String getSignature(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored choice overrides the settings mode. 0 means no signature, 2 uses the saved
        // placeholder (the device name while none is saved), and any other value uses the device name.
        int which = pref.getInt(AppConfig.PrefKey.SIGNATURE_WHICH.name(), SignatureSettings.getSignatureMode(context));
        switch (which) {
            case 0:
                return null;
            case 2:
                String placeholder = pref.getString(AppConfig.PrefKey.SIGNATURE_PLACEHOLDER.name(), getDeviceName());
                return context.getString(R.string.signature, placeholder);
            default:
                return context.getString(R.string.signature, getDeviceName());
        }
    }

    public static String getSignatureBlock(Context context) {
        String signature = getSignature(context);
        // No signature gives an empty string, and otherwise two newlines separate the signature
        // from the post body, so callers can append the result unconditionally.
        return signature == null ? "" : "\n\n" + signature;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. For example, "abc" with model "abc z9" uses the model
        // alone and gives "Abc Z9", while "abc" with "z9" joins the capitalized maker to the
        // upper-cased model, giving "Abc Z9".
        if (model.startsWith(manufacturer)) {
            return WordUtils.capitalize(model);
        } else {
            return WordUtils.capitalize(manufacturer) + " " + model.toUpperCase();
        }
    }
}
