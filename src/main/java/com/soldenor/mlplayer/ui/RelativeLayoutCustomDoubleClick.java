/*
 * Passes every touch that reaches the layout to a gesture detector before normal dispatch. A
 * double tap fires the callback, while children and the layout's own click listener still get the
 * same events unchanged.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, besides its normal click, reports a double tap to a callback.
 */
public class RelativeLayoutCustomDoubleClick extends RelativeLayout {

    public interface OnCustomDoubleClickCallback {
        void OnCustomDoubleClick(View v);
    }

    private final GestureDetector mDetector;
    private OnCustomDoubleClickCallback mCallback;

    public RelativeLayoutCustomDoubleClick(Context context) {
        this(context, null);
    }

    public RelativeLayoutCustomDoubleClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only onDoubleTap is overridden. Its true result matters to the detector alone, because
        // dispatchTouchEvent ignores what the detector returns.
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With no callback set, a double tap is detected and simply dropped.
                if (mCallback != null) {
                    mCallback.OnCustomDoubleClick(RelativeLayoutCustomDoubleClick.this);
                }
                return true;
            }
        });
    }

    public void setCustomDoubleClickListener(OnCustomDoubleClickCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is discarded and dispatch carries on as usual, so detecting a
        // double tap never consumes an event or keeps it from the children.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
