/*
 * Shows a list of instructor categories, each with a nested list of teachers, and lets the user
 * pick one teacher per category before submitting. onActivityCreated builds the outer adapter,
 * registers it as the list's refresh listener and posts a refresh; the adapter's onRefresh asks
 * cmMissionTeacherList for data, and OnUpdateDataFinish recounts teachers and shows or hides the
 * submit button. The outer adapter and every nested per-category adapter share one selection map,
 * chooseList, keyed by category position. Submitting calls Commit or ReselectTutor depending on
 * mIsFrom, and a result of 0 in OnRequestFinish sets RESULT_OK and closes the screen.
 */
package com.soldenor.mlplayer.teachform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMissionTeacherList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMissionTeacherCateItem;
import com.soldenor.mlplayer.business.TMissionTeacherItem;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.HashMap;

public class CMTeacherChooseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {

	/**
	 * Passed when opening the add-teacher dialog; onFragmentResult does not check it, so any
	 * RESULT_OK result triggers a reload.
	 */
	public final static int TEACHER_CHOOSE_REQUEST_CODR = 111;
	private CMMissionTeacherList cmMissionTeacherList;
	RecyclerAdpater mAdapter;
	XRecyclerView guidelist;
	TextView choose;
	String mActivityId = "";
	String mProId = "";
	String mTaskId = "";
	String mTitle = "";
	String mInstructId = "";
    String mRejectrecordId = "";
	/**
	 * "1" selects the reselect path in both onRefresh and the submit click; any other value,
	 * including this default, uses RequestList and Commit.
	 */
	String mIsFrom = "0";

