/*
 * Lists a post's poll options as checkbox rows, each with a progress bar and a percentage text.
 * The caller supplies the post with setPostitem and the vote total with updateTotalPoll. The total
 * is used as the bar maximum and as the denominator of every percentage. Rows become unclickable
 * once the poll is out of date or already voted on.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.business.TPollOption;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.wdxuexi.R;

/**
 * 投票控制器
 **/

public class OptionAdapter extends BaseAdapter {
	/**
	 * Kept separate from the post and only changed by updateTotalPoll, so it must be refreshed
	 * before the list is redrawn.
	 */
	public int totalPoll = 0;

	TPostItem postItem = null;

	public void setPostitem(TPostItem postItem) {
		this.postItem = postItem;
	}

	public void updateTotalPoll(int totalPoll) {
		this.totalPoll = totalPoll;
	}

	public static class OptionHolder {
		CheckBox checkBox;
		ProgressBar progressBar;
		TextView textDesc;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// With no post set the list is empty, so getItem and isEnabled are not reached.
		if (postItem == null) {
			return 0;
		}
		return postItem.GetItemCount();
	}

	@Override
	public Object getItem(int position) {
		return postItem.GetItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionHolder optionHolder;
		if (convertView == null) {
			optionHolder = new OptionHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_option, parent, false);
			optionHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			optionHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			optionHolder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
			convertView.setTag(optionHolder);
		} else {
			optionHolder = (OptionHolder) convertView.getTag();
		}
		TPollOption pollOption = (TPollOption) getItem(position);
		// Refresh is called on each option before its description and count are read.
		pollOption.Refresh();
		optionHolder.checkBox.setText(pollOption.GetDesc());
		optionHolder.progressBar.setMax(totalPoll);
		optionHolder.progressBar.setProgress(pollOption.GetPollCount());
		optionHolder.textDesc.setText(convertView.getContext().getString(R.string.forum_poll_option_desc,
				getPercent(pollOption.GetPollCount(), totalPoll),
				pollOption.GetPollCount()));
		return convertView;
	}

	/**
	 * Integer percentage that truncates, e.g. 2 of 3 votes gives 200 / 3 = 66; a zero total
	 * returns 0 instead of dividing by zero.
	 */
	public int getPercent(int n, int m) {
		if (m == 0) {
			return 0;
		}
		return (n * 100) / m;
	}

	@Override
	public boolean isEnabled(int position) {

		// The result is the same for every row, so all options lock together once the post is out
		// of date or already polled.
		return !(postItem.GetIsOutDate() || postItem.GetIsPolled());
	}
}
