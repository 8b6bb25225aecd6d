/*
 * Turns an exception's printed stack trace into a string for log messages, and returns null when
 * the exception is null.
 */
package http.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

    public static String stackTraceToString(Exception e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            return sw.toString();
        } else {
            return null;
        }
    }
}
