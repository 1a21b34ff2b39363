/*
 * Describes the attribute set read for a RecyclerView. The array holds attribute ids, and each
 * index constant gives one attribute's position in it, so a TypedArray from this set is read by
 * those indexes.
 */
package h1;

public abstract class RecyclerViewStyleable {
    /**
     * Values ascend, and slots 3 to 11 repeat the RecyclerViewAttr ids. Adding an id means placing
     * it by value and renumbering the index constants after it.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969199, 2130969498, 2130969559, 2130969565};
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
