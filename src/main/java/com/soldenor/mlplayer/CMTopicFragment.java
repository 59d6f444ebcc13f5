/*
 * Shows the forum as a pager of CMForumHomeFragment pages, one per string id in a resource array,
 * with search and post-list buttons in its own header. Arguments supply mId and sFlag. When sFlag
 * is "project" or "subject", a single-tab array is used, the back button and title appear, and the
 * tab strip is hidden. The adapter is built in onCreate before any view exists, so sFlag must
 * already be read from the arguments at that point.
 */
package com.soldenor.mlplayer;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldenor.mlplayer.forum.CMForumHomeFragment;
import com.soldenor.mlplayer.forum.CMMyPostListFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMTopicFragment extends BaseFragment {

    /**
     * Listing kinds passed to CMForumHomeFragment; newItem picks one from the tab's string id.
     */
    public final static String TYPE_RECOMMEND = "recommend";
    public final static String TYPE_THEME = "theme";
    public final static String TYPE_VOTE = "vote";

    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;

    Button topicback = null;
    TextView topictitle = null;
    ImageView search = null;
    ImageView center = null;
    FrameLayout topiclayout = null;

    String mId = "";
    private String sFlag = "";//是否是学习项目讨论区

    /**
     * Without arguments, mId and sFlag stay empty, which gives the full multi-tab forum.
     */
    public static CMTopicFragment newInstance() {
        CMTopicFragment fragment = new CMTopicFragment();
        return fragment;
    }

    public static CMTopicFragment newInstance(String flag, String id, String title) {
        CMTopicFragment fragment = new CMTopicFragment();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("flag", flag);
        b.putString("title", title);
        fragment.setArguments(b);
        return fragment;
    }

    public CMTopicFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mId = getArguments().getString("id", "");
            sFlag = getArguments().getString("flag", "");
        }

        // Created after sFlag is read because the adapter's constructor picks its tab array from
        // it; it is kept across view recreation.
        if (mAdapter == null)
            mAdapter = new MyAdapter(getChildFragmentManager());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_toppic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        topicback = (Button) getView().findViewById(R.id.topicback);
        topictitle = (TextView) getView().findViewById(R.id.topictitle);

        // The placeholder is sized to the status bar height because setStatusBar makes the bar
        // translucent, so content draws beneath it.
        getView().findViewById(R.id.statusHolderView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity());

        if (!TextUtils.isEmpty(sFlag) && (sFlag.equals("project") || sFlag.equals("subject"))) {
            topicback.setVisibility(View.VISIBLE);
            topictitle.setVisibility(View.VISIBLE);
            topicback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            String title = null;
            // getArguments is non-null here because a non-empty sFlag can only come from
            // arguments. An empty title falls back to learnproject_forumtitle, and either text
            // goes through TranslateEngTools.getEngByCh.
            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                title = getArguments().getString("title");
                topictitle.setText(TranslateEngTools.getEngByCh(getContext(), title));
            } else {
                topictitle.setText(TranslateEngTools.getEngByCh(getContext(), getString(R.string.learnproject_forumtitle)));
            }

            // INVISIBLE rather than GONE, so the strip keeps its space in the layout.
            rbgTab.setVisibility(View.INVISIBLE);
        } else {
            topiclayout = (FrameLayout) getView().findViewById(R.id.topiclayout);
        }
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        // The tab layout is bound after the adapter is set, even when it is hidden.
        rbgTab.setViewPager(mViewPager);

        search = (ImageView) getView().findViewById(R.id.topic_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is scoped to mId; the project argument is true only for sFlag "project",
                // not "subject".
                CMSearchListFragment mSeasrchFragment = CMSearchListFragment.newInstance(6, null, false, mId, !TextUtils.isEmpty(sFlag) && sFlag.equals("project"), 6);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(mSeasrchFragment);
            }
        });

        center = (ImageView) getView().findViewById(R.id.topic_center);
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushed without popping other screens, unlike search, which uses
                // PushFragmentToDetailsWithPopAll.
                CMMyPostListFragment detail = CMMyPostListFragment.newInstance(mId, !TextUtils.isEmpty(sFlag) && sFlag.equals("project"));
                ((BaseActivity) getActivity()).PushFragmentToDetails(detail);
            }
        });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * Empty or null rules are ignored; otherwise they are shown under the "topic" key.
     */
    public void showIntegralRules(String rules) {
        if (TextUtils.isEmpty(rules)) {
            return;
        }

        showIntegralRule("topic", rules);
    }

    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            TypedArray array;
            // Project and subject forums use topic_title_single; the full forum uses topic_title.
            if (!TextUtils.isEmpty(sFlag) && (
                    sFlag.equals("project") || sFlag.equals("subject")
            )) {
                array = getResources().obtainTypedArray(R.array.topic_title_single);
            } else {
                array = getResources().obtainTypedArray(R.array.topic_title);
            }

            int length = array.length();
            ids = new ArrayList<Integer>();
            for (int i = 0; i < length; ++i) {
                int id = array.getResourceId(i, 0);
                ids.add(id);
            }
            array.recycle();
        }

        private Fragment newItem(int position) {
            // An id matching none of the three strings falls back to TYPE_RECOMMEND.
            String flag = TYPE_RECOMMEND;
            int id = ids.get(position);
            if (id == R.string.topic_referer) {
                flag = TYPE_RECOMMEND;
            } else if (id == R.string.topic_topic) {
                flag = TYPE_THEME;
            } else if (id == R.string.topic_poll) {
                flag = TYPE_VOTE;
            }
            return CMForumHomeFragment.newInstance(flag, sFlag, mId);
        }

        @Override
        public Fragment getItem(int position) {
            // Same caching as the task pager: a cached page is reused, otherwise the list is
            // padded with nulls up to the position and that slot is filled.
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
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(ids.get(position));
        }
    }
}
