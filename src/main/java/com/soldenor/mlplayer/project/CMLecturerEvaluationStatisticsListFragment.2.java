package com.soldenor.mlplayer.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMLecturerProjectEvaluationStasticsList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectEvaluationStasticsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

public class CMLecturerEvaluationStatisticsListFragment extends BaseFragment
        implements BaseActivity.OnFragmentResultListener,IMCommon.IMUpdateDataListener {

    CMLecturerProjectEvaluationStasticsList mEvaluationStatisticsList = null;
    String mTitle = null;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    private int choiseIndex = -1;
    private String mID = "";

    static public CMLecturerEvaluationStatisticsListFragment newInstance(String title, String id) {
        CMLecturerEvaluationStatisticsListFragment f = new CMLecturerEvaluationStatisticsListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mID = args.getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        if(!TextUtils.isEmpty(mTitle))
            setTitle(TranslateEngTools.getEngByCh(getContext(),mTitle));
        else
            setTitle(TranslateEngTools.getEngByCh(getContext(),getString(R.string.appEvaluation)));

        setMenu(0);
        if (TextUtils.isEmpty(mID)) {
            return;
        }
        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        if (mEvaluationStatisticsList == null) {
            mEvaluationStatisticsList = new CMLecturerProjectEvaluationStasticsList();
        }

        mEvaluationStatisticsList.SetListener(this);

        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.removeItemDecoration();

        if (mEvaluationStatisticsList.size() == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        if (mEvaluationStatisticsList != null) {
            mEvaluationStatisticsList.Cancel();
            mEvaluationStatisticsList.SetListener(null);
            mEvaluationStatisticsList = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnUpdateDataFinish(int errorCode) {
        if (getView() == null) {
            return;
        }
        recyclerView.finishLoad(errorCode);
        if (errorCode == -17) {
            toastStr = getString(R.string.no_power);
        }
        showCallbackMsg(errorCode);
    }

    @Override
    public void OnUpdateDataProgress(int cnt) {

    }

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView evaluationTime;
        TextView evaluationObject;
        TextView joinNum;
        TextView noJoinNum;
        TextView commonValue;
        TextView lecutrerValue;
        TextView courseValue;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            evaluationTime = (TextView) itemView.findViewById(R.id.evaluationTime);
            evaluationObject = (TextView) itemView.findViewById(R.id.evaluationObject);
            joinNum = (TextView) itemView.findViewById(R.id.joinNum);
            noJoinNum = (TextView) itemView.findViewById(R.id.noJoinNum);
            commonValue = (TextView) itemView.findViewById(R.id.commonValue);
            lecutrerValue = (TextView) itemView.findViewById(R.id.lecutrerValue);
            courseValue = (TextView) itemView.findViewById(R.id.courseValue);

            setOnItemClickListener(listener);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {

        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public RecyclerAdpater() {

            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int pos) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(
                            CMLecturerEvaluationStatisticsDetailsFragment.newInstance("", mID, getItem(pos).GetID()));
                }
            };
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecturer_evaluation, parent, false);
            return new ViewHolder(view, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            final TLecturerProjectEvaluationStasticsItem item = (TLecturerProjectEvaluationStasticsItem) getItem(pos);

            holder.title.setText(item.GetTitle());
            holder.evaluationTime.setText(getString(R.string.lecturer_evaluation_time, item.GetTime()));
            holder.evaluationObject.setText(getString(R.string.lecturer_evaluation_object, item.GetObject()));
            holder.joinNum.setText(getString(R.string.lecturer_evaluation_join, item.GetAttendCount()));
            holder.noJoinNum.setText(getString(R.string.lecturer_evaluation_no_join, item.GetNoAttendCount()));
            holder.commonValue.setText(getString(R.string.lecturer_evaluation_common_credit, item.GetScore()));
            holder.lecutrerValue.setText(getString(R.string.lecturer_evaluation_credit, item.GetLecturerScore()));
            holder.courseValue.setText(getString(R.string.lecturer_evaluation_course_credit, item.GetCourseScore()));


        }

        @Override
        public int getItemCount() {
            if (mEvaluationStatisticsList == null)
                return 0;
            return mEvaluationStatisticsList.size();
        }

        @Override
        public void onRefresh() {
            mEvaluationStatisticsList.Request(mID);
        }

        @Override
        public void onLoadMore() {
            if (hasMore()) {
                mEvaluationStatisticsList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (mEvaluationStatisticsList == null || mEvaluationStatisticsList.IsEnd()) {
                return false;
            }

            return true;
        }

        public CMItem getItem(int pos) {
            return mEvaluationStatisticsList.get(pos);
        }
    }

}
