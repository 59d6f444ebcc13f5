/*
 * Reserves mSize pixels of item offset on the side where a line goes and paints lines into that
 * space. getItemOffsets and onDraw follow the same rule: a line after each item except the last,
 * plus before the first or after the last when enabled. That way every line lands in a reserved
 * gap. Lines add each child's translation, so they move along with item animations.
 */
package com.soldenor.mlplayer.ui.recyclerview.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.wdxuexi.R;

/**
 * One pixel divider between list items: orientation 1 (vertical list) draws lines under items,
 * 0 (horizontal) lines at their right. drawFirst/drawLast add a line before the first / after the
 * last item; alignViewId, if not 0, starts each line where that child view of the item starts.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mOrientation;
    private final boolean mDrawFirst;
    private final boolean mDrawLast;
    private final int mAlignViewId;
    /**
     * Line thickness in pixels, fixed at 1.
     */
    private final int mSize = 1;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false, false, 0);
    }

    public DividerItemDecoration(Context context, int orientation, boolean drawFirst, boolean drawLast) {
        this(context, orientation, drawFirst, drawLast, 0);
    }

    public DividerItemDecoration(Context context, int orientation, boolean drawFirst, boolean drawLast, int alignViewId) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        mOrientation = orientation;
        mDrawFirst = drawFirst;
        mDrawLast = drawLast;
        mAlignViewId = alignViewId;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with 5 items and both flags off: position 0 gets 0 before and 1 after, and
        // position 4 gets nothing after.
        int before = position == 0 && mDrawFirst ? mSize : 0;
        // A view with no adapter position (-1) passes this test and still reserves an after-line.
        int after = position < state.getItemCount() - 1 || mDrawLast ? mSize : 0;
        // Only RecyclerView.VERTICAL picks vertical layout; any other value is treated as
        // horizontal.
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Views with no adapter position get no line drawn.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = (int) child.getTranslationX(), ty = (int) child.getTranslationY();
            if (mOrientation == RecyclerView.VERTICAL) {
                // By default the line spans the item's margin box, shifted by its translation.
                int left = child.getLeft() - lp.leftMargin + tx;
                View align = mAlignViewId != 0 ? child.findViewById(mAlignViewId) : null;
                if (align != null) {
                    // With an align view, the line starts at that view's left inside the item and
                    // the left margin is ignored. For a view at left 56 in a container at left 16,
                    // that is child left + 72.
                    left = child.getLeft() + offsetInItem(align, child) + tx;
                }
                int right = child.getRight() + lp.rightMargin + tx;
                int bottom = child.getBottom() + lp.bottomMargin + ty;
                if (position < count - 1 || mDrawLast) {
                    // Drawn just below the bottom margin, inside the after-gap reserved by
                    // getItemOffsets.
                    c.drawRect(left, bottom, right, bottom + mSize, mPaint);
                }
                if (position == 0 && mDrawFirst) {
                    int top = child.getTop() - lp.topMargin + ty;
                    // The line above the first item fills the before-gap.
                    c.drawRect(left, top - mSize, right, top, mPaint);
                }
            } else {
                int top = child.getTop() - lp.topMargin + ty;
                int bottom = child.getBottom() + lp.bottomMargin + ty;
                int right = child.getRight() + lp.rightMargin + tx;
                if (position < count - 1 || mDrawLast) {
                    c.drawRect(right, top, right + mSize, bottom, mPaint);
                }
                if (position == 0 && mDrawFirst) {
                    int left = child.getLeft() - lp.leftMargin + tx;
                    c.drawRect(left - mSize, top, left, bottom, mPaint);
                }
            }
        }
    }

    /**
     * Adds the left offsets of the view and of each parent up to, but not including, the item. If
     * the item is not an ancestor, the walk goes on until a parent is not a View.
     */
    private static int offsetInItem(View view, View item) {
        int left = 0;
        while (view != item && view != null) {
            left += view.getLeft();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return left;
    }
}
