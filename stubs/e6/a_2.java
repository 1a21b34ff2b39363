/* Stand-in for a konfetti particle shape; b_2.a and a_3.a are the two shapes the app uses. */
package e6;

public abstract class a_2 {
    public static final class b_2 extends a_2 {
        public static final b_2 a = new b_2();
    }

    public static final class a_3 extends a_2 {
        public static final a_3 a = new a_3();
    }
}
