/*
 * Reads files into strings, writes strings or bytes to files, and copies one stream into another
 * in chunks. readFileToString and the HTTP download code both use copyStream, which reads up to
 * bufferSize bytes at a time until the end of the stream. writeString encodes text as UTF-8 and
 * passes it to writeBytes. Streams opened here are closed through closeQuietly in finally blocks,
 * so a failure to close never hides the result or the first exception.
 */
package http.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    /**
     * Chunk size for copyStream: 1024 * 1024 = 1,048,576 bytes, so each copy allocates a 1 MiB
     * buffer. The field is public and not final, and it is read on every call.
     */
    public static int bufferSize = 1024 * 1024;

    public static String readFileToString(String file, String encodeing)
            throws Exception {

        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            copyStream(in, out);
            // Decodes the collected bytes with the charset name the caller gives; toString throws
            // if the name is unknown.
            return out.toString(encodeing);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes the stream only when it is non-null and ignores any IOException, so it can run in
     * finally blocks on streams that were never opened.
     */
    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        }
        catch (IOException ioe) {
            // ignore
        }
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws Exception {

        byte[] buf = new byte[bufferSize];
        int len = -1;
        // A read can return fewer than bufferSize bytes, so each round writes only len bytes; the
        // loop stops when read returns -1. Neither stream is closed here.
        while ((len = input.read(buf, 0, bufferSize)) != -1) {
            output.write(buf, 0, len);
        }
    }

    public static void writeString(String file, String content, boolean append)
            throws Exception {
        byte[] bytes = content.getBytes("utf-8");
        writeBytes(file, bytes, append);
    }

    public static void writeBytes(String file, byte[] bytes, boolean append)
            throws Exception {

        RandomAccessFile raf = null;
        File f = new File(file);
        File dir = f.getParentFile();

        // Creates any missing parent directories first; a bare file name has no parent, which is
        // why null is checked.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        // In overwrite mode the old file is deleted, because opening it with "rw" would keep any
        // old bytes past the end of the new content.
        if (!append) {
            f.delete();
        }

        try {
            raf = new RandomAccessFile(file, "rw");
            if (append) {
                // In append mode the write position moves to the current end, so the new bytes
                // follow the existing content.
                raf.seek(raf.length());
            }

            raf.write(bytes);
        } finally {
            closeQuietly(raf);
        }
    }
}
