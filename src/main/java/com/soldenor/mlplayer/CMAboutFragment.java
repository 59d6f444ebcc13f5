package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.wdxuexi.R;

import java.util.Calendar;
import java.util.Date;

public class CMAboutFragment extends BaseFragment {

	/**
	 * Takes no arguments, so no Bundle is set on the fragment.
	 */
	static CMAboutFragment newInstance() {
		CMAboutFragment frag = new CMAboutFragment();
		
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.about);
		setLeftBack();
		setMenu(0);
        Calendar calendar =  Calendar.getInstance();
        calendar.setTime(new Date());
        ((TextView) getView().findViewById(R.id.copyright)).setText(getString(R.string.about_copyright_new, calendar.get(Calendar.YEAR)));
	}
	
}
