package com.blogspot.fentaro.targetnumber.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import com.blogspot.fentaro.targetnumber.R;

import res.Styleables;

/**
 * Used in Dialog mode
 */
public class IntervalPref extends DialogPreference {

	private final static String ns = "http://prefs.example/";
	
	public final int layoutResId;

	public float maxValue   = 60.0f;
	public float minValue   = 30.0f;
	public float interval   = 1.0f;
	public String units = "";
	public float currentValue = 50f;
	public String title = "";

	public IntervalPref(Context context) {
		this(context, null);
	}
	public IntervalPref(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.dialogPreferenceStyle);
	}
	public IntervalPref(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}
	public IntervalPref(Context c, AttributeSet a, int defStyle, int defStyleRes) {
		super(c, a, defStyle, defStyleRes);

		// layoutResId and getDialogLayoutResource both give R.layout.pref_seek_bar; keep them in step.
		layoutResId = R.layout.pref_seek_bar;
		readAttributes(c, a, defStyle, defStyleRes);
	}

	@Override
	public int getDialogLayoutResource() {
		return R.layout.pref_seek_bar;
	}

	/**
	 * An absent attribute gives defaultValue.
	 */
	public final String getAttributeOrDefault(AttributeSet attrs, String namespace, String name, String defaultValue) {
		String att = attrs.getAttributeValue(namespace, name);
		if (att != null) {
			return att;
		} else {
			return defaultValue;
		}
	}

	
	public float getInterval() {
		return interval;
	}
	public float getMax() {
		return maxValue;
	}
	public float getMin() {
		return minValue;
	}
	public String getTitle() {
		return title;
	}
	public String getUnits() {
		return units;
	}

	/**
	 * Returns the user-selected value.
	 *
	 * @return the current value.
	 */
	public float getCurrentValue() {
		return currentValue;
	}

	/**
	 * Stores the value and updates the preference with it.
	 *
	 * @param val
	 */
	public void setCurrentValue(float val) {
		currentValue = val;
		persistFloat(val);
		// The value shows as a truncated whole number: title "Delay", val 45.7, units "s" gives
		// "Delay 45 s".
		setSummary(String.format("%s %s %s", title, (int)val, units));
	}

	/**
	 * Reads the bounds and units from the attributes, falling back to the
	 * stored preferences.
	 *
	 * @param ctx
	 *         activity context to read resources from.
	 * @param attrs
	 *         set of attributes inflated from the layout xml
	 */
	public final void readAttributes(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {

		// Without a context or attributes the field defaults stay: range 30 to 60, step 1, value
		// 50.
		if (ctx == null || attrs == null) {
			return;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Each bound prefers the XML attribute in ns, then the stored "tsmax", "tsmin" or "tsin"
		// preference, then the field default.
		maxValue = attrs.getAttributeFloatValue(ns, "max", sp.getFloat("tsmax", maxValue));
		minValue = attrs.getAttributeFloatValue(ns, "min", sp.getFloat("tsmin", minValue));
		interval = attrs.getAttributeFloatValue(ns, "interval", sp.getFloat("tsin", interval));
		// Units have no stored fallback; a missing attribute gives an empty string.
		units = getAttributeOrDefault(attrs, ns, "units", "");

		TypedArray a = ctx.obtainStyledAttributes(attrs, Styleables.DialogPreference, defStyle, defStyleRes);
		// Index 9 supplies the title; when absent it falls back to the text of getTitle(), or "" if that
		// throws.
		title = a.getString(9);
		if (title == null) {
			try {
				title = getTitle().toString();
			} catch (Exception x) {
				title = "";
			}
		}
		a.recycle();

	}


	/**
	 * Reads the default value from the attribute at the given index.
	 */
	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// Falls back to the current value when no float is found at that index.
		return a.getFloat(index, getCurrentValue());
	}

	/**
	 * Restores the persisted value or applies the given default.
	 *
	 * @param restoreValue
	 *         read the persisted value
	 * @param defaultValue
	 *         value stored by the default value lookup
	 */
	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// restore state
		if (restoreValue) {
			setCurrentValue(getPersistedFloat(getCurrentValue()));
		} else {
			// defaultValue must be a Float here; any other type throws ClassCastException, and
			// null throws NullPointerException.
			float f = ((Float)defaultValue).floatValue();
			setCurrentValue(f);
		}
		getTitle();
	}

}
