/*
 * Counts down mBase milliseconds against elapsedRealtime. It reposts itself at each whole-second
 * boundary of the time left and calls the listener once at zero. setBase stops the count and shows
 * the base, and start fixes the end time from it. Detaching drops the pending tick, and
 * reattaching while running resumes from the fixed end time, so time spent detached still counts.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left (H:MM:SS) from a base in milliseconds counting down to zero,
 * then tells its listener.
 */
public class TimerCountdown extends AppCompatTextView {

    public interface OnTickDownListener {
        void onTickDown(TimerCountdown timer);
    }

    private long mBase;
    private long mEndTime;
    private boolean mStarted;
    private boolean mRunning;
    private OnTickDownListener mListener;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public TimerCountdown(Context context) {
        super(context);
    }

    public TimerCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        mBase = base;
        mStarted = false;
        mRunning = false;
        removeCallbacks(mTick);
        showTime(base);
    }

    public long getBase() {
        return mBase;
    }

    /** Milliseconds left. */
    public long getCurrent() {
        // Before start, or after setBase, this reports the base; once started, it reports the time
        // to the end time, clamped at zero.
        return mStarted ? Math.max(0, mEndTime - SystemClock.elapsedRealtime()) : mBase;
    }

    public void setOnTickDownListener(OnTickDownListener listener) {
        mListener = listener;
    }

    public void start() {
        mEndTime = SystemClock.elapsedRealtime() + mBase;
        mStarted = true;
        mRunning = true;
        removeCallbacks(mTick);
        update();
    }

    private void update() {
        long left = getCurrent();
        showTime(left);
        if (left > 0) {
            // Waits until the next whole-second boundary of the time left. With 2300 ms left it
            // waits 300 ms, when the display goes from 0:00:03 to 0:00:02; with exactly 2000 ms
            // left it waits 1000.
            postDelayed(mTick, Math.min(1000, left % 1000 == 0 ? 1000 : left % 1000));
        } else {
            // Clearing mRunning keeps a later reattach from firing the listener again. mStarted
            // stays true, so getCurrent keeps returning 0.
            mRunning = false;
            if (mListener != null) {
                mListener.onTickDown(this);
            }
        }
    }

    private void showTime(long millis) {
        // Rounds up, so 1 ms left still shows 0:00:01 and zero appears only at the end; 3725000 ms
        // shows 1:02:05.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            // Removing the pending tick before update stops two ticks from being posted.
            removeCallbacks(mTick);
            update();
        }
    }
}
