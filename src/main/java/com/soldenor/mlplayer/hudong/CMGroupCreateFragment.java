/*
 * A form screen for creating a group from a name, an introduction and a verify option, which it
 * checks and then sends as a CMGroup creation request. onActivityCreated binds the views and
 * registers the fragment with the CMAdminMessageList singleton, and onDestroyView clears that
 * registration. Tapping the outer layout opens a bottom list dialog, and the option picked there
 * sets flag. Tapping save validates the input, shows a wait dialog and starts CreateNewGroup. The
 * result then returns through OnRequestFinish.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.EmojiFilter;
import com.soldenor.wdxuexi.R;

public class CMGroupCreateFragment extends BaseFragment implements View.OnClickListener, IMCommon.IMSimpleResultListener,
CMAdminMessageList.IMNotifyGroupCreated {

	private LinearLayout layout;
	private EditText groupName;
	private EditText groupIntroduction;
	private TextView verifyText;
	private Button createButton;
	TextView textGroupInfo;
	/**
	 * Used only in the counter text, for example "12 of 150"; nothing in this class stops longer
	 * input.
	 */
	private static final int MAX_GROUPDESC_LENGTH = 150;

	public static CMGroupCreateFragment newInstance() {
		CMGroupCreateFragment f = new CMGroupCreateFragment();
		return f;
	}

	// index of the selected verify option in mVerfyStrs
	private int flag = 2;
	/**
	 * Built on the first tap of the layout and reused on later taps.
	 */
	Dialog mVerfySelect = null;
	String[] mVerfyStrs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_creategroup, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.creategroup);
		setLeftBack();
		// The singleton keeps a reference to this fragment until onDestroyView replaces it with
		// null.
		CMAdminMessageList.getInstance().setNotifyGroupCreated(this);
		
		mVerfyStrs = getResources().getStringArray(R.array.verify);

		layout = (LinearLayout) getView().findViewById(R.id.linearlayout);
		layout.setOnClickListener(this);
		groupName = (EditText) getView().findViewById(R.id.groupname);
		groupIntroduction = (EditText) getView().findViewById(R.id.groupintroduction);
		textGroupInfo = (TextView) getView().findViewById(R.id.descInfo);
		// Shows a count of 0 before any typing; mEditWatcher updates it after that.
		textGroupInfo.setText(Html.fromHtml(getString(R.string.content_continue, 0, MAX_GROUPDESC_LENGTH)));
		groupIntroduction.addTextChangedListener(mEditWatcher);

		verifyText = (TextView) getView().findViewById(R.id.verify);
		// With flag starting at 2, the verify array must have at least three entries or this
		// throws ArrayIndexOutOfBoundsException.
		verifyText.setText(mVerfyStrs[flag]);
		createButton = (Button) getView().findViewById(R.id.save);
		createButton.setOnClickListener(this);

	}

	/**
	 * Builds a dialog anchored at the bottom of the screen that lists mVerfyStrs, with width
	 * MATCH_PARENT and height WRAP_CONTENT.
	 */
	@SuppressLint("InflateParams")
	private void initVerfySelect() {
		mVerfySelect = new Dialog(this.getActivity(), R.style.FullHeightDialog);
		ListView verfySelectView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_verfy_select, null);
		mVerfySelect.setCanceledOnTouchOutside(true);
		mVerfySelect.setContentView(verfySelectView);

		Window dialogWindow = mVerfySelect.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		mVerfySelect.setCanceledOnTouchOutside(true);
		mVerfySelect.setContentView(verfySelectView);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		verfySelectView.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.li_textview,
				R.id.itemtextview, mVerfyStrs));
		verfySelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The list position is also the index into mVerfyStrs, so flag stays in step with
				// the label and is passed to CreateNewGroup unchanged.
				flag = position;
				verifyText.setText(mVerfyStrs[position]);
				mVerfySelect.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Only the name is trimmed, so an introduction made only of spaces passes the empty
			// check.
			String name = groupName.getText().toString().trim();
			String introduction = groupIntroduction.getText().toString();
			// Only the first failing field is reported, checked in this order: name, then
			// introduction, then verify option.
			if (name.length() == 0 || introduction.length() == 0 || flag == -1) {
				if (name.length() == 0) {
					toastShow(R.string.groupnameempty);
				} else if (introduction.length() == 0) {
					toastShow(R.string.groupintroductionempty);
				} else {
					toastShow(R.string.idverifyempty);
				}
				return;
			}
			
			// Only the name is checked for emoji; the introduction is sent as typed.
			if (EmojiFilter.containsEmoji(name)) {
				toastShow(R.string.groupname_error);
				return;
			}
			startWait(getString(R.string.groupcreating), new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mGroup.Cancel();

				}
			});
			// Each save tap creates a new CMGroup, and the cancel listener above calls Cancel on
			// whichever one mGroup holds at that time.
			mGroup = new CMGroup();
			// Registers this fragment as the result listener, so the outcome arrives in
			// OnRequestFinish.
			mGroup.SetListener(null, this);
			mGroup.CreateNewGroup(name,introduction, "", flag);
			break;
		case R.id.linearlayout:
			if (mVerfySelect == null) {
				initVerfySelect();
			}
			mVerfySelect.show();

			break;

		default:
			break;
		}

	}
	CMGroup mGroup = null;

	@Override
	public void OnRequestFinish(int ret) {
		// The request can finish after the view is destroyed; returning here also skips cancelWait
		// and any message.
		if(getView() == null)
			return;
		cancelWait();
		// A ret of 0 is success: the group list is marked stale, and the screen closes when the
		// user presses OK.
		if(ret == 0){
			CMMyGroup.getInstance().setShouldBeRefresh(true);
			DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.create_success_send).setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}
		// Runs for every ret, including 0, so success also shows a callback message.
		showCallbackMsg(ret);
	}
	private TextWatcher mEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing "hello" gives s.length() 5, so the counter reads 5 of 150.
			textGroupInfo.setText(Html.fromHtml(getString(R.string.content_continue, s.length(),
					MAX_GROUPDESC_LENGTH)));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	/**
	 * Does nothing except check that the view still exists; the registration only keeps this
	 * fragment as the notify target.
	 */
	@Override
	public void onGroupCreated(AdminMessage adminMessage) {
		if(getView() == null)
			return;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CMAdminMessageList.getInstance().setNotifyGroupCreated(null);
	}
}
