/*
 * Once swiping is off, touches are neither intercepted from the pages nor handled by the pager, so
 * it stays on its page while the pages' own views still get touches.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off (pages then change only from code).
 */
public class ViewPagerCustom extends ViewPager {
    private boolean mSwipable = true;

    public ViewPagerCustom(Context context) {
        super(context);
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipable(boolean swipable) {
        mSwipable = swipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips super when swiping is off, so the pager's drag tracking never sees these
        // events.
        return mSwipable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipable && super.onTouchEvent(ev);
    }
}
