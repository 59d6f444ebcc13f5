/*
 * Shows courses in a tabbed pager with one CMCourseByFlagInnerFragment page per title in
 * course_finishandonfinish. MyAdapter gives page 0 the id "nofinish" and the other pages
 * "finished", unless the id is "recommended". Each page owns a BrowserAdapter: a pull-to-refresh
 * calls onRefresh, which calls LoadData, which sends a CMBrowser request. The result comes back to
 * the page's OnUpdateDataFinish. The filter pop-up sets FilterFlag on the outer fragment; LoadData
 * reads it to request "optional" or "necessary" courses, and a filter click refreshes the current
 * page.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CMCourseByFlagFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * One pager page. It reads type, id and order from its arguments and loads through a CMBrowser
     * that it shares with its BrowserAdapter.
     */
    public static class CMCourseByFlagInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener
    {
        private XRecyclerView mlistView = null;
        private BrowserAdapter mAdapter = null;
        private String mType = new String();
        private String mID = new String();
        String mOrder = null;
        /**
         * True means the next onActivityCreated should start a refresh. onSelected sets it when
         * the page has no view yet and clears it when it can refresh at once.
         */
        boolean mNeedLoad = true;
        private CMBrowser mBrowser = null;

        /**
         * basef goes to the PageFragment constructor; the strings travel in the arguments bundle
         * so onCreate can read them back.
         */
        public static CMCourseByFlagInnerFragment newInstance(final BaseFragment basef , final String type, final String id, final String order) {
            final CMCourseByFlagInnerFragment fragment = new CMCourseByFlagInnerFragment(basef);
            final Bundle b = new Bundle();
            b.putString("type", type);
            b.putString("id", id);
            b.putString("order", order);
            fragment.setArguments(b);
            return fragment;
        }
        /**
         * The fragment framework needs a public no-argument constructor to recreate the page.
         */
        public CMCourseByFlagInnerFragment(){}
        @SuppressLint("all")
        public CMCourseByFlagInnerFragment(BaseFragment baseFragment) {
            super(baseFragment);
        }
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments, mType and mID stay empty strings and mOrder stays null.
            final Bundle b = getArguments();
            if (b != null) {
                mType = b.getString("type");
                mID = b.getString("id");
                mOrder = b.getString("order");
            }
        }
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list, container, false);
        }
        @Override
        public void selectFirstOfList() {
            super.selectFirstOfList();
            // Scrolls to the top only when the list exists and has items.
            if ( mlistView != null && mlistView.getItemCount() > 0) {
                mlistView.smoothScrollToPosition(0);
            }
        }
        @Override
        public void onDestroyView() {
            // After LoadData, mBrowser and mAdapter.mContenthandler refer to the same object, so
            // Cancel can reach it twice. mAdapter is created in onActivityCreated and is expected
            // to exist here.
            if ( mBrowser != null) {
                mBrowser.Cancel();
            }
            if ( mAdapter.mContenthandler != null) {
                mAdapter.mContenthandler.Cancel();
            }
            if ( mlistView != null) {
                mlistView.setAdapter(null);
                mlistView = null;
            }
            super.onDestroyView();
        }
        @Override
        public void onResume() {
            super.onResume();
            if ( mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        @Override
        public void onPause() {
            super.onPause();
            if ( mAdapter != null) {
                mAdapter.cancelScroll();
            }
        }
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            mlistView = (XRecyclerView) getView().findViewById(R.id.list);

            // The adapter outlives view recreation and holds only a weak reference back to this
            // page.
            if (mAdapter == null) {
                mAdapter = new BrowserAdapter(getActivity(), mType,CMCourseByFlagInnerFragment.this);
            }
            mlistView.setAdapter(mAdapter);
            // The adapter also serves as the list's refresh and load-more listener.
            mlistView.setmIXListViewListener(mAdapter);
            mlistView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mlistView.setItemAnimator(new DefaultItemAnimator());
            // The post runs the refresh after the current layout pass. With isRefresh false, the
            // first LoadData sets request type 1 and redraws immediately.
            if (mNeedLoad) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.isRefresh = false;
                        // The view may have been destroyed before the posted task runs.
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

        @Override
        protected void setStatusBar() {
            StatusBarUtil.setTranslucent(getActivity(), 0,false);
        }
        public void LoadData(boolean isRefresh)
        {
            // The handler is created once per adapter. The listener is reset on every call so that
            // results always reach this page's OnUpdateDataFinish.
            if ( mAdapter.mContenthandler == null)
            {
                mAdapter.mContenthandler = new CMBrowser(CMCourseByFlagInnerFragment.this);
            }
            mAdapter.mContenthandler.SetListener(CMCourseByFlagInnerFragment.this, null);
            mBrowser = (CMBrowser) mAdapter.mContenthandler;
            // On the first load the request type is set to 1; on later refreshes the type is left
            // as it was.
            if ( !isRefresh) {
                mBrowser.SetRequestType(1);
            }

            // For example, a page with id "nofinish" under a parent whose FilterFlag equals
            // elective_task calls RequestOrderByFilter(type, "nofinish", order, "optional"). A
            // "recommended" page uses RequestOrderBy.
            if (getParentFragment() instanceof CMCourseByFlagFragment && (mID.equalsIgnoreCase("nofinish") || mID.equalsIgnoreCase("finished"))) {
                mBrowser.RequestOrderByFilter(mType, mID, mOrder, ((CMCourseByFlagFragment) getParentFragment()).FilterFlag == R.string.elective_task ? "optional" : "necessary");
            }else
                mBrowser.RequestOrderBy(mType, mID, mOrder);

            // Only the first load redraws here; refreshes wait for the result.
            if( !isRefresh)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnUpdateDataProgress(int value)
        {
        }

        @Override
        public void OnUpdateDataFinish(int nRetCode)
        {
            // A result that arrives after the view is gone is ignored.
            if (getView() == null )
                return;
            cancelWait();
            // The return code is passed to the list so it can end its loading state.
            mlistView.finishLoad(nRetCode);
            mAdapter.notifyDataSetChanged();
            mAdapter.startScroll();
            showCallbackMsg(nRetCode);
        }

        @Override
        protected void onSelected() {
            if ( getView() != null) {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null )
                            return;
                        mAdapter.isRefresh = false;
                        if (mlistView != null) {
                            mlistView.refreshData();
                        }
                    }
                });
            }else {
                mNeedLoad = true;
            }
        }
    }

    public String mTitle = "";
    public String mFlag = "";
    public String mID = "";
    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;
    private MyAdapter mAdapter = null;
    List<PopAdapterRight.PopItem> mList = null ;
    /**
     * Tracks the shown page so that a filter change refreshes that page.
     */
    private int mCurCheckPosition = 0;
    /**
     * Holds the string resource id of the chosen filter; inner pages compare it with
     * elective_task.
     */
    private int FilterFlag = R.string.required_task;
    TextView filterCategory;
    /**
     * Pop-up offsets, computed on the first open.
     */
    int xoff = 0;
    int yoff = 0;
    private PopUtils popUtils = null;
    private PopAdapterRightLecturerCate mPopAdapter = null;

    public CMCourseByFlagFragment()
    {
        super();
    }

    public static CMCourseByFlagFragment newInstance(final String title, final String flag, final String id) {
        final CMCourseByFlagFragment fragment = new CMCourseByFlagFragment();
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("flag", flag);
        b.putString("id", id);
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Without arguments, the fields keep their empty strings.
        if (bundle == null)
            return;
        mTitle = bundle.getString("title");
        mFlag = bundle.getString("flag");
        mID = bundle.getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_coursebyflag, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        // The title depends on mID, which MyAdapter.newItem also overwrites.
        setTitle(getString( mID.equals("recommended") ? R.string.my_course_recommend : R.string.my_course));
        initFilterData();
        final View content = getView();
        // Top padding equal to the status bar height keeps the title below the translucent bar set
        // in setStatusBar.
        content.findViewById(R.id.titleLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        if (mAdapter == null) {
            // Pages are nested through the child fragment manager, so their getParentFragment
            // returns this fragment, which LoadData relies on.
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        mViewPager = (ViewPagerCustom) content.findViewById(R.id.contentViewPagerCourse);
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) content.findViewById(R.id.radiogroup);
        rbgTab.setViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(final int position) {
                // Only the selected position is recorded.
                mCurCheckPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        filterCategory = (TextView) getView().findViewById(R.id.filterCategory);
        filterCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopMenu();
            }
        });
        // Hides navLayout, which is also the anchor for the filter pop-up.
        if (mID.equals("recommended"))
            getView().findViewById(R.id.navLayout).setVisibility(View.GONE);
    }
    public void initFilterData()
    {
        // The filter list is built only once. Each entry's title is the resource's text, and its
        // nFlag is the resource id itself.
        if (mList != null && mList.size() > 0) {
            return;
        }
        if (mList == null)
            mList = new ArrayList<>();
        TypedArray tabRes = getResources().obtainTypedArray(R.array.tab_mycourse_filter);
        for (int i = 0; i < tabRes.length(); i++) {
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.title = getString(tabRes.getResourceId(i, 0));
            item.nFlag = tabRes.getResourceId(i, 0);
            mList.add(item);
        }
        tabRes.recycle();
    }
    @SuppressLint("InflateParams")
    private void openPopMenu() {

        // The pop-up and its adapter are built on the first open and reused afterwards.
        if (popUtils == null) {
            View window = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right, null);
            final RecyclerView listView = (RecyclerView) window.findViewById(R.id.listview);
            listView.setBackgroundResource(R.drawable.radius4_white_bg);
            mPopAdapter = new PopAdapterRightLecturerCate(getActivity(), mList, listView, new XRecyclerView.OnItemClickListener(){
                @Override
                public void onItemClick(View itemView, int position) {
                    // A click stores the filter, updates the label and highlighted row, and closes
                    // the pop-up. It then refreshes the current page, whose LoadData reads the new
                    // FilterFlag.
                    PopAdapterRight.PopItem item = (PopAdapterRight.PopItem)((PopAdapterRight)listView.getAdapter()).getItem(position);
                    FilterFlag = item.nFlag;
                    filterCategory.setText(item.title);
                    mPopAdapter.setCurrentIndex(position);
                    popUtils.dismiss();

                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        ((CMCourseByFlagInnerFragment) mAdapter.getItem(mCurCheckPosition)).mlistView.refreshData();
                    }
                }
            });
            // Row 0 is highlighted at the start.
            mPopAdapter.setCurrentIndex(0);
            listView.setAdapter(mPopAdapter);
            popUtils = new PopUtils(getActivity(), window, getView().findViewById(R.id.viewAlpha));
            popUtils.setSelectView(filterCategory);
        }

        // For example, a screen width of 1080 with a pop-up width of 300 and a right margin of 20
        // gives xoff 760. CMGlobal.getScreenSize() is called before mWidth is read.
        if (xoff == 0) {
            CMGlobal.getScreenSize();
            xoff = CMGlobal.mWidth - getResources().getDimensionPixelSize(R.dimen.pop_right_width) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
        }
        if (yoff == 0) {
            yoff = 0;
        }

        // The pop-up opens anchored at navLayout.
        popUtils.openPopupWindow(getView().findViewById(R.id.navLayout), xoff, yoff);
    }

    /**
     * Caches pages by position in mFragments. The page count comes from titleList.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<CMCourseByFlagInnerFragment> mFragments = null;
        private FragmentManager fm = null;
        List<Integer> titleList = null;
        String[] titleTag = null;

        public MyAdapter(final FragmentManager fm) {
            super(fm);
            this.fm = fm;
            mFragments = new ArrayList<>();
            titleList = new ArrayList<>();
            // Holds the tab titles' resource ids; their count sets the number of pages.
            TypedArray ta = getResources().obtainTypedArray(R.array.course_finishandonfinish);
            final int n = ta.length();
            for (int i = 0; i < n; i++) {
                titleList.add(ta.getResourceId(i, 0));
            }
            ta.recycle();

            // Entry 1 of these tags is passed as the order to every page.
            titleTag = getResources().getStringArray(R.array.tab_course_tag);
        }

        private CMCourseByFlagInnerFragment newItem(final int position) {
            // Writes the outer mID, so later reads of mID see the id of the last page created.
            if (!mID.equals("recommended")) {
                mID = position == 0 ? "nofinish" : "finished";
            }
            return CMCourseByFlagInnerFragment.newInstance(CMCourseByFlagFragment.this, mFlag, mID, titleTag[1]);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }
        @Override
        public Fragment getItem(final int position) {
            // A cached page is returned as is; empty or missing slots get a new page.
            if (mFragments.size() > position) {
                final Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads the list with nulls so that set(position) is valid. For example, size 0 and
            // position 1 give [null, null], then index 1 is set.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            final CMCourseByFlagInnerFragment newFragment = newItem(position);
            mFragments.set(position, newFragment);
            return newFragment;
        }

        public void clear() {
            mFragments.clear();
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Fragment item = getItem(position);
            final FragmentTransaction ft = fm.beginTransaction();
            // A page that already has a tag is reattached; otherwise it is added with a tag equal
            // to container id plus position, added numerically before string conversion (id 100,
            // position 1 gives "101").
            if (item.getTag() != null) {
                ft.attach(item);
            } else {
                ft.add(container.getId(), item, container.getId() + position + "");
            }
            ft.commit();
            return item;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Falls back to the FragmentPagerAdapter default.
            super.destroyItem(container, position, object);
        }
    }
    public static class BrowserAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {

        private int mCurPos = -1;
        String mStype = new String();

        /**
         * The weak reference lets the page be collected while the adapter lives; get() then
         * returns null.
         */
        WeakReference<CMCourseByFlagInnerFragment> fragWeak = null;
        public BrowserAdapter(final Context context, final String type, CMCourseByFlagInnerFragment cmCourseByFlagInnerFragment) {
            super(context);
            mStype = type;
            fragWeak = new WeakReference<CMCourseByFlagInnerFragment>(cmCourseByFlagInnerFragment);
        }

        @Override
        public void SelectItem(final TBrowserItem item) {

            // A null item is ignored. A course with model 0 opens its info screen in the details
            // area; everything else goes to the global navigator.
            if (item == null)
                return;
            if (item.GetFlag().equals("course") && item.GetModel() == 0) {
                final CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, item.GetID(), item.GetModel(), false);
                ((BaseActivity) mContext).PushFragmentToDetails(f);
                return;
            }
            CMGlobal.getInstance().NavgateItem(mContext, item, -1,false);
        }
        /**
         * False until the first onRefresh, so only that call passes false to LoadData.
         */
        public boolean isRefresh = false;
        @Override
        public void onRefresh() {
                fragWeak.get().LoadData(isRefresh);
                isRefresh = true;
        }
        @Override
        public void onLoadMore() {
            // Loading more is possible only after LoadData has created the handler.
            if (mContenthandler !=null) {
                ((CMBrowser) mContenthandler).RequestMore();
            }
        }
        @Override
        public boolean hasMore() {
            // Reports no more data until the handler exists.
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }
    /**
     * The outer fragment takes no action on these callbacks; the pages handle their own results.
     */
    @Override
    public void OnUpdateDataProgress(int value)
    {

    }

    @Override
    public void OnUpdateDataFinish(int nRetCode)
    {
    }

    @Override
    protected  void  setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

}
