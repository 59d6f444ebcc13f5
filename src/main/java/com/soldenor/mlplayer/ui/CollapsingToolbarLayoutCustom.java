package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * CollapsingToolbarLayout that can keep its parents from taking its touches
 * (so dragging its content does not collapse the app bar).
 */
public class CollapsingToolbarLayoutCustom extends CollapsingToolbarLayout {
    private boolean mRequestParentDisallow;

    public CollapsingToolbarLayoutCustom(Context context) {
        super(context);
    }

    public CollapsingToolbarLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestParentDisallow(boolean disallow) {
        mRequestParentDisallow = disallow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRequestParentDisallow && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
