/*
 * Same icon-and-title popup menu, with light text colors: white for ordinary rows and the light
 * theme color for the selected row.
 */
package com.soldenor.mlplayer;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.List;

/**
 * 视频播放页半透明深色背景上的弹出菜单：白色文字
 */
public class PopAdapterRightAphla extends PopAdapterRight {

    public PopAdapterRightAphla(Context context, List<PopItem> list, RecyclerView listView,
                                XRecyclerView.OnItemClickListener listener) {
        super(context, list, listView, listener);
    }

    @Override
    protected int getTextColor(boolean selected) {
        // Only the colors differ; selection still comes from each item's isSelected.
        return selected ? R.color.theme_light : R.color.white;
    }
}
