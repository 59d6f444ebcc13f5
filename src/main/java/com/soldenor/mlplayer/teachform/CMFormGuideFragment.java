/*
 * Shows the guide screen for one form task and decides which screen comes next. onCreate reads the
 * arguments, onResume asks CMFormDetail for the detail, and OnUpdateDataFinish takes its first
 * item as mItem, refreshes the list and calls initUI, which sets the button label and two flags.
 * One adapter class draws both the outer list and the nested category lists. The button's click,
 * and an OK result from a dialog, use mItem and those flags to open a tutor choice, the result
 * screen or the column list, after saving mItem in the shared CMGlobal form data.
 */
package com.soldenor.mlplayer.teachform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMFormDetail;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFormDetailCategoryItem;
import com.soldenor.mlplayer.business.TFormDetailItem;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 表单教导
 */
public class CMFormGuideFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
	/**
	 * Passed with each dialog started for a result; onFragmentResult does not check it and acts on
	 * any OK result.
	 */
	public static final int TEACHER_GUIDE_REQUEST_CODR = 112;

	/**
	 * Stores each value in the Bundle under a fixed key that onCreate reads back, so both must use
	 * the same key strings.
	 */
	public static CMFormGuideFragment newInstance(String proId, String taskId, String formId, String clomnId,
			String StudentId, String title, String status) {
		CMFormGuideFragment fragment = new CMFormGuideFragment();
		Bundle args = new Bundle();
		args.putString("pid", proId);
		args.putString("taskid", taskId);
		args.putString("formid", formId);
		args.putString("clomunid", clomnId);
		args.putString("stuid", StudentId);
		args.putString("title", title);
		args.putString("status", status);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores only the activity id besides project, task and title; onCreate then sets the form,
	 * column, student and status fields to "".
	 */
	public static CMFormGuideFragment newInstance(String proId, String taskId,
												   String activityid, String title) {

		CMFormGuideFragment fragment = new CMFormGuideFragment();
		Bundle args = new Bundle();
		args.putString("pid",proId);
		args.putString("taskid", taskId);
		args.putString("activityid", activityid);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Starts as "" so RequestFormDetail never gets null, even without arguments.
	 */
	String mActivityID = "";
	String mFormId;
	String mClumonId;
	String mStuId;
	String mTitle;
	String mStatus;
	String mProId;
	String mTaskId;

	private CMFormDetail mDetail;
	XRecyclerView guidelist;
	RecyclerAdpater mAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing keys become "", but if there are no arguments at all, every field except
		// mActivityID stays null.
		Bundle args = getArguments();
		if (args != null) {
			mFormId = args.getString("formid", "");
			mClumonId = args.getString("clomunid", "");
			mStuId = args.getString("stuid", "");
			mTitle = args.getString("title", "");
			mStatus = args.getString("status", "");
			mProId = args.getString("pid", "");
			mTaskId = args.getString("taskid", "");
			mActivityID = args.getString("activityid", "");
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

		guidelist = (XRecyclerView)getView().findViewById(R.id.guidelist);
		guidelist.addItemDecoration(null);

		// Reuses an adapter and detail already held by this fragment instead of replacing them if
		// the view is created again.
		if (mAdapter == null) {
			mAdapter = new RecyclerAdpater(RecyclerAdpater.VIEW_TYPE_FORMLIST);
		}

		if (mDetail == null) {
			mDetail = new CMFormDetail();
		}

		// Makes this fragment receive OnUpdateDataFinish for each request.
		mDetail.SetListener(this);

		// The adapter also handles the list's refresh and load-more calls.
		guidelist.setmIXListViewListener(mAdapter);
		guidelist.setAdapter(mAdapter);

		choose = (TextView)getView().findViewById(R.id.choose);
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mItem is only set after the first successful load, so clicks before that do
				// nothing.
				if (mItem == null){
					return;
				}
				// Saved before opening the next screen; it is cleared again each time this view is
				// set up.
				CMGlobal.getInstance().cmFormGuaideData.myFormItem = mItem;

				// 0 and 1 start the task and 2 replaces a rejected tutor; other values do nothing.
				switch (mItem.GetHasChoostutor()) {
				case 0:{

					BaseFragment fragment;
					// Set by initUI when any category is filled in by someone other than the
					// student.
					if (isNeedSelectTutor) {
						fragment = CMTeacherChooseFragment.newInstance(mActivityID, mProId,
								mTaskId, mTitle);
					} else {
						fragment = CMFormResultFragment.newInstance(mActivityID, mItem.GetCurrentCycleID(),
								mStuId, mItem.GetFormTitle());
					}
					((BaseActivity) (getActivity())).startDialogFragmentForResult(fragment,
							TEACHER_GUIDE_REQUEST_CODR, CMFormGuideFragment.this);
					break;
				}
				case 1:{
					BaseFragment fragment;
					// Cycle forms go to the result screen and the rest to the column list, with
					// "0" as the last argument.
					if (mItem.GetCycleable()) {
						fragment = CMFormResultFragment.newInstance(mActivityID, mItem.GetCurrentCycleID(),
								mStuId, mItem.GetFormTitle());
                    } else {
						fragment = CMColumnsFragment.newInstance(mActivityID, mItem.GetCurrentCycleID(),
								mStuId, mItem.GetFormTitle(),"0");
                    }
					((BaseActivity) (getActivity()))
							.PushFragmentToDetails(fragment);
					break;
				}
				case 2:{
					BaseFragment fragment;
					// Passes the item's project, the rejected column record and the rejected tutor
					// type, so the new choice covers the rejected tutor's place.
					fragment = CMTeacherChooseFragment.newInstance(mActivityID,mItem.GetProjectID(), mItem.GetRejectColumnrecordID(), mItem.GetRejectTutorTypeID(),mTaskId, mTitle, "1");
					((BaseActivity) (getActivity())).startDialogFragmentForResult(fragment,
								TEACHER_GUIDE_REQUEST_CODR, CMFormGuideFragment.this);
					break;
				}
				default:
					break;
				}

			}
		});

		CMGlobal.getInstance().cmFormGuaideData.myFormItem = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting puts the request on the view's queue, so it runs after onResume returns, and
		// again on every resume, so the data is reloaded after returning from the next screen.
		getView().post(new Runnable() {
			@Override
			public void run() {
				mDetail.RequestFormDetail(mActivityID);
			}
		});
	}

	public static class GUideTitleHolder extends XRecyclerView.ViewHolder {

		TextView guidetitle = null;
		public GUideTitleHolder(View itemView) {
			super(itemView);
			guidetitle = (TextView) itemView.findViewById(R.id.guidetitle);
		}
	}

	public static class GUideListHolder extends XRecyclerView.ViewHolder {
		TextView title;
		TextView cycleenable = null;
		RecycleViewNoScroll list = null;

		public GUideListHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			cycleenable = (TextView) itemView.findViewById(R.id.cycleenable);
			list = (RecycleViewNoScroll) itemView.findViewById(R.id.list);
			list.setLayoutManager(new LinearLayoutManager(itemView
					.getContext(), LinearLayoutManager.VERTICAL, false));
		}
	}

	public static class ClownListHolder extends XRecyclerView.ViewHolder {
		TextView nums;
		TextView clowntitle;
		TextView clownteacher = null;

		public ClownListHolder(View itemView) {
			super(itemView);
			nums = (TextView) itemView.findViewById(R.id.nums);
			clowntitle = (TextView) itemView.findViewById(R.id.clowntitle);
			clownteacher = (TextView) itemView.findViewById(R.id.clownteacher);
		}
	}

	public static class RefuseHolder extends XRecyclerView.ViewHolder {
		SimpleDraweeView icon;
		TextView refusetime;
		TextView refusestatus;
		TextView refusename;
		TextView refusedepart;
		TextView refuseteacher;

		public RefuseHolder(View itemView) {
			super(itemView);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
			refusetime = (TextView) itemView.findViewById(R.id.refusetime);
			refusestatus = (TextView) itemView.findViewById(R.id.refusestatus);
			refusename = (TextView) itemView.findViewById(R.id.refusename);
			refusedepart = (TextView) itemView.findViewById(R.id.refusedepart);
			refuseteacher = (TextView) itemView.findViewById(R.id.refuseteacher);
		}
	}
    TFormDetailItem mItem;
	SimpleDraweeView icon;
	TextView  choose,refusestatus ,refusename ,	refusedepart ,
			refuseteacher ,	refusetime;

	boolean isNeedSelectTutor=false;
	boolean isShowRefuseLayout=false;

	/**
	 * Runs after each successful load, so the title, task id and flags follow the newest data.
	 */
	private void initUI() {
		if (mItem == null){
			return;
		}

		setTitle(mItem.GetTaskTitle());
		// Keeps a task id from the arguments and only falls back to the item's id when it is
		// empty.
		if (TextUtils.isEmpty(mTaskId)){
			mTaskId=mItem.GetTaskID();
		}
		// Stops at the first category whose filler type lacks the student flag; for filler types
		// "student" then "tutor", the second one sets the flag. The flag is never set back to
		// false here.
		for (int i = 0; i < mItem.GetItemCount(); i++) {
			if (!((TFormDetailCategoryItem)mItem.GetItem(i)).GetFillerType().contains(getString(R.string.form_flag_student))){
				isNeedSelectTutor=true;
				break;
			}
		}

		choose.setVisibility(View.VISIBLE);
		// Only state 2 shows the rejection row and the change-tutor label.
		switch (mItem.GetHasChoostutor()) {
			case 0:
			case 1:{
				isShowRefuseLayout=false;
				choose.setText(R.string.starttask);
				break;
			}
			case 2:{
				isShowRefuseLayout=true;
				choose.setText(R.string.teacher_choose_change);
				break;
			}
			default:
				isShowRefuseLayout=false;
				choose.setText(R.string.starttask);
				break;
		}


	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (mItem == null){
				return;
			}
			//如果不是周期表单跳转到栏目列表界面
			BaseFragment fragment;
			// Same choice as the click's case 1, made once a dialog returns OK.
			if (mItem.GetCycleable()) {
				fragment = CMFormResultFragment.newInstance(mActivityID, mItem.GetCurrentCycleID(),
																			mStuId, mItem.GetFormTitle());
			} else {
				fragment = CMColumnsFragment.newInstance(mActivityID, mItem.GetCurrentCycleID(),
												mStuId, mItem.GetFormTitle(),"0");
			}
			((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
		}
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		// The reply can arrive after the view is gone, so nothing is touched then.
		if (getView() == null) {
			return;
		}
		cancelWait();
		// Only result 0 updates mItem and the screen; any other result just ends the load and
		// shows its message.
		if (result == 0) {
			if (mDetail.size() != 0) {
				// mAdapter.getItem(0) reads mDetail.get(0), the first detail entry.
				mItem = (TFormDetailItem) mAdapter.getItem(0);
			}
			mAdapter.notifyDataSetChanged();
			initUI();
		}
		guidelist.finishLoad(result);

		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataProgress(int present) {

	}

	@Override
	public void onDestroy() {
		// Cancels any open request and drops the listener so a late reply cannot reach this
		// destroyed fragment.
		if (mDetail != null) {
			mDetail.Cancel();
			mDetail.SetListener(null);
			mDetail = null;
		}

		if (guidelist != null) {
			guidelist.setAdapter(null);
			guidelist = null;
		}

		isNeedSelectTutor=false;

		super.onDestroy();
	}

	/**
	 * Works in two modes: VIEW_TYPE_FORMLIST for the outer list (header, detail items, optional
	 * rejection row) and VIEW_TYPE_CLOWNLIST for the categories of one item.
	 */
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements
														   XRecyclerView.IXListViewListener {

		public static final int VIEW_TYPE_FORMLIST_GUIDE = 1;
		public static final int VIEW_TYPE_FORMLIST = 2;
		public static final int VIEW_TYPE_CLOWNLIST = 3;
		public static final int VIEW_TYPE_REFUSE = 4;

		private int currentType = VIEW_TYPE_FORMLIST;
		CMCatItem mItems;

		public RecyclerAdpater(int type) {
			currentType = type;
		}

		public RecyclerAdpater(int type, CMCatItem items) {
			this(type);
			mItems = items;
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			switch (viewType) {
				case VIEW_TYPE_FORMLIST_GUIDE: {
					View uView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.li_guideform_title, parent, false);
					return new GUideTitleHolder(uView);
				}
				case VIEW_TYPE_CLOWNLIST: {
					View uView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.li_formguide_second, parent, false);
					return new ClownListHolder(uView);
				}
				case VIEW_TYPE_FORMLIST: {
					View uView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.li_formguide, parent, false);
					return new GUideListHolder(uView);
				}
				case VIEW_TYPE_REFUSE: {
					View uView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.li_formguide_refuse, parent, false);
					return new RefuseHolder(uView);
				}
				default: {
					break;
				}
			}

			// Any unknown view type falls back to a category row.
			View uView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.li_formguide_second, parent, false);
			return new ClownListHolder(uView);

		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			if (holder == null) {
				return;
			}

			if (holder instanceof GUideTitleHolder) {
				((GUideTitleHolder) holder).guidetitle.setText(getText(R.string.form_guide_desc));
			} else if (holder instanceof GUideListHolder) {
				// Row 0 is the guide header, so position 1 maps to detail item 0.
				TFormDetailItem item = getItem(position - 1);
				((GUideListHolder) holder).title.setText(item.GetFormTitle());
				((GUideListHolder) holder).cycleenable.setText(mItem.GetCycleable()?
						getString(R.string.form_cycle_more):getString(R.string.form_cycle_single));
				// Each form row gets its own nested adapter over that item's categories.
				if (item != null && item.GetItemCount() > 0) {
					((GUideListHolder) holder).list
							.setAdapter(new RecyclerAdpater(
									VIEW_TYPE_CLOWNLIST, item));
				}
			} else if (holder instanceof ClownListHolder) {
				// Nested lists have no header, so the position indexes mItems directly and is
				// shown from 1.
				CMItem item = mItems.GetItem(position);

				if (!(item instanceof TFormDetailCategoryItem)) {
					return;
				}
				TFormDetailCategoryItem citem = (TFormDetailCategoryItem) item;

				((ClownListHolder) holder).nums.setText(String
						.valueOf(position + 1));
				((ClownListHolder) holder).clowntitle.setText(citem
						.GetTitle());
				((ClownListHolder) holder).clownteacher.setText(citem
						.GetFillerType());
			}else if (holder instanceof RefuseHolder) {
				RefuseHolder viewHolder = (RefuseHolder) holder;
				viewHolder.icon.setImageURI(mItem.GetRejectTutorHeadImage());
				viewHolder.refusetime.setText(getString(R.string.refuse_timen,mItem.GetRejectDate()));
				viewHolder.refusename.setText(mItem.GetRejectTutorName());
				viewHolder.refusedepart.setText(mItem.GetRejectTutorDepartment());
				viewHolder.refuseteacher.setText(mItem.GetRejectTutorType());
			}

		}

		@Override
		public int getItemCount() {
			// Nested adapters also read the fragment's mDetail, so every list is empty once
			// onDestroy has cleared it.
			if (mDetail == null) {
				return 0;
			}

			if (currentType == VIEW_TYPE_FORMLIST) {

				if (isShowRefuseLayout){
					// With one detail item and the rejection row shown, the count is 3: header,
					// item and rejection row.
					return mDetail.size() + 2;
				}

				return mDetail.size() + 1;
			} else if (currentType == VIEW_TYPE_CLOWNLIST) {
				if (mItems == null) {
					return 0;
				}
				return mItems.GetItemCount();
			}

			return 0;
		}

		public TFormDetailItem getItem(int pos) {
			if (mDetail == null) {
				return null;
			}

			if (mDetail.size() == 0) {
				return null;
			}

			return mDetail.get(pos);
		}

		@Override
		public int getItemViewType(int position) {

			if (currentType == VIEW_TYPE_FORMLIST) {
				if (position == 0) {
					return VIEW_TYPE_FORMLIST_GUIDE;
				} else {
					// The rejection row, when shown, is always the last position.
					if (isShowRefuseLayout && position == getItemCount() - 1) {
						return VIEW_TYPE_REFUSE;
					}

					return currentType;
				}
			}

			return currentType;
		}

		@Override
		public void onRefresh() {
			// Refreshing asks again for the same activity; the reply arrives through
			// OnUpdateDataFinish.
			mDetail.RequestFormDetail(mActivityID);
		}

		@Override
		public void onLoadMore() {
			mDetail.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// More items can be loaded until CMFormDetail reports its end.
			return !mDetail.IsEnd();
		}

	}
}
