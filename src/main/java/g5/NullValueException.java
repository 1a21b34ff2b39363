/*
 * A NullPointerException subtype, created with or without a message.
 */
package g5;

public class NullValueException extends NullPointerException {
    public NullValueException(String s) {
        super(s);
    }

    public NullValueException() {
    }
}
