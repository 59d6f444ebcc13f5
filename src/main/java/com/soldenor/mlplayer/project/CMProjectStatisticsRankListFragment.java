/*
 * Shows a paged ranking screen. Each tab is a page that loads one ranking list for the project id
 * and draws it as a podium header plus a list of the rest. The outer fragment builds the pager
 * from a typed array of string resource ids, and each id serves as both the tab title and the
 * inner page's ranking type. As the user scrolls a page, the page reports its scroll distance back
 * through updateStatus. That call switches the top bar between a coloured style and a white one
 * and decides which of the two tab strips is shown.
 */
package com.soldenor.mlplayer.project;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMProjectStasticList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectStasticListItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * Outer screen that owns the top bar, both tab strips and the pager. Its arguments must be set
 * through newInstance, because onCreate and onActivityCreated read them without a null check.
 */
public class CMProjectStatisticsRankListFragment extends BaseFragment {
    private MyAdapter mMyAdapter = null;
    private SmartTabLayout rbgTab1 = null;
    private SmartTabLayout rbgTab2 = null;
    private ViewPagerCustom mViewPager = null;
    /**
     * Index of the page to open first, taken from the "position" argument and applied in
     * onActivityCreated.
     */
    private int mCurCheckPosition = 0;
    private String sID = "";
    /**
     * Chooses between the full and the simplified tab array in MyAdapter.
     */
    private boolean haveTeam = true;

