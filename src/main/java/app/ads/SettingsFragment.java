package app.ads;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;

import app.util.Logger;
import com.blogspot.fentaro.targetnumber.MainActivity;
import com.blogspot.fentaro.targetnumber.R;
import com.blogspot.fentaro.targetnumber.ui.IntervalPref;

public class SettingsFragment extends androidx.preference.c_2 {

    public SharedPreferences prefs;

    @Override
    public void Q1(Bundle savedInstanceState, String rootKey) {
        I1(R.xml.preference);
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);

        // refreshState and the title run before prefs is loaded; if no SharedPreferences comes
        // back, the listeners below are never attached.
        refreshState();
        setTitleIfActive(V(R.string.settings));

        if ((prefs = androidx.preference.e_2.b(o())) == null) {
            return;
        }

        Preference prefMin = c("target_min");
        // Uses "10" when nothing is stored; prefMax's check must use the same default, as must
        // "999" for the maximum.
        prefMin.w0(V(R.string.pref_target_min_title) + prefs.getString("target_min", "10"));
        prefMin.q0(new Preference.d_2() {
            @Override
            public boolean a(Preference preference, Object newValue) {
                boolean result = false;
                if (newValue instanceof String) {
                    // A new minimum is checked against the stored maximum; non-numeric input or
                    // min >= max returns false and shows a toast.
                    if (isRangeValid(
                            (String) newValue,
                            prefs.getString("target_max", "999")
                    )) {
                        prefMin.w0(V(R.string.pref_target_min_title) + newValue);
                        result = true;
                    } else {
                        Toast.makeText(o(), V(R.string.err_pref_target), Toast.LENGTH_LONG).show();
                    }
                }
                return result;
            }
        });

        Preference prefMax = c("target_max");
        prefMax.w0(V(R.string.pref_target_max_title) + prefs.getString("target_max", "999"));
        prefMax.q0(new Preference.d_2() {
            @Override
            public boolean a(Preference preference, Object newValue) {
                boolean result = false;
                if (newValue instanceof String) {
                    // Mirror of the minimum check: stored minimum against the new maximum.
                    if (isRangeValid(
                            prefs.getString("target_min", "10"),
                            (String) newValue
                    )) {
                        prefMax.w0(V(R.string.pref_target_max_title) + newValue);
                        result = true;
                    } else {
                        Toast.makeText(o(), V(R.string.err_pref_target), Toast.LENGTH_LONG).show();
                    }
                }
                return result;
            }
        });

    }

    @Override
    public void O0() {
        super.O0();
        isInvalidState();
    }

    @Override
    public void P0(View view, Bundle savedInstanceState) {
        super.P0(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void d(Preference preference) {
        IntervalPrefDialogFragment dialogFragment = null;
        // Only IntervalPref gets the custom dialog; every other preference goes to the superclass
        // handling.
        if (preference instanceof IntervalPref) {
            Logger.logFormatted("Pref onDisplayPreferenceDialog key: %s", preference.o());
            dialogFragment = IntervalPrefDialogFragment.newInstance(preference.o());
        }

        if (dialogFragment != null) {
            dialogFragment.G1(this, 0);
            dialogFragment.V1(D(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.d(preference);
        }
    }

    public void refreshState() {
        isInvalidState();
    }

    public boolean isInvalidState() {
        // Also true when o() returns null, since instanceof is false for null; isFinishing is
        // reached only for a MainActivity.
        return !(o() instanceof MainActivity) || o().isFinishing();
    }

    public final boolean isRangeValid(String min, String max) {
        // Null bounds are rejected before parsing.
        if (min == null || max == null) {
            return false;
        }

        int delta;
        try {
            // Both must parse as int; e.g. "10" and "999" give delta 989, valid, while equal
            // bounds give 0 and fail.
            int minValue = Integer.parseInt(min);
            delta = Integer.parseInt(max) - minValue;
        } catch (NumberFormatException e) {
            return false;
        }

        return delta > 0;
    }

    public void setTitleIfActive(String title) {
        // Leaves the activity title untouched when detached, in another activity, or finishing.
        if (isInvalidState()) return;

        o().setTitle(title);
    }
}
