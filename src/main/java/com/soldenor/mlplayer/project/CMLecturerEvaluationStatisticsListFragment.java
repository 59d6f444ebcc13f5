/*
 * Shows a lecturer's evaluation statistics as a paged, pull-to-refresh list for one project ID
 * taken from the fragment arguments. The fragment owns a CMLecturerProjectEvaluationStasticsList
 * that fetches data and reports back through OnUpdateDataFinish. The inner adapter reads rows
 * straight from that list and turns refresh and load-more gestures into Request and RequestMore
 * calls. Tapping a row pushes a details fragment, and destroying the view cancels the request and
 * drops the list.
 */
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

public class CMLecturerEvaluationStatisticsListFragment extends BaseFragment implements   BaseActivity.OnFragmentResultListener,
        IMCommon.IMUpdateDataListener{

    CMLecturerProjectEvaluationStasticsList mEvaluationStatisticsList = null;
    String mTitle = null;
    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    private int choiseIndex = -1;
    /**
     * Project ID sent with every list request and details push; when empty, the list is never
     * wired up.
     */
    private String mID = "";

    /**
     * Title and ID go into the arguments bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static CMLecturerEvaluationStatisticsListFragment newInstance(String title,String id) {
        CMLecturerEvaluationStatisticsListFragment detailsFragment = new CMLecturerEvaluationStatisticsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("id", id);
        detailsFragment.setArguments(bundle);
        return detailsFragment;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mID = bundle.getString("id");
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
        // An empty title falls back to the generic evaluation string, and either text goes through
        // TranslateEngTools before display.
        if(!TextUtils.isEmpty(mTitle)){
            setTitle( TranslateEngTools.getEngByCh(getContext(),mTitle));
        }else{
            setTitle( TranslateEngTools.getEngByCh(getContext(),getString(R.string.appEvaluation)));
        }

        setMenu(0);
        // Without an ID there is nothing to request, so the recycler view is left with no adapter
        // and shows nothing.
        if(TextUtils.isEmpty(mID)){
            return;
        }
        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);

        // onDestroyView nulls the list, so a recreated view builds a fresh one and registers this
        // fragment as its listener again.
        if (mEvaluationStatisticsList == null)
            mEvaluationStatisticsList = new CMLecturerProjectEvaluationStasticsList();
        mEvaluationStatisticsList.SetListener(this);


        // The adapter holds no rows of its own and reads from whatever list the fragment owns at
        // that moment, so it can be kept across views.
        if (mAdapter == null)
            mAdapter = new RecyclerAdpater();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.removeItemDecoration();

        // Only an empty list triggers an automatic refresh, queued on the view's message loop to
        // run after this method returns.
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
        // The request is cancelled and the listener detached so that late results are not
        // delivered here. With the list nulled, getItemCount returns 0 and hasMore returns false.
        if (mEvaluationStatisticsList != null) {
            mEvaluationStatisticsList.Cancel();
            mEvaluationStatisticsList.SetListener(null);
            mEvaluationStatisticsList = null;
        }
        super.onDestroyView();
    }



    @Override
    public void OnUpdateDataFinish(int result) {
        // 防止请求的时候切换页面导致错误
        if (getView() == null)
            return;

        recyclerView.finishLoad(result);

        // 处理结果
        if (result == -17)
            toastStr = getString(R.string.no_power);


        showCallbackMsg(result);
    }


    @Override
    public void OnUpdateDataProgress(int value) {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {
        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public RecyclerAdpater() {
            super();

            // One click listener is shared by every ViewHolder. It looks up the clicked row's ID
            // by position and opens its details with an empty title and this fragment's project
            // ID.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {


                    ((BaseActivity)getActivity()).PushFragmentToDetails(CMLecturerEvaluationStatisticsDetailsFragment.newInstance("",mID,getItem(position).GetID()));

                }
            };
        }

        //Item个数
        @Override
        public int getItemCount() {

            // Returns 0 once onDestroyView has dropped the list.
            if (mEvaluationStatisticsList == null)
                return 0;

            return mEvaluationStatisticsList.size();
        }

        //显示内容
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Each field fills the single argument of its format string; for example, the attend
            // count goes into lecturer_evaluation_join.
            TLecturerProjectEvaluationStasticsItem project = (TLecturerProjectEvaluationStasticsItem) getItem(i);


            viewHolder.title.setText(project.GetTitle());

            viewHolder.evaluationTime.setText(getString(R.string.lecturer_evaluation_time,project.GetTime()));
            viewHolder.evaluationObject.setText(getString(R.string.lecturer_evaluation_object,project.GetObject()));
            viewHolder.joinNum.setText(getString(R.string.lecturer_evaluation_join,project.GetAttendCount()));
            viewHolder.noJoinNum.setText(getString(R.string.lecturer_evaluation_no_join,project.GetNoAttendCount()));
            viewHolder.commonValue.setText(getString(R.string.lecturer_evaluation_common_credit,project.GetScore()));
            viewHolder.lecutrerValue.setText(getString(R.string.lecturer_evaluation_credit,project.GetLecturerScore()));
            viewHolder.courseValue.setText(getString(R.string.lecturer_evaluation_course_credit,project.GetCourseScore()));
        }

        //创建自定义ViewHolder
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_lecturer_evaluation, viewGroup, false);



            ViewHolder viewHolder = new ViewHolder(view, onItemClickListener);

            return viewHolder;
        }

        //Item
        public CMItem getItem(int index) {
            return mEvaluationStatisticsList.get(index);
        }



        @Override
        public void onRefresh() {
            // Pull-to-refresh requests the list again for the current project ID; the outcome is
            // reported to OnUpdateDataFinish.
            mEvaluationStatisticsList.Request(mID);
        }

        @Override
        public void onLoadMore() {
            // Another page is requested only while hasMore is true.
            if (hasMore())
                mEvaluationStatisticsList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Returns false when the list has been dropped or IsEnd reports no more pages, so no
            // request is made on a null list.
            return !(mEvaluationStatisticsList == null || mEvaluationStatisticsList.IsEnd());
        }
    }

    /**
     * This class is static, so it holds no reference to the fragment. It only caches the eight row
     * TextViews and attaches the adapter's shared click listener.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {

        TextView title = null;
        TextView evaluationTime = null;
        TextView evaluationObject = null;
        TextView joinNum = null;
        TextView noJoinNum = null;
        TextView commonValue = null;
        TextView lecutrerValue = null;
        TextView courseValue = null;


        public ViewHolder( View itemView,  XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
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

}
