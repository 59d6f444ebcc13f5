/*
 * Marks at most one row of a popup filter list as selected. It keeps a single current index and
 * answers PopAdapterRight's selection query against it; the index starts at -1, so no row is
 * highlighted until setCurrentIndex is called.
 */
package com.soldenor.mlplayer;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

import java.util.List;

/**
 * 分类筛选弹出菜单：单选，高亮当前项
 */
public class PopAdapterRightLecturerCate extends PopAdapterRight {

    private int mCurrentIndex = -1;

    public PopAdapterRightLecturerCate(Context context, List<PopItem> list, RecyclerView listView,
                                       XRecyclerView.OnItemClickListener listener) {
        super(context, list, listView, listener);
    }

    /**
     * Any int is accepted, and an index outside the list matches no row. Every row is rebound so
     * that the previously highlighted row also loses its highlight.
     */
    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    @Override
    protected boolean isItemSelected(int position) {
        return position == mCurrentIndex;
    }
}
