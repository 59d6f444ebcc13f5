/*
 * Shows a tabbed screen of tutor check items. MyAdapter reads string resource ids from the
 * tab_tutor_check array and builds one CMTutorCheckListInnerFragment per id, and the outer
 * fragment binds these pages to a ViewPager and a SmartTabLayout. Each inner page uses its id as
 * nType to request either unchecked or checked items from CMTutorCheckList. Requests are filtered
 * by the project picked in a NiceSpinner, which is filled from CMTutorProjectList, and by the
 * search text. The list is refreshed on resume, on tab selection, on the query button and after a
 * successful reject, and the results arrive through the IMCommon listener callbacks.
 */
package com.soldenor.mlplayer.tutor;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTutorCheckList;
import com.soldenor.mlplayer.business.CMTutorProjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTutorCheckItem;
import com.soldenor.mlplayer.teachform.CMColumnsFragment;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class CMTutorCheckListFragment extends BaseFragment {
	private MyAdapter		mMyAdapter = null;
	/**
	 * Index of the last selected page, updated by the page change listener; it lives on the
	 * fragment instance, so a recreated view reopens the same tab through setCurrentItem.
	 */
	private int				mCurCheckPosition = 0;
	private SmartTabLayout	rbgTab = null;
	private ViewPagerCustom	mViewPager = null;
	
	/**
	 * The title goes into the arguments; a missing or empty title makes onActivityCreated fall
	 * back to R.string.tutor.
	 */
	public static CMTutorCheckListFragment newInstance(String title)
	{
		CMTutorCheckListFragment fragment = new CMTutorCheckListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		fragment.setArguments(bundle);				
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pages are child fragments of this fragment; the adapter is built once per instance, so
		// its cached page list outlives view recreation.
		mMyAdapter = new MyAdapter(getChildFragmentManager());
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater,
							@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ui_examcenter, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null here, so instances need to come from newInstance or this
		// line throws.
		if (TextUtils.isEmpty(getArguments().getString("title"))) {
			setTitle(getString(R.string.tutor));
		} else {
			setTitle(getArguments().getString("title"));
		}

		setMenu(R.menu.menu_commit);
		// The commit menu item is reused as a "my student" entry; the toolbar may be absent, hence
		// the guard.
		if (mToolbar != null) {
			mToolbar.getMenu().findItem(R.id.menu_commit).setTitle(R.string.my_student);
		}
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				((BaseActivity)getActivity()).PushFragmentToDetails(CMTutorMyStudentListFragment.newInstance(getString(R.string.my_student)));
				return true;
			}
		});

		// A back arrow is shown only when hosted outside the main UI activity.
		if (!(getActivity() instanceof CMMainUI)) {
			setLeftBack();
		}
		
		rbgTab = getView().findViewById(R.id.radiogroup);
		mViewPager = getView().findViewById(R.id.contentViewPagerExam);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}

			@Override
			public void onPageSelected(int position)
			{
				mCurCheckPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
		// The adapter has to be set before setCurrentItem, since the pager has no pages to select
		// without one, and before the tab strip is attached to the pager.
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(mCurCheckPosition);
		rbgTab.setViewPager(mViewPager);
		
		// With a single-entry tab array the tab strip is hidden and only that page is shown.
		if (mMyAdapter.getCount() == 1) {
			rbgTab.setVisibility(View.GONE);
		}
	}

	/**
	 * One list page per tab type; it receives list updates from CMTutorCheckList and the result of
	 * a reject request through the two listener interfaces.
	 */
	public static class CMTutorCheckListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener
	{
		/**
		 * Caches the views of one li_tutor row and hands the row click listener to the base
		 * holder.
		 */
		public static class TutorCheckHolder extends XRecyclerView.ViewHolder
		{
			public TextView projectTitle;
			public TextView taskTitle;
			public TextView formTitle;
			public TextView fieldTitle;
			public TextView startPersonPublishNum;
			public TextView firstPerson;
			public TextView startPerson;
			public TextView feedbackObject;
			public ViewGroup firstPersonLayout;
			public ViewGroup startPersonLayout;
			public ViewGroup operationLayout;
			public ViewGroup backBtn;
			public TextView add;
			
			public RelativeLayout taskTitle_layout, formTitle_layout, fieldTitle_layout;
			
			public TutorCheckHolder(View v, XRecyclerView.OnItemClickListener clickListener)
			{
				super(v);

				projectTitle = v.findViewById(R.id.projectTitle);
				taskTitle = v.findViewById(R.id.taskTitle);
				formTitle = v.findViewById(R.id.formTitle);
				fieldTitle = v.findViewById(R.id.fieldTitle);
				firstPerson = v.findViewById(R.id.firstPerson);
				startPerson = v.findViewById(R.id.startPerson);
				feedbackObject = v.findViewById(R.id.feedbackObject);
				startPersonPublishNum = v.findViewById(R.id.startPersonPublishNum);
				backBtn = v.findViewById(R.id.backBtn);
				firstPersonLayout = v.findViewById(R.id.firstPersonLayout);
				startPersonLayout = v.findViewById(R.id.startPersonLayout);
				operationLayout = v.findViewById(R.id.operationLayout);
				taskTitle_layout = v.findViewById(R.id.taskTitle_layout);
				formTitle_layout = v.findViewById(R.id.formTitle_layout);
				fieldTitle_layout = v.findViewById(R.id.fieldTitle_layout);

				setOnItemClickListener(clickListener);
			}
		}
		/**
		 * Serves rows from the enclosing fragment's mTutorCheckList and also acts as the
		 * XRecyclerView refresh and load-more listener.
		 */
		public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener
		{
			/**
			 * In the processed tab, items where GetIsteacher() is 1 open the student list built
			 * from the item's ids; all other processed items, and every item in other tabs, open
			 * the column form with mode "1".
			 */
			XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position)
				{
					TTutorCheckItem item = getItem(position);
					BaseFragment fragment = null;
					if (nType == R.string.processed) {
						if (item.GetIsteacher() == 1) {
							fragment = CMTutorMyStudentListFragment.newInstance(1, getString(R.string.tutor),
									item.GetStudentID(), item.GetID(), item.GetInstructorID(), item.GetProjectID(), item.GetTaskID(), item.GetFieldID(),
									item.GetFlag(), item.GetFieldTitle(), item.GetProjectTitle());
						} else {
							fragment = CMColumnsFragment.newInstance(item.GetActivityID(), item.GetCycleID(), item.GetStudentID(),
									item.GetFormTitle(), "1");
						}
					} else {
						fragment = CMColumnsFragment.newInstance(item.GetActivityID(), item.GetCycleID(), item.GetStudentID(), item.GetFormTitle(), "1");
					}
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}

			};
			
			public RecyclerAdpater()
			{
			}
			
			@Override
			public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				return new TutorCheckHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_tutor, parent, false),
						onItemClickListener);
			}
			
			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position)
			{
				// A null holder is ignored so binding does not throw.
				if (holder == null) {
					return;
				}
				final TTutorCheckItem item = getItem(position);
				
				// 第一个条目有顶部间距
				final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
				// Other positions get 0 explicitly because holders are recycled; a holder that
				// once bound row 0 would otherwise keep the extra margin.
				lp.topMargin = (position == 0) ? getResources().getDimensionPixelOffset(R.dimen.dimen10) : 0;
				final TutorCheckHolder h = (TutorCheckHolder)holder;
				h.projectTitle.setText(item.GetProjectTitle());
				h.taskTitle.setText(item.GetTaskTitle());
				h.taskTitle.setVisibility(TextUtils.isEmpty(item.GetTaskTitle()) ? View.GONE : View.VISIBLE);
				String formTitle = item.GetFormTitle();
				// The cycle suffix is appended to the form title and both spans cover only the
				// suffix, e.g. a 4-character title and 10-character suffix give spans over 4..14,
				// drawing the suffix light-coloured at 11dp.
				String cycleStr = getString(R.string.form_title2, item.GetCycleNum(), item.GetCycleDate());
				SpannableString spannableString = new SpannableString(formTitle + cycleStr);
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light)), formTitle.length(),
						formTitle.length() + cycleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new AbsoluteSizeSpan(11, true), formTitle.length(), formTitle.length() + cycleStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The styled suffix is shown only for cycleable items; otherwise the plain form
				// title is set.
				if (item.GetCycleable()) {
					h.formTitle.setText(spannableString);
				} else {
					h.formTitle.setText(formTitle);
				}
				h.formTitle_layout.setVisibility(TextUtils.isEmpty(item.GetFormTitle()) ? View.GONE : View.VISIBLE);
				h.fieldTitle.setText(item.GetFieldTitle());
				h.fieldTitle_layout.setVisibility(TextUtils.isEmpty(item.GetFieldTitle()) ? View.GONE : View.VISIBLE);
				// The job number, when present, is appended in parentheses, e.g. "Name(123)".
				h.firstPerson.setText(getString(R.string.first_edit_form, TextUtils.isEmpty(item.GetJobNumber()) ? item.GetFirstPerson() : (item.GetFirstPerson() + "(" + item.GetJobNumber() + ")")));
				// Every optional section is hidden first, then re-enabled per tab type, so
				// recycled holders do not keep the previous row's visibility.
				h.firstPersonLayout.setVisibility(View.GONE);
				h.startPersonLayout.setVisibility(View.GONE);
				h.operationLayout.setVisibility(View.GONE);
				h.backBtn.setVisibility(View.GONE);
				h.feedbackObject.setVisibility(View.GONE);
				h.startPersonPublishNum.setVisibility(View.GONE);
		        // The waiting tab shows the operation area, plus the first-person row and back
		        // button only when a first person is set; other tabs show the publisher and
		        // feedback details instead.
		        if (nType == R.string.Waiting_for_processing) {
					h.operationLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.GetFirstPerson())) {
						h.firstPersonLayout.setVisibility(View.VISIBLE);
						h.backBtn.setVisibility(View.VISIBLE);
					}
				} else {
					h.startPersonLayout.setVisibility(View.VISIBLE); 
					h.startPersonPublishNum.setText(getString(R.string.total_number, item.GetStartPersontotal()));
					// A non-zero GetIsteacher() shows the "myself" string as publisher instead of
					// the start person's name.
					StringBuilder sb = new StringBuilder(getString(R.string.publisher, item.GetIsteacher() == 0 ? item.GetStartPerson() : getString(R.string.myself)));
					if (!TextUtils.isEmpty(item.GetStartPersonInstructor())) {
						sb.append("(").append(item.GetStartPersonInstructor()).append(")");
					}
					h.startPerson.setText(sb.toString());
					sb = new StringBuilder(getString(R.string.feedback_object, item.GetFeedbackObject()));
					if (!TextUtils.isEmpty(item.GetFeedbackObjectInstructor())) {
						sb.append("(").append(item.GetFeedbackObjectInstructor()).append(")");
					}
					h.feedbackObject.setText(sb.toString());
					// The publish count appears only for items published by others with a non-zero
					// total.
					if (item.GetIsteacher() == 0 && item.GetStartPersontotal() != 0) {
						h.startPersonPublishNum.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(item.GetFeedbackObject())) {
						h.feedbackObject.setVisibility(View.VISIBLE);
					}
				}
				
				// The listener is set on every bind, even when the button is hidden. OK sends a
				// reject for this item's task detail and student, then shows a wait dialog whose
				// cancel aborts the request if it is still running; the outcome arrives in
				// OnRequestFinish.
				h.backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						DialogUtils.createAlertDialog(getActivity())
								.setMessage(R.string.comfirmgoback)
								.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (mTutorCheckList != null) {
											mTutorCheckList.RejectStudentForm(item.GetTaskDetailID(), item.GetStudentID());
										}
										startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog)
											{
												if (mTutorCheckList != null && mTutorCheckList.IsRunning()) {
													mTutorCheckList.Cancel();
												}
											}
										});
									}
								})
								.setNegativeButton(R.string.cancel, null)
								.setCancelable(false)
								.create().show();
					}
				});
			}

			/**
			 * Assumes mTutorCheckList is non-null; the list only asks for positions below
			 * getItemCount, which is 0 while the list is null.
			 */
			public TTutorCheckItem getItem(int position)
			{
				return mTutorCheckList.get(position);			
			}
					
			/**
			 * Picks the unchecked or checked request by tab type, filtered by the spinner's
			 * project id and the search text; results come back in OnUpdateDataFinish.
			 */
			@Override
			public void onRefresh()
			{
				if (mTutorCheckList != null) {
		            if(nType == R.string.Waiting_for_processing){
		            	mTutorCheckList.RequestNoCheckList(getProjectID(),eidt.getText().toString());
		            }else{
		            	 mTutorCheckList.RequestCheckedList(getProjectID(),eidt.getText().toString());
		            } 
				}
			}
			
			@Override
			public void onLoadMore()
			{
				// Paging continues only while the list reports it has not reached its end.
				if (hasMore()) {
					mTutorCheckList.RequestMore();
				}
			}
			
			@Override
			public boolean hasMore()
			{
				return (mTutorCheckList != null && !mTutorCheckList.IsEnd());
			}

			@Override
			public int getItemCount()
			{
				return (mTutorCheckList == null) ? 0 : mTutorCheckList.size();
			}
		}
		
		/**
		 * Created in onActivityCreated and dropped in onDestroy; the project list is created
		 * lazily by getProjectListData.
		 */
		private CMTutorCheckList	mTutorCheckList;
	    private CMTutorProjectList cmTutorProjectList;
		private XRecyclerView		mlistView	= null;
		private RecyclerAdpater		mAdapter = null;
		/**
		 * String resource id taken from the tab array; compared against R.string.processed and
		 * R.string.Waiting_for_processing to select request type and row layout.
		 */
		private int				nType = 0;
		/**
		 * True when the page was selected before its view and adapter existed, false once
		 * onSelected could refresh directly.
		 */
		private boolean			mNeedLoad = false;
		
		public static CMTutorCheckListInnerFragment newInstance(int type)
		{
			CMTutorCheckListInnerFragment fragment = new CMTutorCheckListInnerFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			nType = getArguments().getInt("type");
		}
		
		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater,
								@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.tutor_list, container, false);
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			// A recreated view reuses the existing list and adapter; the listener is reattached
			// each time because onDestroy clears it.
			if (mTutorCheckList == null) {
				mTutorCheckList = new CMTutorCheckList();
			}
			mTutorCheckList.SetListener(this, this);
			if (mAdapter == null) {
				mAdapter = new RecyclerAdpater();
			}

			eidt = (ClearEditText) getView().findViewById(R.id.eidt);
            spinnerContent = (NiceSpinner) getView().findViewById(R.id.spinnerContent);
            // The spinner starts empty with a hint until the project list has loaded.
            spinnerContent.attachDataSource(new ArrayList<String>());
            spinnerContent.setHint(getString(R.string.select_project));
            queryBtn = getView().findViewById(R.id.queryBtn);
            queryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mlistView != null){
                        mlistView.refreshData();
                    }
                }
            });

			mlistView = (XRecyclerView) getView().findViewById(R.id.list);
			mlistView.setmIXListViewListener(mAdapter);
            mlistView.removeItemDecoration();
            mlistView.setmIXListViewListener(mAdapter);
			mlistView.setAdapter(mAdapter);
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
            // The refresh is posted so it runs after onResume returns; the project list is then
            // requested if it is not loaded yet.
            getView().post(new Runnable() {
                @Override
                public void run()
                {
                    if (mlistView != null) {
                        mlistView.refreshData();
                    }

                }
            });
            getProjectListData();

		}
		
		@Override
		public void onDestroy()
		{
			
			// Pending requests are cancelled and listeners removed before the references are
			// cleared, so no callback reaches a destroyed fragment.
			if (mTutorCheckList != null) {
				mTutorCheckList.Cancel();
				mTutorCheckList.SetListener(null, null);
				mTutorCheckList = null;
			}
			
			if (cmTutorProjectList != null) {
				cmTutorProjectList.Cancel();
				cmTutorProjectList.SetListener(null);
				cmTutorProjectList = null;
			}
			super.onDestroy();
		}

        /**
         * Requests projects only while the project list is empty, so repeat calls from onResume
         * and OnUpdateDataFinish do nothing after a successful load. On result 0 the spinner gets
         * a placeholder at index 0 followed by the project names, so spinner index i maps to
         * project i-1.
         */
        private void getProjectListData() {
		    if(cmTutorProjectList == null){
                cmTutorProjectList = new CMTutorProjectList();
            }
            if(cmTutorProjectList.size() == 0){
                cmTutorProjectList.SetListener(new IMCommon.IMUpdateDataListener() {
                    @Override
                    public void OnUpdateDataFinish(int result) {
                        if(result == 0){
                            ArrayList<String> selPojectList = new ArrayList<>();
                            selPojectList.add(getString(R.string.select_project));
                            for(int i =0; i< cmTutorProjectList.size();i++){
                                selPojectList.add(cmTutorProjectList.get(i).GetName());
                            }
                            spinnerContent.attachDataSource(selPojectList);
                            spinnerContent.setSelectedIndex(0);
                            spinnerContent.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                                @Override
                                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                                    SelectPosition = position;
                                    // Choosing the placeholder blanks the spinner text in a posted
                                    // runnable, so the change runs after this selection callback
                                    // returns.
                                    if(SelectPosition == 0){
                                        getView().post(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                spinnerContent.setText("");
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void OnUpdateDataProgress(int progress) {

                    }
                });
                // The project request is posted to the view's queue rather than started inside
                // this call.
                getView().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        cmTutorProjectList.RequestProjectList();
                    }
                });
            }
        }

		
		@Override
		protected void onSelected()
		{
			// Refreshes right away when view and adapter exist; otherwise it only records that a
			// load is pending.
			if (getView() != null && mAdapter != null) {
				mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }

                    }
                });
			} else {
				mNeedLoad = true;
			}
		}
		
		@Override
		public void OnUpdateDataFinish(int result)
		{
			// Results arriving after the view is gone are ignored.
			if (getView() == null) return;
			cancelWait();
			mlistView.finishLoad(result);
			showCallbackMsg(result);
			// Retries the project list after each list load; this has no effect once projects are
			// loaded.
			getProjectListData();
		}
		
		@Override
		public void OnUpdateDataProgress(int progress)
		{
		}
		
		@Override
		public void OnRequestFinish(int result)
		{
			if (getView() == null) return;
			// Result 0 means the reject succeeded: a toast is shown and the list reloaded;
			// showCallbackMsg is called for every result.
			if (result == 0) {
				toastShow(R.string.goback_success);
		        getView().post(new Runnable() {
		            @Override
		            public void run()
		            {
		            	if (mlistView != null) {
		        			mlistView.refreshData();
		        		}

		            }
		        });
			}
			showCallbackMsg(result);
		}
        private ClearEditText eidt;
        private NiceSpinner   spinnerContent;
        private Button     queryBtn;
        private int SelectPosition = -1;//-1表示未选中
		

        /**
         * Maps the spinner index to a project id: 0 (placeholder) and -1 (nothing chosen) give "",
         * as does any index above the list size; e.g. index 2 with three projects returns the id
         * of project 1.
         */
        public String getProjectID() {
        	if (SelectPosition == 0) return "";
        	if (SelectPosition == -1 || SelectPosition < 0 || SelectPosition > cmTutorProjectList.size()) {
        		return "";
        	} else {
        		return cmTutorProjectList.get(SelectPosition -1).GetID();
        	} 
        }
	}
	
	/**
	 * One page per entry of tab_tutor_check; each entry's resource id serves both as page title
	 * and as the inner page's type.
	 */
	private class MyAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Integer>	ids = null;
		private ArrayList<Fragment> mFragments	= new ArrayList<Fragment>();
		
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
			// The typed array is recycled after the ids are copied; an entry without a resource id
			// yields 0.
			TypedArray array = getResources().obtainTypedArray(R.array.tab_tutor_check);
            int len = array.length();
            ids = new ArrayList<>();
            for (int i = 0; i < len; i++) {
            	ids.add(array.getResourceId(i, 0));
            }
            array.recycle();
		}
		
		private Fragment newItem(int position)
		{
			return CMTutorCheckListInnerFragment.newInstance(ids.get(position));
		}
		
		@Override  
		public Fragment getItem(int position)
		{
			// Created pages are cached by position; the list is padded with nulls so set() works,
			// e.g. position 2 on an empty list adds three nulls and then fills index 2.
			if (mFragments.size() > position) {
				Fragment fragment = mFragments.get(position);
				if (fragment != null)
					return fragment;
			}

			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment fragment = newItem(position);
			mFragments.set(position, fragment);

			return fragment;
		}
		
		@Override
		public int getCount()
		{
			return ids.size();
		}

		@Override  
        public CharSequence getPageTitle(int position)
		{
			// The title is the string of the same id that the page uses as its type.
			return getString(ids.get(position));  
		}
	}
}
