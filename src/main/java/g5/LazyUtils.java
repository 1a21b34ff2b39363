package g5;

public abstract class LazyUtils {

    public static final e_2 lazy(q5.a_2 initializer) {
        r5.i_2.f(initializer, "initializer");
        // Mask 2 makes the lock argument ignored, so the lazy instance locks on itself.
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
