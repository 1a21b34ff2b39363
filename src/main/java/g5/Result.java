/*
 * Represents an outcome as a plain Object. A success is the value itself, as constructorImpl shows
 * by returning its argument, and a failure is a Failure wrapping the thrown exception. The static
 * checks only test for Failure, so any other value, including null, counts as success.
 */
package g5;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static Object constructorImpl(Object result) {
        return result;
    }

    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof Failure) {
            // Every non-Failure value, including null, yields null here.
            return ((Failure) result).exception;
        }
        return null;
    }

    public static final boolean isFailure(Object result) {
        return result instanceof Failure;
    }

    public static final boolean isSuccess(Object result) {
        return !(result instanceof Failure);
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Two failures are equal when their exceptions are equal, and hashCode follows the
            // exception too.
            return (obj instanceof Failure) && kotlin.jvm.internal.Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
