/*
 * Shows a tabbed screen of learning projects, where each tab comes from a string resource array
 * that supplies both the tab title and the page fragment. The inner list fragment loads two
 * project lists one after the other through CMProjectList: the first request (argument false)
 * fills topList, and its finish callback then issues the second request (argument true), which
 * fills bottomList. Two boolean flags record which request is outstanding. The list adapter
 * flattens topList, one title row and bottomList into a single sequence of positions. Each resume
 * clears both lists and posts a fresh refresh.
 */
package com.soldenor.mlplayer;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMProjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CMLearningProjectFragment extends BaseFragment {
	/**
	 * Page selected when the pager is first bound; the shown code only ever sets it to 0, so the
	 * first tab opens.
	 */
	private int mCurCheckPosition = 0;
	private MyAdapter mViewPagerAdapter = null;
	private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
	public static CMLearningProjectFragment newInstance() {
		CMLearningProjectFragment fr = new CMLearningProjectFragment();
		Bundle args = new Bundle();
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built only once per fragment instance, so a repeated onCreate on the same
		// instance keeps the existing page cache.
		if (mViewPagerAdapter == null) {
			// The child fragment manager makes the page fragments belong to this fragment rather
			// than to the activity.
			mViewPagerAdapter = new MyAdapter(getChildFragmentManager());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_project_layout, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		setTitle(getString(R.string.learnprojecttitle));
        rbgTab = (com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout)getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerExam);
        // The tab strip is attached after the pager has its adapter, so it can read page count and
        // titles from MyAdapter.
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);


	}

	/**
	 * Pages are defined by R.array.tab_learn_project; each entry is a string resource id that
	 * titles the tab and also picks the fragment class in newItem.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private ArrayList<Integer> ids = null;
		public MyAdapter(FragmentManager fm) {
			super(fm);

			TypedArray ar = getResources().obtainTypedArray(
					R.array.tab_learn_project);
			int len = ar.length();
			ids = new ArrayList<Integer>();
			for (int i = 0; i < len; i++) {
				// A default of 0 is stored for entries that are not resources; such an id matches
				// no case in newItem.
				ids.add(ar.getResourceId(i, 0));
			}
			// The TypedArray is released once its ids are copied into the list.
			ar.recycle();
		}

		/**
		 * Maps the tab's string id to its fragment; an id matching neither case returns null.
		 */
		private Fragment newItem(int position) {
			Fragment fr = null;
			switch (ids.get(position)) {
			case R.string.learnproject:
				fr = CMLearningProjectingFragment.newInstance();
				break;
			case R.string.learnproject_no:
				fr = CMLearningProjectInnerFragment.newInstance();
				break;
			}
			return fr;
		}

		@Override
		public Fragment getItem(int position) {
			// Cached pages are reused, so each position creates its fragment at most once while it
			// stays non-null.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads with nulls so set(position) is in range; for example, asking for position 1 on
			// an empty cache adds two nulls first.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment f = newItem(position);
			mFragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ids.get(position));
		}
	}
	public static class CMLearningProjectInnerFragment extends
			PageFragment implements IMCommon.IMUpdateDataListener {
		public static CMLearningProjectInnerFragment newInstance() {
			CMLearningProjectInnerFragment fr = new CMLearningProjectInnerFragment();
			Bundle args = new Bundle();
			fr.setArguments(args);
			return fr;
		}

		private XRecyclerView mlistView = null;
		private RecyclerAdpater mAdapter = null;
		private CMProjectList mProjectList;
		/**
		 * topList holds the result of the first request, and bottomList holds the result of the
		 * second.
		 */
		ArrayList<TProjectItem> topList = new ArrayList<TProjectItem>();
		ArrayList<TProjectItem> bottomList = new ArrayList<TProjectItem>();
		/**
		 * RequestByTop true means the next finish belongs to the first request; RequestByBootom
		 * true means it belongs to the second.
		 */
		boolean RequestByTop = true;
		boolean RequestByBootom = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onSelected() {

		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater,
				@Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {

			return inflater.inflate(R.layout.list, container, false);
		}

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (mProjectList == null)
				mProjectList = new CMProjectList();
			// Registering on every view creation routes the CMProjectList finish callbacks back to
			// this fragment.
			mProjectList.SetListener(this);
			if (mAdapter == null) {
				mAdapter = new RecyclerAdpater();
			}
			mlistView = (XRecyclerView) getView()
					.findViewById(R.id.list);

			// The adapter also acts as the list's refresh and load-more listener.
			mlistView.setmIXListViewListener(mAdapter);
			mlistView.addItemDecoration(null);
			mlistView.setmIXListViewListener(mAdapter);
			mlistView.setAdapter(mAdapter);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Resetting to the first stage and notifying the adapter removes old rows before the
			// reload starts.
			RequestByTop = true;
			RequestByBootom = false;
			topList.clear();
			bottomList.clear();
			mAdapter.notifyDataSetChanged();
			// Posting defers the refresh to a later pass of the UI thread's queue, after onResume
			// returns.
			getView().post(new Runnable() {
				@Override
				public void run() {
					mlistView.refreshData();
				}
			});
		}

		/**
		 * Holds one project row; projectdate and projectDateLayout are alternative ways of showing
		 * its period.
		 */
		public static class ContentHolder extends XRecyclerView.ViewHolder {

			TextView projecttitle = null;
			TextView projectdate = null;
			SimpleDraweeView projectbg = null;
			TextView state = null;
            TextView fromDate;
            TextView endDate;
            ViewGroup projectDateLayout;

			public ContentHolder(View itemView) {
				super(itemView);
				projecttitle = (TextView) itemView
						.findViewById(R.id.projecttitle);
				projectdate = (TextView) itemView.findViewById(R.id.projectdate);
				projectbg = (SimpleDraweeView) itemView.findViewById(R.id.projectbg);
				state = (TextView) itemView.findViewById(R.id.my_text_state);
                fromDate = (TextView) itemView.findViewById(R.id.fromDate);
                endDate = (TextView) itemView.findViewById(R.id.endDate);
                projectDateLayout = (ViewGroup)itemView.findViewById(R.id.projectDateLayout);
			}

		}

		/**
		 * Holds the single separator row shown between the two lists.
		 */
		public static class ContentTitleHolder extends XRecyclerView.ViewHolder {

			TextView title = null;

			public ContentTitleHolder(View itemView) {
				super(itemView);
				title = (TextView) itemView.findViewById(R.id.textView);
			}

		}

		/**
		 * Positions 0 to topList.size()-1 show top items, position topList.size() is the title
		 * row, and later positions show bottomList items.
		 */
		public class RecyclerAdpater extends
				RecyclerView.Adapter<XRecyclerView.ViewHolder> implements
				XRecyclerView.IXListViewListener {
			public final static int VIEW_TYPE_PROJECT = 1;
			public final static int VIEW_TYPE_PROJECT_TITLE = 2;

			@Override
			public XRecyclerView.ViewHolder onCreateViewHolder(
					ViewGroup parent, int viewType) {
				XRecyclerView.ViewHolder holder = null;
				switch (viewType) {
				case VIEW_TYPE_PROJECT_TITLE:
					View titleView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.li_learnproject_title, parent, false);
					holder = new ContentTitleHolder(titleView);
					break;
				case VIEW_TYPE_PROJECT:
					View view = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.li_learnproject, parent, false);
					holder = new ContentHolder(view);
					break;
				// Any unknown view type falls back to a project row.
				default:
					View lastView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.li_learnproject, parent, false);
					holder = new ContentHolder(lastView);
				}

				return holder;
			}

			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
				if (holder == null)
					return;
				if (holder instanceof ContentHolder) {
					final TProjectItem tProjectItem = getItem(position);
					final ContentHolder contentHolder = (ContentHolder) holder;
					contentHolder.projecttitle.setText(tProjectItem.GetTitle());
					// Rows are recycled, so both date views are hidden first and then exactly one
					// of them is shown below.
					contentHolder.projectdate.setVisibility(View.GONE);
					contentHolder.projectDateLayout.setVisibility(View.GONE);
                    // A period other than "0" uses the single projectdate text; a period of "0"
                    // shows the begin and end dates instead.
                    if(!tProjectItem.GetPeriod().equals("0")) {
						contentHolder.projectdate.setVisibility(View.VISIBLE);
                        // Items that are not operations, or whose progress is "100%", show only
                        // the period in days.
                        if (!tProjectItem.GetIsOperation() || tProjectItem.GetProgress().equalsIgnoreCase("100%")) {
                            contentHolder.projectdate.setText(getString(R.string.learnproject_days,
                                    tProjectItem.GetPeriod()));
                        } else {
                            //判断是否过期
                            Date endDate = null;
                            try {
                                // The end date is parsed as "yyyy-MM-dd HH:mm"; if parsing fails,
                                // endDate stays null and the row falls through to the period text.
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm");
                                endDate = formatter.parse(tProjectItem.GetEndDate());
                            } catch(ParseException ex) {
                                ex.printStackTrace();
                            }
                            Date now = new Date();
							// An end date already past shows the period plus the day count that
							// Utils.differentDays returns; otherwise the row shows the period and
							// start days.
							if(endDate!=null && endDate.compareTo(now) < 0) {
                                contentHolder.projectdate.setText(getString(R.string.learnproject_outdate,
                                        tProjectItem.GetPeriod(), String.valueOf(Utils.differentDays(endDate, now))));
                            } else {
                                contentHolder.projectdate.setText(getString(R.string.learnproject_period,
                                        tProjectItem.GetPeriod(), tProjectItem.GetStartDays()));
                            }
                        }
                    } else {
                        contentHolder.projectDateLayout.setVisibility(View.VISIBLE);
                        contentHolder.fromDate.setText(tProjectItem.GetBeginDate());
                        contentHolder.endDate.setText(tProjectItem.GetEndDate());
                    }

					// A titleId of 0 means no label: "0" and "2" pick a label, while "1" or any
					// other value leave it at 0.
					int titleId = 0;
					switch (tProjectItem.GetApplyState()) {
					case "0":
						titleId = R.string.apply_sh_z;
						break;
					case "1":
						// approved applications show no state label
						break;
					case "2":
						titleId = R.string.apply_sh_n;
						break;
					}
					// The label is shown only when an application is required and a label was
					// found. The later checks run afterwards and hide it again for managers,
					// lecturers, class teachers and ended projects.
					contentHolder.state.setVisibility(View.GONE);
					if (tProjectItem.GetApplyRequired() && titleId != 0) {
						contentHolder.state.setText(titleId);
						contentHolder.state.setVisibility(View.VISIBLE);
					}
                    if(tProjectItem.GetIsManagerOrLecturer() || tProjectItem.GetIsClassTeacher()) {
                        contentHolder.state.setVisibility(View.GONE);
                    }
					if(tProjectItem.GetIsEnd()) {
						contentHolder.state.setVisibility(View.GONE);
					}
					contentHolder.projectbg.setImageURI(Uri.parse(tProjectItem.GetImage()), getContext());
					// The listener is rebuilt on each bind, so a recycled row opens the item it
					// currently shows.
					contentHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
						@Override
						public void onItemClick(View childView, int pos) {
                            BaseFragment fr = null;
                            // Operation projects open CMLearningProjectComprehensive and all
                            // others open the detail fragment; both get the id and title, and the
                            // host activity must be a BaseActivity for the push.
                            boolean bType = tProjectItem.GetIsOperation();
                            if (!bType) {
                                fr = CMLearningProjectDetailFragment.newInstance(
                                        tProjectItem.GetID(), tProjectItem.GetTitle());
                            } else {
                                fr = CMLearningProjectComprehensive.newInstance(
                                        tProjectItem.GetID(), tProjectItem.GetTitle());
                            }
                            ((BaseActivity) getActivity())
                                    .PushFragmentToDetails(fr);
                        }
                    });

				} else {
					// The title row carries no item data and always shows the same fixed text.
					ContentTitleHolder titleHolder = (ContentTitleHolder) holder;
					titleHolder.title.setText(getString(R.string.learnproject_noapply_title));
				}
			}

			@Override
			public int getItemViewType(int position) {
				// The view type follows getItem: the null title slot becomes the title row and
				// everything else becomes a project row.
				TProjectItem item = getItem(position);
				int viewType = VIEW_TYPE_PROJECT;
				if (item == null) {
					viewType = VIEW_TYPE_PROJECT_TITLE;
				} else {
					viewType = VIEW_TYPE_PROJECT;
				}
				return viewType;
			}

			/**
			 * With topList.size() 3, positions 0-2 return top items, position 3 returns null for
			 * the title row, and position 4 returns bottomList.get(0).
			 */
			public TProjectItem getItem(int position) {
				TProjectItem item = null;
				if (position < topList.size()) {
					item = topList.get(position);
				} else if (position == topList.size()) {
					// the title row between the two lists has no item
				} else {
					item = bottomList.get(position - topList.size() - 1);
				}
				return item;
			}

			@Override
			public int getItemCount() {
				// The title row exists only when bottomList is non-empty; top 3 and bottom 0 gives
				// 3 rows, while top 3 and bottom 2 gives 6.
				if( bottomList.size() == 0 )
					return topList.size();
				return topList.size() + bottomList.size() + 1;
			}

			@Override
			public void onRefresh() {
				// A refresh always restarts at the first stage, which then chains to the second in
				// OnUpdateDataFinish.
				RequestByTop = true;
				RequestByBootom = false;
				mProjectList.RequestNoAttendList(false);
			}

			@Override
			public boolean hasMore() {
				// Paging is off, so onLoadMore is never needed and does nothing.
				return false;
			}

			@Override
			public void onLoadMore() {

			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

		}

		@Override
		public void OnUpdateDataProgress(int progress) {

		}

		@Override
		public void OnUpdateDataFinish(int code) {
			// After the view is destroyed, a late callback returns without touching views or
			// lists.
			if(getView() == null)
				return;
			cancelWait();
			mlistView.finishLoad(code);
			// The second-stage check runs before the first-stage check. If the order were
			// reversed, the flags flipped at the end of the first stage would make this block copy
			// first-stage data into bottomList in the same call.
			if (RequestByTop == false && RequestByBootom) {
				bottomList.clear();
				// Copies whatever mProjectList holds at this point, whatever the code value is.
				for (int i = 0; i < mProjectList.size(); i++) {
					bottomList.add(mProjectList.get(i));
				}
			}
			if (RequestByTop && !RequestByBootom) {
				topList.clear();
				for (int i = 0; i < mProjectList.size(); i++) {
					topList.add(mProjectList.get(i));
				}
				// Flips to the second stage before requesting, so its finish callback fills
				// bottomList.
				RequestByTop = false;
				RequestByBootom = true;
				mProjectList.RequestNoAttendList(true);
			}
			// Both stages end here: the rows are redrawn and the message for the code is shown.
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(code);
		}
	}

}
