/*
 * Shows surveys in a tabbed pager: one page per entry of R.array.tab_survey_title, each a
 * CMSurveyReportInnerFragment that loads rows through CMSurveyList into an XRecyclerView. The host
 * reads "title", "id" and "flag" from its arguments and passes id and flag to every page, with the
 * page position as the page's completion state, so page 0 asks for undone surveys and page 1 for
 * finished ones. A pull to refresh runs StartLoad, and OnUpdateDataFinish ends the load. Tapping a
 * row opens CMSurveyMedelFragment as a dialog, and a RESULT_OK reply removes that row.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMSurveyReportFragment extends BaseFragment {
    private SmartTabLayout rbgTab;
    private ViewPagerCustom mViewPager;
    /**
     * Pager start page; nothing here changes it, so the first tab always opens.
     */
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    /**
     * Filled with the CMMyInfo singleton in onActivityCreated and used only to call Cancel when
     * the view is destroyed.
     */
    private CMMyInfo m_pCategory;
    private String mId = "";
    private String flag = "";

    /**
     * The adapter is built here because its constructor reads resources, which needs the fragment
     * attached; it is made once and reused by every view this fragment creates.
     */
    public void onCreate(Bundle savedInstanceState) {
        rbgTab = null;
        mViewPager = null;

        super.onCreate(savedInstanceState);

        // The child fragment manager makes the pages children of this fragment, so their
        // getParentFragment() returns it.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    public static CMSurveyReportFragment newInstance(Bundle args) {
        CMSurveyReportFragment f = new CMSurveyReportFragment();
        f.setArguments(args);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_examcenter, container, false);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
            // When arguments exist but lack a key, getString gives null; the pages treat null id
            // and flag as empty through TextUtils.isEmpty.
            mId = getArguments().getString("id");
            flag = getArguments().getString("flag");
        }
        // A missing or empty title falls back to the generic survey string.
        if (title == null || title.length() == 0)
            setTitle(R.string.survey);
        else
            setTitle(title);

        // Inside CMMainUI the screen is a top-level tab, so there is no back button; anywhere else
        // it gets one.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

        if (m_pCategory == null) {
            m_pCategory = CMMyInfo.GetInstance();
        }

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(
                R.id.contentViewPagerExam);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);

        // With a single tab the strip has nothing to switch between, so it is hidden.
        if (mAdapter.getCount() == 1) {
            rbgTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the pager drop its pages before the view goes away; the field
        // is nulled so later code cannot touch the dead view.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }

        if (m_pCategory != null) {
            m_pCategory.Cancel();
        }

        rbgTab = null;
        super.onDestroyView();
    }

    /**
     * Page titles and count come from R.array.tab_survey_title; built fragments are cached by
     * position so each page is made once.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<String> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            TypedArray arrays = getResources().obtainTypedArray(
                    R.array.tab_survey_title);
            int length = arrays.length();// 长度获取
            ids = new ArrayList<>();
            for (int j = 0; j < length; j++) {
                ids.add(arrays.getString(j));
            }
            // TypedArray must be recycled after use; the strings are already copied into ids.
            arrays.recycle();
        }

        private Fragment newItem(int position) {
            // The position doubles as the completion state, so the tab order of the array decides
            // which page lists undone and which lists finished surveys.
            Fragment f = CMSurveyReportInnerFragment.newInstance(CMSurveyReportFragment.this, ids.get(position), mId, flag, position);
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Cache hit: reuse the page made earlier for this position.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads with nulls so set() has a slot, e.g. an empty cache asked for position 1 gets
            // two nulls and then index 1 is filled.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            Fragment f = this.newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ids.get(position);
        }
    }

    /**
     * One pager page: a survey list for one completion state, loaded through mSurveyList and
     * refreshed on selection or after a survey is answered.
     */
    public static class CMSurveyReportInnerFragment extends PageFragment implements
            IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

        XRecyclerView mlistView;
        SurveyListAdapter mAdapter;

        View titlelayout;

        /**
         * Created with this fragment, which implements IMUpdateDataListener and so receives the
         * load callbacks.
         */
        CMSurveyList mSurveyList = new CMSurveyList(this);
        private int mode = 0;
        private int isCompleted = 0;
        String mTitle;
        /**
         * Position of the row whose survey dialog is open; -1 means no row is pending.
         */
        int choiseIndex = -1;
        String mId = "";
        String flag = "";

        public static final int SURVEY_UNDO = 0;
        public static final int SURVEY_FINISH = 1;
        boolean isFromProject = false;

        public CMSurveyReportInnerFragment() {
            mlistView = null;
            mAdapter = null;
            mTitle = null;

            mTitle = null;

        }

        /**
         * No "isfromproject" key is set here, so onCreate reads false and the page uses the plain
         * list layout and the train or general requests.
         */
        public static CMSurveyReportInnerFragment newInstance(BaseFragment parentFragment, String title, String id, String flag, int iscompleted) {
            CMSurveyReportInnerFragment f = new CMSurveyReportInnerFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("surveyId", id);
            args.putString("flag", flag);
            args.putInt("isCompleted", iscompleted);
            f.setArguments(args);

            return f;
        }

        public static CMSurveyReportInnerFragment newInstance(BaseFragment parentFragment, String title, String id, String flag, int iscompleted, boolean isfromproject) {
            CMSurveyReportInnerFragment f = new CMSurveyReportInnerFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("surveyId", id);
            args.putString("flag", flag);
            args.putInt("isCompleted", iscompleted);
            args.putBoolean("isfromproject", isfromproject);
            f.setArguments(args);

            return f;
        }


        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                mTitle = args.getString("title");
                mode = args.getInt("mode", SURVEY_UNDO);
                mId = args.getString("surveyId");
                flag = args.getString("flag");
                // A missing key reads as 0, which is SURVEY_UNDO.
                isCompleted = args.getInt("isCompleted");
                isFromProject = args.getBoolean("isfromproject", false);
            }
        }


        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Project mode uses a layout with its own title bar; both layouts must hold R.id.list,
            // which onActivityCreated looks up.
            if (isFromProject) {
                View v = inflater.inflate(R.layout.project_sign, container,
                        false);
                return v;
            } else {
                View v = inflater
                        .inflate(R.layout.list, container, false);
                return v;
            }
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only in project mode does the page set its own title and back button, since
            // otherwise it sits inside a host that has them.
            if (isFromProject) {
                setTitle(TranslateEngTools.getEngByCh(getContext(), getString(R.string.learnproject_evaluation)));
                setLeftBack();
            }


            mlistView = (XRecyclerView) getView().findViewById(R.id.list);
            mAdapter = new SurveyListAdapter();

            mlistView.setAdapter(mAdapter);
            // The adapter also answers the list's refresh and load-more events.
            mlistView.setmIXListViewListener(mAdapter);
            // A global one-shot request: it is cleared before the refresh is queued, so the forced
            // refresh happens once.
            if (CMGlobal.getInstance().mCMLearnProject.toEvaluationRequest) {
                CMGlobal.getInstance().mCMLearnProject.toEvaluationRequest = false;
                // Posting defers the refresh until the view is laid out; the null check covers the
                // view being destroyed before the runnable runs.
                this.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            } else if (mNeedLoad) {
                mNeedLoad = false;
                this.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }

        }

        /**
         * Empty-state retry restarts loading through the list view before the base class handles
         * the empty view.
         */
        @Override
        protected void emptyRefresh() {
            mlistView.refreshData();
            super.emptyRefresh();
        }

        public class SurveyViewHolder extends XRecyclerView.ViewHolder {
            TextView title;
            TextView subject;
            TextView detail;
            ImageView imgView;

            public SurveyViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(androidx.media.R.id.text);
                subject = (TextView) itemView.findViewById(R.id.subject);
                detail = (TextView) itemView.findViewById(R.id.detail);
                imgView = (ImageView) itemView.findViewById(R.id.image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null item means the position has no survey, so the tap is ignored.
                        TSurveyListItem item = (TSurveyListItem) mAdapter.getItem(getAdapterPosition());
                        if (item == null)
                            return;
                        CMSurveyMedelFragment mCMSurveyMedelFragment;
                        // Mode is 5 when flag equals "evaluation" ignoring case and 1 otherwise,
                        // e.g. "Evaluation" gives 5 and null gives 1; with an id the dialog also
                        // gets mId and flag.
                        if (!TextUtils.isEmpty(mId)) {
                            mCMSurveyMedelFragment = CMSurveyMedelFragment
                                    .newInstance(
                                            0,
                                            !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("evaluation") ? 5 : 1,
                                            item.GetID(), getString(R.string.survey), mId, flag);

                        } else {
                            mCMSurveyMedelFragment = CMSurveyMedelFragment
                                    .newInstance(
                                            0,
                                            (TextUtils.isEmpty(flag) || !flag.equalsIgnoreCase("evaluation") ? 1 : 5),
                                            item.GetID(), getString(R.string.survey));
                        }
                        // Saved before the dialog opens so onFragmentResult knows which row to
                        // remove; request code 1.
                        choiseIndex = getAdapterPosition();
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(mCMSurveyMedelFragment, 1, CMSurveyReportInnerFragment.this);
                    }
                });

            }
        }

        public class SurveyListAdapter extends RecyclerView.Adapter<SurveyViewHolder> implements
                XRecyclerView.IXListViewListener {


            @Override
            public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_surveylist, parent, false);
                SurveyViewHolder holder = new SurveyViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(SurveyViewHolder holder, int position) {

                TSurveyListItem item = (TSurveyListItem) getItem(position);
                holder.title.setText(item.GetTitle());

                // A null or empty subject hides the line so the row does not leave a blank gap.
                if (item.GetSubject() != null && !"".equals(item.GetSubject())) {
                    holder.subject.setVisibility(View.VISIBLE);
                    holder.subject.setText(item.GetSubject());
                } else {
                    holder.subject.setVisibility(View.GONE);
                }


                // Undone surveys show question count and expiry date, finished ones their
                // completion time; both strings are rendered as HTML.
                if (!item.GetIscomplete()) {
                    holder.detail.setText(Html.fromHtml(getString(R.string.survey_detail, item.GetQuestioncount(), item.GetExpiredate())));
                } else {
                    holder.detail.setText(Html.fromHtml(getString(R.string.survey_finish_time, item.GetCompletetime())));
                }

            }


            @Override
            public int getItemCount() {
                return mSurveyList.size();
            }

            public Object getItem(int position) {
                return mSurveyList.get(position);
            }

            @Override
            public void onRefresh() {
                // The argument does not change which request StartLoad makes.
                StartLoad(true);
            }

            @Override
            public void onLoadMore() {
                // Paging is left to mSurveyList, which keeps its own position in the list.
                mSurveyList.RequestMore();
            }

            @Override
            public boolean hasMore() {
                // With no list there is nothing more to load; otherwise paging continues until
                // IsEnd reports the last page.
                return mSurveyList != null ? !mSurveyList.IsEnd() : false;
            }

        }



        @Override
        public void onFragmentResult(int requestCode, int resultCode,
                                     Intent data) {
            // Any other result code leaves the list untouched and the row index set.
            if (resultCode == Activity.RESULT_OK) {
                if (choiseIndex >= 0) {
                    // The answered survey is removed locally at its saved position, and the index
                    // is reset so a later result cannot remove a second row.
                    mSurveyList.RemoveItem(choiseIndex);
                    choiseIndex = -1;

                    mlistView.refreshData();
                    // Tells the tab strip host whether undone surveys remain, using the count
                    // after removal.
                    if (getParentFragment() instanceof CMMyTrainTabStripFragment) {
                        ((CMMyTrainTabStripFragment) getParentFragment()).setHasSurvey(mSurveyList.GetUnDoCount() > 0);
                    }
                }
                cancelWait();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroyView() {
            if (mlistView != null) {
                mlistView.setAdapter(null);

                mlistView = null;
            }

            super.onDestroyView();
        }


        @Override
        public void OnUpdateDataProgress(int param) {

        }

        @Override
        public void OnUpdateDataFinish(int param) {
            // The load can finish after the view is destroyed; mlistView would then be null, so
            // nothing is touched.
            if (getView() == null) {
                return;
            }
            cancelWait();


            // Ends the list's refresh or load-more state with the result code, then shows its
            // message.
            mlistView.finishLoad(param);
            showCallbackMsg(param);
            // Same update as after a result: the host learns whether undone surveys remain.
            if (getParentFragment() instanceof CMMyTrainTabStripFragment) {
                ((CMMyTrainTabStripFragment) getParentFragment()).setHasSurvey(mSurveyList.GetUnDoCount() > 0);
            }
        }

        /**
         * Picks the request from completion state, id and source, e.g. isCompleted 1 with empty
         * mId calls GetList(true), while a non-empty mId outside a project calls
         * GetTrainSurveyList(mId, true, flag); any other isCompleted value matches no case and
         * requests nothing.
         */
        public void StartLoad(boolean bLoadMedol) {
            switch (isCompleted) {
                case SURVEY_UNDO:
                    if (TextUtils.isEmpty(mId)) {
                        mSurveyList.GetList(false);
                    } else {
                        if (isFromProject) {
                            mSurveyList.GetProjectSurveyList(mId, false, flag);
                        } else {
                            mSurveyList.GetTrainSurveyList(mId, false, flag);
                        }
                    }
                    break;
                case SURVEY_FINISH:
                    if (TextUtils.isEmpty(mId)) {
                        mSurveyList.GetList(true);
                    } else {
                        if (isFromProject) {
                            mSurveyList.GetProjectSurveyList(mId, true, flag);
                        } else {
                            mSurveyList.GetTrainSurveyList(mId, true, flag);
                        }
                    }
                    break;
            }

        }

        static class ViewFirstLoading {
            TextView txt;
            ProgressBar pbar;

        }

        /**
         * True when the page was selected before its view and adapter existed.
         */
        private boolean mNeedLoad = false;

        /**
         * When the view is ready the refresh is posted at once; otherwise the flag defers it to
         * onActivityCreated.
         */
        @Override
        protected void onSelected() {
            if (getView() != null && mAdapter != null) {
                mNeedLoad = false;
                this.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            } else {
                mNeedLoad = true;
            }
        }

    }

}
