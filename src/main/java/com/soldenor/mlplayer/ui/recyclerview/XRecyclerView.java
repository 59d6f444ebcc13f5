/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout and adds pull-to-refresh, scroll-triggered
 * load-more, a trailing progress footer row and a typed empty-state message. The caller's adapter
 * is placed inside an inner wrapper adapter that appends the footer row when its hasMore flag is
 * set and forwards the child's change notifications. A registered IXListViewListener is asked to
 * refresh or load more, and the caller must answer each request with finishLoad. That call clears
 * the shared loading flag, hides the footer and picks the empty-state text and image. After a
 * short delay it re-adds the footer if more data remains.
 */
package com.soldenor.mlplayer.ui.recyclerview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.BaseFragment.EmptyType;
import com.soldenor.mlplayer.ui.BaseItemAnimator;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.wdxuexi.R;

/**
 * The inner views exist right after construction, while mAdapter stays null until setAdapter runs;
 * once a listener is set, the swipe and scroll handlers read mAdapter without a null check.
 */
public class XRecyclerView extends LinearLayout {
	private static final String Tag = XRecyclerView.class.getSimpleName();
	/**
	 * Child adapters must not return -1 (the footer type) from getItemViewType, since
	 * onCreateViewHolder inflates the footer layout for that value instead of asking the child.
	 */
	public static final int VIEWHOLDER_TYPE_CONTENT = 0;// RecyclerView
														// content类型
	public static final int VIEWHOLDER_TYPE_FOOT = -1;// RecyclerView末尾view类型

	private static final int CIRCLE_BG_LIGHT = 0xfffafafa;

	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private RecyclerView mRecyclerView = null;
	private View mEmptyView = null;
	private TextView mEmptyText = null;
	private TextView mEmptyCaption = null;
	private MaterialProgressDrawable mProgress = null;
	/**
	 * Read from the styleable only by the two attribute constructors, before initView, which uses
	 * it to pick between two layouts; it stays false for the code-only constructor.
	 */
	private boolean isDispatch = false;

	private IXListViewListener mIXListViewListener = null;
	private RecyclerAdapter mAdapter = null;
	private LinearLayoutManager mLayoutManager = null;
	private RecyclerView.ItemDecoration mItemDecoration = null;

	/**
	 * True from the start of a refresh or load-more until finishLoad; while true the scroll
	 * listener will not request another page.
	 */
	private boolean mIsLoading = false;
	private boolean mShowEmpty = true;
	/**
	 * Remembered so finishLoad can restore the swipe gesture after a load-more turned it off.
	 */
	private boolean mRefreshEnable = true;

	// 加载更多和刷新的监听事件
	public static interface IXListViewListener {
		/**
		 * onRefresh follows a swipe or refreshData, and onLoadMore follows scrolling to the last
		 * row. hasMore is polled to decide on load-more and, 300 ms after finishLoad, to bring
		 * back the footer. Each request must end with a finishLoad call, or the loading flag
		 * blocks any further load-more.
		 */
		public void onRefresh();

		public void onLoadMore();

		public boolean hasMore();
	}

	public XRecyclerView(Context context) {
		super(context);
		initView();
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the XRecyclerView styleable becomes isDispatch; it has to be read before
		// initView, which inflates based on it.
		TypedArray mType = context.obtainStyledAttributes(attrs,
				R.styleable.XRecyclerView);
		isDispatch = mType.getBoolean(0, false);
		initView();
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray mType = context.obtainStyledAttributes(attrs,
				R.styleable.XRecyclerView);
		isDispatch = mType.getBoolean(0, false);
		initView();
	}

