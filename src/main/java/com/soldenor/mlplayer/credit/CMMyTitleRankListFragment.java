/*
 * Shows a title ranking: a header row with the current user's title, experience and rank, then one
 * row per ranked entry, all read from a CMTitleRankList model. onActivityCreated makes this
 * fragment the model's update listener and sets the inner adapter as both the XRecyclerView's
 * adapter and its refresh/load-more listener, then posts a refresh. The adapter turns refresh and
 * load-more into RequestTitleRank and RequestMore on the model. The model reports back through
 * OnUpdateDataFinish, which ends the loading state and may show an empty view. The fragment and
 * adapter share the model, which onDestroy cancels and drops.
 */
package com.soldenor.mlplayer.credit;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMTitleRankList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTitleRankItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

// 称号排行榜界面
public class CMMyTitleRankListFragment extends BaseFragment
        implements IMCommon.IMUpdateDataListener{
    /**
     * Shared by the fragment and the adapter; it becomes null after onDestroy, so every adapter
     * path checks it or runs only after such a check.
     */
    CMTitleRankList mTitleRankList = null;

    String sTitle;
    XRecyclerView list;
    RecyclerAdpater mAdapter = null;
    /**
     * Stores the title under the "title" key, which onCreate reads back.
     */
    public static CMMyTitleRankListFragment newInstance(String title) {
        CMMyTitleRankListFragment fragment = new CMMyTitleRankListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance.
        sTitle = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside the main screen there is no back navigation; anywhere else a back button is
        // shown.
        if(getActivity() instanceof CMMainUI){
            setLeftNavNone();
        }
        else{
            setLeftBack();
        }
        // The argument only decides whether the title is blank: when it is non-empty, the
        // title_my_name string is shown rather than the argument's own text.
        setTitle(TextUtils.isEmpty(sTitle)?"":getString(R.string.title_my_name));
        getView().findViewById(R.id.topLine).setVisibility(View.GONE);
        list = (XRecyclerView)getView().findViewById(R.id.list);
        list.removeItemDecoration();
        list.setBackgroundColor(getResources().getColor(R.color.white));
        // Reuses the model and adapter if they survived a view rebuild, so loaded data is kept,
        // and re-attaches both to the new list.
        if(mTitleRankList == null)
            mTitleRankList = new CMTitleRankList();
        mTitleRankList.SetListener(this);
        if(mAdapter == null)
            mAdapter = new RecyclerAdpater();
        list.setAdapter(mAdapter);
        list.setmIXListViewListener(mAdapter);
        // Posting the refresh to the view's queue runs it after this setup pass, once the list has
        // its adapter and listener.
        getView().post(new Runnable() {
            @Override
            public void run() {
                list.refreshData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the listener stops a pending request from calling back into a
        // destroyed fragment.
        if(mTitleRankList != null){
            mTitleRankList.Cancel();
            mTitleRankList.SetListener(null);
            mTitleRankList = null;
        }
        super.onDestroy();
    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }

    @Override
    public void OnUpdateDataFinish(int iErrno) {
        // Callbacks can arrive after the view is gone; without this guard list and getView() would
        // be used on a torn-down screen.
        if(getView() == null)
            return;
        cancelWait();
        list.finishLoad(iErrno);
        // The empty view is considered only for codes 0 and 4, and only when the model is missing
        // or holds no entries.
        if(iErrno == 0 || iErrno == 4){
            if (mTitleRankList == null || mTitleRankList.size() == 0) {
                list.showEmptyView(BaseFragment.EmptyType.Empty,iErrno, true);
            }
        }
        showCallbackMsg(iErrno);
    }

    public static class HeadViewHolder extends XRecyclerView.ViewHolder {
        TextView myTitle;
        TextView myExperience;
        TextView myRank;
        ImageButton titleRuleBtn;

        public HeadViewHolder(View itemView) {
            super(itemView);
            myTitle = itemView.findViewById(R.id.myTitle);
            myExperience = itemView.findViewById(R.id.myExperience);
            myRank = itemView.findViewById(R.id.myRank);
            titleRuleBtn = itemView.findViewById(R.id.titleRuleBtn);
        }
    }

    public static class ContentViewHolder extends XRecyclerView.ViewHolder {
        TextView rankText;
        ViewGroup rankImageLayout;
        ImageView rankImage;
        SimpleDraweeView icon;
        TextView name;
        TextView experience;
        TextView title;

        public ContentViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.rankText);
            rankImageLayout = itemView.findViewById(R.id.rankImageLayout);
            rankImage = itemView.findViewById(R.id.rankImage);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            experience = itemView.findViewById(R.id.experience);
            title = itemView.findViewById(R.id.title);
        }
    }


    /**
     * Adapter position 0 is the header; content position p shows model entry p - 1.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_HEAD = 10;
        public static final int VIEW_TYPE_CONTENT = 11;
        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
            // Any type other than VIEW_TYPE_HEAD gets a content row.
            if(viewType == VIEW_TYPE_HEAD){
                return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_title_rank_head,parent,false));
            }
            else{
                return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_title_rank_content,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if(holder instanceof HeadViewHolder) {
                HeadViewHolder viewHolder = (HeadViewHolder) holder;
                // The header reads the user's own title, experience and rank straight from the
                // model, not from a list entry.
                viewHolder.myTitle.setText(mTitleRankList.GetTitle());
                viewHolder.myExperience.setText(String.valueOf(mTitleRankList.GetExperience()));
                viewHolder.myRank.setText(String.valueOf(mTitleRankList.GetRank()));
                // The rule button opens the upgrade-rule screen inside the hosting activity, which
                // is assumed to be a BaseActivity.
                viewHolder.titleRuleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity)getActivity()).PushFragmentToDetails(CMTitleUpdateRuleListFragment.newInstance(getString(R.string.how_to_update_title)));
                    }
                });
            }
            else if (holder instanceof ContentViewHolder){
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                // Content position 1 maps to model index 0, because the header takes position 0.
                TTitleRankItem item = getItem(position);
                if(item == null)
                    return;
                // The medal picture depends on the row position, not on item.GetRank(): positions
                // 1 and 2 get ranking1 and ranking2, and every later position gets ranking3.
                int imageIndex = 0;
                if(position == 1)
                    imageIndex = R.drawable.ic_ranking1;
                else if(position == 2)
                    imageIndex  = R.drawable.ic_ranking2;
                else
                    imageIndex = R.drawable.ic_ranking3;


                viewHolder.rankText.setText(String.valueOf(item.GetRank()));
                viewHolder.rankImage.setImageResource(imageIndex);
                // Positions 1 to 3 show the medal and hide the number; from 4 on the number text
                // is shown instead, so ranking3 only appears at position 3.
                viewHolder.rankImageLayout.setVisibility(position <= 3?View.VISIBLE:View.GONE);
                viewHolder.rankText.setVisibility(position > 3?View.VISIBLE:View.GONE);
                viewHolder.icon.setImageURI(Uri.parse(item.GetImage()));
                viewHolder.name.setText(item.GetName());
                viewHolder.experience.setText(String.valueOf(item.GetExperience()));
                viewHolder.title.setText(item.GetTitle());
            }

        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header, so with an empty model the count is 1 and only the header
            // is drawn; with 5 entries it is 6.
            return mTitleRankList == null?0:mTitleRankList.size() + 1;
        }

        private TTitleRankItem getItem(int position){
            // Subtracts the header slot; for example position 3 reads model entry 2.
            return mTitleRankList.get(position - 1);
        }

        @Override
        public void onRefresh() {
            if(mTitleRankList != null)
                mTitleRankList.RequestTitleRank();
        }

        @Override
        public void onLoadMore() {
            // hasMore also guarantees the model is non-null before RequestMore is called.
            if(hasMore())
                mTitleRankList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mTitleRankList!=null  && !mTitleRankList.IsEnd();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row is a header.
            return position == 0?VIEW_TYPE_HEAD:VIEW_TYPE_CONTENT;
        }
    }
}
