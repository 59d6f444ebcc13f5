/*
 * Shows one training item as a strip of tabs over a swipeable pager, and each tab hosts a content
 * fragment chosen by the tab's type. Once the activity exists, the item is taken from the global
 * cache or requested by ID, and a request's result comes back through OnUpdateDataFinish, which
 * caches the item and calls updateUi. updateUi parses the item's tab list into mTabTitles and
 * records where the survey, QA and forum tabs sit; the tab-click listeners, the icon toggles and
 * the survey prompt read those positions later. A separate survey-list request sets hasSurvey,
 * which makes the first back press offer the survey tab instead of leaving.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMCommentFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMQAListFragment;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.forum.CMForumHomeFragment;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.RoomInfoWrap;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

public class CMMyTrainTabStripFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private MyAdapter mAdapter = null;
    /**
     * Pager position to select once the tabs are built: the group tab when flag asks for it,
     * otherwise 0, or the survey tab after the survey prompt is accepted.
     */
    private int mCurCheckPosition = 0;

    private TMyTrainItem item = null;
    /**
     * Mode 0 means the training item is first looked up in CMGlobal's cached train data; any other
     * value always loads it by mID.
     */
    private int mode = 0;
    /**
     * When true, updateUi opens on the group tab, or shows a toast and falls back to tab 0 if that
     * tab was filtered out.
     */
    private boolean flag = false;
    private String mID = null;
    private LinearLayoutCustom flingcontainer = null;
    private CMSurveyList mSurveyList = null;

    /**
     * Pager positions of the survey, QA and forum tabs, set in updateUi; -1 means the tab is
     * absent, so no click position can match it.
     */
    private int surveyIndex = -1;
    private int qaIndex = -1;
    private int forumIndex = -1;
    boolean hasSurvey = false;

    /**
     * Arguments travel in the Bundle so onCreate can read them back; onCreate calls getArguments()
     * without a null check, so instances are expected to come from here.
     */
    public static CMMyTrainTabStripFragment newInstance(String id, int mode, boolean flag) {
        CMMyTrainTabStripFragment serviceallFragment = new CMMyTrainTabStripFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("mode", mode);
        bundle.putBoolean("flag", flag);
        serviceallFragment.setArguments(bundle);
        return serviceallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mID = getArguments().getString("id");
        mode = getArguments().getInt("mode", 0);
        flag = getArguments().getBoolean("flag", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_examcenter, container, false);
        return view;
    }

    /**
     * Builds and caches one child fragment per entry of mTabTitles; it is only attached to the
     * pager after updateUi has filled that list.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public MyAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        /**
         * Matches the lowercased type against known tab kinds, so "Group" and "group" both reach
         * the chat fragment; an unknown type falls back to the course browser, so every position
         * gets a fragment.
         */
        private Fragment newItem(int position) {
            BaseFragment detailFragment = null;
            switch (mTabTitles.get(position).type.toLowerCase()) {
                case "course":
                    detailFragment = CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMMyTrainTabStripFragment.this, "course",
                            item.GetID(), 0, 1);
                    break;
                case "comment":
                    detailFragment = CMCommentFragment.newInstance("", item.GetID(), "train", "", true);
                    break;
                case "exam":
                    detailFragment = CMExamCenterFragment.CMEaxmCenterInnerFragment.newInstance(CMMyTrainTabStripFragment.this,
                            R.string.examlist, 1, item.GetID());
                    break;
                case "exercise":
                    detailFragment = CMExamCenterFragment.CMEaxmCenterInnerFragment.newInstance(CMMyTrainTabStripFragment.this,
                            R.string.exercisecategory, 1, item.GetID());
                    break;
                case "evaluation":
                    detailFragment = CMSurveyReportFragment.CMSurveyReportInnerFragment
                            .newInstance(CMMyTrainTabStripFragment.this, "", item.GetID(), "evaluation", 0);
                    break;
                case "group":
                    detailFragment = CMChatFragment.newInstance(1, null, new RoomInfoWrap(item),
                            1, item.GetID());
                    break;
                case "info":
                    detailFragment = CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMMyTrainTabStripFragment.this, "news",
                            item.GetID(), 0, 1);
                    break;
                case "sign":
                    detailFragment = CMSignListFragment.CMSigninListInnerFragment.newInstanceByTrainID(item.GetID());
                    break;
                case "survey":
                    detailFragment = CMSurveyReportFragment.CMSurveyReportInnerFragment
                            .newInstance(CMMyTrainTabStripFragment.this, "", item.GetID(), "survey", 0);
                    break;
                case "qa":
                    detailFragment = CMQAListFragment.CMQaListInnerFragment.newInstance(CMMyTrainTabStripFragment.this, 1, item.GetID());
                    break;
                case "forum":
                    detailFragment = CMForumHomeFragment.newInstance(item.GetID());
                    break;
                default:
                    detailFragment = CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMMyTrainTabStripFragment.this, "course",
                            item.GetID(), 0, 1);
                    break;
            }
            return detailFragment;
        }

        /**
         * Returns the cached instance when one exists, so the tab-click listeners, which call
         * getItem directly and cast the result, get the same fragment that the pager shows rather
         * than a fresh one.
         */
        @Override
        public Fragment getItem(int i) {
            if (mFragments.size() > i) {
                Fragment fragment = mFragments.get(i);
                if (fragment != null) {
                    return fragment;
                }
            }
            // Pads the cache with nulls up to position i so set() cannot go out of range: with a
            // size of 1 and i = 3, three nulls are added, giving a size of 4, and slot 3 is then
            // filled.
            while (mFragments.size() <= i) {
                mFragments.add(null);
            }
            Fragment fragment = newItem(i);
            mFragments.set(i, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position).title;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Child fragment manager, because the tab fragments are nested inside this one.
        mAdapter = new MyAdapter(getChildFragmentManager(), getActivity());
        // Inside the main UI there is no back arrow; elsewhere the back arrow runs the same survey
        // prompt as onBackPressed before finishing.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!showSurveyDialog())
                    {
                        finish();
                    }
                }
            });
        }

        flingcontainer = (LinearLayoutCustom) getView().findViewById(R.id.flingcontainer);
        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        rbgTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener(){
           @Override
            public void onTabClicked(final int position) {
               /** 再次点击当前的问答tab时切换分类下拉框 */
               if(position == mViewPager.getCurrentItem() && position == qaIndex){
                   ((CMQAListFragment.CMQaListInnerFragment)mAdapter.getItem(position)).toggleCatgorySelect();
                   toggleTabQa(1, true);
               }
            }
         });
        // Kept hidden until updateUi has valid tabs to show.
        rbgTab.setVisibility(View.GONE);

        // 获取viewPager
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);

        setMenu(R.menu.menu_traininfo);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CMMyTrainInfoFragment infoFragment = CMMyTrainInfoFragment.newInstance();
                ((BaseActivity) getActivity()).PushFragmentToDetails(infoFragment);
                return true;
            }
        });

        // Survey results only set hasSurvey when at least one survey is still undone; getView() is
        // checked first because the request can finish after the view is destroyed.
        mSurveyList = new CMSurveyList(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int id) {
            }

            @Override
            public void OnUpdateDataFinish(int id) {
                if (getView() == null) {
                    return;
                }
                if(mSurveyList.GetUnDoCount() > 0)
                {
                    hasSurvey = true;
                }
            }
        });

        if (mode == 0) {
            // 使用全局缓存的培训数据
            item = CMGlobal.getInstance().mTrainUIData.mytrainItem;
        }
        // Reached both in non-zero modes and when the cache is empty. Without an ID, the fragment
        // stays on an empty, hidden tab strip.
        if (item == null) {
            // 无缓存数据，按ID请求培训信息
            item = new TMyTrainItem();
            if (mID == null || mID.length() == 0) {
                return;
            }
            item.SetID(mID);
            // The listener is registered before the request so that its result reaches
            // OnUpdateDataFinish.
            item.SetListener(this, null);
            loadTrainInfo();
        } else {
            // 已有培训数据，直接显示
            item.SetListener(this, null);
            updateUi();
            // With cached data the survey list is requested right away; after a network load it is
            // requested in OnUpdateDataFinish instead.
            mSurveyList.GetTrainSurveyList(mID, false,"assess");
        }
    }

    private void loadTrainInfo() {
        // The wait indicator is shown only if the request was actually started; OnUpdateDataFinish
        // cancels it.
        if (item.RequestInfo()) {
            startWait();
        }
    }

    /**
     * Expects GetTabList() in the form "titles|types" with comma-separated lists of equal length,
     * e.g. "Course,Chat|course,group" gives two tabs. Any other shape returns early, leaving the
     * pager without an adapter and the tab strip hidden.
     */
    private void updateUi() {
        setTitle(item.GetTitle());

        if (mTabTitles == null) {
            mTabTitles = new ArrayList<>();
        } else {
            mTabTitles.clear();
        }

        String[] arr = item.GetTabList().split("\\|");
        if (arr.length != 2)
            return;

        String[] titles = arr[0].split(",");
        String[] types = arr[1].split(",");
        if (titles.length != types.length)
            return;

        int groupIndex = -1;
        for (int i = 0; i < titles.length; i++) {
            // By operator precedence this reads (room ID present) || (type is not Group): every
            // non-group tab is kept, and a Group tab only when the item has a room ID, so indexes
            // count kept tabs only.
            if (item.GetRoomID() != null && item.GetRoomID().length() != 0 || !types[i].equalsIgnoreCase("Group")) {
                TabBean tab = new TabBean();
                tab.title = titles[i];
                tab.type = types[i];
                mTabTitles.add(tab);
                // 记录该tab在分页中的位置
                int tabIndex = mTabTitles.size() - 1;

                if (types[i].equalsIgnoreCase("Group")) {
                    groupIndex = tabIndex;
                }

                if(types[i].equalsIgnoreCase("survey")){
                    surveyIndex = tabIndex;
                }

                if(types[i].equalsIgnoreCase("qa")){
                    qaIndex = tabIndex;
                }

                if(types[i].equalsIgnoreCase("forum")){
                    forumIndex = tabIndex;
                }
            }
        }

        rbgTab.setVisibility(View.VISIBLE);

        // The adapter is set only now, after mTabTitles is filled, because getCount reads its
        // size.
        mViewPager.setAdapter(mAdapter);
        rbgTab.setViewPager(mViewPager);

        if (flag) {
            /** 定位到群组tab */
            if (groupIndex >= 0) {
                mCurCheckPosition = groupIndex;
            } else {
                mCurCheckPosition = 0;
                toastShow(R.string.train_group_notexist);
            }
        } else {
            mCurCheckPosition = 0;
        }

        // Selection and the QA tab's drop-down icon are applied half a second later; getView() is
        // checked again because the fragment may have been torn down by then.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                mViewPager.setCurrentItem(mCurCheckPosition);
                View target = rbgTab.getTabAt(qaIndex);
                if(target != null && target instanceof ViewGroup){
                    ViewGroup child = (ViewGroup)target;
                    if(child.getChildCount() > 0){
                        TextView view = (TextView) child.getChildAt(0);
                        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_spread_blue, 0);
                        view.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.pop_right_margin_top));
                    }
                }
            }
        }, 500L);

    }

    /** 根据是否显示论坛分类更新论坛tab图标及点击监听 */
    public void setTrainForumCategory(final boolean show){
        View target = rbgTab.getTabAt(forumIndex);
        if (target != null && target instanceof ViewGroup) {
            ViewGroup child = (ViewGroup) target;
            if (child.getChildCount() > 0) {
                TextView view = (TextView) child.getChildAt(0);
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.ic_spread_blue : 0, 0);
                view.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(show ? R.dimen.pop_right_margin_top : R.dimen.elevation));
            }
        }

        rbgTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener(){
            @Override
            public void onTabClicked(final int position) {
                /** 再次点击当前的问答或论坛tab时切换分类下拉框 */
                if(position == mViewPager.getCurrentItem() && position == qaIndex){
                    ((CMQAListFragment.CMQaListInnerFragment)mAdapter.getItem(position)).toggleCatgorySelect();
                    toggleTabQa(1, true);
                }

                if(position == mViewPager.getCurrentItem() && position == forumIndex && show){
                    ((CMForumHomeFragment)mAdapter.getItem(position)).toggleCatgorySelect();
                    toggleTabQa(2, true);
                }
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int id) {
    }

    /**
     * Result of the training item request started in loadTrainInfo; getView() is checked first
     * because the request can finish after the view is gone.
     */
    @Override
    public void OnUpdateDataFinish(int id) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        // Reset before the branches so that only the not-exist codes leave a message in it when
        // showCallbackMsg runs.
        toastStr = null;
        if (id == 0) {
            // On success the loaded item is stored in the global cache, where a later mode 0
            // instance will pick it up.
            CMGlobal.getInstance().mTrainUIData.mytrainItem = item;
            updateUi();
            mSurveyList.GetTrainSurveyList(mID, false,"assess");
        } else if (id == 4 || id == -33 || id == -26) {
            toastStr = getString(R.string.mytrain_notexist);
        } else if (id == -17) {
            // The dialog cannot be cancelled, so its OK button, which closes the screen, is the
            // only way out.
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.no_power)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).setCancelable(false).create().show();
        }

        showCallbackMsg(id);
    }

    @Override
    public boolean onBackPressed() {
        // When the survey prompt is shown, the back press is consumed, and the dialog's buttons
        // decide whether the screen closes.
        if(!showSurveyDialog())
        {
            return super.onBackPressed();
        }
        return true;
    }

    /**
     * Shows the prompt at most once per item: SetSurveyShow(true) runs before the dialog appears,
     * so the next back press leaves normally. All three conditions are needed: an undone survey, a
     * survey tab to jump to, and no earlier prompt for this item. Returns true when the prompt was
     * shown.
     */
    private boolean showSurveyDialog()
    {
        if(hasSurvey && surveyIndex >= 0 && !item.GetSurveyShow())
        {
            item.SetSurveyShow(true);
            DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.train_survey_message)
                    .setPositiveButton(R.string.train_survey_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mCurCheckPosition = surveyIndex;
                            mViewPager.setCurrentItem(mCurCheckPosition);
                        }
                    })
                    .setNegativeButton(R.string.train_survey_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setCancelable(false).show();
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Lets outside code set or clear the undone-survey flag that showSurveyDialog checks.
     */
    public void setHasSurvey(boolean b)
    {
        hasSurvey = b;
    }

    /**
     * Type 1 targets the QA tab and any other value targets the forum tab; show true sets the
     * shrink icon and false the spread icon.
     */
    public void toggleTabQa(int type, boolean show){
        View target = rbgTab.getTabAt(type == 1 ? qaIndex : forumIndex);
        if(target != null && target instanceof ViewGroup){
            ViewGroup child = (ViewGroup)target;
            if(child.getChildCount() > 0){
                TextView view = (TextView) child.getChildAt(0);
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ?  R.drawable.ic_shrink_blue :  R.drawable.ic_spread_blue, 0);
            }
        }
    }

    /**
     * One tab's display title and its type key, which newItem switches on.
     */
    public static class TabBean {
        String title;
        String type;
    }

    /**
     * Null until updateUi first runs, and rebuilt in place on later calls.
     */
    public List<TabBean> mTabTitles;

}
