/*
 * Dimension resource ids for RecyclerView's fast-scroll thickness, margin and minimum range. It
 * also holds ItemTouchHelper's drag scroll per frame and swipe escape velocities.
 */
package h1;

public abstract class RecyclerViewDimen {
    public static final int fastscroll_default_thickness = 2131165332;
    public static final int fastscroll_margin = 2131165333;
    public static final int fastscroll_minimum_range = 2131165334;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165342;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165343;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165344;
}
