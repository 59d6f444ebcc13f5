/*
 * Learning-record page that lists recently studied content in pages. The adapter owns a CMBrowser
 * handler, created on the first refresh with this fragment as its listener, and uses it for both
 * the first page and later pages. Finished requests come back through OnUpdateDataFinish, which
 * ends the list's loading state with the record empty type and shows the result message.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 学习记录
 */
public class CMRecentContentFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    private XRecyclerView mlistView = null;
    private RecentAdapter mAdapter = null;

    public static CMRecentContentFragment newInstance(String title) {
        CMRecentContentFragment fragment = new CMRecentContentFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getArguments().getString("title"));
        setLeftBack();
        if (mAdapter == null) {
            mAdapter = new RecentAdapter(getActivity());
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // Posted so the first load starts after layout, and skipped if the view is already gone by
        // then.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    mlistView.refreshData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The handler exists only after a refresh has run, hence the null check before cancelling.
        if (mAdapter.mContenthandler != null) {
            mAdapter.mContenthandler.Cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataProgress(int value) {
    }

    @Override
    public void OnUpdateDataFinish(int nRetCode) {
        if (getView() == null)
            return;
        mlistView.finishLoad(EmptyType.RECORD, nRetCode);
        showCallbackMsg(nRetCode);
    }

    private class RecentAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {

        public RecentAdapter(Context context) {
            super(context);
        }

        @Override
        public void onRefresh() {
            if (mContenthandler == null) {
                // Created once and reused, so later refreshes issue the same course learn-record
                // query again on the same handler.
                mContenthandler = new CMBrowser(CMRecentContentFragment.this);
            }
            ((CMBrowser) mContenthandler).Request("course", "learnrecord");
        }

        @Override
        public void onLoadMore() {
            // Relies on onRefresh having created the handler; hasMore reports false until then.
            mContenthandler.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // More pages are offered only while the handler exists and has not reached its end.
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }
}
