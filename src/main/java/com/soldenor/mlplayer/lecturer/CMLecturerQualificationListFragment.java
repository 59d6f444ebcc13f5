/*
 * Shows a tabbed lecturer list where each tab is an inner page fragment that loads lecturers
 * sorted one way and filtered by a category chosen from a popup. The outer fragment reads a
 * resource array of string ids, and each id becomes both a tab title and the inner fragment's
 * flag. When an inner fragment loads data, it maps that flag to a sort type and sends the parent's
 * categoryFlag along with it. After the first load finishes, it passes the category names and ids
 * back to the parent through initCategoryData, which turns on the filter popup. Picking a category
 * stores it in categoryFlag and reloads the tab at mCurCheckPosition.
 */
package com.soldenor.mlplayer.lecturer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.PopAdapterRight;
import com.soldenor.mlplayer.PopAdapterRightLecturerCate;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMLecturerQualificationListFragment extends BaseFragment {
	/**
	 * Index of the selected page, kept up to date by the page listener. It picks which cached
	 * inner fragment reloads after a filter choice, and it restores the page when the view is
	 * rebuilt.
	 */
	private int mCurCheckPosition = 0;
	private MyAdapter mAdapter = null;
	private SmartTabLayout rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	View viewTitle = null;
	View viewAlpha = null;
	TextView filterCategory = null;
	/**
	 * Category id sent with every inner list request. The "all" entry has type "", so choosing it
	 * sets this back to an empty string.
	 */
	String categoryFlag = "";

	public static CMLecturerQualificationListFragment newInstance(String title) {
		CMLecturerQualificationListFragment ret = new CMLecturerQualificationListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		ret.setArguments(bundle);
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate on the child fragment manager rather than with the view, so its cached
		// page fragments outlive view recreation.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.ui_lecturer_qualification, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String title = null;

		if (getArguments() != null) {
			title = getArguments().getString("title");
		}

		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle(R.string.lecturer_qualification);
		}
		setMenu(R.menu.menu_search);

		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == R.id.menu_search) {
					CMLecturerSearchListFragment fragemnt = CMLecturerSearchListFragment.newInstance(0);

					((BaseActivity) getActivity())
							.PushFragmentToDetailsWithPopAll(fragemnt);

				}
				return true;
			}
		});

		// When hosted by the main UI there is no back arrow; everywhere else the left nav goes
		// back.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}

		viewTitle = getView().findViewById(R.id.navLayout);
		viewAlpha = getView().findViewById(R.id.viewAlpha);
		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);

		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExam);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mCurCheckPosition = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		filterCategory = (TextView) getView()
				.findViewById(R.id.filterCategory);
		filterCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup can open only after initCategoryData has filled mList, that is, after
				// some tab's first load returned category lists. Until then a tap does nothing.
				if (mList == null || mList.size() == 0) {
					return;
				}

				openPopMenu();

			}
		});
		mViewPager.setAdapter(mAdapter);
		rbgTab.setViewPager(mViewPager);
		mViewPager.setCurrentItem(mCurCheckPosition);

		// With a single tab the tab strip is hidden, and only the pager shows.
		if (mAdapter.getCount() == 1) {
			rbgTab.setVisibility(View.GONE);
		}

	}

	/**
	 * Popup entries: null until categories arrive, then "all" followed by one entry per category.
	 */
	List<PopAdapterRight.PopItem> mList = null;

	// Builds the category filter list once, with an "all" entry first.
	public void initCategoryData(String nameList, String idList) {
		// Built only once; later loads that return different categories leave the list unchanged.
		if (mList != null && mList.size() > 0) {
			return;
		}
		if (TextUtils.isEmpty(nameList) || TextUtils.isEmpty(idList)) {
			return;
		}

		// A limit of -1 keeps trailing empty fields, so both arrays split the same way. For
		// example, "A,B" with "1,2" yields [all(""), A(1), B(2)].
		String[] names = nameList.split(",", -1);
		String[] types = idList.split(",", -1);
		// If name and id counts differ, no list is built and the filter button stays inert.
		if (names.length == 0 || names.length != types.length) {
			return;
		}
		mList = new ArrayList<PopAdapterRight.PopItem>();
		PopAdapterRight.PopItem allItem = new PopAdapterRight.PopItem();
		allItem.title = getString(R.string.lecturerCateAll);
		allItem.type = "";

		mList.add(allItem);

		for (int i = 0; i < names.length; i++) {
			PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
			item.title = names[i];
			item.type = types[i];

			mList.add(item);
		}
	}

	@Override
	public void onDestroyView() {

		// Detaching the adapter and dropping view references lets the destroyed view hierarchy be
		// released. The popup is cleared too, so the next open rebuilds it against the new views.
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		rbgTab = null;

		if (popUtils != null) {
			popUtils.setSelectView(null);
			popUtils = null;
		}

		super.onDestroyView();
	}

	/**
	 * Popup offsets, computed lazily on first open; 0 means "not computed yet".
	 */
	int xoff = 0;
	int yoff = 0;
	private PopUtils popUtils = null;

	@SuppressLint("InflateParams")
	private void openPopMenu() {
		// The popup and its adapter are built once per view and reused, wrapping the mList that
		// existed at that moment.
		if (popUtils == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_right, null);
			final RecyclerView listView = (RecyclerView) view
					.findViewById(R.id.listview);

			mPopAdapter = new PopAdapterRightLecturerCate(getActivity(), mList,
					listView,
					new com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							// The item is read back from the list's own adapter, and its type
							// becomes the new categoryFlag.
							PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) ((PopAdapterRight) listView
									.getAdapter()).getItem(position);
							categoryFlag = item.type;
							mPopAdapter.setCurrentIndex(position);
							popUtils.dismiss();

							// Only the current page reloads now. Other tabs pick up the new
							// categoryFlag when they reload on selection.
							if (mAdapter != null && mAdapter.getCount() > 0) {

								((CMLecturerQualificationInnerFragment) mAdapter
										.getItem(mCurCheckPosition)).mlistView
										.refreshData();
							}
						}
					});
			listView.setAdapter(mPopAdapter);

			popUtils = new PopUtils(getActivity(), view, viewAlpha);
			popUtils.setSelectView(filterCategory);
		}

		if (xoff == 0) {
			CMGlobal.getScreenSize();
			// Right-aligns the popup with the screen edge. For example, a width of 1080 minus a
			// popup width of 600 minus padding of 30 gives an xoff of 450.
			xoff = CMGlobal.mWidth
					- getResources().getDimensionPixelSize(
							R.dimen.pop_right_width)
					- getResources().getDimensionPixelSize(
							R.dimen.padding_normal);
		}

		if (yoff == 0) {
			yoff = getResources().getDimensionPixelSize(R.dimen.dimen8);
		}

		// The popup is anchored under the title bar, shifted by the cached offsets.
		popUtils.openPopupWindow(viewTitle, xoff, yoff);

	}

	private PopAdapterRightLecturerCate mPopAdapter = null;

	private class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Page fragments by position, padded with nulls so any index can be set directly.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private ArrayList<Integer> ids = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
			// Each array entry is a string resource id. It serves as a tab title and as the flag
			// that loadData switches on. The TypedArray is recycled once the ids are copied out.
			TypedArray mTabStyleIds = getResources().obtainTypedArray(
					R.array.tab_lecturer_qualification_title);
			int length = mTabStyleIds.length();
			ids = new ArrayList<Integer>();
			for (int i = 0; i < length; i++) {
				ids.add(mTabStyleIds.getResourceId(i, 0));

			}
			mTabStyleIds.recycle();

		}

		private Fragment newItem(int position) {
			Fragment fragment = CMLecturerQualificationInnerFragment
					.newInstance(ids.get(position));
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {

			// Returns the cached fragment when one exists. Otherwise the list is padded and a new
			// one is created. For example, a first call for position 2 pads the list to [null,
			// null, null] and then stores the new fragment at index 2.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// The tab count equals the length of the resource array, so adding an entry there adds
			// a tab.
			return ids.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ids.get(position));
		}
	}

	public static class CMLecturerQualificationInnerFragment extends
			PageFragment implements IMCommon.IMUpdateDataListener,
			BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener {
		XRecyclerView mlistView = null;
		LecturerListAdapter mAdapter = null;
		CMLecturerList mLecturerList = null;
		/**
		 * A string resource id taken from the tab array; loadData matches it against known ids.
		 */
		int flag = 0;
		/**
		 * Set when the tab is selected before its view or adapter exists, so onActivityCreated
		 * runs the deferred load.
		 */
		private boolean mNeedLoad = false;
		public final static int REQUEST_LECTURER_INFO = 10;

		public static CMLecturerQualificationInnerFragment newInstance(int i) {
			CMLecturerQualificationInnerFragment ret = new CMLecturerQualificationInnerFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("flag", i);
			ret.setArguments(bundle);
			return ret;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle arg = getArguments();

			if (arg != null) {
				flag = arg.getInt("flag");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			if (mLecturerList == null) {
				mLecturerList = new CMLecturerList();
			}

			// Re-registered on each view creation so update and rating callbacks reach this
			// instance.
			mLecturerList.setListener(this, null, this);

			mlistView = (XRecyclerView) getView().findViewById(R.id.list);
			mAdapter = new LecturerListAdapter();
			mlistView.setAdapter(mAdapter);
			mlistView.setmIXListViewListener(mAdapter);

			if (mNeedLoad) {
				mNeedLoad = false;
				// Posted so the refresh runs after the list view has finished attaching.
				getView().post(new Runnable() {

					@Override
					public void run() {
						if (mlistView != null) {
							mlistView.refreshData();
						}
					}
				});
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// Redraws rows on return, for example after the detail dialog, so changed like counts
			// show.
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void emptyRefresh() {
			// The list refresh is started before the base class handles the empty state.
			mlistView.refreshData();
			super.emptyRefresh();
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_LECTURER_INFO) {
			}
		}

		@Override
		public void onDestroyView() {
			if (mlistView != null) {
				mlistView.setAdapter(null);
				mlistView = null;
			}

			super.onDestroyView();
		}

		public class LecturerListAdapter extends
				RecyclerView.Adapter<ViewHolder> implements
				XRecyclerView.IXListViewListener {

			XRecyclerView.OnItemClickListener onItemClickListener = null;

			public LecturerListAdapter() {
				onItemClickListener = new XRecyclerView.OnItemClickListener() {

					// Opens the lecturer's detail as a dialog for a result under
					// REQUEST_LECTURER_INFO; rows with no item are ignored.
					@Override
					public void onItemClick(View view, int position) {
						TLecturerItem item = getItem(position);
						if (item == null) {
							return;
						}

						CMLecturerDescNewFragment fragemnt = CMLecturerDescNewFragment.newInstance(
								item.GetID(), item.GetTitle(), false, "");
						((BaseActivity) getActivity())
								.startDialogFragmentForResult(fragemnt,
										REQUEST_LECTURER_INFO,
										CMLecturerQualificationInnerFragment.this);
					}
				};
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.li_lecturer_qualification_list, parent, false);
				return new ViewHolder(v, onItemClickListener);
			}

			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				final TLecturerItem item = getItem(position);

				mLecturerList.Refresh(item);

				holder.name.setText(item.GetName());
				holder.lecturerOrgDep.setText(item.GetDep());
				holder.lecturerCommonValue.setText(getString(
						R.string.lecturerCommonValue, item.GetCommonScore()));
				// Joins category and grade with "・". For example, category "X" with grade "Y"
				// shows "X・Y", and an empty grade shows just "X". The label is hidden when the
				// category is empty.
				holder.lecturerCategory.setText(item.GetCategory()
						+ (TextUtils.isEmpty(item.GetGrade()) ? "" : "・"
								+ item.GetGrade()));

				holder.lecturerCategory.setVisibility(TextUtils
						.isEmpty(item.GetCategory()) ? View.GONE
						: View.VISIBLE);
				// The same category color is used for the text and for the background stroke,
				// which requires the label's background to be a GradientDrawable.
				holder.lecturerCategory.setTextColor(getResources().getColor(
						getCategoryColor(item.GetCategory(), getContext())));
				((GradientDrawable) holder.lecturerCategory.getBackground())
						.setStroke(
								getResources().getDimensionPixelOffset(
										R.dimen.divider_width),
								getResources().getColor(
										getCategoryColor(item.GetCategory(),
												getContext())));

				holder.lecturerCount.setText(getString(R.string.lecturerCount,
						item.GetTeachCount()));

				holder.lecturerTime
						.setText(getString(R.string.lecturerRecentTime,
								item.GetTeachTime()));

				holder.pvbutton.setText(String.valueOf(item.GetPV()));

				// The selected state shows whether the user already likes this lecturer.
				holder.pvbutton.setSelected(item.GetIsLike());
				holder.leftimage.setImageURI(Uri.parse(item.GetIcon()));

				holder.pvbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A like request is sent only if the item is not already liked. The wait
						// indicator stays up until OnRating cancels it.
						if (!item.GetIsLike()) {
							startWait();
							mLecturerList.LecturerLike(item.GetID());
						}

					}
				});

			}

			@Override
			public int getItemCount() {
				return mLecturerList.size();
			}

			public TLecturerItem getItem(int position) {
				return mLecturerList.get(position);
			}

			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
				// Paging stops once the list reports its end.
				if (hasMore()) {
					mLecturerList.RequestMore();
				}
			}

			@Override
			public boolean hasMore() {
				return mLecturerList != null && !mLecturerList.IsEnd();
			}

		}

		public class ViewHolder extends XRecyclerView.ViewHolder {
			TextView name;
			TextView lecturerOrgDep;
			TextView lecturerCommonValue;
			TextView lecturerCategory;
			TextView lecturerCount;
			TextView lecturerTime;
			Button pvbutton;
			SimpleDraweeView leftimage;

			public ViewHolder(View itemView,
					com.soldenor.mlplayer.ui.recyclerview.XRecyclerView.OnItemClickListener onItemClickListener) {
				super(itemView);
				name = (TextView) itemView.findViewById(R.id.name);
				lecturerOrgDep = (TextView) itemView
						.findViewById(R.id.lecturerOrgDep);
				lecturerCommonValue = (TextView) itemView
						.findViewById(R.id.lecturerCommonValue);
				lecturerCategory = (TextView) itemView
						.findViewById(R.id.lecturerCategory);
				lecturerCount = (TextView) itemView
						.findViewById(R.id.lecturerCount);
				lecturerTime = (TextView) itemView
						.findViewById(R.id.lecturerTime);
				pvbutton = (Button) itemView.findViewById(R.id.pvbutton);
				leftimage = (SimpleDraweeView) itemView
						.findViewById(R.id.leftimage);

				setOnItemClickListener(onItemClickListener);
			}

		}

		/**
		 * Maps this tab's flag to the sort type sent to the server. A flag that matches no case
		 * sends "".
		 */
		public void loadData() {

			String type = "";
			switch (flag) {
			case R.string.lecturerGiveLessons:
				type = "lesson";
				break;

			case R.string.lecturerRecently:
				type = "recent";
				break;

			case R.string.lecturerLevel:
				type = "level";
				break;

			case R.string.lecturerValue:
				type = "commonscore";
				break;

			case R.string.lecturerLike:
				type = "pv";
				break;
			}
			// Inside this parent, the request also carries the chosen category. Used elsewhere, it
			// sends only the sort type.
			if (getParentFragment() instanceof CMLecturerQualificationListFragment) {
				mLecturerList.RequestByFlagAndType(type,
						((CMLecturerQualificationListFragment) getParentFragment()).categoryFlag);
			} else {
				mLecturerList.RequestByFlag(type);
			}
		}

		@Override
		public void OnUpdateDataFinish(int code) {
			// Skips callbacks that arrive after the view is gone, since mlistView would be null.
			if (getView() == null) {
				return;
			}

			cancelWait();
			mlistView.finishLoad(code);

			showCallbackMsg(code);

			// Fill the parent's category filter from the loaded list
			if (getParentFragment() instanceof CMLecturerQualificationListFragment) {

				if (mLecturerList != null) {
					((CMLecturerQualificationListFragment) getParentFragment()).initCategoryData(
							mLecturerList.GetCateNameList(),
							mLecturerList.GetCateTypeList());
				}
			}
		}

		@Override
		public void OnUpdateDataProgress(int mProgressValue) {

		}

		/**
		 * The first matching substring wins, checked in the order external, certified, case,
		 * lesson design, then default. For example, a category containing both the certified and
		 * case strings gets the certification color.
		 */
		public static int getCategoryColor(String category, Context context) {
			if (category
					.contains(context.getResources().getString(
							R.string.lecturerCateExtral))) {
				return R.color.lecturer_cate_external;
			}

			if (category
					.contains(context.getResources().getString(
							R.string.lecturerCateCertified))) {
				return R.color.lecturer_cate_certification;
			}

			if (category.contains(context.getResources().getString(
					R.string.lecturerCateCase))) {
				return R.color.lecturer_cate_extraction;
			}

			if (category.contains(context.getResources().getString(
					R.string.lecturerCateLessonDesign))) {
				return R.color.lecturer_cate_microdesign;
			}

			return R.color.lecturer_cate_default;
		}

		@Override
		protected void onSelected() {

			// If the view and adapter are ready, the reload is posted now. Otherwise it is
			// deferred through mNeedLoad until onActivityCreated.
			if (getView() != null && mAdapter != null) {
				mNeedLoad = false;
				getView().post(new Runnable() {

					@Override
					public void run() {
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
		public void OnRating(int resource, int code) {
			if (getView() == null) {
				return;
			}

			cancelWait();
			// A like result also ends any pending load on the list and dismisses the wait
			// indicator.
			mlistView.finishLoad(code);

			// Success and the two known refusal codes each get their own toast; any other code
			// falls back to the shared callback message.
			if (code == 0) {
				toastShow(getString(R.string.forum_like_success));
			} else if (code == -17) {
				toastShow(getString(R.string.noPowerLike));
			} else if (code == -14) {
				toastShow(getString(R.string.noPowerDublicate));
			} else {
				showCallbackMsg(code);
			}

		}
	}
}
