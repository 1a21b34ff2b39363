/*
 * Attaches one throwable as suppressed to another after rejecting null arguments.
 */
package g5;

public abstract class ExceptionUtils {

    public static final void addSuppressed(Throwable receiver, Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed throws IllegalArgumentException for self-suppression, so the
        // same object is skipped.
        if (receiver != exception) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
