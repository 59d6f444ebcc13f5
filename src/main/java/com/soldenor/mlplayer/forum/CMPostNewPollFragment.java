/*
 * Poll-post detail that reuses the post-detail flow but swaps in a PollAdapter, the poll title and
 * the poll request code through the parent's hooks.
 */
package com.soldenor.mlplayer.forum;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.forum.adapter.PollAdapter;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 投票帖详情：投票选项及回复列表（PollAdapter）
 */
public class CMPostNewPollFragment extends CMPostInfoFragment {
    private PollAdapter mPollAdapter = null;

    public static CMPostNewPollFragment newInstance(String id, String flag, String flagId) {
        return newInstance(id, flag, flagId, false);
    }

    public static CMPostNewPollFragment newInstance(String id, String flag, String flagId, boolean isFromSquare) {
        CMPostNewPollFragment fragment = new CMPostNewPollFragment();
        fragment.setArguments(makeArgs(id, flag, flagId, isFromSquare));
        return fragment;
    }

    @Override
    protected int titleRes() {
        return R.string.forum_post_poll;
    }

    /**
     * Always passes true where the parent passes !isSpecial(), and keeps the adapter in
     * mPollAdapter so onPostRefreshed flags that same instance.
     */
    @Override
    protected RecyclerView.Adapter<XRecyclerView.ViewHolder> createAdapter() {
        // hideTitle为true时先请求帖子详情，再请求回复
        mPollAdapter = new PollAdapter(postItem, this, xRecyclerView, true, flag, flagId, isFromSquare);
        return mPollAdapter;
    }

    @Override
    protected void onPostRefreshed() {
        mPollAdapter.postRefreshed = true;
    }

    /**
     * Must match the adapter built above, since the second-reply result is routed to mAdapter.
     */
    @Override
    protected int secondRequestCode() {
        return PollAdapter.REQUEST_TO_SECOND;
    }
}
