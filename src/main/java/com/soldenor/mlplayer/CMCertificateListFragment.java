/*
 * Shows a pull-to-refresh list of certificates laid out two per row, where tapping a card opens a
 * detail screen. The fragment creates a CMCertificateList with itself as the update listener. The
 * adapter also serves as the XRecyclerView listener, so refresh and load-more gestures call into
 * the list. OnUpdateDataFinish then ends the loading state and reports the result. Tapping a card
 * stores that item in CMGlobal's certificate data and then pushes CMCertificateInfoFragment with
 * no arguments.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCertificateList;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCertificateItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMCertificateListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * Data source for the adapter. It is built only when null, so a recreated view reuses the
	 * existing list.
	 */
	CMCertificateList mCertificateList = null;

	/**
	 * The title goes into the arguments under "title", and onCreate reads it back from there.
	 */
	public static CMCertificateListFragment newInstance(String title) {
		CMCertificateListFragment fragment = new CMCertificateListFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	String mTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitle = bundle.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_common_title_list_layout,
				container, false);
	}

	XRecyclerView recyclerView = null;
	RecyclerAdpater mAdapter = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		if (mTitle != null) {
			setTitle(mTitle);
		} else {
			// Used when no title argument was supplied.
			setTitle(getString(R.string.mycertificate));
		}
		setMenu(0);
		recyclerView = (XRecyclerView) this.getView().findViewById(R.id.homeRecyclerView);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
		if (mCertificateList == null) {
			mCertificateList = new CMCertificateList(this);
		}
		if (mAdapter == null) {
			mAdapter = new RecyclerAdpater();
		}
		recyclerView.setAdapter(mAdapter);
		// The adapter doubles as the listener, so list gestures reach onRefresh, onLoadMore and
		// hasMore below.
		recyclerView.setmIXListViewListener(mAdapter);
		recyclerView.removeItemDecoration();
		// Posting defers the first refresh to a later pass of the UI thread, after this setup has
		// finished.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.refreshData();
			}
		});
	}

	@Override
	public void selectFirstOfList() {
		super.selectFirstOfList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdapter != null) {
			// Rebinds the visible rows when the fragment comes back to the foreground.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		// The callback can arrive after the view is gone, and in that case recyclerView must not
		// be touched.
		if (getView() == null) {
			return;
		}
		recyclerView.finishLoad(result);
		// For result -17, toastStr is set to the no-permission text before showCallbackMsg runs.
		if (result == -17) {
			toastStr = getString(R.string.no_power);
		}
		showCallbackMsg(result);
	}

	@Override
	public void OnUpdateDataProgress(int index) {
	}

	/**
	 * Holds the views for both cards of one row.
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		ViewGroup layout_left;
		TextView title_left;
		TextView category_left;
		SimpleDraweeView image_left;
		ViewGroup layout_right;
		TextView title_right;
		TextView category_right;
		SimpleDraweeView image_right;
		public ViewHolder(View view, XRecyclerView.OnItemClickListener listener) {
			super(view);
			title_left = (TextView) view.findViewById(R.id.title_left);
			title_right = (TextView) view.findViewById(R.id.title_right);
			category_left = (TextView) view.findViewById(R.id.category_left);
			category_right = (TextView) view.findViewById(R.id.category_right);
			image_left = (SimpleDraweeView) view.findViewById(R.id.image_left);
			image_right = (SimpleDraweeView) view.findViewById(R.id.image_right);
			layout_left = (ViewGroup) view.findViewById(R.id.layout_left);
			layout_right = (ViewGroup) view.findViewById(R.id.layout_right);
		}
	}

	public class RecyclerAdpater extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_certificate,parent,false);
			ViewHolder holder = new ViewHolder(view,null);
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// Row p shows items 2p and 2p+1, so row 2 shows items 4 and 5. If get returns null,
			// the left card is hidden.
			final TCertificateItem item1 = mCertificateList.get(position*2);
			// With 5 certificates, row 2's right index is 5, which is not below size, so item2 is
			// null and the right card is hidden.
			TCertificateItem item2 = position*2+1>=mCertificateList.size() ? null : mCertificateList.get(position*2+1);
			
			// Both cards are reset to visible because holders are recycled, and a card hidden in
			// an earlier bind would otherwise stay hidden.
			holder.layout_left.setVisibility(View.VISIBLE);
			holder.layout_right.setVisibility(View.VISIBLE);
			
			if(item1 == null){
				// INVISIBLE rather than GONE keeps the card's space in the row.
				holder.layout_left.setVisibility(View.INVISIBLE);
			}else{
				holder.image_left.setImageURI(Uri.parse(item1.GetThumbnail()));
				holder.title_left.setText(item1.GetCertificateName());
				// The category and the time are separated by two spaces only when the category is
				// non-empty.
				holder.category_left.setText(item1.GetCertificateCategory() + (TextUtils.isEmpty(item1.GetCertificateCategory()) ? "" : "  ") + item1.GetGetTime());
				holder.layout_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CMGlobal.getInstance().mCertificateData.item = item1;
						BaseFragment fragment = CMCertificateInfoFragment.newInstance();
						if (fragment != null) {
							((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						}
					}
				});
			}
			if(item2 == null){
				holder.layout_right.setVisibility(View.INVISIBLE);
			}else{
				holder.image_right.setImageURI(Uri.parse(item2.GetThumbnail()));
				holder.title_right.setText(item2.GetCertificateName());
				holder.category_right.setText(item2.GetCertificateCategory() + (TextUtils.isEmpty(item2.GetCertificateCategory()) ? "" : "  ") + item2.GetGetTime());
				final TCertificateItem finalItem2 = item2;
				holder.layout_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CMGlobal.getInstance().mCertificateData.item = finalItem2;
						BaseFragment fragment = CMCertificateInfoFragment.newInstance();
						if (fragment != null) {
							((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						}
					}
				});
			}

		}

		@Override
		public int getItemCount() {
			// Before the list exists there are no rows. Otherwise the count rounds up, so 5
			// certificates give 5/2+5%2 = 3 rows.
			if (mCertificateList == null) {
				return 0;
			}

			// two certificates per row
			return mCertificateList.size()/2+mCertificateList.size()%2;
		}

		@Override
		public void onRefresh() {
			if (mCertificateList != null) {
				// The fragment was passed as listener when the list was created, so it is called
				// with the outcome through OnUpdateDataFinish.
				mCertificateList.RequestList();
			}
		}

		@Override
		public void onLoadMore() {
			// More items are requested only while the list does not report its end.
			if (hasMore()) {
				mCertificateList.RequestMore();
			}
		}

		@Override
		public boolean hasMore() {
			// Returns false while no list has been created yet.
			if (mCertificateList != null) {
				return !mCertificateList.IsEnd();
			}
			return false;
		}

		/**
		 * Always returns null.
		 */
		public CMItem getItem(int position) {
			return null;
		}
	}

}
