/*
 * Full-screen birthday greeting that shows the signed-in user's birthday, name and avatar from
 * CMMyInfo, and closes when the button is pressed. onCreate makes the host window full-screen
 * before the fragment is created, onActivityCreated fills the views, and setStatusBar replaces the
 * base status-bar styling with a translucent one.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/**
 * 生日专属界面
 */
public class CMBirthdayFragment extends BaseFragment {

	TextView birthday_date;
	TextView user_name;
	SimpleDraweeView headimage;
	ImageButton txt_time;

	public static CMBirthdayFragment newInstance() {
		CMBirthdayFragment fragment = new CMBirthdayFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set on the host activity's window, so it affects the whole activity and not
		// only this fragment's view.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏不显示其他信息栏
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.ui_birthday, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		birthday_date = (TextView) getView().findViewById(R.id.birthday_date);
		birthday_date.setText(CMMyInfo.GetInstance().GetBirthday());
		user_name = (TextView) getView().findViewById(R.id.user_name);
		headimage = (SimpleDraweeView) getView().findViewById(R.id.headimage);
		txt_time = (ImageButton) getView().findViewById(R.id.txt_time);

		// The full name is inserted into the formatted birthday_user string.
		user_name.setText(getString(R.string.birthday_user,
				CMMyInfo.GetInstance().GetFullName()));
		headimage.setImageURI(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));

		txt_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button image is the only way out that the fragment itself provides.
				finish();
			}
		});
	}

	@Override
	protected void setStatusBar() {
		// Overrides the base status-bar setup so the status bar is translucent over the greeting.
		StatusBarUtil.setTranslucent(getActivity(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