	private void initView() {
		// Inflated without attaching and then added by hand, so the swipe layout becomes the child
		// of this LinearLayout.
		mSwipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(
				getContext()).inflate(
				isDispatch ? R.layout.ui_dispatch_xrecycler
						: R.layout.ui_xrecycler, this, false);
		this.addView(mSwipeRefreshLayout);
		mRecyclerView = (RecyclerView) mSwipeRefreshLayout
				.findViewById(R.id.recyclerView);
		mItemDecoration = new DividerItemDecoration(getContext(), 1);
		mRecyclerView.addItemDecoration(mItemDecoration);
		mLayoutManager = new LinearLayoutManager(getContext(),
				RecyclerView.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new BaseItemAnimator(
				new OvershootInterpolator(1.0f)));
		mRecyclerView.getItemAnimator().setAddDuration(300);
		mRecyclerView.getItemAnimator().setRemoveDuration(300);
		mRecyclerView.getItemAnimator().setChangeDuration(300);
		mRecyclerView.getItemAnimator().setMoveDuration(300);
		mRecyclerView.setHasFixedSize(true);
		mSwipeRefreshLayout
				.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
					@Override
					public boolean canChildScrollUp(SwipeRefreshLayout parent,
							@Nullable View child) {
						// The swipe layout asks this before starting a refresh drag; direction -1
						// checks upward scrolling, so a pull refreshes only when the list sits at
						// its top.
						return ViewCompat.canScrollVertically(mRecyclerView, -1);
					}
				});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_normal);
		// 刷新事件监听器
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Does nothing without a listener. Otherwise it hides the empty view and
						// the footer and sets the loading flag, so the scroll listener cannot
						// start a load-more during the refresh; mAdapter must already be set here.
						if (mIXListViewListener != null) {
							mEmptyView.setVisibility(View.GONE);
							mIsLoading = true;
							mAdapter.setHasMore(false);
							mAdapter.notifyDataSetChanged();
							mIXListViewListener.onRefresh();
						}
					}
				});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Runs on every scroll-state change, not only at rest. When nothing is loading and
				// the listener reports more data, it checks whether the last visible position is
				// the final adapter row: with 20 child rows plus the footer, the count 21 equals
				// last position 20 plus 1.
				if (mIXListViewListener != null && !mIsLoading) {
					if (mIXListViewListener.hasMore()) {
						if (mAdapter.getItemCount() == mLayoutManager
								.findLastVisibleItemPosition() + 1) {// 拖动到达最后一条数据
							mIsLoading = true;
							mProgress.start();
							mIXListViewListener.onLoadMore();
							// Swipe refresh stays off until finishLoad re-enables it from
							// mRefreshEnable, so a refresh cannot overlap the page load.
							mSwipeRefreshLayout.setEnabled(false);
						}
					}
				}
				// The caller's own scroll listener is forwarded after the load-more check, and in
				// onScrolled as well.
				if (onMyScrollListener != null) {
					onMyScrollListener.onScrollStateChanged(recyclerView,
							newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (onMyScrollListener != null) {
					onMyScrollListener.onScrolled(recyclerView, dx, dy);
				}
			}
		});
		// The same drawable is set into every footer row on bind and spun while a page loads.
		mProgress = new MaterialProgressDrawable(getContext(), this);
		mEmptyView = mSwipeRefreshLayout.findViewById(R.id.emptyLayout);
		mEmptyText = (TextView) mSwipeRefreshLayout.findViewById(R.id.emptyText);
		mEmptyCaption = (TextView) mSwipeRefreshLayout.findViewById(R.id.emptyCap);
		// Hidden at start; finishLoad, showEmptyView and the adapter's resetEmpty decide its
		// visibility later.
		mEmptyView.setVisibility(View.GONE);
	}

	public void setStackFromEnd(boolean stackFromEnd) {
		if (mLayoutManager != null) {
			mLayoutManager.setStackFromEnd(stackFromEnd);
		}
	}

	private RecyclerView.OnScrollListener onMyScrollListener = null;

	public void setMyScrollListener(RecyclerView.OnScrollListener myScrollListener) {
		this.onMyScrollListener = myScrollListener;
	}

	public LinearLayoutManager getLayoutManager() {
		return mLayoutManager;
	}

	public int getItemCount() {
		if (mAdapter != null) {
			return mAdapter.getItemCount();
		}
		return 0;
	}

	// 向上或者向下滑动dy
	public void smoothScrollBy(int dx, int dy) {
		mRecyclerView.smoothScrollBy(dx, dy);
	}

	// 滑动到指定位置
	public void smoothScrollToPosition(int position) {
		mRecyclerView.smoothScrollToPosition(position);
	}

	public void setSelection(int position) {
		mRecyclerView.scrollToPosition(position);
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	public View getmEmptyBlank() {
		if (mEmptyView != null) {
			return mEmptyView.findViewById(R.id.blank);
		}
		return null;
	}

	public TextView getEmptyText() {
		return mEmptyText;
	}

	/**
	 * Shorthand that always shows the empty-state image.
	 */
	public void finishLoad(EmptyType emptyType, int state) {
		finishLoad(emptyType, state, true);
	}

	public void finishLoad(EmptyType emptyType, int state, boolean isShowImage) {
		// Steps in order: clear the loading flag and stop both spinners, drop the footer, restore
		// swipe per mRefreshEnable, choose the empty state, then schedule the footer's return.
		// Without an adapter only the first step runs.
		mIsLoading = false;

		setRefreshing(false);

		mProgress.stop();

		if (mAdapter == null) {
			return;
		}
		mAdapter.setHasMore(false);
		mAdapter.notifyDataSetChanged();

		mSwipeRefreshLayout.setEnabled(mRefreshEnable);

		if (mEmptyView != null) {
			// Uses the child count, so the footer row never counts as data.
			if (!mShowEmpty || mAdapter.getChildItemCount() != 0) { // 不显示空白视图或者有数据
				mEmptyView.setVisibility(View.GONE);
				mEmptyText.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyText.setVisibility(View.VISIBLE);
				mEmptyCaption.setVisibility(View.GONE);

				mEmptyText.setEnabled(false);
				mEmptyText.setClickable(false);

				int stringID = 0;
				int imagID = 0;
				// States 0 and 4 choose a message by emptyType, and every other state uses the
				// network pair. Types without a branch, such as EmptyType.Empty, leave both ids at
				// 0 and get the defaults below.
				if (state == 0 || state == 4) {
					// 加载成功但是没有返回数据的显示情况
					if (emptyType == EmptyType.Search) {// 搜索无结果
						stringID = R.string.empty_search;
						imagID = R.drawable.empty_kecheng;
					} else if (emptyType == EmptyType.LearnProjectRank) {// 排名为null
						// The background set here stays on the empty view for later calls, since
						// no other branch resets it.
						mEmptyView.setBackgroundColor(getResources().getColor(R.color.list_divider));
						stringID = R.string.learn_no_rank;
						imagID = R.drawable.empty_paiming;
					} else if (emptyType == EmptyType.EXAM) {// 考试
						stringID = R.string.learn_no_exam;
						imagID = R.drawable.empty_kaoshilianxi;
					} else if (emptyType == EmptyType.TOPIC) {// 话题
						stringID = R.string.learn_no_topic;
						imagID = R.drawable.empty_huati;
					} else if (emptyType == EmptyType.FAVORITE) {// 收藏
						stringID = R.string.learn_no_favorite_course;
						imagID = R.drawable.empty_shoucang;
					} else if (emptyType == EmptyType.DOWNLOAD) {// 离线
						stringID = R.string.learn_no_downlod;
						imagID = R.drawable.empty_xiazai;
					} else if (emptyType == EmptyType.RECORD || emptyType == EmptyType.SUBORDINATE_RECORD) {// 学习记录
						if (emptyType == EmptyType.SUBORDINATE_RECORD) {// 下属记录
							stringID = R.string.learn_subordinate_no_record;
						} else {
							stringID = R.string.learn_no_record;
						}
						imagID = R.drawable.empty_xuexijilu;
					} else if (emptyType == EmptyType.ATTENTION) {// 关注
						stringID = R.string.learn_no_attention;
						imagID = R.drawable.empty_guanzhu;
					} else if (emptyType == EmptyType.COMMENT) {// 评论
						stringID = R.string.learn_no_comment;
						imagID = R.drawable.empty_shafa;
					} else if (emptyType == EmptyType.WAITING) {// 待办
						imagID = R.drawable.empty_daiban;
						stringID = R.string.learn_no_waiting;
					} else if (emptyType == EmptyType.ProjectTask) {// 任务
						imagID = 0;
						stringID = R.string.taskNoActivity;
					} else if (emptyType == EmptyType.EXERCISE){//练习
						stringID = R.string.learn_no_exercise;
						imagID = R.drawable.empty_kaoshilianxi;
					} else if (emptyType == EmptyType.TUTOR){
						stringID = R.string.form_no_tutor;
						imagID = R.drawable.empty_neirong;
					}
				} else {
					// 网络异常
					imagID = R.drawable.empty_wangluo;
					stringID = R.string.justempty_network;
				}
				// Zero means no branch chose a resource; for example, ProjectTask keeps its own
				// text but, with its image id left at 0, gets the default image.
				if (stringID == 0) {
					stringID = R.string.empty_content;
				}
				if (imagID == 0) {
					imagID = R.drawable.empty_neirong;
				}
				mEmptyText.setText(stringID);
				// With isShowImage false all compound drawables are cleared, so an image from an
				// earlier call does not remain.
				if (isShowImage) {
					mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, imagID, 0, 0);
				} else {
					mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

			}
		}
		// After 300 ms the footer is restored, but only when the list has rows and the listener
		// still reports more. The restored footer is the final row whose visibility lets the
		// scroll check trigger the next page.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getItemCount() > 0) {
					if (mIXListViewListener != null) {
						if (mIXListViewListener.hasMore()) {
							mAdapter.setHasMore(true);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}, 300);
	}

	// 设置空白提示文字的边距(dp)
	public void changeTopEmptyView(int left,int top,int rigth,int bottom) {
		// Margins are given in dp and converted to pixels; the cast requires the empty text's
		// layout params to be LinearLayout ones.
		if(mEmptyText != null){
			LinearLayout.LayoutParams mLAParams = (LayoutParams) mEmptyText.getLayoutParams();
			mLAParams.setMargins(CommonUtil.dip2px(getContext(),left),CommonUtil.dip2px(getContext(),top),CommonUtil.dip2px(getContext(),rigth),CommonUtil.dip2px(getContext(),bottom));
			mEmptyText.setLayoutParams(mLAParams);
		}
	}
	
	/**
	 * Applies the same message and image choice as finishLoad at once, regardless of item count or
	 * mShowEmpty, without touching the loading flag, the adapter or the swipe state. EXERCISE has
	 * no branch here, so that type gets the default text and image.
	 */
	public void showEmptyView(EmptyType emptyType, int state, boolean isShowImage) {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyCaption.setVisibility(View.GONE);

			mEmptyText.setEnabled(false);
			mEmptyText.setClickable(false);

			int stringID = 0;
			int imagID = 0;
			if (state == 0 || state == 4) {
				// 加载成功但是没有返回数据的显示情况
				if (emptyType == EmptyType.Search) {// 搜索无结果
					stringID = R.string.empty_search;
					imagID = R.drawable.empty_kecheng;
				} else if (emptyType == EmptyType.LearnProjectRank) {// 排名为null
					mEmptyView.setBackgroundColor(getResources().getColor(R.color.list_divider));
					stringID = R.string.learn_no_rank;
					imagID = R.drawable.empty_paiming;
				} else if (emptyType == EmptyType.EXAM) {// 考试
					stringID = R.string.learn_no_exam;
					imagID = R.drawable.empty_kaoshilianxi;
				} else if (emptyType == EmptyType.TOPIC) {// 话题
					stringID = R.string.learn_no_topic;
					imagID = R.drawable.empty_huati;
				} else if (emptyType == EmptyType.FAVORITE) {// 收藏
					stringID = R.string.learn_no_favorite_course;
					imagID = R.drawable.empty_shoucang;
				} else if (emptyType == EmptyType.DOWNLOAD) {// 离线
					stringID = R.string.learn_no_downlod;
					imagID = R.drawable.empty_xiazai;
				} else if (emptyType == EmptyType.RECORD || emptyType == EmptyType.SUBORDINATE_RECORD) {// 学习记录
					if (emptyType == EmptyType.SUBORDINATE_RECORD) {// 下属记录
						stringID = R.string.learn_subordinate_no_record;
					} else {
						stringID = R.string.learn_no_record;
					}
					imagID = R.drawable.empty_xuexijilu;
				} else if (emptyType == EmptyType.ATTENTION) {// 关注
					stringID = R.string.learn_no_attention;
					imagID = R.drawable.empty_guanzhu;
				} else if (emptyType == EmptyType.COMMENT) {// 评论
					stringID = R.string.learn_no_comment;
					imagID = R.drawable.empty_shafa;
				} else if (emptyType == EmptyType.WAITING) {// 待办
					imagID = R.drawable.empty_daiban;
					stringID = R.string.learn_no_waiting;
				} else if (emptyType == EmptyType.ProjectTask) {// 任务
					imagID = 0;
					stringID = R.string.taskNoActivity;
				} else if (emptyType == EmptyType.TUTOR){
					stringID = R.string.form_no_tutor;
					imagID = R.drawable.empty_neirong;
				}
			} else {
				// 网络异常
				imagID = R.drawable.empty_wangluo;
				stringID = R.string.justempty_network;
			}
			if (stringID == 0) {
				stringID = R.string.empty_content;
			}
			if (imagID == 0) {
				imagID = R.drawable.empty_neirong;
			}
			mEmptyText.setText(stringID);
			if (isShowImage) {
				mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, imagID, 0, 0);
			} else {
				mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

		}
	}

	/**
	 * EmptyType.Empty matches no branch, so a state of 0 or 4 shows the default text and image.
	 */
	public void finishLoad(int state) {
		finishLoad(EmptyType.Empty, state);
	}

	public void finishLoadLearnProjectRank(int state) {
		finishLoad(EmptyType.LearnProjectRank, state);
	}
	public void finishLoad(int state,boolean isShowImage) {
		finishLoad(EmptyType.Empty, state,isShowImage);
	}

	public void setShowEmpty(boolean show) {
		mShowEmpty = show;
	}

	/**
	 * Also stored so finishLoad restores this choice after a load-more.
	 */
	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		mSwipeRefreshLayout.setEnabled(mRefreshEnable);
	}

	/**
	 * Starts a refresh from code: shows the spinner and hides the empty view. Unlike the swipe
	 * handler it leaves the footer flag alone and sets the loading flag even without a listener,
	 * which stays set until finishLoad.
	 */
	public void refreshData() {
		mIsLoading = true;
		mSwipeRefreshLayout.setRefreshing(true);
		mEmptyView.setVisibility(View.GONE);
		if (mIXListViewListener != null) {
			mIXListViewListener.onRefresh();
		}
	}

	/**
	 * The swipe layout takes resource ids while the progress drawable takes resolved colors, so
	 * each id is looked up once.
	 */
	public void setColorSchemeResources(@ColorRes int... colorResIds) {
		mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
		final Resources res = getResources();
		int[] colorRes = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colorRes[i] = res.getColor(colorResIds[i]);
		}
		mProgress.setColorSchemeColors(colorRes);
	}

	/**
	 * Kept in the field because the load-more check reads findLastVisibleItemPosition from it.
	 */
	public void setLayoutManager(LinearLayoutManager lm) {
		mLayoutManager = lm;
		mRecyclerView.setLayoutManager(lm);
	}

	public void setGridManager(int row) {
		// GridLayoutManager extends LinearLayoutManager, so the field and the load-more check keep
		// working with a grid.
		mLayoutManager = new GridLayoutManager(getContext(), row);
		((GridLayoutManager) mLayoutManager)
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					// Gives the footer every span so it fills a line: with row 3, 10 children and
					// hasMore, position 10 is the last of 11 items and spans 3, while every other
					// cell spans 1.
					@Override
					public int getSpanSize(int position) {
						// 末尾加载更多占满整行
						if (position == (mAdapter.getItemCount() - 1)
								&& mAdapter.hasMore) {
							return row;
						} else {
							return 1;
						}
					}
				});
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	public void setItemAnimator(RecyclerView.ItemAnimator animator) {
		mRecyclerView.setItemAnimator(animator);
	}

	public RecyclerView getRecycleView() {
		return mRecyclerView;
	}

	/**
	 * One wrapper adapter is created on first use and reused, and later calls only swap the child
	 * inside it. A null adapter is ignored.
	 */
	public void setAdapter(RecyclerView.Adapter adapter, boolean hasMore) {
		if (adapter == null) {
			return;
		}
		if (mAdapter == null) {
			mAdapter = new RecyclerAdapter();
		}

		mAdapter.setChildAdapter(adapter);

		mRecyclerView.setAdapter(mAdapter);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		setAdapter(adapter, true);
	}

	public RecyclerView.Adapter getAdapter() {
		return mAdapter;
	}

	public void setRefreshing(boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}

	/**
	 * Keeps at most one tracked decoration: the previous one, including the default divider, is
	 * removed first, and null only removes it.
	 */
	public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		if (mItemDecoration != null) {
			mRecyclerView.removeItemDecoration(mItemDecoration);
		}
		if (itemDecoration == null) {
			return;
		}
		mItemDecoration = itemDecoration;
		mRecyclerView.addItemDecoration(mItemDecoration);
	}

	public void removeItemDecoration() {
		if (mItemDecoration != null) {
			mRecyclerView.removeItemDecoration(mItemDecoration);
		}
		mItemDecoration = null;
	}

	public void setmIXListViewListener(IXListViewListener mIXListViewListener) {
		this.mIXListViewListener = mIXListViewListener;
	}

	/**
	 * Has no effect before setAdapter, because the wrapper does not exist yet.
	 */
	public void setEnableAnim(boolean enableAnim) {
		if (mAdapter != null) {
			mAdapter.setEnableAnim(enableAnim);
		}
	}

	/**
	 * Wraps the child adapter at the same positions: positions below the child count belong to the
	 * child, and one footer position follows when hasMore is true.
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
		private RecyclerView.Adapter<ViewHolder> mChildAdapter = null;
		private int mDuration = 300;
		private Interpolator mInterpolator = new LinearInterpolator();
		private int mLastPosition = -1;
		private boolean isFirstOnly = true;
		private RecyclerView.AdapterDataObserver mObserver = null;
		/**
		 * mObserver forwards child changes to this wrapper, while mObserverParent watches the
		 * wrapper's full data changes to show or hide the empty view.
		 */
		private RecyclerView.AdapterDataObserver mObserverParent = null;
		private boolean enableAnim = true;
		/**
		 * Controls the footer row; the grid span lookup also reads it.
		 */
		private boolean hasMore = false;

		public RecyclerAdapter() {
			mObserverParent = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					resetEmpty();
				}
			};
			mObserver = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					// A child notifyDataSetChanged becomes a wrapper one, which in turn reaches
					// mObserverParent and resetEmpty.
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyItemMoved(fromPosition, toPosition);
					// Moves re-check the empty view here directly, because the parent observer
					// reacts only to full changes.
					resetEmpty();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyItemRangeChanged(positionStart, itemCount);
				}
			};
		}

		public void resetEmpty() {
			// Unlike finishLoad it looks only at the child count and ignores mShowEmpty.
			if (getChildItemCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public void setChildAdapter(RecyclerView.Adapter<ViewHolder> chilAdapter) {
			// Unregistering before registering matters: registering an observer that is already
			// registered throws IllegalStateException, and the old child must stop forwarding into
			// this wrapper.
			if (mChildAdapter != null) {
				mChildAdapter.unregisterAdapterDataObserver(mObserver);
				this.unregisterAdapterDataObserver(mObserverParent);
			}
			mChildAdapter = chilAdapter;
			mChildAdapter.registerAdapterDataObserver(mObserver);
			this.registerAdapterDataObserver(mObserverParent);
		}

		public void setEnableAnim(boolean enableAnim) {
			this.enableAnim = enableAnim;
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			XRecyclerView.ViewHolder viewHolder = null;
			if (viewType == VIEWHOLDER_TYPE_FOOT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_xrecyler_foot, parent, false);
				viewHolder = new MoreViewHolder(view);
			} else {
				viewHolder = mChildAdapter.createViewHolder(parent, viewType);
			}
			// Every holder gets a back-reference to this wrapper, so child holders must extend
			// XRecyclerView.ViewHolder.
			viewHolder.recyclerAdapter = this;
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			if (type != VIEWHOLDER_TYPE_FOOT) {
				// Child positions are passed unchanged, which works because the footer always
				// comes after all child rows.
				mChildAdapter.onBindViewHolder(holder, position);
			} else {
				((MoreViewHolder) holder).progressView.setImageDrawable(mProgress);
			}
		}

		@Override
		public int getItemCount() {
			// 20 child rows with hasMore give 21; without a child adapter the count is 0 or 1.
			return getChildItemCount() + ((hasMore) ? 1 : 0);
		}

		int getChildItemCount() {
			if (mChildAdapter != null) {
				return mChildAdapter.getItemCount();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getChildItemCount()) {
				return mChildAdapter.getItemViewType(position);
			}
			return VIEWHOLDER_TYPE_FOOT;
		}

		protected Animator[] getAnimators(View view) {
			// One animator that moves the view from half its measured height back to its resting
			// Y.
			return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight() / 2, 0)};
		}
	}

	/**
	 * RecyclerView的ViewHolder基类,所有RecycleView的Content创建的ViewHolder必须继承
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements
			OnClickListener, OnLongClickListener {
		/**
		 * Positions reported to these listeners come from getAdapterPosition on the wrapper, and
		 * they equal child positions because the footer is last.
		 */
		protected OnItemClickListener onItemClickListener = null;
		protected OnItemLongClickListener onItemLongClickListener = null;
		RecyclerAdapter recyclerAdapter = null;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
			itemView.setOnClickListener(this);
		}

		public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
			this.onItemLongClickListener = onItemLongClickListener;
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onItemLongClickListener != null) {
				onItemLongClickListener
						.onItemLongClick(v, getAdapterPosition());
			}
			// Returning false reports the long press as not consumed.
			return false;
		}
	}

	/**
	 * RecyclerView末尾的加载更多ViewHolder类型
	 */
	public static class MoreViewHolder extends ViewHolder {
		/**
		 * Set on bind to the shared mProgress drawable of the enclosing view.
		 */
		ImageView progressView = null;

		public MoreViewHolder(View itemView) {
			super(itemView);
			progressView = (ImageView) itemView.findViewById(R.id.loadView);
		}

	}

	public interface OnItemClickListener {
		/**
		 * Callback method to be invoked when an item in this view has been
		 * clicked.
		 *
		 * @param view     The RecyclerView content item.
		 * @param position The position of the view in the adapter.
		 */
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener {
		/**
		 * Callback method to be invoked when an item in this view has been
		 * clicked and held.
		 *
		 * @param view     The RecyclerView content item.
		 * @param position The position of the view in the list.
		 */
		void onItemLongClick(View view, int position);
	}
}
