/*
 * Shows a paged list of the projects one student takes part in, chosen by the id argument. The
 * inner adapter builds on ItemAdapter's row binding, takes its rows from a CMProjectList and is
 * also the list view's refresh and paging listener. A refresh requests that student's projects;
 * the completion arrives in OnUpdateDataFinish, which ends the loading state and reports the
 * result.
 */
package com.soldenor.mlplayer.tutor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMLearningProjectingFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMProjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

/**
 * 学员参与的项目
 */

public class CMTutorStudentProjectFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    XRecyclerView mlistView = null;
    TutorStudentProjectAdapter mAdapter = null;
    CMProjectList mProjectList;

    private String sID = "";

    /**
     * The id is the student whose projects are requested on each refresh.
     */
    public static CMTutorStudentProjectFragment newInstance(String sID, String sTitle) {
        CMTutorStudentProjectFragment fragment = new CMTutorStudentProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", sTitle);
        bundle.putString("id", sID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sID = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to the releated_project string when the title argument is null or empty.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.releated_project) : getArguments().getString("title"));
        // A back arrow is shown only when the host is not CMMainUI.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }

        mlistView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        mlistView.removeItemDecoration();
        mlistView.setBackgroundColor(getResources().getColor(R.color.white));
        mAdapter = new TutorStudentProjectAdapter();
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);

        // The list object is reused if it still exists and recreated after onDestroyView has
        // cleared it.
        if (mProjectList == null) {
            mProjectList = new CMProjectList();
        }
        mProjectList.SetListener(this);

        // Posting the first refresh moves it to a later pass of the main thread's message queue,
        // after this setup has finished.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels the current request and detaches the listener before dropping the list.
        if (mProjectList != null) {
            mProjectList.Cancel();
            mProjectList.SetListener(null);
        }
        mProjectList = null;
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // A result arriving after the view is destroyed is ignored.
        if (getView() == null) {
            return;
        }
        // ✅ 解除等待框
        cancelWait();

        if (null != mlistView) mlistView.finishLoad(result);
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int iTotalSize) {
    }

    public class TutorStudentProjectAdapter extends ItemAdapter implements XRecyclerView.IXListViewListener {
        public TutorStudentProjectAdapter() {
            super(getActivity());
        }

        /**
         * After ItemAdapter's binding, project rows have their state and progress views hidden and
         * get a click listener with an empty handler; holders of other types keep only the base
         * binding.
         */
        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            if (!(holder instanceof CMLearningProjectingFragment.ProjectHolder)) {
                return;
            }
            if (null == holder) return;
            CMLearningProjectingFragment.ProjectHolder projectHolder = (CMLearningProjectingFragment.ProjectHolder) holder;

            projectHolder.state.setVisibility(View.GONE);
            projectHolder.progresslayout.setVisibility(View.GONE);

            projectHolder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
        }

        /**
         * Rows are read by position straight from the fragment's project list.
         */
        @Override
        public TProjectItem getItem(int position) {
            return mProjectList.get(position);
        }

        @Override
        public int getItemCount() {
            return mProjectList == null ? 0 : mProjectList.size();
        }

        /**
         * Requests the projects of the student given in the arguments; does nothing once
         * onDestroyView has cleared the list.
         */
        @Override
        public void onRefresh() {
            if (mProjectList != null) {
                mProjectList.RequestStudentProjectList(sID);
            }
        }

        @Override
        public void onLoadMore() {
            mProjectList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging stops once the list reports its end, or when the list has been cleared.
            return mProjectList != null && !mProjectList.IsEnd();
        }
    }
}
