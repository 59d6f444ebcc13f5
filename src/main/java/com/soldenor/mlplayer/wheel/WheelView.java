/*
 * Draws a vertical list of DateItem labels that the user can drag or fling, and brings it to rest
 * with one item centered. mScrollY is the only position state: item i is centered when mScrollY
 * equals i times the item height. Drawing, touch handling, the fling animation and settle all read
 * or write mScrollY. When motion stops, settle snaps to the nearest item and notifies the listener
 * only if the selection changed.
 */
package com.soldenor.mlplayer.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

/**
 * 竖直滚轮选择器：拖动或惯性滚动后停在某一项上，中间一项为选中项
 */
public class WheelView extends View {

    public interface OnSelectedListener {
        void onSelected(Context context, int position);
    }

    /**
     * Never null, because setItems replaces null with an empty array, so length checks stay valid.
     */
    private DateItem[] mItems = new DateItem[0];
    private int mItemVerticalSpace = 40;
    private int mShowCount = 5;
    private int mTotalOffsetX = 0;
    private int mSelectedIndex = 0;
    /**
     * Pixel offset of the wheel; moves are not clamped, so it can briefly go below 0 or past the
     * last item while dragging.
     */
    private float mScrollY = 0;
    private float mLastY;
    private OnSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mScroller = new OverScroller(context);
    }

    public void setItems(DateItem[] items) {
        mItems = items == null ? new DateItem[0] : items;
        // Keeps the previous selection where possible; with an empty array, max(0, -1) leaves it
        // at 0.
        mSelectedIndex = Math.max(0, Math.min(mSelectedIndex, mItems.length - 1));
        mScroller.forceFinished(true);
        mScrollY = mSelectedIndex * getItemHeight();
        invalidate();
    }

    public void setItemVerticalSpace(int space) {
        mItemVerticalSpace = space;
        requestLayout();
    }

    public void setShowCount(int count) {
        mShowCount = count;
        requestLayout();
    }

    public void setTotalOffsetX(int offsetX) {
        mTotalOffsetX = offsetX;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * @param notifyListener 是否像滚动停止时一样通知监听器
     */
    public void setSelectedIndex(int index, boolean notifyListener) {
        if (mItems.length == 0) {
            return;
        }
        // Indexes out of range are clamped: with ten items, 99 selects 9 and -2 selects 0.
        mSelectedIndex = Math.max(0, Math.min(index, mItems.length - 1));
        mScroller.forceFinished(true);
        mScrollY = mSelectedIndex * getItemHeight();
        invalidate();
        if (notifyListener && mListener != null) {
            mListener.onSelected(getContext(), mSelectedIndex);
        }
    }

    private int getItemHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Row height is the full font height plus the spacing; 21 px of text and 40 px of spacing
        // give 61 px.
        return (int) (fm.bottom - fm.top) + mItemVerticalSpace;
    }

    private int getRows() {
        // An even count gains a row so the selected item sits exactly in the middle: 4 becomes 5.
        return mShowCount % 2 == 0 ? mShowCount + 1 : mShowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height asks for exactly enough rows, but resolveSize lets an exact or smaller parent
        // size win.
        setMeasuredDimension(width, resolveSize(getItemHeight() * getRows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Offset from the text's vertical center to its baseline, so each label is centered on its
        // row position.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Only rows that can cross the view are drawn, clamped to valid indexes.
        int first = (int) Math.floor((mScrollY - centerY) / itemHeight);
        int last = (int) Math.ceil((mScrollY + centerY) / itemHeight);
        for (int i = Math.max(0, first); i <= Math.min(last, mItems.length - 1); i++) {
            float y = centerY + i * itemHeight - mScrollY;
            // 0 at the center and 1 at the top or bottom edge. Rows within 1/rows of the center
            // are black, and alpha fades with distance but stays at 30% or more.
            float distance = Math.abs(y - centerY) / centerY;
            mPaint.setColor(distance < 1f / getRows() ? Color.BLACK : Color.GRAY);
            mPaint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance)));
            canvas.drawText(mItems[i].getShowText(), getWidth() / 2f + mTotalOffsetX, y + baseline, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        mPaint.setAlpha(255);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.length == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises mScrollY and brings later items into view.
                mScrollY += mLastY - event.getY();
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Velocity in pixels per second, negated because an upward finger motion has a
                // negative y velocity but scrolls forward.
                int velocity = (int) -mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                int max = (mItems.length - 1) * getItemHeight();
                mScroller.fling(0, (int) mScrollY, 0, velocity, 0, 0, 0, max);
                // The fling's natural end is snapped to the nearest item and clamped: with 60 px
                // rows, an end of 130 snaps to 120.
                int target = Math.round((float) mScroller.getFinalY() / getItemHeight()) * getItemHeight();
                mScroller.setFinalY(Math.max(0, Math.min(target, max)));
                invalidate();
                // computeScroll never settles a scroller that is already finished, so settle runs
                // here in that case.
                if (mScroller.isFinished()) {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            invalidate();
            if (mScroller.isFinished()) {
                settle();
            }
        }
    }

    private void settle() {
        // Rounds to the nearest item, clamps it to the list, then snaps there exactly.
        int index = Math.max(0, Math.min(Math.round(mScrollY / getItemHeight()), mItems.length - 1));
        mScrollY = index * getItemHeight();
        invalidate();
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mListener != null) {
                mListener.onSelected(getContext(), index);
            }
        }
    }
}
