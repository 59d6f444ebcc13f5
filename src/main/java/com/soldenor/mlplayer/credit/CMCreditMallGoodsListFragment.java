/*
 * Shows the credit mall goods as a two-column grid in an XRecyclerView, with a full-width header
 * row that shows the user's icon, name and gold count, plus an optional banner pager of
 * recommended goods. CMMallGoodsList holds the data. The adapter's refresh and load-more callbacks
 * call RequestList and RequestMore on it, and it reports back through OnUpdateDataFinish, which
 * updates hasRecommendGoods and ends the load. The adapter reads hasRecommendGoods to map grid
 * positions to list entries. Taps on goods open info or exchange dialogs, and an OK result from
 * any of them reloads the list.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMallGoodsList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallGoodsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * Registers itself as the data listener of mMallGoodsList and as the result listener of every
 * dialog it opens, so its callbacks drive both data reloads and post-dialog refreshes.
 */
public class CMCreditMallGoodsListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener,
		IMCommon.IMUpdateDataListener {
	
	/**
	 * These request codes only tag the dialogs. onFragmentResult ignores the code, so RESULT_OK
	 * from any of them reloads the list.
	 */
	public static final int REQUEST_CODE_EXCHANGE = 11;
	public static final int REQUEST_CODE_EXCHANGE_INFO = 12;
	public static final int REQUEST_CODE_MY_GOLD_COIN = 10;
	
	/**
	 * Shared by the fragment callbacks and the adapter. It is set to null in onDestroy, and the
	 * adapter's getItemCount, onRefresh and hasMore check for that.
	 */
	CMMallGoodsList mMallGoodsList = null;
	
	String mTitle = null;
	
	/**
	 * The title goes into the arguments bundle so that onCreate can read it back after the
	 * fragment is recreated.
	 */
	public static CMCreditMallGoodsListFragment newInstance(String title) {
		CMCreditMallGoodsListFragment f = new CMCreditMallGoodsListFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getString("title");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (!(getActivity() instanceof CMMainUI))
			setLeftBack();
		
		// A null or empty title falls back to the generic mall string.
		setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.mall) : mTitle);
		setMenu(R.menu.menu_mall_exchange_record);
		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				BaseActivity a = (BaseActivity) getActivity();
				a.PushFragmentToDetails(CMCreditMallExchangeRecordListFragment.newInstance(
						getString(R.string.exchange_record)));
				return true;
			}
		});
		
		getView().findViewById(R.id.topLine).setVisibility(View.GONE);
		recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
		
		recyclerView.removeItemDecoration();
		// Two spans per row: goods take one span each, and the header takes both.
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        // The adapter is reused if the view is rebuilt, so the banner adapter and the selected
        // banner index survive.
        if(mAdapter == null) {
			mAdapter = new RecyclerAdpater();
        }
		recyclerView.setAdapter(mAdapter);
		recyclerView.setmIXListViewListener(mAdapter);
		// 设置布局管理器
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Position 0 is always the header, and any position with no backing item also
				// fills the whole row.
				if (position == 0) {
					return 2;
				} else {
					CMItem item = mAdapter.getItem(position);
					if (item != null)
						return 1;
					else
						return 2;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		
		// The data object outlives a view rebuild, but the listener is registered again each time
		// so callbacks reach this fragment.
		if (mMallGoodsList == null)
			mMallGoodsList = new CMMallGoodsList();
		mMallGoodsList.SetListener(this, null);
		// The first load is posted so that it runs after the adapter and layout manager set up
		// above are in place.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.refreshData();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Cancels the pending request and detaches the listener before dropping the list, so that
		// no callback arrives for a destroyed fragment.
		if (mMallGoodsList != null) {
			mMallGoodsList.Cancel();
			mMallGoodsList.SetListener(null, null);
			mMallGoodsList = null;
		}
		// Stops the banner pager's scrolling, which is owned by the head adapter.
		if (mAdapter != null && mAdapter.headAdapter != null) {
			mAdapter.headAdapter.cancelScroll();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (recyclerView != null) {
				// Posted through the view, so the reload runs on the UI thread after the dialog
				// result has been handled.
				getView().post(new Runnable() {
					@Override
					public void run() {
						recyclerView.refreshData();
					}
				});
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPos) {

	}

	@Override
	public void OnUpdateDataFinish(int nErrorCode) {
		// The request can finish after the view is destroyed, and then there is nothing to update.
		if (getView() == null)
			return;
		cancelWait();
		// The entry at index 0 becomes the header item only when its flag is "recommend", ignoring
		// case. With an empty list the flag keeps its previous value.
		if(mMallGoodsList != null && mMallGoodsList.size() > 0) {
			if (mMallGoodsList.get(0).GetFlag().equalsIgnoreCase("recommend")) {
                hasRecommendGoods = true;
			} else {
                hasRecommendGoods = false;
			}
		}

		// Passes the error code to the list so that it can end the refresh or load-more state.
		recyclerView.finishLoad(nErrorCode);

		showCallbackMsg(nErrorCode);
	}
	
	public class MyAdapter extends ItemAdapter.MyAdapter {
		public MyAdapter(Context ctx) {
			super(ctx);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Banner views are cached per page in simpleDraweeViews. The image is set only when a
			// view is first created, so a revisited page reuses its view as is.
			final CMItem item = mHeadItem.GetItem(position);
			SimpleDraweeView view = simpleDraweeViews[position];
			if (view == null) {
				view = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout
						.list_header_image, container, false);
				// An aspect ratio of 3 matches the header holder, which sizes the pager to one
				// third of the screen width in height.
				view.setAspectRatio(3);
				view.setImageURI(Uri.parse(item.GetImage()), container.getContext());
				simpleDraweeViews[position] = view;
			}
			
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity a = (BaseActivity) getActivity();
					a.startDialogFragmentForResult(CMCreditMallGoodsInfoFragment.newInstance(item.GetID(), item.GetTitle()),
							REQUEST_CODE_EXCHANGE_INFO,
							CMCreditMallGoodsListFragment.this);
				}
			});
			
			return view;
		}
	}
	
	public static class HeadViewHolder extends ItemAdapter.HeadViewHolder {
		ViewGroup goldCoinLayout;
		ViewGroup head;
		SimpleDraweeView headimage;
		TextView userName;
		TextView myGoldCount;
		TextView exchangeGoldCount;
		
		public HeadViewHolder(View itemView) {
			super(itemView);
			
			goldCoinLayout = (ViewGroup) itemView.findViewById(R.id.goldCoinLayout);
			head = (ViewGroup) itemView.findViewById(R.id.head);
			headimage = (SimpleDraweeView) itemView.findViewById(R.id.headimage);
			userName = (TextView) itemView.findViewById(R.id.userName);
			myGoldCount = (TextView) itemView.findViewById(R.id.myGoldCount);
			exchangeGoldCount = (TextView) itemView.findViewById(R.id.exchangeGoldCount);
			
			// Sizes the banner pager to the full screen width at a 3:1 ratio. For example, a width
			// of 1080 gives a height of 360. The screen size is fetched first if it is still 0.
			ViewGroup.LayoutParams vp = mFlipper.getLayoutParams();
			if (CMGlobal.mWidth == 0)
				CMGlobal.getScreenSize();
			vp.width = CMGlobal.mWidth;
			vp.height = vp.width * 1 / 3;
			mFlipper.setLayoutParams(vp);
			mFlipper.setPageMargin(0);
		}
	}
	
	public static class ContentViewHolder extends XRecyclerView.ViewHolder {
		SimpleDraweeView image;
		TextView title;
		TextView exchangeGoldCount;
		Button exchangeBtn;
		
		public ContentViewHolder(View itemView, XRecyclerView.OnItemClickListener clickListener) {
			super(itemView);
			
			image = (SimpleDraweeView) itemView.findViewById(R.id.image);
			title = (TextView) itemView.findViewById(R.id.title);
			exchangeGoldCount = (TextView) itemView.findViewById(R.id.exchangeGoldCount);
			exchangeBtn = (Button) itemView.findViewById(R.id.exchangeBtn);
			
			setOnItemClickListener(clickListener);
		}
	}
	
	XRecyclerView recyclerView = null;
	RecyclerAdpater mAdapter = null;
	private boolean hasRecommendGoods = false;

	
	/**
	 * Also serves as the list's refresh and load-more listener, so data requests and row mapping
	 * sit in one place.
	 */
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
		public static final int VIEW_TYPE_HEAD = 1;
		public static final int VIEW_TYPE_CONTENT = 2;
		
		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			XRecyclerView.ViewHolder vh;
			View itemView;
			switch (viewType) {
				case VIEW_TYPE_HEAD:
					itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
							.li_mall_homepage_header, parent, false);
					vh = new HeadViewHolder(itemView);
					break;
				case VIEW_TYPE_CONTENT:
				default:
					itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
							.li_mall_homepage_content, parent, false);
					// Every view type other than head falls through to the content layout.
					vh = new ContentViewHolder(itemView, onItemClickListener);
					break;
			}
			
			return vh;
		}
		
		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
			if (holder == null)
				return;
			
			if (holder instanceof HeadViewHolder) {
				CMItem item = getItem(position);
				final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
				final CMCatItem headitem;
				// The banner appears only when the header item is a CMCatItem with at least one
				// child. Otherwise the banner area is hidden, but the user info below is still
				// bound.
				if (item != null && item instanceof CMCatItem && (headitem = (CMCatItem) item)
						.GetItemCount() > 0) {
					headViewHolder.head.setVisibility(View.VISIBLE);
					
					if (headAdapter == null) {
						headAdapter = new MyAdapter(getActivity());
					}
					// The saved mHeadIndex is passed in so that the banner can resume on the page
					// the user last saw.
					headAdapter.setHeadItem(headitem, headViewHolder.mFlipper, mHeadIndex, headViewHolder.viewHandler);
					headViewHolder.mFlipper.setAdapter(headAdapter);
					
					headViewHolder.mHeadRadio.setViewPager(headViewHolder.mFlipper);
					headViewHolder.mHeadRadio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						
						@Override
						public void onPageSelected(int position) {
							// Keeps the head adapter, the saved index, the title and the price in
							// step with the selected page. Each child is cast to TMallGoodsItem,
							// so the banner must hold only that type.
							headAdapter.setWhat(position);
							mHeadIndex = position;
							headViewHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
							headViewHolder.exchangeGoldCount.setText(String.valueOf(((TMallGoodsItem) headitem
									.GetItem(mHeadIndex)).GetValue()));
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					// The index is reset when the banner shrinks. For example, an index of 4 with
					// 3 pages goes back to 0.
					if (mHeadIndex >= headAdapter.getCount())
						mHeadIndex = 0;
					if (headAdapter.getCount() > 0) {
						headViewHolder.mFlipper.setCurrentItem(mHeadIndex);
						headViewHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
						headViewHolder.exchangeGoldCount.setText(String.valueOf(((TMallGoodsItem) headitem
								.GetItem(mHeadIndex)).GetValue()));
					}
				} else {
					headViewHolder.head.setVisibility(View.GONE);
				}
				// The user icon, name and gold count come from the list object itself, not from
				// any row item.
				headViewHolder.headimage.setImageURI(Uri.parse(mMallGoodsList.GetIcon()));
				headViewHolder.userName.setText(mMallGoodsList.GetFullName());
				headViewHolder.myGoldCount.setText(String.valueOf(mMallGoodsList.GetGoldCount
						()));
				headViewHolder.goldCoinLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity a = (BaseActivity) getActivity();
						a.startDialogFragmentForResult(CMCreditMallMyGoldListFragment.newInstance
								(getString(R.string.my_gold_coin), mMallGoodsList.GetGoldCount
										()), REQUEST_CODE_MY_GOLD_COIN, CMCreditMallGoodsListFragment.this);
					}
				});
			} else if (holder instanceof ContentViewHolder) {
				CMItem cmItem = getItem(position);
				if (cmItem instanceof TMallGoodsItem) {
					final TMallGoodsItem item = (TMallGoodsItem) cmItem;
					ContentViewHolder viewHolder = (ContentViewHolder) holder;
					viewHolder.image.setImageURI(Uri.parse(item.GetThumbs()));
					viewHolder.title.setText(item.GetTitle());
					viewHolder.exchangeGoldCount.setText(String.valueOf(item.GetValue()));
					// Status 0 marks a sold-out item: its button shows the exchange_out text and
					// is disabled. Any other status allows an exchange.
					viewHolder.exchangeBtn.setText(item.GetStatus() == 0 ? R.string.exchange_out : R.string.just_exchange);
					viewHolder.exchangeBtn.setEnabled(item.GetStatus() == 0 ? false : true);
					viewHolder.exchangeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseActivity a = (BaseActivity) getActivity();
							a.startDialogFragmentForResult(CMCreditMallGoodsExchangeFragment.newInstance(item.GetID(), item.GetTitle(),
									item.GetThumbs(),
									item.GetValue()), CMCreditMallGoodsListFragment.REQUEST_CODE_EXCHANGE, CMCreditMallGoodsListFragment.this);
						}
					});
					
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
					// With the header in row 0, odd positions are the left column. For example,
					// position 1 has col 1 and gets 12 on the left and 6 on the right, and
					// position 2 gets the mirror. Outer edges are therefore 12 and the inner gap
					// is 6+6.
					int col = position % 2;
					layoutParams.rightMargin = col == 0 ? getResources().getDimensionPixelOffset(R.dimen.dimen12) :
							getResources().getDimensionPixelOffset(R.dimen.dimen6);
					
					((ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams())
							.leftMargin = col == 0 ?
							getResources().getDimensionPixelOffset(R.dimen.dimen6) :
							getResources().getDimensionPixelOffset(R.dimen.dimen12) ;
				}
			}
		}
		
		@Override
		public int getItemCount() {
			// With a recommend item, that item itself fills position 0. Otherwise one extra
			// position is added for a header that has no item.
			if (mMallGoodsList == null)
				return 0;
			
			if(hasRecommendGoods) {
				return mMallGoodsList.size();
			} else {
				return mMallGoodsList.size() + 1;
			}
		}
		
		/**
		 * Without a recommend item, position 0 returns null and position n maps to list index n-1.
		 * With one, positions map one-to-one, and out-of-range positions give null.
		 */
		public CMItem getItem(int position) {
			CMItem item = null;
			if(hasRecommendGoods) {
				if (position >= 0 && position < mMallGoodsList.size())
					item = mMallGoodsList.get(position);
			} else {
				if (position == 0)
					return item;
				position = position - 1;
				if (position >= 0 && position < mMallGoodsList.size())
					item = mMallGoodsList.get(position);
			}
			return item;
		}
		
		private MyAdapter headAdapter = null;
		int mHeadIndex = 0;
		/**
		 * The header row yields null or a CMCatItem, so only a TMallGoodsItem opens the info
		 * dialog.
		 */
		XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				CMItem cmItem = getItem(position);
				if (cmItem != null && cmItem instanceof TMallGoodsItem) {
					final TMallGoodsItem item = (TMallGoodsItem) cmItem;
					BaseActivity a = (BaseActivity) getActivity();
					a.startDialogFragmentForResult(CMCreditMallGoodsInfoFragment.newInstance(item.GetID(), item.GetTitle
							()), REQUEST_CODE_EXCHANGE_INFO, CMCreditMallGoodsListFragment.this);
				}
			}
		};
		
		@Override
		public void onRefresh() {
			if (mMallGoodsList != null)
				mMallGoodsList.RequestList();
		}
		
		@Override
		public void onLoadMore() {
			// hasMore is false once the list reports its end or has been released, so no further
			// request is made.
			if (hasMore()) {
				mMallGoodsList.RequestMore();
			}
		}
		
		@Override
		public boolean hasMore() {
			if (mMallGoodsList == null)
				return false;
			return !mMallGoodsList.IsEnd();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Only position 0 uses the header layout, whether or not a recommend item backs it.
			if (position == 0)
				return VIEW_TYPE_HEAD;
			return VIEW_TYPE_CONTENT;
		}
	}
}
