package com.soldenor.mlplayer.ui;

import android.text.style.ForegroundColorSpan;

/**
 * ForegroundColorSpan carrying a tag (the id of the @-mentioned user it colors).
 */
public class MyForegroundColorSpan extends ForegroundColorSpan {
    private Object mTag;

    public MyForegroundColorSpan(int color) {
        super(color);
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
