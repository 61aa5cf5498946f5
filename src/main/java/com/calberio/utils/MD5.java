/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 hex digits, in
 * lowercase unless uppercase is requested; the one-argument form is the lowercase call.
 */
package com.calberio.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String encrypt(String str, boolean isUpperCase) {
        StringBuffer sb = new StringBuffer();
        byte[] source = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes("UTF-8"));
            source = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the digest or the encoding fails, the exception is only printed, source stays null
        // and the method returns an empty string.
        if (source != null) {
            int len = source.length;
            for (int i = 0; i < len; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as ff rather than ffffffff.
                int value = source[i] & 0xFF;
                // 不足两位的十六进制补前导 0
                if (Integer.toHexString(value).length() == 1)
                    sb.append("0").append(Integer.toHexString(value));
                else {
                    sb.append(Integer.toHexString(value));
                }
            }
        }
        return isUpperCase ? sb.toString().toUpperCase() : sb.toString();
    }

    public static String encrypt(String str) {
        return encrypt(str, false);
    }
}
