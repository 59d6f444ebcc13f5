/*
 * Ranks the options of one vote by vote count. CmVoteContentList loads the options for the vote
 * id. Each finished load copies every loaded option into mItems, sorts the copy and redraws, while
 * the loaded list keeps the order it arrived in. The adapter reads only from mItems. Refresh
 * reloads the vote, and load-more fetches further options until the list reports its end.
 */
package com.soldenor.mlplayer.vote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CmVoteContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TVoteContentItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CMVoteRankFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	XRecyclerView mlistView = null;
	VoteRankAdapter mAdapter = null;
	CmVoteContentList mVoteContentList = null;
	List<TVoteContentItem> mItems = new ArrayList<TVoteContentItem>();
	/**
	 * The vote id from the arguments; it is empty when none was given.
	 */
	String sID = "";

	public static CMVoteRankFragment newInstance(String title, String voteId) {
		CMVoteRankFragment fragment = new CMVoteRankFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("id", voteId);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = getArguments().getString("title");
		// Falls back to the read_rank string when the title is missing or empty.
		setTitle(TextUtils.isEmpty(title) ? getString(R.string.read_rank) : title);
		setLeftBack();
		sID = getArguments().getString("id", "");

		if (mVoteContentList == null) {
			mVoteContentList = new CmVoteContentList();
		}
		mVoteContentList.SetListener(this, null);
		if (mAdapter == null) {
			mAdapter = new VoteRankAdapter();
		}
		mlistView = (XRecyclerView) getView().findViewById(R.id.list);
		mlistView.removeItemDecoration();
		mlistView.setAdapter(mAdapter);
		mlistView.setmIXListViewListener(mAdapter);
		// Delayed so the first load starts once the list is laid out; the check covers a view
		// destroyed in between.
		mlistView.post(new Runnable() {
			@Override
			public void run() {
				if (getView() != null)
					mlistView.refreshData();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Stops any pending load and detaches, so no result reaches the destroyed view.
		if (mVoteContentList != null) {
			mVoteContentList.Cancel();
			mVoteContentList.SetListener(null, null);
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int percent) {
	}

	@Override
	public void OnUpdateDataFinish(int nResultCode) {
		if (getView() == null) return;
		// the option list comes in option order: rank it by votes
		mItems.clear();
		// The whole loaded list is copied each time, so after a load-more the ranking covers every
		// option fetched so far, not only the new page.
		for (int i = 0; i < mVoteContentList.size(); i++) {
			mItems.add(mVoteContentList.get(i));
		}
		// Highest count first: counts 3, 10 and 7 become 10, 7 and 3. Collections.sort is stable,
		// so tied options keep their loaded order.
		Collections.sort(mItems, new Comparator<TVoteContentItem>() {
			@Override
			public int compare(TVoteContentItem a, TVoteContentItem b) {
				return b.GetOptionNum() - a.GetOptionNum();
			}
		});
		// mItems is replaced before the list is told to redraw, so no row binds past the new size.
		mlistView.finishLoad(nResultCode);
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(nResultCode);
	}

	public static class RankHolder extends XRecyclerView.ViewHolder {
		TextView ranknum, name, depart, rankscore;
		ImageView rankpic;
		View rank_divider;

		public RankHolder(View view) {
			super(view);
			ranknum = (TextView) view.findViewById(R.id.ranknum);
			rankpic = (ImageView) view.findViewById(R.id.rankpic);
			name = (TextView) view.findViewById(R.id.name);
			depart = (TextView) view.findViewById(R.id.depart);
			rankscore = (TextView) view.findViewById(R.id.rankscore);
			rank_divider = view.findViewById(R.id.rank_divider);
		}
	}

	public class VoteRankAdapter extends RecyclerView.Adapter<RankHolder> implements XRecyclerView.IXListViewListener {

		@NonNull
		@Override
		public RankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_rank_list, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull RankHolder holder, int position) {
			TVoteContentItem item = mItems.get(position);
			// The first three ranks take a medal image and a name color indexed by position; rows
			// from the fourth on show a number instead.
			int[] pics = {R.drawable.ic_ranking1, R.drawable.ic_ranking2, R.drawable.ic_ranking3};
			int[] colors = {R.color.rank1, R.color.rank2, R.color.rank3};
			if (position < 3) {
				holder.ranknum.setVisibility(View.GONE);
				holder.rankpic.setVisibility(View.VISIBLE);
				holder.rankpic.setImageResource(pics[position]);
				holder.name.setTextColor(getResources().getColor(colors[position]));
			} else {
				// Both branches set visibility and color because holders are recycled between top
				// rows and lower rows; position 3 displays 4.
				holder.ranknum.setVisibility(View.VISIBLE);
				holder.rankpic.setVisibility(View.GONE);
				holder.ranknum.setText(String.valueOf(position + 1));
				holder.name.setTextColor(getResources().getColor(R.color.text_dark));
			}
			holder.name.setText(item.GetTitle());
			holder.depart.setText(getString(R.string.vote_number, item.GetOptionNo()));
			holder.rankscore.setText(getString(R.string.total_vote_count, item.GetOptionNum()));
			// The divider under the last row is hidden.
			holder.rank_divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		@Override
		public void onRefresh() {
			mVoteContentList.RequestVoteList(sID);
		}

		@Override
		public void onLoadMore() {
			mVoteContentList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// Load-more is offered only after the content list exists and until it reports its
			// end.
			return mVoteContentList != null && !mVoteContentList.IsEnd();
		}
	}
}
