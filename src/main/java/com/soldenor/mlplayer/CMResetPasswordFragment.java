/*
 * Password-change form that checks the input locally and submits it through CMModifyPassword, with
 * this fragment as the result listener. The "ischange" flag in the "changepwd" preferences marks a
 * forced change. In that case the back arrow is left out and onBackPressed returns true, and a
 * successful change clears the flag. The wait dialog can be cancelled, and cancelling it cancels
 * the request.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldenor.mlplayer.business.CMModifyPassword;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

/**
 * 修改密码：设置中进入，或登录后被要求修改（changepwd.ischange）
 */
public class CMResetPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

	private EditText mOldPwd = null;
	private EditText mNewPwd = null;
	private EditText mConfirmPwd = null;
	private CMModifyPassword mModify = null;
	private boolean mForced = false;

	public static CMResetPasswordFragment newInstance() {
		return new CMResetPasswordFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_reset_password, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menupwdchange);
		// Read once, when the view is set up.
		mForced = getActivity().getSharedPreferences("changepwd", 0).getBoolean("ischange", false);
		if (!mForced) {
			setLeftBack();
		}

		mOldPwd = (EditText) getView().findViewById(R.id.oldpwd);
		mNewPwd = (EditText) getView().findViewById(R.id.newpwd);
		mConfirmPwd = (EditText) getView().findViewById(R.id.confirmpwd);
		getView().findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure: an empty old or new password, a
	 * confirmation that differs from the new one, then the rule from Utils.cheakPassWord applied
	 * to the new-password field, whose non-empty message is shown as it is. The comparisons use
	 * trimmed text.
	 */
	private void commit() {
		CMGlobal.HideIME(getActivity(), mConfirmPwd);
		String oldPwd = mOldPwd.getText().toString().trim();
		String newPwd = mNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			toastShow(R.string.changepwd_empty);
			return;
		}
		if (!newPwd.equals(mConfirmPwd.getText().toString().trim())) {
			toastShow(R.string.changepwd_not_same);
			return;
		}
		String msg = Utils.cheakPassWord(getActivity(), mNewPwd);
		if (!TextUtils.isEmpty(msg)) {
			toastShow(msg);
			return;
		}

		// One request object is kept and reused for later attempts.
		if (mModify == null) {
			mModify = new CMModifyPassword(this);
		}
		startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mModify.Cancel();
			}
		});
		mModify.Commit(oldPwd, newPwd);
	}

	@Override
	public void OnRequestFinish(int result) {
		// A result that arrives after the view is gone is ignored.
		if (getView() == null) {
			return;
		}
		cancelWait();
		// On 0, the forced flag is cleared, RESULT_OK is reported to the activity and the page
		// closes. On -10 the wrong-old-password message is shown. Any other code goes to the
		// shared message handler.
		if (result == 0) {
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("changepwd", 0).edit();
			editor.putBoolean("ischange", false);
			editor.apply();
			toastShow(R.string.changepwd_success);
			((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
		} else if (result == -10) {
			toastShow(R.string.changepwd_old_wrong);
		} else {
			showCallbackMsg(result);
		}
	}

	@Override
	public boolean onBackPressed() {
		// 登录后要求修改密码时不能跳过
		return mForced;
	}

	@Override
	public void onDestroy() {
		// Cancels any pending request when the fragment itself is destroyed, not only its view.
		if (mModify != null) {
			mModify.Cancel();
			mModify = null;
		}
		super.onDestroy();
	}
}
