/*
 * Shows forum categories in a RecyclerView, reading them from one of two singleton category stores
 * picked by the train flag, and optionally puts a synthetic "All" row at position 0 when showAll
 * is set. The project flag picks the row layout: a plain text row with a selection marker, or a
 * richer row with icon, title and description. Clicks pass through an internal listener that
 * records currIndex and then forwards to the caller's callback, and binding highlights the row at
 * currIndex. Position helpers shift by one for the All row, and loadData picks which store request
 * to fire.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMForumCategory;
import com.soldenor.mlplayer.business.CMTrainForumCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TForumCategoryItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class ForumCategoryAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
	/**
	 * Adapter position of the highlighted row; with showAll, 0 is the All row. The click listener
	 * updates it but never notifies the adapter, so the highlight only moves when the rows are
	 * rebound.
	 */
	public int currIndex = 0;
	private XRecyclerView.OnItemClickListener onItemClickListener = null;
	private XRecyclerView.OnItemClickListener onClickCallBack = null;
	/**
	 * Read only by loadData, and only when neither the project flag nor the train flag is set;
	 * changed through setRequestType.
	 */
	private boolean bIsHotRequest = false;
	private boolean bFromTrain;
	private boolean bFromProject;
	private boolean showAll;
	private String sId = "";
	/**
	 * Held weakly and used only to resolve the localized "All" label for row 0.
	 */
	private WeakReference<Context> contextWeakReference = null;
	public CMForumCategory cmForumCategory;
	public CMTrainForumCategory cmTrainForumCategory;

	/**
	 * The update listener is registered on whichever store singleton _bFromTrain selects;
	 * bFromProject stays false here, so rows always use the NewCategoryHolder layout.
	 */
	public ForumCategoryAdapter(Context context, XRecyclerView.OnItemClickListener onClickCallBack, IMCommon.IMUpdateDataListener listener, boolean showAll, boolean _bFromTrain) {
		this.showAll = showAll;
		bFromTrain = _bFromTrain;
		if (bFromTrain) {
			cmTrainForumCategory = CMTrainForumCategory.GetInstance();
			cmTrainForumCategory.SetListener(listener);
		} else {
			cmForumCategory = CMForumCategory.GetInstance();
			cmForumCategory.SetListener(listener);
		}

		this.onClickCallBack = onClickCallBack;
		// Records the clicked position in currIndex before the caller's callback runs, so the
		// callback can already read the new selection.
		onItemClickListener = new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View viewItem, int iPosition) {
				if (currIndex != iPosition) {
					currIndex = iPosition;
				}
				if (onClickCallBack != null) {
					onClickCallBack.onItemClick(viewItem, iPosition);
				}
			}
		};
		contextWeakReference = new WeakReference<>(context);
	}

	/**
	 * Same wiring as the shorter constructor, plus the project flag (row layout and loadData
	 * branch) and sId (passed to the project request).
	 */
	public ForumCategoryAdapter(Context context, XRecyclerView.OnItemClickListener onClickCallBack, IMCommon.IMUpdateDataListener listener, boolean showAll, boolean _bFromTrain, boolean _bFromProject, String _sID) {
		this.showAll = showAll;
		this.bFromTrain = _bFromTrain;
		this.bFromProject = _bFromProject;
		this.sId = _sID;

		if (bFromTrain) {
			cmTrainForumCategory = CMTrainForumCategory.GetInstance();
			cmTrainForumCategory.SetListener(listener);
		} else {
			cmForumCategory = CMForumCategory.GetInstance();
			cmForumCategory.SetListener(listener);
		}

		this.onClickCallBack = onClickCallBack;
		onItemClickListener = new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View viewItem, int iPosition) {
				if (currIndex != iPosition) {
					currIndex = iPosition;
				}
				if (onClickCallBack != null) {
					onClickCallBack.onItemClick(viewItem, iPosition);
				}
			}
		};
		contextWeakReference = new WeakReference<>(context);
	}

	/**
	 * Compact row used when bFromProject is set: a title and a selector image that is shown only
	 * on the current row.
	 */
	public static class CategoryHolder extends XRecyclerView.ViewHolder {
		TextView textName;
		ImageView selsecter;

		public CategoryHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textName = (TextView) itemView.findViewById(R.id.textView);
			selsecter = (ImageView) itemView.findViewById(R.id.selsecter);
			setOnItemClickListener(onItemClickListener);
		}

		/**
		 * Reports getAdapterPosition() to the listener set in the constructor, then lets the base
		 * class handle the click.
		 */
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, getAdapterPosition());
			}
			super.onClick(v);
		}
	}

	/**
	 * Richer row used when bFromProject is not set; alllayout is a separate text view that
	 * replaces contentlauout for the All row.
	 */
	public static class NewCategoryHolder extends XRecyclerView.ViewHolder {
		RelativeLayout contentlauout;
		SimpleDraweeView categoryicon;
		TextView textViewtitle;
		TextView textViewdesc;
		TextView alllayout;

		public NewCategoryHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			contentlauout = (RelativeLayout) itemView.findViewById(R.id.contentlauout);
			categoryicon = (SimpleDraweeView) itemView.findViewById(R.id.categoryicon);
			textViewtitle = (TextView) itemView.findViewById(R.id.textViewtitle);
			textViewdesc = (TextView) itemView.findViewById(R.id.textViewdesc);
			alllayout = (TextView) itemView.findViewById(R.id.alllayout);
			setOnItemClickListener(onItemClickListener);
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, getAdapterPosition());
			}
			super.onClick(v);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row in one adapter uses the same holder class.
		if (bFromProject) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_cate, parent, false);
			CategoryHolder categoryHolder = new CategoryHolder(v, onItemClickListener);
			return categoryHolder;
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_cate_new, parent, false);
			NewCategoryHolder categoryHolder = new NewCategoryHolder(v, onItemClickListener);
			return categoryHolder;
		}
	}

	@Override
	public void onBindViewHolder(XRecyclerView.ViewHolder holderItem, int iPosition) {
		if (holderItem instanceof CategoryHolder) {
			CategoryHolder categoryHolder = (CategoryHolder) holderItem;
			TForumCategoryItem item = getItem(iPosition);
			// A null item marks the synthetic All row; getItem returns null only at position 0
			// when showAll is true.
			if (item == null) {
				//全部按钮
				categoryHolder.textName.setText(contextWeakReference.get().getString(R.string.all));
			} else {
				categoryHolder.textName.setText(item.GetTitle());
			}
			if (iPosition == currIndex) {
				categoryHolder.textName.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.theme_light));
				categoryHolder.selsecter.setVisibility(View.VISIBLE);
			} else {
				categoryHolder.textName.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.text_dark));
				categoryHolder.selsecter.setVisibility(View.GONE);
			}
		} else if (holderItem instanceof NewCategoryHolder) {
			NewCategoryHolder newCategoryHolder = (NewCategoryHolder) holderItem;
			TForumCategoryItem item = getItem(iPosition);
			// Both visibilities are set in both branches because a recycled holder may have last
			// shown the other kind of row.
			if (item == null) {
				newCategoryHolder.alllayout.setVisibility(View.VISIBLE);
				newCategoryHolder.contentlauout.setVisibility(View.GONE);
				newCategoryHolder.alllayout.setText(contextWeakReference.get().getString(R.string.all));
				if (iPosition == currIndex) {
					newCategoryHolder.alllayout.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.theme_light));
				} else {
					newCategoryHolder.alllayout.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.text_dark));
				}
			} else {
				newCategoryHolder.alllayout.setVisibility(View.GONE);
				newCategoryHolder.contentlauout.setVisibility(View.VISIBLE);
				newCategoryHolder.textViewtitle.setText(item.GetTitle());
				newCategoryHolder.categoryicon.setImageURI(item.GetImage());
				// Only the title changes colour; the icon and description look the same on
				// selected and unselected rows.
				if (iPosition == currIndex) {
					newCategoryHolder.textViewtitle.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.theme_light));
				} else {
					newCategoryHolder.textViewtitle.setTextColor(holderItem.itemView.getContext().getResources().getColor(R.color.text_dark));
				}
				newCategoryHolder.textViewdesc.setText(item.GetDesc());
			}
		}
	}

	@Override
	public int getItemCount() {
		// The All row adds one; with 4 categories in the store this returns 5, and positions 1..4
		// map to store indices 0..3.
		if (showAll) {
			return (bFromTrain ? cmTrainForumCategory.size() : cmForumCategory.size()) + 1;
		}
		return bFromTrain ? cmTrainForumCategory.size() : cmForumCategory.size();
	}

	/**
	 * Turns an adapter position into a store index by removing the All-row offset, returning null
	 * for the All row itself.
	 */
	public TForumCategoryItem getItem(int position) {
		if (showAll) {
			if (position == 0) {
				return null;
			} else {
				return bFromTrain ? cmTrainForumCategory.get(position - 1) : cmForumCategory.get(position - 1);
			}
		}
		return bFromTrain ? cmTrainForumCategory.get(position) : cmForumCategory.get(position);
	}

	/**
	 * Position 0 under showAll returns the localized label instead of dereferencing the null item.
	 */
	public String getTitle(int position) {
		if (showAll) {
			if (position == 0) {
				return contextWeakReference.get().getString(R.string.all);
			} else {
				return getItem(position).GetTitle();
			}
		}
		return getItem(position).GetTitle();
	}

	/**
	 * The All row has no category ID, so callers get an empty string for it.
	 */
	public String getCategory(int position) {
		if (showAll) {
			if (position == 0) {
				return "";
			} else {
				return getItem(position).GetID();
			}
		}
		return getItem(position).GetID();
	}

	/**
	 * Returns the item's anonymous-posting value, or an empty string for the All row.
	 */
	public String getAnonymous(int position) {
		if (showAll) {
			if (position == 0) {
				return "";
			} else {
				return getItem(position).GetAllowAnonymous();
			}
		}
		return getItem(position).GetAllowAnonymous();
	}

	/**
	 * Branches are checked in priority order: project, then train, then hot, then the default
	 * category list.
	 */
	public void loadData() {
		if (bFromProject) {
			cmTrainForumCategory.UpdateProjectData(sId);//项目
		} else if (bFromTrain) {
			cmTrainForumCategory.UpdateData();//课程
		} else if (bIsHotRequest) {
			cmForumCategory.GetHotData();//hot数据
		} else {
			cmForumCategory.UpdateData();
		}
	}

	/**
	 * Takes effect only on the next loadData call.
	 */
	public void setRequestType(boolean _bIsHotRequest) {
		bIsHotRequest = _bIsHotRequest;
	}
}
