/*
 * Shows a refreshable list of votes and opens a vote's details when its row is tapped. The
 * fragment owns one CMVoteList, which loads the data and calls OnUpdateDataFinish when done. The
 * adapter reads rows straight from that list and starts a load when the list view asks for a
 * refresh. The list and adapter survive view recreation, and onDestroyView cuts the listener link
 * so late results do not reach a destroyed view.
 */
package com.soldenor.mlplayer.vote;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMVoteList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TVoteItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMVoteListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	XRecyclerView mlistView = null;
	VoteListAdapter mAdapter = null;
	CMVoteList mVoteList = null;

	/**
	 * The title travels in the arguments bundle, so it is restored if the system recreates the
	 * fragment.
	 */
	public static CMVoteListFragment newInstance(String title) {
		CMVoteListFragment fragment = new CMVoteListFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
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
		setTitle(getArguments().getString("title"));
		setLeftBack();

		// Kept when the view is rebuilt from the back stack, so loaded data survives; the listener
		// is registered again each time.
		if (mVoteList == null) {
			mVoteList = new CMVoteList();
		}
		mVoteList.SetListener(this);
		if (mAdapter == null) {
			mAdapter = new VoteListAdapter();
		}
		mlistView = (XRecyclerView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setmIXListViewListener(mAdapter);
		// Posting delays the first refresh until the list is attached, and the view may be gone by
		// then, hence the check.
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
		if (mVoteList != null) {
			// Cancelling and clearing the listener stops a pending request from calling back into
			// a fragment that has no view.
			mVoteList.Cancel();
			mVoteList.SetListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int percent) {
	}

	@Override
	public void OnUpdateDataFinish(int nResultCode) {
		// A result can arrive after the view is destroyed, when mlistView refers to a view that is
		// no longer shown.
		if (getView() == null) return;
		mlistView.finishLoad(nResultCode);
		showCallbackMsg(nResultCode);
	}

	public static class VoteHolder extends XRecyclerView.ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView date;

		public VoteHolder(View view, XRecyclerView.OnItemClickListener listener) {
			super(view);
			image = (SimpleDraweeView) view.findViewById(R.id.course_imageview);
			name = (TextView) view.findViewById(R.id.textname);
			date = (TextView) view.findViewById(R.id.textdate);
			setOnItemClickListener(listener);
		}
	}

	public class VoteListAdapter extends RecyclerView.Adapter<VoteHolder> implements XRecyclerView.IXListViewListener {

		XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Reads the tapped row from the same list the adapter binds from, and skips a null
				// entry.
				TVoteItem item = mVoteList.get(position);
				if (item == null) return;
				((BaseActivity) getActivity()).PushFragmentToDetails(CMVoteDetailsFragment.newInstance(item.GetID(), item.GetName(),
						item.GetInfoTitle(), item.GetTicketNum(), item.GetDayNum(), item.GetUserDay(), item.GetState()));
			}
		};

		@NonNull
		@Override
		public VoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new VoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_favorite, parent, false), onItemClickListener);
		}

		@Override
		public void onBindViewHolder(@NonNull VoteHolder holder, int position) {
			// Each item must be non-null here; its begin and end times fill the vote_time format.
			TVoteItem item = mVoteList.get(position);
			holder.image.setImageURI(Uri.parse(item.GetImgUrl()));
			holder.name.setText(item.GetName());
			holder.date.setText(getString(R.string.vote_time, item.GetBeginTime(), item.GetEndTime()));
		}

		@Override
		public int getItemCount() {
			return mVoteList == null ? 0 : mVoteList.size();
		}

		@Override
		public void onRefresh() {
			mVoteList.RequestVoteList();
		}

		@Override
		public void onLoadMore() {
		}

		/**
		 * No paging is offered: hasMore always reports false and onLoadMore does nothing.
		 */
		@Override
		public boolean hasMore() {
			return false;
		}
	}
}
