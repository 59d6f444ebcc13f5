/*
 * Shows one category, picked by index from the CMCategory singleton, as a tabbed pager of inner
 * list fragments, with a search menu and a bottom grid of sub-categories that expands and
 * collapses through a height animation. MyAdapter builds the page fragments lazily and caches
 * them. onResume registers each cached page as an AppBarLayout offset listener and onDestroyView
 * removes the same instances. CateAdapter supplies the grid's collapsed and expanded heights, and
 * performAnimate moves between them through ViewWrapper. A fragment result with request code 2
 * opens a sign-info screen.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.AppBarStateChangeListener;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程集合容器界面
 */

public class CMBrowserCourseFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {

    /**
     * Stores the category index under "index" and the string under "string". Only "index" is read
     * back, in onCreate.
     */
    public static CMBrowserCourseFragment newInstance(int index, String s) {
        CMBrowserCourseFragment fragment = new CMBrowserCourseFragment();
        Bundle bd = new Bundle();
        bd.putInt("index", index);
        bd.putString("string", s);
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * Tab titles come from R.array.tab_news when the category type contains "news", otherwise from
     * R.array.tab_course. Pages are cached in mFragments by position.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        List<Integer> titleList = null;
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        String[] titleTag = null;

        public MyAdapter
                (FragmentManager fm) {
            super(fm);
            // The constructor reads mItem, so mItem must be resolved before the adapter is built,
            // as onActivityCreated does. titleTag always comes from tab_course_tag and is indexed
            // per non-news page, so it needs at least as many entries as tab_course.
            titleList = new ArrayList<Integer>();
            TypedArray typedArray;
            if (mItem.GetType().contains("news")) {
                typedArray = getResources().obtainTypedArray(R.array.tab_news);
            } else {
                typedArray = getResources().obtainTypedArray(R.array.tab_course);
            }
            int amount = typedArray.length();
            for (int i = 0; i < amount; i++) {
                // Stores resource ids, with 0 for entries that are not resources. getPageTitle
                // resolves them with getString.
                titleList.add(typedArray.getResourceId(i, 0));
            }
            typedArray.recycle();
            titleTag = getResources().getStringArray(R.array.tab_course_tag);
        }

        /**
         * News types get a plain inner fragment. Other types get an ordered one that carries the
         * tag for this tab. Both pass this fragment, the type, "all" and the index.
         */
        private CMBrowserNewFragment.CMBrowserInnerFragment newItem(int position) {
            CMBrowserNewFragment.CMBrowserInnerFragment frag;
            if (mItem.GetType().contains("news")) {
                frag = CMBrowserNewFragment.CMBrowserInnerFragment
                        .newInstance(CMBrowserCourseFragment.this, mItem.GetType(), "all",
                                index);
            } else {
                frag = CMBrowserNewFragment.CMBrowserInnerFragment
                        .newInstanceOrder(CMBrowserCourseFragment.this, mItem.GetType(), "all",
                                index, titleTag[position]);
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ft = null;
            // Returns the cached page when there is one. Otherwise the list is padded with nulls
            // until the position exists. For example, size 1 and position 3 add nulls at 1, 2 and
            // 3, and then slot 3 is filled. Because of this cache, onResume and onDestroyView see
            // the same instances, so the listeners removed are the ones that were added.
            if (mFragments.size() > position) {
                ft = mFragments.get(position);
                if (ft != null) {
                    return ft;
                }
            }
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            CMBrowserNewFragment.CMBrowserInnerFragment frag = newItem(position);
            mFragments.set(position, frag);
            return frag;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates, so the page stays in mFragments for later getItem calls.
            super.destroyItem(container, position, object);
        }
    }

    private MyAdapter mAdapter = null;
    CMCategoryItem mItem = null;
    private int index;

    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;

    /**
     * 获取底部view
     */
    CateAdapter cateAdapter = null;
    LinearLayout moreLayout = null, cateLayout = null;

    AppBarLayout mAppBarLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMCategory mCategory = CMCategory.GetInstance();
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index");
        }
        // index stays 0 when there are no arguments.
        mItem = mCategory.get(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_browser_course, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button is added only when the host activity is not CMMainUI.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }
        if (mItem == null) {
            CMCategory mCategory = CMCategory.GetInstance();
            mItem = mCategory.get(index);
        }
        // Built once per fragment instance. onDestroyView does not clear it, so a recreated view
        // reuses the same pages.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        setTitle(mItem.GetTitle());
        if (getActivity() instanceof CMMainUI) {
            // Under CMMainUI the title bar is padded by the status bar height, and a placeholder
            // of that height is shown only while the app bar is collapsed. Intermediate states
            // leave its visibility unchanged.
            getView().findViewById(R.id.titleLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
            getView().findViewById(R.id.statusHolderView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity());
            AppBarLayout appBarLayout = (AppBarLayout)getView().findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    switch (state) {
                        case EXPANDED:
                            getView().findViewById(R.id.statusHolderView).setVisibility(View.GONE);
                            break;
                        case COLLAPSED:
                            getView().findViewById(R.id.statusHolderView).setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        mAppBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);

        setMenu(R.menu.menu_search);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_search) {
                    CMSearchListFragment fragment;
                    String CID = null;
                    // CID is always null here. News types search with mode 5 and other types with
                    // mode 0. The listener returns true for every menu item.
                    if (mItem.GetType().contains("news")) {
                        fragment = CMSearchListFragment.newInstance(5, CID, false, 5);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    } else {
                        fragment = CMSearchListFragment.newInstance(0, CID, false, 0);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                }
                return true;
            }
        });
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerCourse);
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        rbgTab.setViewPager(mViewPager);
        // News categories hide the tab strip, but the pager stays attached to it.
        if (mItem.GetType().contains("news")) {
            rbgTab.setVisibility(View.GONE);
        }

        /**
         * 初始化底部更多
         */
        moreLayout = (LinearLayout) getView().findViewById(R.id.bottomLayout);
        cateLayout = (LinearLayout) getView().findViewById(R.id.cateLayout);
        gridView = (GridView) getView().findViewById(R.id.gridView);
        cateAdapter = new CateAdapter(getActivity());
        gridView.setAdapter(cateAdapter);
        // getMinViewHeight clears cateAdapter.spread when every row fits, so it must run before
        // the spread check below decides whether "more" is shown.
        gridView.getLayoutParams().height = cateAdapter.getMinViewHeight();
        // getCount returns 0 only when the category has no sub-items, and in that case the whole
        // grid section is hidden.
        if (cateAdapter.getCount() == 0) {
            cateLayout.setVisibility(View.GONE);
        } else {
            cateLayout.setVisibility(View.VISIBLE);
        }
        if (cateAdapter.spread) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state records whether the grid is open. Expanding sets isSpread
                // before animating so that all cells are laid out while the grid grows. Collapsing
                // leaves isSpread true until the animation ends, so the extra cells stay visible
                // while the grid shrinks.
                if (!moreLayout.isSelected()) {
                    moreLayout.setSelected(true);
                    // 向下展开
                    cateAdapter.isSpread = true;
                    cateAdapter.notifyDataSetChanged();
                    performAnimate(cateAdapter.getMaxViewHeight(), gridView);
                } else {
                    // 闭合
                    performAnimate(cateAdapter.getMinViewHeight(), gridView);
                    moreLayout.setSelected(false);
                }
            }
        });
    }

    private void performAnimate(final int toHeight,final View target) {
        // ObjectAnimator reaches getHeight and setHeight on the wrapper by property name. It
        // animates from the current layout-param height to toHeight over 500 ms. Each frame writes
        // the layout height and requests a layout.
        ObjectAnimator animator = ObjectAnimator.ofInt(new ViewWrapper(target), "height",
                target.getLayoutParams().height, toHeight).setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // 动画期间禁止点击
                moreLayout.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The label and data are chosen from the selected state at the end. When
                // collapsed, the adapter goes back to its 12-cell cap.
                if (moreLayout.isSelected()) {
                    ((TextView) moreLayout.getChildAt(0)).setText(R.string.cate_put);
                } else {
                    // 收起后恢复折叠数据
                    cateAdapter.isSpread = false;
                    cateAdapter.notifyDataSetChanged();
                    ((TextView) moreLayout.getChildAt(0)).setText(R.string.cate_more);
                }
                moreLayout.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 取消时直接设为目标高度
                moreLayout.setEnabled(true);
                // Android animators also call onAnimationEnd after onAnimationCancel, so the label
                // and adapter updates still run after a cancel.
                target.getLayoutParams().height = toHeight;
                target.requestLayout();
            }
        });
        animator.start();
    }


    GridView gridView;

    /**
     * Lays out sub-categories in DEF_COL columns and pads the last row with blank cells.
     * Collapsed, it shows at most DEF_ROW by DEF_COL cells.
     */
    public class CateAdapter extends BaseAdapter {
        public final static int DEF_ROW = 4;
        public final static int DEF_COL = 3;

        /**
         * Decides whether the "more" control is shown. It starts true and getMinViewHeight clears
         * it when all rows fit within DEF_ROW.
         */
        private boolean spread;

        int defaultHeight = 0;

        /**
         * When false, getCount is capped at 12 cells. When true, every row is returned.
         */
        boolean isSpread = false;

        public
        CateAdapter(Context ctx) {
            spread = true;
            defaultHeight = ctx.getResources().getDimensionPixelOffset(R.dimen.li_course_cate_height);
        }

        @Override
        public int getCount() {
            int count = mItem.GetItemCount();
            // Example: 14 items collapsed gives 12. Expanded, 14/3 is 4 remainder 2, so 5 rows and
            // 15 cells, with the last cell blank. 7 items give 9 cells in either state.
            if (!isSpread && count > 12) {
                return 12;
            }
            int t = count / DEF_COL;
            if (count % DEF_COL > 0) {
                t++;
            }
            return t * DEF_COL;
        }

        @Override
        public Object getItem(int position) {
            return mItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View ret = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                ret = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.li_course_cate_normal, parent, false);
                holder.line = ret.findViewById(androidx.media.R.id.line1);
                holder.textView = (TextView) ret.findViewById(R.id.textView);
                ret.setTag(holder);
            } else {
                holder = (ViewHolder) ret.getTag();
            }
            // Positions at or past the real item count are padding cells and are shown blank and
            // disabled.
            if (position < mItem.GetItemCount()) {
                CMCategoryItem item = (CMCategoryItem) getItem(position);
                holder.textView.setText(item.GetTitle());
                ret.setEnabled(true);
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMCategoryItem item = (CMCategoryItem) getItem(position);
                        if (item == null) {
                            return;
                        }
                        // Opens the detail screen with the category index and the tapped sub-item
                        // position.
                        CMBrowserCourseDetailFragment fragment = CMBrowserCourseDetailFragment.newInstance(index, position);
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    }
                });
            } else {
                holder.textView.setText("");
                ret.setEnabled(false);
            }
            // The divider is hidden on the last column, at positions 2, 5, 8 and so on.
            if ((position + 1) % DEF_COL == 0) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return ret;
        }

        /**
         * Rows equal count/3 rounded up. Up to 4 rows returns the exact height and clears spread.
         * More rows are capped at 4 rows. Example: 10 items give 4 rows (4h, spread false), and 14
         * items give 5 rows, capped at 4h.
         */
        public int getMinViewHeight() {
            int count = mItem.GetItemCount();
            int t = count / DEF_COL;
            if (count % DEF_COL != 0) {
                t++;
            }
            if (t <= DEF_ROW) {
                spread = false;
                return t * defaultHeight;
            } else {
                return defaultHeight * DEF_ROW;
            }
        }

        public int getMaxViewHeight() {
            // Uses getCount, so the result depends on isSpread. The click handler sets isSpread
            // first, so 14 items give 15 cells, 5 rows and 5 times the row height.
            int count = getCount();
            int t = count / DEF_COL;
            if (count % DEF_COL != 0) {
                t++;
            }
            return t * defaultHeight;
        }
    }

    public static class ViewHolder {
        TextView textView = null;
        View line = null;
    }

    /**
     * Exposes the layout-param width and height as getter/setter pairs so that ObjectAnimator can
     * drive "height". View.getHeight is the measured height and has no matching setter.
     */
    private static class ViewWrapper {
        private View mWrapper = null;

        public ViewWrapper(View view) {
            mWrapper = view;
        }

        public int getWidth() {
            return mWrapper.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mWrapper.getLayoutParams().width = width;
            mWrapper.requestLayout();
        }

        public int getHeight() {
            return mWrapper.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mWrapper.getLayoutParams().height = height;
            mWrapper.requestLayout();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // getItem builds any page not yet cached. The cast requires each inner fragment to
        // implement AppBarLayout.OnOffsetChangedListener.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAppBarLayout.addOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment)mAdapter.getItem(i));
        }
    }

    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            // Detaches the adapter before unregistering the cached pages, which were registered in
            // onResume.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAppBarLayout.removeOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment)mAdapter.getItem(i));
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK is handled. A null or empty "signId" is ignored, and
        // otherwise CMSignInfoFragment opens with that id, 1 and -1.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String signId = data.getStringExtra("signId");
            if (signId == null || signId.length() == 0) {
                return;
            }
            CMSignInfoFragment fragment = CMSignInfoFragment.newInstance(signId, 1, -1);
            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
        }
    }
}
