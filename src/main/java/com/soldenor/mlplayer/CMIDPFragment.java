/*
 * Builds a tabbed IDP screen: the outer fragment puts a tab strip over a pager whose pages come
 * from the string resources in a tab array, and its inner fragment draws a year's IDP data. The
 * inner fragment asks CMIDPTreeList for a tree of month groups, or for a flat activity list in
 * position mode, and CMIDPTreeList calls back OnUpdateDataFinish when the data is ready. It lays
 * that data out as a vertical timeline of month rows, each holding a nested list of left or right
 * aligned activity bubbles, and can overlay a statistics grid fed by CMStatistic. The RequestByIDP
 * and RequestByCOUNT flags decide which adapter a callback refreshes. The global isFromHome flag
 * links the delayed scroll in updateUI with the scroll listener. The inner fragment's views must
 * exist before updateIDPList or setTargetPosition runs.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMIDPTreeList;
import com.soldenor.mlplayer.business.CMStatistic;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TActivityItem;
import com.soldenor.mlplayer.business.TStatisticItem;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Host fragment: reads an optional title from its arguments and wires the tab strip to a pager
 * whose pages are built by MyAdapter.
 */
public class CMIDPFragment extends BaseFragment {
    /**
     * Pager page selected in onActivityCreated before the tab strip is bound; 0 is the first tab.
     */
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    String title = null;

    /**
     * The title is stored under "title" and read back in onCreate; a null title makes
     * onActivityCreated fall back to the caption "IDP".
     */
    public static CMIDPFragment newInstance(String title) {
        CMIDPFragment fragment = new CMIDPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The adapter uses the child fragment manager, so the page fragments are nested under this
        // fragment; the null guard keeps an adapter that already exists on this instance.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(getChildFragmentManager());
        }

        // Without arguments the title stays null, and the default caption is used later.
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        title = arg.getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ui_idp, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        if (title == null) {
            setTitle("IDP");
        } else {
            setTitle(title);
        }

