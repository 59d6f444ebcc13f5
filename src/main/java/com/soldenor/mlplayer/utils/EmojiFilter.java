/*
 * Input filter that rejects a whole inserted chunk when any code point in it passes isEmoji, and
 * lets all other text through unchanged.
 */
package com.soldenor.mlplayer.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤表情符号的输入
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the entire insertion, such as a pasted sentence that contains one
        // emoji; null keeps the source as typed.
        return containsEmoji(source.subSequence(start, end).toString()) ? "" : null;
    }

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Steps by code point so a surrogate pair is tested as one value.
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        // Every code point above 0xFFFF counts, so any character outside the Basic Multilingual
        // Plane is blocked.
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
    }
}
