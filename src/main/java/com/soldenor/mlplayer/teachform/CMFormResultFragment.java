/*
 * Shows one activity's form cycles for a student as a refreshable, pageable list that always ends
 * with a description footer, and lets the user add a cycle or end the cycles after confirming a
 * dialog. newInstance stores the ids and title as arguments, and onCreate reads them back.
 * onActivityCreated binds the views, wires the adapter as the list's refresh/load-more listener
 * and registers the fragment as the CMFormCycleList listener. Loaded data comes back through
 * OnUpdateDataFinish, which ends the loading state and updates the top bar; add/end results come
 * back through OnRequestFinish, which triggers a fresh reload.
 */
package com.soldenor.mlplayer.teachform;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMFormCycleList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFormCycleItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

public class CMFormResultFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener
{
	String mTitle = "";
	String mCycleId;
	String mActivityId;
	String mStuId;
	@Nullable
	LinearLayout toplayout;
	@Nullable
	LinearLayout addlayout;
	@Nullable
	LinearLayout completelayout;
	@Nullable
	XRecyclerView list;

	/**
	 * The adapter and the cycle list are only created when null, so a recreated view reuses the
	 * data already held by this fragment instance.
	 */
	RecyclerAdpater mAdapter;
	CMFormCycleList cycleList = null;

	/**
	 * These argument keys must match the ones read in onCreate, or the fields stay at their
	 * defaults.
	 */
	public static CMFormResultFragment newInstance(String activityid,String cycleid, String stuid, String title)
	{
		CMFormResultFragment fragment = new CMFormResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activityid", activityid);
		bundle.putString("cycleid", cycleid);
		bundle.putString("stuid", stuid);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			mStuId =bundle.getString("stuid");
			mTitle = bundle.getString("title");
			mActivityId = bundle.getString("activityid");
			mCycleId = bundle.getString("cycleid");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ui_form_result, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(mTitle);
		// getView is non-null here because onCreateView always returns the inflated layout.
		toplayout = getView().findViewById(R.id.toplayout);
		addlayout = getView().findViewById(R.id.addlayout);
		completelayout = getView().findViewById(R.id.completelayout);
		list = getView().findViewById(R.id.list);
		addlayout.setOnClickListener(listener);
		completelayout.setOnClickListener(listener);

		list.addItemDecoration(null);
		if (mAdapter == null)
		{
			mAdapter = new RecyclerAdpater();
		}
		list.setmIXListViewListener(mAdapter);
		list.setAdapter(mAdapter);

		if (cycleList == null)
		{
			cycleList = new CMFormCycleList();
		}
		// The fragment is passed twice, as the update listener and as the result listener, so both
		// loads and add/end requests report back here.
		cycleList.SetListener(this, this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the refresh until the view's message queue runs, so it starts after the
		// current resume pass.
		getView().post(new Runnable() {
			@Override
			public void run() {
				list.refreshData();
			}
		});
	}
	/**
	 * The top bar hides once the cycle list reports it is over; otherwise it shows only when the
	 * first cycle is finished, and with no cycles its visibility is left unchanged.
	 */
	private void initUI()
	{
		if(cycleList == null)
			return;
		if(cycleList.GetIsOver())
		{
			toplayout.setVisibility(View.GONE);
		}
		else
		{
			if(cycleList.size() == 0)
				return;
			TFormCycleItem tFormCycleItem = cycleList.get(0);
			toplayout.setVisibility(tFormCycleItem.GetIsFinish() ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void OnRequestFinish(int nWhat)
	{
		// The view can already be gone if the fragment left the screen before the request
		// returned, so nothing is touched then.
		if(getView() == null)
			return;
		getView().post(new Runnable() {
			@Override
			public void run() {
				list.refreshData();
			}
		});
	}
	/**
	 * Loading always stops and the result code is always reported, but the top bar is only
	 * recomputed on code 0.
	 */
	@Override
	public void OnUpdateDataFinish(int nWhat)
	{
		if(getView() == null)
			return;
		cancelWait();
		list.finishLoad(nWhat);
		if (nWhat == 0)
		{
			initUI();
		}

		showCallbackMsg(nWhat);
	}

	@Override
	public void OnUpdateDataProgress(int nProgress)
	{

	}

	/**
	 * Both dialogs cannot be dismissed by tapping outside, so the user must choose OK or cancel;
	 * only OK sends the add or end request for mActivityId.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.addlayout:
					DialogUtils.createAlertDialog(getActivity())
							.setMessage(R.string.add_desc)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									cycleList.ChangeFormCycleAdd(mActivityId);
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.setCancelable(false)
							.show();
					break;
				case R.id.completelayout:
					DialogUtils.createAlertDialog(getActivity())
							.setMessage(R.string.completed_desc)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									cycleList.ChangeFormCycleEnd(mActivityId);
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.setCancelable(false)
							.show();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Rows are the cycle items followed by one footer row, so the item count is always one more
	 * than the number of cycles.
	 */
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener
	{
		public static final int VIEW_TYPE_CONTENT = 1;
		public static final int VIEW_TYPE_BOTTOM = 2;

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{

			switch (viewType)
			{
				case VIEW_TYPE_CONTENT:
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formresult, parent, false);
					return new ResultListHolder(view);
				case VIEW_TYPE_BOTTOM:
					View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formresult_desc, parent, false);
					return new BottomListHolder(bottomView);
			}
			// Any unknown view type falls back to a normal cycle row.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formresult, parent, false);
			return new ResultListHolder(view);
		}

		@Override
		public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int ListPosition)
		{
			if(holder == null)
				return;
			if (holder instanceof ResultListHolder)
			{
				ResultListHolder viewHolder = (ResultListHolder)holder;
				final TFormCycleItem data = getItem(ListPosition);
				// The finished flag drives the selected state of both status views and the arrow,
				// and picks the status label; an empty finish date shows as "--".
				viewHolder.leftstatus.setSelected(data.GetIsFinish());
				viewHolder.rightstatus.setSelected(data.GetIsFinish());
				viewHolder.rightstatus.setText(data.GetIsFinish() ? getString(R.string.formlist_deal_name4) : getString(R.string.loadtocomplet));
				viewHolder.rightimg.setSelected(data.GetIsFinish());
				viewHolder.counts.setText(String.valueOf(data.GetCycleCount()));
				viewHolder.dealdate.setText(data.GetStartDate());
				viewHolder.completeddate.setText(TextUtils.isEmpty(data.GetFinishDate()) ? "--" : data.GetFinishDate());

				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Tapping a row opens the columns screen for that cycle's id, reusing this
						// screen's activity id, student id and title.
						CMColumnsFragment columnsFragment = CMColumnsFragment.newInstance(mActivityId,data.GetID(),mStuId, mTitle,"0");
						((BaseActivity)getActivity()).PushFragmentToDetails(columnsFragment);
					}
				});
			}
			else
			{
				BottomListHolder viewHolder = (BottomListHolder)holder;
				viewHolder.desc.setText(R.string.formresult_desc);
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			// Only the last position is the footer: with 3 cycles the count is 4, positions 0 to 2
			// are content and position 3 is the bottom row.
			if (position >= getItemCount() - 1)
			{
				return VIEW_TYPE_BOTTOM;
			}
			else
			{
				return VIEW_TYPE_CONTENT;
			}
		}

