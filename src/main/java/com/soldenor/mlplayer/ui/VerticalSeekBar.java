/*
 * Turns a horizontal SeekBar upright by swapping width and height in measure and size changes and
 * rotating the canvas -90° for drawing, which puts the bar's start at the bottom. Touches are
 * handled here instead: the y position maps straight to progress, and a kept copy of the listener
 * gets the start and stop tracking calls.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar standing upright, its minimum at the bottom.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // A copy is kept so onTouchEvent can call it, and super still gets the listener so
        // progress changes reach it.
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result makes the horizontal bar's
        // length become this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super sees a horizontal bar h long, so the track and thumb are laid out along the
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /** Moves the thumb to the current progress after setProgress from code. */
    public void onSizeChanged() {
        // Replays the swapped size change at the current size so the base class places the thumb
        // again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating -90° about the origin points the track upward, and the translate by -height, in
        // rotated coordinates, moves it back into view with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // With no break, a down also sets progress at the touch point, just as a move does.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
            case MotionEvent.ACTION_MOVE:
                // The top maps to max and the bottom to 0. With max 100, height 400 and y 100, the
                // result is 100 - 25 = 75, and setProgress clamps touches past either edge.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // The touch is always consumed while the bar is enabled, so the rest of the gesture keeps
        // arriving here.
        return true;
    }
}
