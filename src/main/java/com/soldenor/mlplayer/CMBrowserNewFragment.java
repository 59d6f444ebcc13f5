/*
 * Shows one content category as swipeable tabbed list pages, and turns the result of a QR scan
 * into a details screen. The outer fragment reads a category index, an optional child index and a
 * title from its arguments, resolves a CMCategoryItem from the CMCategory singleton, then sets up
 * the toolbar and a ViewPager. Its adapter makes one inner list page per front child item, or a
 * single page when the index is -2. Each inner page owns a BrowserAdapter that creates a CMBrowser
 * request handler on its first load, and OnUpdateDataFinish ends the list's loading state and
 * redraws it. The adapter holds its page weakly and uses it to load data and to pick the
 * navigation mode when an item is tapped.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMBrowserNewFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {
    /**
     * Created once in onActivityCreated and kept when the view is destroyed, because onDestroyView
     * only detaches it from the pager; its cached pages are reused.
     */
    private MyAdapter mAdapter = null;
    /**
     * Category node whose child items become the pages. It is set in onCreate and resolved again
     * in onActivityCreated when a child index is given.
     */
    CMCategoryItem mItem;
    /**
     * Title from the arguments. It is the toolbar title when index is -2; otherwise, whether it
     * contains "course" chooses the toolbar menu.
     */
    private String string = "";
    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;
    /**
     * Set by an inner page from setUserVisibleHint when that page becomes visible.
     */
    public BaseFragment currentInnerFragment = null;
    /**
     * Category position in CMCategory; the value -2 skips the category lookup everywhere in this
     * file.
     */
    private int index = 0;
    /**
     * -1 means no child category was given, which is the default when the argument is absent.
     */
    int childIndex = -1;


    public CMBrowserNewFragment() {
        mItem = null;
    }

    /**
     * No child index is stored, so onCreate falls back to -1 for it.
     */
    public static CMBrowserNewFragment newInstance(int category, String title) {
        CMBrowserNewFragment f = new CMBrowserNewFragment();

        // Supply title input as an argument.
        final Bundle args = new Bundle();
        args.putInt("index", category);
        args.putString("string", title);
        f.setArguments(args);
        return f;
    }

    public static CMBrowserNewFragment newInstance(int category, int childCategory, String title) {
        CMBrowserNewFragment f = new CMBrowserNewFragment();

        // Supply title input as an argument.
        final Bundle args = new Bundle();
        args.putInt("index", category);
        args.putInt("childIndex", childCategory);
        args.putString("string", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CMCategory category = CMCategory.GetInstance();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            string = bundle.getString("string");
            index = bundle.getInt("index");
            // Defaults to -1 for fragments built by the two-argument factory.
            childIndex = bundle.getInt("childIndex", -1);
        }

        // Starts with an empty item, so the -2 path and a missing parent in the child path never
        // leave mItem null.
        mItem = new CMCategoryItem();
        if (childIndex == -1) {

            if (index != -2) {

                // A failed lookup leaves mItem null, and onActivityCreated then skips all view
                // setup.
                mItem = category.get(index);
                if (mItem == null)
                    return;
            }
        } else {
            // Child case: mItem becomes the child at childIndex of the category at index; if the
            // parent is missing, the empty item stays.
            CMCategoryItem item = category.get(index);
            if (item != null) {
                mItem = (CMCategoryItem) item.GetItem(childIndex);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_browser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stops before any toolbar, pager or adapter setup when a top-level category could not be
        // found.
        if (index != -2 && childIndex == -1 && mItem == null && CMCategory.GetInstance().get(index) == null) {

            return;
        }
        // Resolves the child item again from the current CMCategory data, replacing what onCreate
        // stored.
        if (childIndex != -1) {
            CMCategoryItem item = CMCategory.GetInstance().get(index);
            if (item != null) {
                mItem = (CMCategoryItem) item.GetItem(childIndex);
            }

        }

        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }

        // Inside CMMainUI the left toolbar button shows the user's head image; in any other
        // activity it is a back button.
        if (getActivity() instanceof CMMainUI) {
            CMMyInfo info = CMMyInfo.GetInstance();
            Uri headUri = Uri.parse(info.GetHeadimage());
            setLeftNaviImg(headUri);
        } else {
            setLeftBack();
        }

        // The -2 page gets only the argument title and no menu. Other pages take the item's title
        // and a menu whose kind depends on the argument string.
        if (index == -2) {
            setTitle(string);
        } else {
            setTitle(mItem.GetTitle());

            if (string.contains("course")) {
                setMenu(R.menu.menu_browser_course);
            } else {
                setMenu(R.menu.menu_search);
            }

            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_qrcode:

                            // The listener is registered before the scanner starts, so the
                            // activity can hand the result for request code 2 back to
                            // onFragmentResult.
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("mode", 0);
                            intent.putExtras(bundle);
                            ((BaseActivity) getActivity()).setmFragListener(CMBrowserNewFragment.this);
                            ((BaseActivity) getActivity()).startActivityForResult(intent, 2);
                            break;
                        case R.id.menu_search:
                            // Here the choice depends on the item's type, not on the argument
                            // string used to pick the menu. Each branch opens the search list with
                            // its own numbers and clears the detail stack first.
                            if (mItem.GetType().equals("course")) {
                                CMSearchListFragment searchFrag = CMSearchListFragment.newInstance(0, null, false, 0);
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(searchFrag);
                            } else {
                                CMSearchListFragment searchFrag = CMSearchListFragment.newInstance(5, null, false, 5);
                                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(searchFrag);
                            }

                            break;
                    }

                    // Reports the click as handled for every menu id, including ones not matched
                    // above.
                    return true;
                }
            });
        }

        mViewPager = getView().findViewById(R.id.contentViewPagerCourse);
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        rbgTab.setViewPager(mViewPager);

        // Tabs are hidden when there is at most one page; for example, a category with one front
        // child gives getCount 1 and no tab strip.
        if (index == -2 || mAdapter.getCount() < 2) {
            rbgTab.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CMGeneral pGen = new CMGeneral();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so the pager drops it; the adapter itself stays in mAdapter for the
        // next view.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only answers the scan request (code 2) when it ended with RESULT_OK.
        if (requestCode != 2 || resultCode != Activity.RESULT_OK)
            return;

        String signId = data.getStringExtra("signId");
        // A scan without a sign id, or with an empty one, opens nothing.
        if (signId == null || signId.length() == 0)
            return;

        String type = data.getStringExtra("type");

        String appid = data.getStringExtra("activityid");

        // Defaults to true, so a project result without an "operation" extra opens the
        // comprehensive project page.
        Boolean score = data.getBooleanExtra("operation", true);


        /*
         * type为project且带activityid时进入项目页面
         * type为trainclass且带activityid时进入培训班
         * type为specialtopic且带activityid时进入专题
         * 其他情况进入签到信息
         */

        BaseFragment frag = null;
        // Types are compared ignoring case, and each branch also needs an activity id. For
        // example, type "TrainClass" with an empty activityid falls through to the sign-info page.
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("project") && !TextUtils.isEmpty(appid)) {
            if (score) {
                //综合
                frag = CMLearningProjectComprehensive.newInstance(appid, "");
            }
            else {
                frag = CMLearningProjectDetailFragment.newInstance(appid, "");
            }
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("trainclass") && !TextUtils.isEmpty(appid)) {
            //培训班
            frag = CMMyTrainTabStripFragment.newInstance(appid, 1, false);
        } else if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("specialtopic") && !TextUtils.isEmpty(appid)) {
            frag = CMSpecialTopicDetailsFragment.newInstance(appid, "", "", "");
        } else {
            frag = CMSignInfoFragment.newInstance(signId, 1, -1);
        }

        ((BaseActivity) getActivity()).PushFragmentToDetails(frag);
    }

    /**
     * Builds each page on first request and keeps it in mFragments by position.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        private Fragment newItem(int position) {
            // The single -2 page lists courses with an empty id, which makes LoadData call
            // RequestPisitionCourse.
            if (index == -2) {
                return CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, "course", "", index);
            } else {
                CMCategoryItem item = (CMCategoryItem) mItem.GetItem(position);
                // The child whose ID is "11" becomes a train list page instead of a browser list.
                if (item != null && item.GetID().equals("11")) {
                    return CMMyTrainListFragment.newInstance(1);
                }

                String strID = item.GetID();
                // The page gets the parent category's type and the child's own id.
                return CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, mItem.GetType(), strID, index);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (index == -2) {
                return "";
            }
            // Tab titles come from the same child item that built the page at that position.
            CMCategoryItem item = (CMCategoryItem) mItem.GetItem(position);
            return item.GetTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page when one exists at this position.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads the list with nulls so set(position) works; for example, size 1 and position 3
            // add nulls at 1, 2 and 3.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);

            return f;
        }

        @Override
        public int getCount() {
            if (index == -2) {
                return 1;
            } else {
                // Only front child items become pages.
                return mItem.FrontChildItemCount();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * One list page of the browser. It loads its items through a CMBrowser stored in its adapter,
     * and its arguments choose the type, id, order and mode.
     */
    public static class CMBrowserInnerFragment extends com.soldenor.mlplayer.PageFragment implements IMCommon.IMUpdateDataListener, AppBarLayout.OnOffsetChangedListener {
        private XRecyclerView mlistView = null;
        private BrowserAdapter mAdapter = null;
        private String mType = new String(), mID = new String();
        private CMBrowser mBrowser = null;
        /**
         * True while a first load is still owed. It is cleared when a load is scheduled or
         * finishes, and set again by onSelected when the view is missing or the list already has
         * rows.
         */
        boolean mNeedLoad = true;

        int index = 0;
        /**
         * 1 for pages built by the five-argument factory; it switches LoadData to RequestTrain and
         * makes item taps pass true.
         */
        private int mMode = 0;
        /**
         * Optional sort order; only newInstanceOrder stores it.
         */
        String mOrder = null;

        public CMBrowserInnerFragment() {
        }

        @SuppressLint("all")
        public CMBrowserInnerFragment(BaseFragment parent) {
            super(parent);
        }

        public static CMBrowserInnerFragment newInstance(BaseFragment parent, String type, String id, int index) {
            CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);

            // Supply index input as an argument.
            final Bundle args = new Bundle();
            args.putString("type", type);
            args.putString("id", id);
            args.putInt("mode", 0);
            args.putInt("index", index);
            f.setArguments(args);

            return f;
        }

        public static CMBrowserInnerFragment newInstanceOrder(BaseFragment parent, String type, String id, int index, String order) {
            CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);

            // Supply index input as an argument.
            final Bundle args = new Bundle();
            args.putString("type", type);
            args.putString("id", id);
            args.putInt("mode", 0);
            args.putInt("index", index);
            args.putString("order", order);
            f.setArguments(args);

            return f;
        }

        /**
         * Always stores mode 1; the mode parameter itself is not read.
         */
        public static CMBrowserInnerFragment newInstance(BaseFragment parent, String type, String id, int index, int mode) {
            CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);

            // Supply index input as an argument.
            final Bundle args = new Bundle();
            args.putString("type", type);
            args.putString("id", id);
            args.putInt("mode", 1);
            args.putInt("index", index);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final Bundle bundle = getArguments();
            if (bundle != null) {
                mType = bundle.getString("type");
                // Shortens the type: anything containing "course" becomes "course", for example
                // "mycourse". Otherwise, anything containing "news" becomes "news". "course" is
                // checked first, so a type containing both becomes "course".
                if (mType.contains("course")) {
                    mType = "course";
                } else if (mType.contains("news")) {
                    mType = "news";
                }
                mID = bundle.getString("id");
                index = bundle.getInt("index");
                mOrder = bundle.getString("order");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list, container, false);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            // A visible page registers itself with the outer fragment and resumes its adapter's
            // scrolling; a hidden page cancels it.
            if (isVisibleToUser) {
                if (getParentFragment() != null && getParentFragment() instanceof CMBrowserNewFragment) {
                    ((CMBrowserNewFragment) getParentFragment()).currentInnerFragment = this;
                }

                if (mAdapter != null) {
                    mAdapter.startScroll();
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.cancelScroll();
                }
            }
        }

        @Override
        public void selectFirstOfList() {
            super.selectFirstOfList();

            // Scrolls only when the list exists and has items.
            if (mlistView != null && mlistView.getItemCount() > 0) {
                mlistView.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onDestroyView() {
            // Cancels pending requests on both the page's and the adapter's handler before the
            // view goes.
            if (mBrowser != null) {
                mBrowser.Cancel();
            }
            if (mAdapter.mContenthandler != null) {
                mAdapter.mContenthandler.Cancel();
            }

            if (mlistView != null) {
                mlistView.setAdapter(null);
                mlistView = null;
            }


            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            if (mAdapter != null) {
                mAdapter.cancelScroll();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Mode is read here from the arguments, not in onCreate.
            mMode = getArguments().getInt("mode", 0);
            mlistView = (XRecyclerView) getView().findViewById(R.id.list);


            // The adapter is reused when the view is recreated, so rows loaded before stay in it.
            if (mAdapter == null) {
                mAdapter = new BrowserAdapter(getActivity(), mType, this);
            }
            mlistView.setAdapter(mAdapter);
            mlistView.setmIXListViewListener(mAdapter);
            mlistView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mlistView.setItemAnimator(new DefaultItemAnimator());

            // The first load is posted to the view's queue, so it runs after this setup returns.
            // The -2 page starts with isRefresh true; category pages start with false.
            if (mAdapter.getItemCount() == 0 && mNeedLoad == true) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (index == -2) {
                            mAdapter.isRefresh = true;
                        } else {
                            mAdapter.isRefresh = false;
                        }
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }
        }

        @Override
        protected void emptyRefresh() {
            super.emptyRefresh();

            mlistView.refreshData();
        }

        public void LoadData(boolean isRefresh) {

            // The handler is created on the first load and kept in the adapter, where onLoadMore
            // and hasMore use it; the listener is set again on every call.
            if (mAdapter.mContenthandler == null)
                mAdapter.mContenthandler = new CMBrowser(this);

            mAdapter.mContenthandler.SetListener(this, null);

            mBrowser = (CMBrowser) mAdapter.mContenthandler;

            // A non-refresh load sets request type 1; mode 1 below then overrides it with 0.
            if (!isRefresh)
                mBrowser.SetRequestType(1);

            // Order of choice: mode 1 requests training data; otherwise an empty id requests
            // position courses, a non-empty order requests ordered data, and anything else
            // requests plain data.
            if (mMode == 1) {
                mBrowser.SetRequestType(0);
                mBrowser.RequestTrain(mType, mID);
            } else if (mID.equals("")) {
                mBrowser.RequestPisitionCourse();
            } else {
                if (mOrder == null || mOrder.length() == 0) {
                    mBrowser.Request(mType, mID);
                } else {
                    mBrowser.RequestOrderBy(mType, mID, mOrder);
                }
            }

            if (!isRefresh)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnUpdateDataFinish(int statusCode) {
            // Results that arrive after the view is gone are ignored.
            if (getView() == null)
                return;

            cancelWait();

            mlistView.finishLoad(statusCode);
            mAdapter.notifyDataSetChanged();
            mAdapter.startScroll();

            // The first load is done, so leaving and reselecting the page does not trigger it
            // again.
            mNeedLoad = false;

            showCallbackMsg(statusCode);
        }

        @Override
        public void OnUpdateDataProgress(int len) {

        }

        @Override
        protected void onSelected() {
            // With no view, or rows already present, it only marks the load as owed. Otherwise it
            // schedules the same first refresh as onActivityCreated.
            if (getView() == null || mAdapter.getItemCount() != 0) {
                mNeedLoad = true;
            } else {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed between posting and running.
                        if (getView() == null)
                            return;

                        if (index == -2) {
                            mAdapter.isRefresh = true;
                        } else {
                            mAdapter.isRefresh = false;
                        }
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Does nothing beyond this check.
            if (getView() == null)
                return;

        }


    }

    /**
     * Rows of one inner page; it is also that list's refresh and load-more listener, and it shares
     * its content handler with the page.
     */
    public static class BrowserAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {
        /**
         * Starts at -1 and is changed only through SetCurPos.
         */
        private int mCurPos = -1;
        View mHead = null;
        ViewPagerCustom mFlipper = null;
        TextView mHeadTitle = null;
        RadioGroup mHeadRadio = null;
        String mStype = new String();
        /**
         * Weak link to the owning page; get() is dereferenced directly in the methods below.
         */
        WeakReference<CMBrowserInnerFragment> fragWeak = null;
        /**
         * Passed to LoadData on the next refresh and set to true after each one.
         */
        public boolean isRefresh = false;

        public BrowserAdapter(Context c, String type, CMBrowserInnerFragment frag) {
            super(c);

            mStype = type;
            fragWeak = new WeakReference<CMBrowserInnerFragment>(frag);
        }

        public void SetCurPos(int curPos) {
            mCurPos = curPos;
        }

        public int GetCurPos() {
            return mCurPos;
        }

        @Override
        public void SelectItem(TBrowserItem item) {
            if (item == null) {
                return;
            }
            // A course item with model 0 opens course info; any other item goes through
            // CMGlobal.NavgateItem. Both pass true when the page's mode is 1.
            if (item.GetFlag().equals("course") && item.GetModel() == 0) {
                CMCourseInfoFragment courseInfoFragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel(), fragWeak.get().mMode == 1 ? true : false);
                ((BaseActivity) mContext).PushFragmentToDetails(courseInfoFragment);
            } else {
                CMGlobal.getInstance().NavgateItem(mContext, item, -1, fragWeak.get().mMode == 1 ? true : false);
            }
        }

        @Override
        public void onRefresh() {
            // Only the first refresh can pass false. For example, a category page's first load
            // passes false and adds request type 1, and every later pull-to-refresh passes true.
            fragWeak.get().LoadData(isRefresh);
            isRefresh = true;

        }

        @Override
        public void onLoadMore() {
            // Load-more only works once a first load has created the handler.
            if (mContenthandler != null) {
                ((CMBrowser) mContenthandler).RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            // False before the first load, and once the handler reports its end.
            return (mContenthandler != null && !mContenthandler.IsEnd());
        }

    }
}
