/*
 * Shows one special topic by its id: a header image, a rotating strip of up to three news
 * headlines, and a tabbed pager whose tabs come from a resource array. Arguments are read in
 * onCreate, and the pager adapter is built there too. The views are wired in onActivityCreated. A
 * pushed id/flag pair can first open a task detail page. The news request runs through CMBrowser,
 * which calls back OnUpdateDataFinish. That callback fills the ViewFlipper and makes the strip
 * open the full news list for the same topic id.
 */
package com.soldenor.mlplayer.specialtopic;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewsListFragment;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMSpecialTopicDetailsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private ImageButton leftBack;
    private SimpleDraweeView headImage;
    private ViewGroup msglayout;
    private CMBrowser mCMBrowserList = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private CMSpecialTopicDetailsFragment.MyAdapter mAdapter = null;
    private ViewFlipper mViewFilpper;
    private String sImageUrl = "";
    private String sID = "";
    private String sTitle = "";
    private String sDesc = "";
    private String sFlag = "";
    private String sTaskType = "";
    private String sTaskID = "";

    /**
     * Leaves the flag empty, so initPushData never splits the id or opens a task page for
     * instances built this way.
     */
    public static CMSpecialTopicDetailsFragment newInstance(String id, String image, String title, String desc) {
        CMSpecialTopicDetailsFragment instance = new CMSpecialTopicDetailsFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        args.putString("id", id);
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("flag","");
        instance.setArguments(args);
        return instance;
    }

    /**
     * The flag should hold an underscore-separated type, such as "x_type". In that case the id is
     * split on "_" to reach a task id, and the task page opens on top of this topic.
     */
    public static CMSpecialTopicDetailsFragment newInstance(String id, String image, String title, String desc, String flag) {
        CMSpecialTopicDetailsFragment instance = new CMSpecialTopicDetailsFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        args.putString("id", id);
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("flag", flag);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent with alpha 0, so the header image can draw under it.
        StatusBarUtil.setTranslucent(this.getActivity(), 0, false);
    }

    public CMSpecialTopicDetailsFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so this fragment must be created through one of the
        // newInstance factories.
        this.sImageUrl = this.getArguments().getString("image");
        this.sID = this.getArguments().getString("id");
        this.sTitle = this.getArguments().getString("title");
        this.sDesc = this.getArguments().getString("desc");
        this.sFlag = this.getArguments().getString("flag");
        // The adapter is built once per instance and reused if the view is recreated. Its pages
        // are created lazily, so they read sID as it stands when the pager first asks for them.
        if (this.mAdapter == null) {
            this.mAdapter = new CMSpecialTopicDetailsFragment.MyAdapter(this.getChildFragmentManager());
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_special_topic_details_layout, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside CMMainUI the left nav button is hidden; any other host gets a back button.
        if (this.getActivity() instanceof CMMainUI) {
            this.setLeftNavNone();
        } else {
            this.setLeftBack();
        }

        // Without a topic id nothing is wired: no tabs, no header and no news request.
        if (TextUtils.isEmpty(this.sID)) {
            return;
        }

        // Must run before the adapter is attached, because it can rewrite sID from "topic_task" to
        // "topic". Tab pages and the news request then use only the topic part.
        initPushData();

        this.rbgTab = this.getView().findViewById(R.id.radiogroup);
        this.mViewPager = this.getView().findViewById(R.id.contentViewPager);
        this.headImage = this.getView().findViewById(R.id.headImage);
        // sImageUrl is already set from the arguments, so this simply loads it into the header.
        this.updateHeadImage(this.sImageUrl);
        this.leftBack = this.getView().findViewById(R.id.leftBack);
        this.leftBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CMSpecialTopicDetailsFragment.this.finish();
            }
        });
        this.mViewPager.setAdapter(this.mAdapter);
        this.mViewPager.setCurrentItem(0);
        // Keeps up to two pages on each side alive, so all tabs in a three-tab array stay created
        // while the user swipes.
        this.mViewPager.setOffscreenPageLimit(2);
        this.rbgTab.setViewPager(this.mViewPager);
        // With a single tab the tab strip serves no purpose and is hidden.
        if (this.mAdapter.getCount() == 1) {
            this.rbgTab.setVisibility(View.GONE);
        }
        this.msglayout = this.getView().findViewById(R.id.msglayout);
        // Kept hidden until the news request returns at least one item.
        this.msglayout.setVisibility(View.GONE);
        this.mViewFilpper = this.getView().findViewById(R.id.newslist);
        if (this.mCMBrowserList == null) {
            this.mCMBrowserList = new CMBrowser(this);
        }

        // Registers this fragment so OnUpdateDataFinish receives the result of RequestNews.
        this.mCMBrowserList.SetListener(this, null);
        // Posting to the view's queue delays the request until the current layout pass has run.
        this.getView().post(new Runnable() {
            public void run() {
                CMSpecialTopicDetailsFragment.this.mCMBrowserList.RequestNews(CMSpecialTopicDetailsFragment.this.sID);
            }
        });


    }

    /**
     * The path argument is used only when no image URL was stored yet. Otherwise the stored URL is
     * loaded again.
     */
    public void updateHeadImage(String path) {
        if (TextUtils.isEmpty(this.sImageUrl)) {
            this.sImageUrl = path;
            this.headImage.setImageURI(Uri.parse(this.sImageUrl));
        } else {
            this.headImage.setImageURI(Uri.parse(this.sImageUrl));
        }
    }

    // A pushed id/flag of the form "topic_task" / "x_type" opens the task details directly
    private void initPushData() {
        // Worked example: sID "12_34" with sFlag "x_course" gives sTaskID "34", sID "12" and
        // sTaskType "course". An id without "_" leaves sTaskID empty, so no task page is opened. A
        // flag without "_" is used whole as the type.
        if(!TextUtils.isEmpty(sFlag) &&!TextUtils.isEmpty(sID)){
            sTaskID = sID.split("_").length > 1 ? (sID.split("_")[1]) : "" ;
            sID = sID.split("_").length > 1 ? (sID.split("_")[0]) : sID ;
            sTaskType = sFlag.split("_").length > 1 ? (sFlag.split("_")[1]) : sFlag ;
        }
        if(!TextUtils.isEmpty(sTaskID) && !TextUtils.isEmpty(sTaskType)){
            BaseFragment fragment = Utils.getFragmentByTypeAndID(sTaskID, sTaskType, "", true, true, false, sID);
            // Utils may return null for a type it does not handle; in that case only the topic
            // page shows.
            if (fragment != null) {
                ((BaseActivity) this.getActivity()).PushFragmentToDetails(fragment);
            }
        }
    }

    public void OnUpdateDataProgress(int progress) {
    }

    public void OnUpdateDataFinish(int error) {
        // The callback can arrive after the view is destroyed. Touching views then would fail, so
        // it is ignored.
        if (this.getView() != null) {
            this.cancelWait();
            this.updateNewsUI();
        }
    }

    private void updateNewsUI() {
        if (this.mCMBrowserList.size() == 0) {
            this.msglayout.setVisibility(View.GONE);
            return;
        }
        this.msglayout.setVisibility(View.VISIBLE);
        // Caps the headlines at three. For example, 5 items give count 3, and 2 items give count
        // 2.
        int count = 3;
        if (this.mCMBrowserList.size() <= 3) {
            count = this.mCMBrowserList.size();
        }

        // A single item is added twice so the flipper still has something to flip to
        if (count == 1) {
            for (int i = 0; i < 2; ++i) {
                this.setAdapter((TBrowserItem) this.mCMBrowserList.get(0));
            }
        } else {
            for (int i = 0; i < count; ++i) {
                this.setAdapter((TBrowserItem) this.mCMBrowserList.get(i));
            }
        }

        this.msglayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) CMSpecialTopicDetailsFragment.this.getActivity()).PushFragmentToDetails(CMNewsListFragment.newInstance(CMSpecialTopicDetailsFragment.this.sID, CMSpecialTopicDetailsFragment.this.sTitle));
            }
        });
    }

    /**
     * Inflates one headline row (title and publish date) and appends it to the flipper. Despite
     * its name, it sets no adapter.
     */
    public void setAdapter(TBrowserItem item) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.li_special_topic_message, this.mViewFilpper, false);
        TextView msg = v.findViewById(R.id.msg);
        TextView time = v.findViewById(R.id.msgtime);
        msg.setText(item.GetTitle());
        time.setText(item.GetPubdate());
        this.mViewFilpper.addView(v);
    }

    /**
     * Tabs are defined by R.array.special_topic_details. Every entry must be a string resource,
     * since its id both titles the tab and chooses the page.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList ids;
        private ArrayList<Fragment> mFragments = new ArrayList();

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.ids = null;
            // The loop stores resource ids, not strings. The TypedArray is recycled right after
            // being read.
            TypedArray array = CMSpecialTopicDetailsFragment.this.getResources().obtainTypedArray(R.array.special_topic_details);
            int length = array.length();
            this.ids = new ArrayList();

            for (int i = 0; i < length; ++i) {
                this.ids.add(array.getResourceId(i, 0));
            }

            array.recycle();
        }

        private Fragment newItem(int pos) {
            Object fg = this.ids.get(pos);
            // Known string ids map to the content, rank and discussion pages. Any other id is
            // passed to CMSpecialTopicInnerFragment as its argument.
            switch ((int) (Integer) fg) {
                case R.string.specialtopic_content:
                    fg = CMSpecialTopicContentFragment.newInstance(CMSpecialTopicDetailsFragment.this.sID, CMSpecialTopicDetailsFragment.this.sTitle, CMSpecialTopicDetailsFragment.this.sDesc);
                    break;
                case R.string.specialtopic_rank:
                    fg = CMSpecialTopicRankFragment.newInstance(CMSpecialTopicDetailsFragment.this.sID);
                    break;
                case R.string.specialtopic_discuss:
                    fg = CMPostInfoFragment.newInstance(CMSpecialTopicDetailsFragment.this.sID, "special", CMSpecialTopicDetailsFragment.this.sID);
                    break;
                default:
                    fg = CMSpecialTopicFragment.CMSpecialTopicInnerFragment.newInstance((Integer) this.ids.get(pos));
            }

            return (Fragment) fg;
        }

        public int getCount() {
            return this.ids.size();
        }

        public CharSequence getPageTitle(int position) {
            return CMSpecialTopicDetailsFragment.this.getString((Integer) this.ids.get(position));
        }

        /**
         * Caches each created page by position, padding the list with nulls up to that index. For
         * example, a first request for position 2 grows the list to [null, null, page2]. Asking
         * again for the same position returns the same instance.
         */
        public Fragment getItem(int position) {
            if (this.mFragments.size() > position) {
                Fragment f = (Fragment) this.mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            while (this.mFragments.size() <= position) {
                this.mFragments.add((Fragment) null);
            }

            Fragment item = this.newItem(position);
            this.mFragments.set(position, item);
            return item;
        }
    }
}
