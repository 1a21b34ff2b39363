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

  /**
   * All fields are final and read once here from the view's context, so a theme change after
   * construction is not reflected.
   */
  public BackAnimationSpec(View view) {
    this.view = view;
    Context context = view.getContext();
    interpolator = d_2.g(
        context,
        q3.a_2.motionEasingStandardDecelerateInterpolator,
        p0.b_2.a(0.0F, 0.0F, 0.0F, 1.0F));
    mediumDuration = d_2.f(context, q3.a_2.motionDurationMedium2, 300);
    shortDuration3 = d_2.f(context, q3.a_2.motionDurationShort3, 150);
    shortDuration2 = d_2.f(context, q3.a_2.motionDurationShort2, 100);
  }

}
