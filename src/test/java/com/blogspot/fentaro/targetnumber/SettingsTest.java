/*
 * Opens the settings screen from the side menu, drives its preferences the way a user would, and
 * checks that a new round follows what was stored. The open helper clicks a preference, lets the
 * looper idle and returns the latest dialog; enter also types into that dialog's edit field and
 * confirms.
 */
package com.blogspot.fentaro.targetnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.ads.IntervalPrefDialogFragment;
import app.ads.SettingsFragment;

import com.blogspot.fentaro.targetnumber.ui.IntervalPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreCheckedValuesThatTheNextGameUses() throws Exception {
        // Plain launch; side_settings puts SettingsFragment into the container under its class
        // name as tag.
        MainActivity activity = AppHost.launch().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.findViewById(R.id.side_settings).performClick();
        AppHost.idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        SettingsFragment settings = (SettingsFragment) manager.findFragmentByTag("SettingsFragment");
        assertSame(settings, manager.findFragmentById(R.id.container));
        for (String key : new String[] {"numbers", "big_numbers_count", "big_numbers", "random",
                "use_original_rules", "target_min", "target_max"}) {
            assertNotNull(key, settings.findPreference(key));
        }

        // IntervalPref: a seek-bar dialog whose title shows the value
        IntervalPref numbers = settings.findPreference("numbers");
        // IntervalPref opens through IntervalPrefDialogFragment, which is registered under the
        // support-library dialog tag.
        AlertDialog dialog = open(numbers);
        assertTrue(manager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG")
                instanceof IntervalPrefDialogFragment);
        TextView title = dialog.findViewById(R.id.alertTitle);
        assertEquals("Count of numbers 6 ", title.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.prefSeekBar)).setProgress(0);
        assertEquals("Count of numbers 4 ", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(4f, prefs.getFloat("numbers", 0), 0);
        assertEquals("Count of numbers 4 ", numbers.getSummary().toString());

        // the dialog title comes from app:dialogTitle (index 9 of Styleables.DialogPreference)
        IntervalPref titled = new IntervalPref(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Title").addAttribute(R.attr.dialogTitle, "Dialog").build());
        // With both attributes set, the title comes from dialogTitle rather than title.
        assertEquals("Dialog", titled.getTitle());

        // the target range: a minimum not below the maximum, or a non-number, is refused
        enter(settings.findPreference("target_min"), "999");
        enter(settings.findPreference("target_max"), "many");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.err_pref_target), ShadowToast.getTextOfLatestToast());
        assertEquals("10", prefs.getString("target_min", null));
        assertEquals("999", prefs.getString("target_max", null));
        // Both 20 and 30 are accepted without a new toast.
        enter(settings.findPreference("target_min"), "20");
        enter(settings.findPreference("target_max"), "30");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("30", prefs.getString("target_max", null));

        // Toggling random and then pressing side_play gives a round of 4 numbers with a target
        // from 20 to 30.
        settings.findPreference("random").performClick();
        activity.findViewById(R.id.side_play).performClick();
        assertEquals(4, activity.saveGame.n.length);
        assertTrue(activity.saveGame.t >= 20 && activity.saveGame.t <= 30);
    }

    /**
     * Idles after the click so the dialog is shown before it is fetched.
     */
    private static AlertDialog open(Preference preference) {
        preference.performClick();
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(Preference preference, String text) {
        AlertDialog dialog = open(preference);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }
}
