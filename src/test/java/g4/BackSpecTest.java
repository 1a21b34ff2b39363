/*
 * Checks that SideBackSpec and BottomBackSpec, built from a view, take their durations, easing and
 * scale distances from the view's Material 3 theme and resources. Each value is compared with what
 * MotionUtils or Resources return for the same attribute or dimension.
 */
package g4;

import static org.junit.Assert.assertEquals;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.android.material.R;
import com.google.android.material.motion.MotionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackSpecTest {

    @Test
    public void specsReadTheThemeAndDimensions() {
        // The theme wrapper gives the motion attributes values to resolve; the -1 passed below is
        // the fallback used when an attribute is unset.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Material3_Light);
        View view = new View(context);
        Resources res = context.getResources();
        SideBackSpec side = new SideBackSpec(view);
        BottomBackSpec bottom = new BottomBackSpec(view);

        assertEquals(MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, -1), side.mediumDuration);
        assertEquals(MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, -1), side.shortDuration3);
        assertEquals(MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, -1), bottom.shortDuration2);
        TimeInterpolator theme = MotionUtils.resolveThemeInterpolator(context,
                R.attr.motionEasingStandardDecelerateInterpolator, new LinearInterpolator());
        // The interpolators are separate instances, so they are compared at one sample point, 0.3,
        // within 1e-4.
        assertEquals(theme.getInterpolation(0.3f), side.interpolator.getInterpolation(0.3f), 1e-4f);

        // Dimensions are read from the same resources and must match exactly.
        assertEquals(res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink),
                side.maxScaleXDistanceShrink, 0f);
        assertEquals(res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow),
                side.maxScaleXDistanceGrow, 0f);
        assertEquals(res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance),
                side.maxScaleYDistance, 0f);
        assertEquals(res.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance),
                bottom.maxScaleXDistance, 0f);
        assertEquals(res.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance),
                bottom.maxScaleYDistance, 0f);
    }
}
