/*
 * Builds the forum's plate square: a pager with one tab for each entry of the
 * tab_form_categorysquare array, where each tab is an inner fragment that lists plates in a
 * two-column grid. The inner fragment runs in one of two modes chosen by its type argument. In one
 * mode it shows the public square, backed by the shared CMForumCategory instance. In the other it
 * shows the user's own plates, backed by a CMPlateContentList and filtered by a status tab. Each
 * tab's search box is debounced through a Handler before it refreshes the list, and the grid's
 * adapter, registered as the list listener, answers a refresh by requesting data with the key.
 * Data sources report back through OnUpdateDataFinish, which ends the loading state and sets up
 * the empty view.
 */
package com.soldenor.mlplayer.forum;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMForumCategory;
import com.soldenor.mlplayer.business.CMPlateContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TForumCategoryItem;
import com.soldenor.mlplayer.business.TPlateContentItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

//论坛->版块广场
public class CMPlateSquareFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private ViewPagerCustom mViewPager = null;
	private MyAdapter mAdapter = null;
	/**
	 * Updated in onPageSelected, so a recreated view reopens the last chosen tab.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Type values passed to the inner fragment. The mine value is also compared as the literal
	 * "mycategory" in onActivityCreated, so the two must stay equal.
	 */
	public final static String FLAG_CATEGORY_SQUARE = "category";
	/**
	 * Sent as the first argument of RequestList when loading the user's own plates.
	 */
	public final static String FLAG_MYFLAG = "forum";
	public final static String FLAG_CATEGORY_SQUARE_MINE = "mycategory";

	public static CMPlateSquareFragment newInstance(){
		CMPlateSquareFragment fragment = new CMPlateSquareFragment();
		Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Caches page fragments by position in mFragments and takes the tab count and titles from the
	 * string resource ids in the tab array.
	 */
	private class MyAdapter extends FragmentPagerAdapter
	{
		public ArrayList<Fragment> mFragments = new ArrayList<>();
		private ArrayList<Integer> ids = null;

		public MyAdapter(FragmentManager fm){
			super(fm);
			TypedArray typeArray = getResources().obtainTypedArray(R.array.tab_form_categorysquare);
			int len = typeArray.length();
			ids = new ArrayList<>();
			for (int i = 0; i < len; i++) {
				// Each array entry is expected to be a string resource id; 0 is stored when an
				// entry is not a resource.
				ids.add(typeArray.getResourceId(i, 0));
			}
			typeArray.recycle();
		}

		/**
		 * Maps a tab's string id to an inner fragment type. An id that matches neither case
		 * returns null.
		 */
		private Fragment newItem(int position){
			Fragment fragment = null;
			int id = ids.get(position);
			switch (id){
				case R.string.category_square:
					fragment = CMCategoryInnerFragment.newInstance(FLAG_CATEGORY_SQUARE);
					break;
				case R.string.category_square_mine:
					fragment = CMCategoryInnerFragment.newInstance(FLAG_CATEGORY_SQUARE_MINE);
					break;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position){
			// A cached fragment is returned when one exists. Otherwise the list is padded with
			// nulls up to the position so set() does not throw. For example, asking for position 1
			// on an empty list adds two nulls and then fills index 1.
			if(mFragments.size() > position){
				Fragment r = mFragments.get(position);
				if(r != null){
					return r;
				}
			}
			while(mFragments.size() <= position) {
				mFragments.add(null);
			}
			Fragment fragment = newItem(position);
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount(){
			return ids.size();
		}

		@Override
		public CharSequence getPageTitle(int position){
			// The title is the text of the same string resource that chose the fragment type.
			return getString(ids.get(position));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance on the child manager, so the pages are nested under
		// this fragment.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_categoryaquare, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		setMenu(R.menu.menu_creat);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()){
					case R.id.menu_create:
					{
						BaseFragment fragment = CMPlateCreatFragment.newInstance("creat");
						((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					}
					break;
				}
				return true;
			}
		});
		setGroupTitleVisible();

		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		// Restores the saved tab before the title strip binds to the pager.
		mViewPager.setCurrentItem(mCurCheckPosition);
		titleSmart.setViewPager(mViewPager);
	}

	@Override
	public void onPageSelected(int position){
		mCurCheckPosition = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

	@Override
	public void onPageScrollStateChanged(int state){}

	@Override
	public void onDestroyView() {
		if(mViewPager != null){
			// Detaching the adapter and clearing titleSmart drops references held from the
			// destroyed view.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}

		titleSmart = null;
		super.onDestroyView();
	}

	/**
	 * One page of the square, listing either public plates or the user's own plates depending on
	 * sType.
	 */
	public static class CMCategoryInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener{
		private XRecyclerView mlistView = null;
		private RecyclerAdpater mAdapter = null;
		CMForumCategory cmForumCategory;
		CMPlateContentList plateList;
		GridLayoutManager layoutManage;
		private LinearLayout passlayout;
		TextView pass, loading, nopass;
		/**
		 * Index of the selected status tab, where 0 is passed, 1 is pending and 2 is not passed.
		 * onResume clicks the matching tab again to restore it.
		 */
		int pos = 0;
		private ViewGroup titleSearch;
		private EditText topSearchEdit;
        private String sKey = "";
        private String sType = "";	//defined as: my plate list, or square plate list, etc.
		/**
		 * Status tag sent with the own-plates request. It is also checked when an item is clicked.
		 */
		private String mOrder = "";
		/**
		 * Tags for the three status tabs. Their order must match the pass, loading and nopass
		 * buttons and the cases in the click listener.
		 */
		String[] titleTag = null;

		public static CMCategoryInnerFragment newInstance(String type){
			CMCategoryInnerFragment fragment = new CMCategoryInnerFragment();
			Bundle b = new Bundle();
			b.putString("type", type);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				sType = getArguments().getString("type", "");
			}
		}

		@Nullable
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.ui_category_inner, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			mAdapter = new RecyclerAdpater();
			mlistView = (XRecyclerView) getView().findViewById(R.id.categorylist);
			layoutManage = new GridLayoutManager(getContext(), 2);
			mlistView.setLayoutManager(layoutManage);
			mlistView.setmIXListViewListener(mAdapter);
			mlistView.addItemDecoration(null);
			mlistView.setAdapter(mAdapter);
			mlistView.getEmptyView().findViewById(R.id.blank).setVisibility(View.VISIBLE);

			// Only own-plates mode sets up the status tabs and a CMPlateContentList; other modes
			// use the shared CMForumCategory. The status views stay null outside this mode, so
			// code that uses them checks the type first.
			if("mycategory".equals(sType)){
				passlayout = (LinearLayout) getView().findViewById(R.id.passlayout);
				titleTag = getResources().getStringArray(R.array.tab_form_categorysquare_tag);
				pass = (TextView) getView().findViewById(R.id.pass);
				loading = (TextView) getView().findViewById(R.id.loading);
				nopass = (TextView) getView().findViewById(R.id.nopass);
				pass.setOnClickListener(listener);
				loading.setOnClickListener(listener);
				nopass.setOnClickListener(listener);
				List<Integer> ids = new ArrayList<>();
				TypedArray typedArray = getResources().obtainTypedArray(R.array.tab_form_categorysquare_mine);
				int len = typedArray.length();
				for (int i = 0; i < len; i++) {
					ids.add(typedArray.getResourceId(i, 0));
				}
				typedArray.recycle();
				// Assumes the mine array and the tag array each hold at least three entries, with
				// indices 0 to 2 mapping to the three buttons.
				pass.setText(getString(ids.get(0)));
				pass.setTag(titleTag[0]);

				loading.setText(getString(ids.get(1)));
				loading.setTag(titleTag[1]);

				nopass.setText(getString(ids.get(2)));
				nopass.setTag(titleTag[2]);

                passlayout.setVisibility("mycategory".equals(sType)  ? View.VISIBLE : View.GONE);

                if(plateList == null){
					plateList = new CMPlateContentList();
				}
				plateList.SetListener(this, null);
			}else{
				if(cmForumCategory == null){
					cmForumCategory = CMForumCategory.GetInstance();
				}
				cmForumCategory.SetListener(this);
			}

			titleSearch = (ViewGroup) getView().findViewById(R.id.titleSearch);
			topSearchEdit = (EditText) titleSearch.getChildAt(0);
			// Own-plates mode gets its own hint; any other type uses the square hint.
			String hints = getString(sType.equals(FLAG_CATEGORY_SQUARE_MINE) ? R.string.category_square_mycreat_hints : R.string.category_square_hints);
			topSearchEdit.setHint(hints);
			topSearchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only a change beyond letter case restarts the 800 ms countdown, so rapid
					// typing ends in a single refresh.
					if (!sKey.equalsIgnoreCase(s.toString())) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.sendEmptyMessageDelayed(0, 800);
					}
					sKey = s.toString();
				}
			});
		}

		@Override
		public void onResume(){
			super.onResume();
			if(mlistView != null){
				// Posted so it runs after the view is ready. In own-plates mode, clicking the
				// saved tab restores its selection and mOrder before the list reloads; any pos
				// other than 0 or 1 selects the not-passed tab.
				mlistView.post(new Runnable() {
					@Override
					public void run() {
						if(sType.equals(FLAG_CATEGORY_SQUARE_MINE)){
							if(pos == 0){
								pass.performClick();
							}else if(pos == 1){
								loading.performClick();
							}else{
								nopass.performClick();
							}
							mlistView.refreshData();
						}else{
							mlistView.refreshData();
						}
					}
				});
			}
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three are cleared first so that only the clicked tab shows as selected.
				pass.setSelected(false);
				loading.setSelected(false);
				nopass.setSelected(false);
				String tag = (String) v.getTag();
				// The tag must be one of these three literals. Any other tag leaves no tab
				// selected and mOrder unchanged, but the list still refreshes.
				switch (tag) {
					case "passed":
						pass.setSelected(true);
						mOrder = titleTag[0];
						pos = 0;
						break;
					case "pending":
						loading.setSelected(true);
						mOrder = titleTag[1];
						pos = 1;
						break;
					case "notpassed":
						nopass.setSelected(true);
						mOrder = titleTag[2];
						pos = 2;
						break;
				}
				mlistView.refreshData();
			}
		};


		/**
		 * Holds the icon, title, creator line and description views of one grid cell from
		 * li_square_item.
		 */
		public static class SquareHolder extends XRecyclerView.ViewHolder{
			SimpleDraweeView icon = null;
			TextView title, desc;
			TextView username = null;//creatername

			public SquareHolder(View itemView){
				super(itemView);
				icon = (SimpleDraweeView) itemView.findViewById(androidx.media.R.id.icon);
				title = (TextView) itemView.findViewById(androidx.media.R.id.title);
				username = (TextView) itemView.findViewById(R.id.username);
				desc = (TextView) itemView.findViewById(R.id.desc);
			}
		}

		/**
		 * Binds grid cells from whichever data source the mode uses. It also serves as the list's
		 * refresh and paging listener.
		 */
		public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{

			@NonNull
			@Override
			public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i){
				View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_square_item, viewGroup, false);
				return new SquareHolder(v);
			}

			@Override
			public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder viewHolder, final int i){
				if(viewHolder == null){
					return;
				}
				SquareHolder holder = ((SquareHolder) viewHolder);

				// Square mode binds TForumCategoryItem rows that always open plate details. Any
				// other type binds TPlateContentItem rows from plateList.
				if(sType.equals(FLAG_CATEGORY_SQUARE)){
					final TForumCategoryItem item = getForumItem(i);
					holder.icon.setImageURI(item.GetImage());
					holder.title.setText(item.GetTitle());
					String name = getContext().getString(R.string.square_manager_creater, item.GetModerator());
					holder.username.setText(name);
					holder.desc.setText(item.GetDesc());
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseFragment fragment = CMPlateDetailsFragment.newInstance(item.GetID());
							((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						}
					});
				}else{
					final TPlateContentItem MyItem = geMyForumtItem(i);
					holder.icon.setImageURI(MyItem.GetImage());
					holder.title.setText(MyItem.GetTitle());
					String name = getContext().getString(R.string.square_manager_creater, MyItem.GetModerator());
					holder.username.setText(name);
					holder.desc.setText(MyItem.GetDesc());
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseFragment fragment;
							// Only plates in the passed tab open details. Pending and not-passed
							// plates open the create screen in edit mode with the plate id.
							if(mOrder.equals("passed")){
								fragment = CMPlateDetailsFragment.newInstance(MyItem.GetID());
							}else{
								fragment = CMPlateCreatFragment.newInstance(MyItem.GetID(),"edit");
							}

							((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						}
					});
				}
			}

			public TForumCategoryItem getForumItem(int position){
				return cmForumCategory.get(position);
			}

			public TPlateContentItem geMyForumtItem(int position){
				return plateList.get(position);
			}

			@Override
			public int getItemCount()
			{
				// Until a data source exists the count is 0, so the grid shows its empty view.
				if(sType.equals(FLAG_CATEGORY_SQUARE_MINE)){
					return plateList == null ?  0 : plateList.size();
				}
				return cmForumCategory == null ? 0 : cmForumCategory.size();
			}

			@Override
			public void onRefresh(){
				// The search key goes with every request. Own-plates mode also sends the status in
				// mOrder under the forum flag.
				if(sType.equals(FLAG_CATEGORY_SQUARE_MINE)){
					plateList.RequestList(FLAG_MYFLAG,mOrder,sKey);
					return;
				}
				cmForumCategory.UpdateData(sKey);
			}

			@Override
			public void onLoadMore(){
				// Paging applies only to own plates. The square list comes from one UpdateData
				// call, and hasMore reports false for it.
				if(sType.equals(FLAG_CATEGORY_SQUARE_MINE)){
					plateList.RequestMore();
					return;
				}
			}

			@Override
			public boolean hasMore(){
				if(sType.equals(FLAG_CATEGORY_SQUARE_MINE)){
					// More pages exist until the plate list reports that it has reached the end.
					return !plateList.IsEnd();
				}
				return false;
			}
		}

		/**
		 * Target of the debounced search. The refresh leads onRefresh to send the current sKey.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mlistView != null) {
					mlistView.refreshData();
				}
			}
		};

		@Override
		protected void onSelected(){

		}

		@Override
		public void OnUpdateDataFinish(int nResult){
			// Results can arrive after the view is destroyed, so this returns before touching the
			// list.
			if (getView() == null) {
				return;
			}
			cancelWait();
			// With a non-empty search key the list uses the search-style empty state. Without one
			// it uses the normal state and puts the just_now_create_plate text in the empty view.
			if (sKey != null && !TextUtils.isEmpty(sKey)) {
				mlistView.finishLoad(EmptyType.Search, nResult);
			} else {
				mlistView.finishLoad(nResult);
				TextView emptyText = (TextView) mlistView.getEmptyView().findViewById(R.id.emptyText);
				emptyText.setText(getString(R.string.just_now_create_plate));
			}
			showCallbackMsg(nResult);

		}

		@Override
		public void OnUpdateDataProgress(int nPos){

		}
	}
}
