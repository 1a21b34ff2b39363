/*
 * Builds a lazily computed value whose initializer runs at most once.
 */
package g5;

public abstract class LazyUtils {

    public static final kotlin.Lazy lazy(kotlin.jvm.functions.Function0 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Mask 2 leaves the lock null, so the lazy object locks on itself.
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
