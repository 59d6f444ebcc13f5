package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that passes the touches it gets to a linked RecyclerView too, so both scroll together.
 */
public class RecyclerViewDispatch extends RecyclerView {
    private RecyclerView mLinkView;

    public RecyclerViewDispatch(Context context) {
        super(context);
    }

    public RecyclerViewDispatch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkRecycleView(RecyclerView linkView) {
        mLinkView = linkView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mLinkView != null) {
            // only the link's own scrolling gets the event, not its items
            MotionEvent event = MotionEvent.obtain(ev);
            mLinkView.onTouchEvent(event);
            event.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }
}
