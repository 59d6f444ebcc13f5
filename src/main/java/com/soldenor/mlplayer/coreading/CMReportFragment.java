/*
 * Lets the user write a short report against a comment or experience entry and send it through
 * CMReadingCommentList, with a wait dialog shown until OnRequestFinish reports the result. The ids
 * and type come from the arguments built by newInstance and read back in onCreate. Typed text is
 * saved to the "feedbackData" preferences in onPause and appended into the box when the view is
 * set up, so an unsent draft survives leaving the screen. A successful send clears both the box
 * and the stored draft before finishing.
 */
package com.soldenor.mlplayer.coreading;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMReadingCommentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.wdxuexi.R;

public class CMReportFragment extends BaseFragment
        implements IMCommon.IMSimpleResultListener
{
    String mID="";      //留言id或经验id
    String mContentID="";      //内容ID
    String mType="";           //类型

    private CMReadingCommentList mReport = null;
    private EditText mEditSuggestion = null;
    private SharedPreferences share = null;
    private TextView edittext=null;
    //反馈最多字数
    private static final int mFeedbackmax = 50;
    private Button submitBtn = null;


    public CMReportFragment() {
    }



    /**
     * Stores the three values under "id", "contentid" and "type"; no "title" key is stored, so
     * fragments built here fall back to the read_report title.
     */
    public static CMReportFragment newInstance(String sId, String sID, String sType)
    {
        CMReportFragment fragment = new CMReportFragment();
        Bundle args = new Bundle();
        args.putString("id", sId);
        args.putString("contentid", sID);
        args.putString("type", sType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mID = bundle.getString("id");
            mContentID = bundle.getString("contentid");
            mType = bundle.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootview=inflater.inflate(R.layout.ui_report, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard shown while this screen is up; onDestroyView hides it again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        String strT = null;
        if (getArguments() != null)
            strT = getArguments().getString("title");
        if (strT == null || strT.length() == 0)
            strT = getString(R.string.read_report);
        setTitle(strT);

        setLeftBack();

        submitBtn = (Button) getView().findViewById(R.id.buttonext);
        submitBtn.setEnabled(false);
        submitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // 读取输入框内容
                String strBody = mEditSuggestion.getText().toString().trim();
                // The text is trimmed here, so input of only spaces counts as empty even though
                // the button is enabled by the untrimmed length.
                if (strBody.length() == 0)
                {
                    toastShow(R.string.suggestion_isempty);
                    return;
                }

                // The request object is made on the first click and reused; the listener is set
                // again each time so the result always comes back to OnRequestFinish.
                if (mReport == null)
                    mReport = new CMReadingCommentList();
                mReport.SetListener(null, CMReportFragment.this);
                boolean bSend=mReport.ReportCommentOrExperience(mID,mContentID,strBody,mType);
                // When the request could not be started no wait dialog is opened, so none is left
                // waiting for a callback that will not come.
                if (bSend) {
                    //发请求成功才显示加载框
                    startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mReport.Cancel();
                        }
                    });
                }
            }
        });

        mEditSuggestion = (EditText) getView().findViewById(R.id.EditSuggestion);
        edittext = (TextView) getView().findViewById(R.id.edittext);
        // Starts the counter at 0 of mFeedbackmax before any draft is restored.
        edittext.setText(Html.fromHtml(getString(R.string.content_continue, 0,mFeedbackmax)));

        mEditSuggestion.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the restored draft; for example, a 12-character
                // draft shows 12 of 50 and enables the button.
                edittext.setText(Html.fromHtml(getString(R.string.content_continue,s.length(),mFeedbackmax)));
                if (s.length() > mFeedbackmax) {
                    toastShow(String.format(getString(R.string.content_over),mFeedbackmax));
                }
                submitBtn.setEnabled(s.length() != 0);
            }
        });

        // Must run after the watcher is attached so that inserting the draft updates the counter
        // and the button state.
        initSuggestionData();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Opened lazily here and in initSuggestionData; both use the same file and key, so the
        // text written here is what is read back next time.
        if (null == share) {
            share = getActivity().getSharedPreferences("feedbackData", 0);
        }
        String inputString = mEditSuggestion.getText().toString();
        SharedPreferences.Editor editor = share.edit();
        editor.putString("text", inputString);
        editor.apply();
    }

    /*
     * 当输入框有未提交信息时显示
     */
    private void initSuggestionData() {
        if (null == share) {
            share = getActivity().getSharedPreferences("feedbackData", 0);
        }
        String str = share.getString("text", "");
        SpannableString text = new SpannableString(str);
        // Appends at the end of whatever the box already holds rather than replacing it.
        mEditSuggestion.getEditableText().insert(
                mEditSuggestion.getEditableText().length(), text);
    }

    @Override
    public void OnRequestFinish(int resultCode)
    {
        cancelWait();
        // Code 0 is success, code 8 gets the network-error toast, and any other code is passed to
        // showCallbackMsg.
        if (resultCode == 0)
        {
            // The box is emptied before finish so that the onPause that follows stores empty text
            // instead of saving the sent report again as a draft.
            mEditSuggestion.getEditableText().clear();
            // share was already opened by initSuggestionData, so this removes the stored draft.
            share.edit().clear().apply();
            toastShow(R.string.read_report_success);
            finish();
        }
        else if (resultCode == 8)
        {
            toastShow(R.string.networkerr);
        }
        else
        {
            showCallbackMsg(resultCode);
        }
    }

    @Override
    public void onDestroyView()
    {
        CMGlobal.HideIME(getActivity(),mEditSuggestion);
        super.onDestroyView();
    }
}
