/*
 * Shows one subordinate's course, exam or learning-project records for a date range in a
 * pull-to-refresh list. newInstance packs the parameters into arguments, onCreate reads them back,
 * and onActivityCreated connects the XRecyclerView to RecyclerAdpater and creates the shared
 * CMSubordinateFilesDetailList. The adapter stores no rows of its own: it reads items straight
 * from that list, and its refresh and load-more callbacks send requests chosen by nType. The list
 * reports completion through OnUpdateDataFinish, which ends the loading state and rewrites the
 * header from the server's total count. onDestroy cancels the list and detaches it, after which
 * the adapter reports zero items.
 */
package com.soldenor.mlplayer.subordinate;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMLearningProjectingFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMSubordinateFilesDetailList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSubordinateFilesDetailOfCourseItem;
import com.soldenor.mlplayer.business.TSubordinateFilesDetailOfExamItem;
import com.soldenor.mlplayer.business.TSubordinateFilesDetailOfProjectItem;
import com.soldenor.mlplayer.ui.CircleProgressBar;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

@SuppressWarnings("ALL")
public class CMSubordinateContentListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    /**
     * Shared data source for the adapter and the request callbacks. It is null before
     * onActivityCreated and after onDestroy, and getItemCount returns 0 in that state, so nothing
     * is bound.
     */
    CMSubordinateFilesDetailList mSubordinateFilesDetailList = null;
    private String userName;
    private String userID;
    private String startTime;
    private String endTime;
    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    /**
     * Record total shown in the header. It starts from the argument and is replaced by
     * RequestTotalCount after each finished update; 0 selects the date-only header text.
     */
    private int nCount = 0;
    /**
     * Record kind: 1 selects exams, 2 selects projects, and any other value selects courses. It
     * drives the request sent, the header wording and whether item dividers are removed.
     */
    private int nType = 0;

    /**
     * The keys written here must match the ones read in onCreate. Keeping the values in the
     * arguments Bundle lets them survive recreation of the fragment.
     */
    public static CMSubordinateContentListFragment newInstance(String userid, String username, String startTime, String endTime, int nCount, int nType) {
        CMSubordinateContentListFragment fragment = new CMSubordinateContentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("userid", userid);
        bundle.putString("starttime", startTime);
        bundle.putString("endtime", endTime);
        bundle.putInt("count", nCount);
        bundle.putInt("type", nType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            userName = arg.getString("username");
            userID = arg.getString("userid");
            startTime = arg.getString("starttime");
            endTime = arg.getString("endtime");
            // Missing values default to 0, which gives the course mode and the date-only header.
            nCount = arg.getInt("count", 0);
            nType = arg.getInt("type", 0);
         }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A back arrow is added only when the host activity is not CMMainUI.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }
        setTitle(userName);
        setMenu(0);

        getView().findViewById(R.id.topLine).setVisibility(View.GONE);
        getView().findViewById(R.id.topDesc).setVisibility(View.VISIBLE);
        showTopDesc();

        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        if(nType == 1){
            recyclerView.removeItemDecoration();
        }
        // The adapter and the data list are created only once, so they are reused if the view is
        // rebuilt while the fragment instance stays alive.
        if (mAdapter == null){
            mAdapter =  new RecyclerAdpater();
        }
        recyclerView.setAdapter(mAdapter);
        // The adapter also acts as the list's refresh and load-more listener, so it must be set
        // here alongside setAdapter.
        recyclerView.setmIXListViewListener(mAdapter);
        
    	if (mSubordinateFilesDetailList == null) {
    	    mSubordinateFilesDetailList = new CMSubordinateFilesDetailList();
        }
    	// Registering the listener before the refresh is posted means the first OnUpdateDataFinish
    	// reaches this fragment.
    	mSubordinateFilesDetailList.SetListener(this);

        // Posting defers refreshData to the view's message queue, so it runs after this setup
        // method has returned.
        getView().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancel runs first and the listener is cleared before the field is nulled, so a late
        // request cannot call back into this destroyed fragment.
        if (mSubordinateFilesDetailList != null) {
            mSubordinateFilesDetailList.Cancel();
            mSubordinateFilesDetailList.SetListener(null);
            mSubordinateFilesDetailList = null;
        }
        super.onDestroy();
    }


    private void showTopDesc() {
        // Example: with nCount 0 the header reads time_to_time(start, end); with nCount 5 and
        // nType 1 it reads subordinate_content_exam_desc(start, end, 5).
        if(nCount == 0){
            ((TextView) getView().findViewById(R.id.topDesc)).setText(getString(R.string.time_to_time,startTime,endTime));
        }
        else{
            ((TextView) getView().findViewById(R.id.topDesc)).setText(
                    getString(
                            nType==1?R.string.subordinate_content_exam_desc : nType==2?R.string.subordinate_content_project_desc :R.string.subordinate_content_course_desc,
     startTime,endTime,nCount));
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {
    	
    }
    @Override
    public void OnUpdateDataFinish(int result) {
        // The callback can arrive after the view is destroyed, and the UI calls below would then
        // have no views to use.
        if (getView() == null) {
            return;
        }
        
        cancelWait();
        // The same result code closes the loading state and picks the user message. The count is
        // then reread so the header follows the server total.
        recyclerView.finishLoad(EmptyType.SUBORDINATE_RECORD,result,true);
        showCallbackMsg(result);
        if(mSubordinateFilesDetailList != null){nCount = mSubordinateFilesDetailList.RequestTotalCount();}
        showTopDesc();
    }
    
    @Override
    public void OnUpdateDataProgress(int percent) {
        
    }

    /**
     * Each row type maps to one item class, and every bind branch checks the item's class before
     * casting it.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_COURSE = 10;
        public static final int VIEW_TYPE_EXAM = 11;
        public static final int VIEW_TYPE_PROJECT = 12;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType. The default branch covers VIEW_TYPE_COURSE and
            // any value not listed.
            switch (viewType) {
                case VIEW_TYPE_EXAM:{
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_examlist,
                            parent, false);
                    return new ExamViewHolder(view, false);
                }
                case VIEW_TYPE_PROJECT:{
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learnproject,
                            parent, false);
                    // This reuses the project holder from the learning-project screen, so
                    // li_learnproject must contain the views that holder looks up.
                    return new CMLearningProjectingFragment.ProjectHolder(view);
                }
                default:{
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_subordinate_browser,
                            parent, false);
                    return new CourseViewHolder(view);
                }
            }

        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null){
                return ;
            }
            // On a holder and item mismatch, each branch returns without binding, leaving the
            // recycled row's old content in place.
            if (holder instanceof ExamViewHolder){
                if( !( getItem(position) instanceof TSubordinateFilesDetailOfExamItem )){
                    return ;
                }
                TSubordinateFilesDetailOfExamItem mExam = (TSubordinateFilesDetailOfExamItem) getItem(position);
                ExamViewHolder vh = (ExamViewHolder) holder;
                vh.contentLayout.setBackgroundResource(R.drawable.li_interac_selector);
                StringBuilder detail = new StringBuilder();
                // A score appears only for result 1 or -1, while result 0 gets the marking tag
                // instead. Each appended part ends with two spaces as a separator.
                if (mExam.GetResult()==1|| mExam.GetResult()==-1){
                    detail.append(getString(R.string.subordinate_exam_score,mExam.GetScore()));
                    detail.append("  ");
                }

                if(!TextUtils.isEmpty(mExam.GetTime())) {
                    detail.append(getString(R.string.exam_examlist_time,mExam.GetTime()));
                    detail.append("  ");
                }

                // stateCode selects the tag colour through CMExamCenterFragment.getCategoryColor:
                // result 0 gives 2, result 1 gives 3, and any other result gives 1.
                int stateCode = 0;
                if (mExam.GetResult()==0){
                    vh.tag.setText(vh.itemView.getContext().getString(R.string.exam_disable_marking));
                    stateCode = 2;
                } else if (mExam.GetResult()==1){
                    vh.tag.setText(vh.itemView.getContext().getString(R.string.exam_disable_pass));
                    stateCode = 3;
                } else{
                    vh.tag.setText(vh.itemView.getContext().getString(R.string.train_applied_nopass1));
                    vh.contentLayout.setBackgroundResource(R.drawable.bot_solid_gray_radius4_bg);
                    stateCode = 1;
                }
                // This call comes after both earlier background calls, so the row ends with
                // radius4_white_bg in every case. The tag's background must be a GradientDrawable
                // for the cast below to succeed.
                vh.contentLayout.setBackgroundResource(R.drawable.radius4_white_bg);
                vh.tag.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.white));
                ((GradientDrawable)vh.tag.getBackground()).setColor(vh.itemView.getContext().getResources().getColor(CMExamCenterFragment.getCategoryColor(stateCode)));

                vh.text.setText(mExam.GetName());
                vh.detail.setText(detail.toString());
            }
            else if(holder instanceof CMLearningProjectingFragment.ProjectHolder){
                if( !(getItem(position) instanceof TSubordinateFilesDetailOfProjectItem) ){
                    return ;
                }
                TSubordinateFilesDetailOfProjectItem mProject = (TSubordinateFilesDetailOfProjectItem) getItem(position);
                CMLearningProjectingFragment.ProjectHolder vh = (CMLearningProjectingFragment.ProjectHolder) holder;
                vh.projecttitle.setText(mProject.GetName());

                // Recycled holders may still show another project's views, so every optional part
                // is hidden first and re-shown only when this item has data for it. The state view
                // stays hidden.
                vh.projectdate.setVisibility(View.GONE);
                vh.projectDateLayout.setVisibility(View.GONE);
                vh.state.setVisibility(View.GONE);
                vh.progresslayout.setVisibility(View.GONE);

                // INVISIBLE keeps the badge's space in the layout, so rows line up whether or not
                // the project is completed.
                vh.studyOverImg.setVisibility(mProject.GetIscompletion() == 1?View.VISIBLE:View.INVISIBLE);

                if (!TextUtils.isEmpty(mProject.GetStarttime()) && !android.text.TextUtils.isEmpty(mProject.GetEndtime())){
                    vh.projectDateLayout.setVisibility(View.VISIBLE);
                    vh.fromDate.setText(mProject.GetStarttime());
                    vh.endDate.setText(mProject.GetEndtime());
                }
                if (!TextUtils.isEmpty(mProject.GetProgress())){
                    vh.progresslayout.setVisibility(View.VISIBLE);
                    String txvalue = mProject.GetProgress();
                    vh.myprbar_a.setMax(100);
                    int value = 0;
                    // The bar value is the whole-number part before '%': "45.6%" gives 45. Text
                    // without '%', or with an unparsable number, gives 0, but the raw text is
                    // still shown beside the bar.
                    if (!TextUtils.isEmpty(txvalue)&&txvalue.contains("%")) {
                        try {
                            value = (int) Float.parseFloat(txvalue.substring(0,txvalue.indexOf("%")));
                        } catch (NumberFormatException e) {
                            value = 0;
                        }
                    }
                    vh.myprbar_a.setProgress(value);
                    vh.my_text_bar.setText(txvalue);
                }
                // This is the two-argument setImageURI overload, which also takes the activity.
                vh.projectbg.setImageURI(Uri.parse(mProject.GetImage()),getActivity());
            }
            else if(holder instanceof CourseViewHolder){
                if(!(getItem(position) instanceof TSubordinateFilesDetailOfCourseItem) ){
                    return ;
                }
                TSubordinateFilesDetailOfCourseItem mCourse = (TSubordinateFilesDetailOfCourseItem) getItem(position);
                CourseViewHolder vh = (CourseViewHolder) holder;
                // 1.78 is a width-to-height ratio, so the height follows from the image width.
                vh.leftimage.setImageURI(Uri.parse(mCourse.GetImage()));
                vh.leftimage.setAspectRatio(1.78f);
                vh.title.setText(mCourse.GetName());
                vh.desc.setText(getString(R.string.already_study_during,mCourse.GetLearningtime()));
                // Percent signs are stripped before parsing: "60%" gives 60f with the in-progress
                // colours, "100%" switches every colour to task_survey, and "" gives 0. Any other
                // non-numeric text makes Float.valueOf throw NumberFormatException.
                vh.progressBar.setCustomProgress(TextUtils.isEmpty(mCourse.GetProgress().replace("%", ""))?0:Float.valueOf(mCourse.GetProgress().replace("%", "")),
                        mCourse.GetProgress().equalsIgnoreCase("100%")?R.color.task_survey:R.color.lecturer_cate_going,
                        mCourse.GetProgress().equalsIgnoreCase("100%")?R.color.task_survey:R.color.lecturer_cate_going,
                        getResources().getDimensionPixelOffset(R.dimen.dimen14),
                        3,
                        mCourse.GetProgress().equalsIgnoreCase("100%")?R.color.task_survey:R.color.text_light,
                        getResources().getDimensionPixelOffset(R.dimen.dimen10),
                        0,
                        mCourse.GetProgress().equalsIgnoreCase("100%")?R.color.task_survey:R.color.text_light);
            }
        }



        @Override
        public int getItemCount() {
            if (mSubordinateFilesDetailList == null){
                return 0;
            }
            return mSubordinateFilesDetailList.size();
        }
        /**
         * This has no null check, so it must only be called for positions below getItemCount,
         * which is 0 while the list is null.
         */
        public CMItem getItem(int index) {
            return mSubordinateFilesDetailList.get(index);
        }

        /**
         * Item classes not listed fall back to the course type, and then the course bind branch
         * skips the row because its instanceof check fails.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof TSubordinateFilesDetailOfExamItem){
                return VIEW_TYPE_EXAM;
            }
            else if (getItem(position) instanceof TSubordinateFilesDetailOfProjectItem){
                return VIEW_TYPE_PROJECT;
            }
            else if(getItem(position) instanceof TSubordinateFilesDetailOfCourseItem){
                return  VIEW_TYPE_COURSE;
            }
            return VIEW_TYPE_COURSE;
        }

        /**
         * Each refresh re-requests the same user and date range. The nType branches here must stay
         * in line with the header choice in showTopDesc.
         */
        @Override
        public void onRefresh() {
            if (mSubordinateFilesDetailList == null){
                return ;
            }
            if(nType == 1) {
                mSubordinateFilesDetailList.RequestOfExamList(userID,startTime,endTime);
            }
            else if(nType == 2){
                mSubordinateFilesDetailList.RequestOfProjectList(userID,startTime,endTime);
            }
            else{
                mSubordinateFilesDetailList.RequestOfCourseList(userID,startTime,endTime);
            }
        }

        @Override
        public void onLoadMore() {
            // A further page is requested only while the list is non-null and IsEnd is false.
            if (hasMore()){
                mSubordinateFilesDetailList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return (mSubordinateFilesDetailList != null && !mSubordinateFilesDetailList.IsEnd());
        }
        
    }

    /**
     * This holder is a static nested class, so it holds no reference to the fragment. Its title is
     * looked up with an id from androidx.media's R class, and the layout must use that id.
     */
    public static class CourseViewHolder extends XRecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public SimpleDraweeView leftimage;
        public CircleProgressBar progressBar;

        public CourseViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            desc = itemView.findViewById(R.id.desc);
            leftimage = itemView.findViewById(R.id.course_imageview);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * This holder is an inner, non-static class, so it keeps a reference to the enclosing
     * fragment. The text view is looked up by androidx.media's R.id.text.
     */
    public class ExamViewHolder extends XRecyclerView.ViewHolder {
        TextView text;
        TextView detail;
        TextView tag;
        ViewGroup contentLayout;
        public ExamViewHolder(View itemView ,boolean isInteraction) {
            super(itemView);
            text = itemView.findViewById(androidx.media.R.id.text);
            detail = itemView.findViewById(R.id.detail);
            tag = itemView.findViewById(R.id.tag);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }
    }
    
}
