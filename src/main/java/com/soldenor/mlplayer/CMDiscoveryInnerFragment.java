/*
 * Shows an auto-scrolling image banner above a tabbed pager of course fragments that the user
 * cannot swipe. newInstance stores an index and id in the arguments, onCreate reads them back, and
 * onActivityCreated builds the banner pager and then the course pager. updateUI takes banner data
 * from a content handler, shows or hides the banner and starts a Timer. Every five seconds the
 * Timer posts the next page index to ScrollHandler, which moves the pager. The page-change
 * listener keeps `what` at the shown page, and the touch listener pauses ticks while a finger is
 * down. updateUI relies on initPicViewpager having run, since it uses picAdapter and headlayout.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CMDiscoveryInnerFragment extends BaseFragment{
    /**
     * Used both as the first delay and as the period of the scroll timer, in milliseconds: 5000.
     */
    public static final int SCROLL_TIME = 5 * 1000;
    String mId = "";
    int index = 0;
    /**
     * Set by the banner's touch listener on the UI thread and read by the Timer thread; a tick
     * while it is false is skipped, not delayed.
     */
    private boolean headIsContinue = true;
    Timer mTimer = null;
    /**
     * Holds the index of the banner page last selected; it is atomic because the UI thread writes
     * it and the Timer thread reads it.
     */
    AtomicInteger what = null;
    ViewPagerCustom mFlipper = null;
    SmartTabLayout mHeadRadio = null;
    Handler viewHandler = null;
    PicAdapter picAdapter = null;

    private MyAdapter mAdapter = null;
    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;

    public CMDiscoveryInnerFragment()
    {

        super();
    }

    public static CMDiscoveryInnerFragment newInstance(int index, String id) {
        CMDiscoveryInnerFragment fragment = new CMDiscoveryInnerFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mId = bundle.getString("id");
            index = bundle.getInt("index");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_discovery_inner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initPicViewpager();
        initCourseViewpager();
    }

    FrameLayout headlayout;
    public void initPicViewpager() {
        headlayout = (FrameLayout) getView().findViewById(R.id.headlayout);
        mFlipper = (ViewPagerCustom) getView().findViewById(R.id.headfliper);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFlipper.getLayoutParams();
        // A zero width means the screen size has not been read yet, so CMGlobal is asked to fill
        // it in before it is used.
        if (CMGlobal.mWidth == 0) {
            CMGlobal.getScreenSize();
        }
        // Banner spans the screen width minus padding, with a 16:9 aspect ratio
        params.width = CMGlobal.mWidth - getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) * 2;
        // Integer division truncates: for a 1080 px screen and 16 px padding, width is 1048 and
        // height is 1048 * 9 / 16 = 589.
        params.height = params.width * 9 / 16;
        mFlipper.setLayoutParams(params);
        // Pause the automatic scrolling while the user is touching the banner
        mFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        headIsContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        headIsContinue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        headIsContinue = false;
                        break;
                    default:
                        headIsContinue = true;
                        break;
                }

                // Returning false leaves the event to the pager, so manual swiping still works
                // while the flag is updated.
                return false;
            }
        });



        mFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                what.set(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Keeps up to three banner pages on each side of the current one attached.
        mFlipper.setOffscreenPageLimit(3);
        mHeadRadio = (SmartTabLayout) getView().findViewById(R.id.headradio);

        if (picAdapter == null) {
            picAdapter = new PicAdapter(getActivity());
        }
        mFlipper.setAdapter(picAdapter);
        mHeadRadio.setViewPager(mFlipper);

        // The handler is created here on the UI thread, so its messages are handled there, where
        // the pager may be changed.
        viewHandler = new ScrollHandler(mFlipper);

        // Each rebuild of the banner starts the scroll position again at page 0.
        what = new AtomicInteger(0);

    }



    public void updateUI(CMContenthandler h) {
        if (h != null) {
            if (h.size() != 0)
            {
                CMItem item = h.get(0);
                // Only the first item is examined; a null or empty handler, or a first item of
                // another kind, leaves the previous banner data in place.
                if ((item instanceof CMCatItem) && item.GetType().equals("banner"))
                {
                    picAdapter.catItem = (CMCatItem)item;
                }
            }
        }

        if ((picAdapter.catItem == null) || (picAdapter.catItem.GetItemCount() == 0))
        {
            headlayout.setVisibility(View.GONE);
        }
        else
        {
            headlayout.setVisibility(View.VISIBLE);
            // A fresh array sized to the new count drops the cached page views, so pages built
            // afterwards load the new images.
            picAdapter.simpleDraweeViews = new SimpleDraweeView[picAdapter.getCount()];
            picAdapter.notifyDataSetChanged();
            startScroll();
        }

    }

    private void startScroll() {
        // Cancelling first stops repeated updateUI calls from stacking several timers on the same
        // banner.
        if (null != mTimer ) {
            mTimer.cancel();
        }

        // With zero or one page there is nothing to cycle through, so no timer is started.
        if (picAdapter.getCount() > 1) {
            // A non-daemon timer thread runs until it is cancelled.
            mTimer = new Timer(false);
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (headIsContinue) {
                        int position = what.get();

                        // Wraps around at the end: with 3 pages, position 0 becomes 1 and position
                        // 2 becomes 0.
                        if (position < picAdapter.getCount() - 1) {
                            position = position + 1;
                        } else {
                            position = 0;
                        }
                        // The target page is sent as the message code, so the view change happens
                        // on the handler's thread rather than the Timer thread.
                        viewHandler.sendEmptyMessage(position);
                    }
                }
            }, SCROLL_TIME, SCROLL_TIME);
        }
    }

    public class ScrollHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the pager in memory.
         */
        WeakReference<ViewPager> mViewPager = null;

        public ScrollHandler(ViewPager pager) {
            mViewPager = new WeakReference<ViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Setting the page fires onPageSelected, which writes the new index back into `what`
            // for the next tick.
            mViewPager.get().setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    }

    public class PicAdapter extends PagerAdapter {

        Context cxt = null;
        /**
         * Caches one view per position so a page swiped back into range reuses its view and image.
         */
        SimpleDraweeView[] simpleDraweeViews = null;
        CMCatItem catItem = null;
        public PicAdapter(Context cxt) {
            this.cxt = cxt;
        }

        public CMItem getItem(int index)
        {
            if (null == catItem)
            {
                return null;
            }

            return catItem.GetItem(index);
        }

        @Override
        public int getCount() {
            int size = 0;
            if (null == catItem)
            {
                size = 0;
            }
            else
            {
                size = catItem.GetItemCount();
            }

            return size;
        }



        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Allocated here if pages are built before updateUI has sized the cache.
            if (simpleDraweeViews == null) {
                simpleDraweeViews = new SimpleDraweeView[getCount()];
            }
            CMItem item1 = getItem(position);
            SimpleDraweeView imageView = simpleDraweeViews[position];
            if (null == imageView) {
                imageView = (SimpleDraweeView)
                        LayoutInflater.from(cxt).inflate(R.layout.list_distop_pic, container, false);
                // The image URL is set only when the view is first inflated; a cached view keeps
                // the image it loaded.
                imageView.setImageURI(Uri.parse(item1.GetUrl()), container.getContext());
                simpleDraweeViews[position] = imageView;

            }
            // A cached view may still have a parent from an earlier pass, and adding a view that
            // already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return imageView;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the view itself, so identity comparison is enough.
            return view == object;
        }


    }

    public void initCourseViewpager() {
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerCourse);
        // Swiping is turned off, so the tab strip is the only way to change course pages.
        mViewPager.setSwipable(false);
        if (null == mAdapter) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        rbgTab.setViewPager(mViewPager);
    }

    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        List<Integer> titleList = null;
        String[] titleTag = null;

        /**
         * Titles are string resource ids read from a typed array; the tag array is indexed by the
         * same position, so it needs at least as many entries as there are titles.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
            titleList = new ArrayList<Integer>();
            Resources resources = getResources();
            TypedArray typedArray = resources.obtainTypedArray(R.array.tab_course);
            int size = typedArray.length();
            for (int i = 0; i < size; i++) {
                titleList.add(typedArray.getResourceId(i, 0));
            }
            typedArray.recycle();

            titleTag = resources.getStringArray(R.array.tab_course_tag);
        }

        private Fragment newItem(int position) {


            // Each tab gets a course browser fragment built from this fragment's id and the tag at
            // the tab's position.
            CMBrowserNewFragment.CMBrowserInnerFragment fragment = CMBrowserNewFragment.CMBrowserInnerFragment.newInstanceOrder(CMDiscoveryInnerFragment.this, "course", mId, 0, titleTag[position]);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }

        /**
         * Fragments are cached by position. The list is padded with nulls up to the requested
         * index: asking for position 2 on an empty list adds three nulls, then fills slot 2.
         */
        @Override
        public Fragment getItem(int position) {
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
            // The tab count comes only from the title array.
            return titleList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Delegates to FragmentPagerAdapter, which detaches rather than removes the fragment,
            // so the cached instance can be reattached.
            super.destroyItem(container, position, object);
        }
    }


}
