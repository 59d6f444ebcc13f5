/*
 * Decodes a Base64 string to bytes with Android's decoder and its default flags.
 */
package com.soldenor.mlplayer;

public class Base64 {

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
