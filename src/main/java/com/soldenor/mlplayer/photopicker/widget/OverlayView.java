/*
 * Draws a dimmed layer over the whole view except a crop rectangle, which can be shown as a
 * circular hole, plus an optional frame. The rectangle is sized from the target aspect ratio
 * whenever the ratio is set or the layout changes, and the listener gets a copy after each change.
 * When freestyle cropping is on, dragging a corner resizes the rectangle freely, and the listener
 * is notified only when the finger lifts.
 */
package com.soldenor.mlplayer.photopicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框及其外侧的暗色遮罩；自由裁剪时可拖动四角改变裁剪框
 */
public class OverlayView extends View {

    public interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    /**
     * Crop area in view coordinates; it stays empty until setupCropBounds has a positive ratio and
     * a measured view.
     */
    private final RectF mCropViewRect = new RectF();
    private float mTargetAspectRatio = 0;
    private boolean mFreestyleCropEnabled = false;
    private boolean mCircleDimmedLayer = false;
    private boolean mShowCropFrame = true;
    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * 24 dp in pixels; used as the corner hit radius, as the margin between the crop rectangle and
     * the view edges, and doubled as the rectangle's minimum side while dragging.
     */
    private final float mTouchSlop;
    /**
     * Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none.
     */
    private int mCorner = -1;
    private OverlayViewChangeListener mListener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = 24 * density;
        mDimmedPaint.setColor(0x8C000000);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(density);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        mListener = listener;
    }

    /**
     * Only gates touch handling; setTargetAspectRatio still decides the starting shape.
     */
    public void setFreestyleCropEnabled(boolean enabled) {
        mFreestyleCropEnabled = enabled;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        setupCropBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setupCropBounds();
        }
    }

    /**
     * Fits the largest rectangle of the target ratio inside the view minus the margin, centred.
     * With a 1080x1500 view and 72 px margin the space is 936x1356; ratio 1 gives 936x936 at top
     * 282, while ratio 0.5 would need 1872 px of height, so it becomes 678x1356 at left 201.
     */
    private void setupCropBounds() {
        float padding = mTouchSlop;
        float width = getWidth() - padding * 2;
        float height = getHeight() - padding * 2;
        // A ratio of 0 or less, or a view too small for the margins, leaves the old rectangle and
        // sends no notification.
        if (mTargetAspectRatio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float cropWidth = width;
        float cropHeight = width / mTargetAspectRatio;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * mTargetAspectRatio;
        }
        float left = (getWidth() - cropWidth) / 2;
        float top = (getHeight() - cropHeight) / 2;
        mCropViewRect.set(left, top, left + cropWidth, top + cropHeight);
        notifyChanged();
    }

    private void notifyChanged() {
        invalidate();
        if (mListener != null) {
            // A copy is sent, so the receiver cannot change this view's rectangle through it.
            mListener.onCropRectUpdated(new RectF(mCropViewRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // Even-odd filling leaves the area where the two shapes overlap unfilled, so only the area
        // outside the crop shape is dimmed.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mCircleDimmedLayer) {
            // The circle's diameter is the rectangle's shorter side, so a non-square rectangle
            // gets a hole that touches only its shorter edges.
            mPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                    Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2, Path.Direction.CW);
        } else {
            mPath.addRect(mCropViewRect, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mDimmedPaint);
        if (mShowCropFrame) {
            // The frame is always a rectangle, even when the hole is a circle.
            canvas.drawRect(mCropViewRect, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mFreestyleCropEnabled || mCropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCorner = -1;
                float[] xs = {mCropViewRect.left, mCropViewRect.right, mCropViewRect.right, mCropViewRect.left};
                float[] ys = {mCropViewRect.top, mCropViewRect.top, mCropViewRect.bottom, mCropViewRect.bottom};
                for (int i = 0; i < 4; i++) {
                    // A corner is hit when the touch is within the margin on both axes; if several
                    // corners match, the last one in the loop wins.
                    if (Math.abs(x - xs[i]) < mTouchSlop && Math.abs(y - ys[i]) < mTouchSlop) {
                        mCorner = i;
                    }
                }
                // Returning false for a touch away from the corners declines the whole gesture, so
                // the following MOVE events handled below come with a chosen corner.
                return mCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                float min = mTouchSlop * 2;
                // The finger position is clamped to the view, so the rectangle cannot be dragged
                // outside it.
                x = Math.max(0, Math.min(x, getWidth()));
                y = Math.max(0, Math.min(y, getHeight()));
                if (mCorner == 0 || mCorner == 3) {
                    // Corners 0 and 3 move the left edge and the others the right; each edge stays
                    // at least twice the margin from the opposite edge, so the rectangle cannot
                    // flip or collapse.
                    mCropViewRect.left = Math.min(x, mCropViewRect.right - min);
                } else {
                    mCropViewRect.right = Math.max(x, mCropViewRect.left + min);
                }
                if (mCorner == 0 || mCorner == 1) {
                    mCropViewRect.top = Math.min(y, mCropViewRect.bottom - min);
                } else {
                    mCropViewRect.bottom = Math.max(y, mCropViewRect.top + min);
                }
                // Dragging only redraws; the crop rectangle is reported once, at the end of the
                // gesture.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCorner = -1;
                notifyChanged();
                return true;
        }
        return false;
    }
}
