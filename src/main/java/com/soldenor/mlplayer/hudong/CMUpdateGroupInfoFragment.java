/*
 * Edits either a group's name (mode 0) or its description (mode 1) in one text field.
 * onActivityCreated reads title, initial text, mode and group id from the arguments, caps input at
 * 20 or 150 characters and keeps a live length counter. The complete menu action checks the text
 * and sends the update through TGroupInfoItem, which reports back in OnUpdateDataFinish; on
 * success the activity's result is set to RESULT_OK and the screen closes.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.utils.EmojiFilter;
import com.soldenor.wdxuexi.R;

public class CMUpdateGroupInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	private static final int MAX_DESC_LENGTH = 150;
	private static final int MAX_NAME_LENGTH = 20;
	private EditText editText;
	private TGroupInfoItem infoItem;
	private int mode;
	private TextView textInfo;
	/**
	 * Set in onActivityCreated before the watcher is attached, so the counter always uses the
	 * limit for the current mode.
	 */
	private int maxLength = 0;
	/**
	 * onTextChanged redraws the counter from the current text length and maxLength.
	 */
	private TextWatcher mEditWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textInfo.setText(Html.fromHtml(getString(R.string.content_continue, s.length(), maxLength)));
		}
	};

	/**
	 * All four values travel in the arguments, so they survive re-creation of the fragment.
	 */
	public static CMUpdateGroupInfoFragment newInstance(String title, String update, int mode, String sid) {
		CMUpdateGroupInfoFragment fragment = new CMUpdateGroupInfoFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("update", update);
		args.putInt("mode", mode);
		args.putString("sid", sid);

		fragment.setArguments(args);
		return fragment;
	}

	public CMUpdateGroupInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_groupinfo_update, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setMenu(R.menu.menu_complete);

		mode = getArguments().getInt("mode");
		// Binds the group item to the group id and to this fragment as listener, so update results
		// reach OnUpdateDataFinish.
		if (null == infoItem) {
			infoItem = new TGroupInfoItem();
		}
		infoItem.SetID(getArguments().getString("sid"));
		infoItem.SetListener(this, null);

		setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each failed check breaks out of the do/while(false) after a toast, skipping both
				// the update and the wait indicator. Empty text shows a message built with the
				// screen title; text containing emoji is rejected. The handler returns true for
				// every menu item.
				do {
					if (null == editText.getText() || editText.getText().length() == 0) {
						toastShow(String.format(getString(R.string.updategroupinfo), getArguments().getString("title")));
						break;
					}
					if (EmojiFilter.containsEmoji(editText.getText().toString().trim())) {
						toastShow(R.string.groupname_error);
						break;
					} else if (mode == 0) {
						if (EmojiFilter.containsEmoji(editText.getText().toString())) {
							toastShow(R.string.groupname_error);
							break;
						}
					}
					if (mode == 0) {
						infoItem.updateGruopInfoWithName(editText.getText().toString().trim());
					} else if (mode == 1) {
						infoItem.updateGruopInfoWithDesc(editText.getText().toString().trim());
					}
					// The wait indicator is cancelled in OnUpdateDataFinish.
					startWait();
				} while (false);
				return true;
			}
		});

		if (mode == 0) {
			maxLength = MAX_NAME_LENGTH;
		} else {
			maxLength = MAX_DESC_LENGTH;
		}

		editText = (EditText) getView().findViewById(R.id.edit);
		textInfo = (TextView) getView().findViewById(R.id.descInfo);
		// The length filter also applies to setText, so an initial value longer than the limit is
		// cut, e.g. a 25-character name becomes 20 characters.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		editText.addTextChangedListener(mEditWatcher);
		// The counter starts at zero; the setText below fires the watcher, which shows the real
		// length.
		textInfo.setText(Html.fromHtml(getString(R.string.content_continue, 0, maxLength)));
		editText.setText(getArguments().getString("update"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ignored once detached; on failure the fragment stays open with the text kept so the user can
	 * retry.
	 */
	@Override
	public void OnUpdateDataFinish(int errorCode) {
		if (getActivity() == null) {
			return;
		}
		cancelWait();
		if (errorCode == 0) {
			toastShow(R.string.succefullupdate);
			((BaseActivity) getActivity()).setResult(BaseActivity.RESULT_OK);
			finish();
		} else {
			showCallbackMsg(errorCode);
		}
	}

	@Override
	public void OnUpdateDataProgress(int percent) {
	}

}
