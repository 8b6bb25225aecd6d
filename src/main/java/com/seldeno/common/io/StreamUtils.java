/*
 * Copies an input stream to an output stream until end of stream, with a 1024-byte buffer by
 * default, and returns the same output; neither stream is flushed or closed.
 */
package com.seldeno.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static<T extends OutputStream> T copy(InputStream in, T out) throws IOException {
		return copy(in, out, 1024);
	}

	public static<T extends OutputStream> T copy(InputStream in, T out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int size;
		// read returns -1 at end of stream, so a zero-byte read keeps the loop going.
		while((size = in.read(buffer)) >= 0) {
			out.write(buffer, 0, size);
		}

		return out;
	}
}
