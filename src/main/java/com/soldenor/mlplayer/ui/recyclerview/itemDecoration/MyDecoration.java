/*
 * Reserves a strip under every list item, one pixel high or 10 dp under the item whose adapter
 * position equals mIndex, and paints those strips in the divider color. getItemOffsets makes the
 * room and onDraw fills it with the same position test, so both must change together. setIndex
 * only stores the value and does not request a layout itself.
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
 * One pixel divider between items, and a wide gap after the item at index
 * (it parts the exams still open from the outdated ones listed after them).
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mGap;
    /**
     * Starts at -1; real adapter positions are 0 or more, so a bound item gets the wide gap only
     * after setIndex.
     */
    private int mIndex = -1;

    public MyDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        // 10 dp converted to pixels and truncated; at density 2.0 the gap is 20 px.
        mGap = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position == mIndex ? mGap : 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Adding translationY keeps the strip under the item's drawn bottom while item
            // animations move it.
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + (position == mIndex ? mGap : 1), mPaint);
        }
    }
}
