/*
 * Shows a fixed grid of point amounts from 5 to 50 that the user can pick from. A tap stores the
 * chosen value in currIntegral and rebinds every row so the matching cell is drawn as selected,
 * and init clears the choice. The constructor derives the row count from the column count, and
 * binding uses it to drop the bottom margin on the last row.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class PaidAdapter extends RecyclerView.Adapter<PaidAdapter.ViewHolder> {
	int[] paidIntegrals = new int[]{5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
	/**
	 * Stores the chosen amount rather than its position; 0 matches no entry, so nothing is shown
	 * as selected.
	 */
	public int currIntegral = 0;
	int col = 4;  //列数
	int raw = 0;//行数
	private XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
		@Override
		public void onItemClick(View viewItem, int iPosition) {
			currIntegral = paidIntegrals[iPosition];
			// A full rebind is needed because both the old and the new selected cells change
			// state.
			PaidAdapter.this.notifyDataSetChanged();
		}
	};

	public PaidAdapter(int col) {
		this.col = col;
		// Ceiling division: 10 amounts in 4 columns gives 10 / 4 + 1 = 3 rows, so positions 8 and
		// 9 form the last row.
		raw = paidIntegrals.length % col == 0 ? (paidIntegrals.length / col) : (paidIntegrals.length / col + 1);
	}

	/**
	 * Clears the selection and redraws, e.g. before the picker is shown again.
	 */
	public void init() {
		currIntegral = 0;
		this.notifyDataSetChanged();
	}


	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textView = null;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.textView);
			this.setOnItemClickListener(onItemClickListener);
		}
	}


	@Override
	public PaidAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		PaidAdapter.ViewHolder vh;
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_detail_dialog, parent, false);
		vh = new PaidAdapter.ViewHolder(v, onItemClickListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(PaidAdapter.ViewHolder holder, int position) {
		holder.textView.setText(String.valueOf(paidIntegrals[position]));
		if (paidIntegrals[position] == currIntegral) {
			holder.textView.setSelected(true);
		} else {
			holder.textView.setSelected(false);
		}
		//计算行数--position/col
		//当前行数为最后一行的时候
		if (position / col == raw - 1) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		} else {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
			params.setMargins(0, 0, 0, holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.forum_pay_item_margin));
		}
	}

	@Override
	public int getItemCount() {
		return paidIntegrals.length;
	}
}
