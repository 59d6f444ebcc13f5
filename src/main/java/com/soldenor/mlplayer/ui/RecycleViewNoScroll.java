package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView as tall as all its items and not scrolling itself, for use inside a scrolling parent.
 */
public class RecycleViewNoScroll extends RecyclerView {

    public RecycleViewNoScroll(Context context) {
        this(context, null);
    }

    public RecycleViewNoScroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
