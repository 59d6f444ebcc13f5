/*
 * Binds a category list, for questions and answers or for train friends, into a RecyclerView with
 * a synthetic "all" row ahead of the real categories. The constructor picks one of two shared
 * singleton sources and makes this adapter its listener, so a loadData request ends in a full
 * redraw through OnUpdateDataFinish. Position 0 is the "all" row and position n maps to source
 * item n - 1. currIndex marks the highlighted row, and clicks hand the raw position to the
 * QaCategorySelected callback.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.CMTrainFriendsCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * @FileName:com.soldenor.mlplayer.train.QaCategoryAdapter.java
 */
public class QaCategoryAdapter extends RecyclerView.Adapter<QaCategoryAdapter.CategoryHolder> implements IMCommon.IMUpdateDataListener {
    /**
     * Set only in friends mode; whether it is null decides which source every other method reads.
     */
    CMTrainFriendsCategory friendsCategory = null;

    /**
     * Position of the highlighted row; 0 is the "all" row.
     */
    public int currIndex = 0;

    private XRecyclerView.OnItemClickListener onItemClickListener = null;
    private Context context = null;
    QaCategorySelected qaCategorySelected = null;

    private CMQACategory mQaCategory;
    boolean isGrid = false;

	public interface QaCategorySelected{
	    public void onItemSelected(int index);
    }

	/**
	 * Exactly one source is assigned here, and that shared singleton's listener now points at this
	 * adapter.
	 */
	public QaCategoryAdapter(Context c, QaCategorySelected qcs, boolean isG,boolean isFriends){
		if(isFriends) {
            friendsCategory = CMTrainFriendsCategory.GetInstance();
            friendsCategory.SetListener(this);
        }
		else {
            mQaCategory = CMQACategory.GetInstance();
            mQaCategory.SetListener(this);
        }

        context = c;
        qaCategorySelected = qcs;
		isGrid = isG;

        onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                qaCategorySelected.onItemSelected(position);
            }
        };
	}

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(isGrid)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_qa_category_grid, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_qa_category, parent, false);

        return new CategoryHolder(view,onItemClickListener);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        CMItem item;
        // Position 0 has no backing item and is labelled as the "all" entry.
        if(position == 0)
            item = null;
        else {
            if(friendsCategory != null)
                item = (CMItem) getItem(position);
            else
                item = (CMQACategoryItem) getItem(position);
        }

        if(item == null)
            holder.textName.setText(context.getString(R.string.allseletor));
        else
            holder.textName.setText(item.GetTitle());

        int resId = R.drawable.image_category_h;

		// The grid layout uses a smaller marker icon.
		if(isGrid)
			resId = R.drawable.image_category_h_small;
			
        // Only the currIndex row gets the selected state and the trailing icon; the other branch
        // clears both, because holders are recycled.
        if(position == currIndex) {
            holder.itemView.setSelected(true);
            holder.textName.setCompoundDrawablesWithIntrinsicBounds(0,0,resId,0);
        }else {
            holder.itemView.setSelected(false);
            holder.textName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    @Override
    public int getItemCount() {
		// One extra row for "all", e.g. 5 categories give 6 rows.
		if(friendsCategory != null)
			return friendsCategory.size() + 1;
		else
			return mQaCategory.size() + 1;
    }

    public Object getItem(int position) {
		if(position == 0)
			return null;
		// Shifted by one to skip the "all" row.
		if(friendsCategory != null)
			return friendsCategory.get(position - 1);
		else
			return mQaCategory.get(position - 1);
	}

    public String getTitle(int position){
        if(position == 0)
            return context.getString(R.string.allseletor);

        // Casts to CMQACategoryItem to read the title.
        return ((CMQACategoryItem)getItem(position)).GetTitle();
    }

    @Override
    public void OnUpdateDataFinish(int nErrorCode) {
        // Redraws the whole list after every update, without looking at the error code.
        notifyDataSetChanged();
    }

	@Override
    public void OnUpdateDataProgress(int progress) {
    }

	public void loadData(){
		if(friendsCategory != null)
            friendsCategory.UpdateData();
        else
		    mQaCategory.UpdateData();
	}
	
	@Override
    public long getItemId(int position) {
        // Uses the position itself as the item ID.
        return position;
    }

    public static class CategoryHolder extends XRecyclerView.ViewHolder {
        TextView textName;

        public CategoryHolder(View itemView,XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);

            this.setOnItemClickListener(listener);
        }

        /**
         * Reports the current adapter position to the listener and then runs the base class's
         * click handling.
         */
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
            super.onClick(view);
        }
    }
}
