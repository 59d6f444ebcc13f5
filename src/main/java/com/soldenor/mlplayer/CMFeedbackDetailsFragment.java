/*
 * Shows one feedback entry: the user's suggestion and its date and, when one exists, the reply and
 * its date. newInstance packs the four strings into the arguments, and onActivityCreated looks up
 * the views, fills them and hides any section whose text is empty.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.wdxuexi.R;

public class CMFeedbackDetailsFragment extends BaseFragment {
    View line;

    ViewGroup suggestionLayout;
    TextView suggestionTxt;
    TextView suggestionDateTxt;

    ViewGroup feedbackLayout;
    TextView feedbackTxt;
    TextView feedbackDateTxt;

    /**
     * The argument keys must match the ones read in onActivityCreated.
     */
    public static CMFeedbackDetailsFragment newInstance(String suggestion,String addTime,
                                                        String processMemo,String processTime) {
        CMFeedbackDetailsFragment fragment = new CMFeedbackDetailsFragment();
        Bundle args = new Bundle();
        args.putString("suggestion", suggestion);
        args.putString("suggestiondate",addTime);
        args.putString("feedback",processMemo);
        args.putString("feedbackdate",processTime);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_feedback_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.survey));
        // When this fragment is hosted in CMMainUI, no left navigation button is shown; any other
        // host gets a back button.
        if(getActivity() instanceof CMMainUI){
            setLeftNavNone();
        }else{
            setLeftBack();
        }
        line = getView().findViewById(R.id.line);

        suggestionLayout = getView().findViewById(R.id.suggestionLayout);
        feedbackLayout = getView().findViewById(R.id.feedbackLayout);

        feedbackTxt = getView().findViewById(R.id.feedback);
        feedbackDateTxt = getView().findViewById(R.id.feedbackDate);

        suggestionTxt = getView().findViewById(R.id.suggestion);
        suggestionDateTxt = getView().findViewById(R.id.suggestionDate);

        // getArguments is expected to be non-null, which holds only when the fragment is built
        // with newInstance.
        String suggestion = getArguments().getString("suggestion");
        String feedback = getArguments().getString("feedback");

        String suggestionDate = getArguments().getString("suggestiondate");
        String feedbackDate = getArguments().getString("feedbackdate");

        // The divider and the reply section are hidden together when there is no reply;
        // TextUtils.isEmpty treats null and an empty string alike.
        line.setVisibility(TextUtils.isEmpty(feedback) ? View.GONE : View.VISIBLE);
        feedbackLayout.setVisibility(TextUtils.isEmpty(feedback) ? View.GONE : View.VISIBLE);
        suggestionLayout.setVisibility(TextUtils.isEmpty(suggestion) ? View.GONE : View.VISIBLE);
        // The texts are set even when their section is hidden; the feedback_content resource
        // formats each text.
        feedbackTxt.setText(getString(R.string.feedback_content,feedback));
        feedbackDateTxt.setText(feedbackDate);
        suggestionTxt.setText(getString(R.string.feedback_content,suggestion));
        suggestionDateTxt.setText(suggestionDate);
    }
}
