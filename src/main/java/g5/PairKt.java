package g5;

public abstract class PairKt {

    /**
     * Shorthand for new Pair; both arguments may be null.
     */
    public static final Pair to(Object obj, Object obj2) {
        return new Pair(obj, obj2);
    }
}
