package com.talbebex.recorderplus.drivesync;

import junit.framework.Assert;

public class ByteUtils {

	public static byte[] buffer = new byte[2];
	
	/**
	 * Reads a little-endian 16-bit value starting at the given index.
	 */
	public static short readShort(byte[] bytes, int index) {
		Assert.assertTrue(index + 1 < bytes.length);
		// Masking drops sign extension: bytes {0x34, 0x12} give 0x1234, and {0xFF, 0xFF} give -1
		// after the short cast.
		return (short)((((bytes[index + 1]) << 8) & 0xff00) | ((bytes[index]) & 0x00ff));
	}
	
	/**
	 * Converts little-endian byte pairs into {@code length} 16-bit values.
	 */
	public static void convertToShorts(byte[] bytes, short[] shorts, int length) {
		// bytes must hold at least 2 * length entries.
		for (int i = 0; i < length; ++i)
			shorts[i] = (short)((((bytes[i * 2 + 1]) << 8) & 0xff00) | ((bytes[i * 2]) & 0x00ff));
	}
	
}
