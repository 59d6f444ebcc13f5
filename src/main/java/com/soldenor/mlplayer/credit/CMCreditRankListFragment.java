/*
 * Shows credit rankings as swipeable tabs. The outer fragment reads a resource array of tab title
 * ids, and its pager adapter creates one inner page per id, passing that string resource id to the
 * page as its ranking type. Each inner page owns a CMCreditRankList and requests it with a scope
 * code derived from that type. It renders the list in an XRecyclerView whose first row is a header
 * with the user's own rank and the top three entries, followed by one row per remaining entry.
 * Inner pages report their accumulated scroll distance to the parent through updateStatus, which
 * switches the shared top bar between two styles, each showing a different tab strip.
 */
package com.soldenor.mlplayer.credit;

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
import com.soldenor.mlplayer.business.CMCreditRankList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCreditRankItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

/**
 * Host fragment whose view holds the top bar, two tab strips bound to the same pager, and the
 * pager itself; an empty or missing title argument falls back to the credit_rank string.
 */
public class CMCreditRankListFragment extends BaseFragment
{
    /**
     * Created in onCreate rather than with the view, so the same adapter and its cached child
     * pages outlive onDestroyView. It is built on the child fragment manager, so the pages belong
     * to this fragment.
     */
    private MyAdapter mMyAdapter = null;
    private SmartTabLayout rbgTab1 = null;
    private SmartTabLayout rbgTab2 = null;
    /**
     * Cleared in onDestroyView together with both tab strips.
     */
    private ViewPagerCustom mViewPager = null;
    /**
     * Page selected when the pager is set up; nothing in this class changes it from 0.
     */
    private int mCurCheckPosition = 0;
    /**
     * Stores the title in the arguments bundle so it is restored with the fragment.
     */
    public static CMCreditRankListFragment newInstance(String title)
    {
        CMCreditRankListFragment fragment = new CMCreditRankListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyAdapter = new MyAdapter(getChildFragmentManager());
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_my_credit, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment has to be created
        // through newInstance or otherwise given arguments.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.credit_rank) : getArguments().getString("title"));
        // Inside the main screen no left navigation is shown; anywhere else a back arrow is set.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        // Top padding equal to the status bar height keeps the bar content below the translucent
        // status bar set in setStatusBar.
        getView().findViewById(R.id.topLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        rbgTab1 = getView().findViewById(R.id.radiogroup1);
        rbgTab2 = getView().findViewById(R.id.radiogroup2);
        // Starts in the unscrolled style. This has to run after both tab strips are looked up,
        // because updateStatus dereferences them.
        updateStatus(false);
        mViewPager = getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mMyAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        // Keeps up to three pages on each side of the current one attached, so neighbouring pages
        // keep their views while tabs are switched.
        mViewPager.setOffscreenPageLimit(3);
        rbgTab1.setViewPager(mViewPager);
        // With one tab or none, both strips are hidden. Otherwise both are made visible here,
        // which overrides the choice just made by updateStatus(false) until the next updateStatus
        // call.
        rbgTab1.setVisibility(mMyAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
        rbgTab2.setViewPager(mViewPager);
        rbgTab2.setVisibility(mMyAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
    }
    /**
     * Called by inner pages, with true once their scroll distance passes a threshold. It uses
     * getView() and the tab strip fields without checks, so it only works while this fragment's
     * view exists and after onActivityCreated has run.
     */
    public void updateStatus(boolean scrollUp) {
        // Scrolled style: white bar, dark title and back icon, and the second tab strip.
        if (scrollUp) {
            getView().findViewById(R.id.topLayout).setBackgroundColor(getResources().getColor(R.color.white));
            ((TextView)(getView().findViewById(R.id.titletext))).setTextColor(getResources().getColor(R.color.text_dark));
            setLeftNaviImg(R.drawable.top_but_back_fg);
            rbgTab2.setVisibility(View.VISIBLE);
            rbgTab1.setVisibility(View.GONE);
        } else {
            // Unscrolled style: state_edit coloured bar, white back icon and title, and the first
            // tab strip.
            getView().findViewById(R.id.topLayout).setBackgroundColor(getResources().getColor(R.color.state_edit));
            setLeftNaviImg(R.drawable.top_but_back_white_fg);
            ((TextView)(getView().findViewById(R.id.titletext))).setTextColor(getResources().getColor(R.color.white));
            rbgTab1.setVisibility(View.VISIBLE);
            rbgTab2.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroyView() {
        // Detaching the adapter drops the pager's hold on the page fragments; mMyAdapter itself is
        // kept for the next view.
        if (mViewPager != null)
            mViewPager.setAdapter(null);
        mViewPager = null;
        rbgTab1 = null;
        rbgTab2 = null;
        super.onDestroyView();
    }
    /**
     * Pager adapter whose pages come from the tab_credit_rank array. Each entry is a string
     * resource id that serves both as the tab title and as the inner page's type.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * Cache of created pages indexed by position; slots not requested yet hold null.
         */
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            ids.clear();
            // Each array item is read as a resource reference; getResourceId returns the default 0
            // for any item that is not one.
            TypedArray ar = getResources().obtainTypedArray(R.array.tab_credit_rank);
        for (int i = 0; i < ar.length(); ++i) {
            ids.add(ar.getResourceId(i, 0));
        }
        // A TypedArray has to be recycled once read.
        ar.recycle();
    }

    /**
     * The value passed in is an id from the ids list, and it becomes the inner page's type
     * argument.
     */
    public Fragment newFragment(int countToShow){
        return CMCreditRankListInnerFragment.newInstance(countToShow);
    }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached page at this position when there is one, so each position yields
            // one fragment per adapter.
            if (fragments.size() > position) {
                Fragment g = fragments.get(position);
                if (g != null) {
                    return g;
                }
            }
            // Pads with nulls so that set() is in range. For example, a first request for position
            // 2 on an empty cache adds three nulls and then fills index 2.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, newFragment(ids.get(position)));

            return fragments.get(position);
        }
        @Override
        public int getCount() {
            // One page per array entry.
            return ids.size();
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the text of the same resource id that serves as the page type.
            return getString(ids.get(position));
        }
    }
    /**
     * Status bar made translucent with alpha 0; the top padding in onActivityCreated compensates
     * for it.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * One ranking page. It registers itself as the listener of its CMCreditRankList so that
     * OnUpdateDataFinish and OnUpdateDataProgress receive the list's results.
     */
    public static class CMCreditRankListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener {
        /**
         * Kept while non-null. onDestroyView cancels and nulls it, so the next onActivityCreated
         * builds a new, empty list.
         */
        CMCreditRankList mCreditRankList = null;
        /**
         * A string resource id from the parent's array. It is compared with R.string constants to
         * pick the header layout, the row avatar visibility and the request scope.
         */
        int nType;
        RankAdapter rankAdapter;
        public static CMCreditRankListInnerFragment newInstance(int countToShow){
            CMCreditRankListInnerFragment fragment = new CMCreditRankListInnerFragment();
            Bundle args = new Bundle();
            args.putInt("type", countToShow);
            fragment.setArguments(args);
            return fragment;
        }
        /**
         * Set by onSelected whenever it does not start a load itself. onActivityCreated reads it
         * and starts the first load if the list is still empty.
         */
        boolean isNeedLoad = false;
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.list, container, false);
        }

        XRecyclerView mlistView = null;
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // nDistance is the scroll distance at which the parent switches to the scrolled style;
            // nDistanceLimit bounds a second range tested in updateTitleStatus.
            nDistance = getResources().getDimensionPixelOffset(R.dimen.dimen120);
            nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

            nType = getArguments().getInt("type");
            if (mCreditRankList == null)
            mCreditRankList = new CMCreditRankList();

            // Set on every view creation, because onDestroyView clears the listener.
            mCreditRankList.SetListener(this);
            mlistView = getView().findViewById(R.id.list);
            mlistView.removeItemDecoration();
            rankAdapter = new RankAdapter();
            mlistView.setAdapter(rankAdapter);
            // The adapter also acts as the list view's refresh and load-more listener, so
            // onRefresh, onLoadMore and hasMore below are driven by the list view.
            mlistView.setmIXListViewListener(rankAdapter);
            // Starts the load only if selection was seen earlier and nothing has been loaded yet.
            // Posting runs refreshData on a later main-thread pass, after this setup has finished.
            if (isNeedLoad && mCreditRankList.size() == 0)
            {
                isNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mlistView.refreshData();
                    }
                });
            }
            // Applies this page's stored scroll distance to the parent bar when its view is
            // rebuilt.
            updateTitleStatus(nCurrentDistance);
            mlistView.setMyScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The distance is summed from scroll deltas rather than read from the list, so
                    // it depends on every onScrolled call being seen.
                    nCurrentDistance = nCurrentDistance + dy;
                    updateTitleStatus(nCurrentDistance);
                }
            });
        }
        private int nDistance = 0;
        private int nDistanceLimit = 0;
        private int nCurrentDistance = 0;

        /**
         * Maps the scroll distance to the parent bar's style. Up to nDistance gives the unscrolled
         * style, and anything beyond gives the scrolled style in both remaining branches. For
         * example, if nDistance resolves to 120 px, a distance of 120 keeps the coloured bar and
         * 121 switches to white. It does nothing when the parent is not a
         * CMCreditRankListFragment.
         */
        private void updateTitleStatus(int dy) {
            if (!(getParentFragment() instanceof CMCreditRankListFragment)) {
                return;
            }
            if (dy <= nDistance) {
                ((CMCreditRankListFragment)getParentFragment()).updateStatus(false);
            } else {
               if (dy > nDistance && dy <= nDistance + nDistanceLimit) {
                   ((CMCreditRankListFragment)getParentFragment()).updateStatus(true);
               } else {
                   ((CMCreditRankListFragment)getParentFragment()).updateStatus(true);
               }
            }
            // Stored so that onSelected and onActivityCreated can replay it onto the shared bar.
            nCurrentDistance = dy;
        }

        @Override
        public void onDestroyView() {
            // Cancels any pending request and removes the listener, so no callback reaches this
            // page after its view is gone.
            if (mCreditRankList != null) {
                mCreditRankList.Cancel();
                mCreditRankList.SetListener(null);
            }
            mCreditRankList = null;
            super.onDestroyView();
        }

        @Override
        protected void setStatusBar() {
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        }
        /**
         * Called when the pager selects this page. It first replays this page's scroll state onto
         * the shared parent bar, since all pages share one bar. It then loads at once if the view
         * is ready and the list empty; otherwise it sets isNeedLoad so that onActivityCreated can
         * load.
         */
        @Override
        protected void onSelected() {
            if (getView() != null) {
                updateTitleStatus(nCurrentDistance);
            }
            if (getView() != null && mCreditRankList != null && mCreditRankList.size() == 0)
            {
                isNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mlistView.refreshData();
                    }
                });
            }
            else
            {
                isNeedLoad = true;
            }
        }
        @Override
        public void OnUpdateDataFinish(int nRet) {
            if (getView() == null) {
                return;
            }
            cancelWait();
            if (mlistView!=null) {
                mlistView.finishLoad(nRet);
            }
            showCallbackMsg(nRet);
        }
        @Override
        public void OnUpdateDataProgress(int nRet) {
        }
        /**
         * Adapter over the rank list: position 0 is the header, and positions 1 and up map to
         * entries from index 3 on.
         */
        public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

            public int ITEM_VIEW_TYPE_HEAD = 10;
            public int ITEM_VIEW_TYPE_CONTENT = 11;
            /**
             * Handed to every holder; its click handler has an empty body.
             */
            XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                }
            };
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The view type from getItemViewType decides which layout and which holder are
                // built.
                if (viewType == ITEM_VIEW_TYPE_HEAD)
                    return new CreditRankHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_rank_head,
                            parent, false), onItemClickListener);
                return new CreditRankContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_rank_content,
                        parent, false), onItemClickListener);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Holders are reused, so every visibility, height and margin of the header is
                // reset here before being set for the current data and type.
                if (holder instanceof CreditRankHeadHolder)
                {
                    if (mCreditRankList == null)
                        return;
                    ((CreditRankHeadHolder) holder).myDepartImage.setVisibility(View.GONE);
                    ((CreditRankHeadHolder) holder).myImage.setVisibility(View.GONE);
                    ((CreditRankHeadHolder) holder).image1.setVisibility(View.INVISIBLE);
                    ((CreditRankHeadHolder) holder).image2.setVisibility(View.INVISIBLE);
                    ((CreditRankHeadHolder) holder).image3.setVisibility(View.INVISIBLE);
                    ((CreditRankHeadHolder) holder).department1.setVisibility(View.GONE);
                    ((CreditRankHeadHolder) holder).department2.setVisibility(View.GONE);
                    ((CreditRankHeadHolder) holder).department3.setVisibility(View.GONE);
                    // Organization ranking: the department icon replaces the user avatar. The
                    // podium images stay invisible but still get small heights and margins, and
                    // invisible views keep their layout space.
                    if (nType == R.string.credit_rank_organization)
                    {
                        ((CreditRankHeadHolder) holder).myDepartImage.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen15);
                        ((CreditRankHeadHolder) holder).image2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        ((CreditRankHeadHolder) holder).image3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen10);

                        ((ViewGroup.MarginLayoutParams) ((CreditRankHeadHolder) holder).image2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5);
                        ((ViewGroup.MarginLayoutParams) ((CreditRankHeadHolder) holder).image3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5);
                    } else {
                        ((CreditRankHeadHolder) holder).myImage.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image1.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image2.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image3.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen70);
                        ((CreditRankHeadHolder) holder).image2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);
                        ((CreditRankHeadHolder) holder).image3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);

                        ((ViewGroup.MarginLayoutParams) ((CreditRankHeadHolder) holder).image2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        ((ViewGroup.MarginLayoutParams) ((CreditRankHeadHolder) holder).image3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                        ((CreditRankHeadHolder) holder).department1.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).department2.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).department3.setVisibility(View.VISIBLE);
                    }
                    ((CreditRankHeadHolder) holder).myImage.setImageURI(Uri.parse(mCreditRankList.GetImage()));
                    ((CreditRankHeadHolder) holder).myName.setText(mCreditRankList.GetName());
                    ((CreditRankHeadHolder) holder).myCredit.setText(getString(R.string.credit_value_content,
                            mCreditRankList.GetCredit()));
                    ((CreditRankHeadHolder) holder).myRank.setText(getString(R.string.credit_rank_value,
                            mCreditRankList.GetRank()));
                    ((CreditRankHeadHolder) holder).bottomLayout.setVisibility(mCreditRankList.size() == 0 ? View.GONE : View.VISIBLE);
                    ((CreditRankHeadHolder) holder).rank1Group.setVisibility(View.INVISIBLE);
                    ((CreditRankHeadHolder) holder).rank2Group.setVisibility(View.INVISIBLE);
                    ((CreditRankHeadHolder) holder).rank3Group.setVisibility(View.INVISIBLE);

                    ((CreditRankHeadHolder) holder).bottomEmptyLayout.setVisibility(mCreditRankList != null && mCreditRankList.size() != 0 ? View.GONE : View.VISIBLE);
                    ((CreditRankHeadHolder) holder).rootView.getLayoutParams().height = mCreditRankList != null && mCreditRankList.size() != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

                    if (mCreditRankList == null)
                        return;
                    // With no entries, the header keeps the empty layout and full height set
                    // above, and the podium groups stay invisible.
                    if (mCreditRankList.size() == 0)
                        return;

                    // Slot 1 is always filled at this point because the list has at least one
                    // entry. Slots 2 and 3 show the placeholder string, a dash and an empty credit
                    // when the list is shorter; for example, two entries fill slots 1 and 2 and
                    // leave slot 3 as a placeholder.
                    if (mCreditRankList.size() >= 1){
                        ((CreditRankHeadHolder) holder).rank1Group.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image1.setImageURI(mCreditRankList.get(0).GetImage());
                        ((CreditRankHeadHolder) holder).name1.setText(mCreditRankList.get(0).GetName());
                        ((CreditRankHeadHolder) holder).department1.setText(mCreditRankList.get(0).GetOrgName());
                        ((CreditRankHeadHolder) holder).department1.setVisibility(TextUtils.isEmpty(mCreditRankList.get(0).GetOrgName()) ? View.GONE : View.VISIBLE);
                        ((CreditRankHeadHolder) holder).credit1.setText(String.valueOf(mCreditRankList.get(0).GetCredit()));
                    }
                    if (mCreditRankList.size() >= 2) {
                        ((CreditRankHeadHolder) holder).rank2Group.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image2.setImageURI(mCreditRankList.get(1).GetImage());
                        ((CreditRankHeadHolder) holder).name2.setText(mCreditRankList.get(1).GetName());
                        ((CreditRankHeadHolder) holder).department2.setText(mCreditRankList.get(1).GetOrgName());
                        ((CreditRankHeadHolder) holder).department2.setVisibility(TextUtils.isEmpty(mCreditRankList.get(1).GetOrgName()) ? View.GONE : View.VISIBLE);
                        ((CreditRankHeadHolder) holder).credit2.setText(String.valueOf(mCreditRankList.get(1).GetCredit()));
                    } else {
                        ((CreditRankHeadHolder) holder).rank2Group.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image2.setImageURI("");
                        ((CreditRankHeadHolder) holder).name2.setText(getString(R.string.placeholder));
                        ((CreditRankHeadHolder) holder).department2.setText("——");
                        ((CreditRankHeadHolder) holder).credit2.setText("");
                    }
                    if (mCreditRankList.size() >= 3) {
                        ((CreditRankHeadHolder) holder).rank3Group.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image3.setImageURI(mCreditRankList.get(2).GetImage());
                        ((CreditRankHeadHolder) holder).name3.setText(mCreditRankList.get(2).GetName());
                        ((CreditRankHeadHolder) holder).department3.setText(mCreditRankList.get(2).GetOrgName());
                        ((CreditRankHeadHolder) holder).department3.setVisibility(!TextUtils.isEmpty(mCreditRankList.get(2).GetOrgName()) ? View.VISIBLE : View.GONE);
                        ((CreditRankHeadHolder) holder).credit3.setText(String.valueOf(mCreditRankList.get(2).GetCredit()));
                    } else {
                        ((CreditRankHeadHolder) holder).rank3Group.setVisibility(View.VISIBLE);
                        ((CreditRankHeadHolder) holder).image3.setImageURI("");
                        ((CreditRankHeadHolder) holder).name3.setText(getString(R.string.placeholder));
                        ((CreditRankHeadHolder) holder).department3.setText("——");
                        ((CreditRankHeadHolder) holder).credit3.setText("");
                    }
                    // Up to three entries means there are no content rows, so the card is fully
                    // rounded, fills the parent and has a bottom margin. With more entries only
                    // its top is rounded, and the content rows continue the card.
                    if (mCreditRankList.size() <= 3) {
                        ((CreditRankHeadHolder) holder).bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_white));
                        ((CreditRankHeadHolder) holder).rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((CreditRankHeadHolder) holder).bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((ViewGroup.MarginLayoutParams)((CreditRankHeadHolder) holder).bottomLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen20);
                    } else {
                        ((CreditRankHeadHolder) holder).bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_top_white));
                        ((CreditRankHeadHolder)holder).rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((CreditRankHeadHolder) holder).bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((ViewGroup.MarginLayoutParams)((CreditRankHeadHolder) holder).bottomLayout.getLayoutParams()).bottomMargin = 0;
                    }
                } else if (holder instanceof CreditRankContentHolder) {
                    // The last content row gets the rounded bottom that closes the card begun in
                    // the header; all other rows are plain white.
                    if (position == getItemCount() - 1)
                        ((CreditRankContentHolder) holder).rankContentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_bottom_white));
                    else
                        ((CreditRankContentHolder) holder).rankContentLayout.setBackgroundColor(getResources().getColor(R.color.white));

                    ((CreditRankContentHolder) holder).serialNumber.setText(String.valueOf(getItem(position).GetRank()));
                    ((CreditRankContentHolder) holder).name.setText(String.valueOf(getItem(position).GetName()));
                    ((CreditRankContentHolder) holder).image.setImageURI(Uri.parse(getItem(position).GetImage()));
                    ((CreditRankContentHolder) holder).credit.setText(String.valueOf(getItem(position).GetCredit()));
                    ((CreditRankContentHolder) holder).department.setText(getItem(position).GetOrgName());
                    ((CreditRankContentHolder) holder).department.setVisibility(TextUtils.isEmpty(getItem(position).GetOrgName()) ? View.GONE : View.VISIBLE);
                    ((CreditRankContentHolder) holder).image.setVisibility(nType == R.string.credit_rank_organization ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Only position 0 is the header.
                if (position == 0)
                    return ITEM_VIEW_TYPE_HEAD;
                return ITEM_VIEW_TYPE_CONTENT;
            }

            @Override
            public int getItemCount() {
                // One header row plus one row per entry after the first three. For example, 10
                // entries give 1 + 7 = 8 rows, while 0 to 3 entries, or no list at all, give only
                // the header.
                return (mCreditRankList != null && mCreditRankList.size() != 0 && mCreditRankList.size() > 3) ? (1 + (mCreditRankList.size() - 3)) : 1;
            }


            // The first three entries are shown in the header row.
            public TCreditRankItem getItem(int position) {
                // The header position has no single entry.
                if (position == 0)
                    return null;
                // Position p maps to index p + 2, so position 1 is index 3, the fourth entry.
                return mCreditRankList.get(position + 3 - 1);
            }

            @Override
            public void onRefresh() {
                if (mCreditRankList == null)
                    return;
                // Scope code from the page type: company gives 0, department gives 1, and any
                // other type gives 2.
                mCreditRankList.RequestCreditRankList(nType == R.string.credit_rank_company ? 0 :
                        nType == R.string.credit_rank_department ? 1 : 2);
            }

            @Override
            public void onLoadMore() {
                mCreditRankList.RequestMore();
            }

            @Override
            public boolean hasMore() {
                // A missing list counts as nothing more to load.
                return mCreditRankList != null && !mCreditRankList.IsEnd();
            }
        }
        /**
         * Header row views: the user's own image, name, credit and rank; three podium slots, each
         * with an image, name, department and credit; and the layouts whose size and background
         * change with the list length.
         */
        public static class CreditRankHeadHolder extends XRecyclerView.ViewHolder {
            ImageView myDepartImage;
            SimpleDraweeView myImage;
            SimpleDraweeView image1;
            SimpleDraweeView image2;
            SimpleDraweeView image3;
            TextView myName;
            TextView myCredit;
            TextView myRank;
            TextView name1;
            TextView name2;
            TextView name3;
            TextView department1;
            TextView department2;
            TextView department3;
            TextView credit1;
            TextView credit2;
            TextView credit3;

            View bottomEmptyLayout;
            ViewGroup bottomLayout;
            ViewGroup rank1Group;
            ViewGroup rank2Group;
            ViewGroup rank3Group;
            ViewGroup rootView;
            public CreditRankHeadHolder(View convertView, XRecyclerView.OnItemClickListener onItemClickListener) {
                super(convertView);
                myImage = convertView.findViewById(R.id.myImage);
                image1 = convertView.findViewById(R.id.image1);
                image2 = convertView.findViewById(R.id.image2);
                image3 = convertView.findViewById(R.id.image3);
                myName = convertView.findViewById(R.id.myName);
                myCredit = convertView.findViewById(R.id.myCredit);
                myRank = convertView.findViewById(R.id.myRank);
                name1 = convertView.findViewById(R.id.name1);
                name2 = convertView.findViewById(R.id.name2);
                name3 = convertView.findViewById(R.id.name3);
                department1 = convertView.findViewById(R.id.department1);
                department2 = convertView.findViewById(R.id.department2);
                department3 = convertView.findViewById(R.id.department3);
                credit1 = convertView.findViewById(R.id.credit1);
                credit2 = convertView.findViewById(R.id.credit2);
                credit3 = convertView.findViewById(R.id.credit3);
                bottomLayout = convertView.findViewById(R.id.bottomLayout);
                rank1Group = convertView.findViewById(R.id.rank1Group);
                rank2Group = convertView.findViewById(R.id.rank2Group);
                rank3Group = convertView.findViewById(R.id.rank3Group);
                rootView = convertView.findViewById(R.id.rootView);
                bottomEmptyLayout = convertView.findViewById(R.id.bottomEmptyLayout);
                myDepartImage = convertView.findViewById(R.id.myDepartImage);
            }
        }

        /**
         * A ranked row below the top three, with rank number, avatar, name, department and credit.
         */
        public static class CreditRankContentHolder extends XRecyclerView.ViewHolder {
            SimpleDraweeView image;
            TextView serialNumber;
            TextView name;
            TextView department;
            TextView credit;
            ViewGroup rankContentLayout;
            public CreditRankContentHolder(View convertView, XRecyclerView.OnItemClickListener onItemClickListener) {
                super(convertView);
                image = convertView.findViewById(R.id.image);
                serialNumber = convertView.findViewById(R.id.serialNumber);
                name = convertView.findViewById(R.id.name);
                department = convertView.findViewById(R.id.department);
                credit = convertView.findViewById(R.id.credit);
                rankContentLayout = convertView.findViewById(R.id.rankContentLayout);
            }
        }
    }
}
