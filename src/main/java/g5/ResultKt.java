/*
 * Creates Failure results and unwraps them. throwOnFailure returns normally for a success and
 * throws a failure's exception as it was, even a checked one.
 */
package g5;

public abstract class ResultKt {
    public static final Object createFailure(Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object result) {
        try {
            if (result instanceof Result.Failure) {
                throw ((Result.Failure) result).exception;
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked throws the throwable itself through an unchecked cast, so this
            // throw is never reached.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
