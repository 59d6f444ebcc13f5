/*
 * Shows a pull-to-refresh, paged list of challenges, and opens a challenge's info dialog when a
 * row or its start button is tapped. The adapter also serves as the XRecyclerView listener. A
 * refresh calls StartLoad, which creates or reuses one CMChallengeList and asks it for the first
 * page, and load-more asks that same object for the next page. CMChallengeList reports back
 * through OnUpdateDataFinish, which ends the list's loading state. Before opening the info dialog,
 * the chosen item is stored in the global mChallengeUIData, and onFragmentResult clears it when
 * the dialog returns.
 */
package com.soldenor.mlplayer.challenge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMChallengeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 挑战赛列表页面
 */
public class CMChallengeListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener , BaseActivity.OnFragmentResultListener {
    /**
     * Request code used when opening the info dialog; onFragmentResult does not look at it.
     */
    public static final int REQUEST_TO_INFO = 1;
    public static final int REQUEST_TO_LEVEL_LIST = 2;

    /**
     * The title goes into the arguments under "title". An empty or null title makes
     * onActivityCreated fall back to the my_challenge string.
     */
    public static CMChallengeListFragment newInstance(String title){
        CMChallengeListFragment fragment = new CMChallengeListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    XRecyclerView mlistView = null;
    RecyclerAdpater mAdapter = null;
    /**
     * Data source for the adapter. StartLoad creates it lazily and keeps it across refreshes, so
     * the adapter reports zero items until the first load.
     */
    CMChallengeList mChallengeList = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments().getString("title");
        // The title and back button are set up only when the host is not CMMainUI; inside CMMainUI
        // this fragment leaves the title bar alone.
        if(!(getActivity() instanceof CMMainUI)) {
            if(TextUtils.isEmpty(title)) {
                setTitle(R.string.my_challenge);
            }else{
                setTitle(title);
            }
            setLeftBack();
        }

        mlistView = getView().findViewById(R.id.list);
        mAdapter = new RecyclerAdpater();
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // The first refresh is posted so that it runs after the view is attached. The null check
        // covers the view being destroyed before the runnable runs, because onDestroyView nulls
        // mlistView.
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
        // A retry from the empty state restarts loading from the first page through the same
        // refresh path.
        if(mlistView != null) {
            mlistView.refreshData();
        }
        super.emptyRefresh();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter drops the list's hold on it. Cancelling and clearing the listener
        // keeps a late response from calling into a fragment that has no view. The list object
        // itself is kept for later reuse.
        if(mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        if(mChallengeList != null) {
            mChallengeList.Cancel();
            mChallengeList.SetListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int worktype) {
        // The wait indicator is cancelled even when the view is gone; the remaining UI work is
        // skipped in that case.
        cancelWait();
        if(getView() == null) return;
        if(mlistView != null) {
            // EmptyType.Empty lets the list show its empty view if nothing was loaded. worktype is
            // passed unchanged to both the list and showCallbackMsg.
            mlistView.finishLoad(EmptyType.Empty, worktype);
        }
        showCallbackMsg(worktype);
    }

    /**
     * The listener is set on every call, not only on creation, because onDestroyView clears it
     * while keeping the object.
     */
    public void StartLoad(){
        if(mChallengeList == null) {
            mChallengeList = new CMChallengeList();
        }
        mChallengeList.SetListener(this);
        mChallengeList.RequestList();
    }

    @Override
    public void OnUpdateDataProgress(int worktype) {

    }

    /**
     * Holds the views of one li_challengelist row. The listener passed in handles taps on the
     * whole row.
     */
    public static class ChallengeViewHolder extends XRecyclerView.ViewHolder{
        public TextView textTitle;
        public TextView challenge_persons;
        public TextView challenge_finished_persons;
        public TextView start_challenge;
        public SimpleDraweeView imageView;

        public ChallengeViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            textTitle = itemView.findViewById(androidx.media.R.id.title);
            start_challenge = itemView.findViewById(R.id.start_challenge);
            challenge_persons = itemView.findViewById(R.id.challenge_persons);
            imageView = itemView.findViewById(R.id.imageView);
            challenge_finished_persons = itemView.findViewById(R.id.challenge_finished_persons);
            setOnItemClickListener(onItemClickListener);
        }
    }

    private class RecyclerAdpater extends RecyclerView.Adapter<ChallengeViewHolder> implements XRecyclerView.IXListViewListener {
        XRecyclerView.OnItemClickListener onItemClickListener = null;
        public RecyclerAdpater() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Same flow as the start button: store the item globally, then open the info
                    // dialog with the item's ID and 0, with this fragment receiving the result.
                    TChallengeListItem item = (TChallengeListItem) getItem(position);
                    if(item == null) return;
                    CMGlobal.getInstance().mChallengeUIData.item = item;
                    CMChallengeInfoFragment cmchallengeInfoFragment = CMChallengeInfoFragment.newInstance(
                        item.GetID(),0
                    );
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(cmchallengeInfoFragment, REQUEST_TO_INFO, CMChallengeListFragment.this);
                }

            };
        }

        @Override
        public ChallengeViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_challengelist, parent, false);
            return new ChallengeViewHolder(v, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(final ChallengeViewHolder holder, final int position) {
            final TChallengeListItem item = (TChallengeListItem) getItem(position);
            holder.textTitle.setText(item.GetName());
            holder.challenge_persons.setText(getString(R.string.total_challenge_persons,
                    item.GetTotleCount()));
            holder.challenge_finished_persons.setText(getString(R.string.finished_challenge_persons,
                    item.GetFinishedCount()));
            //加载挑战封面
            holder.imageView.setAspectRatio(1.78f);
            holder.imageView.setImageURI(Uri.parse(item.GetImage()));
            // A new listener is set on each bind. It captures the bind-time position and looks the
            // item up again when tapped.
            holder.start_challenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TChallengeListItem item = (TChallengeListItem) getItem(position);
                    if(item == null) return;
                    CMGlobal.getInstance().mChallengeUIData.item = item;
                    CMChallengeInfoFragment cmchallengeInfoFragment = CMChallengeInfoFragment.newInstance(
                            item.GetID(),0
                    );
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(cmchallengeInfoFragment, REQUEST_TO_INFO, CMChallengeListFragment.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returning zero when no list exists lets the adapter be attached before StartLoad has
            // run.
            return mChallengeList == null ? 0 : mChallengeList.size();
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just positions, so an item's ID changes when items before it shift.
            return position;
        }

        public Object getItem(int position){
            return mChallengeList.get(position);
        }

        @Override
        public void onRefresh() {
            StartLoad();
        }

        @Override
        public void onLoadMore() {
            // Asks for the next page; that result also arrives in OnUpdateDataFinish.
            mChallengeList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // False until a list exists; after that, true until the list reports its end.
            if(mChallengeList != null && !mChallengeList.IsEnd()) return true;
            return false;
        }
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Any result from the info dialog, whatever its codes, clears the item stored before the
        // dialog was opened.
        CMGlobal.getInstance().mChallengeUIData.item = null;
    }

}
