package com.calberio.remotefile2;

/**
 * Integer/byte-array conversions for the frame headers. Methods with the "h" prefix and toHH read
 * or write high byte first (network order); intToBytes and shortToByte write the same order, so
 * HLFilePkg.toBytes is read back by its own header parser.
 */
public class FormatTransfer {

	/**
	 * The lowest len bytes of n, high byte first; e.g. toHH(0x0102, 2) gives {0x01, 0x02}.
	 */
	public static byte[] toHH(int n, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			int shift = 8 * (len - 1 - i);
			b[i] = (byte) (shift < 32 ? (n >> shift) & 0xFF : 0);
		}
		return b;
	}

	public static byte[] intToBytes(int n) {
		return toHH(n, 4);
	}

	public static byte[] shortToByte(short n) {
		return toHH(n, 2);
	}

	/**
	 * Reads the first 4 bytes, high byte first.
	 */
	public static int hBytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * Reads the first 2 bytes, high byte first.
	 */
	public static short hBytesToShort(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
