/*
 * Adapter for a popup menu whose rows show an optional left icon followed by a title. Items come
 * either as a ready PopItem list or from an array resource of string ids, each turned into a
 * title-only item. Rows are built in code as padded full-width TextViews that share one click
 * listener. Subclasses can change the selection rule through isItemSelected and the colors through
 * getTextColor.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 右上角弹出菜单的列表适配器：每项为图标和文字
 */
public class PopAdapterRight extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

    /**
     * Plain row data. title takes precedence over titleId, and iconId 0 means no icon. type,
     * itemid and nFlag are not read by this adapter; they travel with the item that getItem
     * returns.
     */
    public static class PopItem {
        public String title;
        public int titleId;
        public int iconId;
        public boolean isSelected;
        public String type;
        public String itemid;
        public int nFlag;
    }

    protected Context mContext;
    protected List<PopItem> mList;
    private final XRecyclerView.OnItemClickListener mListener;

    public PopAdapterRight(Context context, List<PopItem> list, RecyclerView listView,
                           XRecyclerView.OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
        listView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * @param arrayId 字符串资源id的数组，依次作为各项的titleId
     */
    public PopAdapterRight(Context context, int arrayId, RecyclerView listView,
                           XRecyclerView.OnItemClickListener listener) {
        // Starts from an empty list so the loop can append one item per array entry.
        this(context, new ArrayList<PopItem>(), listView, listener);
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        for (int i = 0; i < array.length(); i++) {
            PopItem item = new PopItem();
            // An entry that is not a resource gives 0, which later shows as an empty title.
            item.titleId = array.getResourceId(i, 0);
            mList.add(item);
        }
        // A TypedArray has to be recycled once it has been read.
        array.recycle();
    }

    /**
     * Returned as Object, so callers cast the result to PopItem.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padding = parent.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        textView.setPadding(padding, padding, padding, padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        XRecyclerView.ViewHolder holder = new XRecyclerView.ViewHolder(textView);
        holder.setOnItemClickListener(mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
        PopItem item = mList.get(position);
        TextView textView = (TextView) holder.itemView;
        // Text is set on every branch, including an explicit empty string, because holders are
        // reused and would otherwise keep the previous row's text.
        if (!TextUtils.isEmpty(item.title)) {
            textView.setText(item.title);
        } else if (item.titleId != 0) {
            textView.setText(item.titleId);
        } else {
            textView.setText("");
        }
        // Passing 0 for the other sides leaves only the left icon, and an iconId of 0 clears it.
        textView.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
        textView.setSelected(isItemSelected(position));
        textView.setTextColor(mContext.getResources().getColor(getTextColor(isItemSelected(position))));
    }

    /**
     * Defaults to the item's own isSelected flag; subclasses may override it.
     */
    protected boolean isItemSelected(int position) {
        return mList.get(position).isSelected;
    }

    protected int getTextColor(boolean selected) {
        return selected ? R.color.theme_normal : R.color.text_dark;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
