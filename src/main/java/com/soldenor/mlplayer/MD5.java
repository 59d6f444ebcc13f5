/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it through CMGlobal.toHexString.
 */
package com.soldenor.mlplayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 字符串的MD5值，32位小写十六进制
     */
    public String getMD5ofStr(String inbuf) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null input is hashed as an empty string instead of failing.
            byte[] digest = md.digest((inbuf == null ? "" : inbuf).getBytes("UTF-8"));
            return CMGlobal.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
