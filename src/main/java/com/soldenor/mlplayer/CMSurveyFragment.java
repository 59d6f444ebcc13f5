/*
 * Loads a questionnaire through the CMSurvey object, shows one question per ViewPager page, and
 * submits the answers. The factory methods put ids and a flag into the arguments.
 * onActivityCreated reads them and calls SetSurvey to start the load, and CMSurvey reports the
 * result to OnUpdateDataFinish, which attaches the pager adapter and jumps to CMSurvey's current
 * index. Before moving forward, by button or by swipe, the visible page's choices are written into
 * CMSurvey through Save, and the move is refused while GetCurIsAchieve is false. On the last page
 * Commit confirms and sends the answers, and OnRequestFinish shows the outcome. Each inner page
 * reads and writes the one CMSurvey held by this fragment.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMSurvey;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyItem;
import com.soldenor.mlplayer.business.TSurveyOption;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.ui.CheckableRelativeLayout;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.layoutManager.MyLinearLayoutManager;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three listeners: the update-data listener receives the load result in
 * OnUpdateDataFinish, the simple-result listener receives the submit result in OnRequestFinish,
 * and the page listener keeps CMSurvey's cursor in step with the pager.
 */
public class CMSurveyFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, ViewPager.OnPageChangeListener {
    /**
     * Argument keys for the survey id, activity id and title; the other arguments use short
     * literal keys.
     */
    public static final String cSurveyID = "com.soldenor.mlplayer.CMSurveyFragment.SurveyID";
    public static final String cActivityID = "com.soldenor.mlplayer.CMSurveyFragment.ActivityID";
    public static final String cSurveyTitle = "com.soldenor.mlplayer.CMSurveyFragment.SurveyTitle";
    /**
     * Passing this as both listeners routes load results to OnUpdateDataFinish and commit results
     * to OnRequestFinish. Every inner page reaches this same instance through its parent
     * reference.
     */
    private CMSurvey mSurvey = new CMSurvey(this, this);

