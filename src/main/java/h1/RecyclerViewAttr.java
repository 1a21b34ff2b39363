/*
 * Attribute resource ids for RecyclerView settings such as fast scrolling, layout manager, span
 * count and stacking. RecyclerViewStyleable.RecyclerView lists each of these ids except
 * recyclerViewStyle.
 */
package h1;

public abstract class RecyclerViewAttr {
    public static final int fastScrollEnabled = 2130969043;
    public static final int fastScrollHorizontalThumbDrawable = 2130969044;
    public static final int fastScrollHorizontalTrackDrawable = 2130969045;
    public static final int fastScrollVerticalThumbDrawable = 2130969046;
    public static final int fastScrollVerticalTrackDrawable = 2130969047;
    public static final int layoutManager = 2130969199;
    public static final int recyclerViewStyle = 2130969492;
    public static final int reverseLayout = 2130969498;
    public static final int spanCount = 2130969559;
    public static final int stackFromEnd = 2130969565;
}
