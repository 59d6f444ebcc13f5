/*
 * Shows a tabbed pager of student lists, one page per entry of the R.array.tab_tutor_add_student
 * resource array, with a search box on each page. The outer fragment copies its launch arguments
 * into fields, and its pager adapter hands them, plus that page's tab resource ID, to a new inner
 * page fragment. Each page asks its CMTutorStudentList for either the not-tutored or the tutored
 * list, depending on whether its type equals R.string.Waiting_for_tutor, and filters by the typed
 * search key. The page registers itself as the list's listener so OnUpdateDataFinish ends the
 * load. Typing restarts an 800 ms timer before the list reloads, and rows highlight the first
 * case-insensitive match of the key in the name.
 */
package com.soldenor.mlplayer.tutor;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTutorStudentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTutorStudentItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * Outer container; it builds no list itself, only the title, back button, tab strip and pager that
 * hold one inner fragment per tab.
 */
public class CMTutorAddListFragment extends BaseFragment {
    /**
     * Built in onCreate on the child fragment manager, so pages are owned by this fragment rather
     * than by the activity.
     */
    private MyAdapter mMyAdapter = null;
    /**
     * Updated by onPageSelected and reapplied in onActivityCreated, so a recreated view reopens on
     * the last selected page as long as this instance is kept.
     */
    private int mCurCheckPosition = 0;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    
    private String sProjectID = "";
    private String sInstructorID = "";
    private String sFormID = "";
    private String sColumnID = "";
    private String sProjectTitle = "";
    private String sColumnTitle = "";
    private String sTaskID = "";
    private int nDataSource = 0;

    LinearLayout topSearchLayout = null;
    EditText topSearchEdit = null;
    Button topSearchBtn = null;
    private String sKey = "";

