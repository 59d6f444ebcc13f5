/*
 * RecyclerView adapter that shows a list of strings as padded, full-width text rows, with one row
 * highlighted. The constructor gives the list view a vertical LinearLayoutManager but does not
 * attach itself as the adapter. Every row sends its taps to the single listener. Subclasses change
 * only the horizontal text alignment, through getGravity.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.List;

/**
 * 弹出的文字选项列表，文字居中，高亮当前项
 */
public class PopAdapterCenter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

    protected Context mContext;
    /**
     * Held by reference, not copied; getItemCount treats null as empty.
     */
    private List<String> mList;
    private final XRecyclerView.OnItemClickListener mListener;
    /**
     * -1 matches no position, so no row is highlighted until setCurrIndex is called.
     */
    private int mCurrIndex = -1;

    public PopAdapterCenter(Context context, List<String> list, RecyclerView listView,
                            XRecyclerView.OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
        listView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Neither setter notifies the adapter, so changes appear only when rows are bound again.
     */
    public void setListData(List<String> list) {
        mList = list;
    }

    public void setCurrIndex(int index) {
        mCurrIndex = index;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        textView.setPadding(padding, padding, padding, padding);
        // Vertical centring is always added, so getGravity only picks the horizontal alignment.
        textView.setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        XRecyclerView.ViewHolder holder = new XRecyclerView.ViewHolder(textView);
        holder.setOnItemClickListener(mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        boolean selected = position == mCurrIndex;
        textView.setText(mList.get(position));
        textView.setSelected(selected);
        // The highlighted row uses the theme color and the other rows dark text; the view's
        // selected state is set to match.
        textView.setTextColor(mContext.getResources().getColor(selected ? R.color.theme_normal : R.color.text_dark));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
