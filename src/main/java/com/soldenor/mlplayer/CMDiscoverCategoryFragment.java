/*
 * Shows the sub-categories of one node of the CMCategory tree as swipeable tabs, with a drop-down
 * grid and a per-category dialog for choosing a page or a sub-category. onCreate reads the
 * arguments and calls initBlanks, which builds the shared list mBlanks: one synthetic first entry
 * followed by the node's children. MyAdapter (pager pages), CateAdapter (grid cells) and the tab
 * strip all read that list and the shared current position mCurCheckPosition, which the
 * page-change listener keeps up to date. The select button shows or hides the grid with animations
 * and stays disabled until each animation ends. When hosted by CMMainUI the title bar also offers
 * a QR scan, messages and search, and their results come back through onFragmentResult.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with BaseActivity as the result listener before starting the scanner or the
 * search, so both results arrive in onFragmentResult.
 */
public class CMDiscoverCategoryFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {
    /**
     * Passed to startFragmentForResultToDialogs and matched in onFragmentResult, where it triggers
     * returnAlphaAnim.
     */
    public static final int REQUEST_CODE_SEARCH = 12;
    /**
     * Created on the first showGridCourse call and reused after that.
     */
    CateAdapter cateAdapter;

    /**
     * Stored as the view tag of a grid cell, so a recycled cell gets its TextView back without
     * another findViewById.
     */
    public static class ViewHolder {
        TextView textView = null;
    }

