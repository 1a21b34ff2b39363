/* Stand-in for a konfetti position; b_2 is one relative to the view's size (0 to 1). */
package c6;

public abstract class g_2 {
    public static class b_2 extends g_2 {
        public final double x;
        public final double y;

        public b_2(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
