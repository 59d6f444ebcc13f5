/*
 * Binds an array of playback-speed multipliers to a RecyclerView, one inflated row per entry,
 * labelled with the number followed by "x". The row whose index equals selectedPosition is drawn
 * selected. Clicks go through the XRecyclerView listener handed to each ViewHolder. The adapter
 * never changes the selection itself, so the caller sets it with setCurrentPosition and then
 * rebinds.
 */
package com.soldenor.mlplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class VideoSpeedAdapter extends RecyclerView.Adapter<VideoSpeedAdapter.ViewHolder> {
	Double[] mList = null;
	/**
	 * Defaults to index 1. setCurrentPosition does not notify the adapter, so the highlight moves
	 * only when rows are bound again.
	 */
	int selectedPosition  = 1;
	public void setCurrentPosition(int i) {
		selectedPosition = i;
	}
	public VideoSpeedAdapter(final Double[] list, XRecyclerView.OnItemClickListener listener) {
		mList = list;
		onItemClickListener = listener;
	}

	private XRecyclerView.OnItemClickListener onItemClickListener = null;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).
				inflate(R.layout.li_video_speed_aphla, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(itemView, onItemClickListener);
		return viewHolder;
	}
	@Override
	public void onBindViewHolder(ViewHolder p1, int pos)
	{
		// Concatenation uses Double's toString, so 1.5 is shown as "1.5x" and 1.0 as "1.0x".
		p1.textTitle.setText(mList[pos] + "x");
		p1.textTitle.setSelected(selectedPosition == pos);
	}

	@Override
	public int getItemCount() {
		// A null array yields an empty list rather than an exception.
		if (mList == null) return 0;
		return mList.length;
	}
	public Object getItem(int i)
	{
		// Unlike getItemCount, there is no null or range check here: an index outside the array
		// throws ArrayIndexOutOfBoundsException.
		return mList[i];
	}

	/**
	 * 自定义的ViewHolder，持有每个Item的的所有界面元素
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textTitle;
		ImageView itemImage;
		View line;
		public ViewHolder(View view, XRecyclerView.OnItemClickListener itemClickListener){
			super(view);
			textTitle = view.findViewById(R.id.itemtextview);
			itemImage = view.findViewById(R.id.itemImage);
			line = view.findViewById(R.id.line);
			setOnItemClickListener(itemClickListener);
		}
	}

}
