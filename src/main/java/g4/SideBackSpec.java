/*
 * Adds to the shared back-animation timing the limits for a side container, read in pixels from
 * Material dimension resources at construction. There are separate maximum X distances for
 * shrinking and for growing, and one maximum Y distance.
 */
package g4;

import android.content.res.Resources;
import android.view.View;

/**
 * Represents the animation spec for predictive back animation progress on a side container.
 */
public class SideBackSpec extends BackAnimationSpec {

  public final float maxScaleXDistanceShrink;
  public final float maxScaleXDistanceGrow;
  public final float maxScaleYDistance;

  public SideBackSpec(View view) {
    super(view);
    Resources resources = view.getResources();
    maxScaleXDistanceShrink =
        resources.getDimension(
            com.google.android.material.R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
    maxScaleXDistanceGrow =
        resources.getDimension(
            com.google.android.material.R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
    maxScaleYDistance =
        resources.getDimension(
            com.google.android.material.R.dimen.m3_back_progress_side_container_max_scale_y_distance);
  }

}
