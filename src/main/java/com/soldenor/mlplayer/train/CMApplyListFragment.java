/*
 * Shows the user's training applications as a tabbed pager. The outer fragment binds a
 * SmartTabLayout to a ViewPagerCustom whose FragmentPagerAdapter creates each page on first
 * request and caches it. A position of -1 switches to history mode, which has a single "applied"
 * page, a hidden tab strip and no menu. Each inner list page loads through CMTrainApplyList, which
 * reports back through OnUpdateDataFinish so the list can end its loading state and redraw.
 * Tapping a row stores the item in CMGlobal, opens CMApplyInfoFragment for a result, and a
 * returned index removes that row and reloads the list.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTrainApplyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMApplyListFragment extends BaseFragment {

	public static final String ARGS_TITLE = "title";
	public static final String ARGS_CURRPOSITION = "currPosition";
	public final static int[] TITLES = { R.string.train_noapply,
			R.string.trian_title};
	private SmartTabLayout rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	private MyAdapter mAdapter = null;
	/**
	 * Page to select at start. onCreate caps it at 1, and -1 means history mode, which changes the
	 * page count, the menu and the tab visibility.
	 */
	private int mCurCheckPosition = 0;
	String title = null;

	public static CMApplyListFragment newInstance(String title, int currPosition) {
		CMApplyListFragment fragment = new CMApplyListFragment();
		Bundle b = new Bundle();
		b.putInt(ARGS_CURRPOSITION, currPosition);
		b.putString(ARGS_TITLE, title);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * No title is stored here, so onActivityCreated falls back to the my_train string.
	 */
	public static CMApplyListFragment newInstance(int currPosition) {
		CMApplyListFragment fragment = new CMApplyListFragment();
		Bundle b = new Bundle();
		b.putInt(ARGS_CURRPOSITION, currPosition);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			title = getArguments().getString(ARGS_TITLE, null);
			mCurCheckPosition = getArguments().getInt(ARGS_CURRPOSITION, 0);
			// Only two tabs exist, so a larger value such as 5 becomes 1; negative values are
			// kept, and -1 selects history mode.
			if (mCurCheckPosition > 1)
				mCurCheckPosition = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_examcenter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter uses the child fragment manager, so the pages belong to this fragment rather
		// than to the activity.
		mAdapter = new MyAdapter(getChildFragmentManager(), getActivity());

		if (TextUtils.isEmpty(title))
			setTitle(getString(R.string.my_train));
		else
			setTitle(title);

		// In the main screen there is no back arrow; anywhere else the left button goes back.
		if (getActivity() instanceof CMMainUI)
			setLeftNavNone();
		else
			setLeftBack();

		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExam);

		mViewPager.setAdapter(mAdapter);

		if (mCurCheckPosition >= 0) {
			// Normal mode: the menu item opens another copy of this fragment with position -1,
			// which shows the application history.
			setMenu(R.menu.menu_apply_history);
			setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					CMApplyListFragment fragment = CMApplyListFragment
							.newInstance(getString(R.string.train_apply_histroy),
									-1);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
					return true;
				}
			});
			
			// The selection is posted so it runs after the pager is set up. The getView check
			// skips it if the view was torn down before the runnable ran.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					if (getView() == null)
						return;
					mViewPager.setCurrentItem(mCurCheckPosition);
				}
			});
		} else {
			// History mode has one page, so there is no menu and the tab strip is hidden.
			setMenu(0);
			rbgTab.setVisibility(View.GONE);
		}
		// Bound after setAdapter so the strip can read the page count and titles from the adapter.
		rbgTab.setViewPager(mViewPager);
	}

	/**
	 * Caches the views of one li_train_apply row and attaches the shared row click listener.
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textTitle, textTime, textTeacher, textState, textMember;
		SimpleDraweeView imageView;
		View line;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
			super(itemView);
			textTitle = (TextView) itemView.findViewById(R.id.title);
			textTime = (TextView) itemView.findViewById(R.id.trainTime);
			textTeacher = (TextView) itemView.findViewById(R.id.classTeacher);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
			textState = (TextView) itemView.findViewById(R.id.state);
			textMember = (TextView) itemView.findViewById(R.id.trainMember);
			line = itemView.findViewById(R.id.cut1);

			setOnItemClickListener(listener);
		}
	}
	
	/**
	 * One list page; its flag decides whether it shows trainings not yet applied for ("noapply")
	 * or applications already made ("applied").
	 */
	public static class CMApplyListInnerFragment extends PageFragment implements
			IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
		public final static int REUQEST_TO_INFO = 1;
		private XRecyclerView mListView = null;
		private String mFlag = null;
		private CMTrainApplyList mApplyList = null;
		private CMApplyAdapter mApplyAdapter = null;
		/**
		 * Set when onSelected arrives before the view or adapter exists; onActivityCreated clears
		 * it and then runs the deferred refresh.
		 */
		private boolean mNeedLoad = false;

		/**
		 * Indexed by the item's GetIsPass() value: 0 auditing, 1 success, 2 not passed, 3 over.
		 */
		public static int[] STATE = { R.string.train_applied_auditing,
				R.string.train_applied_success,
				R.string.train_applied_nopass1, R.string.train_over };

		public static CMApplyListInnerFragment newInstance(String flag) {
			CMApplyListInnerFragment fragment = new CMApplyListInnerFragment();
			Bundle b = new Bundle();
			b.putString("flag", flag);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle bundle = getArguments();
			if (bundle != null)
				mFlag = bundle.getString("flag");
			// Missing arguments or a missing flag default to the not-yet-applied list.
			if (mFlag == null)
				mFlag = "noapply";
			mApplyList = new CMTrainApplyList();
			// Registering this fragment as the listener is what routes finished requests to
			// OnUpdateDataFinish.
			mApplyList.SetListener(this);
			mListView = (XRecyclerView) getView().findViewById(R.id.list);

			mApplyAdapter = new CMApplyAdapter(mApplyList, mFlag);
			mListView.setAdapter(mApplyAdapter);
			// The adapter doubles as the pull-to-refresh and load-more handler, so list gestures
			// call onRefresh and onLoadMore.
			mListView.setmIXListViewListener(((CMApplyAdapter) mApplyAdapter));

			if (mNeedLoad) {
				mNeedLoad = false;
				getView().post(new Runnable() {

					@Override
					public void run() {
						if (mListView != null) {
							mListView.refreshData();
						}
					}
				});

			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// The list reloads on every resume, so changes made on other screens show up when the
			// user returns.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.refreshData();
					}
				}
			});
		}

		@Override
		public void onDestroyView() {
			// Cancels the pending request, and nulling mListView makes posted refresh runnables do
			// nothing once the view is gone.
			if (mApplyList != null)
				mApplyList.Cancel();
			if (mListView != null) {
				mListView.setAdapter(null);
				mListView = null;
			}
			super.onDestroyView();
		}

		public class CMApplyAdapter extends
				RecyclerView.Adapter<ViewHolder> implements
				XRecyclerView.IXListViewListener {

			private CMTrainApplyList mApplylist = null;
			private String mFlag = null;

			public CMApplyAdapter(CMTrainApplyList mApplyList, String flag) {
				mApplylist = mApplyList;
				mFlag = flag;
			}

			public int getItemCount() {
				return mApplylist.size();
			}

			XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					TTrainApplyItem item = (TTrainApplyItem) getItem(position);
					if (item == null)
						return;
					// The selected item is passed to the info screen through CMGlobal; the row
					// position travels with it so the result can name which row to remove.
					CMGlobal.getInstance().mTrainUIData.applyItem = item;
					CMApplyInfoFragment fragment = CMApplyInfoFragment
							.newInstance(item.GetID(), 0, position);
					((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
							REUQEST_TO_INFO, CMApplyListInnerFragment.this);
				}
			};

			public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				Context context = parent.getContext();
				View view = LayoutInflater.from(context).inflate(
						R.layout.li_train_apply, parent, false);
				ViewHolder vh = new ViewHolder(view, onItemClickListener);
				return vh;
			}

			public Object getItem(int position) {
				return mApplylist.get(position);
			}

			public void onBindViewHolder(final ViewHolder Vholder,
					final int position) {
				TTrainApplyItem item = (TTrainApplyItem) getItem(position);
				Vholder.textTitle.setText(item.GetTitle());
				String classtch = item.GetClassTeacherName();
				if (!TextUtils.isEmpty(classtch)) {
					Vholder.textTeacher.setText(classtch);
				} else {
					Vholder.textTeacher.setText(R.string.justempty);
				}
				int resv = R.drawable.ic_time_residue;
				String str = null;
				// The not-applied list shows the validity time and the remaining places. The
				// applied list shows the application time and a status label, and hides the member
				// text and the divider.
				if (mFlag.equals("noapply")) {
					str = getString(R.string.train_applied_time,
							item.GetValidTime());
					Vholder.textMember.setVisibility(View.VISIBLE);
					Vholder.textState.setVisibility(View.GONE);
				} else {
					str = getString(R.string.complite_time,
							item.GetAppliedTime());
					resv = R.drawable.ic_time;
					Vholder.textMember.setVisibility(View.GONE);
					Vholder.textState.setVisibility(View.VISIBLE);
					// GetIsPass() must be between 0 and 3, since it indexes STATE directly.
					Vholder.textState.setText(getString(STATE[item.GetIsPass()]));
					Vholder.line.setVisibility(View.GONE);
				}
				Vholder.textTime.setCompoundDrawablesWithIntrinsicBounds(resv,
						0, 0, 0);
				// The formatted strings are rendered as HTML so that markup inside the resources
				// takes effect.
				Vholder.textTime.setText(Html.fromHtml(str));
				int persons = 0;
				
				// A non-numeric plan count is treated as 0, which selects the member1 text.
				// Otherwise the remaining places are shown; for example, "30" planned with 12
				// applied shows 18.
				try {
					persons = Integer.parseInt(item.GetPlanPerson());
				} catch (NumberFormatException ex) {
					persons = 0;
				}
				if (persons == 0) {
					str = getString(R.string.train_applied_member1);
				} else {
					str = getString(R.string.train_applied_member, persons - item.GetAppliedNum());
				}
				Vholder.textMember.setText(Html.fromHtml(str));
				// A ratio of 1.78 gives the image a roughly 16:9 shape.
				Vholder.imageView.setAspectRatio(1.78f);
				Vholder.imageView.setImageURI(Uri.parse(item.GetImageURL()));
			}

			@Override
			public void onRefresh() {
				mApplylist.RequestTrainApplyList(mFlag);
			}

			@Override
			public void onLoadMore() {
				mApplylist.RequestMore();
			}

			@Override
			public boolean hasMore() {
				// Load-more is offered only while a list exists and has not reported its end.
				return ((mApplylist != null) && !mApplylist.IsEnd());
			}
		};

		@Override
		protected void onSelected() {
			// If the page is selected before its view exists, the load is deferred through
			// mNeedLoad instead of being dropped.
			if (getView() == null || mApplyAdapter == null) {
				mNeedLoad = true;
				return;
			}
			mNeedLoad = false;
			getView().post(new Runnable() {

				@Override
				public void run() {
					if (mListView != null) {
						mListView.refreshData();
					}
				}
			});
		}

		@Override
		public void OnUpdateDataProgress(int type) {
		}

		@Override
		public void OnUpdateDataFinish(int type) {
			// Requests can finish after the view is destroyed, so the update stops there.
			if (getView() == null) {
				return;
			}
			mListView.finishLoad(type);
			mApplyAdapter.notifyDataSetChanged();
			showCallbackMsg(type);
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			// A missing intent or index leaves the list as it is. Any other index removes that
			// row, resets the loading state and refreshes from the server.
			if (requestCode == REUQEST_TO_INFO) {
				int pos = -1;
				if (data != null) {
					pos = data.getIntExtra("index", -1);
				}
				if (pos != -1) {
					mApplyList.RemoveSuccessItem(pos);
					mListView.finishLoad(0);
					mListView.refreshData();
				}
			}
		}
	}
	
	public class MyAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = null;
		private ArrayList<String> mTitles = null;

		public MyAdapter(FragmentManager fm, Context context) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			mTitles = new ArrayList<String>();
			int size = TITLES.length;
			for (int i = 0; i < size; i++) {
				mTitles.add(context.getString(TITLES[i]));
			}
		}

		/**
		 * In history mode every position gets the applied list. Otherwise the tab's title resource
		 * picks the page: the not-applied list, or CMMyTrainListFragment for the training tab.
		 */
		private Fragment newItem(int i) {
			Fragment fragment = null;
			// history mode shows only the applied list
			if (mCurCheckPosition == -1) {
				fragment = CMApplyListInnerFragment.newInstance("applied");
			} else {
				int resID = TITLES[i];
				switch (resID) {
				case R.string.train_noapply: {
					fragment = CMApplyListInnerFragment.newInstance("noapply");
					break;
				}
				case R.string.trian_title: {
					fragment = CMMyTrainListFragment.newInstance(1);
					break;
				}
				}
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int i) {
			if (mFragments.size() > i) {
				Fragment fragment = mFragments.get(i);
				if (fragment != null)
					return fragment;
			}

			// Pads the cache with nulls so set(i) is valid. For example, a first call with i=1 on
			// an empty list adds two nulls and then fills index 1.
			while (mFragments.size() <= i) {
				mFragments.add(null);
			}
			Fragment fragment = newItem(i);

			mFragments.set(i, fragment);

			return fragment;
		}

		@Override
		public int getCount() {
			// History mode exposes only the single applied page.
			if (mCurCheckPosition == -1)
				return 1;
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles always come from TITLES by position, so in history mode page 0 would carry
			// the not-applied title, but the tab strip is hidden there.
			return getString(TITLES[position]);
		}
	}
}
