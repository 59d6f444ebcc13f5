/*
 * Draws one sector and label per text, turned by mAngle, and drives a spin through a chain of
 * ValueAnimators. Phase 0 makes two accelerating turns, and each phase's end picks the next one:
 * the decelerating landing phase 2 once a result is known, another linear turn while looping, or
 * an end with -1. Phase 2 computes an end angle that puts the chosen sector under the top and then
 * reports that position. Only the animator held in mAnimator may continue the chain, and
 * cancelAnimator clears it first so that a canceled animator's end callback does nothing.
 */
package com.soldenor.mlplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The lucky-draw wheel: one sector per prize, the prize at index 0 under the pointer on top.
 * A spin speeds up, turns on until the prize is known, then slows down onto it and calls back.
 */
public class RotatePan extends View {

    public interface AnimationStartAndEndListener {
        /** The wheel stopped on position, or -1 if it was stopped without a prize. */
        void endAnimation(int position);

        /** A spin phase starts: repeatFlag 0 speeding up, 1 turning on, 2 slowing down. */
        void startAnimation(float fromDegree, float toDegree, long animTime, int repeatFlag);
    }

    /**
     * Sectors take these colors by index parity, so with an odd count the first and last sectors,
     * which sit side by side, share a color.
     */
    private static final int[] COLORS = {0xFFFFE082, 0xFFFFF8E1};
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private List<String> mTexts = new ArrayList<>();
    private AnimationStartAndEndListener mListener;
    private ValueAnimator mAnimator;
    /**
     * Rotation in degrees, added to every sector's angle when drawing. It only ever grows during a
     * phase and is brought back into 0..360 when each phase ends.
     */
    private float mAngle;
    private boolean mHasResult;
    private int mPosition = -1;
    private boolean mLoop;

    public RotatePan(Context context) {
        this(context, null);
    }

    public RotatePan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(0xFFE65100);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextContent(List<String> texts) {
        mTexts = texts;
        invalidate();
    }

    public void setAnimationListener(AnimationStartAndEndListener listener) {
        mListener = listener;
    }

    /** hasResult: position is the prize to stop on; loop: keep turning until then. */
    public void setFlagAndPosition(boolean hasResult, int position, boolean loop) {
        // Only stores the flags and starts nothing. A running phase reads them when it ends, so
        // calling this mid-spin steers which phase comes next.
        mHasResult = hasResult;
        mPosition = position;
        mLoop = loop;
    }

    /** Starts a spin phase (see AnimationStartAndEndListener.startAnimation) towards position if known. */
    public void startRotate(int position, int phase) {
        // A negative position keeps whatever result was set earlier, which is why the chained
        // calls pass -1.
        if (position >= 0) {
            mHasResult = true;
            mPosition = position;
        }
        float from = mAngle;
        float to;
        long time;
        TimeInterpolator interpolator;
        // Phase 0 makes two turns in 1.5 s while speeding up, phase 1 makes one turn in 0.4 s at
        // constant speed, and any other value lands on the prize.
        if (phase == 0) {
            to = from + 720;
            time = 1500;
            interpolator = new AccelerateInterpolator();
        } else if (phase == 1) {
            to = from + 360;
            time = 400;
            interpolator = new LinearInterpolator();
        } else {
            // Math.max keeps the division defined when there are no texts.
            float sweep = 360f / Math.max(1, mTexts.size());
            // Extra turn in 0..360 that brings sector mPosition under the top. Example with 8
            // texts (sweep 45), position 3, from 100: (-135-100)%360 = -235, +720 = 485, %360 =
            // 125, so to = 945, which is 225 or -135 modulo 360. The +720 lifts Java's negative
            // remainder back above zero.
            float target = ((-mPosition * sweep - from) % 360 + 720) % 360;
            to = from + 720 + target;
            time = 3000;
            interpolator = new DecelerateInterpolator();
        }
        // Canceling before the new animator is stored means the old one's end callback finds it is
        // no longer mAnimator and returns.
        cancelAnimator();
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(time);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        final boolean last = phase == 2;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A canceled animator still reaches onAnimationEnd, and this check keeps a
                // replaced or stopped spin from continuing the chain or reporting an end.
                if (mAnimator != animator) {
                    return;
                }
                mAnimator = null;
                mAngle %= 360;
                // The order of these checks decides what happens next: the landing phase reports
                // its position; otherwise a known result lands, looping turns once more, and
                // anything else ends with no prize.
                if (last) {
                    if (mListener != null) {
                        mListener.endAnimation(mPosition);
                    }
                } else if (mHasResult) {
                    startRotate(-1, 2);
                } else if (mLoop) {
                    startRotate(-1, 1);
                } else if (mListener != null) {
                    mListener.endAnimation(-1);
                }
            }
        });
        mAnimator = animator;
        // The listener hears the exact angles, duration and phase before the animator starts.
        if (mListener != null) {
            mListener.startAnimation(from, to, time, phase);
        }
        animator.start();
    }

    /** Stops the wheel where it is, without a prize. */
    public void stop() {
        // Canceling first makes the canceled animator's end callback do nothing, so the listener
        // gets this single -1. The angle and mPosition are left as they are.
        cancelAnimator();
        mHasResult = false;
        mLoop = false;
        if (mListener != null) {
            mListener.endAnimation(-1);
        }
    }

    /**
     * Unlike stop, this tells the listener nothing and turns the wheel back to sector 0 under the
     * pointer.
     */
    public void reset() {
        cancelAnimator();
        mAngle = 0;
        mHasResult = false;
        mPosition = -1;
        mLoop = false;
        invalidate();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // mAnimator is cleared before cancel because cancel reports onAnimationEnd to
            // listeners, and that callback must already see the animator as replaced.
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running spin when the view leaves the window; the cleared animator's end
        // callback then calls no listener.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTexts.size();
        if (count == 0) {
            return;
        }
        // The radius fits the smaller padded side, and the center is the middle of the padded
        // area.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mTextPaint.setTextSize(radius / 8);
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            mArcPaint.setColor(COLORS[i % 2]);
            // Canvas angles start at three o'clock and run clockwise. The -90 puts sector 0's
            // center at the top, and -sweep/2 starts the arc half a sector before that center.
            canvas.drawArc(mRect, mAngle - 90 - sweep / 2 + i * sweep, sweep, true, mArcPaint);
            canvas.save();
            // Rotating about the center by the sector's angle lets the label be drawn upright at a
            // fixed point 0.7 radius above the center. restore undoes the rotation before the next
            // sector.
            canvas.rotate(mAngle + i * sweep, cx, cy);
            // Labels are shortened with an ellipsis to 0.8 radius wide, and null entries draw as
            // empty text.
            String text = mTexts.get(i) == null ? "" : TextUtils.ellipsize(mTexts.get(i), mTextPaint,
                    radius * 0.8f, TextUtils.TruncateAt.END).toString();
            canvas.drawText(text, cx, cy - radius * 0.7f, mTextPaint);
            canvas.restore();
        }
    }
}
