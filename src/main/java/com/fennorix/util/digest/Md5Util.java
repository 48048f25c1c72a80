/*
 * Returns the hex MD5 of a byte array as 32 lowercase characters.
 */
package com.fennorix.util.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具类
 */
public final class Md5Util
{
    public static String md5(byte[] data)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuffer buf = new StringBuffer();
            for (int i=0; i<digest.length; i++) {
                // The mask stops sign extension: byte -1 would otherwise format as "ffffffff"
                // instead of "ff".
                buf.append(String.format("%02x", digest[i] & 0xFF));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