	/**
	 * Normal-selection factory: it sets no instructid, rejectrecordid or isfrom, so onCreate
	 * leaves them at "" and "0".
	 */
	public static CMTeacherChooseFragment newInstance(String activityid, String pid, String taskid, String title) {
		CMTeacherChooseFragment fragment = new CMTeacherChooseFragment();
		Bundle args = new Bundle();
		args.putString("activityid", activityid);
		args.putString("pid", pid);
		args.putString("taskid", taskid);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

    //重选
    public static CMTeacherChooseFragment newInstance(String activityid, String pid,String rejectrecordid, String instructId, String taskId, String title,String isFrom) {
        // Reselect factory; only when isFrom is "1" does the fragment load with RequestListForType
        // using instructId and submit with ReselectTutor using rejectrecordId.
        CMTeacherChooseFragment fragment = new CMTeacherChooseFragment();
        Bundle args = new Bundle();
        args.putString("activityid", activityid);
        args.putString("pid", pid);
        args.putString("rejectrecordid", rejectrecordid);
        args.putString("instructid", instructId);
        args.putString("taskid", taskId);
        args.putString("title", title);
        args.putString("isfrom", isFrom);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getString with a default also returns the default when a null value was stored,
		// so these fields never become null and mIsFrom.equals cannot throw.
		Bundle args = getArguments();
		if (args != null) {
			mProId = args.getString("pid", "");
			mTaskId = args.getString("taskid", "");
			mActivityId = args.getString("activityid", "");
			mTitle = args.getString("title", "");
			mInstructId = args.getString("instructid", "");
			mIsFrom = args.getString("isfrom", "0");
            mRejectrecordId = args.getString("rejectrecordid", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_formguide, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(getString(R.string.teacher_choose));
		guidelist = (XRecyclerView) getView().findViewById(R.id.guidelist);
		guidelist.addItemDecoration(null);
		// The null checks keep the adapter, selections and loaded list while this fragment
		// instance lives, so recreating the view does not discard choices already made.
		if (mAdapter == null) {
			mAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_CHOOSELIST);
		}
		if (chooseList == null) {
			chooseList = new HashMap<Integer, TMissionTeacherItem>();
		}
		guidelist.setmIXListViewListener(mAdapter);
		guidelist.setAdapter(mAdapter);

		if (cmMissionTeacherList == null) {
			cmMissionTeacherList = new CMMissionTeacherList();
		}
		// Registers this fragment for both listener interfaces; onDestroy detaches them again.
		cmMissionTeacherList.SetListener(this, this);
		choose = (TextView) getView().findViewById(R.id.choose);
		choose.setText(R.string.teacher_add);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Complete means one map entry per category and none cleared. With 3 categories
				// and choices at 0 and 2, size is 2, so the toast shows; after deselecting
				// category 0 the map is {0:null,1:a,2:b}, size 3, but containsValue(null) still
				// blocks submission.
				if (chooseList != null && chooseList.size() == cmMissionTeacherList.size() && !chooseList.containsValue(null)) {
					if(mIsFrom.equals("1")){
                        cmMissionTeacherList.ReselectTutor(mActivityId,mProId,mTaskId,mRejectrecordId);
                    }else{
                        cmMissionTeacherList.Commit(mActivityId, mProId, mTaskId);
                    }
				} else {
					toastShow(R.string.form_choose_nofinish);
				}
			}
		});
		// Pull-to-refresh is off; loading happens only through the posted refreshData and after a
		// successful add-teacher result.
		guidelist.setRefreshEnable(false);
		// Posting defers the first load until the view is attached and laid out.
		getView().post(new Runnable() {
			public void run() {
				guidelist.refreshData();
			}
		});
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			guidelist.refreshData();
		}
	}

	/**
	 * Row for one category: a title, an empty hint, an add button and a non-scrolling nested list
	 * of that category's teachers.
	 */
	public static class ChooseHolder extends XRecyclerView.ViewHolder {
		TextView title;
		TextView emptyLayout = null;
		ImageView addteacher = null;
		RecycleViewNoScroll list = null;

		public ChooseHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			emptyLayout = (TextView) itemView.findViewById(R.id.emptyLayout);
			addteacher = (ImageView) itemView.findViewById(R.id.addteacher);
			list = (RecycleViewNoScroll) itemView.findViewById(R.id.list);
			list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
		}
	}

	/**
	 * Key is the category's position in cmMissionTeacherList; value is the chosen teacher, or null
	 * after the user deselects, so an entry can exist with no choice.
	 */
	HashMap<Integer, TMissionTeacherItem> chooseList = null;

	public static class TeacherListHolder extends XRecyclerView.ViewHolder {
		ImageButton choosebtn = null;
		SimpleDraweeView icon = null;
		TextView org;
		TextView name;
		TextView depart = null;
		View diviler = null;

		public TeacherListHolder(View itemView) {
			super(itemView);
			choosebtn = (ImageButton) itemView.findViewById(R.id.choosebtn);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
			org = (TextView) itemView.findViewById(R.id.org);
			name = (TextView) itemView.findViewById(R.id.name);
			depart = (TextView) itemView.findViewById(R.id.depart);
			diviler = itemView.findViewById(R.id.diviler);
		}
	}

	public static class EmptyHolder extends XRecyclerView.ViewHolder {

		public EmptyHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * True when every category has zero teachers; then the submit button is hidden.
	 */
	boolean isShowEmpty = false;

	/**
	 * Used in two roles: as the outer adapter with one row per category, and as a nested adapter
	 * built with a category and its position, listing that category's teachers.
	 */
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
			implements XRecyclerView.IXListViewListener {

		public static final int VIEW_TYPE_CHOOSELIST = 1;
		public static final int VIEW_TYPE_TEACHERLIST = 2;
		public static final int VIEW_TYPE_EMPTY = 3;
		private int currentType = 1;

		public RecyclerAdpater(int type) {
			currentType = type;
		}

		/**
		 * Category index this nested adapter reads and writes in chooseList.
		 */
		int currentdPosition = 0;
		CMCatItem mItems;

		public RecyclerAdpater(int type, CMCatItem items, int position) {
			this(type);
			mItems = items;
			currentdPosition = position;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row in one adapter has the same type, the one given to its constructor.
			return currentType;
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
				case VIEW_TYPE_EMPTY:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_choose_empty, parent, false);
					return new EmptyHolder(view);
				case VIEW_TYPE_CHOOSELIST:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_teachchoose, parent, false);
					return new ChooseHolder(view);
				case VIEW_TYPE_TEACHERLIST:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_choose_teacher, parent, false);
					return new TeacherListHolder(view);
			}
			// Unknown types fall back to a category row.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_teachchoose, parent, false);
			return new ChooseHolder(view);
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
			if (holder == null)
				return;
			if (holder instanceof ChooseHolder) {
				final ChooseHolder cholder = (ChooseHolder) holder;
				final TMissionTeacherCateItem item = cmMissionTeacherList.get(position);
				if (item != null) {
					cholder.title.setText(item.GetInstructor());
					// A fresh nested adapter is built on every bind, so the teacher rows always
					// reflect the current chooseList.
					cholder.list.setAdapter(new RecyclerAdpater(VIEW_TYPE_TEACHERLIST, item, position));
					cholder.addteacher.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the teacher picker for this category's ID as a dialog; its
							// result returns to onFragmentResult.
							CMChooseListFragment fragment = CMChooseListFragment.newInstance(mProId, mTaskId,
									item.GetID());
							((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, TEACHER_CHOOSE_REQUEST_CODR, CMTeacherChooseFragment.this);
						}
					});
					if (item.GetItemCount() == 0) {
						cholder.emptyLayout.setVisibility(View.VISIBLE);
					} else {
						cholder.emptyLayout.setVisibility(View.GONE);
					}
				}
				// The last category row gets a bottom padding of dimen120, every other row none.
				holder.itemView.setPadding(
						getResources().getDimensionPixelOffset(R.dimen.padding_normal),
						getResources().getDimensionPixelOffset(R.dimen.padding_normal),
						getResources().getDimensionPixelOffset(R.dimen.padding_normal),
						(position == getItemCount() - 1) ? getResources().getDimensionPixelOffset(R.dimen.dimen120) : 0);
			} else if (holder instanceof TeacherListHolder) {
				CMItem item5 = mItems.GetItem(position);
				if (item5 instanceof TMissionTeacherItem) {
					final TMissionTeacherItem item = (TMissionTeacherItem) item5;
					final TeacherListHolder holder4 = (TeacherListHolder) holder;
					// Cleared first because recycled holders may still show a previous row's
					// state.
					holder4.choosebtn.setSelected(false);
					if (chooseList != null && chooseList.size() != 0) {
						TMissionTeacherItem item3 = chooseList.get(currentdPosition);
						// Selection is matched by teacher ID, and a match is also marked checked
						// in the model for this category and row.
						if (item3 != null && item3.GetID().equals(item.GetID())) {
							holder4.choosebtn.setSelected(true);
							cmMissionTeacherList.SetChecked(currentdPosition, position, true);
						} else
							holder4.choosebtn.setSelected(false);
					}
					holder4.name.setText(item.GetName() + "(" + item.GetJobNumber() + ")");
					holder4.depart.setText(item.GetDepartment());
					holder4.icon.setImageURI(item.GetImage());
					holder4.org.setText(item.GetPostStation());
					holder4.diviler.setVisibility(position == mItems.GetItemCount() - 1 ? View.GONE : View.VISIBLE);
					// Row click: with no choice it selects this teacher; on the chosen teacher it
					// clears the choice to null; on another teacher it switches to this one.
					holder4.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TMissionTeacherItem item2 = chooseList.get(currentdPosition);
							if (item2 == null) {
								chooseList.put(currentdPosition, item);
							} else if (item2.GetID().equals(item.GetID())) {
								chooseList.put(currentdPosition, null);
							} else
								chooseList.put(currentdPosition, item);
							// Rebinds only this category's nested list.
							notifyDataSetChanged();
						}
					});
					// Button click toggles only between null and this teacher: if a different
					// teacher is chosen, pressing this button clears the choice instead of
					// switching.
					holder4.choosebtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TMissionTeacherItem item2 = chooseList.get(currentdPosition);
							if (item2 == null) {
								chooseList.put(currentdPosition, item);
							} else
								chooseList.put(currentdPosition, null);
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public int getItemCount() {
			if (cmMissionTeacherList == null)
				return 0;
			if (currentType == VIEW_TYPE_CHOOSELIST)
				return cmMissionTeacherList.size();
			if (currentType == VIEW_TYPE_TEACHERLIST) {
				if (mItems == null)
					return 0;
				return mItems.GetItemCount();
			}
			return 0;
		}

		@Override
		public void onRefresh() {
			if(mIsFrom.equals("1")){
                cmMissionTeacherList.RequestListForType(mProId,mInstructId);
            }else{
                cmMissionTeacherList.RequestList(mProId, mTaskId);
            }
		}
		@Override
		public void onLoadMore() {
			cmMissionTeacherList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return !cmMissionTeacherList.IsEnd();
		}
	}

	@Override
	public void OnUpdateDataProgress(int total) {

	}

	/**
	 * Result 0 is success: the host receives RESULT_OK and the screen closes; showCallbackMsg runs
	 * for every result, including 0.
	 */
	@Override
	public void OnRequestFinish(int result) {
		if (result == 0) {
			getActivity().setResult(Activity.RESULT_OK);
			toastShow(R.string.select_success);
			finish();
		}
		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		// Loads may finish after the view is gone; without this guard the list and button calls
		// below would fail.
		if (getView() == null)
			return;
		guidelist.finishLoad(EmptyType.TUTOR, result);
		// Only results 0 and 4 recount teachers over all categories; for counts 0 and 0 across two
		// categories, co is 0 and the button hides.
		if (result == 0 || result == 4) {
			if (cmMissionTeacherList != null) {
				int co = 0;
				for (int i = 0; i < cmMissionTeacherList.size(); i++) {
					TMissionTeacherCateItem c = cmMissionTeacherList.get(i);
					co += c.GetItemCount();
				}
				if (co == 0) {
					isShowEmpty = true;
				} else
					isShowEmpty = false;
				mAdapter.notifyDataSetChanged();
			}
		}
		// Applied for any result, using the most recently computed isShowEmpty.
		if (isShowEmpty) {
			choose.setVisibility(View.GONE);
		} else
			choose.setVisibility(View.VISIBLE);
		showCallbackMsg(result);
	}

	@Override
	public void onDestroy() {
		if (cmMissionTeacherList != null) {
			cmMissionTeacherList.Cancel();
			cmMissionTeacherList.SetListener(null, null);
			cmMissionTeacherList = null;
		}
		if (guidelist != null) {
			guidelist.setAdapter(null);
			guidelist = null;
		}
		if (chooseList != null) {
			chooseList.clear();
			chooseList = null;
		}
		super.onDestroy();
	}
}
