/*
 * Abstract encoder and decoder for bytes and strings, with a static field holding one shared
 * instance.
 */
package com.seldeno.common.net;

public abstract class Codec {
	    public static Codec instance = null;

	    public abstract byte[] encode(byte[] b);

	    public abstract byte[] decode(byte[] b);

	    public abstract String encodeString(final String value);
	}
