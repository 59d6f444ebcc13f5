/*
 * Shows the details of one of the user's trainings, read from CMGlobal's mTrainUIData.mytrainItem,
 * which must be set before this fragment's views are created. onActivityCreated finds the views
 * and, if an item is present, updateUi fills the title, number, member count, description, address
 * and time. updateUi also makes the member area open CMMyTrainMemberFragment for the item's ID.
 * With no item the layout keeps its defaults and the member area does nothing. onDestroyView
 * cancels the item's pending work.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.wdxuexi.R;

public class CMMyTrainInfoFragment extends BaseFragment {

	TextView textTitle, textTrainTime, textTrainAddr,
			textTrainNum, textMemberCount, textTrainContent,
			textAdminName;
	LinearLayout imageMemList;
	private TMyTrainItem item = null;

	public static CMMyTrainInfoFragment newInstance() {
		CMMyTrainInfoFragment fragment = new CMMyTrainInfoFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_train_details, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(getString(R.string.train_details));

		textTitle = (TextView) getView()
				.findViewById(R.id.train_title);
		textTrainTime = (TextView) getView().findViewById(
				R.id.train_time);
		textTrainAddr = (TextView) getView().findViewById(
				R.id.train_address);
		textTrainNum = (TextView) getView().findViewById(
				R.id.train_num);
		textMemberCount = (TextView) getView().findViewById(
				R.id.train_membe_count);
		textTrainContent = (TextView) getView().findViewById(
				R.id.train_content);
		imageMemList = (LinearLayout) getView()
				.findViewById(R.id.layout_member);
		
		// The item is shared through the global UI data rather than fragment arguments; if it is
		// null, no text is filled and no click handler is attached.
		item = CMGlobal.getInstance().mTrainUIData.mytrainItem;
		if (item == null)
			return;
		updateUi();
	}

	@Override
	public void onDestroyView() {
		// Cancels any work the item still has pending, because this view is going away.
		if (item != null)
			item.Cancel();
		super.onDestroyView();
	}

	private void updateUi() {
		textTitle.setText(item.GetTitle());
		textTrainNum.setText(item.GetTrainNumber());
		textMemberCount.setText(getString(R.string.groupuser, item.GetUserCount()));
		// Empty or null description, address and time fields are shown with the justempty
		// placeholder.
		String empty = getString(R.string.justempty);

		textTrainContent.setText((item.GetDesc() == null || item.GetDesc()
				.length() == 0) ? empty : item.GetDesc());
		textTrainAddr.setText((item.GetAddress() == null || item.GetAddress()
				.length() == 0) ? empty : item.GetAddress());
		textTrainTime.setText((item.GetTrainTime() == null || item
				.GetTrainTime().length() == 0) ? empty : item
				.GetTrainTime());
		// Tapping the member area pushes the member list for this training as a detail screen.
		imageMemList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CMMyTrainMemberFragment fragment = CMMyTrainMemberFragment
						.newInstance(item.GetID());
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		});
	}

}
