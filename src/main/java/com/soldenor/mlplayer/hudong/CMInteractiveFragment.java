/*
 * Hosts a two-page pager (message list and group list) under a title bar, with an optional popup
 * menu for creating or searching groups. The "mode" argument decides the toolbar: mode 0 gets a
 * menu item that toggles the popup, and any other mode gets no menu and a back button. The pager
 * adapter is created once in onCreate. It is attached to the pager and to titleSmart in
 * onActivityCreated and detached again in onDestroyView. A fragment result carrying
 * REQUEST_CODE_TOSHARE and RESULT_OK closes this fragment.
 */
package com.soldenor.mlplayer.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PopAdapterRight;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMInteractiveFragment extends BaseFragment implements ViewPager.OnPageChangeListener, BaseActivity.OnFragmentResultListener {
    public BaseFragment currentInnerFragment = null;
    private MyAdapter mAdapter = null;
    private ViewPagerCustom mViewPager = null;
    private int mCurCheckPosition = 0;
    public static final int REQUEST_CODE_TOSHARE = 1;
    private PopUtils popUtils = null;
    private View title = null;
    ViewGroup mPopBack = null;
    /**
     * Cached popup offsets in pixels; 0 means "not computed yet", so togglePopMenu recomputes them
     * while they stay 0.
     */
    int xoff = 0;
    int yoff = 0;

    /**
     * The mode is written into the caller's bundle when one is given, so every other key in it
     * stays visible through getArguments(); otherwise a fresh bundle carries only the mode.
     */
    public static CMInteractiveFragment newInstance(int mode, Bundle bundle) {
        CMInteractiveFragment fragment = new CMInteractiveFragment();
        if (bundle != null) {
            bundle.putInt("mode", mode);
            fragment.setArguments(bundle);
        } else {
            bundle = new Bundle();
            bundle.putInt("mode", mode);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Pages are created lazily and cached in mFragments by position, so repeated getItem calls
     * return the same fragment instance.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        private Fragment newItem(int position) {
            if(position == 0){
                return CMChatListFragment.newInstance();
            }
            return CMGroupListFragment.newInstance();
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null)
                    return f;
            }

            // The list is padded with nulls so set() at the position cannot go out of range; e.g.
            // position 1 on an empty list adds two nulls, then index 1 is filled.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // Page count is fixed: index 0 is the chat list and index 1 is the group list,
            // matching newItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return getString(R.string.message);
            }
            return getString(R.string.group);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager is used because the pages are nested fragments; creating the
        // adapter here rather than per view keeps its page cache across view recreation.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_interaction,container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are expected to be non-null, which newInstance guarantees.
        int mode = getArguments().getInt("mode");
        if(mode == 0){
            setMenu(R.menu.menu_add);
            setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    togglePopMenu();
                    return true;
                }
            });
        } else {
            setMenu(0);
            setLeftBack();
        }

        // Outside CMMainUI the back button is shown even in mode 0, so the screen can still be
        // left.
        if(!(getActivity() instanceof CMMainUI)){
            setLeftBack();
        }

        title = getView().findViewById(R.id.titlebar);
        mPopBack = (ViewGroup) getView().findViewById(R.id.layoutCategory);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerQA);
        mViewPager.setOnPageChangeListener(this);
        setGroupTitleVisible();
        mViewPager.setAdapter(mAdapter);
        // titleSmart is bound only after the pager has its adapter.
        titleSmart.setViewPager(mViewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewPager != null) {
            // Detaching the adapter stops the destroyed pager from keeping the page fragments;
            // titleSmart is cleared for the same reason.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        titleSmart = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        returnAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        mCurCheckPosition = position;
    }

    @SuppressLint("InflateParams")
    private void togglePopMenu() {
        // The popup and its list are built on first use only and reused afterwards. Item clicks
        // open the matching create or search screen, and every click dismisses the popup.
        if(popUtils == null){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right, null);
            final RecyclerView listView = (RecyclerView) v.findViewById(R.id.listview);
            listView.setAdapter(new PopAdapterRight(getActivity(), R.array.pop_intera_list, listView, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    PopAdapterRight.PopItem popItem = (PopAdapterRight.PopItem) ((PopAdapterRight)listView.getAdapter()).getItem(postion);
                    switch (popItem.titleId){
                        case R.string.creategroup:
                            CMGroupCreateFragment fragment = CMGroupCreateFragment.newInstance();
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                            break;
                        case R.string.selectgroup:
                            CMGroupSearchFragment groupFragment = CMGroupSearchFragment.newInstance();
                            ((BaseActivity) getActivity()).PushFragmentToDetails(groupFragment);
                            break;
                    }
                    popUtils.dismiss();
                }
            }));
            popUtils = new PopUtils(getActivity(), v, mPopBack);
        }

        // Places the popup flush with the right margin: e.g. screen width 1080, popup width 400
        // and right margin 20 give xoff = 660. getScreenSize runs first so CMGlobal.mWidth is
        // filled before it is read.
        if(xoff == 0){
            CMGlobal.getScreenSize();
            xoff = CMGlobal.mWidth - getResources().getDimensionPixelSize(R.dimen.pop_right_width) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
        }
        if(yoff == 0){
            yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
        }
        popUtils.openPopupWindow(title, xoff, yoff);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A successful share result closes this screen as well.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TOSHARE){
            finish();
        }
    }
}
