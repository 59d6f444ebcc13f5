/*
 * Shows the user's favorites in an XRecyclerView whose rows are read straight from the CMFavorites
 * singleton. A refresh of the list calls the adapter's onRefresh, which calls LoadData and
 * RequestList, and CMFavorites reports back through OnUpdateDataFinish, which ends the list's
 * loading state. A long press stores the row position in the adapter, and the context menu then
 * opens or unfavorites the item at that stored position. The fragment sets itself as the
 * CMFavorites listener on resume and before a removal, and clears it in onDestroy.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMFavoriteFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{
	private FavoriteAdapter mFavoriteAdapter = null;
	private XRecyclerView mlistView = null;
	/**
	 * Menu item ids that are passed to menu.add and compared in onContextItemSelected; they only
	 * need to be distinct within this menu.
	 */
	private final static int CMD_SET		= 1;
	private final static int CMD_DEL		= 2;
	/**
	 * The title goes into the arguments under "title", and onActivityCreated reads it back from
	 * there.
	 */
	public static CMFavoriteFragment newInstance(String title) {
		CMFavoriteFragment cMFavoriteFragment = new CMFavoriteFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		cMFavoriteFragment.setArguments(bundle);
		return cMFavoriteFragment;
	}
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle){
            String title = bundle.getString("title");
            setTitle(title);
        }
        setLeftBack();
		setMenu(0);
		//设置adapter.
		CMFavorites.GetInstance();
		// The field is kept when the view is destroyed, because onDestroyView only clears the list
		// reference, so a recreated view reuses the same adapter.
		if(null == mFavoriteAdapter)
			mFavoriteAdapter = new FavoriteAdapter();
		getEmptyLayout(EmptyType.FAVORITE);
		mlistView = getView().findViewById(R.id.list);
		// The adapter acts as both the data source and the refresh listener, so refreshData on the
		// list leads to onRefresh and then LoadData.
		mlistView.setmIXListViewListener(mFavoriteAdapter);
		mlistView.setAdapter(mFavoriteAdapter);
		//post runnable for load data
		mlistView.post(new Runnable() {
			@Override
			public void run() {
				if(getView() == null)
					return;
				mlistView.refreshData();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mFavoriteAdapter == null) return;
		// Any request still in progress is cancelled before this fragment becomes the listener;
		// finishLoad with result 0 then closes the list's loading state without starting a new
		// request.
		if(CMFavorites.GetInstance().IsRunning()){
			CMFavorites.GetInstance().Cancel();
		}
		CMFavorites.GetInstance().SetListener(this);
		mlistView.finishLoad(EmptyType.FAVORITE,0);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Detaching here stops the singleton from calling back into a destroyed fragment.
		CMFavorites.GetInstance().SetListener(null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The list is detached from the adapter and the reference is dropped; OnUpdateDataFinish
		// checks getView before it touches mlistView again.
		if(mlistView != null)
		{
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each row's item view registers this fragment as its context menu listener, so both
		// entries appear for every row.
		menu.add(0, CMD_SET, 0, R.string.open);
		menu.add(0, CMD_DEL, 0, R.string.cancel_fav);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(CMFavorites.GetInstance() == null)
			return false;
		// The position comes from the long-click listener, and the item is read before the removal
		// below, so pItem still refers to the pressed row.
		TBrowserItem pItem = (TBrowserItem)mFavoriteAdapter.getItem(mFavoriteAdapter.position);
		if(item.getItemId() == CMD_SET)
		{
			CMGlobal.getInstance().NavgateItem(getActivity(), (TBrowserItem)mFavoriteAdapter.getItem(mFavoriteAdapter.position), -1);
		}
		else if(item.getItemId() == CMD_DEL){
			// The listener is set again so the ToggleFavorite result reaches this fragment;
			// notifyItemRemoved runs first, so the row leaves the list without waiting for that
			// result.
			CMFavorites.GetInstance().SetListener(this);
			mFavoriteAdapter.notifyItemRemoved(mFavoriteAdapter.position);
			CMFavorites.GetInstance().ToggleFavorite(pItem.GetID(),true);
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void OnUpdateDataFinish(int result) {
		// Returns if the view is gone; otherwise it closes the loading state with the result code,
		// and showCallbackMsg reports the result to the user.
		if(getView() == null) return;
		mlistView.finishLoad(EmptyType.FAVORITE,result);
		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataProgress(int read) {

	}
	/**
	 * The position field holds the last long-pressed row for the context menu and stays -1 until a
	 * long press.
	 */
	public class FavoriteAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener{
		CMFavorites mContenthandler = null;
		int position = -1;
		/**
		 * The field initializers at the end of the class run before this constructor body, so both
		 * null checks always pass and each adapter creates its own listeners.
		 */
		public FavoriteAdapter() {
			if(onItemClickListener == null){
				onItemClickListener = new XRecyclerView.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						CMGlobal.getInstance().NavgateItem(view.getContext(), (TBrowserItem) getItem(position),-1);
					}
				};
			}
			if(onItemLongClickListener == null){
				onItemLongClickListener = new XRecyclerView.OnItemLongClickListener() {
					@Override
					public void onItemLongClick(View view, int position) {
						FavoriteAdapter.this.position = position;
					}
				};
			}
		}
		/**
		 * The handler is assigned only here, so getItemCount reports 0 until the first refresh.
		 */
		public void LoadData()
		{
			mContenthandler = CMFavorites.GetInstance();
			mContenthandler.RequestList();
		}
		@Override
		public int getItemCount() {
			if(mContenthandler == null)
				return 0;
			return mContenthandler.size();
		}
		/**
		 * There is no bounds check; index must lie in 0 to size minus 1 of the handler.
		 */
		public Object getItem(int index) {
			return mContenthandler.get(index);
		}
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_favorite, parent, false);
			return new ViewHolder(view, onItemClickListener,onItemLongClickListener);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			TBrowserItem item = (TBrowserItem)getItem(position);
			holder.titlename.setText(item.GetTitle());
			String date = item.GetFavoritedate();
			// A missing or empty favorite date is replaced by a fixed string resource.
			if(date == null || date.length() == 0)
				date = CMFavoriteFragment.this.getString(R.string.examjustnow);
			holder.textdate.setText(date);
			holder.imageView.setImageURI(Uri.parse(item.GetImage()), holder.itemView.getContext());
		}
		@Override
		public void onRefresh() {
			LoadData();
		}
		@Override
		public void onLoadMore() {
		}

		/**
		 * Returning false means the list never asks for a further page, which is why onLoadMore is
		 * empty.
		 */
		@Override
		public boolean hasMore() {
			return false;
		}
		XRecyclerView.OnItemClickListener onItemClickListener = null;
		XRecyclerView.OnItemLongClickListener onItemLongClickListener = null;
	}
	/**
	 * Passing the holder itself as the click and long-click listener routes both events through
	 * XRecyclerView.ViewHolder to the listeners stored below.
	 */
	public class ViewHolder extends XRecyclerView.ViewHolder{
		TextView titlename;
		TextView textdate;
		SimpleDraweeView imageView;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener, XRecyclerView.OnItemLongClickListener onItemLongClickListener) {
			super(itemView);
			titlename = itemView.findViewById(R.id.textname);
			textdate = itemView.findViewById(R.id.textdate);
			imageView = itemView.findViewById(R.id.course_imageview);
			// The fragment builds the context menu for every row.
			itemView.setOnCreateContextMenuListener(CMFavoriteFragment.this);
            this.onItemClickListener = onItemClickListener;
            this.onItemLongClickListener = onItemLongClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
		}
	}

}