    /**
     * Packs the title, the project id, the starting page and the team flag under the keys that
     * onCreate and onActivityCreated read back.
     */
    public static CMProjectStatisticsRankListFragment newInstance(String sTitle, String id, int curCheckPosition, boolean haveTeam) {
        CMProjectStatisticsRankListFragment fragment = new CMProjectStatisticsRankListFragment();
        Bundle args = new Bundle();

        args.putString("title", sTitle);
        args.putString("id", id);
        args.putInt("position", curCheckPosition);
        args.putBoolean("haveteam", haveTeam);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // haveTeam falls back to false when the key is absent. The adapter has to be built after
        // this line, because its constructor reads haveTeam to pick the tab array.
        sID = getArguments().getString("id", "");
        mCurCheckPosition = getArguments().getInt("position");
        haveTeam = getArguments().getBoolean("haveteam", false);
        mMyAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_my_statistic_rank, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty title argument becomes an empty title.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        // The title text view may be absent from the layout, so the size change is only applied
        // when it is found.
        if (getView().findViewById(R.id.titletext) != null) {
            ((TextView)getView().findViewById(R.id.titletext)).setTextSize(11.0F);
        }
        // Inside the main activity there is no back control; in any other host a back button is
        // shown.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        // The status bar is made translucent in setStatusBar, so the top layout is padded by the
        // status bar height to keep its content below it.
        getView().findViewById(R.id.topLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        rbgTab1 = (SmartTabLayout)getView().findViewById(R.id.radiogroup1);
        rbgTab2 = (SmartTabLayout)getView().findViewById(R.id.radiogroup2);
        // updateStatus changes the visibility of both tab strips, so it can only run after rbgTab1
        // and rbgTab2 are assigned.
        updateStatus(false);
        mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mMyAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        // Keeps up to three pages on each side alive, so each page's loaded list and scroll
        // distance survive swiping between tabs.
        mViewPager.setOffscreenPageLimit(3);
        rbgTab1.setViewPager(mViewPager);
        // Both strips are hidden when there is only one page. Otherwise they are shown here, and
        // later updateStatus calls from the pages decide which one stays visible.
        rbgTab1.setVisibility(mMyAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        rbgTab2.setViewPager(mViewPager);
        rbgTab2.setVisibility(mMyAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the header style. isDark true means a white background, dark title, dark back icon
     * and the second tab strip. False means the state_edit colour, white title, white back icon
     * and the first strip. It requires a live view and both strips assigned.
     */
    public void updateStatus(boolean isDark) {
        if (isDark) {
            getView().findViewById(R.id.topLayout).setBackgroundColor(getResources().getColor(R.color.white));
            ((TextView)getView().findViewById(R.id.titletext)).setTextColor(getResources().getColor(R.color.text_dark));
            setLeftNaviImg(R.drawable.top_but_back_fg);
            rbgTab2.setVisibility(View.VISIBLE);
            rbgTab1.setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.topLayout).setBackgroundColor(getResources().getColor(R.color.state_edit));
            setLeftNaviImg(R.drawable.top_but_back_white_fg);
            ((TextView)getView().findViewById(R.id.titletext)).setTextColor(getResources().getColor(R.color.white));
            rbgTab1.setVisibility(View.VISIBLE);
            rbgTab2.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        // Detaching the adapter before dropping the pager reference lets the pager release its
        // page fragments along with the view.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        mViewPager = null;
        rbgTab1 = null;
        rbgTab2 = null;
        super.onDestroyView();

    }

    //重写NavigationBar风格
    @Override
    protected void setStatusBar() {
        // Alpha 0 makes the status bar fully transparent; the padding added in onActivityCreated
        // compensates for it.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * One ranking page. It keeps its own list model and scroll offset, loads data when it first
     * becomes visible, and drives the parent's header style from its scroll position.
     */
    public static class CmRankListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
        /**
         * A string resource id taken from the tab array. It selects the request scope in onRefresh
         * and the team/department versus person layout when binding.
         */
        int nType;
        String sID;
        CMProjectStasticList mRankList = null;
        /**
         * Set when a load is requested before the view can run it; onActivityCreated consumes it,
         * but only if the list is still empty.
         */
        boolean isNeedLoad = false;
        XRecyclerView mlistView = null;
        RankAdapter rankAdapter;

        /**
         * Pixel threshold of scroll distance past which the parent header turns dark; read from
         * resources in onActivityCreated.
         */
        private int nDistance = 0;
        private int nDistanceLimit = 0;
        /**
         * Running total of vertical scroll. It is a field, so it persists across view recreation
         * while the fragment instance is kept by the pager adapter.
         */
        private int nCurrentDistance = 0;

        public static CmRankListInnerFragment newInstance(int type, String id) {
            CmRankListInnerFragment fragment = new CmRankListInnerFragment();
            Bundle args = new Bundle();

            args.putInt("type", type);
            args.putString("id", id);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            nType = getArguments().getInt("type");
            sID = getArguments().getString("id");
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            nDistance = getResources().getDimensionPixelOffset(R.dimen.dimen120);
            nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

            // onDestroyView nulls the model, so a recreated view always gets a fresh, empty list
            // here.
            if (mRankList == null) {
                mRankList = new CMProjectStasticList();
            }
            // Registers this page for load callbacks; onDestroyView removes the registration
            // again.
            mRankList.SetListener(this);

            mlistView = getView().findViewById(R.id.list);
            mlistView.removeItemDecoration();
            rankAdapter = new RankAdapter();
            mlistView.setAdapter(rankAdapter);
            // The adapter also serves as the list's refresh and load-more listener, so refreshData
            // ends up in RankAdapter.onRefresh.
            mlistView.setmIXListViewListener(rankAdapter);

            // Runs a load that onSelected asked for before this view existed. It is skipped if the
            // list already holds data.
            if (isNeedLoad && mRankList != null && mRankList.size() == 0) {
                isNeedLoad = false;
                // Posting delays the refresh until the current layout pass is done.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mlistView.refreshData();
                    }
                });
            }
            // Re-applies the header style for the stored offset, so a recreated view shows the
            // same style it had before.
            updateTitleStatus(nCurrentDistance);

            mlistView.setMyScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // dy is negative when scrolling back up, so the total drops toward zero again.
                    // For example, +500 followed by -200 leaves 300.
                    nCurrentDistance += dy;
                    updateTitleStatus(nCurrentDistance);
                }
            });
        }

        /**
         * Does nothing unless the parent is the rank list screen. Otherwise, any distance up to
         * nDistance gives the light style and anything beyond gives the dark one. With nDistance =
         * 360px, an offset of 360 stays light and 361 turns dark; both later branches lead to the
         * dark style.
         */
        private void updateTitleStatus(int currentDistance) {
            if (!(getParentFragment() instanceof CMProjectStatisticsRankListFragment)) {
                return;
            }

            if (currentDistance <= nDistance) {
                ((CMProjectStatisticsRankListFragment)getParentFragment()).updateStatus(false);
            } else if (currentDistance > nDistance && currentDistance <= nDistance + nDistanceLimit) {
                ((CMProjectStatisticsRankListFragment)getParentFragment()).updateStatus(true);
            } else {
                ((CMProjectStatisticsRankListFragment)getParentFragment()).updateStatus(true);
            }
            // Stores the offset, which matters for callers that pass it in from outside the scroll
            // listener.
            nCurrentDistance = currentDistance;
        }

        @Override
        public void onDestroyView() {
            // Cancels any pending request and unregisters, so no callback reaches this page after
            // its view is gone.
            if (mRankList != null) {
                mRankList.Cancel();
                mRankList.SetListener(null);
            }
            mRankList = null;

            super.onDestroyView();
        }

        @Override
        protected void onSelected() {
            // On tab selection the parent header is first matched to this page's own scroll
            // offset, since each page keeps a separate offset.
            if (getView() != null) {
                updateTitleStatus(nCurrentDistance);
            }

            // A load starts only when the view exists, the model exists and it has no rows. In
            // every other case the request is left in isNeedLoad for onActivityCreated.
            if (getView() == null || mRankList == null || mRankList.size() != 0) {
                isNeedLoad = true;
                return;
            }

            isNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }

        @Override
        public void OnUpdateDataFinish(int iRet) {
            // Callbacks that arrive after the view is destroyed are dropped.
            if (getView() == null) {
                return;
            }

            cancelWait();

            if (mlistView != null) {
                // Passes the result code to the list so it can leave its refresh or load-more
                // state.
                mlistView.finishLoad(iRet);
            }

            showCallbackMsg(iRet);
        }

        @Override
        protected void setStatusBar() {
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        }

        @Override
        public void OnUpdateDataProgress(int iTotal) {
        }

        /**
         * Row for one ranking entry from the fourth place on.
         */
        public static class CreditRankContentHolder extends XRecyclerView.ViewHolder {

            SimpleDraweeView image;
            TextView serialNumber, name, department, credit;
            ViewGroup rankContentLayout;

            public CreditRankContentHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                serialNumber = itemView.findViewById(R.id.serialNumber);
                name = itemView.findViewById(R.id.name);
                department = itemView.findViewById(R.id.department);
                credit = itemView.findViewById(R.id.credit);
                rankContentLayout = itemView.findViewById(R.id.rankContentLayout);
            }
        }

        /**
         * Header item holding the current user's summary, the podium for the top three and the
         * empty-state layout.
         */
        public static class CreditRankHeadHolder extends XRecyclerView.ViewHolder {

            SimpleDraweeView myImage, image1, image2, image3;
            TextView myName, myCredit, myRank, name1, name2, name3, department1, department2, department3, credit1, credit2, credit3;
            ViewGroup bottomLayout, rank1Group, rank2Group, rank3Group;
            ViewGroup rootView;
            View line;

            ImageView myDepartImage;
            View bottomEmptyLayout;

            public CreditRankHeadHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
                super(itemView);
                myImage = itemView.findViewById(R.id.myImage);
                image1 = itemView.findViewById(R.id.image1);
                image2 = itemView.findViewById(R.id.image2);
                image3 = itemView.findViewById(R.id.image3);
                myName = itemView.findViewById(R.id.myName);
                myCredit = itemView.findViewById(R.id.myCredit);
                myRank = itemView.findViewById(R.id.myRank);
                name1 = itemView.findViewById(R.id.name1);
                name2 = itemView.findViewById(R.id.name2);
                name3 = itemView.findViewById(R.id.name3);
                department1 = itemView.findViewById(R.id.department1);
                department2 = itemView.findViewById(R.id.department2);
                department3 = itemView.findViewById(R.id.department3);
                credit1 = itemView.findViewById(R.id.credit1);
                credit2 = itemView.findViewById(R.id.credit2);
                credit3 = itemView.findViewById(R.id.credit3);
                bottomLayout = itemView.findViewById(R.id.bottomLayout);
                rank1Group = itemView.findViewById(R.id.rank1Group);
                rank2Group = itemView.findViewById(R.id.rank2Group);
                rank3Group = itemView.findViewById(R.id.rank3Group);
                rootView = itemView.findViewById(R.id.rootView);
                myDepartImage = itemView.findViewById(R.id.myDepartImage);
                bottomEmptyLayout = itemView.findViewById(R.id.bottomEmptyLayout);
            }
        }

        public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
            /**
             * Two view types: position 0 is always the header and every other position is a
             * content row.
             */
            public int ITEM_VIEW_TYPE_HEAD = 10, ITEM_VIEW_TYPE_CONTENT = 11;

            XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            };

            @Override
            public int getItemCount() {
                // One header plus every entry after the first three, which the header shows. For
                // example, 10 entries give 1 + 7 = 8 items, while 0 to 3 entries give just the
                // header.
                return mRankList != null && mRankList.size() != 0 && mRankList.size() > 3 ? 1 + mRankList.size() - 3 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == ITEM_VIEW_TYPE_HEAD) {
                    return new CreditRankHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_rank_head, parent, false), onItemClickListener);
                } else {
                    return new CreditRankContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_rank_content, parent, false), onItemClickListener);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Holders are recycled, so every visibility that the branches below may change is
                // reset first.
                if (holder instanceof CreditRankHeadHolder) {
                    CreditRankHeadHolder creditRankHeadHolder = (CreditRankHeadHolder) holder;

                    if(mRankList == null) {
                        return;
                    }

                    creditRankHeadHolder.myDepartImage.setVisibility(View.GONE);
                    creditRankHeadHolder.myImage.setVisibility(View.GONE);
                    creditRankHeadHolder.image1.setVisibility(View.INVISIBLE);
                    creditRankHeadHolder.image2.setVisibility(View.INVISIBLE);
                    creditRankHeadHolder.image3.setVisibility(View.INVISIBLE);
                    creditRankHeadHolder.department1.setVisibility(View.GONE);
                    creditRankHeadHolder.department2.setVisibility(View.GONE);
                    creditRankHeadHolder.department3.setVisibility(View.GONE);

                    // Team and department rankings hide the avatars. The podium images stay
                    // invisible with small heights, and the department icon appears in place of
                    // the user's photo.
                    if(nType == R.string.rank_team || nType == R.string.rank_department) {
                        creditRankHeadHolder.myDepartImage.setVisibility(View.VISIBLE);

                        creditRankHeadHolder.image1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen15);
                        creditRankHeadHolder.image2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        creditRankHeadHolder.image3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.image2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5);
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.image3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5);
                    } else {
                        // Person rankings show the avatars at full size, with larger spacing and
                        // department labels.
                        creditRankHeadHolder.myImage.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image1.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image2.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image3.setVisibility(View.VISIBLE);

                        creditRankHeadHolder.image1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen70);
                        creditRankHeadHolder.image2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);
                        creditRankHeadHolder.image3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.image2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.image3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);

                        creditRankHeadHolder.department1.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.department2.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.department3.setVisibility(View.VISIBLE);
                    }

                    // The user's own image, name, score and rank are filled in whether or not the
                    // list has entries.
                    creditRankHeadHolder.myImage.setImageURI(Uri.parse(mRankList.GetMyImage()));
                    creditRankHeadHolder.myName.setText(mRankList.GetMyName());
                    creditRankHeadHolder.myCredit.setText(getString(R.string.credit_value_content_string, mRankList.GetMyScore()));
                    creditRankHeadHolder.myRank.setText(getString(R.string.credit_rank_value_string, mRankList.GetMyRank()));

                    // With no entries, the podium card is hidden, the empty layout shows, and the
                    // header fills the screen.
                    creditRankHeadHolder.bottomLayout.setVisibility(mRankList.size() == 0 ? View.GONE : View.VISIBLE);
                    creditRankHeadHolder.rank1Group.setVisibility(View.INVISIBLE);
                    creditRankHeadHolder.rank2Group.setVisibility(View.INVISIBLE);
                    creditRankHeadHolder.rank3Group.setVisibility(View.INVISIBLE);

                    creditRankHeadHolder.bottomEmptyLayout.setVisibility(mRankList == null || mRankList.size() == 0 ? View.VISIBLE : View.GONE);
                    creditRankHeadHolder.rootView.getLayoutParams().height = mRankList == null || mRankList.size() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

                    if(mRankList == null || mRankList.size() == 0) {
                        return;
                    }

                    // Entry 0 fills the first podium slot, and its department label is hidden when
                    // empty. Slots two and three follow the same rule.
                    if (mRankList.size() >= 1) {
                        creditRankHeadHolder.rank1Group.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image1.setImageURI(mRankList.get(0).GetImage());
                        creditRankHeadHolder.name1.setText(mRankList.get(0).GetTitle());
                        creditRankHeadHolder.department1.setText(mRankList.get(0).GetDep());
                        creditRankHeadHolder.department1.setVisibility(TextUtils.isEmpty(mRankList.get(0).GetDep()) ? View.GONE : View.VISIBLE);
                        creditRankHeadHolder.credit1.setText(String.valueOf(mRankList.get(0).GetScore()));
                    }

                    if (mRankList.size() >= 2) {
                        creditRankHeadHolder.rank2Group.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image2.setImageURI(mRankList.get(1).GetImage());
                        creditRankHeadHolder.name2.setText(mRankList.get(1).GetTitle());
                        creditRankHeadHolder.department2.setText(mRankList.get(1).GetDep());
                        creditRankHeadHolder.department2.setVisibility(TextUtils.isEmpty(mRankList.get(1).GetDep()) ? View.GONE : View.VISIBLE);
                        creditRankHeadHolder.credit2.setText(String.valueOf(mRankList.get(1).GetScore()));
                    } else {
                        // With fewer than two or three entries, the missing slots still show a
                        // placeholder name, a dash label and no score, so the podium keeps its
                        // shape.
                        creditRankHeadHolder.rank2Group.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image2.setImageURI("");
                        creditRankHeadHolder.name2.setText(getString(R.string.placeholder));
                        creditRankHeadHolder.department2.setText("——");
                        creditRankHeadHolder.credit2.setText("");
                    }

                    if (mRankList.size() >= 3) {
                        creditRankHeadHolder.rank3Group.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image3.setImageURI(mRankList.get(2).GetImage());
                        creditRankHeadHolder.name3.setText(mRankList.get(2).GetTitle());
                        creditRankHeadHolder.department3.setText(mRankList.get(2).GetDep());
                        creditRankHeadHolder.department3.setVisibility(TextUtils.isEmpty(mRankList.get(2).GetDep()) ? View.GONE : View.VISIBLE);
                        creditRankHeadHolder.credit3.setText(String.valueOf(mRankList.get(2).GetScore()));
                    } else {
                        creditRankHeadHolder.rank3Group.setVisibility(View.VISIBLE);
                        creditRankHeadHolder.image3.setImageURI("");
                        creditRankHeadHolder.name3.setText(getString(R.string.placeholder));
                        creditRankHeadHolder.department3.setText("——");
                        creditRankHeadHolder.credit3.setText("");
                    }

                    // With three or fewer entries the header is the only item, so its card is
                    // fully rounded, fills the screen and keeps a bottom margin. With more
                    // entries, only the top is rounded and the rows below continue the card.
                    if (mRankList.size() <= 3) {
                        creditRankHeadHolder.bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_white));
                        creditRankHeadHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        creditRankHeadHolder.bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.bottomLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen20);
                    } else {
                        creditRankHeadHolder.bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_top_white));
                        creditRankHeadHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        creditRankHeadHolder.bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((ViewGroup.MarginLayoutParams)creditRankHeadHolder.bottomLayout.getLayoutParams()).bottomMargin = 0;
                    }
                } else if (holder instanceof CreditRankContentHolder) {
                    CreditRankContentHolder contentCreditRankContentHolder = (CreditRankContentHolder) holder;
                    // The last row gets bottom-rounded corners to close the card that the header
                    // opened.
                    if (position == getItemCount() - 1) {
                        contentCreditRankContentHolder.rankContentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_bottom_white));
                    } else {
                        contentCreditRankContentHolder.rankContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    // getItem maps the row to the list index position + 2. For example, row 1
                    // shows entry 3, the fourth place.
                    contentCreditRankContentHolder.serialNumber.setText(String.valueOf(getItem(position).GetRank()));
                    contentCreditRankContentHolder.name.setText(String.valueOf(getItem(position).GetTitle()));
                    contentCreditRankContentHolder.image.setImageURI(Uri.parse(getItem(position).GetImage()));
                    contentCreditRankContentHolder.credit.setText(String.valueOf(getItem(position).GetScore()));
                    contentCreditRankContentHolder.department.setText(getItem(position).GetDep());
                    contentCreditRankContentHolder.department.setVisibility(TextUtils.isEmpty(getItem(position).GetDep()) ? View.GONE : View.VISIBLE);
                    // Row avatars appear only for person rankings.
                    contentCreditRankContentHolder.image.setVisibility(nType == R.string.rank_team || nType == R.string.rank_department ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return ITEM_VIEW_TYPE_HEAD;
                } else {
                    return ITEM_VIEW_TYPE_CONTENT;
                }
            }

            /**
             * Returns null for the header position; every other position maps past the three
             * podium entries.
             */
            public TProjectStasticListItem getItem(int position) {
                if (position == 0) {
                    return null;
                } else {
                    return mRankList.get(position + 3 - 1);
                }
            }

            @Override
            public void onRefresh() {
                if (mRankList != null && !TextUtils.isEmpty(sID)) {
                    // Nothing is requested without a project id. The tab's type id is turned into
                    // the scope string "team", "department" or "person".
                    mRankList.GetList(sID, nType == R.string.rank_team? "team" : nType == R.string.rank_department ? "department" : "person");
                }
            }

            @Override
            public void onLoadMore() {
                // Requests the next page of the same list, so a list must already have been loaded
                // by onRefresh.
                mRankList.RequestMore();
            }


            @Override
            public boolean hasMore() {
                // Reports no more pages once the model is gone or marks its end.
                return mRankList != null && !mRankList.IsEnd();
            }
        }
    }


    /**
     * Pager adapter that holds one inner ranking page per entry in the chosen tab array and keeps
     * created pages in a position-indexed cache.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        ArrayList<Integer> ids;
        ArrayList<Fragment> fragments;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            ids = new ArrayList<>();
            ids.clear();

            // Each array item is a string resource id; an item with no resource becomes 0. The
            // TypedArray is recycled once the ids are copied.
            TypedArray array = getResources().obtainTypedArray(haveTeam ? R.array.tab_project_statistic_rank : R.array.tab_project_statistic_rank_simplify);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getResourceId(i, 0));
            }
            array.recycle();
        }

        public Fragment newFragment(int type) {
            CmRankListInnerFragment rankListInnerFragment = CmRankListInnerFragment.newInstance(type, sID);
            return rankListInnerFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page when one exists, so the same instance and its loaded data
            // are reused for a position.
            if (fragments.size() > position && fragments.get(position) != null) {
                return fragments.get(position);
            }
            // Pads the cache with nulls up to the position so that set() cannot go out of bounds.
            // For example, asking for position 2 first grows an empty cache to three slots.
            while (fragments.size() <= position) {
                fragments.add(null);
            }

            fragments.set(position, newFragment(ids.get(position)));
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The same string id that sets the page's ranking type also gives the tab its title.
            return getString(ids.get(position));
        }
    }
}
