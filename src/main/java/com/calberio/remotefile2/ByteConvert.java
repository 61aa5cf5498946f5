package com.calberio.remotefile2;

/**
 * Big-endian reads of the header fields, the same order ByteBuffer uses in FTPackage.
 */
public class ByteConvert {

	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public static short bytesToShort(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
