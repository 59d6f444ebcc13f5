/*
 * Variant of the centred popup list whose rows are aligned to the start edge; everything else is
 * inherited.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

import java.util.List;

/**
 * 弹出的文字选项列表，文字靠左
 */
public class PopAdapterLeft extends PopAdapterCenter {

    public PopAdapterLeft(Context context, List<String> list, RecyclerView listView,
                          XRecyclerView.OnItemClickListener listener) {
        super(context, list, listView, listener);
    }

    @Override
    protected int getGravity() {
        // START follows the layout direction, so in right-to-left locales the text aligns right.
        return Gravity.START;
    }
}
