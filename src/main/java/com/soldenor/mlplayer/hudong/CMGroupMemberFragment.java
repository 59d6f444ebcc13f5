/*
 * Lists a group's members from a CMContacts request and opens a member's profile on tap. The
 * private adapter binds the rows and also acts as the list's load listener. Its onRefresh requests
 * the occupants for the group id taken from the arguments. OnUpdateDataFinish then redraws the
 * rows and ends the load. Paging is off, so one request fills the list.
 */
package com.soldenor.mlplayer.hudong;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

/**
 * 群组成员列表
 */
public class CMGroupMemberFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	/**
	 * Created with this fragment as its callback target, so request results land in
	 * OnUpdateDataFinish; the adapter reads its rows straight from it.
	 */
	private CMContacts mContacts = new CMContacts(this);
	private XRecyclerView mList = null;
	private MemberAdapter mAdapter = null;

	/**
	 * Only id goes into the arguments; onRefresh reads it back under the key "id".
	 */
	public static CMGroupMemberFragment newInstance(int mode, int power, String id, int flag) {
		CMGroupMemberFragment f = new CMGroupMemberFragment();
		Bundle bd = new Bundle();
		bd.putString("id", id);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_group_member, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.groupmenber);
		setLeftBack();

		mList = (XRecyclerView) getView().findViewById(R.id.list);
		mAdapter = new MemberAdapter();
		// The adapter is registered as load listener before refreshData starts the first load.
		mList.setAdapter(mAdapter, false);
		mList.setmIXListViewListener(mAdapter);
		mList.refreshData();
	}

	@Override
	public void onDestroyView() {
		if (mContacts != null) {
			mContacts.Cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int progress) {
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		if (getView() == null) {
			return;
		}
		// Rows are redrawn before finishLoad ends the loading state, on failure as well, since the
		// count always comes from mContacts.size().
		mAdapter.notifyDataSetChanged();
		mList.finishLoad(result);
		showCallbackMsg(result);
	}

	static class MemberHolder extends XRecyclerView.ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView identity;

		MemberHolder(View view) {
			super(view);
			image = (SimpleDraweeView) view.findViewById(R.id.memberimageview);
			name = (TextView) view.findViewById(R.id.membername);
			identity = (TextView) view.findViewById(R.id.identity);
			// The row's action button is hidden for every member in this list.
			view.findViewById(R.id.memberbutton).setVisibility(View.GONE);
		}
	}

	private class MemberAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_groupmember, parent, false));
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder hold, int position) {
			MemberHolder holder = (MemberHolder) hold;
			final TContactsItem item = mContacts.get(position);
			holder.image.setImageURI(Uri.parse(item.GetIcon()));
			holder.name.setText(Utils.splitFromFullname(item.GetName()));
			// 5 群主，2 管理员
			boolean manager = item.GetIsManager() == 5 || item.GetIsManager() == 2;
			// The label text is set on every bind and only its visibility changes, since a
			// recycled holder may come from a manager row.
			holder.identity.setText(R.string.groupmanager);
			holder.identity.setVisibility(manager ? View.VISIBLE : View.GONE);
			// Captures this row's item, so a recycled holder opens the new contact's JID.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) getActivity()).PushFragmentToDetails(CMPersonInfoFragment.newInstance(item.GetJid(), false, null));
				}
			});
		}

		@Override
		public int getItemCount() {
			return mContacts.size();
		}

		@Override
		public void onRefresh() {
			// When RequestOccupantsList returns false, finishLoad(0) ends the load directly.
			if (!mContacts.RequestOccupantsList(getArguments().getString("id"))) {
				mList.finishLoad(0);
			}
		}

		@Override
		public void onLoadMore() {
		}

		/**
		 * No paging: onLoadMore is empty and hasMore always reports false.
		 */
		@Override
		public boolean hasMore() {
			return false;
		}
	}
}
