/*
 * A tabbed screen of reading lists. Tab entries come from a resource array of string ids, and each
 * id picks the page fragment and gives the tab its title. The outer fragment sets its title and
 * back button, shows the content layout and wires a custom view pager to a tab strip through a
 * caching pager adapter. An authority request can later switch between the content and empty
 * layouts. Each list tab is an inner fragment whose recycler adapter fills rows from a shared list
 * object: pull-to-refresh and load-more trigger requests, and the update callback stops the
 * loading indicator and rebinds the rows.
 */
package com.soldenor.mlplayer.coreading;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMReadTogetherList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReadTogetherItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMReadindFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {
    /**
     * Page the pager opens on when initUI attaches the adapter; nothing shown here changes it from
     * 0.
     */
    private int mCurCheckPosition = 0;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private MyAdapter mAdapter = null;
    /**
     * Created on the first getAuthor call and reused after that; OnRequestFinish reads the
     * authority value from this same object.
     */
    CMReadTogetherList list = null;
    LinearLayout contentlayout;
    LinearLayout emptylayout;

    public CMReadindFragment() {
    }

    /**
     * Arguments are an empty bundle, so getArguments in onActivityCreated is non-null and the
     * "title" lookup falls back to the default string.
     */
    public static CMReadindFragment newInstance() {
        CMReadindFragment fragment = new CMReadindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_reading, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        String title = args.getString("title");
        // A null or empty title uses the coreaing_list string, so an empty string never becomes
        // the title.
        if (null != title && title.length() > 0) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.coreaing_list));
        }
        setLeftBack();

        contentlayout = (LinearLayout) getView().findViewById(R.id.contentlayout);
        emptylayout = (LinearLayout) getView().findViewById(R.id.emptylayout);
        // The content is visible by default; only OnRequestFinish can swap in the empty layout.
        emptylayout.setVisibility(View.GONE);
        contentlayout.setVisibility(View.VISIBLE);

        initUI();
    }


    private void getAuthor() {
        // The wait indicator stays up until OnRequestFinish calls cancelWait.
        startWait();
        if (null == list) {
            list = new CMReadTogetherList();
        }

        // The first argument is null, so this fragment gets only the simple result callback
        // (OnRequestFinish) and no data-update callbacks.
        list.SetListener(null, this);
        list.RequestAuthority();
    }

    private void initUI() {
        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);

        // The adapter is kept when initUI runs again from OnRequestFinish, so its cached tab
        // fragments are reused and not rebuilt.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);
        // With a single tab entry the strip is hidden and only that page shows.
        if (mAdapter.getCount() == 1) {
            rbgTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRequestFinish(int nResult) {
        cancelWait();

        // Content shows only when the request succeeds (0) and authority equals 1; any other
        // authority or any nonzero result shows the empty layout, e.g. result 0 with authority 2
        // gives empty. The result message is shown in every case.
        if (nResult == 0) {
            int nAut = list.GetAuthority();
            if (nAut == 1) {
                emptylayout.setVisibility(View.GONE);
                contentlayout.setVisibility(View.VISIBLE);
                initUI();
            } else {
                emptylayout.setVisibility(View.VISIBLE);
                contentlayout.setVisibility(View.GONE);
            }
        } else {
            emptylayout.setVisibility(View.VISIBLE);
            contentlayout.setVisibility(View.GONE);
        }
        showCallbackMsg(nResult);
    }


    public static class CMReadingInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
        private XRecyclerView mlistView = null;

        private CMReadingListAdapter mReadAdapter;
        /**
         * Shared by the fragment, which creates it and registers for updates, and by the adapter,
         * which reads rows and issues refresh and load-more requests.
         */
        CMReadTogetherList ReadTogetherList;

        public class ReadViewHolder extends XRecyclerView.ViewHolder {

            TextView date;
            SimpleDraweeView image;
            TextView title;

            public ReadViewHolder(View itemView, boolean isItem) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(androidx.media.R.id.title);
                date = (TextView) itemView.findViewById(R.id.date);
            }


        }

        /**
         * Also serves as the list view's refresh and load-more listener, so user gestures turn
         * into requests on ReadTogetherList.
         */
        private class CMReadingListAdapter extends RecyclerView.Adapter<ReadViewHolder> implements XRecyclerView.IXListViewListener {
            @Override
            public ReadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_reading_list, viewGroup, false);

                ReadViewHolder viewHolder = new ReadViewHolder(v, true);

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(final ReadViewHolder vh, int position) {
                if (vh == null) {
                    return;
                }
                final TReadTogetherItem item = getItem(position);

                vh.image.setImageURI(Uri.parse(item.GetPicUrl()), getContext());
                vh.title.setText(item.GetSubject());
                // Builds the date line from the read_date format string with the start time and
                // end time as its two arguments.
                vh.date.setText(getString(R.string.read_date, item.GetStartTime(), item.GetEndTime()));

                vh.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // An IsStart value of "0" blocks opening and shows a toast; any other
                        // value opens the details fragment with the item's ID and subject.
                        if (item.GetIsStart().equals("0")) {
                            toastShow(getString(R.string.noStartTask));
                        } else {
                            CMReadDetailsFragment fragment = CMReadDetailsFragment.newInstance(item.GetID(), item.GetSubject());
                            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                        }
                    }
                });

            }

            @Override
            public int getItemCount() {
                // Before onActivityCreated creates the list, the adapter reports zero rows, so no
                // bind reaches getItem.
                if (ReadTogetherList == null) {
                    return 0;
                }
                return ReadTogetherList.size();
            }


            /**
             * There is no null check here; it is safe only because getItemCount returns 0 while
             * the list is null.
             */
            public TReadTogetherItem getItem(int paramIndex) {
                return ReadTogetherList.get(paramIndex);
            }


            @Override
            public void onRefresh() {
                // Results come back through OnUpdateDataFinish, since the fragment registered
                // itself as the update listener.
                ReadTogetherList.RequestReadTogetherList();
            }

            @Override
            public void onLoadMore() {
                ReadTogetherList.RequestMore();
            }

            @Override
            public boolean hasMore() {
                // Load-more is offered until the list reports that it has reached its end.
                return !ReadTogetherList.IsEnd();
            }
        }


        public CMReadingInnerFragment() {
        }

        @SuppressLint("all")
        public CMReadingInnerFragment(BaseFragment parent) {
            super(parent);
        }

        /**
         * "index" holds the tab's string resource id passed in by MyAdapter, and "mode" is always
         * 0.
         */
        public static CMReadingInnerFragment newInstance(BaseFragment parent, int type) {
            CMReadingInnerFragment fragment = new CMReadingInnerFragment(parent);
            Bundle args = new Bundle();
            args.putInt("index", type);
            args.putInt("mode", 0);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            return inflater.inflate(R.layout.list_exam, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mlistView = (XRecyclerView) getView().findViewById(R.id.list);
            if (null == mReadAdapter) {
                mReadAdapter = new CMReadingListAdapter();
            }

            mlistView.setAdapter(mReadAdapter);
            // The adapter is also registered as the gesture listener, so pull and scroll-to-end
            // reach onRefresh and onLoadMore.
            mlistView.setmIXListViewListener(mReadAdapter);

            if (null == ReadTogetherList) {
                ReadTogetherList = new CMReadTogetherList();
            }
            // The listener is registered before the posted refresh, so the first load's result is
            // delivered here.
            ReadTogetherList.SetListener(this, null);

            // Posting defers refreshData until the current setup pass is done and the list view is
            // attached to its adapter and listener.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });


        }

        @Override
        public void OnUpdateDataProgress(int nCurCount) {

        }

        @Override
        public void OnUpdateDataFinish(int nResult) {
            // A request can finish after the view is gone; the row and list updates are then
            // skipped.
            if (getView() == null)
                return;

            // Stops the refresh or load-more indicator with the result, then rebinds every row
            // from the updated list.
            mlistView.finishLoad(nResult);
            mReadAdapter.notifyDataSetChanged();
            showCallbackMsg(nResult);
        }

        @Override
        protected void onSelected() {
        }
    }

    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * Caches fragments by position; unfilled slots hold null until getItem creates them.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Each array entry is read as a resource id; an entry with no resource id becomes 0.
            TypedArray ids_ = getResources().obtainTypedArray(
                    R.array.tab_readind);
            int lens = ids_.length();
            ids = new ArrayList<Integer>();
            for (int i = 0; i < lens; i++) {
                ids.add(ids_.getResourceId(i, 0));
            }
            ids_.recycle();
        }

        private Fragment newItem(int id) {
            // The read_record entry gets the record fragment; every other entry gets a list
            // fragment that receives the string id as its type.
            if (ids.get(id) == R.string.read_record) {
                return CMReadRecordFragment.newInstance();
            } else {
                return CMReadingInnerFragment.newInstance(CMReadindFragment.this, ids.get(id));
            }

        }


        @Override
        public Fragment getItem(int id) {
            Fragment fragment;

            // Example: a cache of size 1 and getItem(2) pads the cache to three slots, creates
            // page 2 with newItem and stores it at index 2; a later getItem(2) returns it from the
            // cache.
            if (mFragments.size() > id) {
                fragment = mFragments.get(id);
                if (fragment != null)
                    return fragment;
            }


            while (mFragments.size() <= id) {
                mFragments.add(null);
            }

            fragment = newItem(id);

            mFragments.set(id, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the same string resource whose id picked the page.
            return getString(ids.get(position));
        }
    }
}
