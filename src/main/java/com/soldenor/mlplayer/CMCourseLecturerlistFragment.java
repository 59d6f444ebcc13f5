/*
 * Shows a course's lecturers as a paged list, and each lecturer row holds a nested list of that
 * lecturer's courseware. newInstance stores the course and project IDs as arguments.
 * onActivityCreated reads them back and builds a LecturerAdapter, which owns a CMLecturerList,
 * receives its update callbacks and serves as the XRecyclerView's refresh and load-more listener.
 * The first load waits until the page has been selected and the view exists, using the mNeedLoad
 * flag. controlList, shared by every CourewareAdapter, records which lecturers have their
 * courseware expanded beyond three entries. Tapping a courseware entry opens it, asking for
 * confirmation first for video or audio played over a non-wifi connection.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TLecturerItem;
import com.soldenor.mlplayer.business.TSecondCoursewareItem;
import com.soldenor.mlplayer.lecturer.CMLecturerDescNewFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMCourseLecturerlistFragment extends PageFragment {
    /**
     * Set when the page is selected and cleared once a refresh has been posted, so whichever of
     * onSelected or onActivityCreated runs with a ready view starts the load.
     */
    boolean mNeedLoad = false;
    private XRecyclerView mRecycleList = null;
    private LecturerAdapter mLecturerAdapter = null;
    private String courseID = null;
    private String projectID = null;
    /**
     * IDs of lecturers whose courseware list is expanded. It lives on the fragment because a new
     * CourewareAdapter is built on every bind, so an adapter cannot keep this state itself.
     */
    private ArrayList<String> controlList = null;

    /**
     * 讲师列表界面，必须传入参数courseID和projectID
     */
    public static CMCourseLecturerlistFragment newInstance(String courseID, String projectID) {
        // The keys "id" and "projectid" must match the ones read in onActivityCreated.
        CMCourseLecturerlistFragment cmCourseLecturerlistFragment = new CMCourseLecturerlistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", courseID);
        bundle.putString("projectid", projectID);
        cmCourseLecturerlistFragment.setArguments(bundle);
        return cmCourseLecturerlistFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When nested inside another fragment, the inherited title bar is hidden, presumably
        // because the parent supplies its own.
        if (getParentFragment() != null)
            mTitleView.setVisibility(View.GONE);

        // Created only when absent, so any existing expansion state on this instance is kept.
        if(controlList == null)
            controlList = new ArrayList<>();

        courseID = getArguments().getString("id");
        projectID = getArguments().getString("projectid");

        mRecycleList = (XRecyclerView) getView().findViewById(R.id.list);
        mRecycleList.setBackgroundColor(getResources().getColor(R.color.white));
        // The adapter keeps courseID as mID, while projectID is read from the fragment field each
        // time onRefresh runs.
        mLecturerAdapter = new LecturerAdapter(courseID);
        mRecycleList.setAdapter(mLecturerAdapter);
        mRecycleList.setmIXListViewListener(mLecturerAdapter);
        mRecycleList.removeItemDecoration();

        // This covers the case where onSelected ran before the view existed: it left mNeedLoad
        // true and returned early. The refresh is posted to the view so it runs after the current
        // layout pass, and only when both IDs are non-empty.
        if (mNeedLoad && mRecycleList != null && !TextUtils.isEmpty(courseID) && !TextUtils.isEmpty(projectID)) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mRecycleList.refreshData();
                }
            });
        }
    }

    @Override
    protected void onSelected() {
        // The flag is set before the early return so that onActivityCreated can pick up the
        // pending load later.
        mNeedLoad = true;
        if (getView() == null || mLecturerAdapter == null)
            return;
        // The refresh runs only while the list is empty, so selecting an already loaded page again
        // does not reload it. Unlike onActivityCreated, this path does not check the IDs.
        if (mLecturerAdapter.getItemCount() <= 0) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mRecycleList.refreshData();
                }
            });
        }
    }

    @Override
    protected void setStatusBar()
    {
        // Hosted inside CMCourseInfoFragment, the status bar is made translucent; otherwise it is
        // coloured with theme_white.
        if(getParentFragment() instanceof CMCourseInfoFragment)
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        else
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));
    }

    /**
     * 讲师简介
     */
    public class LecturerAdapter extends RecyclerView.Adapter<ViewHolder> implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {
        /**
         * Data source for the rows. setListener registers this adapter, so OnUpdateDataFinish is
         * called when a request completes.
         */
        private CMLecturerList mLecturerList = null;
        private String mID = null;

        public LecturerAdapter(String id) {
            mID = id;

            if (mLecturerList == null)
                mLecturerList = new CMLecturerList();
            mLecturerList.setListener(this, null, null);
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_lecturer, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final TLecturerItem item = getItem(position);
            //设置讲师名下课件
            holder.coursewareList.setAdapter(new CourewareAdapter(getItem(position)));
            holder.department.setText(item.GetDep());
            holder.name.setText(item.GetName());
            holder.leftimage.setImageURI(Uri.parse(item.GetIcon()));
            //跳转讲师详情
            holder.lecturerInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click handler captures the item that was bound, so it opens the lecturer
                    // shown at bind time.
                    if(item == null)
                        return;
                    ((BaseActivity)getActivity()).PushFragmentToDetails(CMLecturerDescNewFragment.newInstance(item.GetID(), item.GetName(), false, ""));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mLecturerList == null ? 0 : mLecturerList.size();
        }

        public TLecturerItem getItem(int position) {
            return mLecturerList.get(position);
        }

        @Override
        public void OnUpdateDataProgress(int total) {
        }

        @Override
        public void OnUpdateDataFinish(int errorcode) {
            // The callback can arrive after the view has been destroyed; returning early avoids
            // touching views that no longer exist.
            if (getView() == null)
                return;

            // Dismisses the wait indicator, ends the list's refresh or load-more state with the
            // result code, then reports the outcome.
            cancelWait();
            mRecycleList.finishLoad(errorcode);
            showCallbackMsg(errorcode);
        }

        @Override
        public void onRefresh() {
            // Reloads from the start for this course and project; the result arrives through
            // OnUpdateDataFinish.
            if (mLecturerList != null)
                mLecturerList.RequestByCourseId(mID, projectID);
        }

        @Override
        public void onLoadMore() {
            // Requests the next page, again answered through OnUpdateDataFinish.
            if (mLecturerList != null)
                mLecturerList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging continues until the list reports that it has reached its end.
            return mLecturerList != null && !mLecturerList.IsEnd();
        }
    }

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView leftimage;
        TextView name;
        TextView department;
        RecyclerView coursewareList;
        ViewGroup lecturerInfoLayout;

        public ViewHolder(View v) {
            super(v);
            leftimage = v.findViewById(R.id.leftimage);

            name = v.findViewById(R.id.name);
            department = v.findViewById(R.id.department);

            coursewareList = v.findViewById(R.id.coursewareList);
            lecturerInfoLayout = v.findViewById(R.id.lecturerInfoLayout);
            // Each lecturer row carries its own vertical nested list for that lecturer's
            // courseware.
            coursewareList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    public class CourewareAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        /**
         * View type for an ordinary courseware row; LECTURER_COURSEWARE_LIST_MORE marks the
         * trailing expand/collapse row.
         */
        private final static int LECTURER_COURSEWARE_LIST_NORMAL = 10;
        private final static int LECTURER_COURSEWARE_LIST_MORE = 11;
        private TLecturerItem mLecturerItem = null;

        public CourewareAdapter(TLecturerItem item) {
            mLecturerItem = item;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if(viewType == LECTURER_COURSEWARE_LIST_MORE)
                return new CouresewareMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_lecturer_more, parent, false));
            else
                return new CouresewareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_lecturer_normal, parent, false));
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if(holder instanceof CouresewareViewHolder){
                final CouresewareViewHolder viewHolder =(CouresewareViewHolder)holder;
                // Rows are numbered from one, so position 0 shows "1. " followed by the name.
                // Items that are not TSecondCoursewareItem show blank text.
                if(getItem(position) != null && getItem(position) instanceof TSecondCoursewareItem) {
                    //显示课件名称
                    viewHolder.coursewareName.setText((position + 1) + ". " +((TSecondCoursewareItem) getItem(position)).GetCoursewareName());
                }
                else
                    viewHolder.coursewareName.setText("");

                viewHolder.lecturerCoursewareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new TCoursewareItem is built from the courseware ID and refreshed
                        // before its type is read, so the decision below uses the refreshed item's
                        // type.
                        final TCoursewareItem item = new TCoursewareItem();
                        item.SetID(((TSecondCoursewareItem) getItem(position)).GetCoursewareId());
                        item.Refresh();

                        //若为移动端，且非wifi，则弹窗提示（网络类型3为wifi）
                        if ((item.GetType().contains("video") || item.GetType().contains("audio")) && CMGlobal.getInstance().CurrentType() != 3 && CMGlobal.getInstance().CurrentType() > 0) {
                            DialogUtils.createAlertDialog(view.getContext())
                                    .setMessage(R.string.play_without_wifi)
                                    //继续阅读
                                    .setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The parent fragment is passed to navigation only
                                            // when it is a CMCourseInfoFragment; otherwise null is
                                            // passed. Cancelling the dialog does nothing.
                                            notifyDataSetChanged();
                                            CMCourseInfoFragment fltCourseInfoFragment = null;
                                            if(getParentFragment() instanceof CMCourseInfoFragment)
                                                fltCourseInfoFragment = (CMCourseInfoFragment)getParentFragment();
                                            CMGlobal.getInstance().NavgateItem(getActivity(), item, 0, false, "", fltCourseInfoFragment);
                                        }
                                    })
                                    //取消
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                        } else {
                            CMCourseInfoFragment fltCourseInfoFragment = null;
                            if(getParentFragment() instanceof CMCourseInfoFragment)
                                fltCourseInfoFragment = (CMCourseInfoFragment)getParentFragment();
                            // Here the row's position is passed, while the confirmed-dialog path
                            // passes 0.
                            CMGlobal.getInstance().NavgateItem(getActivity(), item, position, false, "", fltCourseInfoFragment);
                        }
                    }
                });
            }
            else if(holder instanceof CouresewareMoreViewHolder){
                final CouresewareMoreViewHolder viewHolder = (CouresewareMoreViewHolder)holder;
                // The label and selected state both follow whether this lecturer's ID is in
                // controlList: shrink text when expanded, expand text when collapsed.
                viewHolder.coursewareMore.setText(controlList.contains(mLecturerItem.GetID()) ? R.string.shrinkCourseware : R.string.expandCourseware);
                viewHolder.coursewareMore.setSelected(controlList.contains(mLecturerItem.GetID()));
                viewHolder.coursewareMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this lecturer's entry. notifyDataSetChanged then makes
                        // getItemCount re-evaluate, moving the more row to the new last position.
                        if(controlList.contains(mLecturerItem.GetID()))
                            controlList.remove(mLecturerItem.GetID());
                        else
                            controlList.add(mLecturerItem.GetID());
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // The more row exists only when there are over three items, and it is always the last
            // row.
            if(mLecturerItem != null && mLecturerItem.GetItemCount() > 3 && position == getItemCount() - 1)
                return LECTURER_COURSEWARE_LIST_MORE;
            else
                return LECTURER_COURSEWARE_LIST_NORMAL;
        }

        @Override
        public int getItemCount() {
            // Worked cases: 2 items give 2 rows and no more row. 5 items collapsed give 4 rows,
            // items 0 to 2 plus the more row at 3. Expanded, 5 items give 6 rows, items 0 to 4
            // plus the more row at 5.
            if(mLecturerItem == null)
                return 0;
            else if(mLecturerItem.GetItemCount() <= 3)
                return mLecturerItem.GetItemCount();
            else if(controlList.contains(mLecturerItem.GetID()))
                return mLecturerItem.GetItemCount() + 1;
            else
                return 4;
        }

        /**
         * Delegates to the lecturer item without a null check; it is called only for positions
         * below getItemCount, which is zero when the item is null.
         */
        public CMItem getItem(int position) {
            return mLecturerItem.GetItem(position);
        }
    }

    /**
     * Holder for an ordinary courseware row: the numbered name and the clickable layout that opens
     * it.
     */
    public static class CouresewareViewHolder extends XRecyclerView.ViewHolder {
        TextView coursewareName;
        ViewGroup lecturerCoursewareLayout;

        public CouresewareViewHolder(View v) {
            super(v);
            coursewareName = v.findViewById(R.id.coursewareName);
            lecturerCoursewareLayout = v.findViewById(R.id.lecturerCoursewareLayout);
        }
    }

    /**
     * Holder for the trailing row that toggles between the collapsed and expanded courseware list.
     */
    public static class CouresewareMoreViewHolder extends XRecyclerView.ViewHolder {
        TextView coursewareMore;

        public CouresewareMoreViewHolder(View v) {
            super(v);
            coursewareMore = v.findViewById(R.id.coursewareMore);
        }
    }
}
