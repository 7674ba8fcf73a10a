/*
 * Drives the settings screen end to end. It reaches SettingsActivity through the main drawer,
 * toggles the deluxe switch, and checks both the stored preference and the image bounds AppConfig
 * derives from it. It then walks the signature picker through no signature, the device signature,
 * a cancelled custom entry and a saved custom entry. The choose helper opens the picker and clicks
 * a row, idling the main looper around it so that work posted by the activity has run before each
 * assertion.
 */
package com.privevex.hwzreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privevex.hwzreader.post.SignatureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void deluxeAndSignature() {
        TestSite.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Set before the drawer click so the settings screen opens with the switch already on.
        prefs.edit().putBoolean(AppConfig.PrefKey.DELUXE.name(), true).apply();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_fragment);
        // Drawer position 2 is expected to start settings; Robolectric only records the started
        // intent, so the activity is built from it below.
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        SwitchCompat deluxe = (SwitchCompat) activity.findViewById(R.id.deluxe);
        assertTrue(deluxe.isChecked());
        // Captured once so the bounds after each toggle can be compared with it.
        Rect screen = AppConfig.INSTANCE.getScreenSize();
        activity.findViewById(R.id.deluxe_container).performClick();
        assertFalse(prefs.getBoolean(AppConfig.PrefKey.DELUXE.name(), true));
        // With deluxe off, the bounds are half the screen width (a 720 px wide screen would give
        // 360); with it on, as checked below, they equal the whole screen.
        assertEquals(screen.width() / 2, AppConfig.INSTANCE.getImageBounds().width());
        // Lets work posted by the first click run before the switch is toggled back.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.deluxe_container).performClick();
        assertTrue(prefs.getBoolean(AppConfig.PrefKey.DELUXE.name(), false));
        assertEquals(screen, AppConfig.INSTANCE.getImageBounds());

        TextView signature = (TextView) activity.findViewById(R.id.signature);
        String device = "Sent from " + SignatureHelper.getDeviceName() + " using Forum Reader";
        // The hint shows the device signature while nothing else has been chosen.
        assertEquals(device, signature.getHint().toString());
        choose(activity, 0);
        // Row 0 means no signature: the block is empty and the hint reads None.
        assertEquals("", SignatureHelper.getSignatureBlock(activity));
        assertEquals("None", signature.getHint().toString());
        choose(activity, 1);
        // Row 1 restores the device signature, and the block prefixes it with two newlines to set
        // it apart from the post body.
        assertEquals("\n\n" + device, SignatureHelper.getSignatureBlock(activity));
        choose(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\n\n" + device, SignatureHelper.getSignatureBlock(activity));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(device, ((TextView) reopened.findViewById(R.id.signature)).getHint().toString());
        choose(activity, 2);
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) custom.findViewById(R.id.signature_placeholder);
        // The custom field starts with the device name; the text entered replaces only the part
        // between Sent from and using Forum Reader.
        assertEquals(SignatureHelper.getDeviceName(), text.getText().toString());
        text.setText("my desk rig");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\n\nSent from my desk rig using Forum Reader", SignatureHelper.getSignatureBlock(activity));
        assertEquals("Sent from my desk rig using Forum Reader", signature.getHint().toString());
    }

    /**
     * Opens the signature picker and clicks row which. The row view is built from the adapter so
     * the item-click listener gets a real view. Idling before lets earlier posted work finish, and
     * idling after lets the choice take effect before the caller asserts.
     */
    private static void choose(SettingsActivity activity, int which) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.signature_container).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        ShadowLooper.idleMainLooper();
    }
}
