/* Stand-in for a konfetti particle size; d.a() gives the one size the app uses. */
package e6;

public class b_2 {
    public static final Sizes d = new Sizes();

    public static final class Sizes {
        public b_2 a() {
            return new b_2();
        }
    }
}
