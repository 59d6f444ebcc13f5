/*
 * Shows an exam ranking screen: a header card with the current user's status, score, rank and the
 * top three entries, then one row for each remaining entry. The fragment reads an id and title
 * from its arguments, creates a CMExamRankList, makes itself that list's update listener, and
 * makes the inner RankAdapter the XRecyclerView's refresh and load-more listener. A refresh asks
 * the list to request rankings for the id. OnUpdateDataFinish then ends the list's loading state
 * and reapplies the title style. The adapter reads the shared mExamRankList directly for its count
 * and binding, and onDestroyView cancels and drops that list.
 */
package com.soldenor.mlplayer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMExamRankList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamRankItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMExamRankListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    /**
     * Data source shared by the fragment and RankAdapter; the adapter returns zero items while it
     * is null.
     */
    CMExamRankList mExamRankList = null;
    XRecyclerView mlistView = null;
    /**
     * Scroll offset in pixels where the title style switches. It is read from a dimension resource
     * in onActivityCreated.
     */
    private int nDistance = 0;
    /**
     * Extra scroll range past nDistance that updateTitleStatus treats as a middle band.
     */
    private int nDistanceLimit = 0;
    /**
     * Running vertical scroll offset, summed from each dy. It is kept across view recreation so
     * the title style can be reapplied.
     */
    private int nCurrentDistance = 0;
    /**
     * Ranking id passed to RequestExamRankByID on refresh. It is filled from the "id" argument.
     */
    private String sID = "";
    private String sTitle = "";
    RankAdapter rankAdapter;

    /**
     * Packs id and title into the arguments bundle. onCreate reads them back, so instances should
     * be built here; otherwise getArguments() returns null there.
     */
    public static CMExamRankListFragment newInstance(String id, String title) {
        CMExamRankListFragment fragment = new CMExamRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sID = getArguments().getString("id");
        sTitle = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_exam_rank, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside CMMainUI the screen is a tab and has no back button; in any other host it gets a
        // back action.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        getView().findViewById(R.id.titlebar).setBackgroundColor(Color.TRANSPARENT);
        // Top padding equal to the status bar height pushes the title below the status bar, which
        // setStatusBar makes translucent.
        getView().findViewById(R.id.topTitleLayout).setPadding(0,
                StatusBarUtil.getStatusBarHeight(getContext()),
                0, 0);
        nDistance = getResources().getDimensionPixelOffset(R.dimen.dimen120);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);
        // Reuses an existing list if the fragment kept one. After onDestroyView it is null, so a
        // new one is created each time the view is rebuilt.
        if (mExamRankList == null) {
            mExamRankList = new CMExamRankList();
        }
        // Registers this fragment for the OnUpdateDataFinish and OnUpdateDataProgress callbacks.
        mExamRankList.SetListener(this);
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        //清楚原来的
        mlistView.removeItemDecoration();
        rankAdapter = new RankAdapter();
        mlistView.setAdapter(rankAdapter);
        // The adapter implements IXListViewListener, so the list's refresh, load-more and hasMore
        // queries go to the RankAdapter methods below.
        mlistView.setmIXListViewListener(rankAdapter);
        // Posts the first refresh to the view's message queue, so it runs after the current setup
        // call has returned.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
        // Applies the title style for the stored offset before any scroll event arrives.
        updateTitleStatus(nCurrentDistance);
        mlistView.setMyScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 全局变量记录滚动距离
                nCurrentDistance += dy;
                // dy is negative when scrolling up, so the sum tracks the net offset from the top
                // as long as every scroll passes through this listener.
                updateTitleStatus(nCurrentDistance);
            }
        });
    }

    /**
     * @param flag 滑动状态标志，当前不影响显示效果
     */
    public void updateStatus(boolean flag) {
        // The flag is not read. Every call sets the same transparent background, white back icon
        // and white title text.
        getView().findViewById(R.id.topTitleLayout).setBackgroundColor(Color.TRANSPARENT);
        setLeftNaviImg(R.drawable.top_but_back_white_fg);
        ((TextView) getView().findViewById(R.id.titletext)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Picks a title style from the scroll offset in three bands: up to nDistance, up to nDistance
     * + nDistanceLimit, and beyond. With nDistance 100 and limit 50, an offset of 120 falls in the
     * middle band and 200 in the last. The last two bands pass true and the first passes false.
     * The value is then stored in the field of the same name, which this parameter shadows.
     */
    private void updateTitleStatus(int nCurrentDistance) {
        if (nCurrentDistance <= nDistance) {
            updateStatus(false);
        } else if (nCurrentDistance > nDistance && nCurrentDistance <= nDistance + nDistanceLimit) {
            updateStatus(true);
        } else {
            updateStatus(true);
        }
        this.nCurrentDistance = nCurrentDistance;
    }

    @Override
    public void onDestroyView() {
        // Cancels any request still in flight and detaches the listener before the view goes away,
        // so no later callback reaches this fragment through the list.
        if (mExamRankList != null) {
            mExamRankList.Cancel();
            mExamRankList.SetListener(null);
        }

        mExamRankList = null;

        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int nStatusCode) {
        if (getView() == null) { //对异步调用进行特殊处理
            return;
        }
        // Dismisses any wait indicator before the list reports the load result.
        cancelWait();
        if (mlistView != null) {
            mlistView.finishLoad(nStatusCode);
        }
        updateTitleStatus(nCurrentDistance);
        showCallbackMsg(nStatusCode);
    }

    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent with a transparent color, which is why
        // onActivityCreated pads the title layout by the status bar height.
        StatusBarUtil.setTranslucent(getActivity(), Color.TRANSPARENT, false);
    }

    /**
     * Holds the header card's views: the current user's image, name, score and rank, the three
     * top-entry slots (image, name, department, score), and the containers whose size and
     * background change with the list length.
     */
    public static class ExamRankHeadHolder extends XRecyclerView.ViewHolder {
        View line;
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
        ViewGroup bottomLayout;
        ViewGroup rank1Group;
        ViewGroup rank2Group;
        ViewGroup rank3Group;
        ViewGroup rootView;
        TextView statusTitle;
        TextView statusDesc;
        TextView examTitle;
        ViewGroup topLayout;

        public ExamRankHeadHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            myImage = (SimpleDraweeView) itemView.findViewById(R.id.myImage);
            image1 = (SimpleDraweeView) itemView.findViewById(R.id.image1);
            image2 = (SimpleDraweeView) itemView.findViewById(R.id.image2);
            image3 = (SimpleDraweeView) itemView.findViewById(R.id.image3);
            myName = (TextView) itemView.findViewById(R.id.myName);
            myCredit = (TextView) itemView.findViewById(R.id.myCredit);
            myRank = (TextView) itemView.findViewById(R.id.myRank);
            name1 = (TextView) itemView.findViewById(R.id.name1);
            name2 = (TextView) itemView.findViewById(R.id.name2);
            name3 = (TextView) itemView.findViewById(R.id.name3);
            department1 = (TextView) itemView.findViewById(R.id.department1);
            department2 = (TextView) itemView.findViewById(R.id.department2);
            department3 = (TextView) itemView.findViewById(R.id.department3);
            credit1 = (TextView) itemView.findViewById(R.id.credit1);
            credit2 = (TextView) itemView.findViewById(R.id.credit2);
            credit3 = (TextView) itemView.findViewById(R.id.credit3);
            bottomLayout = (ViewGroup) itemView.findViewById(R.id.bottomLayout);
            rank1Group = (ViewGroup) itemView.findViewById(R.id.rank1Group);
            rank2Group = (ViewGroup) itemView.findViewById(R.id.rank2Group);
            rank3Group = (ViewGroup) itemView.findViewById(R.id.rank3Group);
            rootView = (ViewGroup) itemView.findViewById(R.id.rootView);
            statusTitle = (TextView) itemView.findViewById(R.id.statusTitle);
            statusDesc = (TextView) itemView.findViewById(R.id.statusDesc);
            examTitle = (TextView) itemView.findViewById(R.id.examTitle);
            topLayout = (ViewGroup) itemView.findViewById(R.id.topLayout);
        }
    }

    /**
     * Holds one ranking row's views: rank number, image, name, department, score, and the layout
     * whose background marks the last row.
     */
    public static class ExamRankContentHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView serialNumber;
        TextView name;
        TextView department;
        TextView credit;
        ViewGroup rankContentLayout;

        public ExamRankContentHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            serialNumber = (TextView) itemView.findViewById(R.id.serialNumber);
            name = (TextView) itemView.findViewById(R.id.name);
            department = (TextView) itemView.findViewById(R.id.department);
            credit = (TextView) itemView.findViewById(R.id.credit);
            rankContentLayout = (ViewGroup) itemView.findViewById(R.id.rankContentLayout);
        }
    }

    /**
     * Maps the ranking list to a header at position 0 plus one row for each entry after the third.
     * It also answers the XRecyclerView's refresh, load-more and hasMore calls.
     */
    public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        /**
         * View-type codes. getItemViewType returns HEAD only for position 0 and CONTENT for every
         * other position.
         */
        public int ITEM_VIEW_TYPE_HEAD = 10;
        public int ITEM_VIEW_TYPE_CONTENT = 11;

        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        };

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                return new ExamRankHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_rank_head, parent, false), onItemClickListener);
            }
            return new ExamRankContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_rank_content, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The header binds from mExamRankList directly. When the list is null, the header
            // keeps whatever the layout or an earlier bind left.
            if (holder instanceof ExamRankHeadHolder) {
                ExamRankHeadHolder examRankHeadHolder = (ExamRankHeadHolder) holder;
                if (mExamRankList == null) {
                    return;
                }
                examRankHeadHolder.examTitle.setText("*  " + sTitle + "  *");
                // The status string selects the header state. For "0" and for any value other than
                // "1" or "2", score and rank show "--". "1" and "2" show the list's score and
                // rank, with different colors and texts.
                if (mExamRankList.GetStatus().equalsIgnoreCase("0")) {
                    examRankHeadHolder.topLayout.setBackgroundResource(R.color.exam_revising);
                    examRankHeadHolder.statusTitle.setText(R.string.exam_disable_marking);
                    examRankHeadHolder.statusDesc.setText(R.string.please_waitting);
                    examRankHeadHolder.myCredit.setText(getString(R.string.exam_score_content, "--"));
                    examRankHeadHolder.myRank.setText(getString(R.string.exam_rank_value, "--"));
                } else if (mExamRankList.GetStatus().equalsIgnoreCase("1")) {
                    examRankHeadHolder.topLayout.setBackgroundResource(R.color.exam_passed);
                    examRankHeadHolder.statusTitle.setText(R.string.challenge_pass_desc);
                    examRankHeadHolder.statusDesc.setText(R.string.exam_passed);
                    examRankHeadHolder.myCredit.setText(getString(R.string.exam_score_content, mExamRankList.GetScore()));
                    examRankHeadHolder.myRank.setText(getString(R.string.exam_rank_value, String.valueOf(mExamRankList.GetRank())));
                } else if (mExamRankList.GetStatus().equalsIgnoreCase("2")) {
                    examRankHeadHolder.topLayout.setBackgroundResource(R.color.exam_failed);
                    examRankHeadHolder.statusDesc.setText(R.string.exam_failed);
                    examRankHeadHolder.statusTitle.setText(R.string.pity);
                    examRankHeadHolder.myCredit.setText(getString(R.string.exam_score_content, mExamRankList.GetScore()));
                    examRankHeadHolder.myRank.setText(getString(R.string.exam_rank_value, String.valueOf(mExamRankList.GetRank())));
                } else {
                    examRankHeadHolder.topLayout.setBackgroundResource(R.color.exam_failed);
                    examRankHeadHolder.statusDesc.setText(R.string.complete_exam_as_soon);
                    examRankHeadHolder.statusTitle.setText(R.string.examlist_uncomplete);
                    examRankHeadHolder.myCredit.setText(getString(R.string.exam_score_content, "--"));
                    examRankHeadHolder.myRank.setText(getString(R.string.exam_rank_value, "--"));
                }

                // Departments are always hidden and images shown in the header. The first slot's
                // image is taller than the second and third, which also get a top margin.
                examRankHeadHolder.department1.setVisibility(View.GONE);
                examRankHeadHolder.department2.setVisibility(View.GONE);
                examRankHeadHolder.department3.setVisibility(View.GONE);
                examRankHeadHolder.myImage.setVisibility(View.VISIBLE);
                examRankHeadHolder.image1.setVisibility(View.VISIBLE);
                examRankHeadHolder.image2.setVisibility(View.VISIBLE);
                examRankHeadHolder.image3.setVisibility(View.VISIBLE);
                examRankHeadHolder.image1.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen70);
                examRankHeadHolder.image2.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);
                examRankHeadHolder.image3.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dimen60);
                ((ViewGroup.MarginLayoutParams) examRankHeadHolder.image2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                ((ViewGroup.MarginLayoutParams) examRankHeadHolder.image3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
                examRankHeadHolder.myImage.setImageURI(Uri.parse(mExamRankList.GetImage()));
                examRankHeadHolder.myName.setText(mExamRankList.GetName());

                // Each top-three slot is filled from entries 0, 1 and 2 when they exist. Otherwise
                // it gets placeholder text, an empty credit and an empty image URI. All three
                // groups end up visible either way.
                examRankHeadHolder.rank1Group.setVisibility(View.INVISIBLE);
                examRankHeadHolder.rank2Group.setVisibility(View.INVISIBLE);
                examRankHeadHolder.rank3Group.setVisibility(View.INVISIBLE);
                if (mExamRankList.size() >= 1) {
                    examRankHeadHolder.rank1Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image1.setImageURI(mExamRankList.get(0).GetImage());
                    examRankHeadHolder.name1.setText(mExamRankList.get(0).GetName());
                    examRankHeadHolder.credit1.setText(String.valueOf(mExamRankList.get(0).GetScore()));
                } else {
                    examRankHeadHolder.rank1Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image1.setImageURI("");
                    examRankHeadHolder.name1.setText(getString(R.string.placeholder));
                    examRankHeadHolder.credit1.setText("");
                }
                if (mExamRankList.size() >= 2) {
                    examRankHeadHolder.rank2Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image2.setImageURI(mExamRankList.get(1).GetImage());
                    examRankHeadHolder.name2.setText(mExamRankList.get(1).GetName());
                    examRankHeadHolder.credit2.setText(String.valueOf(mExamRankList.get(1).GetScore()));
                } else {
                    examRankHeadHolder.rank2Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image2.setImageURI("");
                    examRankHeadHolder.name2.setText(getString(R.string.placeholder));
                    examRankHeadHolder.credit2.setText("");
                }
                if (mExamRankList.size() >= 3) {
                    examRankHeadHolder.rank3Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image3.setImageURI(mExamRankList.get(2).GetImage());
                    examRankHeadHolder.name3.setText(mExamRankList.get(2).GetName());
                    examRankHeadHolder.credit3.setText(String.valueOf(mExamRankList.get(2).GetScore()));
                } else {
                    examRankHeadHolder.rank3Group.setVisibility(View.VISIBLE);
                    examRankHeadHolder.image3.setImageURI("");
                    examRankHeadHolder.name3.setText(getString(R.string.placeholder));
                    examRankHeadHolder.credit3.setText("");
                }
                //如果列表数量不超过三个，则整个root铺满,改变底部背景
                if (mExamRankList.size() <= 3) {
                    examRankHeadHolder.bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_white));
                    examRankHeadHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    examRankHeadHolder.bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ((ViewGroup.MarginLayoutParams) examRankHeadHolder.bottomLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen20);
                } else {
                    examRankHeadHolder.bottomLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_top_white));
                    examRankHeadHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    examRankHeadHolder.bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((ViewGroup.MarginLayoutParams) examRankHeadHolder.bottomLayout.getLayoutParams()).bottomMargin = 0;
                }
            } else if (holder instanceof ExamRankContentHolder) {
                ExamRankContentHolder examRankContentHolder = (ExamRankContentHolder) holder;
                // The last row gets a bottom-rounded background that closes the card; the other
                // rows are plain white. Rebinding matters when the count changes, because the old
                // last row must lose its rounded corners.
                if (position == getItemCount() - 1) {
                    examRankContentHolder.rankContentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius16_bottom_white));
                } else {
                    examRankContentHolder.rankContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                // Rank, name and score come from the list entry, not the position. Rows therefore
                // show whatever rank the data carries.
                examRankContentHolder.serialNumber.setText(String.valueOf(getItem(position).GetRank()));
                examRankContentHolder.name.setText(String.valueOf(getItem(position).GetName()));
                examRankContentHolder.image.setImageURI(Uri.parse(getItem(position).GetImage()));
                examRankContentHolder.credit.setText(String.valueOf(getItem(position).GetScore()));
                examRankContentHolder.department.setVisibility(View.GONE);
                examRankContentHolder.image.setVisibility(View.VISIBLE);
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
         * Converts an adapter position to a list index by skipping the header and the three
         * entries shown in it: index = position + 2. For example, position 1 maps to index 3, the
         * fourth entry. Position 0 is the header and yields null.
         */
        public TExamRankItem getItem(int position) {
            if (position == 0) {
                return null;
            }
            return mExamRankList.get(position + 3 - 1);
        }

        @Override
        public int getItemCount() {
            if (mExamRankList == null) {
                return 0;
            }
            // 前三名显示在头部，其余每人一项
            return mExamRankList.size() > 3 ? 1 + mExamRankList.size() - 3 : 1;
        }

        @Override
        public void onRefresh() {
            if(mExamRankList == null) {
                return;
            }
            mExamRankList.RequestExamRankByID(sID);
        }

        @Override
        public void onLoadMore() {
            // Asks the list for the next page; completion comes back through OnUpdateDataFinish.
            mExamRankList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Reports no more pages when the list has been released or IsEnd() returns true.
            return mExamRankList != null && !mExamRankList.IsEnd();
        }

    }
}
