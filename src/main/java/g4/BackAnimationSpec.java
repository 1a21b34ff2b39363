/*
 * Resolves, once at construction from the view's theme, the easing curve and three durations that
 * predictive back animations use. It falls back to fixed values when the theme does not define
 * them. Subclasses add the size limits for their container.
 */
package g4;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

/** Base spec for predictive back animation progress. */
public abstract class BackAnimationSpec {

  public final TimeInterpolator interpolator;
  public final View view;
  public final int mediumDuration;
  public final int shortDuration3;
  public final int shortDuration2;

  public BackAnimationSpec(View view) {
    this.view = view;
    Context context = view.getContext();
    // The fallback is a cubic Bézier with control points (0,0) and (0,1), which starts fast and
    // decelerates to the end.
    interpolator = com.google.android.material.motion.MotionUtils.resolveThemeInterpolator(
        context,
        com.google.android.material.R.attr.motionEasingStandardDecelerateInterpolator,
        androidx.core.view.animation.PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 1.0F));
    mediumDuration = com.google.android.material.motion.MotionUtils.resolveThemeDuration(context, com.google.android.material.R.attr.motionDurationMedium2, 300);
    shortDuration3 = com.google.android.material.motion.MotionUtils.resolveThemeDuration(context, com.google.android.material.R.attr.motionDurationShort3, 150);
    shortDuration2 = com.google.android.material.motion.MotionUtils.resolveThemeDuration(context, com.google.android.material.R.attr.motionDurationShort2, 100);
  }

}
