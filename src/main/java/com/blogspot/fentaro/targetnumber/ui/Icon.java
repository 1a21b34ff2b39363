/*
 * Single-line, centered text view drawn with a font loaded once from the assets file tn.ttf and
 * cached in the shared AppUtils.typeface, so later instances reuse it.
 */
package com.blogspot.fentaro.targetnumber.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

public class Icon extends AppCompatTextView {
	public Icon(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		init(ctx);
	}
	public final void init(Context c) {
		if (AppUtils.typeface == null) {
			AppUtils.typeface = Typeface.createFromAsset(c.getAssets(), "tn.ttf");
		}
		if (AppUtils.typeface != null) {
			setTypeface(AppUtils.typeface);
		}
		setSingleLine(true);
		setMaxLines(1);
		setGravity(Gravity.CENTER);
	}
}