        // Order matters: the pager gets its adapter and start page before the tab strip is bound
        // to it, because the strip reads the page count and titles from that adapter.
        rbgTab = getView().findViewById(R.id.radiogroup);
        mViewPager = getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        rbgTab.setViewPager(mViewPager);

    }


    /**
     * One IDP page, with a year timeline, a statistics overlay and prev/next year buttons. It is
     * also the listener for both data objects and the result target for project dialogs opened
     * from its bubbles.
     */
    public static class CMIDPInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {


        private RecyclerView mlistView = null;
        private IDPAdapter idpAdapter = null;//总列表
        GridView gridView = null;
        IDPCountAdapter idpCountAdapter = null;//统计列表
        RelativeLayout idp;
        Button idp_before, idp_next;
        LinearLayout idp_to_total;
        TextView idp_year;
        LinearLayout total;
        TextView userinfo;
        Button total_to_idp;
        TextView totalyear;
        /**
         * Year shown in the header and sent with each tree request; the before and next buttons
         * move it by one with no lower or upper limit.
         */
        int curYear = 0;

        /**
         * The adapters read this in two shapes: in year mode each element is a CMCatItem month
         * whose children are TActivityItem, and in position mode each element is a TActivityItem.
         */
        CMIDPTreeList idpList;
        CMStatistic idpTotalList;

        //是否按照按钮请求idp
        boolean RequestByIDP = true;
        //是否按钮按钮请求统计
        boolean RequestByCOUNT = false;
        //当前月份
        int mMonth = 0;

        /**
         * When true the header is hidden, the non-scrolling list view is used, and every automatic
         * scroll (listener nudge, updateUI jump, locationBottom) is skipped.
         */
        private boolean isFromMyCenter = false;

        /**
         * A non-empty sTargetPositionID switches to position mode: the header is hidden, data is
         * requested by post instead of by year, and IDPAdapter shows a fixed three-row layout.
         */
        private String sPositionTitle;
        private String sPositionID;
        private String sTargetPositionTitle;
        private String sTargetPositionID;
        /**
         * Static, so one click timestamp is shared by every instance of this fragment; spaceTime
         * is the debounce window in milliseconds.
         */
        private static long lastClickTime;
        private static int spaceTime = 500;

        /**
         * Builds the variant shown inside another screen; the flag is read in onActivityCreated
         * under "fromcenter".
         */
        public static CMIDPInnerFragment newInstance(boolean FromMyCenter) {
            CMIDPInnerFragment fragment = new CMIDPInnerFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromcenter", FromMyCenter);
            fragment.setArguments(bundle);
            return fragment;
        }


        /**
         * An empty bundle still lets onActivityCreated call getArguments() without a null check;
         * every key then reads as null or false, which means year mode.
         */
        public static CMIDPInnerFragment newInstance() {
            CMIDPInnerFragment fragment = new CMIDPInnerFragment();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Builds the position-mode variant; the four strings are read back under the same keys in
         * onActivityCreated.
         */
        public static CMIDPInnerFragment newInstance(String positionTitle, String positionID, String targetPositionTitle, String targetPositionID) {
            CMIDPInnerFragment fragment = new CMIDPInnerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("positiontitle", positionTitle);
            bundle.putString("positionid", positionID);
            bundle.putString("targetpositiontitle", targetPositionTitle);
            bundle.putString("targetpositionid", targetPositionID);
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ui_list_idp, container, false);
            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // getArguments() is dereferenced directly, which works because every factory here sets
            // a bundle; keys that are absent give null or false.
            sPositionTitle = getArguments().getString("positiontitle");
            sPositionID = getArguments().getString("positionid");
            sTargetPositionTitle = getArguments().getString("targetpositiontitle");
            sTargetPositionID = getArguments().getString("targetpositionid");
            isFromMyCenter = getArguments().getBoolean("fromcenter", false);
            if (!TextUtils.isEmpty(sTargetPositionID)) {
                getView().findViewById(R.id.idp_top).setVisibility(View.GONE);
            }

            //获取当前月份
            mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // mMonth adds 1 because Calendar.MONTH counts from 0, so March gives mMonth 3; it
            // later picks the row to scroll to and the month title to highlight.
            curYear = Calendar.getInstance().get(Calendar.YEAR);

            idp = getView().findViewById(R.id.idp);
            idp_before = getView().findViewById(R.id.idp_before);
            idp_to_total = getView().findViewById(R.id.idp_to_total);
            idp_next = getView().findViewById(R.id.idp_next);
            idp_year = getView().findViewById(R.id.idp_year);
            userinfo = getView().findViewById(R.id.userinfo);
            idp_year.setText(getString(R.string.idp_idp_title, String.valueOf(curYear)));

            if (isFromMyCenter) {
                getView().findViewById(R.id.idp_top).setVisibility(View.GONE);
            }

            // The view id depends on the mode, and setVisibility makes the chosen list visible.
            mlistView = getView().findViewById(isFromMyCenter ? R.id.noScrolllist : R.id.list);
            mlistView.setVisibility(View.VISIBLE);
            mlistView.setLayoutManager(new LinearLayoutManager(getContext()));
            // After a scroll settles in normal mode with the global isFromHome flag set, the
            // listener keeps the flag only while the current month row (index itemCount - mMonth -
            // 1) is at or below the last visible row, then nudges once by 65dp if the list can
            // still move down.
            mlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (isFromMyCenter)
                        return;
                    if (CMGlobal.getInstance().mCMIDP.isFromHome) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            // Example: 12 months give 14 rows, and in March the target is 14 - 3 -
                            // 1 = 10; with the last visible row at 9 the flag stays true, and at
                            // 11 it becomes false.
                            if (lastVisibleItemPosition <= (idpAdapter.getItemCount() - mMonth - 1)) {
                                CMGlobal.getInstance().mCMIDP.isFromHome = true;
                            } else {
                                CMGlobal.getInstance().mCMIDP.isFromHome = false;
                            }
                        }
                    }

                    // canScrollVertically(1) is true when there is more content below, so the
                    // extra nudge only happens when room to scroll remains; clearing the flag
                    // first limits it to one nudge per updateUI.
                    if (recyclerView.canScrollVertically(1) == true) {
                        if (CMGlobal.getInstance().mCMIDP.isFromHome) {
                            CMGlobal.getInstance().mCMIDP.isFromHome = false;
                            final int firstLineHeight = CommonUtil.dip2px(getActivity(), 65);
                            // The 100 ms delay lets the finished scroll settle before scrollBy
                            // adds the 65dp offset.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollBy(0, firstLineHeight);
                                }
                            }, 100);
                        }
                    }
                }
            });
            // The adapters are recreated after onDestroyView nulls them, while idpList and
            // idpTotalList survive view recreation and keep their data.
            if (idpAdapter == null) {
                idpAdapter = new IDPAdapter();
            }
            mlistView.setAdapter(idpAdapter);

            if (idpList == null) {
                idpList = new CMIDPTreeList();
            }
            // Both data objects report to this fragment's OnUpdateDataFinish, so the request flags
            // are what tell their callbacks apart.
            idpList.SetListener(this);

            total = getView().findViewById(R.id.total);
            total_to_idp = getView().findViewById(R.id.total_to_idp);
            totalyear = getView().findViewById(R.id.totalyear);

            if (idpTotalList == null) {
                idpTotalList = new CMStatistic();
            }
            idpTotalList.SetListener(this);

            gridView = (GridView) getView().findViewById(R.id.idpcounrgridview);
            if (idpCountAdapter == null) {
                idpCountAdapter = new IDPCountAdapter();
            }
            gridView.setAdapter(idpCountAdapter);

            // Shows the statistics overlay for the current year and disables the year buttons
            // while it is open. The request is posted to the grid's queue so it runs after this
            // click finishes. Its callback reaches the grid branch only because a finished tree
            // load has already set RequestByIDP to false and RequestByCOUNT to true.
            idp_to_total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idp_next.setEnabled(false);
                    idp_before.setEnabled(false);
                    if (total.getVisibility() == View.GONE) {
                        total.setVisibility(View.VISIBLE);
                        totalyear.setText(getString(R.string.idp_idp_title, String.valueOf(curYear)));

                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                idpTotalList.RequestIDPSTatistic(String.valueOf(curYear));
                            }
                        });
                    }
                }
            });

            // Closing the overlay re-enables the year buttons; the tree data is left as it was.
            total_to_idp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idp_next.setEnabled(true);
                    idp_before.setEnabled(true);
                    if (total.getVisibility() == View.VISIBLE) {
                        total.setVisibility(View.GONE);
                    }
                }
            });

            // Clicks that come within spaceTime of the previous click are dropped, so the year
            // does not jump twice before the first load starts.
            idp_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFastClick()) {
                        return;
                    }
                    curYear = curYear - 1;
                    updateIDPList(String.valueOf(curYear));
                }
            });

            idp_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFastClick()) {
                        return;
                    }
                    curYear = curYear + 1;
                    updateIDPList(String.valueOf(curYear));
                }
            });

            updateIDPList(String.valueOf(curYear));


        }

        /**
         * Switches the mode at run time and reloads; updateIDPList touches idp_year and getView(),
         * so this needs the view to have been created already.
         */
        public void setTargetPosition(String positionTitle, String positionID, String targetPositionTitle, String targetPositionID) {
            sPositionTitle = positionTitle;
            sPositionID = positionID;
            sTargetPositionTitle = targetPositionTitle;
            sTargetPositionID = targetPositionID;

            updateIDPList(String.valueOf(curYear));
        }

        /**
         * 更新IDP树形列表
         */
        public void updateIDPList(final String currentyear) {
            // Marking the request as a tree request makes its callback refresh the timeline rather
            // than the grid. The year label changes at once, while the request is posted to run
            // after pending UI work. In position mode the year is not sent: the tree is fetched by
            // sPositionID and sTargetPositionID.
            RequestByIDP = true;
            RequestByCOUNT = false;
            idp_year.setText(getString(R.string.idp_idp_title, currentyear));

            getView().post(new Runnable() {
                @Override
                public void run() {
                    startWait();
                    View rootView = (View) getView();
                    // The posted task can run after the view is gone, in which case it stops here
                    // without making a request.
                    if (rootView == null)
                        return;
                    idpList.SetRequestType(0);
                    if (!TextUtils.isEmpty(sTargetPositionID)) {
                        idpList.RequestIDPTreeByPost(sPositionID, sTargetPositionID);
                    } else {
                        idpList.RequestIDPTree(currentyear);
                    }
                }
            });
        }


        /**
         * 回调
         */
        @Override
        public void OnUpdateDataFinish(int result) {
            // No view means the fragment lost its UI while the request was in flight, so the
            // callback is dropped. A statistics callback refreshes the grid and returns. A tree
            // callback refreshes the timeline, flips the flags so the next callback goes to the
            // grid, then scrolls and labels through updateUI. Any callback that reaches the end
            // gets the empty-list toast check and the result message.
            if (getView() == null)
                return;
            cancelWait();
            //更新计数列表
            if (idpCountAdapter != null && !RequestByIDP && RequestByCOUNT) {
                idpCountAdapter.notifyDataSetChanged();
                return;
            }

            //更新列表
            if (idpAdapter != null && RequestByIDP && !RequestByCOUNT) {
                idpAdapter.notifyDataSetChanged();
                // The year buttons are made clickable again once a tree has loaded.
                idp_before.setClickable(true);
                idp_next.setClickable(true);

                RequestByIDP = false;
                RequestByCOUNT = true;
                updateUI();
            }
            // In year mode an empty tree gives 0 rows, not just a header and footer, so this toast
            // means that no month came back.
            if (idpAdapter.getItemCount() == 0) {
                autoToastShow(R.string.idp_empty_notice);
            }


            showCallbackMsg(result);

        }

        /**
         * Progress updates are ignored; only completion changes the UI.
         */
        @Override
        public void OnUpdateDataProgress(int progress) {

        }

        @Override
        protected void onSelected() {

        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            // REQUEST_NEED_UPDATE is the code used when a project dialog is opened from a bubble;
            // when that dialog reports back, the shown year is reloaded on the next UI pass.
            if (REQUEST_NEED_UPDATE == requestCode) {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            updateIDPList(String.valueOf(curYear));
                        }
                    });
                }
            }
        }

        /**
         * Compares each click with the previous one, which is recorded even when the click is
         * dropped. Example: clicks at 1000, 1400 and 1800 ms return false, true and true, because
         * each gap is 400 ≤ 500; a click at 2301 ms then returns false.
         */
        public boolean isFastClick() {
            boolean flag = false;
            long curClickTime = System.currentTimeMillis();
            if ((curClickTime - lastClickTime) <= spaceTime) {
                flag = true;
            }
            lastClickTime = curClickTime;
            return flag;
        }

        /**
         * 通知界面更新
         */
        private void updateUI() {
            // Sets the global isFromHome flag so the scroll listener can add its nudge, then after
            // one second smoothly scrolls to row itemCount - mMonth - 1 in year mode. Example: 12
            // months in March target row 10. A negative index (more elapsed months than rows)
            // skips the scroll.
            if (mlistView == null || idpAdapter == null)
                return;

            CMGlobal.getInstance().mCMIDP.isFromHome = true;
            mlistView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isFromMyCenter)
                        return;

                    if (idpAdapter == null)
                        return;

                    if (TextUtils.isEmpty(sTargetPositionID) && idpAdapter.getItemCount() - mMonth - 1 >= 0)
                        mlistView.smoothScrollToPosition(idpAdapter.getItemCount() - mMonth - 1);

                }
            }, 1000);

            // The post caption comes from the tree response and is set at once, without waiting
            // for the delayed scroll.
            userinfo.setText(idpList.GetPost());
        }


        /**
         * Request code passed to startDialogFragmentForResult and checked in onFragmentResult.
         */
        public static final int REQUEST_NEED_UPDATE = 0x12;


        /**
         * Holds the views of one right-aligned activity bubble: its container, label, two leaf
         * decorations and divider views, which setBackgroundAndListener styles.
         */
        public static class RightViewHolder extends XRecyclerView.ViewHolder {
            RelativeLayout idprightlayout;
            LinearLayout rightoutlayout;
            TextView righttout;
            View idp_yezi_right_one;
            View idp_yezi_right_two;
            View rightoutdivider;
            View rightoutdividerrod;

            public RightViewHolder(View itemView) {
                super(itemView);
                idprightlayout = itemView.findViewById(R.id.idprightlayout);
                rightoutlayout = itemView.findViewById(R.id.rightoutlayout);
                righttout = itemView.findViewById(R.id.righttout);
                idp_yezi_right_one = itemView.findViewById(R.id.idp_yezi_right_one);
                idp_yezi_right_two = itemView.findViewById(R.id.idp_yezi_right_two);
                rightoutdivider = itemView.findViewById(R.id.rightoutdivider);
                rightoutdividerrod = itemView.findViewById(R.id.rightoutdividerrod);
            }
        }

        /**
         * Left-hand mirror of RightViewHolder, inflated from the left bubble layout.
         */
        public static class LeftViewHolder extends XRecyclerView.ViewHolder {
            RelativeLayout idpleftlayout;
            LinearLayout leftoutlayout;
            TextView leftout;
            View idp_yezi_left_one;
            View idp_yezi_left_two;
            View leftoutdivider;
            View leftoutdividerrod;

            public LeftViewHolder(View itemView) {
                super(itemView);
                idpleftlayout = itemView.findViewById(R.id.idpleftlayout);
                leftoutlayout = itemView.findViewById(R.id.leftoutlayout);
                leftout = itemView.findViewById(R.id.leftout);
                idp_yezi_left_one = itemView.findViewById(R.id.idp_yezi_left_one);
                idp_yezi_left_two = itemView.findViewById(R.id.idp_yezi_left_two);
                leftoutdivider = itemView.findViewById(R.id.leftoutdivider);
                leftoutdividerrod = itemView.findViewById(R.id.leftoutdividerrod);
            }
        }

        /**
         * Shared holder for all four header and footer row types; binding only uses its user-info
         * views, and only in position mode.
         */
        public static class ViewHolderBottom extends XRecyclerView.ViewHolder {
            LinearLayout userinfolayout = null;
            TextView userinfo = null;
            View userCircle = null;

            public ViewHolderBottom(View itemView) {
                super(itemView);
                userinfolayout = itemView.findViewById(R.id.userinfolayout);
                userinfo = itemView.findViewById(R.id.userinfo);
                userCircle = itemView.findViewById(R.id.userCircle);
            }
        }

        /**
         * One month row: a month title (normal or current-month style) and a nested list that
         * holds that month's activity bubbles.
         */
        public static class ViewHolderItem extends XRecyclerView.ViewHolder {
            RecycleViewNoScroll listviewnoscroll = null;
            TextView monthtitle = null;
            TextView currentmonthtitle = null;
            RelativeLayout monthLayout;

            public ViewHolderItem(View itemView) {
                super(itemView);
                listviewnoscroll = itemView.findViewById(R.id.recyclerViewnoscroll);
                monthtitle = itemView.findViewById(R.id.monthtitle);
                currentmonthtitle = itemView.findViewById(R.id.currentmonthtitle);
                monthLayout = itemView.findViewById(R.id.monthLayout);
            }
        }

        /**
         * Outer timeline adapter. Year mode shows a header, one row per month and a footer, so the
         * row count is size + 2. Position mode shows a position header, one row with every
         * activity, and a position footer, always 3 rows. An empty or null idpList gives 0 rows in
         * both modes.
         */
        private class IDPAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
            public static final int VIEW_TYPE_ITEM = 0x1;
            public static final int VIEW_TYPE_BOTTOM = 0x2;
            public static final int VIEW_TYPE_HEAD = 0x3;
            public static final int VIEW_TYPE_POSITION_BOTTOM = 0x4;
            public static final int VIEW_TYPE_POSITION_HEAD = 0x5;


            public IDPAdapter() {

            }


            /**
             * Head and bottom types in both modes share ViewHolderBottom and differ only by
             * layout; unknown types fall back to a month row.
             */
            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView;
                switch (viewType) {
                    case VIEW_TYPE_POSITION_BOTTOM:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_position_bottom, parent, false);
                        return new ViewHolderBottom(itemView);
                    case VIEW_TYPE_BOTTOM:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_bottom, parent, false);
                        return new ViewHolderBottom(itemView);
                    case VIEW_TYPE_ITEM:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listnoscroll, parent, false);
                        return new ViewHolderItem(itemView);
                    case VIEW_TYPE_HEAD:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_head, parent, false);
                        return new ViewHolderBottom(itemView);
                    case VIEW_TYPE_POSITION_HEAD:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_position_head, parent, false);
                        return new ViewHolderBottom(itemView);
                    default:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listnoscroll, parent, false);
                        return new ViewHolderItem(itemView);
                }
            }


            @Override
            public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
                if (holder == null)
                    return;

                if (holder instanceof ViewHolderItem) {
                    ViewHolderItem viewHolderItem = (ViewHolderItem) holder;

                    // Each bind builds a new layout manager and a new MonthAdapter, so a recycled
                    // row always gets its nested list rebuilt for the current data.
                    LinearLayoutManager mlayoutManager = new LinearLayoutManager(getContext());
                    viewHolderItem.listviewnoscroll.setLayoutManager(mlayoutManager);

                    viewHolderItem.monthLayout.setVisibility(View.VISIBLE);
                    MonthAdapter monthAdapter = null;

                    //如果是移动到页面，则只需要展示对应岗位的IDP列表
                    if (TextUtils.isEmpty(sTargetPositionID)) {
                        // Header and footer positions give null here, and so does a row bound
                        // while idpList is changing; the row then keeps its old content.
                        CMCatItem cmCatItem = getItem(position);
                        if (cmCatItem == null)
                            return;
                        monthAdapter = new MonthAdapter(cmCatItem);
                        // The group id is expected to be the month number; an id that is not
                        // numeric leaves month at 0, which matches no mMonth from 1 to 12, so the
                        // plain title is used. Example: id "3" bound in March gets the
                        // current-month title.
                        int month = 0;
                        try {
                            month = Integer.parseInt(cmCatItem.GetID());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (mMonth == month) {
                            viewHolderItem.currentmonthtitle.setText(cmCatItem.GetID());
                            viewHolderItem.currentmonthtitle.setVisibility(View.VISIBLE);
                            viewHolderItem.monthtitle.setVisibility(View.GONE);
                        } else {
                            viewHolderItem.monthtitle.setText(cmCatItem.GetID());
                            viewHolderItem.monthtitle.setVisibility(View.VISIBLE);
                            viewHolderItem.currentmonthtitle.setVisibility(View.GONE);
                        }
                    } else {
                        // Position mode hides the month header and gives the single item row the
                        // whole flat list.
                        viewHolderItem.monthLayout.setVisibility(View.GONE);
                        monthAdapter = new MonthAdapter(idpList);
                        viewHolderItem.monthtitle.setText("");
                        viewHolderItem.currentmonthtitle.setText("");
                        viewHolderItem.currentmonthtitle.setVisibility(View.GONE);

                    }
                    viewHolderItem.listviewnoscroll.setAdapter(monthAdapter);
                } else if (holder instanceof ViewHolderBottom) {
                    ViewHolderBottom viewHolderBottom = (ViewHolderBottom) holder;

                    // Year mode hides the user block on both end rows. In position mode row 0
                    // shows the target position title without the circle, and the last row shows
                    // only the circle.
                    if (TextUtils.isEmpty(sTargetPositionID)) {
                        viewHolderBottom.userinfolayout.setVisibility(View.GONE);
                    } else {
                        if (position == 0) {
                            viewHolderBottom.userinfolayout.setVisibility(View.VISIBLE);
                            viewHolderBottom.userinfo.setVisibility(View.VISIBLE);
                            viewHolderBottom.userinfo.setText(sTargetPositionTitle);
                            viewHolderBottom.userCircle.setVisibility(View.GONE);
                        } else {
                            viewHolderBottom.userinfolayout.setVisibility(View.VISIBLE);
                            viewHolderBottom.userinfo.setVisibility(View.GONE);
                            viewHolderBottom.userCircle.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }


            /**
             * Maps an adapter position to a month: in year mode position p reads idpList element p
             * - 1, so with 12 months positions 1 to 12 map to indexes 0 to 11. Position mode has
             * no per-month items.
             */
            public CMCatItem getItem(int position) {
                CMCatItem cmCatItem = null;
                if (TextUtils.isEmpty(sTargetPositionID)) {
                    //首项为头部，末项为底部，不对应月份数据
                    if (position == 0 || position == (getItemCount() - 1))
                        return null;
                    cmCatItem = (CMCatItem) idpList.get(position - 1);
                } else {
                    cmCatItem = null;
                }
                return cmCatItem;
            }


            /**
             * Example: 12 month groups give 14 rows in year mode and 3 in position mode.
             */
            @Override
            public int getItemCount() {

                if (idpList == null || idpList.size() == 0) {
                    return 0;
                }
                if (TextUtils.isEmpty(sTargetPositionID)) {
                    return idpList.size() + 2;
                } else {
                    return 3;
                }
            }

            /**
             * Row 0 is always a head type and the last row is always a bottom type, each chosen by
             * mode; every row between them is a month item.
             */
            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    if (TextUtils.isEmpty(sTargetPositionID)) {
                        return VIEW_TYPE_HEAD;
                    } else {
                        return VIEW_TYPE_POSITION_HEAD;
                    }
                }
                if (position == getItemCount() - 1) {
                    if (TextUtils.isEmpty(sTargetPositionID)) {
                        return VIEW_TYPE_BOTTOM;
                    } else {
                        return VIEW_TYPE_POSITION_BOTTOM;
                    }
                }
                return VIEW_TYPE_ITEM;
            }

            /**
             * The list interface's paging hooks do nothing: the timeline has no paging and never
             * asks for more.
             */
            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        }

        /**
         * Drops view and adapter references so onActivityCreated rebuilds them against the new
         * views; the data objects and their listener registration stay.
         */
        @Override
        public void onDestroyView() {

            if (mlistView != null) {
                mlistView = null;
            }
            if (gridView != null) {
                gridView = null;
            }

            if (idpCountAdapter != null) {
                idpCountAdapter = null;
            }

            if (idpAdapter != null) {
                idpAdapter = null;
            }


            super.onDestroyView();
        }

        /**
         * 自动滚动到最底部
         */
        public void locationBottom() {
            // Smoothly scrolls to the last row of whichever list is in use; does nothing in the
            // center variant or when there are no rows yet.
            if (isFromMyCenter)
                return;
            if (mlistView != null && mlistView.getAdapter() != null) {
                int count = mlistView.getAdapter().getItemCount();
                if (count > 0)
                    mlistView.smoothScrollToPosition(count - 1);
            }
        }

        /**
         * Nested bubble list for one timeline row. It copies the activities into myList when it is
         * built, so later changes to the source are seen only after a rebind creates a new
         * adapter.
         */
        private class MonthAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
            public static final int VIEW_TYPE_LEFT = 0x1;
            public static final int VIEW_TYPE_RIGHT = 0x2;

            ArrayList<TActivityItem> myList = new ArrayList<TActivityItem>();

            /**
             * Year mode: the children of one month group, in order.
             */
            public MonthAdapter(CMCatItem cmCatItem) {
                for (int i = 0; i < cmCatItem.GetItemCount(); i++) {
                    TActivityItem tActivityItem = (TActivityItem) cmCatItem.GetItem(i);
                    myList.add(tActivityItem);
                }
            }

            /**
             * Position mode: every element of the tree list, which in this mode is expected to be
             * a TActivityItem.
             */
            public MonthAdapter(CMIDPTreeList idpList) {
                for (int i = 0; i < idpList.size(); i++) {
                    TActivityItem tActivityItem = (TActivityItem) idpList.get(i);
                    myList.add(tActivityItem);
                }
            }


            /**
             * Left and right bubbles use mirrored layouts; any other type gets the left one.
             */
            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView;
                switch (viewType) {
                    case VIEW_TYPE_LEFT:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemleft, parent, false);
                        return new LeftViewHolder(itemView);
                    case VIEW_TYPE_RIGHT:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemright, parent, false);
                        return new RightViewHolder(itemView);
                    default:
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemleft, parent, false);
                        return new LeftViewHolder(itemView);
                }
            }


            @Override
            public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
                if (holder == null)
                    return;
                // Both sides fill in the title and hand the label, flag, item and decorations to
                // setBackgroundAndListener for styling and click handling.
                TActivityItem cmIdpTreeListItem = getItem(position);
                if (holder instanceof LeftViewHolder) {
                    LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
                    leftViewHolder.leftoutlayout.setVisibility(View.VISIBLE);
                    leftViewHolder.leftout.setText(cmIdpTreeListItem.GetTitle());
                    setBackgroundAndListener(leftViewHolder.leftout, cmIdpTreeListItem.GetFlag(), cmIdpTreeListItem, leftViewHolder.idp_yezi_left_one, leftViewHolder.idp_yezi_left_two, leftViewHolder.leftoutdivider, leftViewHolder.leftoutdividerrod);
                } else if (holder instanceof RightViewHolder) {
                    RightViewHolder rightViewHolder = (RightViewHolder) holder;
                    rightViewHolder.rightoutlayout.setVisibility(View.VISIBLE);
                    rightViewHolder.righttout.setText(cmIdpTreeListItem.GetTitle());
                    setBackgroundAndListener(rightViewHolder.righttout, cmIdpTreeListItem.GetFlag(), cmIdpTreeListItem, rightViewHolder.idp_yezi_right_one, rightViewHolder.idp_yezi_right_two, rightViewHolder.rightoutdivider, rightViewHolder.rightoutdividerrod);
                }

            }

            /**
             * Year mode takes the side from the item: show-align "-1" goes left and any other
             * value goes right. Position mode alternates by index, so 0 is left, 1 is right and 2
             * is left.
             */
            @Override
            public int getItemViewType(int position) {
                if (TextUtils.isEmpty(sTargetPositionID)) {
                    if (getItem(position).GetShowAlign().equals("-1")) {
                        return VIEW_TYPE_LEFT;
                    } else {
                        return VIEW_TYPE_RIGHT;
                    }
                } else {

                    if (position % 2 == 0) {
                        return VIEW_TYPE_LEFT;
                    } else {
                        return VIEW_TYPE_RIGHT;
                    }
                }
            }


            /**
             * Reads myList with no bounds check; positions come from getItemCount.
             */
            public TActivityItem getItem(int position) {
                return myList.get(position);
            }

            @Override
            public int getItemCount() {
                if (myList == null || myList.size() == 0) {
                    return 0;
                }
                return myList.size();
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }

            /**
             * Returns when the fragment is detached, because getResources() on an unattached
             * Fragment throws. The rest of the method picks a background and text colour from the
             * status and type flag, then sets a click action that opens the activity.
             */
            public void setBackgroundAndListener(TextView leftout, String flag, final TActivityItem tActivityItem, View idp_yezi_one, View idp_yezi_two, View leftoutdivider, View leftoutdividerrod) {
                if (!CMIDPInnerFragment.this.isAdded())
                    return;

                int drawableID;
                int color;
                //状态为2时不区分类型，直接走默认分支的灰色样式
                switch (tActivityItem.GetStatus() == 2 ? "" : flag) {
                    case "project":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去的项目用灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在还有效的项目用彩色
                            drawableID = R.drawable.idp_idptree_project_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来的项目用彩色
                            drawableID = R.drawable.idp_idptree_project;
                            color = getResources().getColor(R.color.idp_idptree_project);
                        }
                        break;
                    case "course":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在课程
                            drawableID = R.drawable.idp_idptree_course_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来课程
                            drawableID = R.drawable.idp_idptree_course;
                            color = getResources().getColor(R.color.idp_idptree_course);
                        }
                        break;
                    case "exam":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在考试
                            drawableID = R.drawable.idp_idptree_exam_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来考试
                            drawableID = R.drawable.idp_idptree_exam;
                            color = getResources().getColor(R.color.idp_idptree_exam);
                        }
                        break;
                    case "survey":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在调研
                            drawableID = R.drawable.idp_idptree_survey_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来调研
                            drawableID = R.drawable.idp_idptree_survey;
                            color = getResources().getColor(R.color.idp_idptree_survey);
                        }
                        break;
                    case "apply":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在报名，使用培训样式
                            drawableID = R.drawable.idp_idptree_train_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来报名，使用培训样式
                            drawableID = R.drawable.idp_idptree_train;
                            color = getResources().getColor(R.color.idp_idptree_train);
                        }
                        break;
                    case "specialtopic":
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在专题
                            drawableID = R.drawable.idp_idptree_specialtopic_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来专题
                            drawableID = R.drawable.idp_idptree_specialtopic;
                            color = getResources().getColor(R.color.idp_idptree_specialtopic);
                        }
                        break;
                    default:
                        if (tActivityItem.GetStatus() == 2) {
                            //过去有效灰色
                            drawableID = R.drawable.idp_idptree_normal;
                            color = getResources().getColor(R.color.image_vector_light);
                        } else if (tActivityItem.GetStatus() == 0) {
                            //现在直播
                            drawableID = R.drawable.idp_idptree_live_s;
                            color = getResources().getColor(R.color.white);
                        } else {
                            //未来直播
                            drawableID = R.drawable.idp_idptree_live;
                            color = getResources().getColor(R.color.idp_idptree_live);
                        }
                        break;

                }
                //设置控件色彩
                leftout.setTextColor(color);
                leftout.setBackground(getResources().getDrawable(drawableID));
                // The click uses the raw flag, so a greyed item still opens. Projects open as a
                // dialog for result: the comprehensive view when GetIsOperation is true, otherwise
                // the detail view, and the result reloads the year. Other types are resolved by
                // type and id and pushed; a null fragment means nothing opens.
                leftout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseFragment fragment = null;
                        if (flag.equals("project")) {
                            if (tActivityItem.GetIsOperation()) {
                                fragment = CMLearningProjectComprehensive.newInstance(tActivityItem.GetID(), tActivityItem.GetTitle());
                            } else {
                                fragment = CMLearningProjectDetailFragment.newInstance(tActivityItem.GetID(), tActivityItem.GetTitle());
                            }
                            if (fragment == null)
                                return;
                            ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_NEED_UPDATE, CMIDPInnerFragment.this);
                        } else {
                            fragment = Utils.getFragmentByTypeAndID(tActivityItem.GetID(), tActivityItem.GetFlag(), tActivityItem.GetTitle(), false, false, false, "");
                            if (fragment == null)
                                return;
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                    }

                });
            }
        }


        /**
         * Statistics grid: only the first element of idpTotalList is read, as a CMCatItem, and
         * each of its children is one cell holding a title and a value; an empty result gives no
         * cells.
         */
        public class IDPCountAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                if (idpTotalList == null || idpTotalList.size() == 0) {
                    return 0;
                }
                return ((CMCatItem) idpTotalList.get(0)).GetItemCount();
            }

            @Override
            public TStatisticItem getItem(int position) {
                return (TStatisticItem) ((CMCatItem) idpTotalList.get(0)).GetItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Holder pattern: a new cell inflates and tags its holder, and a recycled cell
                // reuses the tagged holder, so findViewById runs only once per cell view.
                IDPCountHolder idpCountHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpcountitem, parent, false);
                    idpCountHolder = new IDPCountHolder();
                    idpCountHolder.idpitemtitle = convertView.findViewById(R.id.idpitemtitle);
                    idpCountHolder.idpitemcount = convertView.findViewById(R.id.idpitemcount);
                    convertView.setTag(idpCountHolder);
                } else {
                    idpCountHolder = (IDPCountHolder) convertView.getTag();
                }
                TStatisticItem tStatisticItem = getItem(position);
                idpCountHolder.idpitemtitle.setText(tStatisticItem.GetTitle());
                // GetValue is passed straight to setText, which matches its text overload here.
                idpCountHolder.idpitemcount.setText(tStatisticItem.GetValue());
                return convertView;
            }

            class IDPCountHolder {
                TextView idpitemtitle;
                TextView idpitemcount;
            }
        }


    }


    /**
     * ------------------------------------------------------------------ Adapter ----------------------------------------------------------------
     */
    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * String resource ids read from the tab array; each is both a page title (getPageTitle)
         * and the key that picks the page fragment (newItem).
         */
        private ArrayList<Integer> ids = null;

        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public MyAdapter(FragmentManager fm) {
            super(fm);

            // Ids are read in array order and become page order; an entry that is not a resource
            // reads as 0. The typed array is recycled once copied.
            TypedArray arr = getResources().obtainTypedArray(R.array.tab_idp);
            int n = arr.length();

            ids = new ArrayList<Integer>();
            for (int i = 0; i < n; ++i) {
                int id = arr.getResourceId(i, 0);
                ids.add(id);
            }

            arr.recycle();


        }


        /**
         * Only the two known title ids map to fragments; any other id gives a null page.
         */
        private Fragment newItem(int position) {
            int id = ids.get(position);
            Fragment frag = null;
            if (id == R.string.idp_idp) {
                frag = CMIDPInnerFragment.newInstance();
            } else if (id == R.string.idp_position) {
                frag = CMPositionDevelopMapFragment.newInstance();
            }
            return frag;
        }

        /**
         * Pages are cached by position: the list is padded with nulls up to the requested index
         * and then filled. Example: asking for page 1 first makes [null, page1]. A null from
         * newItem is stored and built again on the next request.
         */
        @Override
        public Fragment getItem(int position) {

            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            Fragment f = newItem(position);

            mFragments.set(position, f);
            return f;
        }

        /**
         * One page per entry in the tab array.
         */
        @Override
        public int getCount() {
            return ids.size();
        }

        /**
         * The title is the text of the same string resource that chose the page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            int res = ids.get(position);
            String title = getString(res);
            return title;
        }

    }
}
