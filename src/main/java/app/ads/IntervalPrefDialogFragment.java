package app.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;

import com.blogspot.fentaro.targetnumber.R;
import com.blogspot.fentaro.targetnumber.ui.IntervalPref;

public class IntervalPrefDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {

    /**
     * Stores the preference key under "key" in a one-entry Bundle passed to setArguments.
     */
    public static IntervalPrefDialogFragment newInstance(String key) {
        IntervalPrefDialogFragment f = new IntervalPrefDialogFragment();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        f.setArguments(b);
        return f;
    }

    public Dialog dialog;

    /**
     * These defaults stay in effect only when the preference is not an IntervalPref; onBindDialogView overwrites
     * them otherwise.
     */
    public float maxValue = 60;
    public float minValue = 30;
    public float step = 1;
    public String units = "";
    public float currentValue = 50;
    public String title = "";

    // Lifecycle methods

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // updateValueAndTitle needs dialog assigned, so the title is written only after this line.
        dialog = super.onCreateDialog(savedInstanceState);
        updateValueAndTitle();
        return dialog;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // get the pref
        DialogPreference pref = getPreference();

        // here's where you get the custom values you set,
        // and set them in this class
        if (pref instanceof IntervalPref) {
            IntervalPref intervalPref = (IntervalPref) pref;
            maxValue = intervalPref.getMax();
            minValue = intervalPref.getMin();
            step = intervalPref.getInterval();
            units = intervalPref.getUnits();
            currentValue = intervalPref.getCurrentValue();
            title = intervalPref.getTitle();
            setupSeekBar(view);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // this gets the IntervalPref so that it can update its value with the new
        // one set by the user
        if (positiveResult) {
            DialogPreference pref = getPreference();
            if (pref instanceof IntervalPref) {
                IntervalPref customPref = (IntervalPref) pref;
                if (customPref != null) {
                    customPref.setCurrentValue(currentValue);
                }
            }
        }
    }

    // Helper methods

    public final void setupSeekBar(View view) {
        SeekBar seekBar = view.findViewById(R.id.prefSeekBar);
        TextView seekBarInfoLeft = view.findViewById(R.id.prefSeekBarUnitsLeft);
        TextView seekBarInfoRight = view.findViewById(R.id.prefSeekBarUnitsRight);

        // Progress counts steps from minValue; e.g. min 30, max 60, step 1 gives max 30, and 50
        // gives progress 20. Requires step > 0 and maxValue >= minValue.
        seekBar.setMax((int) ((maxValue - minValue) / step));
        seekBar.setOnSeekBarChangeListener(this);
        // The (int) casts drop fractions in the labels, so a minimum of 0.5 shows as 0.
        seekBarInfoLeft.setText(String.format("%s %s", (int) minValue, units));
        seekBarInfoRight.setText(String.format("%s %s", (int) maxValue, units));
        getPreference().setPersistent(true);
        // setMax comes first so this progress is not clamped to the previous maximum.
        seekBar.setProgress((int) ((currentValue - minValue) / step));
    }

    public final void updateValueAndTitle() {
        // Clamps into [minValue, maxValue]; e.g. 75 with maximum 60 becomes 60.
        if (currentValue > maxValue) {
            currentValue = maxValue;
        } else if (currentValue < minValue) {
            currentValue = minValue;
        }
        if (dialog != null) {
            // The title shows the value truncated to int, e.g. 42.9 with units "s" shows "42 s"
            // after the title.
            dialog.setTitle(String.format("%s %s %s", title, (int) currentValue, units));
        }
    }

    // OnSeekBarChangeListener methods

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!getPreference().isEnabled()) {
            return;
        }

        // update the current value depending on what
        // the user has set on the seekbar
        currentValue = (progress * step) + minValue;
        updateValueAndTitle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // not used
    }
}
