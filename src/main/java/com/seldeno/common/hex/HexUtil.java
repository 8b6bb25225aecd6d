/*
 * Converts a byte array to hex text, two lowercase digits per byte, optionally uppercased.
 */
package com.seldeno.common.hex;

public class HexUtil {

	/**
	 * 转换byte到16进制
	 * 
	 * @param b
	 *          要转换的 byte
	 * @return 16进制格式
	 */
	public static final String toHex(byte[] b, boolean upperCase) {
		if (b == null) {
			return null;
		}
		StringBuilder sbd = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking maps negative bytes to 0..255, so -1 gives ff, and values below 16 get a
			// leading zero, so 10 gives 0a.
			int bt = b[i] & 0xff;
			if (bt < 0x10) {
				sbd.append("0");
			}
			sbd.append(Integer.toHexString(bt));
		}
		String str = sbd.toString();
		if (upperCase) {
			str = str.toUpperCase();
		}
		return str;
	}

}
