/*
 * Drives the SMS route for recovering a password. It shows the phone number passed in through the
 * arguments, lets the user ask for a new code, and submits the code once the verification view
 * reports it complete. Both requests go through one CMRetrievePass object, whose callback
 * OnRequestFinish is shared, so RequestType records which request is pending. A one-second Timer
 * counts down before the send-code button is enabled again. onDestroy cancels the pending request
 * and stops the timer.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.CMVerifyCodeView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMSMSRetrievePasswordFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
	private Button mBtnAuthcode = null;
	private String sPhone = "";
	private String sSMS = "";
	private CMRetrievePass mRetrievePwd;
	private TextView.OnEditorActionListener actionListener;
	/**
	 * 0 means a lookup with the entered code is pending and 1 means a code send is pending; it is
	 * set before each request and read in OnRequestFinish.
	 */
	private int RequestType = 0;
	private CMVerifyCodeView mVerifyCodeView;

	/**
	 * onActivityCreated reads the "phone" and "sms" keys back from the arguments, so the fragment
	 * has to be built here and not with a bare constructor.
	 */
	public static CMSMSRetrievePasswordFragment newInstance(String phone, String sms) {
		CMSMSRetrievePasswordFragment fragment = new CMSMSRetrievePasswordFragment();
		Bundle args = new Bundle();
		args.putString("phone", phone);
		args.putString("sms", sms);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.retrieve_password, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.mailFindPwdBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).PushFragmentToDetails(CMFindPasswordFragment.newInstance());
			}
		});

		setTitle("");
		setLeftBack();

		sPhone = getArguments().getString("phone");
		sSMS = getArguments().getString("sms");

		((TextView) getView().findViewById(R.id.phoneNum)).setText(sPhone);

		mBtnAuthcode = getView().findViewById(R.id.sendCheckCode);
		mBtnAuthcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWait();
				RequestType = 1;
				mRetrievePwd.CommitPhone(sPhone, 1, sSMS);
			}
		});

		mVerifyCodeView = (CMVerifyCodeView) getView().findViewById(R.id.verifyCodeView);
		mVerifyCodeView.setInputCompleteListener(new CMVerifyCodeView.InputCompleteListener() {
			@Override
			public void inputComplete() {
				startWait();
				RequestType = 0;
				mRetrievePwd.FindPWD(sPhone, mVerifyCodeView.getEditContent());
			}

			@Override
			public void invalidContent() {
			}
		});

		// The listeners above read this field only when the user acts, and by then it is set.
		if (mRetrievePwd == null) {
			mRetrievePwd = new CMRetrievePass(this);
		}
		// Starts the countdown at once, so the button stays disabled for the first 60 seconds even
		// before any code is sent from this screen.
		updateRequestCodeStatus();
	}

	@Override
	public void onDestroy() {
		if (mRetrievePwd != null) {
			mRetrievePwd.Cancel();
			mRetrievePwd = null;
		}
		// Stops the countdown thread; a Timer cannot schedule again after cancel, and this one is
		// created only with the instance.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {

	}

	private Timer mTimer = new Timer();

	private TimerTask mTaskCount = null;

	static final int mTimeout = 60;

	private int mCurrent = 0; // 当前计數

	/**
	 * Resets the shared counter and schedules a tick every 1000 ms starting now. The first tick
	 * shows 60 and leaves 59, and the sixty-first sees 0, cancels the task, clears the number and
	 * enables the button, ending at -1.
	 */
	private void updateRequestCodeStatus() {
		mCurrent = mTimeout;
		mBtnAuthcode.setEnabled(false);
		mTaskCount = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer thread, so a tick is dropped once the fragment has
				// lost its view or activity, and the update is otherwise posted to the UI thread.
				if (getView() == null || getActivity() == null) {
					return;
				}
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mCurrent > 0) {
							mBtnAuthcode.setText(getString(R.string.retry_get_code_num, String.valueOf(mCurrent)));
						} else {
							// Resolves to TimerTask.cancel, stopping only this task, so the Timer
							// stays usable for the next countdown.
							cancel();
							mBtnAuthcode.setText(getString(R.string.retry_get_code_num, ""));
							mBtnAuthcode.setEnabled(true);
						}
						--mCurrent;
					}
				});
			}
		};
		mTimer.scheduleAtFixedRate(mTaskCount, 0, 1000);
	}

	@Override
	public void OnRequestFinish(int result) {
		cancelWait();

		// Zero is success, and RequestType tells which request succeeded.
		if (result == 0) {
			if (RequestType == 0) {
				((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
				DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.already_send_new_password)
					.setPositiveButton(R.string.ok2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
			} else if (RequestType == 1) {
				toastShow(R.string.checkcodesendsuccess);
				// Restarts the countdown only after the send was accepted.
				updateRequestCodeStatus();
			}
		} else if (result == 8) {
			toastShow(String.format(getString(R.string.notsupportoffline), getString(R.string.phone_find_pwd_info)));
		} else if (result == -28) {
			toastShow(getString(R.string.nobingingphone));
			return;
		} else if (result == -35) {
			toastShow(getString(R.string.nobingingphone));
			return;
		} else if (result == -46) {
			toastShow(getString(R.string.checkcodewrong));
			return;
		} else if (result == -5) {
			toastShow(getString(R.string.dynamic_code_wrong));
			return;
		} else {
			// Any code not matched above is passed to showCallbackMsg.
			showCallbackMsg(result);
		}
	}
}
