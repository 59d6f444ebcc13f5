/*
 * Group management screen whose rows and click actions depend on the user's power in the group,
 * which newInstance passes in as arguments together with the group id and the current verify
 * setting. Rows come from the groupmanager string array; with power 2 only its first and third
 * entries remain, so a click at position 1 opens the verify picker instead of the member list.
 * Invitations return through onFragmentResult with request code 1. A choice in the verify picker
 * sends its index as the group's permission, and OnUpdateDataFinish redraws the rows when the
 * update succeeds.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.wdxuexi.R;

public class CMGroupManagerFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, CMAdminMessageList.IMInviteListener, IMCommon.IMUpdateDataListener {
	private ListView listView;
	private MyAdapter adapter;
	private String mID;//群ID
	/**
	 * A value of 2 trims the menu to two rows and turns position 1 into the verify picker.
	 */
	private int mPower;//用户群里的权限
	private TGroupInfoItem mGroup;
	/**
	 * Index into mVerfyStrs: it starts from the "nFlag" argument, is replaced by each picker
	 * choice, and its text is shown on the last row.
	 */
	private int flag = -1;
	DialogBotttomUtils mVerfySelect = null;
	String [] mVerfyStrs = null;
	
	public CMGroupManagerFragment() {
	}

	/**
	 * 构造函数
	 */
	public static CMGroupManagerFragment newInstance(String id, int power, int nFlag) {
		// onActivityCreated reads these back under the same keys: "id", "power" and "nFlag".
		CMGroupManagerFragment f = new CMGroupManagerFragment();
		Bundle bd = new Bundle();
		bd.putString("id", id);
		bd.putInt("power", power);
		bd.putInt("nFlag", nFlag);
		f.setArguments(bd);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_groupmanager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.group_manager);
		setLeftBack();
		mVerfyStrs = getResources().getStringArray(R.array.verify);
		mID = getArguments().getString("id");
		mPower = getArguments().getInt("power");
		flag = getArguments().getInt("nFlag");
		listView = (ListView) getView().findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Positions follow MyAdapter's rows: with power 2 the rows are items[0] and
				// items[2], so position 1 is the approval row and position 2 does not occur.
				switch (position) {
				case 0://添加成员
					CMInvitationMembersFragment cMInvitationMembersFragment = CMInvitationMembersFragment.newInstance(2, mPower, mID);
					((BaseActivity) getActivity()).startDialogFragmentForResult(cMInvitationMembersFragment, 1, CMGroupManagerFragment.this);
					break;
				case 1:
					if (mPower == 2) {
						if (mVerfySelect == null) {
							initVerfySelect();
							}
							mVerfySelect.show();
					} else {
						CMGroupMemberFragment cMGroupMemberFragment = CMGroupMemberFragment.newInstance(2, mPower, mID, 0);
						((BaseActivity) getActivity()).startDialogFragmentForResult(cMGroupMemberFragment, 2, CMGroupManagerFragment.this);
					}
					break;
				case 2://审批规则
					if (mVerfySelect == null) {
						initVerfySelect();
					}
					mVerfySelect.show();	
					break;
				default:
					break;
				}
			}
		});
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, final Intent data) {
		// Only the invite request (code 1) with RESULT_OK is handled, and the "id" extra is passed
		// as-is to InviteToGroup.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			final String ids = data.getStringExtra("id");
			// The listener is registered before the invite so that onInvited can cancel the wait
			// shown below.
			CMAdminMessageList.getInstance().setInviteListener(this);
			// mGroup is created on first use and reused for later invites, with its ID reset each
			// time.
			if (mGroup == null) {
				mGroup = new TGroupInfoItem();
			}
			mGroup.SetID(mID);
			if (mGroup.InviteToGroup(ids)) {
				startWait();
			}
		}
	}

	@Override
	public void onInvited(final AdminMessage message) {
		cancelWait();
	}

	private class MyAdapter extends BaseAdapter {
		private String[] items;

		public MyAdapter() {
			items = getResources().getStringArray(R.array.groupmanager);
			if (mPower == 2) {
				// With power 2 the second entry is dropped; for a three-entry array this leaves
				// rows 0 and 2.
				items = new String[]{items[0],items[2]};} 
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentHolder holder;
			View v = null;
			if (convertView == null) {
				holder = new ContentHolder();
				v = LayoutInflater.from(getActivity()).inflate(R.layout.li_groupmanager, parent, false);
				holder.textView = (TextView) v.findViewById(R.id.textview);
				holder.mTextView = (TextView) v.findViewById(R.id.mytextview);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ContentHolder) v.getTag();
			}
			// The verify setting text appears only on the last row, which is the approval row in
			// both row layouts.
			if (getCount() == 1 || position == getCount() - 1) {
				holder.mTextView.setText(mVerfyStrs[flag]);
				holder.mTextView.setVisibility(View.VISIBLE);
			} else {
				holder.mTextView.setVisibility(View.GONE);
			}
			holder.textView.setText(getItem(position).toString());
			return v;
		}

		private class ContentHolder {
			TextView textView;
			TextView mTextView;
		}
	}
	
	@SuppressLint("InflateParams")
	private void initVerfySelect() {
		// The picker list is inflated without a parent, because DialogBotttomUtils hosts it as the
		// dialog content.
		ListView listview = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.pop_verfy_select, null);
		mVerfySelect = new DialogBotttomUtils(getActivity(), listview);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.li_textview, R.id.itemtextview, mVerfyStrs));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// flag changes as soon as an option is picked, before the server replies; the row
				// is redrawn only when OnUpdateDataFinish gets code 0.
				flag = position;
				changeInGroup(position);
				mVerfySelect.dismiss();
			}
		});
	}
	
	private void changeInGroup(int group) {
		TGroupInfoItem item = new TGroupInfoItem();
		item.SetID(mID);
		// Registering this fragment routes the update result to OnUpdateDataFinish.
		item.SetListener(this, null);
		// The picker position is sent as a string, so picking the second option sends "1".
		item.updateGruopInfoWithPermis(group + "");
		startWait();
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
		
	}

	@Override
	public void OnUpdateDataFinish(int nReturnCode) {
		if (nReturnCode == 0) {
			adapter.notifyDataSetChanged();
		}
		// The message for the return code is shown whether or not the update succeeded.
		showCallbackMsg(nReturnCode);
	}
}
