/*
 * A fragment that shows a category's course list, sortable by three tabs, under a header banner
 * pager that scrolls by itself. onActivityCreated builds the pager and the list, then clicks the
 * first tab. That click calls refreshCourse, which asks the list to refresh. The adapter,
 * registered as the list's listener, loads data through LoadData and a CMBrowser.
 * OnUpdateDataFinish then decides whether the first loaded item is a banner, fills the header with
 * it and starts a Timer. On the timer's thread, each tick reads the shared page index `what` and
 * the touch flag `headIsContinue`, then hands the next page to ScrollHandler on the UI thread.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CMDiscoverCategoryInnersFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
        , AppBarLayout.OnOffsetChangedListener {
    /**
     * Used by Timer.schedule, which takes milliseconds, as both the first delay and the period, so
     * the banner advances every 5 seconds.
     */
    public static final int SCROLL_TIME = 5000;
    /**
     * Cleared while a finger is down or moving on the banner and set again on release. The timer
     * thread reads it and skips ticks while it is false.
     */
    private boolean headIsContinue = true;
    Timer mTimer = null;
    /**
     * Index of the banner page on screen. The page listener writes it on the UI thread and the
     * timer thread reads it, hence the atomic type. It is created at the end of initPicViewpager,
     * before any page can be selected.
     */
    AtomicInteger what = null;
    ViewPagerCustom mFlipper = null;
    SmartTabLayout mHeadRadio = null;
    FrameLayout headlayout;
    Handler viewHandler = null;
    PicAdapter picAdapter = null;
    private XRecyclerView mlistView = null;
    TextView mostview;
    TextView mostlike;
    TextView mostnew;
    /**
     * Sort key passed to RequestOrderBy. A tab click replaces it with an entry of titleTag.
     */
    String mOrder = "new";
    private DisInnerAdapter mAdapter = null;
    private CMBrowser mBrowser = null;
    private String mID = "", mType = "";
    /**
     * Only compared with 1; the result is passed as the boolean argument of every navigation call
     * below.
     */
    private int mMode = 0;
    /**
     * True when the first loaded item is a CMCatItem. DisInnerAdapter then hides index 0 from the
     * list, because the header shows it.
     */
    boolean isHasPic = false;
    String[] titleTag = null;

    /**
     * The id and type travel in the arguments so they survive recreation; onCreate reads them
     * back.
     */
    public static CMDiscoverCategoryInnersFragment newInstance(String id, String iType) {
        CMDiscoverCategoryInnersFragment fragment = new CMDiscoverCategoryInnersFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", iType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mID = args.getString("id");
            mType = args.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_discovery_inner, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded before initCourseList, which indexes it at 0 to 2 to tag the three tabs.
        titleTag = getResources().getStringArray(R.array.tab_course_tag);
        initPicViewpager();
        initCourseList();
        // Must come after initCourseList, which assigns mostview. The click selects the first tab
        // and triggers the first refresh.
        mostview.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the current id and type every time the fragment resumes, in addition to the
        // reload from the tab click on first creation.
        refreshCourse(mID, mType);
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks so the timer no longer posts page changes for a pager whose view is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }


    public void initPicViewpager() {
        headlayout = (FrameLayout) getView().findViewById(R.id.headlayout);
        headlayout.setVisibility(View.GONE);
        mFlipper = (ViewPagerCustom) getView().findViewById(R.id.headfliper);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFlipper.getLayoutParams();
        // The screen size is measured lazily, only while the stored width is still 0.
        if (CMGlobal.mWidth== 0) {
            CMGlobal.getScreenSize();
        }
        // The banner is the screen width minus padding on both sides, at a 16:9 ratio. Example:
        // width 1080 and padding 32 give 1016 wide and 1016*9/16 = 571 high, after integer
        // division.
        params.width = CMGlobal.mWidth-getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal)*2;
        params.height = params.width*9/16;
        mFlipper.setLayoutParams(params);
        mFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        headIsContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        headIsContinue = true;
                        break;

                    default:
                        headIsContinue = true;
                        break;

                }
                // Returning false lets the pager still handle the swipe; the listener only pauses
                // the auto-scroll. ACTION_CANCEL falls to default and resumes it.
                return false;
            }
        });
        mFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps `what` in step with manual swipes, so the next tick advances from the page
                // the user left.
                what.set(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mFlipper.setOffscreenPageLimit(3);

        mHeadRadio = (SmartTabLayout) getView().findViewById(R.id.headradio);
        // Reused when the view is recreated, keeping its banner data and cached page views.
        if (picAdapter == null) {
            picAdapter = new PicAdapter(getActivity());
        }

        mFlipper.setAdapter(picAdapter);
        mHeadRadio.setViewPager(mFlipper);
        viewHandler = new ScrollHandler(mFlipper);
        what = new AtomicInteger(0);
    }

    public void initCourseList() {
        mostview = (TextView) getView().findViewById(R.id.mostview);
        mostlike = (TextView) getView().findViewById(R.id.mostlike);
        mostnew = (TextView) getView().findViewById(R.id.mostnew);
        mostview.setOnClickListener(listener);
        mostnew.setOnClickListener(listener);
        mostlike.setOnClickListener(listener);


        // Expects at least three resource ids in tab_course, mapped as mostview = 0, mostnew = 1,
        // mostlike = 2, the same order as the tags.
        List<Integer> titleList = new ArrayList<>();
        TypedArray name = getResources().obtainTypedArray(R.array.tab_course);
        int len = name.length();
        for (int i = 0; i < len; i++) {
            titleList.add(name.getResourceId(i, 0));
        }
        name.recycle();
        mostview.setText(getString(titleList.get(0)));
        mostview.setTag(titleTag[0]);
        mostnew.setText(getString(titleList.get(1)));
        mostnew.setTag(titleTag[1]);
        mostlike.setText(getString(titleList.get(2)));
        mostlike.setTag(titleTag[2]);

        mlistView = (XRecyclerView) getView().findViewById(R.id.coreseXRecyclerView);
        if (mAdapter == null) mAdapter = new DisInnerAdapter(getActivity(),this);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        mlistView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mlistView.setItemAnimator(new DefaultItemAnimator());
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mostview.setSelected(false);
            mostnew.setSelected(false);
            mostlike.setSelected(false);
            // The case labels must equal the titleTag entries. A tag that matches no case leaves
            // every tab deselected and mOrder unchanged, but still refreshes.
            switch ((String) v.getTag()) {
            case "view":
                mostview.setSelected(true);
                mOrder = titleTag[0];
                break;
            case "new":
                mostnew.setSelected(true);
                mOrder =titleTag[1];
                break;
            case "like":
                mostlike.setSelected(true);
                mOrder = titleTag[2];
                break;
        }
            refreshCourse(mID, mType);
        }
    };

    /**
     * The header appears only when the first item is a CMCatItem of type "banner" with at least
     * one entry. A fresh view cache sized to the new count, plus POSITION_NONE in getItemPosition,
     * makes notifyDataSetChanged rebuild every page before scrolling restarts.
     */
    public void updateTopPic(CMContenthandler contenthandler) {
        if (contenthandler == null||contenthandler.size()==0) return;
        CMItem item = contenthandler.get(0);
        if (item == null) return;
        if ((item instanceof CMCatItem) && item.GetType().equals("banner")) {
            CMCatItem catItem = (CMCatItem) item;
            if (catItem.GetItemCount() == 0) return;
            picAdapter.catItem = catItem;
            headlayout.setVisibility(View.VISIBLE);
            picAdapter.simpleDraweeViews = new SimpleDraweeView[picAdapter.getCount()];
            picAdapter.notifyDataSetChanged();
            picAdapter.startScroll();
        }

    }

    /**
     * The CMBrowser is created once and then reused. A non-append load sets request type 1 and
     * notifies the list, so old rows are redrawn at once.
     */
    public void LoadData(boolean isAdd) {
        if (mAdapter.mContenthandler == null) mAdapter.mContenthandler = new CMBrowser(this);
        mAdapter.mContenthandler.SetListener(this, null);
        mBrowser = (CMBrowser) mAdapter.mContenthandler;
        if (!isAdd) mBrowser.SetRequestType(1);
        mBrowser.RequestOrderBy(mType, mID, mOrder);
        if (!isAdd) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnUpdateDataProgress(int op) {

    }

    @Override
    public void OnUpdateDataFinish(int op) {
        // The callback can arrive after the view is destroyed; stopping here avoids touching views
        // that are gone.
        if (getView() == null)return;
        cancelWait();
        mlistView.finishLoad(op);
        // isHasPic must be set before notifyDataSetChanged, because getItemCount and getItem read
        // it.
        if (mAdapter.mContenthandler != null&&mAdapter.mContenthandler.size()!=0){
            if (mAdapter.mContenthandler.get(0) instanceof CMCatItem){
                isHasPic = true;
            }else isHasPic=false;
        } else isHasPic = false;
        updateTopPic(mAdapter.mContenthandler);
        mAdapter.notifyDataSetChanged();
        mAdapter.startScroll();
        showCallbackMsg(op);
    }

    public void refreshCourse(String id, String iType) {
        mID = id;
        mType = iType;
        // Posting defers the refresh until the view's queued work has run. getView() must be
        // non-null here, which holds from onActivityCreated and onResume.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if(mlistView!=null)mlistView.refreshData();
            }
        });
    }

    /**
     * A static class holding the fragment only weakly, so the list does not keep it alive. Each
     * method dereferences fragWeak.get() without a null check, relying on the fragment still
     * existing.
     */
    public static class DisInnerAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener{
        WeakReference<CMDiscoverCategoryInnersFragment> fragWeak=null;
        public DisInnerAdapter(Context context, CMDiscoverCategoryInnersFragment fragment) {
            super(context);
            fragWeak=new WeakReference<>(fragment);
        }

        @Override
        public void SelectItem(TBrowserItem item) {
            if (item == null) return;
            if (item instanceof TBrowserItem) {
                // Courses with model 0 open the course info screen; every other item goes through
                // CMGlobal.NavgateItem.
                if (item.GetFlag().equals("course") && item.GetModel() == 0) {
                    BaseFragment frag = CMCourseInfoFragment.newInstance(-1, ((TBrowserItem) item).GetID(),
                            item.GetModel(), fragWeak.get().mMode == 1);
                    ((BaseActivity) mContext).PushFragmentToDetails(frag);
                    return;
                }
            }
            CMGlobal.getInstance().NavgateItem(mContext, item, -1, fragWeak.get().mMode == 1);
        }

        @Override
        public void onRefresh() {
            // The first call passes false, so LoadData sets request type 1 and notifies. Every
            // later refresh passes true.
            fragWeak.get().LoadData(isRefresh);
            isRefresh = true;
        }
        public boolean isRefresh=false;
        /**
         * Example: with a banner and 5 loaded items, getItemCount gives 4, and list positions 0 to
         * 3 read indexes 1 to 4.
         */
        @Override
        public CMItem getItem(int i) {
            // The banner entry at index 0 is shown in the header, not in the list
            if (fragWeak.get().isHasPic) i++;
            return mContenthandler.get(i);
        }

        @Override
        public int getItemCount() {
            if (mContenthandler == null) return 0;
            return fragWeak.get().isHasPic ? mContenthandler.size() - 1 : mContenthandler.size();

        }

        @Override
        public void onLoadMore() {
            // Appends the next page through the same CMBrowser; this does nothing before the first
            // load has created it.
            if (mContenthandler != null)
                ((CMBrowser) mContenthandler).RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }

    /**
     * An inner class, so it shares the fragment's timer, `what`, handler, touch flag and mMode.
     */
    public class PicAdapter extends PagerAdapter {
        SimpleDraweeView[] simpleDraweeViews = null;
        Context cxt = null;
        CMCatItem catItem = null;

        public PicAdapter(Context cxt) {
            this.cxt = cxt;
        }

        public CMItem getItem(int position) {
            if (catItem == null) return null;
            return catItem.GetItem(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (catItem == null) return 0;
            return catItem.GetItemCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Page views are cached by position and built only once. A cached view is detached
            // from its old parent first, because addView throws if the view already has one.
            if (simpleDraweeViews == null) {
                simpleDraweeViews = new SimpleDraweeView[getCount()];
            }
            CMItem item = getItem(position);
            SimpleDraweeView view = simpleDraweeViews[position];
            if (view == null) {
                view = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout.list_distop_pic, container, false);
                view.setImageURI(Uri.parse(item.GetImage()), container.getContext());
                simpleDraweeViews[position] = view;
            }
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
            container.addView(view);
            // The click target is built from the banner entry's id and flag; a null result means
            // there is nowhere to go.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment fragment = Utils.getFragmentByBannerOrNotice(new WeakReference<>(CMDiscoverCategoryInnersFragment.this.getActivity()),
                            item.GetID()
                            , item.GetFlag()
                            , (item instanceof TProjectItem) ? ((TProjectItem) item).GetIsOperation() : false
                            , mMode == 1
                            , item);
                    if (fragment == null) return;
                    ((BaseActivity) getContext()).PushFragmentToDetails(fragment);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Cancelling first keeps at most one timer running. With 0 or 1 pages no timer starts. The
         * index wraps, so with 3 pages it goes 0, 1, 2, 0.
         */
        private void startScroll() {
            if (mTimer != null) mTimer.cancel();
            if (getCount() > 1) {
                mTimer = new Timer(false);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (headIsContinue) {
                            int current = what.get();
                            if (current < getCount() - 1) {
                                current++;
                            } else {
                                current = 0;
                            }
                            viewHandler.sendEmptyMessage(current);
                        }
                    }
                }, SCROLL_TIME, SCROLL_TIME);
            }
        }
    }

    /**
     * Created in initPicViewpager, on the UI thread, so setCurrentItem runs there even though the
     * timer thread sends the messages. msg.what carries the target page index.
     */
    public class ScrollHandler extends Handler {
        WeakReference<ViewPager> mHeadPager = null;

        public ScrollHandler(ViewPager headPager) {
            mHeadPager = new WeakReference<ViewPager>(headPager);
        }

        @Override
        public void handleMessage(Message msg) {
            mHeadPager.get().setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    }
}
