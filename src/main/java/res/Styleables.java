package res;

import com.blogspot.fentaro.targetnumber.R;

/**
 * The attribute array read by IntervalPref. DialogPreference keeps the order that
 * IntervalPref's index 9 assumes, where that index is the app's dialogTitle.
 */
public abstract class Styleables {
    public static final int[] DialogPreference = {
            android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon,
            android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout,
            R.attr.dialogIcon, R.attr.dialogLayout, R.attr.dialogMessage,
            R.attr.dialogTitle, R.attr.negativeButtonText, R.attr.positiveButtonText};
}
