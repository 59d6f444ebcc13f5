/*
 * Shows the user's training sign-in records as pages in a tab strip, one page for records still to
 * sign and one for those already signed. Each page is a CMSigninListInnerFragment that fills a
 * CMTrainSignInList from the network and shows it in an XRecyclerView. MyAdapter caches the pages
 * by position, and an "index" argument pins a single list and hides the tabs. The toolbar scan
 * item makes the visible page the activity's result listener before it starts CaptureActivity with
 * request code 2, so the scan result reaches that page's onFragmentResult. Detail dialogs opened
 * from rows report back with REUQEST_TO_INFO, and the page then refreshes, drops a row or closes.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.CMLearningProjectDetailFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTrainSignInList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * @FileName:com.soldenor.mlplayer.train.CMSignListFragment.java
 */
public class CMSignListFragment extends BaseFragment{
	/**
	 * Flag handed to each inner fragment, chosen by pager position, e.g. position 1 gets "signin".
	 * The third flag is reachable only through the "index" argument, because without it the pager
	 * shows TABS.length - 1 pages.
	 */
	public final static String[] TABS = new String[]{"nosignin", "signin","allsignin"};
	/**
	 * Tab titles, matching the first two TABS entries by position.
	 */
	public final static int[] TITLES = new int[]{R.string.train_nosignin, R.string.train_signin};

	/**
	 * Result code that makes a "project" inner fragment finish itself after its detail dialog
	 * returns.
	 */
	public static int exitCurrentPage = 10;
	private SmartTabLayout rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	private MyAdapter mAdapter = null;
	// 当前选中项
	private int mCurCheckPosition = 0;
	/**
	 * Index into TABS taken from the arguments; -1 shows both tabs, and any other value shows only
	 * that flag's list.
	 */
	public int index = -1;
	String mTitle = null;

	public static CMSignListFragment newInstance(Bundle bundle) {
		CMSignListFragment f = new CMSignListFragment();
		f.setArguments(bundle);
		return f;
	}

	public CMSignListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_examcenter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		if (getArguments() != null) {
            mTitle = getArguments().getString("title");
			index = getArguments().getInt("index",-1);
        }

		// Falls back to the default title when "title" is missing or empty.
		if(mTitle != null && mTitle.length() != 0){
			setTitle(mTitle);
		}
		else
			setTitle(getString(R.string.train_mysignin));

		// Uses the child fragment manager so the pages live and die with this fragment.
		mAdapter = new MyAdapter(getChildFragmentManager(), getActivity(), index);

        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

		setMenu(R.menu.menu_scan);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				Bundle bundle = new Bundle();
				//操作码记录
				bundle.putInt("mode", 0);
				intent.putExtras(bundle);