    /**
     * Plain survey: stores no flag, so onActivityCreated falls back to "survey", and there is no
     * trainId, so loading uses the two-argument GetSurvey.
     */
    public static CMSurveyFragment newInstance(String surveyID, String title) {
        CMSurveyFragment fragment = new CMSurveyFragment();
        Bundle args = new Bundle();
        args.putString(cSurveyID, surveyID);
        args.putString(cSurveyTitle, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Challenge entry: when bIsFormChallenge is true, the survey id is also kept as
     * challengeLevelID, which makes Commit choose CommitChallengeAnswer.
     */
    public static CMSurveyFragment newInstance(String surveyId, String activityId, String title, boolean bIsFormChallenge, String flag) {
        CMSurveyFragment fragment = new CMSurveyFragment();
        Bundle args = new Bundle();
        args.putString(cSurveyID, surveyId);
        args.putString(cActivityID, activityId);
        args.putString(cSurveyTitle, title);
        args.putBoolean("ischallenge", bIsFormChallenge);
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Training entry: a non-empty trainId sends the load to the three-argument GetSurvey and the
     * submit to CommitAnswerTrainId, unless the flag is "formevaluation".
     */
    public static CMSurveyFragment newInstance(String surveyId, String title, String trainId, String flag) {
        CMSurveyFragment fragment = new CMSurveyFragment();
        Bundle args = new Bundle();
        args.putString(cSurveyID, surveyId);
        args.putString(cSurveyTitle, title);
        args.putString("trainId", trainId);
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Form-evaluation entry: stores no survey id. With flag "formevaluation", columnid becomes the
     * id that is loaded, and Commit sends the activity, student, cycle and column-record ids. The
     * formevaluation branch is checked first, so the trainId is not used for loading or
     * submitting.
     */
    public static CMSurveyFragment newInstance(String activityId, String columnid, String cycleid, String columnrecordid, String stuid, String title, String trainId, String flag) {
        CMSurveyFragment fragment = new CMSurveyFragment();
        Bundle args = new Bundle();
        args.putString(cActivityID, activityId);
        args.putString(cSurveyTitle, title);
        args.putString("trainId", trainId);
        args.putString("flag", flag);
        args.putString("columnid", columnid);
        args.putString("cycleid", cycleid);
        args.putString("columnrecordid", columnrecordid);
        args.putString("stuid", stuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onActivityCreated runs SetSurvey, which calls
        // notifyDataSetChanged on it. It uses the child fragment manager because the pages are
        // nested fragments.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_examwrap, container, false);
    }

    /**
     * Index of the page whose answers were last saved. onPageSelected compares the new position
     * with it to choose Next or Prev on CMSurvey, and it must be updated only after that
     * comparison.
     */
    private int mCurCheckPosition = 0;

    private Button mButLast = null;
    private TextView questionnums = null;
    private Button mButNext = null;

    /**
     * Set after a successful submit so that onPause stops saving progress for an already committed
     * survey.
     */
    private boolean mCommit = false;
    private String trainId = "";
    private String activityid = "";
    String flag = null;
    /**
     * Non-empty only for challenge entries; Commit uses it to pick the challenge submit call.
     */
    private String challengeLevelID = "";
    boolean bIsFromChallenge = false;
    private String mSurveyID = "";
    private String mStudentID = "";
    private String mCycleID = "";
    private String mColumnId = "";
    private String mColumnrecordID = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.survey);
        setLeftBack();
        setMenu(0);
        mButLast = (Button) getView().findViewById(R.id.butlast);
        questionnums = (TextView) getView().findViewById(R.id.questionnums);
        mButNext = (Button) getView().findViewById(R.id.butnext);
        mButLast.setVisibility(View.VISIBLE);
        // The question counter stays hidden; onPageSelected still sets its text, but the visible
        // "current/total" label is currentIndex, filled by setCurrentPositionContent.
        questionnums.setVisibility(View.GONE);
        mButNext.setVisibility(View.VISIBLE);
        mButLast.setText(R.string.survey_prev);
        mButNext.setText(R.string.survey_next);
        currentIndex = (TextView) getView().findViewById(R.id.currentIndex);
        currentIndex.setVisibility(View.GONE);
        mButLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the first question only shows a notice. Otherwise, moving the
                // pager calls onPageSelected, which calls Prev on CMSurvey.
                if (mSurvey.isFirst()) {
                    toastShow(R.string.survey_begin);
                } else {
                    mViewPager.setCurrentItem(mCurCheckPosition - 1);
                }
            }
        });
        mButNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page's choices must be written into CMSurvey before GetCurIsAchieve
                // is asked, or the check would see stale answers. Type 6 questions are the
                // score-grid questions and get their own warning.
                TSurveyItem item = ((CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition)).Save();
                if (!mSurvey.GetCurIsAchieve()) {
                    if (item.GetType() == 6) {
                        toastShow(R.string.survey_score_noall);
                    } else {
                        toastShow(R.string.survey_noempty);
                    }
                    return;
                }
                // On the last question the next button submits instead of paging.
                if (mSurvey.isLast()) {
                    Commit();
                } else {
                    // This fires onPageSelected, which saves and checks again before calling Next
                    // on CMSurvey.
                    mViewPager.setCurrentItem(mCurCheckPosition + 1);
                }
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(cSurveyTitle);
            mCycleID = bundle.getString("cycleid");
            mColumnId = bundle.getString("columnid");
            mColumnrecordID = bundle.getString("columnrecordid");
            mStudentID = bundle.getString("stuid");
            trainId = bundle.getString("trainId", "");
            // getString with a default covers a missing key; the isEmpty check below also turns a
            // stored empty string into "survey".
            flag = bundle.getString("flag", "survey");
            if (TextUtils.isEmpty(flag)) {
                flag = "survey";
            }
            setTitle(title);
            String surveyID = bundle.getString(cSurveyID);
            // Form evaluations carry no survey id, so the column id is loaded in its place.
            if (!TextUtils.isEmpty(flag) && flag.equals("formevaluation")) {
                surveyID = mColumnId;
            }
            activityid = bundle.getString(cActivityID, "");
            bIsFromChallenge = bundle.getBoolean("ischallenge", false);
            if (bIsFromChallenge) {
                challengeLevelID = surveyID;
            }
            // A null id leaves mSurveyID as an empty string, and SetSurvey is still called with
            // it.
            if (surveyID != null) {
                mSurveyID = surveyID;
            }
            SetSurvey(mSurveyID);
        }
        // Repeats the default for the case where the fragment was created without arguments.
        if (TextUtils.isEmpty(flag)) {
            flag = "survey";
        }
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExercise);
        // The adapter is not attached here; OnUpdateDataFinish attaches it once the questions have
        // loaded.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter releases the pager's page fragments. Cancel is then asked of
        // CMSurvey, and both callbacks also return early when getView() is null.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        if (mSurvey != null) {
            mSurvey.Cancel();
        }
        super.onDestroyView();
    }

    /**
     * @param currentPosition 当前所处的position
     * @param totalPositionCount 总Position的数量
     * @Description 设置当前所处Position的位置
     */
    private void setCurrentPositionContent(int currentPosition, int totalPositionCount) {
        // Builds "current/total" with a one-based current number, and only that number is colored
        // and sized 14dp. For example, index 11 of 20 gives "12/20", with the spans covering the
        // two characters of "12".
        SpannableString span = new SpannableString(String.valueOf(currentPosition + 1) + "/" + totalPositionCount);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_normal)), 0, String.valueOf(currentPosition + 1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, String.valueOf(currentPosition + 1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentIndex.setVisibility(View.VISIBLE);
        currentIndex.setText(span);
        // Disables the previous button on the first question; for example, index 0 gives false.
        mButLast.setEnabled(currentPosition > 0);
    }

    /**
     * 离开页面的时候记录下上次做到那一道题
     */
    @Override
    public void onPause() {
        super.onPause();
        // Saves how far the user got so a later load can resume there, through GetCurIndex in
        // OnUpdateDataFinish. It is skipped once the answers were committed.
        if (!mCommit) mSurvey.SaveStatus();
    }

    private MyAdapter mAdapter;
    private ViewPagerCustom mViewPager;
    private TextView currentIndex;

    /**
     * Keeps its own list of created pages so that getItem returns the same instance the pager
     * shows. This lets Save and onSelected act on the live page and not on a fresh copy.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<>();

        private Fragment newItem(int index) {
            Fragment fragment = CMSurveyInnerFragment.newInstance(CMSurveyFragment.this, index);
            return fragment;
        }

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the cached page when one exists at this index.
            if (mFragments.size() > index) {
                Fragment item = mFragments.get(index);
                if (item != null) {
                    return item;
                }
            }
            // Pads with nulls so that set() is valid. For example, with size 1 and index 3, nulls
            // are added at indexes 1, 2 and 3, and then slot 3 is replaced by the new page.
            while (mFragments.size() <= index) {
                mFragments.add(null);
            }
            Fragment item = newItem(index);
            mFragments.set(index, item);
            return item;

        }

        @Override
        public int getCount() {
            // The page count comes directly from CMSurvey, so notifyDataSetChanged must follow any
            // change in the loaded item count.
            return mSurvey.GetItemCount();
        }
    }

    /**
     * Only onPageSelected reacts to paging; the scroll callbacks are required by the interface and
     * do nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int position) {
        // Saves the page being left, since mCurCheckPosition still holds the old index at this
        // point.
        TSurveyItem item = ((CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition)).Save();
        // Only forward moves are checked for completeness; going back is always allowed.
        if (position > mCurCheckPosition) {
            if (!mSurvey.GetCurIsAchieve()) {
                if (item.GetType() == 6) {
                    toastShow(R.string.survey_score_noall);
                } else {
                    toastShow(R.string.survey_noempty);
                }
                // Snaps back one page. For example, leaving page 2 for page 3 with an incomplete
                // answer calls setCurrentItem(2). That re-enters onPageSelected with 2 equal to
                // mCurCheckPosition, so neither Next nor Prev runs and the page is simply shown
                // again.
                mViewPager.setCurrentItem(position - 1);
                return;
            }
            // CMSurvey's cursor moves one step at a time here. OnUpdateDataFinish presets
            // mCurCheckPosition so that its initial jump triggers neither call.
            mSurvey.Next();
        } else if (position < mCurCheckPosition) {
            mSurvey.Prev();
        }
        mCurCheckPosition = position;
        questionnums.setText(getString(R.string.survey_numcount, mCurCheckPosition + 1, mSurvey.GetItemCount()));
        ((CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition)).onSelected();
        // The label is set after onSelected, because Show resets it to the next label; the last
        // index shows the finishing label.
        if (mAdapter.getCount() != 1) {
            if (position == mAdapter.getCount() - 1) {
                mButNext.setText(R.string.survey_finishing);
            } else {
                mButNext.setText(R.string.survey_next);
            }
        }
        setCurrentPositionContent(mCurCheckPosition, mAdapter != null ? mAdapter.getCount() : 0);
    }

    /**
     * Saves the visible page first, so that a choice made on the last question is included, and
     * then asks for confirmation before sending.
     */
    void Commit() {
        ((CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition)).Save();
        DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.comfirmuploadsurvey)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling the wait dialog asks CMSurvey to cancel the submit.
                        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mSurvey != null) mSurvey.Cancel();
                            }
                        });
                        // The branch order decides the submit call: form evaluation first, then a
                        // challenge with a level id, then a plain survey with the flag, and
                        // otherwise a training survey with trainId.
                        if (flag != null && flag.equals("formevaluation")) {
                            mSurvey.CommitFormAnswer(activityid, mStudentID, mCycleID, mColumnrecordID);
                        } else if (bIsFromChallenge && !TextUtils.isEmpty(challengeLevelID)) {
                            mSurvey.CommitChallengeAnswer(activityid);
                        } else if (TextUtils.isEmpty(trainId)) {
                            mSurvey.CommitAnswer(flag);
                        } else {
                            mSurvey.CommitAnswerTrainId(trainId, flag);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Both buttons stay disabled until a successful OnUpdateDataFinish enables them again, so no
     * paging or commit can happen on a half-loaded survey.
     */
    void SetSurvey(String surveyID) {
        startWait();
        mButLast.setEnabled(false);
        mButNext.setEnabled(false);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The challenge branch and the no-trainId branch issue the same two-argument load; only a
        // non-empty trainId without a challenge activity uses the three-argument form.
        if (flag != null && flag.equals("formevaluation")) {
            mSurvey.GetFormSurvey(surveyID);
        } else if (bIsFromChallenge && !TextUtils.isEmpty(activityid)) {
            mSurvey.GetSurvey(surveyID, flag);
        } else if (TextUtils.isEmpty(trainId)) {
            mSurvey.GetSurvey(surveyID, flag);
        } else {
            mSurvey.GetSurvey(surveyID, trainId, flag);
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // The wait dialog is closed before the view check, so it does not stay open when the view
        // is already gone.
        cancelWait();
        if (getView() == null) {
            return;
        }
        // Result 0 means loaded. Result 4 means no questions and shows a dialog that cannot be
        // dismissed and only closes the screen. Results -30, -31 and -17 pick specific messages,
        // and any other code picks the generic failure message.
        if (result == 0) {
            mAdapter.notifyDataSetChanged();
            mViewPager.setAdapter(mAdapter);
            if (mAdapter.getCount() == 1) {
                mButNext.setText(R.string.survey_finishing);
            }
            // mCurCheckPosition is set to the resume index before setCurrentItem. The resulting
            // onPageSelected then sees equal positions and does not move CMSurvey's cursor a
            // second time.
            mCurCheckPosition = mSurvey.GetCurIndex();
            if (mViewPager != null) mViewPager.setCurrentItem(mCurCheckPosition);
            // ViewPager does not report selecting the page it is already on, so for index 0
            // onPageSelected is called directly to bind the first question.
            if (mCurCheckPosition == 0) {
                onPageSelected(mCurCheckPosition);
            }
            if (mButLast != null) mButLast.setEnabled(true);
            if (mButNext != null) mButNext.setEnabled(true);
            setCurrentPositionContent(mCurCheckPosition, mAdapter != null ? mAdapter.getCount() : 0);
        } else if (result == 4) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.no_question_info).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).create().show();
        } else if (result == -30) {
            toastStr = getString(R.string.survey_not_start);
        } else if (result == -31) {
            toastStr = getString(R.string.sruvey_end);
        } else if (result == -17) {
            toastStr = getString(R.string.nopowersurvey);
        } else {
            toastStr = getString(R.string.getsurveyfailed);
            mAdapter.notifyDataSetChanged();
        }
        // An error message leads to a dialog that finishes the screen; success and result 4 leave
        // it null and go to showCallbackMsg.
        if (toastStr != null) {
            DialogUtils.createAlertDialog(getActivity()).setMessage(toastStr)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } else {
            showCallbackMsg(result);
        }
        // Cleared so that a later call does not reuse this message.
        toastStr = null;
    }

    @Override
    public void OnRequestFinish(int result) {
        // Unlike the load callback, this one returns before cancelWait when the view is gone.
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (result == 0) {
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            // Stops onPause from saving progress for a survey that has been submitted.
            mCommit = true;
            // Both the OK button and cancelling the dialog close the screen.
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.commit_success)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (bIsFromChallenge) {
                                ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
                            }
                            finish();
                        }
                    }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    }).create().show();

        } else {
            // On failure only the dialog closes; the screen stays on the last question, so the
            // user can press the finishing button again.
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.networkerr)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * One page per question. It shows question mIndex and reads and writes answers through the
     * parent's CMSurvey, so mParent must be set by the two-argument constructor.
     */
    public static class CMSurveyInnerFragment extends PageFragment {
        private CMSurveyFragment mParent;

        public CMSurveyInnerFragment() {
        }

        @SuppressLint("all")
        public CMSurveyInnerFragment(BaseFragment parent) {
            super(parent);
        }

        @SuppressLint("all")
        public CMSurveyInnerFragment(CMSurveyFragment parent, int position) {
            super(parent);
            mParent = parent;
            // Question index passed to GetItem in Show and shown, one-based, in the question
            // header.
            mIndex = position;
        }

        public static CMSurveyInnerFragment newInstance(CMSurveyFragment parent, int position) {
            CMSurveyInnerFragment fragment = new CMSurveyInnerFragment(parent, position);
            return fragment;
        }

        private RecyclerView mLstAnswer = null;
        private int mIndex = 0;
        private String[] types = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.ui_survey, container, false);
        }

        RecyclerAdapter recyclerAdapter = null;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Labels indexed by question type minus one in the header; for example, type 1 reads
            // index 0.
            types = getResources().getStringArray(R.array.qa_type_list);
            // Reuses an existing adapter. onDestroyView nulls it, so a recreated view gets a new
            // one.
            if (null == recyclerAdapter) recyclerAdapter = new RecyclerAdapter(getActivity());
            mLstAnswer = (RecyclerView) getView().findViewById(R.id.recyclerView);
            mLstAnswer.setAdapter(recyclerAdapter);
            mLstAnswer.setLayoutManager(new MyLinearLayoutManager(getActivity()));
            mLstAnswer.setBackgroundResource(R.color.white);///<默认背景颜色
        }

        @Override
        protected void onSelected() {
            // Binding is possible only after onActivityCreated has built the adapter.
            if (recyclerAdapter != null) Show();
        }

        TSurveyItem mSurveyItem;


        /**
         * Copies the page's on-screen state into CMSurvey according to the question type. It
         * returns null when nothing has been shown yet. SetAnswer takes no question index, which
         * is why onPageSelected keeps CMSurvey's cursor on this page.
         */
        TSurveyItem Save() {
            if (mSurveyItem != null && recyclerAdapter != null) {
                switch (mSurveyItem.GetType()) {
                    // Types 1 and 3 are single choice: only the first checked option is set to
                    // true, and nothing is written when none is checked (-1).
                    case 1:
                    case 3: {
                        int ret = recyclerAdapter.getCheckedItemPosition();
                        if (ret >= 0) {
                            mParent.mSurvey.SetAnswer(ret, true);
                        }
                        break;
                    }
                    // Type 2 writes every option explicitly, so options the user unchecked are
                    // cleared in CMSurvey.
                    case 2: {
                        if (null != recyclerAdapter.checkedOption) {
                            for (int i = 0; i < recyclerAdapter.checkedOption.length; i++) {
                                if (recyclerAdapter.checkedOption[i] == 1) {
                                    mParent.mSurvey.SetAnswer(i, true);
                                } else {
                                    mParent.mSurvey.SetAnswer(i, false);
                                }
                            }
                        }
                    }
                    break;
                    // Types 4 and 5 store the text typed so far; null or empty text is stored as
                    // an empty string.
                    case 4:
                    case 5:
                        String editStr = recyclerAdapter.editStr;
                        if (editStr != null && editStr.length() > 0) {
                            mParent.mSurvey.SetAnswer(editStr);
                        } else {
                            mParent.mSurvey.SetAnswer("");
                        }
                        break;
                    // Score rows never fill checkedOption, since only OptionHolder binding calls
                    // initCheckedOption and Show resets it to null. Type 6 scores therefore reach
                    // CMSurvey through SetOptionScore when a grid cell is tapped, and this loop is
                    // skipped.
                    case 6:
                        if (null != recyclerAdapter.checkedOption) {
                            for (int i = 0; i < recyclerAdapter.checkedOption.length; i++) {
                                if (recyclerAdapter.checkedOption[i] == 1) {
                                    mParent.mSurvey.SetAnswer(i, true);
                                } else {
                                    mParent.mSurvey.SetAnswer(i, false);
                                }
                            }
                        }
                        break;
                }
                return mSurveyItem;
            }
            return null;
        }

        void Show() {
            // Hides the keyboard so that it does not stay over a page without a text box.
            CMGlobal.HideIME(getActivity());
            // Reset so that the next option binding rebuilds the checks from CMSurvey's stored
            // answers for this question.
            recyclerAdapter.checkedOption = null;
            if (mParent.mButNext != null)
                mParent.mButNext.setText(R.string.survey_next);
            // A fresh item is filled by GetItem for mIndex; Save and the bind methods read its
            // type and texts.
            mSurveyItem = new TSurveyItem();
            mParent.mSurvey.GetItem(mIndex, mSurveyItem);
            recyclerAdapter.notifyDataSetChanged();
        }

        /**
         * Row 0 is the question header. Types 4 and 5 have one text-box row; other types have one
         * row per option, where row p shows option p-1.
         */
        class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
            private static final int VIEW_TYPE_QUESTION = 1;
            private static final int VIEW_TYPE_OPTION = 2;
            private static final int VIEW_TYPE_EDIT = 3;
            private static final int VIEW_TYPE_OPTION_SCORE = 4;

            public RecyclerAdapter(Context context) {
                optionOnItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Single choice: only the tapped option stays checked, and the next button
                        // is then clicked. That saves, checks and moves on, or submits on the last
                        // question. For example, tapping row 3 checks option index 2.
                        if (mSurveyItem.GetType() == 1 || mSurveyItem.GetType() == 3) {
                            for (int i = 0; i < getOptionCount(); i++) {
                                if (i == position - 1) {
                                    checkedOption[i] = 1;
                                } else {
                                    checkedOption[i] = 0;
                                }
                            }
                            notifyDataSetChanged();
                            mParent.mButNext.performClick();
                        } else {
                            // Multiple choice toggles the tapped option between 0 and 1.
                            checkedOption[position - 1] = (checkedOption[position - 1] == 0 ? 1 : 0);
                            notifyDataSetChanged();
                        }
                    }
                };
            }

            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Chooses the row layout by the view type from getItemViewType; any other value
                // gets the text-box layout.
                if (viewType == VIEW_TYPE_QUESTION) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ui_examexercisemsg, parent, false);
                    return new QuestionHolder(view);
                } else if (viewType == VIEW_TYPE_OPTION) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.li_single_choice, parent, false);
                    return new OptionHolder(view, optionOnItemClickListener);
                } else if (viewType == VIEW_TYPE_OPTION_SCORE) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.li_single_choice_score, parent, false);
                    return new OptionHolderScore(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.li_exam_edit, parent, false);
                    return new EditHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int position) {


                if (holder instanceof QuestionHolder) {
                    QuestionHolder questionHolder = (QuestionHolder) holder;
                    // Puts the type label in brackets and colors it, and then appends the
                    // one-based number; for example, mIndex 2 gives "[label]   3、question".
                    SpannableString span = new SpannableString("[" + types[(mSurveyItem.GetType() - 1)] + "]");
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_normal)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionHolder.txtQuestion.setText(span);
                    questionHolder.txtQuestion.append("   " + String.valueOf(mIndex + 1) + "、" + mSurveyItem.GetQuestion());
                    // Score questions show a header grid numbered 1 to 10 that lines up with the
                    // per-option score grids.
                    if (mSurveyItem.GetType() == 6) {
                        questionHolder.scoreTitleView.setVisibility(View.VISIBLE);
                        questionHolder.scorenumdivider.setVisibility(View.VISIBLE);
                        List list = new ArrayList<>();
                        for (int i = 0; i < 10; i++) {
                            list.add(i);
                        }
                        GridViewAdapter adapter = new GridViewAdapter(getContext(), list, true);
                        questionHolder.scoreTitleView.setAdapter(adapter);
                    } else {
                        questionHolder.scoreTitleView.setVisibility(View.GONE);
                        questionHolder.scorenumdivider.setVisibility(View.GONE);
                    }
                    questionHolder.txtCategory.setText(mSurveyItem.GetCategory());
                } else if (holder instanceof EditHolder) {
                    final EditHolder editHolder = (EditHolder) holder;
                    // The old watcher is removed from this holder before a new one is added, so a
                    // rebound text box does not end up with several watchers writing editStr.
                    if (mTextWatcher != null) {
                        editHolder.editAnswer.removeTextChangedListener(mTextWatcher);
                    }
                    mTextWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Shows the length against MAX_LENGTH and copies the text into
                            // editStr, which Save stores for types 4 and 5.
                            editHolder.textLength.setText(Html.fromHtml(getString(R.string.content_continue, s.length(), MAX_LENGTH)));
                            editStr = s.toString();
                        }
                    };
                    editHolder.editAnswer.addTextChangedListener(mTextWatcher);
                    // The text is set after the watcher is attached, so afterTextChanged runs at
                    // once and fills the counter and editStr from the stored answer.
                    editHolder.editAnswer.setText(mSurveyItem.GetAnswer() == null ? "" : mSurveyItem.GetAnswer());
                } else if (holder instanceof OptionHolder) {
                    // Bind data and click listener here
                    OptionHolder optionHolder = (OptionHolder) holder;
                    // The checks are rebuilt when Show has cleared them or when the option count
                    // has changed.
                    if (null == checkedOption || checkedOption.length != getOptionCount()) {
                        initCheckedOption();
                    }
                    // Type 2 (multiple choice) gets its own tag background; other option types
                    // share the single-choice one.
                    optionHolder.lstitem_tag.setBackgroundResource(mSurveyItem.GetType() == 2 ? R.drawable.but_exammcq_fg : R.drawable.but_examsingle_fg);
                    TSurveyOption option = getOptionItem(position - 1);
                    // Row 1 becomes 'A' (64 + 1 = 65), row 2 becomes 'B', and so on.
                    char c = (char) (position + 64);
                    String tag = c + "";
                    optionHolder.lstitem_tag.setText(tag);
                    optionHolder.checkSingle.setText(option.GetText());
                    // Tapping the image opens the URL held in the view's tag as a full-screen
                    // image page.
                    optionHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) v.getTag();
                            ImagePagerFragment fragment = ImagePagerFragment.newInstanceReview(url, url);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                    });
                    // Guards the array read at index position-1.
                    if (checkedOption.length >= position) {
                        ((CheckableRelativeLayout) optionHolder.itemView).setChecked(checkedOption[position - 1] == 1 ? true : false);
                    }
                } else if (holder instanceof OptionHolderScore) {
                    OptionHolderScore score = (OptionHolderScore) holder;
                    // Each score row shows the option text and a grid of ten cells numbered 1 to
                    // 10.
                    TSurveyOption option = getOptionItem(position - 1);
                    score.txtquestion_score.setText(option.GetText());
                    List list = new ArrayList<>();
                    for (int i = 0; i < 10; i++) {
                        list.add(i);
                    }
                    final GridViewAdapter mAdapter = new GridViewAdapter(getContext(), list, false);
                    score.scorenum.setAdapter(mAdapter);
                    // A stored score such as "7.0" is cut at the dot to "7" and selects cell index
                    // 6. The text before the dot must be an integer for parseInt.
                    if (!TextUtils.isEmpty(option.GetScore())) {
                        int index = option.GetScore().indexOf(".");
                        String score_choose = option.GetScore().indexOf(".") == -1 ? option.GetScore() : option.GetScore().substring(0, index);
                        mAdapter.changeState(Integer.parseInt(score_choose) - 1);
                    }
                    score.scorenum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                            // Tapping cell k stores the score k+1 for option position-1; for
                            // example, the fourth cell stores "4".
                            mParent.mSurvey.SetOptionScore(position - 1, String.valueOf(postion + 1));
                            mAdapter.changeState(postion);
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                if (mSurveyItem == null)
                    return 0;
                // Types 4 and 5 have a header and a text box (2 rows). Other types have the header
                // plus one row per option; for example, 4 options give 5 rows.
                int count = (mSurveyItem.GetType() == 4 || mSurveyItem.GetType() == 5 ? 2 : getOptionCount() + 1);
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                // Row 0 is always the header. Later rows are score rows for type 6 and option rows
                // otherwise, and for types 4 and 5 row 1 is the text box.
                if (position == 0) {
                    return VIEW_TYPE_QUESTION;
                } else if (position == 1) {
                    if (mSurveyItem.GetType() != 4 && mSurveyItem.GetType() != 5) {
                        if (mSurveyItem.GetType() == 6) {
                            return VIEW_TYPE_OPTION_SCORE;
                        }
                        return VIEW_TYPE_OPTION;
                    } else {
                        return VIEW_TYPE_EDIT;
                    }
                } else {
                    if (mSurveyItem.GetType() == 6) {
                        return VIEW_TYPE_OPTION_SCORE;
                    } else {
                        return VIEW_TYPE_OPTION;
                    }
                }
            }

            /**
             * One entry per option of the current question, 1 when checked and 0 otherwise. Show
             * sets it to null, and option binding rebuilds it.
             */
            int[] checkedOption = null;

            /**
             * Copies CMSurvey's stored check state for each option of the current question into a
             * new array.
             */
            public void initCheckedOption() {
                checkedOption = new int[getOptionCount()];
                for (int i = 0; i < getOptionCount(); i++) {
                    TSurveyOption option = new TSurveyOption();
                    mParent.mSurvey.GetItemOption(i, option);
                    if (option.GetCheck()) {
                        checkedOption[i] = 1;
                    } else {
                        checkedOption[i] = 0;
                    }
                }
            }

            /**
             * Returns the first checked index, or -1 when the array is null or nothing is checked;
             * Save uses it for single-choice types.
             */
            public int getCheckedItemPosition() {
                if (null != checkedOption) {
                    for (int i = 0; i < checkedOption.length; i++) {
                        if (checkedOption[i] == 1) {
                            return i;
                        }
                    }
                }
                return -1;
            }

            /**
             * Asks CMSurvey for the current question's option count; no question index is passed.
             */
            public int getOptionCount() {
                return mParent.mSurvey.GetItemOptionCount();
            }

            public TSurveyOption getOptionItem(int position) {
                TSurveyOption option = new TSurveyOption();
                mParent.mSurvey.GetItemOption(position, option);
                return option;
            }

            /**
             * The watcher currently attached to the text box, kept so the next bind can remove it.
             */
            TextWatcher mTextWatcher = null;
            /**
             * The latest text-box content, read by Save for types 4 and 5.
             */
            String editStr = "";
            XRecyclerView.OnItemClickListener optionOnItemClickListener = null;
        }

        /**
         * 选项ViewHolder
         */
        static class OptionHolder extends XRecyclerView.ViewHolder {
            CheckBox checkSingle;
            SimpleDraweeView imageView;
            View line;
            CheckBox lstitem_tag;

            /**
             * The adapter's click listener is attached here, and its position counts the header
             * row, so the adapter subtracts one.
             */
            public OptionHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
                super(itemView);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.examImage);
                checkSingle = (CheckBox) itemView.findViewById(R.id.lstitem_single);
                line = itemView.findViewById(R.id.line);
                lstitem_tag = (CheckBox) itemView.findViewById(R.id.lstitem_tag);
                setOnItemClickListener(listener);
            }
        }

        /**
         * 问题ViewHolder
         */
        static class QuestionHolder extends XRecyclerView.ViewHolder {
            TextView txtCategory;
            TextView txtQuestion;
            LinearLayout imageLayout;
            View scorenumdivider;
            GridView scoreTitleView;

            /**
             * Looks up the header views; the score grid and its divider are shown only for type 6.
             */
            public QuestionHolder(View itemView) {
                super(itemView);
                txtCategory = (TextView) itemView.findViewById(R.id.txtcategory);
                txtQuestion = (TextView) itemView.findViewById(R.id.txtquestion);
                imageLayout = (LinearLayout) itemView.findViewById(R.id.imageLayout);
                scorenumdivider = itemView.findViewById(R.id.scorenumdivider);
                scoreTitleView = (GridView) itemView.findViewById(R.id.scorenum);
            }
        }


        /**
         * 编辑框ViewHolder
         */
        static class EditHolder extends XRecyclerView.ViewHolder {
            EditText editAnswer;
            TextView textLength;

            /**
             * The text box and the length counter that the adapter's text watcher updates.
             */
            public EditHolder(View itemView) {
                super(itemView);
                editAnswer = (EditText) itemView.findViewById(R.id.edtanswer);
                textLength = (TextView) itemView.findViewById(R.id.edittext);
            }
        }

        /**
         * Grid of ten numbered cells. In title mode it shows plain numbers; otherwise each cell
         * can be selected, and the selected cell is drawn with its own background.
         */
        public class GridViewAdapter extends BaseAdapter {

            private Context mContext;
            private List<String> mList;
            /**
             * -1 means no cell is selected.
             */
            private int selectorPosition = -1;
            private Boolean bIsTitle = false;

            public GridViewAdapter(Context mContext, List<String> mList, Boolean bIsTitle) {
                this.mContext = mContext;
                this.mList = mList;
                this.bIsTitle = bIsTitle;
            }

            @Override
            public int getCount() {
                return mList != null ? mList.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mList != null ? mList.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return mList != null ? position : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_survey_choose, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.choosenum = (TextView) convertView.findViewById(R.id.choosenum);
                    viewHolder.choosenumtitle = (TextView) convertView.findViewById(R.id.choosenumtitle);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if (bIsTitle) {
                    viewHolder.choosenumtitle.setVisibility(View.VISIBLE);
                    viewHolder.choosenum.setVisibility(View.GONE);
                    // Cells are labelled by position plus one, so the ten cells read 1 to 10.
                    viewHolder.choosenumtitle.setText(String.valueOf(position + 1));
                } else {
                    viewHolder.choosenumtitle.setVisibility(View.GONE);
                    viewHolder.choosenum.setVisibility(View.VISIBLE);
                    viewHolder.choosenum.setText(String.valueOf(position + 1));
                }
                // The selected cell gets white text and the background for its position; every
                // other cell gets the default look.
                if (selectorPosition == position) {
                    viewHolder.choosenum.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.choosenum.setBackground(getResources().getDrawable(getColorByPosition(selectorPosition)));
                } else {
                    viewHolder.choosenum.setTextColor(getResources().getColor(R.color.idp_tree_zg));
                    viewHolder.choosenum.setBackground(getResources().getDrawable(R.drawable.survey_score_default));
                }
                return convertView;
            }

            /**
             * Selects one cell and redraws the grid; only one cell can be selected at a time.
             */
            public void changeState(int pos) {
                selectorPosition = pos;
                notifyDataSetChanged();
            }

            /**
             * Maps cell positions 0 to 9 to ten different backgrounds; any other position gets the
             * default background.
             */
            private int getColorByPosition(int position) {
                if (position == 0) {
                    return R.drawable.survey_score_one;
                } else if (position == 1) {
                    return R.drawable.survey_score_two;
                } else if (position == 2) {
                    return R.drawable.survey_score_three;
                } else if (position == 3) {
                    return R.drawable.survey_score_four;
                } else if (position == 4) {
                    return R.drawable.survey_score_five;
                } else if (position == 5) {
                    return R.drawable.survey_score_six;
                } else if (position == 6) {
                    return R.drawable.survey_score_seven;
                } else if (position == 7) {
                    return R.drawable.survey_score_eight;
                } else if (position == 8) {
                    return R.drawable.survey_score_nine;
                } else if (position == 9) {
                    return R.drawable.survey_score_ten;
                } else {
                    return R.drawable.survey_score_default;
                }
            }

            private class ViewHolder {
                TextView choosenum;
                TextView choosenumtitle;
            }
        }

        static class OptionHolderScore extends XRecyclerView.ViewHolder {
            TextView txtquestion_score;
            GridView scorenum;

            /**
             * Looks up the option text and the ten-cell score grid for one option of a type 6
             * question.
             */
            public OptionHolderScore(View itemView) {
                super(itemView);
                txtquestion_score = (TextView) itemView.findViewById(R.id.txtquestion_score);
                scorenum = (GridView) itemView.findViewById(R.id.scorenum);
            }
        }


        /**
         * Used in the counter text under the text box.
         */
        public static final int MAX_LENGTH = 500;

        @Override
        public void onDestroyView() {
            // Dropping the adapter makes onSelected skip Show while the view is gone, and
            // onActivityCreated builds a fresh adapter for the new view.
            if (recyclerAdapter != null) {
                recyclerAdapter = null;
            }
            super.onDestroyView();
        }
    }


}
