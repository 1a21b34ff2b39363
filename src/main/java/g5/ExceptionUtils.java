package g5;

public abstract class ExceptionUtils {

    public static final void addSuppressed(Throwable receiver, Throwable exception) {
        r5.i_2.f(receiver, "<this>");
        r5.i_2.f(exception, "exception");
        // Skips self-suppression, which Throwable.addSuppressed rejects with
        // IllegalArgumentException.
        if (receiver != exception) {
            l5.b_2.a.a(receiver, exception);
        }
    }
}
