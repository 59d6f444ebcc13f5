/*
 * Shows question-and-answer lists in a ViewPager of inner list fragments, with two modes. In
 * TYPE_ALL mode there is a single page with hidden tabs, a category panel toggled from the title
 * and a toolbar popup menu. In TYPE_MYQA mode there is one tabbed page per entry of the
 * tab_my_qalist array. Each inner fragment owns a CMQAList that QAAdapter fills by choosing a
 * query from the page type, the optional training id and the selected category index. The
 * XRecyclerView's refresh and load-more callbacks call LoadData and RequestMore, and
 * OnUpdateDataFinish redraws the list. Dialog results come back through onFragmentResult: request
 * code 1 from the detail dialog, 3 from the ask dialog.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.QaCategoryAdapter;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMQAListFragment extends BaseFragment{
	
	/**
	 * Read from the arguments in onActivityCreated; it decides the page count, whether tabs are
	 * shown and how each page's type is chosen.
	 */
	int mType = TYPE_ALL;
	/**
	 * Kept across view re-creation because onActivityCreated only builds it when null, so the
	 * cached page fragments survive too.
	 */
	ViewPagerAdapter mAdapter = null;
	
	/**
	 * Built lazily on the first openPopMenu call and reused afterwards.
	 */
	private PopUtils popUtils = null;
	View viewTitle = null;

	ViewPagerCustom mViewPager = null;
	SmartTabLayout tabLayout = null;
	
	public static final int TYPE_ALL = 1;
	public static final int TYPE_MYQA = 2;
	
	private static final String ARGS_ID = "ARGS_ID";
	/**
	 * Set only from the ARGS_ID argument, which only the four-argument factory writes; newItem
	 * passes it to pages only in TYPE_MYQA mode.
	 */
	private String mID = null;
	
	View viewAlpha = null;
	
	/**
	 * Stores only type and title in the arguments, so mID reads back as null in onActivityCreated.
	 */
	public static CMQAListFragment newInstance(int type,
			String mID,
			String title){
		CMQAListFragment fragment = new CMQAListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Same as the three-argument factory, plus the value of id under ARGS_ID, which
	 * onActivityCreated reads into mID.
	 */
	public static CMQAListFragment newInstance(int type,
	               String mID,
	               String title,
	               String id) {
	    CMQAListFragment fragment = new CMQAListFragment();
	    Bundle bundle = new Bundle();
	    bundle.putInt("type", type);
	    bundle.putString("title", title);
	    bundle.putString(ARGS_ID, id);
	    fragment.setArguments(bundle);
	    return  fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_qalist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments is assumed non-null, which holds when the fragment comes from one of the
		// factories above.
		final String title = getArguments().getString("title");
		mType = getArguments().getInt("type");
		mID = getArguments().getString(ARGS_ID);
		
		if(mAdapter == null){
			mAdapter = new ViewPagerAdapter(getChildFragmentManager());
		}
		
		viewTitle = getView().findViewById(R.id.titlebar);

		mViewPager = (ViewPagerCustom)getView().findViewById(R.id.viewPager);
		mViewPager.setAdapter(mAdapter);
		
		tabLayout = (SmartTabLayout)getView().findViewById(R.id.radiogroup);
		
		// Bound after the adapter is attached so the strip can read the page count and titles from
		// it.
		tabLayout.setViewPager(mViewPager);
		viewAlpha = getView().findViewById(R.id.viewAlpha);
			
		// The back arrow is added only when this fragment is hosted outside CMMainUI.
		if(!(getActivity() instanceof CMMainUI)){
			setLeftBack();
		}	
		// In TYPE_ALL mode this title is immediately replaced by the allseletor string below.
		if(title != null && title.length() != 0){
		    setTitle(title);
		}
		
		if(mType == TYPE_ALL){
			tabLayout.setVisibility(View.GONE);
			setTitle(R.string.allseletor);
			setTitleDrawable(R.drawable.top_ic_arrow_white);
			setTitleSelected(false);
			// Only one page exists in TYPE_ALL mode, so item 0 is the inner list whose category
			// panel is toggled; the inner close animation later resets the selected state to
			// false.
			setTitleOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    ((CMQaListInnerFragment)mAdapter.getItem(0)).toggleCatgorySelect();
					setTitleSelected(true);
				}
			});
			
			setMenu(R.menu.menu_more);
			setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					openPopMenu();
					return true;
				}
			});
		} else {
			// Tabs are shown and 0 is passed instead of a menu resource.
			tabLayout.setVisibility(View.VISIBLE);
			setMenu(0);
		}
	}
	
	@Override
    public void onDestroyView() {
        // Clears the arrow drawable set on the title in TYPE_ALL mode before the view is torn
        // down.
        setTitleDrawable(0);
        super.onDestroyView();
    }

    /**
     * Opens the right-hand popup menu under the title bar; its view, adapter and click handling
     * are built once and the offsets are cached in xoff and yoff.
     */
    @SuppressLint("InflateParams")
	private void openPopMenu(){
		if(popUtils == null){
			View pop = LayoutInflater.from(getActivity()).
					inflate(R.layout.pop_right, null);
			
			final RecyclerView listView = (RecyclerView)pop.findViewById(R.id.listview);
			listView.setAdapter(new PopAdapterRight(getActivity(), 
					R.array.pop_qa_list, 
					listView,
					new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// The adapter is read back from the list so the clicked row's titleId picks
					// the action.
					PopAdapterRight.PopItem item = (PopAdapterRight.PopItem)((PopAdapterRight)listView.getAdapter()).getItem(position);
					switch (item.titleId) {
					case R.string.search:
					    // Opens the search list in the details area; the arguments are passed as
					    // given.
					    CMSearchListFragment fragment = CMSearchListFragment.newInstance(
                                11, null, true);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						break;

					case R.string.qaask:
						new CMGeneral();
						
						// The ask dialog reports to page 0 with request code 3, so that page
						// reloads its list when the result is RESULT_OK.
						CMQAAskFragment fragmentAsk = CMQAAskFragment.newInstance();
						((BaseActivity)getActivity()).startDialogFragmentForResult(fragmentAsk, 3,
								(CMQaListInnerFragment)mAdapter.mFragments.get(0));
						break;
					case R.string.myqa:
						// Pushes a new outer fragment in TYPE_MYQA mode; no training id is stored
						// because the three-argument factory is used.
						CMQAListFragment fragmentList = CMQAListFragment.newInstance(CMQAListFragment.TYPE_MYQA, null, 
						        getString(R.string.myqa));
						((BaseActivity)getActivity()).PushFragmentToDetails(fragmentList);
						break;
					
					}
					// Dismisses after any click, including a row whose titleId matches no case.
					popUtils.dismiss();
				}
			}));

			popUtils = new PopUtils(this.getActivity(), pop, viewAlpha);
		}
		
		// Computed once and cached; for example, with a screen width of 1080, a popup width of 400
		// and a right margin of 20, xoff becomes 1080 - 400 - 20 = 660. If the result is 0, it is
		// recomputed on the next call.
		if(xoff == 0){
			int width = getResources().getDimensionPixelSize(R.dimen.pop_right_width);
			int margin = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
			// Called before CMGlobal.mWidth is read.
			CMGlobal.getScreenSize();
			xoff = CMGlobal.mWidth - width - margin;
		}
		
		if(yoff == 0){
			yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
		}
		
		// Anchored to the title bar found in onActivityCreated, so openPopMenu must not run before
		// that.
		popUtils.openPopupWindow(viewTitle, xoff, yoff);
	}
	
	int xoff = 0;	
	int yoff = 0;
	
	/**
	 * One page of the pager. It lists question items for its type, runs the floating-button menu
	 * and shows the category panel that slides down from the top.
	 */
	public static class CMQaListInnerFragment extends PageFragment implements 
	        BaseActivity.OnFragmentResultListener, QaCategoryAdapter.QaCategorySelected {
		
		public static final String ARGS_INNER_ID = "ARGS_INNER_ID";
		
		/**
		 * Either TYPE_ALL or one of the TYPE_MY_ constants below, read from the arguments in
		 * onCreate; the default is TYPE_ALL when the key is absent.
		 */
		int mType = TYPE_ALL;
		CMQAList mQaList = null;
		QAAdapter mAdapter = null;
		XRecyclerView mListView = null;
		/**
		 * Set when the page is selected before its view or adapter exist; onActivityCreated
		 * consumes it to start the first load.
		 */
		boolean mNeedLoad = false;
		private String mID = null;
		
		private FloatingActionButton btnMenu = null;
		private FloatingActionButton btnSearch = null;
		private FloatingActionButton btnAsk = null;
		private FloatingActionButton btnMyQa = null;
		
		private View viewAlpha = null;
		
		QaCategoryAdapter mQaCategoryAdapter = null;
		RecyclerView mListViewQACategory = null;
		LinearLayout mLayoutCategory = null;
		
		ValueAnimator openAnim;
		ValueAnimator closeAnim;
		
		/**
		 * Flipped as soon as openMenu or closeMenu starts, not when its animation ends; btnMenu's
		 * click handler reads it to choose which one to call.
		 */
		boolean fabOpened = false;
		int duration = 300;	
		
		public static final int TYPE_MY_ASK = 2;
		public static final int TYPE_MY_ANSWER = 3;
		public static final int TYPE_MY_ATTENTION = 4;
		
		/**
		 * No-argument constructor for when the framework re-creates the fragment; the parent
		 * reference is then not set.
		 */
		public CMQaListInnerFragment(){
			
		}
		
		@SuppressLint("all")
		public CMQaListInnerFragment(BaseFragment parentFragment){
			super(parentFragment);
		}
		
		public static CMQaListInnerFragment newInstance(BaseFragment parentFragment,int type){
			CMQaListInnerFragment fragment = new CMQaListInnerFragment(parentFragment);
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			fragment.setArguments(bundle);
			return fragment;
		}		
		
		public static CMQaListInnerFragment newInstance(BaseFragment parentFragment,
		        int type,
		        String mID) {
		    CMQaListInnerFragment fragment = new CMQaListInnerFragment(parentFragment);
		    Bundle bundle = new Bundle();
		    bundle.putInt("type", type);
		    bundle.putString(ARGS_INNER_ID, mID);
		    fragment.setArguments(bundle);
		    return fragment;
		}
		
		/**
		 * Called when this page becomes the selected one. It triggers a refresh only if the view
		 * and adapter exist and the list is empty; otherwise it leaves mNeedLoad set for
		 * onActivityCreated.
		 */
		@Override
		protected void onSelected() {
			if(getView() != null && mAdapter != null && mAdapter.getItemCount() == 0){
				mNeedLoad = false;
				// Posted so the refresh runs after the current message; the view is checked again
				// because it may be destroyed by then.
				getView().post(new Runnable() {
					@Override
					public void run() {
						if(getView() == null){
							return;
						}
						
						mListView.refreshData();
					}
				});
			} else {
				// Also reached when items are already shown, but onActivityCreated loads only when
				// the count is 0, so the flag does not reload a filled list.
				mNeedLoad = true;
			}
		}
		
		public void refreshData(){
			mListView.refreshData();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			// Falls back to TYPE_ALL when no type was stored.
			mType = bundle.getInt("type", TYPE_ALL);
			mID = bundle.getString(ARGS_INNER_ID);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			if(mAdapter != null){
				mAdapter.startScroll();
			}
			
			// Runs on every resume and relies on mListView having been set in onActivityCreated.
			mListView.finishLoad(0);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if(mAdapter != null){
			    mAdapter.cancelScroll();
			}
			if(mQaList != null){
				// Cancels the list's pending request on pause; the load-finished callback also
				// returns early when the view is gone.
				mQaList.Cancel();
			}
		}
		
		@Override
		public void onDestroyView() {
		    // If the panel is still open when the view goes away, its close animation will not
		    // report to the parent, so the parent tab is told here with the same call the
		    // animation's end makes.
		    if(mLayoutCategory.getVisibility() == View.VISIBLE
		            && getParentFragment() instanceof CMMyTrainTabStripFragment){
		        ((CMMyTrainTabStripFragment)getParentFragment()).toggleTabQa(1, false);
		    }
		    
			super.onDestroyView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View list = inflater.inflate(R.layout.list_qa, container, false);
			
			btnMenu = (FloatingActionButton) list.findViewById(R.id.btnMenu);
			btnSearch = (FloatingActionButton) list.findViewById(R.id.btnSearch);
			btnAsk = (FloatingActionButton) list.findViewById(R.id.btnAsk);
			btnMyQa = (FloatingActionButton)list.findViewById(R.id.btnMyQa);

			viewAlpha = (View) list.findViewById(R.id.viewAlpha);
			viewAlpha.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu(btnMenu);
				}
			});
			
	        // With a training id on a TYPE_ALL page, the three secondary buttons start invisible;
	        // scaleOut makes them visible when the menu opens.
	        if(!TextUtils.isEmpty(mID) && mType == TYPE_ALL){
	            btnSearch.setVisibility(View.INVISIBLE);
	            btnAsk.setVisibility(View.INVISIBLE);
	            btnMyQa.setVisibility(View.INVISIBLE);
	            btnMenu.setVisibility(View.VISIBLE);
	        }
			
			btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fabOpened){
						closeMenu(v);
					}else{
						openMenu(v);
					}
				}
			});
			btnAsk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the ask dialog for this training id; request code 3 routes the result
					// back to this fragment.
					CMQAAskFragment rtn = CMQAAskFragment.newInstance(mID);
					((BaseActivity)getActivity()).startDialogFragmentForResult(rtn, 3, CMQaListInnerFragment.this);
					closeMenu(btnMenu);
				}
			});
			
			btnMyQa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMQAListFragment fragmentList = CMQAListFragment.newInstance(CMQAListFragment.TYPE_MYQA, null, 
					        getString(R.string.myqa), mID);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragmentList);
					closeMenu(btnMenu);
				}
			});
			
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Search is scoped to the training id, which may be null.
				    CMSearchListFragment fragment = CMSearchListFragment.newInstance(null, mID);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					closeMenu(btnMenu);
				}
			});
			
			mListViewQACategory = (RecyclerView)list.findViewById(R.id.listCategory);
			// Under CMQAListFragment the categories are a vertical list; under any other parent
			// they form a three-column grid that gets a second divider decoration with argument 0.
			if(getParentFragment() instanceof CMQAListFragment){
			    mListViewQACategory.setLayoutManager(new LinearLayoutManager(getActivity()));
			    mListViewQACategory.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
			} else {
                mListViewQACategory.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                mListViewQACategory.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                mListViewQACategory.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
            }
			
			mLayoutCategory = (LinearLayout)list.findViewById(R.id.layoutCategory);
			// Tapping the panel area outside the list calls toggleCatgorySelect, which closes the
			// open panel.
			mLayoutCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCatgorySelect();
                }
            });
			
			return  list;
		}

		@Override
		public void onActivityCreated(Bundle state) {
			super.onActivityCreated(state);
			
			mListView = (XRecyclerView)getView().findViewById(R.id.list);
			if(mAdapter == null){
				mAdapter = new QAAdapter(getActivity());
			}
			mListView.setAdapter(mAdapter);
			// The adapter is both the data source and the refresh/load-more listener, so pull and
			// scroll events end up in LoadData and RequestMore.
			mListView.setmIXListViewListener(this.mAdapter);
			
			// Handles an onSelected call that arrived before the view existed, using the same
			// posted refresh.
			if(mAdapter.getItemCount() == 0 && mNeedLoad){
				mNeedLoad = false;
				getView().post(new Runnable() {
					@Override
					public void run() {
						if(getView() == null){
							return;
						}
						
						mListView.refreshData();
					}
				});
			}		
			
			// Only TYPE_ALL pages create the category adapter; toggleCatgorySelect, onItemSelected
			// and LoadData's TYPE_ALL branch dereference it, so they are only usable on such
			// pages.
			if(mType == TYPE_ALL){
                if((getParentFragment() instanceof CMQAListFragment)){
                    // The third argument is false under CMQAListFragment and true otherwise; the
                    // fourth is whether a training id is present.
                    mQaCategoryAdapter = new QaCategoryAdapter(getActivity(), this, false, !TextUtils.isEmpty(mID));
                } else {
                    mQaCategoryAdapter = new QaCategoryAdapter(getActivity(), this,
                            true, !TextUtils.isEmpty(mID));
                }
                mListViewQACategory.setAdapter(mQaCategoryAdapter);
                
                mQaCategoryAdapter.loadData();
			}
		}
		
		@Override
		public void onItemSelected(int index) {
		    // The list reloads only when the selection changes, but the panel is toggled, and so
		    // closed, on every pick.
		    if(mQaCategoryAdapter.currIndex != index){
                mQaCategoryAdapter.currIndex = index;
                mListView.refreshData();
            }
		    toggleCatgorySelect();
		    
		    // The outer title shows the chosen category's name and loses its selected state.
		    if(getParentFragment() instanceof CMQAListFragment){
		        ((CMQAListFragment)getParentFragment()).setTitle(mQaCategoryAdapter.getTitle(index));
		        ((CMQAListFragment)getParentFragment()).setTitleSelected(false);
		    }
		}
		
		@Override
		public void onFragmentResult(int requestCode, int resultCode,
				Intent data) {
			// Code 1 comes from the detail dialog and only redraws the rows; code 3 comes from the
			// ask dialog and reloads from the start only on RESULT_OK.
			if(requestCode == 1){
				mAdapter.notifyDataSetChanged();
			}
			else if(requestCode == 3){
				if(resultCode == BaseActivity.RESULT_OK){
					mListView.refreshData();
				}
			}	
		}
		
		/**
		 * 展开菜单
		 */
		private void openMenu(View v) {
			// Rotates past -135 to -155 and settles back at -135; closeMenu starts from -135.
			ObjectAnimator anim=ObjectAnimator.ofFloat(v,"rotation",0f,-155f,-135f);
			anim.setDuration(duration);
			anim.start();
			
			scaleOut(btnSearch);
			scaleOut(btnAsk);
			scaleOut(btnMyQa);
			
			// Any running fade on the overlay is cleared before it is shown and faded in.
			viewAlpha.clearAnimation();
			viewAlpha.setVisibility(View.VISIBLE);
			
			AlphaAnimation alpha_01 = new AlphaAnimation(0.0f, 1.0f);
			alpha_01.setDuration(duration);
			// Fill-after keeps the overlay at full opacity once the fade ends.
			alpha_01.setFillAfter(true);
			viewAlpha.startAnimation(alpha_01);
			
			fabOpened = true;
		};

		/**
		 * 关闭菜单
		 */
		private void closeMenu(View v) {
			// Rotates from -135 past the rest position to 20 and back to 0.
			ObjectAnimator anim=ObjectAnimator.ofFloat(v,"rotation",-135f,20f,0f);
			anim.setDuration(duration);
			anim.start();
			
			scaleIn(btnSearch);
			scaleIn(btnAsk);
			scaleIn(btnMyQa);
			
			viewAlpha.clearAnimation();
			
			AlphaAnimation alpha_01 = new AlphaAnimation(1.0f, 0.0f);
			alpha_01.setDuration(duration);
			// The overlay stays visible during the fade-out and is set GONE only when the fade
			// ends.
			alpha_01.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					viewAlpha.setVisibility(View.GONE);
				}
			});
			viewAlpha.startAnimation(alpha_01);

			fabOpened = false;
		};
		
		/**
		 * Shows the view and pops it in, from scale 0 up to 1.2 and back to 1 while fading from
		 * transparent to opaque.
		 */
		private void scaleOut(final View v) {
			v.clearAnimation();
			v.setVisibility(View.VISIBLE);
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
					PropertyValuesHolder.ofFloat("alpha", 0f,1f),
					PropertyValuesHolder.ofFloat("scaleX", 0f,1.2f,1f),
					PropertyValuesHolder.ofFloat("scaleY", 0f,1.2f,1f));
			objectAnimator.setDuration(duration);
			objectAnimator.start();
		}
		
		/**
		 * Reverse of scaleOut; the view stays visible while it shrinks and becomes GONE when the
		 * animator ends.
		 */
		private void scaleIn(final View v) {
			v.clearAnimation();
			v.setVisibility(View.VISIBLE);
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
					PropertyValuesHolder.ofFloat("alpha", 1f,0f),
					PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f,0f),
					PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f,0f));
			objectAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					v.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			objectAnimator.setDuration(duration);
			objectAnimator.start();
		}
		
		/**
		 * Measured on the first toggle; if the panel list has not been measured yet, this stays 0
		 * and is read again on the next toggle.
		 */
		int listHeight = 0;
		
		/**
		 * Slides the category panel open or closed depending on its current visibility. The title
		 * and panel are disabled until the animation ends, and the parent is notified when the
		 * panel closes. The open and close animators are built once and reused.
		 */
		public void toggleCatgorySelect(){
			// A category adapter holding a single item is asked to load again before the panel is
			// shown or hidden.
			if(mQaCategoryAdapter.getItemCount() == 1){
				mQaCategoryAdapter.loadData();
			}
			
			setTitleEnabled(false);
			
			if(listHeight == 0){
				listHeight = mListViewQACategory.getMeasuredHeight();
			}
			
			// The panel ignores taps while animating; each animation's end handler enables it
			// again.
			mLayoutCategory.setEnabled(false);
			
			if(mLayoutCategory.getVisibility() == View.VISIBLE){
				if(closeAnim == null){
					// With one value, the animated value runs from 0 to 1. For example, with
					// listHeight 600 the close step at 0.5 sets translationY to -300 and alpha to
					// 0.5.
					closeAnim = ValueAnimator.ofFloat(1f);
					closeAnim.setTarget(mListViewQACategory);
					closeAnim.setDuration(300);
					closeAnim.setInterpolator(new DecelerateInterpolator(1.2f));
					closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float fraction = (Float) animation.getAnimatedValue();
							mListViewQACategory.setTranslationY(-listHeight * fraction);
							mLayoutCategory.setAlpha(1-fraction);
						}
					});
					closeAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						// Alpha is restored to 1 after hiding, and the parent is told the panel is
						// closed: title enabled and unselected, or the tab strip's toggleTabQa.
						@Override
						public void onAnimationEnd(Animator animation) {
						    mLayoutCategory.setEnabled(true);
							mLayoutCategory.setVisibility(View.GONE);
							mLayoutCategory.setAlpha(1);
							
							if(getParentFragment() instanceof CMQAListFragment){
								((CMQAListFragment)getParentFragment()).setTitleEnabled(true);
								((CMQAListFragment)getParentFragment()).setTitleSelected(false);
							} else if(getParentFragment() instanceof CMMyTrainTabStripFragment){
							    ((CMMyTrainTabStripFragment)getParentFragment()).toggleTabQa(1, false);
							}
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				} 
				
				closeAnim.start();
			} else {
				// The rows are rebound before the panel becomes visible, and the open animation
				// slides it down from -listHeight to 0.
				mQaCategoryAdapter.notifyDataSetChanged();
				mLayoutCategory.setVisibility(View.VISIBLE);
				
				if(openAnim == null){
					openAnim = ValueAnimator.ofFloat(1f);
					openAnim.setTarget(mListViewQACategory);
					openAnim.setDuration(300);
					openAnim.setInterpolator(new DecelerateInterpolator(1.2f));
					openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float fraction = (Float) animation.getAnimatedValue();
							mListViewQACategory.setTranslationY(-listHeight * (1-fraction));
							mLayoutCategory.setAlpha(fraction);
						}
					});
					openAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
							// The title is re-enabled and shown as selected once the panel is
							// fully open.
							setTitleEnabled(true);
	                        mLayoutCategory.setEnabled(true);
							
							setTitleSelected(true);
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
				
				openAnim.start();
			}
		}
		
		/**
		 * Supplies rows from mQaList and runs its loading: refresh rebuilds the query in LoadData,
		 * load-more requests the next batch, and OnUpdateDataFinish redraws and reports the
		 * result.
		 */
		private class QAAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener,
		        XRecyclerView.IXListViewListener{
			
			public boolean isRefresh = false;
					
			public  QAAdapter(Context context) {
				super(context);
			}
			
			@Override
			public int getItemCount() {
				// Reports 0 until LoadData has created mQaList.
				if(mQaList == null){
					return 0;
				}
				
				return mQaList.size();
			}

			@Override
			public int getItemViewType(int position) {
				// Every row uses the same view type.
				return 4;
			}

			@Override
			public CMItem getItem(int postion) {
				// Each fetch passes the item to mQaList.Refresh before returning it.
				TQAItem item = mQaList.get(postion);
				mQaList.Refresh(item);
				return item;
			}

			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				
				holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Rows whose item is null are ignored.
						TQAItem item = (TQAItem) getItem(position);
						if(item == null){
							return;
						}
						
						// The global mQaUIData item is set before the detail dialog opens.
						CMGlobal.getInstance().mQaUIData.item = item;
						
						// Request code 1 makes onFragmentResult redraw the rows when the dialog
						// finishes.
						CMQDetailFragment rtn = CMQDetailFragment.newInstance(item.GetID(), mID);
						((BaseActivity)getActivity()).startDialogFragmentForResult(rtn, 1, CMQaListInnerFragment.this);
					}
				});
			}

			@Override
			public void OnUpdateDataFinish(int nResult) {
				// Returns early if the view has been destroyed, because mListView and the wait
				// indicator belong to it.
				if(getView() == null){
					return;
				}
				
				cancelWait();
				notifyDataSetChanged();				
				mListView.finishLoad(nResult);
				// Clears any pending first-load request so onActivityCreated does not start
				// another one.
				mNeedLoad = false;
				
				showCallbackMsg(nResult);
			}

			@Override
			public void OnUpdateDataProgress(int progress) {
				
			}
			
			/**
			 * Creates mQaList on first use with request type 1 and re-registers this adapter as
			 * its listener on every call, then issues one query chosen by mType.
			 */
			public void LoadData(){
				if(mQaList == null){
					mQaList = new CMQAList();
					mQaList.SetRequestType(1);
				} 
				mQaList.SetListener(this, null);
				
				String currId = null;
				// Trace for TYPE_ALL: with a training id and category index 2, it queries by
				// training id and the id of category 2; at index 0 it queries by training id only.
				// Without a training id, a non-zero index queries that category and index 0 calls
				// GetNew.
				switch (mType) {
                case TYPE_ALL:
                    if(!TextUtils.isEmpty(mID)){
                        int index = mQaCategoryAdapter.currIndex;
                        if(index > 0){
                            currId = ((CMItem)mQaCategoryAdapter.getItem(index)).GetID();
                            mQaList.GetAllByTrainIDAndCategoryID(mID,currId);
                        } else {
                            mQaList.GetAllByTrainID(mID);
                        }
                    } else {
                        int nCatIndex = mQaCategoryAdapter.currIndex;
                        if (nCatIndex != 0){
                            currId = ((CMItem) mQaCategoryAdapter.getItem(nCatIndex)).GetID();
                            mQaList.GetAllQAByCategoryId(currId);
                        } else {
                            mQaList.GetNew();
                        }
                    }
                    break;
                // Each TYPE_MY_ type uses its plain query when there is no training id and the
                // ByTrainID variant otherwise.
                case CMQaListInnerFragment.TYPE_MY_ASK:
                    if(TextUtils.isEmpty(mID)){
                        mQaList.GetMyQuestion();
                    } else {
                        mQaList.GetMyQuestionByTrainID(mID);
                    }
                    
                    break;
                case CMQaListInnerFragment.TYPE_MY_ANSWER:
                    if(TextUtils.isEmpty(mID)){
                        mQaList.GetMyAnswer();
                    } else {
                        mQaList.GetMyAnswerByTrainID(mID);
                    }
                    
                    break;
                case CMQaListInnerFragment.TYPE_MY_ATTENTION:
                    if(TextUtils.isEmpty(mID)){
                        mQaList.GetMyAttention();
                    } else {
                        mQaList.GetMyAttentionByTrainID(mID);
                    }
                    
                    break;
                // Unknown types issue no query, but the rows are still redrawn.
                default:
                    break;
                }
				
				// Redraws with the list's current contents now; OnUpdateDataFinish redraws again
				// when the request reports back.
				notifyDataSetChanged();
			}

			@Override
			public void onRefresh() {
				LoadData();
			}

			@Override
			public void onLoadMore() {
				if(mQaList != null){
					mQaList.RequestMore();
				}	
			}

			@Override
			public boolean hasMore() {
				// More is offered only while a list exists and it does not report its end.
				return (mQaList != null && !mQaList.IsEnd());
			}
		}
	}
	
	/**
	 * Inner class reading the outer mType, mID and resources; it keeps its own cache of page
	 * fragments by position so callers can reach them with getItem or mFragments.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Indexed by page position and padded with nulls; the popup menu reads entry 0 directly.
		 */
		ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		
		private Integer[] titlesId;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			// Each entry of the typed array is read as a string resource id; entries that are not
			// resources become 0.
			TypedArray ar = getResources().obtainTypedArray(R.array.tab_my_qalist);
			titlesId = new Integer[ar.length()];
			for (int i = 0; i < ar.length(); i++) {
				int resId = ar.getResourceId(i, 0);
				titlesId[i] = resId;
			}
			ar.recycle();
		}

		/**
		 * TYPE_ALL gives a single TYPE_ALL page without a training id. Otherwise the tab's string
		 * id picks the page type, and any unmatched id leaves it as TYPE_ALL.
		 */
		private Fragment newItem(int position) {
			Fragment f = null;
			
			if(mType == TYPE_ALL){
				f = CMQaListInnerFragment.newInstance(CMQAListFragment.this, mType);
			}else{
				int tabId = titlesId[position];
				int type = TYPE_ALL;
				
				switch (tabId) {
				case R.string.myqa_ask:
					type = CMQaListInnerFragment.TYPE_MY_ASK;
					break;
				case R.string.myqa_answer:
					type = CMQaListInnerFragment.TYPE_MY_ANSWER;
					break;
				case R.string.myqa_attention:
					type = CMQaListInnerFragment.TYPE_MY_ATTENTION;
					break;

				default:
					break;
				}
				
				f = CMQaListInnerFragment.newInstance(CMQAListFragment.this, type,  mID);
			}
			

			return f;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the cached fragment when one exists at this position; otherwise a new one is
			// built and stored.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}
			
			// Pads with nulls so set(position) is valid; for example, an empty list asked for
			// position 2 gets three nulls.
			while(mFragments.size() <= position){
				mFragments.add(null);
			}

			Fragment f = newItem(position);

			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// One page per tab title in TYPE_MYQA mode, otherwise exactly one page.
			if(mType == TYPE_MYQA){
				return titlesId.length;
			}else{
				return 1;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class may return a fragment restored by the FragmentManager instead of one
			// from getItem, so that instance replaces the cache entry and callers reach the
			// attached page.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			while(mFragments.size() <= position){
				mFragments.add(null);
			}
			mFragments.set(position, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the title from the tab array; tabs are hidden in TYPE_ALL mode.
			return getString(titlesId[position]);
		}
	}

}