    /**
     * One page per mBlanks entry. mFragments caches each page's fragment by position, so getItem
     * hands back the same instance the pager holds, and the dialog click handler can reach the
     * visible page through mAdapter.getItem(mCurCheckPosition).
     */
    private class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // onCreate has already filled mBlanks, so this only rebuilds it when the list is still
            // null or empty.
            if (mBlanks == null || mBlanks.size() == 0)
                initBlanks();
        }

        /**
         * pager中的item，不是一次性初始化的，而是在切换某一个item的时候聚聚初始化其附近的item，
         * 前后各1个。
         */
        private Fragment newItem(int i) {
            // Only the mode 0 first entry has type "recommend" and opens the discover page. Every
            // other entry opens an inner list for its ID. Example: in mode 1, position 0 is the
            // "all" entry, which carries mID, so the page is CMDiscoverCategoryInnersFragment(mID,
            // "course").
            CMCategoryItem item = mBlanks.get(i);
            if (item.GetType().equals("recommend"))
                return CMDiscoverPageFragment.newInstance("");
            else
                return CMDiscoverCategoryInnersFragment.newInstance(item.GetID(), mType);
        }

        @Override
        public Fragment getItem(int position) {
            // 已创建的页面直接复用
            if (mFragments.size() > position) {
                // A null slot means the position was padded but never filled, so it falls through
                // and creates the page.
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads with nulls so set() stays in range. Example: size 1 and position 3 add slots 1,
            // 2 and 3, then slot 3 is filled.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds instead
            // of calling getItem, for example after recreation. Recording that instance here keeps
            // mFragments pointing at the attached page.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            if (mBlanks == null)
                return 0;
            else
                return mBlanks.size();
        }

        @Override
        public String getPageTitle(int position) {
            if (mBlanks == null)
                return "";
            else {
                // Returns the entry's title. With no list it returns an empty string.
                CMCategoryItem item = mBlanks.get(position);
                return item.GetTitle();
            }
        }
    }

    /**
     * Lays out the same mBlanks entries as cells in the drop-down grid. Tapping a cell switches
     * the pager to that page.
     */
    public class CateAdapter extends BaseAdapter {

        Context mCxt;

        public CateAdapter(Context _cxt) {
            super();
            mCxt = _cxt;
        }

        //计数
        @Override
        public int getCount() {
            if (mBlanks == null)
                return 0;
            else
                return mBlanks.size();
        }

        @Override
        public CMCategoryItem getItem(int position) {
            return mBlanks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // The usual convertView reuse: inflate and tag only when no recycled view is supplied.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_gridview_course,
                        parent, false);
                holder.textView = (TextView) v.findViewById(R.id.textView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            CMCategoryItem item = getItem(position);
            holder.textView.setText(item.GetTitle());

            // Highlights the entry of the current page. showGridCourse calls notifyDataSetChanged
            // each time the grid opens, so the highlight follows mCurCheckPosition.
            if (position == mCurCheckPosition) {
                holder.textView.setTextColor(getResources().getColor(
                        R.color.theme_normal));
            } else {
                holder.textView.setTextColor(getResources().getColor(
                        R.color.text_dark));
            }

            // The listener is set again on every bind, so a recycled cell switches to its new
            // position and not to the one it was first inflated for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            return v;
        }
    }

    /**
     * Tab entries. Index 0 is the synthetic entry and index i ≥ 1 is child i−1 of mItem. Rebuilt
     * in place by initBlanks.
     */
    List<CMCategoryItem> mBlanks = null;
    /**
     * The category node whose children become the tabs, chosen in initBlanks by index and the
     * nested indices.
     */
    CMCategoryItem mItem = null;
    /**
     * Used as the toolbar title only when the host is not CMMainUI.
     */
    String mTitle = "";
    /**
     * ID given to the mode 1 "all" entry. The three-argument newInstance never sets "id", so
     * Bundle.getString leaves it null.
     */
    String mID = "";

    /**
     * Index of the selected page. Set in onPageSelected, and read by tab styling, grid
     * highlighting and the dialog click handler.
     */
    private int mCurCheckPosition = 0;

    // 布局
    private MyAdapter mAdapter = null;

    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private TextView thirdtitle = null;

    /**
     * Position in the CMCategory root list. If it is out of range, initBlanks leaves mBlanks empty
     * and no tabs are shown.
     */
    private int index;
    ViewGroup category_layout;

    ImageView selectBtn;
    LinearLayout courselayout;
    GridView gridView;

    /**
     * 0 gives a "recommend" first tab and styles tabs by boldness and size. 1 gives an "all" first
     * tab, styles tabs by colour, and hides the tab row when there is only one entry.
     */
    private int mMode = 0;

    public static class DialogHolder extends XRecyclerView.ViewHolder {
        TextView textView = null;

        public DialogHolder(View itemView, final XRecyclerView.OnItemClickListener itemClickListener) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);

            setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Fills the sub-category dialog for one category. Cell 0 is "all" and cell p ≥ 1 is child p−1.
     * selectedIndex marks the chosen cell.
     */
    public class DialogAdapter extends RecyclerView.Adapter<DialogHolder> {

        public static final int DEF_COL = 3;
        private CMCategoryItem mChildItem = null;
        private int selectedIndex = 0;
        /**
         * Dismissed on every cell click when it has been set through setCateDialog. The tab
         * listeners also check whether it is showing.
         */
        private Dialog cateDialog = null;

        public void setData(CMCategoryItem item) {
            mChildItem = item;
        }

        @Override
        public DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.li_course_cate_detail_dialog,
                    parent, false);

            DialogHolder holder = new DialogHolder(v, onItemClickListener);
            return holder;
        }

        public void setCateDialog(Dialog d) {
            this.cateDialog = d;
        }

        @Override
        public void onBindViewHolder(DialogHolder holder, int position) {
            // Cell 0 always reads "all", even before any data is set.
            if (position == 0) {
                holder.textView.setText(R.string.all);

            } else {
                if (mChildItem == null)
                    return;

                CMCategoryItem item;
                item = (CMCategoryItem) mChildItem.GetItem(position - 1);
                holder.textView.setText(item.GetTitle());
            }

            // Applies the selected state on every bind, so only the cell at selectedIndex shows as
            // chosen.
            holder.textView.setSelected(selectedIndex == position);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        /**
         * Adds one for the "all" cell and shows at most 14 children. Examples: 5 children give 6
         * cells, 20 give 15, and 0 give 0, so "all" never appears on its own.
         */
        @Override
        public int getItemCount() {
            if (mChildItem == null)
                return 0;
            else {
                int nCount = mChildItem.GetItemCount();
                if (nCount == 0)
                    return nCount;
                else if (nCount <= 14) {
                    return nCount + 1;
                } else {
                    return 14 + 1;
                }
            }
        }

        /**
         * Dismisses the dialog first, then reloads the current page. Cell 0 loads the parent
         * category's ID and any other cell loads its child's ID. Only
         * CMDiscoverCategoryInnersFragment pages have refreshCourse, so a recommend page is left
         * as it is.
         */
        private XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (cateDialog != null)
                    cateDialog.dismiss();

                if (mChildItem == null) {
                    return;
                }
                if (position == 0) {
                    selectedIndex = position;

                    Fragment f = mAdapter.getItem(mCurCheckPosition);
                    if (f instanceof CMDiscoverCategoryInnersFragment) {
                        CMDiscoverCategoryInnersFragment mm = (CMDiscoverCategoryInnersFragment) f;
                        mm.refreshCourse(mChildItem.GetID(), mType);
                    }

                } else if (position < mChildItem.GetItemCount() + 1) {
                    CMCategoryItem item = (CMCategoryItem) mChildItem.GetItem(position - 1);

                    Fragment f = mAdapter.getItem(mCurCheckPosition);
                    if (f instanceof CMDiscoverCategoryInnersFragment) {
                        CMDiscoverCategoryInnersFragment mm = (CMDiscoverCategoryInnersFragment) f;
                        mm.refreshCourse(item.GetID(), mType);
                    }
                    // Marks the chosen cell and rebinds, so the next time the dialog opens it
                    // shows this cell as selected.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        };

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One adapter per child category ID. A category that is opened again gets back its adapter and
     * its selectedIndex.
     */
    private Map<String, DialogAdapter> childAdapters = new HashMap<>();
    /**
     * The adapter shown most recently. The tab and page listeners read its cateDialog to see
     * whether a dialog is open.
     */
    DialogAdapter mDialogAdapter;

    /**
     * Path from the root entry down the tree. -1 means stop descending at that level. Out-of-range
     * values also stop the descent in initBlanks.
     */
    int nFirstCateogryIndex = -1;
    int nSecondCateogryIndex = -1;
    int nThirdCateogryIndex = -1;

    public CMDiscoverCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Leaves out the nested indices, so onCreate reads their default of -1 and the tabs are the
     * children of root entry i.
     */
    public static CMDiscoverCategoryFragment newInstance(int i, String param1, int mode) {
        CMDiscoverCategoryFragment fragment = new CMDiscoverCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("index", i);
        args.putInt("mode", mode);
        args.putString("title", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The index arguments pick a node up to three levels below root entry i. title and id go to
     * mTitle and mID.
     */
    public static CMDiscoverCategoryFragment newInstance(int i, int firstCateogry,
                                                         int secondCateogry, int thirdCategory, String id, String title, int mode) {
        CMDiscoverCategoryFragment fragment = new CMDiscoverCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("index", i);
        args.putInt("nFirstCateogryIndex", firstCateogry);
        args.putInt("nSecondCateogryIndex", secondCateogry);
        args.putInt("nThirdCateogryIndex", thirdCategory);
        args.putString("title", title);
        args.putString("id", id);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to every inner page and to refreshCourse.
     */
    private String mType = "course";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments have to be read before initBlanks, which depends on index, the nested indices
        // and mMode, and on getString, which needs the attached context onCreate already has.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mID = args.getString("id");
            index = args.getInt("index");
            nFirstCateogryIndex = args.getInt("nFirstCateogryIndex", -1);
            nSecondCateogryIndex = args.getInt("nSecondCateogryIndex", -1);
            nThirdCateogryIndex = args.getInt("nThirdCateogryIndex", -1);

            mMode = args.getInt("mode", 0);
        }

        initBlanks();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_category_tools, container, false);
        category_layout = view.findViewById(R.id.category_layout);
        rbgTab = (SmartTabLayout) view.findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) view.findViewById(R.id.contentViewPagerExam);
        thirdtitle = (TextView) view.findViewById(R.id.thirdtitle);

        selectBtn = (ImageView) view.findViewById(R.id.selectBtn);
        courselayout = (LinearLayout) view.findViewById(R.id.courselayout);
        // The grid overlay starts hidden. showGridCourse makes it visible when its animation
        // starts.
        courselayout.setVisibility(View.GONE);
        gridView = view.findViewById(R.id.gridView);

        selectBtn.setEnabled(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the main screen gets the status-bar spacer, the QR button, the message menu and the
        // search bar. Any other host gets a back button and mTitle.
        if (getActivity() instanceof CMMainUI) {
            getView().findViewById(R.id.statusHolderView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity());

            setLeftNaviImg(R.drawable.top_but_qrode_fg);
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 0);
                    intent.putExtras(bundle);
                    ((BaseActivity) getActivity()).setmFragListener(CMDiscoverCategoryFragment.this);
                    // Request code 2 is the one onFragmentResult checks for scan results.
                    getActivity().startActivityForResult(intent, 2);
                }
            });

            setMenu(R.menu.menu_discover);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_message) {
                        CMPushMsgFragment fragment = CMPushMsgFragment.newInstance("");
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                    return true;
                }
            });

            getView().findViewById(R.id.titleSearchLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.titleSearchLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search bar animation runs first and opens the search in its callback.
                    // returnAlphaAnim runs when the REQUEST_CODE_SEARCH result comes back.
                    goSearchAlphaAnim(new BaseActivity.OnSearchClick() {
                        @Override
                        public void searchClick() {
                            CMSearchListFragment searchListFragment = CMSearchListFragment.newInstance(0, null, false, true);
                            ((BaseActivity) getActivity()).startFragmentForResultToDialogs(searchListFragment, REQUEST_CODE_SEARCH, CMDiscoverCategoryFragment.this);
                        }
                    });
                }
            });

        } else {
            setLeftBack();
            setTitle(mTitle);
        }

        // A tap on the overlay goes through selectBtn's listener, so the open/closed state and the
        // enabled guard change the same way as with a button tap.
        courselayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBtn.performClick();
            }
        });

        // The adapter and its fragment cache live on the fragment instance, so they are reused
        // when the view is created again.
        if (mAdapter == null)
            mAdapter = new MyAdapter(getChildFragmentManager());

        // 初始化ViewPager
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles every tab. In mode 0 the current tab is bold at 16 and the others are
                // 14. In mode 1 only the colour changes. Tabs that are missing are skipped.
                mCurCheckPosition = position;

                if (rbgTab != null && mAdapter != null) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (rbgTab.getTabAt(i) == null)
                            continue;
                        View view = rbgTab.getTabAt(i).findViewById(R.id.textView);
                        if (view != null && view instanceof TextView) {
                            if (mMode == 0) {
                                TextView tv = (TextView) view;
                                tv.getPaint().setFakeBoldText(mCurCheckPosition == i);
                                tv.setTextSize(mCurCheckPosition == i ? 16f : 14f);
                            } else
                                ((TextView) view).setTextColor(getResources().getColor(mCurCheckPosition == i ? R.color.theme_light : R.color.text_light));
                        }
                    }
                }

                // A page change always closes the grid. The hide animation's end listener sets it
                // to GONE and enables selectBtn again.
                if (selectBtn.isSelected()) {
                    selectBtn.setSelected(false);
                }

                hiddenGridCourse(getContext());

                if (mMode == 1 && position != 0
                        && mDialogAdapter != null && mDialogAdapter.cateDialog != null && mDialogAdapter.cateDialog.isShowing()) {
                    return;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Returns to the saved page when the view is created again, because mCurCheckPosition
        // lives on the fragment instance.
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                if (mMode == 1 && position != 0
                        && mDialogAdapter != null && mDialogAdapter.cateDialog != null && mDialogAdapter.cateDialog.isShowing()) {
                    return;
                }
            }
        });
        rbgTab.setViewPager(mViewPager);

        // Disabled until the show or hide animation ends, so quick double taps cannot start
        // overlapping animations. The selected flag records whether the grid is open.
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBtn.isSelected()) {
                    hiddenGridCourse(getContext());
                } else {
                    showGridCourse(getContext());
                }
                selectBtn.setEnabled(false);
                selectBtn.setSelected(!selectBtn.isSelected());
            }
        });

        if (mMode == 1) {
            // A single entry is just the synthetic "all" tab, so the tab row is hidden.
            if (mBlanks.size() == 1) {
                category_layout.setVisibility(View.GONE);
            } else {
                category_layout.setVisibility(View.VISIBLE);
            }
        }

        // Initial tab styling runs 200 ms after the view is set up. It uses sizes 18 and 15, while
        // onPageSelected uses 16 and 14.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rbgTab != null && mAdapter != null) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (rbgTab.getTabAt(i) == null)
                            continue;
                        View view = rbgTab.getTabAt(i).findViewById(R.id.textView);
                        if (view != null && view instanceof TextView) {
                            if (mMode == 0) {
                                TextView tv = (TextView) view;
                                tv.getPaint().setFakeBoldText(mCurCheckPosition == i);
                                tv.setTextSize(mCurCheckPosition == i ? 18f : 15f);
                            } else
                                ((TextView) view).setTextColor(getResources().getColor(mCurCheckPosition == i ? R.color.theme_light : R.color.text_light));
                        }
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the pager adapter every time the fragment resumes.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The unread-message badge exists only in the main-screen title bar.
        if (getActivity() instanceof CMMainUI) {
            updateMessageCountTag();
        }
    }

    public void updateMessageCountTag() {
        if (getView() == null)
            return;
        // The badge shows when the push-message singleton reports any unread messages.
        getView().findViewById(R.id.sessionnum).setVisibility(CMPushMsg.GetInstance().GetUnReadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * position uses dialog numbering, so it must be at least 1: position p picks child p−1 of
     * item. Example: position 3 picks child 2. Nothing is shown when item, the child or the
     * child's children are missing.
     */
    public void showChilddDialog(CMCategoryItem item, int position) {
        if (item == null) {
            return;
        }
        if (item.GetItemCount() == 0)
            return;

        if (position >= item.GetItemCount() + 1)
            return;

        item = (CMCategoryItem) item.GetItem(position - 1);

        final int nAxis = 3;

        if (item == null)
            return;

        if (item.GetItemCount() == 0)
            return;

        // Reuses the cached adapter so the child's earlier selection is kept.
        mDialogAdapter = childAdapters.get(item.GetID());

        if (mDialogAdapter == null) {
            mDialogAdapter = new DialogAdapter();
            mDialogAdapter.setData(item);
            mDialogAdapter.notifyDataSetChanged();
            childAdapters.put(item.GetID(), mDialogAdapter);
        }

        // Opens the dialog with three columns.
        DialogUtils.createRecyclerDialog(getContext(), mDialogAdapter, nAxis);

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEARCH) {
            returnAlphaAnim();
        }
        // A scan result needs a non-empty signId. The "type" extra picks the page: "project" opens
        // the comprehensive view when "operation" is true (its default) and the detail view
        // otherwise; "specialtopic" and "trainclass" open their pages for the activity ID;
        // anything else, including a missing ID, opens the sign-in info for signId.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String signId = data.getStringExtra("signId");
            if (TextUtils.isEmpty(signId))
                return;

            String studytype = data.getStringExtra("type");
            String studyid = data.getStringExtra("activityid");
            Boolean operation = data.getBooleanExtra("operation", true);

            BaseFragment fragment;
            if (!TextUtils.isEmpty(studytype) && studytype.equalsIgnoreCase("project") && !TextUtils.isEmpty(studyid)) {
                if (operation)
                    fragment = CMLearningProjectComprehensive.newInstance(studyid, "");
                else
                    fragment = CMLearningProjectDetailFragment.newInstance(studyid, "");

            } else if (!TextUtils.isEmpty(studytype) && studytype.equalsIgnoreCase("specialtopic") && !TextUtils.isEmpty(studyid))
                fragment = CMSpecialTopicDetailsFragment.newInstance(studyid, "", "", "");
            else if (!TextUtils.isEmpty(studytype) && studytype.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(studyid)) {
                fragment = CMMyTrainTabStripFragment.newInstance(studyid, 1, false);
            } else {
                fragment = CMSignInfoFragment.newInstance(signId, 1, -1);
            }
            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
        }
    }

    /**
     * Length in milliseconds of both the show and the hide animation.
     */
    int duration = 300;

    //显示gridCourse的方法
    public void showGridCourse(Context context) {
        // Setting the adapter and refreshing it each time makes the highlight match the current
        // page.
        if (cateAdapter == null) {
            cateAdapter = new CateAdapter(getContext());
        }
        gridView.setAdapter(cateAdapter);
        cateAdapter.notifyDataSetChanged();

        // The keyframes are evenly spaced. The grid falls from one screen height above, reaches
        // 10dp below its rest position at half time, and settles at 0 by 300 ms. The overlay fades
        // in to 0.9 alpha at the same time.
        ObjectAnimator animator = ObjectAnimator.ofFloat(gridView, "translationY", -CMGlobal.mHeight, CommonUtil.dip2px(context, 10f), 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(courselayout, "alpha", 0f, 0.9f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Views are made visible when the animation starts, not before, so the grid does
                // not flash at its rest position.
                courselayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                selectBtn.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.playTogether(animator, animator2);
        animatorSet.start();

    }

    //隐藏gridCourse的方法
    public void hiddenGridCourse(Context context) {
        // Keyframes 0, −height, −height: the grid is fully raised at half time and then holds
        // while the overlay fades out. Visibility changes to GONE only at the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(gridView, "translationY", 0f, -CMGlobal.mHeight, -CMGlobal.mHeight);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(courselayout, "alpha", 0.9f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gridView.setVisibility(View.GONE);
                courselayout.setVisibility(View.GONE);
                selectBtn.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.playTogether(animator, animator2);
        animatorSet.start();

    }

    /**
     * Clears the list in place and rebuilds it. If index is past the root list, the list stays
     * empty and has no synthetic entry either.
     */
    public void initBlanks() {

        if (mBlanks == null) {
            mBlanks = new ArrayList<>();
        }

        mBlanks.clear();

        CMCategory cates = CMCategory.GetInstance();

        if (index >= cates.size())
            return;

        mItem = cates.get(index);

        // Each level descends only when its index is not -1 and is within the current node's child
        // count. Otherwise the descent stops there. Example: first=1 and second=5 on a node with 3
        // children leave mItem at first-level child 1, whose children become the tabs.
        if (nFirstCateogryIndex != -1) {
            if (nFirstCateogryIndex < mItem.GetItemCount()) {
                mItem = (CMCategoryItem) mItem.GetItem(nFirstCateogryIndex);
                // The third level is tried only after the second level succeeds.
                if (nSecondCateogryIndex != -1)
                    if (nSecondCateogryIndex < mItem.GetItemCount()) {
                        mItem = (CMCategoryItem) mItem.GetItem(nSecondCateogryIndex);

                        if (nThirdCateogryIndex != -1)
                            if (nThirdCateogryIndex < mItem.GetItemCount()) {
                                mItem = (CMCategoryItem) mItem.GetItem(nThirdCateogryIndex);
                            }
                    }
            }
        }
        CMCategoryItem itemNew;
        // The synthetic first tab is "recommend" in mode 0, and "all" with mID in any other mode.
        if (mMode == 0) {
            itemNew = new CMCategoryItem();
            itemNew.SetTitle(getString(R.string.topic_referer));
            itemNew.SetType("recommend");
            itemNew.SetID("recommend");
        } else {
            itemNew = new CMCategoryItem();
            itemNew.SetTitle(getString(R.string.all));
            itemNew.SetType("all");
            itemNew.SetID(mID);
        }
        mBlanks.add(itemNew);

        // Children are added after the synthetic entry, so tab i ≥ 1 is child i−1.
        if (mItem != null) {
            for (int i = 0; i < mItem.GetItemCount(); i++) {
                CMCategoryItem item = (CMCategoryItem) mItem.GetItem(i);
                mBlanks.add(item);
            }
        }
    }

}
