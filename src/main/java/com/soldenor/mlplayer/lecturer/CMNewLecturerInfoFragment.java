/*
 * Hosts a lecturer's detail screen as tabs over a view pager, with the set of pages read from a
 * resource array of string ids. Each id decides which lecturer fragment a page holds and also
 * supplies that page's tab title, and every page is given the teacher id taken from the arguments.
 * The pager adapter builds pages lazily and caches them by position, and the SmartTabLayout is
 * bound to the pager after the pager's adapter has been set.
 */
package com.soldenor.mlplayer.lecturer;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMNewLecturerInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    public String mTeacherId = "";
    public String sName = "";
    public Boolean bIsFromTrain = false;
    public String sLevelID = "";
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;

    /**
     * Opens the screen outside a training context, with isFromTrain set to false and an empty
     * level id.
     */
    public static CMNewLecturerInfoFragment newInstance(String id, String name) {
        CMNewLecturerInfoFragment fragment = new CMNewLecturerInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        args.putBoolean("isFromTrain", false);
        args.putString("sLevelID", "");
        fragment.setArguments(args);
        return fragment;
    }

    public static CMNewLecturerInfoFragment newInstance(String id, Boolean isFromTrain, String levelId, String name) {
        CMNewLecturerInfoFragment fragment = new CMNewLecturerInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("isFromTrain", isFromTrain);
        args.putString("sLevelID", levelId);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate with the child fragment manager, so the pages belong to this fragment
        // and the same adapter is reused when the view is rebuilt.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        // Default title, replaced by the "name" argument when arguments exist; if that key is
        // absent, Bundle.getString returns null.
        sName = getString(R.string.letureinfo_title);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        mTeacherId = args.getString("id");
        sName = args.getString("name");
        sLevelID = args.getString("sLevelID");
        bIsFromTrain = args.getBoolean("isFromTrain");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_lecture_info_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(sName);
        // setStatusBar makes the status bar translucent, so the top layout is padded by the status
        // bar height to keep it below the bar.
        getView().findViewById(R.id.topLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0,0);
        rbgTab = getView().findViewById(R.id.radiogroup);
        mViewPager = getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mAdapter);
        // Opens on the page stored in mCurCheckPosition, which starts at 0.
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);
    }

    @Override
    public void OnUpdateDataFinish(int error) {

    }

    @Override
    public void OnUpdateDataProgress(int size) {

    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0);
    }

    private class MyAdapter extends FragmentPagerAdapter {

        /**
         * Cache indexed by page position; positions not built yet hold null.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Each array entry is read as a string resource id, and an entry that is not a
            // resource is read as 0.
            TypedArray arr = getResources().obtainTypedArray(R.array.lecture_info_new);
            int lenStrId = arr.length();
            ids = new ArrayList<>();
            for (int i = 0; i < lenStrId; i++) {
                ids.add(arr.getResourceId(i, 0));
            }
            // A TypedArray must be recycled once its values have been copied out.
            arr.recycle();
        }

        /**
         * Picks the fragment for a page by its string id, and each fragment gets the teacher id;
         * the description page also gets false as its second argument.
         */
        private Fragment newItem(int position) {
            int id = ids.get(position);
            Fragment fragment = null;
            switch (id) {
                case R.string.lecture_cost:
                    fragment = CMNewLecturerCostFragment.newInstance(mTeacherId);
                    break;
                case R.string.lecture_desc:
                    fragment = CMLecturerDescFragment.newInstance(mTeacherId, false);
                    break;
                case R.string.lecture_schedule:
                    fragment = CMNewLecturerScheduleFragment.newInstance(mTeacherId);
                    break;
                case R.string.lecture_teach:
                    fragment = CMNewLecturerTeachFragment.newInstance(mTeacherId);
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when one already exists for this position.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads the cache with nulls so that set() can store at this position; asking for page
            // 2 on an empty cache makes three slots and fills only slot 2.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // The page count equals the number of ids in the resource array.
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same string id that chose the page also serves as its title.
            return getString(ids.get(position));
        }
    }
}
