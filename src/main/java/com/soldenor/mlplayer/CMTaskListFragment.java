/*
 * Shows the user's tasks as a tabbed pager: the outer fragment reads tab title string ids from a
 * resource array, builds one inner list fragment per id, and hides the tab strip when there is
 * exactly one tab. Each inner fragment owns a CMTaskList and binds it to an XRecyclerView through
 * RecyclerAdpater. It reloads the list when its page is selected or when a detail screen it opened
 * returns a result. Pull-to-refresh maps the tab's string id to a list type for
 * CMTaskList.GetTaskList, and the list reports back through OnUpdateDataFinish, which ends the
 * loading state and shows a message. Tapping a row picks a detail fragment from the item's flag
 * and opens it as a dialog for result.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMTaskList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTaskItem;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * Hosts the task pager; mCurCheckPosition lives on the fragment instance, so when the view is
 * rebuilt the pager reopens on the last selected page.
 */
public class CMTaskListFragment extends BaseFragment {
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;

    /**
     * An empty or missing title makes onActivityCreated fall back to the mytask string.
     */
    public static CMTaskListFragment newInstance(String title) {
        CMTaskListFragment f = new CMTaskListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    public CMTaskListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance rather than per view, so its tab ids and
        // cached pages outlive onDestroyView. It uses the child fragment manager so the pages
        // belong to this fragment.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_examcenter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String mTitle;
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        } else {
            mTitle = null;
        }

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        } else
            setTitle(R.string.mytask);

        // When hosted by CMMainUI the left navigation is cleared; in any other activity it becomes
        // a back action.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);

        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        // A limit of 4 keeps up to four pages on each side of the current one alive, so switching
        // among a few tabs does not rebuild their lists.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recorded so that setCurrentItem below restores this page after the view is
                // recreated.
                mCurCheckPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The adapter is set before rbgTab.setViewPager because the tab layout builds its tabs
        // from the pager adapter's page titles.
        mViewPager.setAdapter(mAdapter);
        rbgTab.setViewPager(mViewPager);
        mViewPager.setCurrentItem(mCurCheckPosition);

        // Only a count of exactly one hides the strip; with zero tabs it stays visible.
        if (mAdapter.getCount() == 1) {
            rbgTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            // Detaching the adapter and clearing these references drops the fragment's hold on the
            // destroyed views. mAdapter itself is kept and is attached again in the next
            // onActivityCreated.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        rbgTab = null;

        super.onDestroyView();
    }

    /**
     * Maps each entry of R.array.task_array to one page. The entry's string resource id is both
     * the tab label and the type passed to that page's inner fragment.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            final Resources resources = getResources();
            TypedArray array = resources.obtainTypedArray(R.array.task_array);
            int length = array.length();
            ids = new ArrayList<Integer>();
            for (int i = 0; i < length; ++i) {
                // getResourceId gives the string resource id stored at index i, or 0 when the
                // entry is not a resource reference.
                int id = array.getResourceId(i, 0);
                ids.add(id);
            }
            // recycle releases the TypedArray; ids already holds plain ints, so nothing reads the
            // array after this.
            array.recycle();
        }

        private Fragment newItem(int position) {
            // The title is left empty; the inner fragment tells its list apart only by the string
            // id passed as its type.
            return CMTaskListInnerFragment.newInstance("", ids.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the page already made for this position. Otherwise mFragments is padded with
            // nulls up to the position and that slot is filled. Example: getItem(3) on an empty
            // list adds four nulls, then stores the new fragment at index 3.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null)
                    return f;
            }

            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // One page per array entry, so the tab count follows the resource array.
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each id is a string resource, so it resolves straight to the tab label.
            return getString(ids.get(position));
        }
    }

    /**
     * One tab's task list. It receives results from the detail dialogs it opens and completion
     * callbacks from CMTaskList loads.
     */
    public static class CMTaskListInnerFragment extends PageFragment
            implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
        public static final int REQUEST_CODE_DETAIL = 1;
        /**
         * Created in onActivityCreated only if still null, so loaded rows survive view recreation.
         */
        CMTaskList mTaskList = null;
        String mTitle = null;
        XRecyclerView recyclerView = null;
        RecyclerAdpater mAdapter = null;
        int nType = 0;// string id of the tab title, mapped to the list type in onRefresh
        /**
         * Position of the last tapped row, assigned on every click whether or not a screen opens.
         */
        private int choiseIndex = -1;
        /**
         * True when onSelected ran before the view existed; onActivityCreated then does the
         * refresh instead.
         */
        private boolean isNeed = false;

        public static CMTaskListInnerFragment newInstance(String title, int t) {
            CMTaskListInnerFragment f = new CMTaskListInnerFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("type", t);
            f.setArguments(args);
            return f;
        }

        public CMTaskListInnerFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                mTitle = args.getString("title");
                nType = args.getInt("type");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            recyclerView = (XRecyclerView) getView().findViewById(R.id.list);

            if (mTaskList == null)
                mTaskList = new CMTaskList();

            // Registered again on every view creation so that load callbacks reach this fragment.
            mTaskList.SetListener(this);

            if (mAdapter == null) {
                mAdapter = new RecyclerAdpater();
            }

            recyclerView.setAdapter(mAdapter);
            // The adapter also serves as the refresh and load-more listener, which ties pull
            // gestures to CMTaskList requests.
            recyclerView.setmIXListViewListener(mAdapter);
            recyclerView.removeItemDecoration();

            // Refreshes only if the list is still empty and a selection came in before the view
            // was ready. The flag is cleared first so this deferred load runs once, and posting
            // delays it until after the current layout pass.
            if (mTaskList.size() == 0 && isNeed) {
                isNeed = false;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshData();
                    }
                });
            }
        }

        @Override
        public void selectFirstOfList() {
            super.selectFirstOfList();

        }

        @Override
        public void onDestroyView() {

            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebinds the rows on return so they reflect any changes made to the items while
            // paused.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            // Only results from detail screens opened by a row tap trigger a reload. The view may
            // already be destroyed, hence the null check.
            if (requestCode == REQUEST_CODE_DETAIL) {
                if (recyclerView != null)
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshData();
                        }
                    });
            }
        }

        /**
         * onBindViewHolder casts typeTitle's background to GradientDrawable to recolor the badge,
         * so the row layout must give it such a background.
         */
        public static class ViewHolder extends XRecyclerView.ViewHolder {
            TextView textTitle;
            TextView textDetail;
            TextView typeTitle;

            public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
                super(itemView);
                textTitle = (TextView) itemView.findViewById(R.id.title);
                textDetail = (TextView) itemView.findViewById(R.id.detail);
                typeTitle = (TextView) itemView.findViewById(R.id.typeTitle);

                setOnItemClickListener(listener);
            }
        }

        public class RecyclerAdpater extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {

            private XRecyclerView.OnItemClickListener onItemClickListener = null;

            public RecyclerAdpater() {

                onItemClickListener = new XRecyclerView.OnItemClickListener() {

                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Items are cast to TTaskItem to reach GetIsOperation; the flag string
                        // chooses which detail screen opens.
                        final TTaskItem item = (TTaskItem) RecyclerAdpater.this.getItem(position);
                        final String type = item.GetFlag();
                        BaseFragment fragment = null;

                        switch (type) {
                            case "signin":
                            case "train_signin":
                            case "mysignin":
                                // Each branch clears the matching shared item in CMGlobal before
                                // building its screen, so no earlier selection stays cached there
                                // when the new one opens.
                                CMGlobal.getInstance().mTrainUIData.signinItem = null;
                                fragment = CMSignInfoFragment.newInstance(item.GetID(), 1, -1);
                                break;
                            case "exam":
                                CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
                                fragment = CMSurveyMedelFragment.newInstance(1, 3, item.GetID(), null);
                                break;
                            case "survey":
                            case "evaluation":
                                CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
                                // Survey and evaluation share CMSurveyMedelFragment and differ
                                // only in the second argument: 5 for evaluation, 1 for survey.
                                fragment = CMSurveyMedelFragment.newInstance(1, item.GetFlag().equalsIgnoreCase("evaluation") ? 5 : 1, item.GetID(), null);
                                break;
                            case "live":
                                fragment = CMWmlMycenterFragment.newInstance(item.GetID(), "", 1);
                                break;
                            case "project":
                                // A project opens the comprehensive view when GetIsOperation is
                                // true, and the detail view otherwise.
                                if (item.GetIsOperation()) {
                                    fragment = CMLearningProjectComprehensive.newInstance(item.GetID(), item.GetTitle());
                                } else {
                                    fragment = CMLearningProjectDetailFragment.newInstance(item.GetID(), item.GetTitle());
                                }
                                break;
                            // Other flags, such as course or news, open nothing, though
                            // choiseIndex is still recorded.
                            default:
                                fragment = null;
                                break;

                        }

                        choiseIndex = position;

                        // Started for result with REQUEST_CODE_DETAIL and this fragment as the
                        // OnFragmentResultListener, whose onFragmentResult reloads the list on
                        // that code.
                        if (fragment != null) {
                            ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_CODE_DETAIL, CMTaskListInnerFragment.this);
                        }
                    }
                };
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.li_task, parent, false);
                ViewHolder holder = new ViewHolder(view, onItemClickListener);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final CMItem item = getItem(position);
                // The defaults cover the sign-in flags and any unknown flag: the signin label on
                // theme_dark. Course and news change only the label. Example: flag "course" shows
                // course_title on theme_dark.
                int type = R.string.signin, color = R.color.theme_dark;
                final String flag = item.GetFlag();
                switch (flag) {
                    case "signin":
                    case "train_signin":
                    case "mysignin":
                        color = R.color.task_sign;
                        break;
                    case "exam":
                        type = R.string.appExam;
                        color = R.color.task_exam;
                        break;
                    case "survey":
                        type = R.string.appSurvey;
                        color = R.color.task_survey;
                        break;
                    case "evaluation":
                        type = R.string.appEvaluation;
                        color = R.color.task_evaluation;
                        break;
                    case "live":
                        type = R.string.live_title;
                        color = R.color.task_live;
                        break;
                    case "course":
                        type = R.string.course_title;
                        break;
                    case "project":
                        type = R.string.appProject;
                        color = R.color.task_project;
                        break;
                    case "news":
                        type = R.string.news_title;
                        break;
                }
                holder.typeTitle.setText(getString(type));


                // Recolors the row's badge background drawable in place.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.typeTitle.getBackground();
                gradientDrawable.setColor(getResources().getColor(color));
                holder.textTitle.setText(item.GetTitle());
                holder.textDetail.setText(item.GetDesc());
                // Rows with an empty description hide the detail line entirely instead of leaving
                // a blank gap.
                holder.textDetail.setVisibility(TextUtils.isEmpty(item.GetDesc()) ? View.GONE : View.VISIBLE);

            }

            @Override
            public int getItemCount() {
                // mTaskList is null only until onActivityCreated has first run.
                if (mTaskList == null)
                    return 0;
                return mTaskList.size();
            }

            public CMItem getItem(int position) {
                return mTaskList.get(position);
            }

            @Override
            public void onRefresh() {
                // Maps the tab's string id to CMTaskList's show type: done_task gives 1,
                // expired_incomplete gives 2, and every other tab gives 0.
                int showType = 0;
                if (nType == R.string.done_task) {
                    showType = 1;
                } else if (nType == R.string.expired_incomplete) {
                    showType = 2;
                } else {
                    showType = 0;
                }
                mTaskList.GetTaskList(showType);
            }

            @Override
            public void onLoadMore() {
                mTaskList.RequestMore();
            }

            @Override
            public boolean hasMore() {
                // Load-more stays enabled until CMTaskList reports that it has reached the end.
                return !mTaskList.IsEnd();
            }
        }

        @Override
        public void OnUpdateDataFinish(int result) {
            // A load can finish after the view is destroyed; the result is then dropped without
            // touching recyclerView.
            if (getView() == null) {
                return;
            }

            recyclerView.finishLoad(result);

            // no permission
            if (result == -17) {
                // For -17 the no-permission text is placed in toastStr before showCallbackMsg
                // handles the code.
                toastStr = getString(R.string.no_power);
            }
            showCallbackMsg(result);
        }

        @Override
        public void OnUpdateDataProgress(int n) {

        }

        /**
         * Runs when this tab's page becomes selected. It reloads right away if the view and list
         * exist; otherwise it sets isNeed so that onActivityCreated does the load.
         */
        @Override
        protected void onSelected() {
            if (getView() != null && recyclerView != null) {
                isNeed = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshData();
                    }
                });
            } else {
                isNeed = true;
            }
        }
    }
}
