/*
 * Adds to the shared back-animation timing the maximum X and Y scale distances for a bottom
 * container. Both are read in pixels from Material dimension resources when the spec is built.
 */
package g4;

import android.content.res.Resources;
import android.view.View;

/**
 * Represents the animation spec for predictive back animation progress on a bottom container.
 */
public class BottomBackSpec extends BackAnimationSpec {

  public final float maxScaleXDistance;
  public final float maxScaleYDistance;

  public BottomBackSpec(View view) {
    super(view);
    Resources resources = view.getResources();
    maxScaleXDistance =
        resources.getDimension(com.google.android.material.R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
    maxScaleYDistance =
        resources.getDimension(com.google.android.material.R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
  }

}
