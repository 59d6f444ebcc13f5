/*
 * Shows an editor for a lecturer's introduction text and submits the edited text. newInstance
 * packs the lecturer id and the current text into the arguments, and onCreate reads them back.
 * onCreateView binds the editor, the character counter and the submit button. onActivityCreated
 * fills the editor, wires the counter and registers this fragment as the result listener of a
 * CMLecturerList. Submitting asks for confirmation, sends the text with the id and shows a
 * cancellable wait dialog; OnRequestFinish then reports RESULT_OK and closes the screen on
 * success.
 */
package com.soldenor.mlplayer.lecturer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMLecturerEidtIntructionFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

    public static CMLecturerEidtIntructionFragment
    newInstance(String id, String content) {
        CMLecturerEidtIntructionFragment fragment = new CMLecturerEidtIntructionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("desc", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment should be built through newInstance.
        // onActivityCreated calls sDescContent.length(), so "desc" must also be non-null.
        sLecturerID = getArguments().getString("id");
        sDescContent = getArguments().getString("desc");
    }


    EditText eidt;
    TextView edittext;
    Button submit;
    /**
     * Only the counter text shows this limit; nothing here stops the input from going past it.
     */
    private static final int mMax = 200;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_edit_layout, container, false);
        eidt = view.findViewById(R.id.edit);
        edittext = view.findViewById(R.id.edittext);
        submit = view.findViewById(R.id.submit);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(getString(R.string.edit_lecturer_info));
        edittext.setText(getString(R.string.content_continue_new,
                sDescContent.length(), mMax));
        // Adding the watcher before setText lets the initial text run afterTextChanged too, so the
        // counter matches the editor from the start.
        eidt.addTextChangedListener(mTextWatcher);
        eidt.setText(sDescContent);
        submit.setOnClickListener(onClickListener);

        // An existing CMLecturerList is reused, so a second pass through this method does not
        // create another one.
        if (lectureInfo == null) {
            lectureInfo = new CMLecturerList();
        }
        // Passing this as the second listener is what routes submit results to OnRequestFinish.
        lectureInfo.setListener(null, this, null);

        // Move the cursor to the end and open the keyboard once the view is ready
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Places the cursor after the original text, using the length passed in the
                // arguments.
                eidt.setSelection(sDescContent.length());
                CMGlobal.getInstance();
                CMGlobal.showSoftInput(new WeakReference<>(getActivity()), eidt);
            }
        }, 500L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lectureInfo != null) {
            lectureInfo.Cancel();
            // Detaches this fragment as the listener before the reference is dropped.
            lectureInfo.setListener(null, null, null);
            lectureInfo = null;
        }
    }

    @Override
    public void OnRequestFinish(int iResult) {
        // If the view is already gone, the method returns without touching the wait dialog, toasts
        // or the activity.
        if (getView() == null) return;
        cancelWait();
        // Result 0 means success. showCallbackMsg below still runs for every result, including 0.
        if (iResult == 0) {
            toastShow(R.string.edit_lecturer_info_success);
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            finish();
        }
        showCallbackMsg(iResult);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts characters in the editor; for example, 45 characters fills the string with 45
            // and 200.
            edittext.setText(getString(R.string.content_continue_new,
                    s.length(), mMax));
        }
    };

    String sDescContent, sLecturerID;
    CMLecturerList lectureInfo;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.confirm_submit_lecturer_info)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request starts before the wait dialog appears.
                            lectureInfo.SubmitIntroduction(eidt.getText().toString(), sLecturerID);
                            startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // lectureInfo is checked for null because onDestroy clears it.
                                    // Cancelling the dialog only cancels a request that is still
                                    // running.
                                    if (lectureInfo != null && lectureInfo.IsRunning()) {
                                        lectureInfo.Cancel();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .create().show();
        }
    };

}
