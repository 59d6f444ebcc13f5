/*
 * Shows one admin message chosen by its list index, with its time, HTML content and reason, and
 * lets the user agree to it or ignore it. Agree builds a TGroupInfoItem with this fragment as its
 * listener. For kind 100 it sends a group join request, and for kind 101 it accepts a user's
 * application. It then waits for OnUpdateDataFinish to save the new status and close. Ignore
 * refuses an application, marks the message ignored and closes at once. mGItem is shared so
 * onDestroyView can cancel a request still in flight.
 */
package com.soldenor.mlplayer.hudong;

import java.util.Date;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

/**
 * 
 * 包名：com.soldenor.mlplayer.hudong.CMAdminMessageDetailFragment
 * 
 */
public class CMAdminMessageDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	public static String Tag = "com.soldenor.mlplayer.hudong.CMAdminMessageDetailFragment";
	TextView mTextName;
	TextView mTextTime;
	TextView mTextVInfo;
	Button mBtnAgree;
	Button mBtnIgnore;
	AdminMessage mAdminMsg = null;
	TGroupInfoItem mGItem = null;

	/**
	 * The index is kept in the arguments and read back in onActivityCreated, where it selects both
	 * the CMMessage and the AdminMessage at that position in the CMAdminMessageList singleton.
	 */
	public static CMAdminMessageDetailFragment newInstance(int index) {
		CMAdminMessageDetailFragment fragment = new CMAdminMessageDetailFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_adminmsg_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getString(R.string.adminmessage));

		setLeftBack();

		mTextName = (TextView) getView().findViewById(R.id.name);
		mTextTime = (TextView) getView().findViewById(R.id.time);
		mTextVInfo = (TextView) getView().findViewById(R.id.verifyinfo);
		mBtnAgree = (Button) getView().findViewById(R.id.agree);
		mBtnIgnore = (Button) getView().findViewById(R.id.ignore);

		mBtnAgree.setOnClickListener(listener);
		mBtnIgnore.setOnClickListener(listener);

		// Both lookups use the same index: msg supplies only the timestamp, and mAdminMsg supplies
		// the content, reason, kind and ids used by the buttons.
		CMMessage msg = CMAdminMessageList.getInstance().GetItemMsg(
				getArguments().getInt("index"));
		mAdminMsg = CMAdminMessageList.getInstance().GetItem(
				getArguments().getInt("index"));
		String time = null;
		Date timmstamp = msg.timestamp;
		time = Utils.timeShowCompareNowMain(timmstamp, getActivity());
		mTextTime.setText(time);

		String content = CMAdminMessageList.getMessageContent(mAdminMsg,
				getActivity());
		// Null content is turned into an empty string before it is passed to Html.fromHtml.
		if (content == null) {
			content = "";
		}
		Spanned msgspanned = Html.fromHtml(content);

		mTextName.setText(msgspanned);

		mTextVInfo.setVisibility(View.VISIBLE);
		// With an empty or null reason, an application (kind 101) still shows the reason label
		// with the "nothing" text, while every other kind hides the view.
		if (mAdminMsg.reason == null || mAdminMsg.reason.equals("")) {
			if (mAdminMsg.no == 101) {
				mTextVInfo.setText(getActivity().getString(R.string.msg_reason)
						+ ":" + getString(R.string.nothing));
			} else {
				mTextVInfo.setVisibility(View.GONE);
			}
		} else {
			mTextVInfo.setText(mAdminMsg.reason);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels whichever TGroupInfoItem the last button click created.
		if (mGItem != null)
			mGItem.Cancel();
		super.onDestroyView();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.agree: {
				mGItem = new TGroupInfoItem();
				mGItem.SetListener(CMAdminMessageDetailFragment.this, null);
				mGItem.SetID(mAdminMsg.roomid);
				if (mAdminMsg.no == 100) {
					mGItem.RequestEnterGroup(mAdminMsg.key != null ? mAdminMsg.key : "");
				} else if (mAdminMsg.no == 101) {
					mGItem.AcceptUserApply(mAdminMsg.fromid);
				}
				startWait(); // 通知用户进度
				// Stops repeat taps from sending a second request during the wait;
				// OnUpdateDataFinish re-enables only the agree button, through setEnabled.
				v.setClickable(false);
			}
				break;
			case R.id.ignore:
				mGItem = new TGroupInfoItem();
				// With no listener, the refusal's result never comes back here; the message is
				// marked ignored (status 3) and the screen closes without waiting.
				mGItem.SetListener(null, null);
				mGItem.SetID(mAdminMsg.roomid);
				if (mAdminMsg.no == 101) {
					mGItem.RefuseUserApply(mAdminMsg.fromid, "");
				}
				if (mAdminMsg != null) {
					mAdminMsg.status = 3; // 已忽略
					mAdminMsg.Save();
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void OnUpdateDataProgress(int pos) {
	}

	@Override
	public void OnUpdateDataFinish(int result) {
		// The callback can arrive after the view is gone, and in that case nothing is touched.
		if (getView() == null)
			return;

		cancelWait();
		mBtnAgree.setEnabled(true);
		// Result 0 saves status 2, picks the success text by message kind, closes the screen and
		// flags the group list for refresh. Result -26 saves status 1 with the missing-group text.
		// showCallbackMsg runs for every result.
		if (result == 0) {
			if (mAdminMsg != null) {
				mAdminMsg.status = 2; // 已成功
				mAdminMsg.Save();
			}
			if (mAdminMsg.no == 101) {
				toastStr = getString(R.string.group_success);
			} else if (mAdminMsg.no == 100) {
				toastStr = getString(R.string.addgroup_success);
			}
			finish();
			CMMyGroup.getInstance().setShouldBeRefresh(true);
		} else if (result == -26) { // 该群不存在
			if (mAdminMsg != null) {
				mAdminMsg.status = 1;
				mAdminMsg.Save();
			}
			toastStr = getString(R.string.groupinexistence);
			finish();
		}
		showCallbackMsg(result);
	}
}
