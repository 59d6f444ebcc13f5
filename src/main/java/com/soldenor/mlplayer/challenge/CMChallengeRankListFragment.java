/*
 * Shows the player ranking for one challenge, identified by the ID argument. The list has a header
 * row with the challenge cover, then one row per ranked player, plus a bottom bar with the current
 * user's own rank. A refresh reaches the adapter's onRefresh, which calls StartLoad to request the
 * first page from a reused CMChallengeRank, and load-more requests further pages.
 * OnUpdateDataFinish then either forces the empty view, when only the header row exists, or fills
 * the bottom bar. The title and cover come from the item kept in the global mChallengeUIData, so
 * both are left unset when no item is stored there.
 */
package com.soldenor.mlplayer.challenge;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMChallengeRank;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.business.TChallengeRankItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 挑战赛排行榜页面
 */
public class CMChallengeRankListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    /**
     *
     * @param id 挑战ID
     */
    public static CMChallengeRankListFragment newInstance(String id){
        // The ID is stored under "id". An empty or missing ID makes onActivityCreated stop before
        // any list or load is set up.
        CMChallengeRankListFragment f = new CMChallengeRankListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_challenge_rank, container, false);
    }

    XRecyclerView mlistView = null;
    RecyclerAdpater mAdapter = null;
    CMChallengeRank mChallengeRank = null;//选手的排名列表
    String mID = null;
    String mTitle = null;
    /**
     * Challenge shared through CMGlobal, read once in onActivityCreated. If it is null, the title
     * is left unset and the header has no cover.
     */
    TChallengeListItem item = null;
    TextView myrank = null;
    TextView no_start = null;
    TextView my_rank_desc = null;
    ViewGroup my_rank_layout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mID = getArguments().getString("id");

        item = CMGlobal.getInstance().mChallengeUIData.item;

        setLeftBack();
        if (item != null) {
            setTitle(item.GetName());
        }
        setTitleEnabled(false);

        // With no challenge ID, nothing below runs: mlistView and mAdapter stay null and no
        // request is made.
        if(TextUtils.isEmpty(mID)) return;
        my_rank_layout = getView().findViewById(R.id.my_rank_layout);
        // The bottom rank bar and the no_start label start hidden. Only updateBottomUI shows the
        // bar, and nothing here shows no_start again.
        my_rank_layout.setVisibility(View.GONE);
        my_rank_desc = getView().findViewById(R.id.my_rank_desc);
        myrank = getView().findViewById(R.id.myrank);
        no_start = getView().findViewById(R.id.no_start); no_start.setVisibility(View.GONE);
        mlistView = getView().findViewById(R.id.list);
        mAdapter = new RecyclerAdpater();
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // Posted so the first refresh runs after layout. The null check covers the view being torn
        // down before the runnable runs.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                if(mlistView != null) {
                    mlistView.refreshData();
                }
            }
        });
    }

    @Override
    protected void emptyRefresh() {
        if(mlistView != null) {
            mlistView.refreshData();
        }
        super.emptyRefresh();
    }

    @Override
    public void onDestroyView() {
        if(mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        // Cancelling and detaching keep late responses from reaching a fragment without a view.
        // mChallengeRank itself is kept for the next StartLoad.
        if(mChallengeRank != null) {
            mChallengeRank.Cancel();
            mChallengeRank.SetListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int worktype) {
        cancelWait();
        if(getView() == null) return;
        mlistView.finishLoad(EmptyType.Empty, worktype);
        // A count of 1 means only the header row exists, with no ranked players. The header keeps
        // the adapter from ever looking empty, so the empty view has to be forced here.
        if(mAdapter.getItemCount() == 1){
            mlistView.showEmptyView(EmptyType.Empty, worktype, true);
        }
        else if(worktype == 0 && mChallengeRank != null && mChallengeRank.size() > 0){
            updateBottomUI();
        }

        showCallbackMsg(worktype);
    }

    /**
     * A rank above 0 counts as having a rank. For example, rank 5 formats the description with an
     * empty string and sets the number text to " 5". Rank 0 puts the justempty text into the
     * description and leaves the number empty.
     */
    public void updateBottomUI(){
        this.my_rank_layout.setVisibility(View.VISIBLE);
        //没有排名时描述里加上 justempty 文字，排名数字留空
        this.my_rank_desc.setText(String.format(getString(R.string.challenge_my_rank), mChallengeRank.GetMyRank() > 0 ? "" : getString(R.string.justempty)));
        this.myrank.setText(mChallengeRank.GetMyRank() > 0 ? String.format(" %d",mChallengeRank.GetMyRank()) : "");
    }


    /**
     * Reuses one CMChallengeRank and sets its listener again each time, because onDestroyView
     * clears it. The request is for the ID read from the arguments.
     */
    public void StartLoad(){
        if(mChallengeRank == null) {
            mChallengeRank = new CMChallengeRank();
        }
        mChallengeRank.SetListener(this);
        mChallengeRank.RequestList(mID);
    }

    @Override
    public void OnUpdateDataProgress(int worktype) {

    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{
        /**
         * Position 0 always gets the head type; every other position gets the content type.
         */
        public static final int VIEW_TYPE_CHALLENGE_HEAD = 1;
        public static final int VIEW_TYPE_CHALLENGE_CONTENT = 2;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // An unknown view type yields null, and onBindViewHolder returns early for a null
            // holder.
            switch (viewType){
                case VIEW_TYPE_CHALLENGE_HEAD:
                    View head = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challenge_rank_head, parent, false);
                    return new HeadHolder(head);
                case VIEW_TYPE_CHALLENGE_CONTENT:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challenge_rank_content, parent, false);
                    return new CommonHolder(v);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder viewHolder, int position) {
            if(viewHolder == null) return;
            if(viewHolder instanceof HeadHolder){
                HeadHolder holder = (HeadHolder) viewHolder;
                // This is the fragment's shared challenge item. In the content branch below, a
                // local TChallengeRankItem named item shadows it.
                if(item != null) {
                    //加载挑战封面
                    holder.imageView.setAspectRatio(1.78f);
                    holder.imageView.setImageURI(Uri.parse(item.GetImage()));
                }
            }else if(viewHolder instanceof CommonHolder) {
                final CommonHolder holder = (CommonHolder) viewHolder;
                final TChallengeRankItem item = (TChallengeRankItem) getItem(position);
                holder.challenge_rank_common.setText(String.valueOf(item.GetRank()));  //赋值排名
                // The user's own rank is checked first, so it wins over the top-three style. If
                // the user is 2nd, row 2 gets the theme_normal background instead of
                // answersheet_bg_wrong_n. Any other rank of 3 or less, including 0, gets the
                // top-three colours; the rest get text_normal with no background. Each branch sets
                // both colour and background because row views are recycled.
                if (mChallengeRank.GetMyRank() == item.GetRank()) {
                    holder.challenge_rank_common.setTextColor(CMChallengeRankListFragment.this.getContext().getResources().getColor(R.color.white));
                    holder.challenge_rank_common.setBackgroundColor(CMChallengeRankListFragment.this.getContext().getResources().getColor(R.color.theme_normal));
                } else if (item.GetRank() <= 3) {
                    holder.challenge_rank_common.setTextColor(CMChallengeRankListFragment.this.getContext().getResources().getColor(R.color.white));
                    holder.challenge_rank_common.setBackgroundColor(CMChallengeRankListFragment.this.getContext().getResources().getColor(R.color.answersheet_bg_wrong_n));
                } else {
                    holder.challenge_rank_common.setTextColor(CMChallengeRankListFragment.this.getContext().getResources().getColor(R.color.text_normal));
                    holder.challenge_rank_common.setBackground(null);
                }
                holder.challenge_name.setText(item.GetName());
                //设置显示部门
                holder.challenge_dep.setText(item.GetDepartment());
                // The finished-level count fills the finished_level format string, and the total
                // mark is shown as a plain number.
                holder.challenge_finish_level.setText(getString(R.string.finished_level, item.GetFinishedlevelcount()));
                holder.challenge_rank_integral.setText(String.valueOf(item.GetTotlemark()));//设置积分
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) return VIEW_TYPE_CHALLENGE_HEAD;
            else
                return VIEW_TYPE_CHALLENGE_CONTENT;
        }

        @Override
        public int getItemCount() {
            //加(1)是为了给HeaderView腾出位置
            return mChallengeRank == null ? 1 : 1 + mChallengeRank.size();
        }

        public Object getItem(int position){
            if(position == 0) return null;
            // Positions are shifted by one for the header. For example, adapter position 3 maps to
            // mChallengeRank.get(2), and position 0 has no data item.
            return mChallengeRank.get(position-1);
        }

        @Override
        public void onRefresh() {
            StartLoad();
        }

        @Override
        public void onLoadMore() {
            // Fetches the next page of ranks; its completion also ends in OnUpdateDataFinish.
            mChallengeRank.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // False until a ranking object exists; after that, true until it reports its end.
            if(mChallengeRank != null && !mChallengeRank.IsEnd()) return true;
            return false;
        }
    }

    /**
     * Holder for one player row; onBindViewHolder fills its fields in the content branch.
     */
    public static class CommonHolder extends XRecyclerView.ViewHolder{
        TextView challenge_rank_common;
        TextView challenge_name;
        TextView challenge_dep;
        TextView challenge_finish_level;
        TextView challenge_rank_integral;
        public CommonHolder(View itemView) {
            super(itemView);

            challenge_rank_common = itemView.findViewById(R.id.challenge_rank_common);
            challenge_name = itemView.findViewById(R.id.challenge_name);
            challenge_dep = itemView.findViewById(R.id.challenge_dep);
            challenge_finish_level = itemView.findViewById(R.id.challenge_finish_level);
            challenge_rank_integral = itemView.findViewById(R.id.challenge_rank_integral);

            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Holder for the header row, which carries only the challenge cover image.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder{
        SimpleDraweeView imageView;

        public HeadHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

}
