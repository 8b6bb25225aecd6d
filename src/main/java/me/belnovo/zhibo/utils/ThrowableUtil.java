/*
 * Converts a throwable's printed stack trace into a string through an in-memory stream, or returns
 * null for a null throwable.
 */
package me.belnovo.zhibo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * <p/>
 * Description: Throwable工具<br>
 */
public class ThrowableUtil {

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return null;
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            // The trace is written with the platform default charset and decoded back with that
            // same charset by toString.
            tr.printStackTrace(new PrintStream(bs));
        } finally {
            try {
                bs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bs.toString();
    }

}
