/*
 * Runs the first step of password recovery by phone. A valid 11-digit numeric number requests a
 * picture check code, and that code is then submitted together with the number. Every request goes
 * through one CMRetrievePass instance, which reports back to OnRequestFinish. RequestType records
 * whether the pending request was the code fetch (0) or the commit (1), so the callback knows
 * which step succeeded. Errors are shown in the desc text view, and the fragment closes itself
 * when the follow-up dialog returns RESULT_OK.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

public class CMRetrievePwdBySMSFragment extends BaseFragment implements IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
    private EditText EditUserPhone = null;
    private EditText checkCodeEdit = null;
    private CMRetrievePass mRetrievePwd;
    /**
     * 0 while a picture code fetch is pending, 1 while a phone-and-code commit is pending; each
     * listener sets it just before its request.
     */
    private int RequestType = 0;
    private TextView desc;

    SimpleDraweeView checkCodeImg;
    private ViewGroup checkCodeLayout;
    private TextView refreshImgDescText;
    private View checkCodeLine;

    public static CMRetrievePwdBySMSFragment newInstance() {
        CMRetrievePwdBySMSFragment retrievePwdDialog = new CMRetrievePwdBySMSFragment();
        return retrievePwdDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.retrieve_password_by_sms, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("");
        setLeftBack();

        // Views are looked up here rather than in onCreateView, so every field below stays null
        // until onActivityCreated has run.
        EditUserPhone = getView().findViewById(R.id.EditUserPhone);
        checkCodeEdit = getView().findViewById(R.id.checkCodeEdit);
        View checkPhoneLine = getView().findViewById(R.id.line_bg);
        // The same two span objects style both hints, so the hints show at 16dp in normal style,
        // whatever the text size set on the edit fields.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        StyleSpan ss = new StyleSpan(Typeface.NORMAL);
        SpannableString phoneNumberHint = new SpannableString(getString(R.string.phone_num));
        phoneNumberHint.setSpan(ass, 0, phoneNumberHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneNumberHint.setSpan(ss, 0, phoneNumberHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        EditUserPhone.setHint(phoneNumberHint);

        SpannableString codeHint = new SpannableString(getString(R.string.checkcode));
        codeHint.setSpan(ass, 0, codeHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeHint.setSpan(ss, 0, codeHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkCodeEdit.setHint(codeHint);

        checkCodeImg = getView().findViewById(R.id.checkCodeImg);
        checkCodeLayout = getView().findViewById(R.id.checkCodeLayout);
        checkCodeLine = getView().findViewById(R.id.checkCodeLine);
        refreshImgDescText = getView().findViewById(R.id.refreshImgDescText);

        setBgByFocus(checkPhoneLine, EditUserPhone);
        setBgByFocus(checkCodeLine, checkCodeEdit);

        // Tapping the picture asks for a new code for the current number; the same length and
        // digit checks as the keyboard action must pass first.
        checkCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked, but the untrimmed text is sent, so leading or
                // trailing spaces reach getCaptcha unchanged.
                if (EditUserPhone.getText().toString().trim().length() == 0) {
                    toastShow(R.string.phoneempty);
                    return;
                } else if (EditUserPhone.getText().toString().trim().length() == 11
                        && Utils.isNumeric(EditUserPhone.getText().toString().trim())) {
                    RequestType = 0;
                    mRetrievePwd.getCaptcha(EditUserPhone.getText().toString());
                    return;
                } else {
                    toastShow(R.string.phonelengthwrong);
                    return;
                }
            }
        });

        EditUserPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a Send or Done action or a hardware Enter key-down counts as submit;
                // returning true consumes the event even when validation fails.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (EditUserPhone.getText().toString().trim().length() == 0) {
                        toastShow(R.string.phoneempty);
                        return true;
                    } else if (EditUserPhone.getText().toString().trim().length() == 11
                            && Utils.isNumeric(EditUserPhone.getText().toString().trim())) {
                        RequestType = 0;
                        mRetrievePwd.getCaptcha(EditUserPhone.getText().toString());
                        return true;
                    } else {
                        toastShow(R.string.phonelengthwrong);
                        return true;
                    }
                }
                return false;
            }
        });

        EditUserPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号码 合法
                if (s.length() == 11) {
                    if (Utils.isNumeric(EditUserPhone.getText().toString().trim())) {
                        RequestType = 0;
                        mRetrievePwd.getCaptcha(EditUserPhone.getText().toString());
                        // Returning here keeps the check-code area as it is, so the result
                        // callback decides whether to show it.
                        return;
                    } else {
                        toastShow(R.string.phonelengthwrong);
                    }
                }
                // Any length other than 11, or 11 non-numeric characters, hides the code area and
                // clears the code field, so editing the number always invalidates an earlier code.
                updateCodeUI(false);
            }
        });

        checkCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The commit fires automatically once four or more trimmed characters are present,
                // and again on each further change. When updateCodeUI clears the field, the
                // watcher sees length 0 and sends nothing.
                if (s.toString().trim().length() >= 4) {
                    RequestType = 1;
                    mRetrievePwd.CommitPhone(EditUserPhone.getText().toString().trim(), 1, checkCodeEdit
                            .getText().toString().trim());
                }
            }
        });

        checkCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (EditUserPhone.getText().toString().trim().length() == 0) {
                        toastShow(R.string.phoneempty);
                        return true;
                    } else if (EditUserPhone.getText().toString().trim().length() != 11) {
                        toastShow(R.string.phonelengthwrong);
                        return true;
                    }
                    if (checkCodeEdit.getText().toString().trim().length() == 0) {
                        toastShow(R.string.checkcodeempty);
                        return true;
                    }
                    RequestType = 1;
                    mRetrievePwd.CommitPhone(EditUserPhone.getText().toString().trim(), 1, checkCodeEdit
                            .getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        desc = getView().findViewById(R.id.desc);

        getView().findViewById(R.id.mailFindPwdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).PushFragmentToDetails(CMFindPasswordFragment.newInstance());
            }
        });

        // Created last but before any listener can fire, because every listener above only runs on
        // later user input.
        if (mRetrievePwd == null) {
            mRetrievePwd = new CMRetrievePass(this);
        }
    }

    @Override
    public void onDestroy() {
        if (mRetrievePwd != null) {
            // Cancelling stops a pending request from calling back into a destroyed fragment, and
            // clearing the field drops the reference.
            mRetrievePwd.Cancel();
            mRetrievePwd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FIND_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                // The follow-up dialog reported success, so this step has no further use and is
                // closed.
                finish();
            }
        }
    }

    /**
     * Links the dialog launched in OnRequestFinish to the check in onFragmentResult.
     */
    private static final int REQUEST_CODE_FIND_PASSWORD = 10;

    @Override
    public void OnRequestFinish(int result) {
        // The wait indicator is dismissed before branching, so it closes on every result code.
        cancelWait();

        if (result == 0) {
            desc.setText("");
            // RequestType tells which request just succeeded: after a code fetch the picture code
            // UI is shown, and after a commit the next dialog receives the trimmed number and
            // code.
            if (RequestType == 0) {
                updateCodeUI(true);
            } else if (RequestType == 1) {
                CMSMSRetrievePasswordFragment ft = CMSMSRetrievePasswordFragment.newInstance(EditUserPhone.getText().toString().trim(),
                        checkCodeEdit.getText().toString().trim());

                BaseActivity activity = (BaseActivity)getActivity();
                activity.startDialogFragmentForResult(ft, REQUEST_CODE_FIND_PASSWORD, this);
            }
            return;
        }
        if (result == 8) {
            desc.setText(String.format(getString(R.string.notsupportoffline), getString(R.string.phone_find_pwd_info)));
        } else if (result == -28) {
            desc.setText(getString(R.string.nobingingphone));
        } else if (result == -35) {
            desc.setText(getString(R.string.nobingingphone));
        } else if (result == -46) {
            desc.setText(getString(R.string.check_code_wrong));
        } else if (result == -5) {
            desc.setText(getString(R.string.dynamic_code_wrong));

        } else {
            // Codes without their own message clear the inline text and fall back to the shared
            // callback message.
            desc.setText("");
            showCallbackMsg(result);
        }
    }

    /**
     * true shows the code row with a freshly loaded picture and an end icon on the phone field;
     * false hides the row and restores the clear icon. Both clear the typed code.
     */
    public void updateCodeUI(boolean isGetPicCode){
        EditUserPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isGetPicCode?
                R.drawable.course_learned_finish : R.drawable.ic_login_clear_n, 0);

        if (isGetPicCode) {
            checkCodeLayout.setVisibility(View.VISIBLE);
            checkCodeLine.setVisibility(View.VISIBLE);
            refreshImgDescText.setVisibility(View.VISIBLE);

            checkCodeEdit.setText("");
            // The picture address comes from the retrieval object, so this may only run after a
            // successful code fetch.
            Uri uri = Uri.parse(mRetrievePwd.getPCaptcha());
            checkCodeImg.setImageURI(uri);
        } else {
            checkCodeLayout.setVisibility(View.GONE);
            checkCodeLine.setVisibility(View.GONE);
            refreshImgDescText.setVisibility(View.GONE);

            checkCodeEdit.setText("");
        }
    }

    /**
     * Colours the underline view by the focus state of the given field. It replaces any focus
     * listener already set on that field.
     */
    public void setBgByFocus(final View view, EditText edit){
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    view.setBackgroundColor(getResources().getColor(R.color.state_edit));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.idp_tree_zg));
                }
            }
        });
    }
}
