/*
 * Builds the settings screen from R.xml.preference and keeps the target_min and target_max
 * summaries showing their stored values. Each bound's change listener checks the proposed value
 * against the other stored bound with isRangeValid. It refuses the value with a toast unless max
 * ends up larger than min. IntervalPref entries open an IntervalPrefDialogFragment instead of the
 * default dialog. isInvalidState gates work that needs a live MainActivity host.
 */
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

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    public SharedPreferences prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshState();
        // The title is set only while the host is a MainActivity that is not finishing.
        setTitleIfActive(getString(R.string.settings));

        // If no preferences are available, neither summary nor listener is set up.
        if ((prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())) == null) {
            return;
        }

        Preference prefMin = findPreference("target_min");
        // Both bounds are stored as strings. The defaults "10" and "999" match those used in the
        // listeners, so summary and validation read the same value when nothing is stored yet.
        prefMin.setSummary(getString(R.string.pref_target_min_title) + prefs.getString("target_min", "10"));
        prefMin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean result = false;
                if (newValue instanceof String) {
                    // The new min is checked against the stored max before it is stored: "50" with
                    // "999" passes, and "999" with "999" fails. Returning false keeps the old
                    // value.
                    if (isRangeValid(
                            (String) newValue,
                            prefs.getString("target_max", "999")
                    )) {
                        prefMin.setSummary(getString(R.string.pref_target_min_title) + newValue);
                        result = true;
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.err_pref_target), Toast.LENGTH_LONG).show();
                    }
                }
                return result;
            }
        });

        Preference prefMax = findPreference("target_max");
        prefMax.setSummary(getString(R.string.pref_target_max_title) + prefs.getString("target_max", "999"));
        prefMax.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean result = false;
                if (newValue instanceof String) {
                    // Mirrors the min check, testing the new max against the stored min.
                    if (isRangeValid(
                            prefs.getString("target_min", "10"),
                            (String) newValue
                    )) {
                        prefMax.setSummary(getString(R.string.pref_target_max_title) + newValue);
                        result = true;
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.err_pref_target), Toast.LENGTH_LONG).show();
                    }
                }
                return result;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        isInvalidState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        IntervalPrefDialogFragment dialogFragment = null;
        if (preference instanceof IntervalPref) {
            Logger.log("Pref onDisplayPreferenceDialog key: %s", preference.getKey());
            dialogFragment = IntervalPrefDialogFragment.newInstance(preference.getKey());
        }

        if (dialogFragment != null) {
            // PreferenceDialogFragmentCompat finds its preference through the target fragment and
            // the key argument, so the dialog needs this link to reach the IntervalPref.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    public void refreshState() {
        isInvalidState();
    }

    public boolean isInvalidState() {
        // Also true when getActivity() returns null, since instanceof is false for null; isFinishing is
        // reached only for a MainActivity.
        return !(getActivity() instanceof MainActivity) || getActivity().isFinishing();
    }

    /**
     * Valid only when both strings parse as ints and max exceeds min; "10" and "999" give delta
     * 989. Null, empty or non-numeric input returns false. The difference is an int, so extreme
     * values can wrap: min "-1" and max "2147483647" overflow to a negative delta and return
     * false.
     */
    public final boolean isRangeValid(String min, String max) {
        if (min == null || max == null) {
            return false;
        }

        int delta;
        try {
            int minValue = Integer.parseInt(min);
            delta = Integer.parseInt(max) - minValue;
        } catch (NumberFormatException e) {
            return false;
        }

        return delta > 0;
    }

    public void setTitleIfActive(String title) {
        if (isInvalidState()) return;

        getActivity().setTitle(title);
    }
}
