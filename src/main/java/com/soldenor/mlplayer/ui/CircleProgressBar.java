/*
 * Draws a circular progress ring and the rounded percentage with a smaller "%" centred inside it.
 * setProgress animates the stored value from its current value to the new one over 800 ms and
 * redraws on each frame. setCustomProgress changes colors, text sizes, stroke width and the gap
 * before "%", and sets the value at once without animating. onDraw draws the full background ring
 * first and then the progress arc over it, both on the same square.
 */
package com.soldenor.mlplayer.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldenor.wdxuexi.R;

/**
 * Ring showing a percentage, with the number and a "%" in its middle.
 */
public class CircleProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPercentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private int mProgressColor;
    private int mRingBgColor;
    private float mStrokeWidth;
    /**
     * Pixel gap between the number and "%"; it stays 0 until setCustomProgress sets it.
     */
    private int mPercentPadding;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokeWidth = 4 * density;
        mProgressColor = ContextCompat.getColor(context, R.color.theme_normal);
        mRingBgColor = ContextCompat.getColor(context, R.color.list_divider);
        mNumberPaint.setColor(mProgressColor);
        mNumberPaint.setTextSize(18 * density);
        mPercentPaint.setColor(mProgressColor);
        mPercentPaint.setTextSize(11 * density);
    }

    /** Shows the progress (0..100), growing to it from the current value. */
    public void setProgress(float progress) {
        // Starts from the value shown now, so a second call while one animation runs continues
        // from wherever the first has got to.
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Colors are resource ids, sizes pixels, strokeWidthDp in dp.
     */
    public void setCustomProgress(float progress, int progressColorRes, int numberColorRes, int numberSize,
                                  int strokeWidthDp, int percentColorRes, int percentSize, int percentPadding,
                                  int ringBgColorRes) {
        Context context = getContext();
        mProgress = progress;
        mProgressColor = ContextCompat.getColor(context, progressColorRes);
        mNumberPaint.setColor(ContextCompat.getColor(context, numberColorRes));
        mNumberPaint.setTextSize(numberSize);
        mStrokeWidth = strokeWidthDp * getResources().getDisplayMetrics().density;
        mPercentPaint.setColor(ContextCompat.getColor(context, percentColorRes));
        mPercentPaint.setTextSize(percentSize);
        mPercentPadding = percentPadding;
        mRingBgColor = ContextCompat.getColor(context, ringBgColorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2;
        // Insets by half the stroke because the stroke is centred on the arc's path; without this
        // the outer half of the ring would be clipped at the edges.
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float size = Math.min(mRect.width(), mRect.height());
        // Shrinks the longer side to make a square, so the ring stays round: a 200x100 area
        // becomes a 100x100 square centred in it.
        mRect.inset((mRect.width() - size) / 2, (mRect.height() - size) / 2);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint.setColor(mRingBgColor);
        canvas.drawArc(mRect, 0, 360, false, mRingPaint);
        mRingPaint.setColor(mProgressColor);
        // Starts at the top (-90 degrees) and sweeps clockwise; the value is clamped to 0..100, so
        // 25 gives a 90-degree quarter and 130 gives a full circle.
        canvas.drawArc(mRect, -90, 360 * Math.max(0, Math.min(100, mProgress)) / 100f, false, mRingPaint);

        String number = String.valueOf(Math.round(mProgress));
        float numberWidth = mNumberPaint.measureText(number);
        float totalWidth = numberWidth + mPercentPadding + mPercentPaint.measureText("%");
        // The number and "%" are centred together as one run of text, including the gap between
        // them.
        float x = mRect.centerX() - totalWidth / 2;
        // ascent is negative, so this centres the text vertically: with ascent -17 and descent 4
        // the baseline sits 6.5 px below the centre.
        float y = mRect.centerY() - (mNumberPaint.descent() + mNumberPaint.ascent()) / 2;
        canvas.drawText(number, x, y, mNumberPaint);
        canvas.drawText("%", x + numberWidth + mPercentPadding, y, mPercentPaint);
    }
}
