/*
 * Lets a user recover a password by email, with a button that hands off to an SMS recovery
 * fragment. The layout holds two panels: the first takes the address, and the second shows the
 * reply after a successful request. Tapping next checks the address format, shows a cancellable
 * wait dialog and submits through CMRetrievePass, which reports back via OnRequestFinish. On
 * success, mMsg holds the reply text, which the second panel shows and its button opens as a URI.
 * On returning from that view, the fragment finishes.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.wdxuexi.R;

import java.util.regex.Pattern;

/**
 * 忘记密码Fragment
 */
public class CMFindPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

	private static final String EMAIL_PATTERN =
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private LinearLayout linearOne = null;
	private LinearLayout linearTwo = null;
	private EditText mEdit = null;
	private String mMsg = "";
	private CMRetrievePass mRetrieve = null;
	private TextView	textView = null;
	/**
	 * Set when the mail link is opened, so onResume can close this fragment once the user comes
	 * back.
	 */
	private boolean	mOpenedMail = false;
	Button		buttonNext=null;

    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	
	public static CMFindPasswordFragment newInstance(){
		CMFindPasswordFragment f = new CMFindPasswordFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_findpassword, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle("");
		setLeftBack();
		setMenu(0);
		// Kept if it already exists; onDestroy cancels it and clears the reference.
		if (mRetrieve == null) {
			mRetrieve = new CMRetrievePass(this);
		}
		
		linearOne = (LinearLayout)getView().findViewById(R.id.linearone);
		linearTwo = (LinearLayout)getView().findViewById(R.id.lineartwo);
		
		buttonNext = (Button)linearOne.findViewById(R.id.buttonext);
		Button buttonLogin = (Button)linearTwo.findViewById(R.id.buttonlogin);
		textView = (TextView)linearTwo.findViewById(R.id.textlogin);
	
		mEdit = (EditText)linearOne.findViewById(R.id.edit);
		View v = linearOne.findViewById(R.id.email_bg);
		setBgByFocus(v, mEdit);
		
		// The second argument true makes 16 a size in dip, not pixels.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);
		StyleSpan ss = new StyleSpan(Typeface.NORMAL);
		SpannableString ssb = new SpannableString(getString(R.string.passmail));
		ssb.setSpan(ass, 0, ssb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(ss, 0, ssb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		
		mEdit.setHint(ssb);
		
		// Starts disabled; the watcher below enables it only while the field holds text.
		buttonNext.setEnabled(false);
		
		mEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Only emptiness is checked here; the address format is checked when next is
				// tapped.
				if ( s.length() == 0) {
					buttonNext.setEnabled(false);
					
				} else {
					buttonNext.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
				
			}
			
		});
		
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CMGlobal.HideIME(getActivity(), mEdit);

                // 判断Email是否合法
                String email = mEdit.getText().toString().trim();
                if (!pattern.matcher(email).matches()) {
                	toastShow(getString(R.string.passwormail_format_wrong));
                    return;
                }
                
				// Cancelling the dialog cancels the pending request; otherwise the result arrives
				// in OnRequestFinish.
				startWait(getString(R.string.committing), new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						mRetrieve.Cancel();
					}
					
				});
				// Sends the same trimmed text that passed the pattern check.
				mRetrieve.Commit(mEdit.getText().toString().trim());
			}
		});
		
		View smsFindPwdBtn = getView().findViewById(R.id.smsFindPwdBtn);
		smsFindPwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity is null once detached; the cast requires the host to be a
				// BaseActivity.
				if (getActivity() != null){
					((BaseActivity)getActivity()).PushFragmentToDetails(CMRetrievePwdBySMSFragment.newInstance());
				}
			}
		});
		
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before startActivity so that the next onResume, after the viewer returns,
				// finishes this fragment.
				mOpenedMail = true;
				Intent webIntent = new Intent();
				webIntent.setAction("android.intent.action.VIEW");
				// mMsg is filled from getPMsg on success, and that same string is also the text
				// shown in the second panel.
				webIntent.setData(Uri.parse(mMsg));
				startActivity(webIntent);
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mOpenedMail) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels any request still running so no callback reaches a destroyed fragment.
		if (mRetrieve != null) {
			mRetrieve.Cancel();
			mRetrieve = null;
		}		
		super.onDestroy();
	}
	
	@Override
	public void OnRequestFinish(int errorcode) {
		// The callback can arrive after the view is gone; in that case the UI, including the wait
		// dialog, is left untouched.
		if (getView() == null) return;
		cancelWait();
		if (errorcode == 0) {
			mMsg = mRetrieve.getPMsg();
			linearOne.setVisibility(View.GONE);
			linearTwo.setVisibility(View.VISIBLE);
			textView.setText(mMsg);
		}
		else if(errorcode == -8)
		{
			// An error code of -8 gets its own message; every other nonzero code goes to
			// showCallbackMsg.
			toastShow(getString(R.string.passwordmailno));
		}
		else {
			showCallbackMsg(errorcode);
		}
	}
	
	/**
	 * Replaces any focus listener on edit and swaps the background color of v as focus enters or
	 * leaves.
	 */
	public void setBgByFocus(final View v,EditText edit)
	{
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View focused, boolean hasFocus) {
				if (hasFocus){
					v.setBackgroundColor(getResources().getColor(R.color.state_edit));
				}else {
					v.setBackgroundColor(getResources().getColor(R.color.idp_tree_zg));
				}
			}
		});
	}
	
}
