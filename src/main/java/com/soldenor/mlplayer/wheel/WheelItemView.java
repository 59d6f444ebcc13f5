/*
 * Lets a wheel picker be placed in layouts: it creates one WheelView at full width with
 * wrap-content height, and each setter passes straight through to it.
 */
package com.soldenor.mlplayer.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可放在布局中的滚轮选择器容器
 */
public class WheelItemView extends FrameLayout {

    private final WheelView mWheelView;

    public WheelItemView(Context context) {
        this(context, null);
    }

    public WheelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWheelView = new WheelView(context);
        addView(mWheelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(DateItem[] items) {
        mWheelView.setItems(items);
    }

    public void setItemVerticalSpace(int space) {
        mWheelView.setItemVerticalSpace(space);
    }

    public void setShowCount(int count) {
        mWheelView.setShowCount(count);
    }

    public void setTotalOffsetX(int offsetX) {
        mWheelView.setTotalOffsetX(offsetX);
    }

    public void setOnSelectedListener(WheelView.OnSelectedListener listener) {
        mWheelView.setOnSelectedListener(listener);
    }

    /**
     * The one-argument form notifies the selection listener as if the user had scrolled to the
     * item; pass false to move the wheel silently, such as when restoring a saved choice.
     */
    public void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }

    public void setSelectedIndex(int index, boolean notifyListener) {
        mWheelView.setSelectedIndex(index, notifyListener);
    }
}
