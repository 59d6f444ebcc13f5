/*
 * Turns touch streams into horizontal fling reports for the fling containers that own it. Touches
 * reach the gesture detector only while a listener is set. A fling counts when its horizontal
 * travel is over 80dp and more than twice its vertical travel. For example, at density 2 a 300 px
 * rightward, 100 px vertical fling passes and sends 2, and a leftward one sends 1.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector of the fling containers (LinearLayoutCustom, FrameLayoutCustom, RelativeLayoutCustom).
 */
class FlingDetector extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector mDetector;
    private final float mMinDistance;
    OnFlingListener listener;

    FlingDetector(Context context) {
        mDetector = new GestureDetector(context, this);
        mMinDistance = 80 * context.getResources().getDisplayMetrics().density;
    }

    void onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            mDetector.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The detector can supply no start event, and in that case there is nothing to measure.
        if (e1 == null || listener == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        if (Math.abs(dx) > mMinDistance && Math.abs(dx) > 2 * Math.abs(e2.getY() - e1.getY())) {
            listener.OnFling(dx > 0 ? 2 : 1);
            return true;
        }
        return false;
    }
}
