/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 64 KB blocks, then turns the
 * 16-byte digest into 32 lowercase hex characters using a lookup table. A missing MD5 algorithm is
 * rethrown as an IOException, so callers handle one exception type.
 */
package com.calberio.remotefile2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content as 32 lowercase hex characters, read in blocks so large files are not
 * held in memory.
 */
public class MD5FileUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[64 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		} finally {
			in.close();
		}
		byte[] digest = md.digest();
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The high nibble comes first, so a byte 0x3f gives '3' then 'f'; the mask after the
			// shift drops the sign bits of negative bytes.
			out[2 * i] = HEX[(digest[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[digest[i] & 0x0F];
		}
		return new String(out);
	}
}
