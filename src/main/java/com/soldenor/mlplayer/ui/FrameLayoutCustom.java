/*
 * A FrameLayout that passes every touch event to a FlingDetector before normal dispatch, so flings
 * are caught even over children that consume the touch. The detector does not change how events
 * are dispatched.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports horizontal flings over it to an OnFlingListener.
 */
public class FrameLayoutCustom extends FrameLayout {
    private final FlingDetector mFling;

    public FrameLayoutCustom(Context context) {
        this(context, null);
    }

    public FrameLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFling = new FlingDetector(context);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mFling.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mFling.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
