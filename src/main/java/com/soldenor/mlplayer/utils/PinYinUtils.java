/*
 * Turns text into lowercase Latin letters one character at a time. It gives either the full
 * spelling or the first letter of each character, using one shared ICU transliterator that is
 * created on first use.
 */
package com.soldenor.mlplayer.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 汉字转拼音（用于按拼音搜索联系人和群组）
 */
public class PinYinUtils {

    private static Transliterator sTransliterator;

    private static String toLatin(char c) {
        // ASCII characters are only lowercased, and so is every character before Android 7.0,
        // where android.icu is unavailable; on those systems Chinese text passes through
        // unchanged.
        if (c < 0x80 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return String.valueOf(c).toLowerCase(Locale.getDefault());
        }
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sTransliterator.transliterate(String.valueOf(c)).trim();
    }

    /**
     * 全拼，如 "学习" -> "xuexi"
     */
    public static String getPinYin(String src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (int i = 0; i < src.length(); i++) {
                sb.append(toLatin(src.charAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * 首字母，如 "学习" -> "xx"
     */
    public static String getPinYinHeadChar(String src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (int i = 0; i < src.length(); i++) {
                String s = toLatin(src.charAt(i));
                // A character whose conversion trims to nothing adds no letter, rather than
                // failing on charAt(0).
                if (s.length() > 0) {
                    sb.append(s.charAt(0));
                }
            }
        }
        return sb.toString();
    }
}
