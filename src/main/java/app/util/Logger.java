/*
 * Formats log messages and stack traces and passes them to logError and logMessage, whose bodies
 * are empty here, so calls produce no output.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;

public abstract class Logger {

    public static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    public static void logThrowable(Throwable throwable) {
        if (throwable != null) {
            logError(Log.getStackTraceString(throwable));
        }
    }

    public static void logError(String message) {
    }

    public static String format2(String message, Object... args) {
        try {
            boolean formatIsEmpty = TextUtils.isEmpty(message);
            boolean argsIsNull = args == null;
            // TextUtils.isEmpty is also true for null, so a null or empty format gives "".
            if (formatIsEmpty)
                return "";
            // The builder is presized at the format length plus 10 characters per argument, e.g.
            // 20 + 2 × 10 = 40 for two arguments.
            return new Formatter(new StringBuilder(
                    message.length() + (argsIsNull ? 0 : 10 * args.length))).format(message,
                    args).toString();
        } catch (Exception ex) {
            logThrowable(ex);
        }
        // Reached only when formatting throws, such as on a mismatched specifier; the raw format
        // is returned so the text is not lost.
        return "Error while trying to format: " + message;
    }

    public static void logMessage(String message) {
    }

    public static void log(String message, Object... args) {
        if (message != null) {
            logMessage(format2(message, args));
        }
    }

}
