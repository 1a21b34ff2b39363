/*
 * Offers to(first, second) as a shorthand that builds a Pair.
 */
package g5;

public abstract class PairKt {

    public static final Pair to(Object first, Object second) {
        return new Pair(first, second);
    }
}
