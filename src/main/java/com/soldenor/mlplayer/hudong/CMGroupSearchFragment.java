/*
 * Searches groups by the typed keyword and opens a group's info page on tap. Pull-to-refresh is
 * off, so a load starts only from the keyboard action, which refreshes the list. The adapter's
 * onRefresh then calls SearchGroup with the trimmed text. Results come back through
 * OnUpdateDataFinish, which redraws the rows from mGroup and ends the load.
 */
package com.soldenor.mlplayer.hudong;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 查找群组，点击进入群组信息（可申请加入）
 */
public class CMGroupSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	/**
	 * Created in onActivityCreated, so it is null until then; onDestroyView checks for that.
	 */
	private CMGroup mGroup = null;
	private EditText mEdit = null;
	private XRecyclerView mList = null;
	private GroupAdapter mAdapter = null;

	public static CMGroupSearchFragment newInstance() {
		return new CMGroupSearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_group_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.selectgroup);
		setLeftBack();

		mGroup = new CMGroup();
		// Registers this fragment so search results arrive in OnUpdateDataFinish; the second
		// listener slot is left null.
		mGroup.SetListener(this, null);

		mList = (XRecyclerView) getView().findViewById(R.id.list);
		// With pull-to-refresh disabled, the editor action below is the only trigger.
		mList.setRefreshEnable(false);
		mAdapter = new GroupAdapter();
		mList.setAdapter(mAdapter, false);
		mList.setmIXListViewListener(mAdapter);

		mEdit = (EditText) getView().findViewById(R.id.edit);
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hides the keyboard first; a blank or whitespace-only query toasts search_empty
				// instead of searching, and returning true consumes every editor action.
				CMGlobal.HideIME(getActivity(), mEdit);
				if (mEdit.getText().toString().trim().length() == 0) {
					toastShow(R.string.search_empty);
				} else {
					mList.refreshData();
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null) {
			mGroup.Cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int progress) {
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		// Guards against results arriving after the view is destroyed.
		if (getView() == null) {
			return;
		}
		// Redraws and ends loading even on failure; rows always come from mGroup.
		mAdapter.notifyDataSetChanged();
		mList.finishLoad(result);
		showCallbackMsg(result);
	}

	static class GroupHolder extends XRecyclerView.ViewHolder {
		SimpleDraweeView image;
		TextView name;

		GroupHolder(View view) {
			super(view);
			image = (SimpleDraweeView) view.findViewById(R.id.defaultimage);
			name = (TextView) view.findViewById(R.id.textview);
		}
	}

	private class GroupAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_group, parent, false));
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder hold, int position) {
			GroupHolder holder = (GroupHolder) hold;
			final TGroupInfoItem item = mGroup.get(position);
			holder.image.setImageURI(Uri.parse(item.GetIconUrl()));
			holder.name.setText(item.GetName());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) getActivity()).PushFragmentToDetails(CMGroupInfoFragment.newInstance(item.GetID()));
				}
			});
		}

		@Override
		public int getItemCount() {
			return mGroup.size();
		}

		@Override
		public void onRefresh() {
			// The query is re-read and trimmed on each refresh, so "  java " searches "java"; a
			// false return ends the load directly.
			if (!mGroup.SearchGroup(mEdit.getText().toString().trim())) {
				mList.finishLoad(0);
			}
		}

		@Override
		public void onLoadMore() {
		}

		/**
		 * Results come in a single page; load-more does nothing.
		 */
		@Override
		public boolean hasMore() {
			return false;
		}
	}
}