    /**
     * The Bundle keys written here must match those read back in onCreate; onCreate calls
     * getArguments() without a null check, so instances should be created through this method.
     */
    public static CMTutorAddListFragment newInstance(String projectid, String instructorid, String formid,
                                                     String columnid, String title,
                                                     String projecttitle, String columnTitle,
                                                     String taskid, int datasource)
    {
        CMTutorAddListFragment fragment = new CMTutorAddListFragment();

        Bundle bdl = new Bundle();
        bdl.putString("title", title);
        bdl.putString("projectid", projectid);
        bdl.putString("instructorid", instructorid);
        bdl.putString("formid", formid);
        bdl.putString("columnid", columnid);
        bdl.putString("projecttitle", projecttitle);
        bdl.putString("columntitle", columnTitle);
        bdl.putString("taskid", taskid);
        bdl.putInt("datasource", datasource);
        fragment.setArguments(bdl);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Creating the adapter before the fields below are read is harmless: newItem reads the
        // fields only when getItem runs, which happens after the pager gets the adapter in
        // onActivityCreated.
        mMyAdapter = new MyAdapter(getChildFragmentManager());

        sProjectID = getArguments().getString("projectid");
        sInstructorID = getArguments().getString("instructorid");
        sFormID = getArguments().getString("formid");
        sColumnID = getArguments().getString("columnid");
        sProjectTitle = getArguments().getString("projecttitle");
        sColumnTitle = getArguments().getString("columntitle");
        sTaskID = getArguments().getString("taskid");
        nDataSource = getArguments().getInt("datasource");
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ui_examcenter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A missing or empty title falls back to the generic add string.
        if(TextUtils.isEmpty(getArguments().getString("title"))){
            setTitle(getString(R.string.add));
        }else {
            setTitle(getArguments().getString("title"));
        }

        // A back arrow is shown only when the host activity is not CMMainUI.
        if(!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }

        rbgTab = getView().findViewById(R.id.radiogroup);
        mViewPager = getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.common_bg_light));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                mCurCheckPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // The adapter is attached before setViewPager, so the tab strip receives a pager that
        // already has its pages and titles.
        mViewPager.setAdapter(mMyAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);
        
        // With a single tab the strip adds nothing, so it is hidden and only the page shows.
        if(mMyAdapter.getCount() == 1)
        {
            rbgTab.setVisibility(View.GONE);
        }
    }

    /**
     * One page of the pager; its type (a string resource ID from the tab array) picks which list
     * is requested and whether rows show the tutor details.
     */
    public static class CMTutorAddListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
        private CMTutorStudentList mTutorStudentList;

        private XRecyclerView mlistView = null;
        private RecyclerAdpater mAdapter = null;
        /**
         * Compared with R.string.Waiting_for_tutor in onRefresh and onBindViewHolder; any other
         * value is treated as the tutored list.
         */
        private int nType = 0;
        /**
         * Set when onSelected arrives before the view or adapter exists; onActivityCreated then
         * consumes it and starts the deferred refresh.
         */
        private boolean mNeedLoad = false;
        private ViewGroup titleSearch;
        /**
         * Current search text, shared by the text watcher, the request filter in onRefresh, the
         * highlight in onBindViewHolder and the empty-state choice in OnUpdateDataFinish.
         */
        private String sKey = "";
        private EditText topSearchEdit;

        private String sProjectID = "";
        private String sInstructorID = "";
        private String sColumn = "";
        private String sFormID = "";
        private String sProjectTitle = "";
        private String sColumnTitle = "";
        private String sTaskID = "";
        private int nDataSource = 0;

        public static CMTutorAddListInnerFragment newInstance(int type, String projectid, String instructorid, String formid,
                                                              String columnid, String projecttitle, String columnTitle, String taskid,
                                                              int datasource)
        {
            CMTutorAddListInnerFragment fragment = new CMTutorAddListInnerFragment();

            Bundle bdl = new Bundle();
            bdl.putInt("type", type);
            bdl.putString("projectid", projectid);
            bdl.putString("instructorid", instructorid);
            bdl.putString("formid", formid);
            bdl.putString("columnid", columnid);
            bdl.putString("projecttitle", projecttitle);
            bdl.putString("columntitle", columnTitle);
            bdl.putString("taskid", taskid);
            bdl.putInt("datasource", datasource);
            fragment.setArguments(bdl);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            nType = getArguments().getInt("type");

            sProjectID = getArguments().getString("projectid");
            sInstructorID = getArguments().getString("instructorid");
            sFormID = getArguments().getString("formid");
            sColumn = getArguments().getString("columnid");
            sProjectTitle = getArguments().getString("projecttitle");
            sColumnTitle = getArguments().getString("columntitle");
            sTaskID = getArguments().getString("taskid");
            nDataSource = getArguments().getInt("datasource");
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.list_tutor_check_student, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            titleSearch = getView().findViewById(R.id.titleSearch);
            titleSearch.setVisibility(View.VISIBLE);
            // The layout must put the EditText as the first child of titleSearch; the second child
            // is hidden.
            topSearchEdit = (EditText) titleSearch.getChildAt(0);
            topSearchEdit.setHint(getString(R.string.input_name_job_num));
            titleSearch.getChildAt(1).setVisibility(View.GONE);

            // The list survives view recreation and is rebuilt only after onDestroy has cleared
            // it; the listener is set again each time so callbacks reach this instance.
            if (mTutorStudentList == null) {
                mTutorStudentList = new CMTutorStudentList();
            }
            mTutorStudentList.SetListener(this);
            if (mAdapter == null) {
                mAdapter = new RecyclerAdpater();
            }

            mlistView = getView().findViewById(R.id.list);
            // The adapter also serves as the list view's refresh and load-more listener, so
            // pull-to-refresh ends in onRefresh below.
            mlistView.setmIXListViewListener(mAdapter);
            mlistView.removeItemDecoration();
            mlistView.setmIXListViewListener(mAdapter);
            mlistView.setAdapter(mAdapter);
            // Finishes a selection that came in before the view existed.
            if (mNeedLoad) {
                mNeedLoad = false;
                // Posted so the refresh runs after the view is attached; the null check covers a
                // view torn down before the runnable runs.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null)
                            mlistView.refreshData();
                    }
                });
            }

            topSearchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Debounce: refresh the list 800 ms after the search text stops changing
                    if (!sKey.equalsIgnoreCase(editable.toString())) {
                        // Dropping pending messages restarts the wait: typing "a" and then "ab"
                        // within 800 ms yields one refresh. The comparison ignores case, so
                        // changing only the letter case schedules nothing.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessageDelayed(0, 800);
                    }
                    // Stored even when no refresh is scheduled, so the next request and highlight
                    // use the exact text in the box.
                    sKey = editable.toString();
                }
            });
        }

        @Override
        public void onDestroy()
        {
            // Cancelling and detaching the listener keeps a late result from calling
            // OnUpdateDataFinish on a destroyed fragment; getItemCount then reports 0.
            if(mTutorStudentList != null) {
                mTutorStudentList.Cancel();
                mTutorStudentList.SetListener(null);
                mTutorStudentList = null;
            }
            super.onDestroy();
        }

        @Override
        protected void onSelected() {
            // Called when this page becomes the current tab; it reloads each time the page is
            // selected.
            if (getView() == null || mAdapter == null) {
                mNeedLoad = true;
            } else {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mlistView != null)
                            mlistView.refreshData();
                    }
                });
            }
        }

        /**
         * Adapter over mTutorStudentList; it also drives paging through the XRecyclerView listener
         * callbacks.
         */
        public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TutorCheckStudentHolder vh = new TutorCheckStudentHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_tutor_check_student, parent, false), onItemClickListener);
                return vh;
            }

            XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, int position) {
                    getItem(position);
                }
            };

            @Override
            public void onBindViewHolder(final XRecyclerView.ViewHolder holder1, final int position1) {
                if (holder1 == null) {
                    return;
                }

                final TTutorStudentItem item = getItem(position1);
                final TutorCheckStudentHolder holder = (TutorCheckStudentHolder) holder1;
                // Only the first match is coloured. For the name "Zhang Wei" and key "wei", the
                // lowercased index is 6, so the span covers characters 6 to 9.
                SpannableString name = new SpannableString(item.GetName());
                if (!TextUtils.isEmpty(sKey) && item.GetName().toLowerCase().contains(sKey.toLowerCase())) {
                    name.setSpan(new ForegroundColorSpan(holder1.itemView.getResources().getColor(R.color.text_important)), item.GetName().toLowerCase().indexOf(sKey.toLowerCase()), item.GetName().toLowerCase().indexOf(sKey.toLowerCase()) + sKey.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.name.setText(name);
                holder.dep.setText(item.GetDepartment());
                // Both sections are reset first because holders are recycled; the tutor details
                // come back only for the tutored-list type.
                holder.operationLayout.setVisibility(View.GONE);
                holder.tutorDescLayout.setVisibility(View.GONE);

                if(nType != R.string.Waiting_for_tutor) {
                    holder.tutorDescLayout.setVisibility(View.VISIBLE);
                    holder.tutor.setText(item.GetInstructor());
                    holder.tutorTime.setText(item.GetTutorTime());
                }
            }

            @Override
            public int getItemCount() {
                // Returns 0 while no list object exists, for example after onDestroy.
                return mTutorStudentList == null ? 0 : mTutorStudentList.size();
            }

            /**
             * There is no null or range check; positions must come from the list view, which stays
             * below getItemCount.
             */
            public TTutorStudentItem getItem(int pos) {
                return mTutorStudentList.get(pos);
            }

            /**
             * Reloads from the first page using the current key as a filter; the result arrives
             * through OnUpdateDataFinish.
             */
            @Override
            public void onRefresh() {
                if (mTutorStudentList != null) {
                    if (nType == R.string.Waiting_for_tutor) {
                        mTutorStudentList.RequestNoTutoredList(sProjectID, sFormID, sColumn, sInstructorID, sKey);
                    } else {
                        mTutorStudentList.RequestTutoredList(sProjectID, sFormID, sColumn, sInstructorID, sKey);
                    }
                }
            }

            /**
             * Requests the next page only when the list is present and not marked as ended.
             */
            @Override
            public void onLoadMore() {
                if (hasMore())
                    mTutorStudentList.RequestMore();
            }

            @Override
            public boolean hasMore() {
                return mTutorStudentList != null && !mTutorStudentList.IsEnd();
            }
        }

        /**
         * Receives the debounced message from the text watcher; the message content is ignored and
         * any message reloads the list. Created with no Looper argument, so it uses the looper of
         * the thread that constructs the fragment.
         */
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (mlistView != null) {
                    mlistView.refreshData();
                }
            }
        };

        /**
         * Holds the row views of li_tutor_check_student; fields whose IDs are missing from that
         * layout stay null.
         */
        public static class TutorCheckStudentHolder extends XRecyclerView.ViewHolder {
            public TextView name;
            public TextView dep;
            public TextView tutor;
            public TextView tutorTime;
            public TextView add;
            public ViewGroup backBtn;
            public ViewGroup tutorDescLayout;
            public ViewGroup operationLayout;
            public View operateCenterLine;

            public TutorCheckStudentHolder(View view, XRecyclerView.OnItemClickListener listener) {
                super(view);
                name = view.findViewById(R.id.name);
                dep = view.findViewById(R.id.dep);
                tutor = view.findViewById(R.id.tutor);
                tutorTime = view.findViewById(R.id.tutorTime);
                add = view.findViewById(androidx.appcompat.R.id.add);
                backBtn = view.findViewById(R.id.backBtn);
                tutorDescLayout = view.findViewById(R.id.tutorDescLayout);
                operationLayout = view.findViewById(R.id.operationLayout);
                operateCenterLine = view.findViewById(R.id.operateCenterLine);

                // Hands the click listener to the base holder so row taps reach onItemClick with
                // the row position.
                setOnItemClickListener(listener);
            }
        }

        /**
         * Ends the refresh or load-more animation and reports the result. It returns early when
         * the view is gone, because mlistView would then refer to a discarded layout.
         */
        @Override
        public void OnUpdateDataFinish(int result) {
            if(getView() == null){
                return;
            }

            cancelWait();
            // A non-empty key selects the search empty state, so an empty result reads as "no
            // match" rather than "no data".
            if(sKey != null && !TextUtils.isEmpty(sKey)){
                mlistView.finishLoad(BaseFragment.EmptyType.Search, result);
            }else{
                mlistView.finishLoad(result);
            }

            showCallbackMsg(result);
        }

        @Override
        public void OnUpdateDataProgress(int progress) {

        }
    }

    /**
     * Pager adapter whose page count, titles and page types all come from one string-resource
     * array.
     */
    private class MyAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> mFragments = new ArrayList<>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm)
        {
            super(fm);
            // Each array entry is read as a resource ID; an entry that is not a resource yields 0
            // and would fail in getPageTitle.
            TypedArray tab = getResources().obtainTypedArray(R.array.tab_tutor_add_student);
            int tabNumber = tab.length();
            ids = new ArrayList<>();

            for(int i = 0; i < tabNumber; i++)
            {
                ids.add(tab.getResourceId(i, 0));
            }
            // The TypedArray must be recycled once the IDs are copied out.
            tab.recycle();
        }

        /**
         * Uses the outer fields at call time, so pages get the arguments read in onCreate.
         */
        private Fragment newItem(int position)
        {
            return CMTutorAddListInnerFragment.newInstance(ids.get(position), sProjectID, sInstructorID, sFormID,
                    sColumnID, sProjectTitle, sColumnTitle, sTaskID, nDataSource);
        }

        /**
         * Caches each page by position so repeated calls return the same instance. If position 1
         * is asked for first, the list is padded to [null, null] and slot 1 is filled, leaving
         * slot 0 to be created later.
         */
        @Override
        public Fragment getItem(int position)
        {
            if(mFragments.size() > position)
            {
                Fragment fragment = mFragments.get(position);
                if (fragment != null)
                    return fragment;
            }
            while (mFragments.size() <= position)
            {
                mFragments.add(null);
            }

            Fragment fragment = newItem(position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the length of the tab array, so it stays fixed for the
            // adapter's lifetime.
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The stored ID is a string resource, so it doubles as the tab title.
            return getString(ids.get(position));
        }
    };
}
