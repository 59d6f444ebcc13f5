/*
 * Lists the courses under one tag. newInstance stores the title and tag id in the fragment
 * arguments, and onActivityCreated reads them back, attaches a TagAdapter to the list as both
 * adapter and pull listener, and posts a first refresh. The adapter lazily builds a CMBrowser that
 * reports back to this fragment: a refresh asks for the tag's courses and a load-more asks for the
 * next page. OnUpdateDataFinish then ends the list's loading state with the result code, and
 * onDestroyView cancels any request still running.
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
 * 标签下的课程
 */
public class TagCourseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    private XRecyclerView mlistView = null;
    private TagAdapter mAdapter = null;
    private String mTagId = "";

    public static TagCourseFragment newInstance(String title, String tagId) {
        TagCourseFragment fragment = new TagCourseFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("tagid", tagId);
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
        mTagId = getArguments().getString("tagid", "");
        // The adapter outlives the view, so a re-created view reuses the data already loaded
        // instead of starting from an empty adapter.
        if (mAdapter == null) {
            mAdapter = new TagAdapter(getActivity());
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // The first refresh runs from the UI queue rather than inline. By the time it runs the
        // view may already be destroyed, which is why getView is checked.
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
        // A request can finish after the view was destroyed; mlistView then belongs to the old
        // view and is left alone.
        if (getView() == null)
            return;
        mlistView.finishLoad(nRetCode);
        showCallbackMsg(nRetCode);
    }

    private class TagAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {

        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        public void onRefresh() {
            // The browser is created on the first refresh and reused afterwards, so later
            // refreshes and load-more calls share the same request state.
            if (mContenthandler == null) {
                mContenthandler = new CMBrowser(TagCourseFragment.this);
            }
            ((CMBrowser) mContenthandler).RequestMarkClass(mTagId);
        }

        @Override
        public void onLoadMore() {
            // Requires onRefresh to have run first, because mContenthandler is only created there.
            // hasMore returns false while it is still null.
            mContenthandler.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }
}
