/*
 * Shrinks the activity's content view to the visible part of the window while the soft keyboard is
 * up, and restores full height when it goes away. assistActivity attaches a global layout listener
 * to the first child of android.R.id.content, so it must be called after setContentView. On each
 * layout pass the bottom of the visible frame is compared with the last value, and the child's
 * layout height is rewritten only when it changed. The listener keeps the instance alive, so
 * callers hold no reference.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏下 adjustResize 不生效时，随软键盘高度调整内容区高度
 */
public class AndroidkeyboardHeight {

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero frame bottom applies a height.
     */
    private int usableHeightPrevious;
    private final ViewGroup.LayoutParams layoutParams;

    public static void assistActivity(Activity activity) {
        if (activity != null) {
            new AndroidkeyboardHeight(activity);
        }
    }

    private AndroidkeyboardHeight(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        layoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Skipping unchanged values keeps the requestLayout below from looping through this
        // listener forever.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the root height counts as a keyboard: a 2000 px
            // root with a visible bottom at 1200 gives 800 > 500, so the height becomes 1200,
            // while a 100 px loss keeps MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