		/**
		 * Positions map straight to cycle indexes because the footer sits after every cycle.
		 */
		public TFormCycleItem getItem(int position)
		{
			return cycleList.get(position);
		}
		@Override
		public int getItemCount()
		{
			if (cycleList == null)
			{
				return 1;  //为空时候，显示脚底布局
			}
			return cycleList.size() + 1;
		}

		@Override
		public void onRefresh()
		{
			// A refresh requests the cycle list from the start for this activity, while onLoadMore
			// asks for the next page.
			cycleList.RequestFormCycleList(mActivityId);
		}

		@Override
		public void onLoadMore()
		{
			cycleList.RequestMore();
		}

		@Override
		public boolean hasMore()
		{
			// Paging continues until the cycle list reports its end.
			return !cycleList.IsEnd();
		}
	}

	/**
	 * Looks up the row's views once so that binding only sets their values.
	 */
	public static class ResultListHolder extends XRecyclerView.ViewHolder
	{
		TextView counts = null;
		TextView dealdate = null;
		TextView completeddate = null;
		TextView rightstatus = null;
		View leftstatus = null;
		View rightimg = null;
		public ResultListHolder(View itemView)
		{
			super(itemView);
			counts = itemView.findViewById(R.id.counts);
			dealdate = itemView.findViewById(R.id.dealdate);
			completeddate = itemView.findViewById(R.id.completeddate);
			rightstatus = itemView.findViewById(R.id.rightstatus);
			leftstatus = itemView.findViewById(R.id.leftstatus);
			rightimg = itemView.findViewById(R.id.rightimg);
		}
	}

	/**
	 * Holds the footer's text view, which is always filled with the same description string.
	 */
	public static class BottomListHolder extends XRecyclerView.ViewHolder
	{
		TextView desc = null;
		public BottomListHolder(View itemView)
		{
			super(itemView);
			desc = itemView.findViewById(R.id.desc);
		}
	}
}