				//需要设置选中项
				BaseActivity act = (BaseActivity) getActivity();
				// The cast holds because newItem only ever creates CMSigninListInnerFragment
				// pages; registering the page here is what routes the request-code-2 result to it.
				act.setmFragListener((CMSignListFragment.CMSigninListInnerFragment) mAdapter.getItem(mViewPager.getCurrentItem()));
				((BaseActivity)getActivity()).startActivityForResult(intent, 2);
                return true;
            }
        });

		// ViewPager
		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);

		mViewPager.setAdapter(mAdapter);
		// mCurCheckPosition is 0 in this code, so the first tab opens first.
		mViewPager.setCurrentItem(mCurCheckPosition);
		rbgTab.setViewPager(mViewPager);

		// With a single pinned list there is nothing to switch between, so the tab strip is
		// hidden.
		if (index != -1)
			rbgTab.setVisibility(View.GONE);
	}
	
	// 适配器
	public static class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Pages created so far, indexed by position; unfilled slots hold null.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private ArrayList<String> mTitles = new ArrayList<String>();

		private int index = -1;

        public MyAdapter(FragmentManager fm, Context context, int index) {
            super(fm);

			this.index = index;

            // One title per TITLES entry, resolved once with the given context.
            for (int i = 0, j = TITLES.length; i < j; i++) {
                mTitles.add(context.getString(TITLES[i]));
            }
		}
		
		// 新建
		private Fragment newItem(int position) {
			// Without a pinned index, page n gets TABS[n]; with one, the only page gets
			// TABS[index], e.g. index 2 gives "allsignin".
			return CMSigninListInnerFragment.newInstance(index == -1 ? TABS[position]:TABS[index]);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Hands back the cached page, so repeated calls for a position return the same
			// instance the menu handler casts.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads with nulls so that set(position) is in range, e.g. asking first for position 1
			// on an empty list adds two nulls and then fills slot 1.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment f = newItem(position);
			mFragments.set(position, f);
			return f;
		}
		
		@Override
		public int getCount() {
			// A pinned list is shown as one page whatever its index.
			if (index != -1)
				return 1;
			else
				return TABS.length - 1;
		}
		

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
	}

    /**
     * Row holder for one sign-in record: title, time, address and state text, with row clicks sent
     * to the given listener.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        TextView textTitle;
        TextView textTime;
        TextView textAddr;
        TextView textState;

        public ViewHolder(View itemView,XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.title);
            textTime = (TextView) itemView.findViewById(R.id.traintime);
            textAddr = (TextView) itemView.findViewById(R.id.address);
            textState = (TextView) itemView.findViewById(R.id.state);
            this.setOnItemClickListener(listener);
        }
    }

	/**
	 * @FileName:com.soldenor.mlplayer.train.CMSignListFragment.java
	 */
	public static class CMSigninListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener, BaseActivity.OnFragmentResultListener {
		/**
		 * Request code used when a row opens its detail dialog.
		 */
		public static final int REUQEST_TO_INFO = 1;

		private XRecyclerView mListView = null;

		/**
		 * "project" selects the project layout and the by-project request; an empty flag means the
		 * list is loaded by train ID.
		 */
		private String mFlag = "";
		private String mTrainID = null;

		private CMTrainSignInList mSignInList = null;
		private CMSigninAdapter mSigninAdapter = null;

		private boolean mNeedLoad = false;
		private boolean bIsLecturer = false;

		/**
		 * Tab page, loaded by flag only.
		 */
		public static CMSigninListInnerFragment newInstance(String flag) {
			CMSigninListInnerFragment f = new CMSigninListInnerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			f.setArguments(bundle);
			return f;
		}

		/**
		 * List for one training, loaded by train ID with an empty flag.
		 */
		public static CMSigninListInnerFragment newInstanceByTrainID(String trainID) {
			CMSigninListInnerFragment f = new CMSigninListInnerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("trainID", trainID);
			f.setArguments(bundle);
			return f;
		}

		/**
		 * Project list: the trainID slot carries the project ID, and the lecturer flag is passed
		 * on to the detail dialog.
		 */
		public static CMSigninListInnerFragment newInstanceByProjectID(String trainID, String flag, boolean bIsLec) {
			CMSigninListInnerFragment f = new CMSigninListInnerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("trainID", trainID);
			bundle.putString("flag", flag);
			bundle.putBoolean("islecturer", bIsLec);
			f.setArguments(bundle);
			return f;
		}

		public CMSigninListInnerFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = this.getArguments();
			if (bundle != null) {
				// Missing keys fall back to empty strings, so mFlag is not null after this when
				// arguments exist.
				mFlag = bundle.getString("flag", "");
				mTrainID = bundle.getString("trainID", "");
				bIsLecturer = bundle.getBoolean("islecturer");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Project pages use their own layout; every other flag uses the plain list layout.
			return (mFlag != null && mFlag.equals("project")) ?
					inflater.inflate(R.layout.project_sign, container, false) :
					inflater.inflate(R.layout.list, container, false);
		}

		// 适配器
		public class CMSigninAdapter extends RecyclerView.Adapter<ViewHolder> implements
				XRecyclerView.IXListViewListener {
			/**
			 * These fields copy the outer fragment's values at construction and hide the outer
			 * fields of the same names.
			 */
			private CMTrainSignInList mSigninlist = null;
			private String mFlag = null;
			private String mTrainID = null;

			XRecyclerView.OnItemClickListener onItemClickListener = null;

			public CMSigninAdapter(CMTrainSignInList slist, String flag, String trainID, final boolean bIsLecturer) {
				mSigninlist = slist;
				mFlag = flag;
				mTrainID = trainID;

				// A row click stores the record in the global train UI data and opens
				// CMSignInfoFragment as a dialog; the fourth argument is true whenever a train ID
				// is set, and the result comes back to this page under REUQEST_TO_INFO.
				onItemClickListener = new XRecyclerView.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						TTrainSignInItem item = (TTrainSignInItem) getItem(position);
						if (item == null) {
							return;
						}

						CMGlobal.getInstance().mTrainUIData.signinItem = item;

						CMSignInfoFragment f = CMSignInfoFragment.newInstance(item.GetID(),1, position,!TextUtils.isEmpty(mTrainID), bIsLecturer);
						((BaseActivity) getActivity()).startDialogFragmentForResult(f, REUQEST_TO_INFO, CMSigninListInnerFragment.this);
					}
				};
			}
			
			@Override
			public int getItemCount() {
				return mSigninlist.size();
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_train_signin, parent, false);
				return new ViewHolder(view, onItemClickListener);
			}

			public Object getItem(int position) {
				return mSigninlist.get(position);
			}

			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				TTrainSignInItem item = (TTrainSignInItem) getItem(position);
				// Refresh is called on the record before any of its fields are read.
				item.Refresh();
				// Rows whose flag is neither "signin" nor "allsignin", such as "nosignin", show
				// the start and end time; signed rows show the signed-in state in the success
				// color plus the sign-in time.
				if (!item.GetFlag().equalsIgnoreCase("signin") && !item.GetFlag().equalsIgnoreCase("allsignin")) {
					holder.textAddr.setVisibility(View.VISIBLE);
					holder.textState.setVisibility(View.GONE);
					holder.textTime.setText(holder.itemView.getContext().getString(R.string.start_end_time,item.GetTime()));
					holder.textAddr.setVisibility(View.GONE);
				} else {
					holder.textState.setVisibility(View.VISIBLE);
					String content = holder.itemView.getContext().getString(R.string.train_signedin);
					holder.textState.setTextColor(getResources().getColor(R.color.state_success));
					holder.textState.setText(content);
					holder.textAddr.setVisibility(View.GONE);
					holder.textTime.setText(holder.itemView.getContext().getString(R.string.train_signin_time) + item.GetSignInTime());
				}
				holder.textTitle.setText(item.GetTitle());
				holder.textAddr.setText(item.GetAddress());
			}

			@Override
			public void onRefresh() {
				// Picks the request from the flag: empty loads by train ID, "project" loads by
				// project ID taken from mTrainID, and any other flag asks for that list.
				if (TextUtils.isEmpty(mFlag))
					mSigninlist.RequestApplyListByTrainID(mTrainID);
				else {
					if (mFlag.equals("project"))
						mSigninlist.RequestApplyListByProjectID(mTrainID);
					else
						mSigninlist.RequestTrainApplyList(mFlag);
				}
			}

			@Override
			public void onLoadMore() {
				// Further pages are requested only while the list reports it has not reached its
				// end.
				if (hasMore())
					mSigninlist.RequestMore();
			}

			@Override
			public boolean hasMore() {
				return mSigninlist != null && !mSigninlist.IsEnd();
			}
			
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Keeps an existing list when the view is recreated, so loaded data survives.
			if (mSignInList == null) {
				mSignInList = new CMTrainSignInList();
			}

			if(mFlag != null && mFlag.equals("project")) {
				setLeftBack();
				setTitle(getString(R.string.learnproject_sign));
			}

			// Registers this page so that finished requests arrive in OnUpdateDataFinish.
			mSignInList.SetListener(this);

			mListView = (XRecyclerView) getView().findViewById(R.id.list);
			mSigninAdapter = new CMSigninAdapter(mSignInList, mFlag, mTrainID, bIsLecturer);

			mListView.addItemDecoration(null);
			mListView.setAdapter(mSigninAdapter);
			mListView.setmIXListViewListener(mSigninAdapter);

			// The first load runs only when the list is empty and is posted so it starts after the
			// view is attached, so a page returning with data does not fetch again.
			if (mSigninAdapter != null && mSigninAdapter.getItemCount() == 0) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null)
							mListView.refreshData();
					}
				});
			}
		}
		
		@Override
		public void onDestroyView() {
			// 取消网络请求
			if (mSignInList != null) {
				// Cancels pending requests so no completion arrives for a list view that is about
				// to be released.
				mSignInList.Cancel();
			}
			// 解绑适配器
			if (mListView != null) {
				mListView.setAdapter(null);
				mListView = null;
			}
			super.onDestroyView();
		}

		@Override
		protected void onSelected() {
			// When the page is selected with a live view and an empty list, it refreshes and
			// clears mNeedLoad; otherwise mNeedLoad is set to true.
			if (getView() != null && mSigninAdapter != null && mSigninAdapter.getItemCount() == 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null)
							mListView.refreshData();
					}
				});
			} else {
				mNeedLoad = true;
			}
		}
		
		@Override
		public void OnUpdateDataFinish(int nErrorCode) {

			// A callback can arrive after onDestroyView, so it stops once the view is gone.
			if (getView() == null)
				return;
			mListView.finishLoad(nErrorCode);
			mSigninAdapter.notifyDataSetChanged();
			showCallbackMsg(nErrorCode);
		}
		
		@Override
		public void OnUpdateDataProgress(int progress) {
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			// Redraws first, because the dialog may have changed the shared record.
			mSigninAdapter.notifyDataSetChanged();

			// On the pending tab, index -2 from the dialog asks for a full reload, and index 0 or
			// more removes that row before reloading, e.g. 3 removes the fourth row.
			if (requestCode == REUQEST_TO_INFO && mFlag.equals("nosignin")) {
				int index = -1;
				if (data != null)
					index = data.getIntExtra("index", -1);
				
				if (index == -2) {
					getView().post(new Runnable() {
						@Override
						public void run() {
							if (mListView != null)
								mListView.refreshData();
						}
					});
				}
				
				if (index >= 0) {
					mSignInList.RemoveSuccessItem(index);
					mListView.refreshData();
				}
			} else if(requestCode == REUQEST_TO_INFO && mFlag != null && mFlag.equals("project") && resultCode == exitCurrentPage){
				finish();
			}

			// Handles a scan started from the toolbar menu with request code 2; only the pending
			// tab reacts, and it reloads first.
			if(mFlag.equals("nosignin") && requestCode == 2 && resultCode == Activity.RESULT_OK){
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null)
							mListView.refreshData();
					}
				});

                // Without a sign ID the method stops after the reload.
                String id = data.getStringExtra("signId");

                if(TextUtils.isEmpty(id))
                    return;

                String type = data.getStringExtra("type");
                String projId = data.getStringExtra("activityid");
                // "operation" defaults to true when the extra is missing.
                Boolean bTeacher = data.getBooleanExtra("operation",true);

                BaseFragment f = null;

                // Chooses the screen to push from the scanned type: a project opens the
                // comprehensive or the detail view depending on "operation", then special topics
                // and training classes, and anything else opens the sign-in info for the scanned
                // ID.
                if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project") && !TextUtils.isEmpty(projId)){ //项目
                    if(bTeacher)
                        f = CMLearningProjectComprehensive.newInstance(projId,"");
                    else
                        f = CMLearningProjectDetailFragment.newInstance(projId,"");
                }else if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("specialtopic") && !TextUtils.isEmpty(projId)){//专题
					f = CMSpecialTopicDetailsFragment.newInstance(projId,"","","");
                }else if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(projId)){ //班级
					f = CMMyTrainTabStripFragment.newInstance(projId,1,false);
                }else
                    f = CMSignInfoFragment.newInstance(id,1,-1);

                ((BaseActivity)getActivity()).PushFragmentToDetails(f);
			}
		}
	}
}
