/*
 * Lets the user type a suggestion and submit it through CMFeedback, and keeps the draft in the
 * SharedPreferences file "feedbackData" under "text". The draft is restored when the view is set
 * up and saved on each pause. A counter shows the typed length against mFeedbackmax. Submitting
 * shows a cancelable wait dialog, and OnRequestFinish closes it; on success it clears both the
 * draft and the field and then finishes.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.business.CMFeedback;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMFeedbackFragment extends BaseFragment implements IMCommon.IMSimpleResultListener{
	private CMFeedback mFeedback = null;
	private EditText mEditSuggestion = null;
	private SharedPreferences share = null;
    private TextView edittext = null;
    /**
     * This limit only feeds the counter and a toast; it blocks neither typing nor submission.
     */
    private final static int mFeedbackmax = 50;
    private Button submitBtn = null;

    public static CMFeedbackFragment newInstance(Bundle bundle) {
        CMFeedbackFragment cMFeedbackFragment = new CMFeedbackFragment();
        cMFeedbackFragment.setArguments(bundle);
        return  cMFeedbackFragment;
    }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_feedback, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for the soft keyboard to be shown while this screen is up.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        String title = null;
        if(getArguments() != null)
            title = getArguments().getString("title");
		// Falls back to the default title when there are no arguments or the title is null or
		// empty.
		if(title == null || title.length() == 0)
		    setTitle(getString(R.string.feedback));
		else
		    setTitle(title);
		setLeftBack();
		View topLayout = getView().findViewById(R.id.topLayout);
		// The top padding equals the status bar height; without it the content would sit under the
		// status bar, which setStatusBar makes translucent.
		topLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()),0,0);
		submitBtn = getView().findViewById(R.id.buttonext);
		// The button stays disabled until the text watcher sees non-empty text.
		submitBtn.setEnabled(false);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedback = mEditSuggestion.getText().toString().trim();
				// The text is trimmed, so input made only of spaces is rejected with a toast even
				// though the button is enabled.
				if(feedback.length() == 0)
				{
					toastShow(R.string.suggestion_isempty);
					return;
				}
				// CMFeedback is created once and reused; the wait dialog is shown only when
				// CommitFeedback returns true, and cancelling the dialog cancels the request.
				if(mFeedback == null)
					mFeedback = new CMFeedback(CMFeedbackFragment.this);
				if(mFeedback.CommitFeedback(feedback,""))
					startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mFeedback.Cancel();
						}
					});
			}
		});
		mEditSuggestion = getView().findViewById(R.id.EditSuggestion);
        edittext = getView().findViewById(R.id.edittext);
        // The counter starts at 0 of the maximum; Html.fromHtml renders the markup in the
        // formatted resource string.
        edittext.setText(Html.fromHtml(getString(R.string.content_continue,0,mFeedbackmax)));

		mEditSuggestion.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
                edittext.setText(Html.fromHtml(getString(R.string.content_continue,s.length(),mFeedbackmax)));
                // Past the limit, every change raises a toast; with a limit of 50, each edit from
                // the 51st character on shows it.
                if(s.length() > mFeedbackmax)
                    toastShow(String.format(CMFeedbackFragment.this.getString(R.string.content_over),mFeedbackmax));
                // Any non-empty text enables the button, spaces included.
                submitBtn.setEnabled(s.length() == 0 ? false : true);
			}
		});
		// Runs after the watcher has been added, so the inserted draft also updates the counter
		// and the button state.
		initSuggestionData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The current text is saved on every pause, even when it is empty, and overwrites the
		// previous draft.
		if(share==null){
            share = getActivity().getSharedPreferences("feedbackData",Context.MODE_PRIVATE);
		}
		String data = mEditSuggestion.getText().toString();
		SharedPreferences.Editor editor = share.edit();
		editor.putString("text",data);
		editor.apply();
		
	}

	private void initSuggestionData() {
		if(share == null){
            share = getActivity().getSharedPreferences("feedbackData",Context.MODE_PRIVATE);
		}
		String text = share.getString("text","");
		SpannableString spannableString=new SpannableString(text);
		// The restored draft is appended after any text already in the field.
		mEditSuggestion.getEditableText().insert(mEditSuggestion.getEditableText().length(),spannableString);
	}

	/**
	 * The menu shows only when GetShowExcitation returns 1; tapping it shows the rules for
	 * "feedback".
	 */
	public void setMenuData(){
		if(CMMyInfo.GetInstance().GetShowExcitation() == 1) {
			setMenu(R.menu.menu_excitation);
			setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showIntegralRule("feedback", "");
					return true;
				}
			});
		}else {
			setMenu(0);
		}
	}

	@Override
	public void OnRequestFinish(int result) {
		cancelWait();
		// A result of 0 means success: the field and the stored draft are cleared before
		// finishing. A result of 8 shows a network error, and any other code goes to
		// showCallbackMsg.
		if(result==0){
			mEditSuggestion.getEditableText().clear();
			share.edit().clear().apply();
            toastShow(R.string.suggestion_success);
            finish();
        }
        else if(result == 8) {
            toastShow(R.string.networkerr);
        }
        else
        	showCallbackMsg(result);
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard while the edit view still exists.
		CMGlobal.HideIME(getActivity(), mEditSuggestion);
		super.onDestroyView();
	}

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0,false);
    }
}
