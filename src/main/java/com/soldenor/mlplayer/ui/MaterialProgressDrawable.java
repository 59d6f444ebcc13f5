/*
 * Tints the support library's circular progress arc with the app's theme color and reports a
 * square intrinsic size to match the chosen style. Layouts that size a drawable by its intrinsic
 * size get 40dp by default or 56dp for LARGE.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.soldenor.wdxuexi.R;

/**
 * The material spinning loading arc, sized like SwipeRefreshLayout's (size 0 large, 1 default).
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    private final float mDensity;
    private int mSize;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setColorSchemeColors(ContextCompat.getColor(context, R.color.theme_normal));
        updateSizes(DEFAULT);
    }

    public void updateSizes(int size) {
        setStyle(size);
        // LARGE gives 56dp and any other value gives 40dp, so at density 2.0 this is 112 or 80
        // pixels. Both intrinsic getters return this single value.
        mSize = (int) ((size == LARGE ? 56 : 40) * mDensity);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }
}
