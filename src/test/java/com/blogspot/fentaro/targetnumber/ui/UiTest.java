/*
 * Builds the app's custom views directly and checks what they read: GifView its gif resource and
 * one-shot flag from an attribute set, and Icon the shared app typeface.
 */
package com.blogspot.fentaro.targetnumber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.AppUtils;

import com.blogspot.fentaro.targetnumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric has no Movie decoder, so only the attributes (Styleables.GifView) are checked. */
    @Test
    public void gifViewReadsItsGifAndOneShotAttributes() {
        // @raw/win must resolve to the R.raw.win id, and oneShot true must set the public flag.
        GifView view = new GifView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gif, "@raw/win").addAttribute(R.attr.oneShot, "true").build());
        assertEquals(R.raw.win, view.getGifResource());
        assertTrue(view.oneShot);
    }

    @Test
    public void iconDrawsInTheAppFont() {
        // Icon needs no attributes. It takes the very AppUtils.typeface instance, whose font
        // description names tn.ttf.
        Icon icon = new Icon(context, null);
        assertNotNull(AppUtils.typeface);
        assertSame(AppUtils.typeface, icon.getTypeface());
        ShadowLegacyTypeface font = Shadow.extract(icon.getTypeface());
        assertEquals("tn.ttf", font.getFontDescription().getFamilyName());
    }
}
