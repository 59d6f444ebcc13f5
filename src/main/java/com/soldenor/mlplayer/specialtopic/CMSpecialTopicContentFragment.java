/*
 * Loads the tasks of one special topic and shows them in an expandable list, one group per
 * chapter, under a header with the topic's title and description. onActivityCreated reads the
 * arguments, builds the header, the CMSpecialTopicTaskList and the ChapterAdapter. A load starts
 * later from onSelected, from the deferred mNeedLoad flag, or from onFragmentResult, each posting
 * RequestTaskList on the view. The task list answers through OnUpdateDataFinish, whose dealData
 * groups the items by chapter ID into dataList, a list it shares with the adapter. Tapping a task
 * checks its status and validity, then opens a fragment for result with REQUEST_INFO_DATA, and
 * that result triggers a reload.
 */
package com.soldenor.mlplayer.specialtopic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMSpecialTopicTaskList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSpecialTopicTaskItem;
import com.soldenor.mlplayer.ui.TextViewStretch;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CMSpecialTopicContentFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
    /**
     * Request code used when a task's fragment is opened; onFragmentResult reloads the list only
     * for this code.
     */
    public static final int REQUEST_INFO_DATA = 10;

    /**
     * Replaced from the arguments in onActivityCreated. sTitle and sDesc are only fallbacks for
     * when the loaded list has no title or description of its own.
     */
    String sID = "", sTitle = "", sDesc = "";
    CMSpecialTopicTaskList mSpecialTopicTaskList;
    ExpandableListView expandableListView;
    TextView title;
    TextViewStretch desc;

    ChapterAdapter chapterAdapter;
    /**
     * Set by onSelected when it cannot load right away; onActivityCreated then loads, but only if
     * the list is still empty.
     */
    public boolean mNeedLoad = false;

    /**
     * Chapter groups built by dealData. The adapter holds this same list object, so clearing and
     * refilling it here changes what the adapter shows once notifyDataSetChanged is called.
     */
    List<List<TSpecialTopicTaskItem>> dataList = new ArrayList<>();

    /**
     * Groups are expanded only after the first load that yields at least one group; later reloads
     * do not expand them again.
     */
    public boolean isFirst = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sid  id.
     * @param title title.
     * @param desc desc.
     * @return A new instance of fragment CMSpecialTopicContentFragment.
     */
    public static CMSpecialTopicContentFragment newInstance(String sid, String title, String desc) {
        CMSpecialTopicContentFragment fragment = new CMSpecialTopicContentFragment();
        // The keys "id", "title" and "desc" must match the ones read back in onActivityCreated.
        Bundle args = new Bundle();
        args.putString("id", sid);
        args.putString("title", title);
        args.putString("desc", desc);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_specialtopic_content_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the arguments bundle set by newInstance is present.
        sID = getArguments().getString("id");
        sTitle = getArguments().getString("title");
        sDesc = getArguments().getString("desc");

        // With no ID, nothing below runs: no header, adapter or listener is set up, so a later
        // onSelected only sets mNeedLoad.
        if (TextUtils.isEmpty(sID))
            return;

        expandableListView = (ExpandableListView) getView().findViewById(R.id.expandableListView);

        // The header is inflated against the list for its layout params but not attached, then
        // added before setAdapter, the order older platform versions require.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.li_specialtopic_content_head, expandableListView, false);
        title = (TextView) header.findViewById(R.id.title);
        desc = (TextViewStretch) header.findViewById(R.id.desc);
        desc.setDescTagColor(R.color.text_blue);
        desc.setDefaultLine(2);
        expandableListView.addHeaderView(header);

        // The null checks keep an existing task list and adapter when the view is rebuilt for the
        // same fragment instance; the listener is set again every time.
        if (mSpecialTopicTaskList == null)
            mSpecialTopicTaskList = new CMSpecialTopicTaskList();
        mSpecialTopicTaskList.SetListener(this);

        if (chapterAdapter == null)
            chapterAdapter = new ChapterAdapter(getContext());
        expandableListView.setAdapter(chapterAdapter);

        // Runs the load that onSelected deferred. Posting to the view queues it to run after this
        // callback returns.
        if (mNeedLoad && mSpecialTopicTaskList != null && mSpecialTopicTaskList.size() == 0) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy may null the field between posting and running, hence the
                    // re-check.
                    if (mSpecialTopicTaskList != null) {
                        startWait();
                        mSpecialTopicTaskList.RequestTaskList(sID);
                    }
                }
            });
        }
    }

    @Override
    protected void setStatusBar() {
    }

    @Override
    protected void onSelected() {
        // Loads at once only if the view exists and nothing is loaded yet. In every other case,
        // including an already filled list, it sets mNeedLoad; onActivityCreated ignores that flag
        // while the list has items.
        if (getView() != null && mSpecialTopicTaskList != null && mSpecialTopicTaskList.size() == 0) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    startWait();
                    if (mSpecialTopicTaskList != null)
                        mSpecialTopicTaskList.RequestTaskList(sID);
                }
            });
        } else
            mNeedLoad = true;
    }

    @Override
    public void onDestroy() {
        // Cancelling and detaching the listener keeps OnUpdateDataFinish from reaching a destroyed
        // fragment; nulling the field makes already posted runnables skip their request.
        if (mSpecialTopicTaskList != null) {
            mSpecialTopicTaskList.Cancel();
            mSpecialTopicTaskList.SetListener(null);
        }
        mSpecialTopicTaskList = null;
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not examined, so any result for this request code reloads the
        // whole list.
        if (requestCode != REQUEST_INFO_DATA || mSpecialTopicTaskList == null || getView() == null) {
            return;
        }

        getView().post(new Runnable() {
            @Override
            public void run() {
                if (mSpecialTopicTaskList != null) {
                    startWait();
                    mSpecialTopicTaskList.RequestTaskList(sID);
                }
            }
        });
    }

    @Override
    public void OnUpdateDataFinish(int status) {
        // The callback can arrive after the view is gone, in which case no UI is touched.
        if (getView() == null)
            return;

        cancelWait();

        // Statuses 0 and 4 both rebuild the list and, when the parent is a
        // CMSpecialTopicDetailsFragment and a head image exists, pass that image up. Status -17
        // shows an alert that cannot be dismissed except by OK, which finishes the page. Other
        // statuses skip straight to the empty view and message below.
        switch (status) {
            case 0:
            case 4:
                dealData();
                if (getParentFragment() instanceof CMSpecialTopicDetailsFragment && !TextUtils.isEmpty(mSpecialTopicTaskList.GetHeadImage()))
                    ((CMSpecialTopicDetailsFragment) getParentFragment()).updateHeadImage(mSpecialTopicTaskList.GetHeadImage());
                break;
            case -17:
                DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nopowerbyflag, getString(R.string.special_subject))).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
                break;
        }

        // Runs for every status, so a failed load with no items also shows the empty layout.
        getView().findViewById(R.id.emptyLayout).setVisibility(mSpecialTopicTaskList != null && mSpecialTopicTaskList.size() > 0 ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.emptyLayout).setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen50), 0, 0);

        // Every status is passed on, the handled ones included.
        showCallbackMsg(status);
    }

    private void dealData() {
        // Loaded values win over the arguments. The description falls back once more, to the
        // justempty string, when both are empty.
        title.setText(mSpecialTopicTaskList != null && !TextUtils.isEmpty(mSpecialTopicTaskList.GetTitle()) ? mSpecialTopicTaskList.GetTitle() : sTitle);
        desc.setText(mSpecialTopicTaskList != null && !TextUtils.isEmpty(mSpecialTopicTaskList.GetDesc()) ? mSpecialTopicTaskList.GetDesc() : !TextUtils.isEmpty(sDesc) ? sDesc : getString(R.string.justempty));

        // titleList keeps chapter IDs in first-seen order, parallel to dataList. Example: tasks
        // with chapter IDs A, B, A, C give titleList [A, B, C] and dataList [[t1, t3], [t2],
        // [t4]]. When a chapter ID is already known, the task is added by scanning for the group
        // whose first item has that ID, not by using index.
        dataList.clear();
        List<String> titleList = new ArrayList<>();
        for (int i = 0; i < mSpecialTopicTaskList.size(); i++) {
            TSpecialTopicTaskItem task = mSpecialTopicTaskList.get(i);

            int index = titleList.indexOf(task.GetChapterID());

            if (index < 0) {
                List<TSpecialTopicTaskItem> tempList = new ArrayList<>();
                titleList.add(task.GetChapterID());
                tempList.add(task);
                dataList.add(tempList);
            } else {
                for (int j = 0; j < dataList.size(); j++) {
                    if (dataList.get(j).size() > 0 && task.GetChapterID().equals(dataList.get(j).get(0).GetChapterID()))
                        dataList.get(j).add(task);
                }
            }
        }

        // Groups are ordered by the chapter type of their first item, ascending. Collections.sort
        // is stable, so groups with equal types keep their first-seen order. Every group gets its
        // first item when it is created, so the size guard never meets an empty group.
        Collections.sort(dataList, new Comparator<List<TSpecialTopicTaskItem>>() {
            public int compare(List<TSpecialTopicTaskItem> noGroup, List<TSpecialTopicTaskItem> group) {
                if (noGroup.size() > 0 && group.size() > 0) {
                    if (noGroup.get(0).GetChapterType() < group.get(0).GetChapterType())
                        return -1;
                    if (noGroup.get(0).GetChapterType() > group.get(0).GetChapterType())
                        return 1;
                }
                return 0;
            }
        });

        chapterAdapter.setList(dataList);
        chapterAdapter.notifyDataSetChanged();

        // Example: a first load with three chapters expands groups 0, 1 and 2. A later reload
        // adding a fourth chapter leaves it collapsed.
        if (isFirst && chapterAdapter.getGroupCount() > 0) {
            isFirst = false;
            for (int i = 0; i < chapterAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        }
    }

    /**
     * Progress messages are ignored.
     */
    @Override
    public void OnUpdateDataProgress(int messageId) {

    }

    /**
     * Groups are chapters and children are their tasks. chapterList stays null until setList, and
     * the count methods report 0 until then.
     */
    public class ChapterAdapter extends BaseExpandableListAdapter {
        List<List<TSpecialTopicTaskItem>> chapterList;
        private final LayoutInflater mInflater;

        public ChapterAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setList(List<List<TSpecialTopicTaskItem>> list) {
            chapterList = list;
        }

        @Override
        public int getGroupCount() {
            if (chapterList == null)
                return 0;
            return chapterList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (chapterList == null)
                return 0;
            List<TSpecialTopicTaskItem> list = getGroupItem(groupPosition);
            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public class GroupViewHolder {
            TextView group_title;
            ImageView group_arrow;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are just positions, and hasStableIds returns false, so rows are not tracked by
            // identity across reloads.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            List<TSpecialTopicTaskItem> item = getGroupItem(groupPosition);

            // The group title comes from the first task, since dealData gives every group at least
            // one item.
            String chapterTitle = item.get(0).GetChapterTitle();
            GroupViewHolder holder = null;

            // A new row stores its views in a holder tag, and a recycled row reuses that holder
            // instead of looking the views up again.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.li_specialtopic_theme_group, parent, false);

                //获取控件对象
                holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
                holder.group_arrow = (ImageView) convertView.findViewById(R.id.group_arrow);

                //将‘容器’存放到转换视图中
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Set on every bind, since a recycled row still shows the arrow of the group it last
            // displayed.
            holder.group_arrow.setImageResource(isExpanded ? R.drawable.courseware_captial_expand : R.drawable.courseware_captial_top);

            //填充数据
            holder.group_title.setText(chapterTitle);
            return convertView;
        }


        class ChildViewHolder {
            SimpleDraweeView leftimage;
            TextView title;
            TextView vc;
            TextView like;
            TextView comment;
            TextView status;
            TextView taskCompulsory;
            TextView taskType;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final TSpecialTopicTaskItem item = getChildItem(groupPosition, childPosition);

            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.li_specialtopic_content_browser, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.course_title);
                holder.leftimage = (SimpleDraweeView) convertView.findViewById(R.id.course_imageview);
                holder.comment = (TextView) convertView.findViewById(R.id.course_comment);
                holder.vc = (TextView) convertView.findViewById(R.id.course_pv);
                holder.like = (TextView) convertView.findViewById(R.id.course_like);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.taskCompulsory = (TextView) convertView.findViewById(R.id.taskCompulsory);
                holder.taskType = (TextView) convertView.findViewById(R.id.taskType);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.leftimage.setImageURI(Uri.parse(item.GetImage()));
            holder.title.setText(item.GetTitle());
            holder.vc.setText(String.valueOf(item.GetVC()));
            holder.like.setText(String.valueOf(item.GetLikeCount()));
            holder.comment.setText(String.valueOf(item.GetDiscussCount()));

            // A count of -1 hides its view, though the text "-1" is still written into it.
            holder.vc.setVisibility(item.GetVC() == -1 ? View.GONE : View.VISIBLE);
            holder.like.setVisibility(item.GetLikeCount() == -1 ? View.GONE : View.VISIBLE);
            holder.comment.setVisibility(item.GetDiscussCount() == -1 ? View.GONE : View.VISIBLE);

            //任务是否必修
            holder.taskCompulsory.setText(getString(item.GetIsCompulsory() ? R.string.required_task : R.string.elective_task));
            //任务类型
            holder.taskType.setText(getFlagTitle(item.GetFlag()));

            // status 0: task not started yet
            holder.status.setVisibility(item.GetStatus() == 0 ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind so that a recycled row opens the item it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = item.GetStatus();
                    boolean isValid = item.GetIsValid();
                    int topicType = item.GetTopicType();
                    String taskId = item.GetID();
                    String activityID = item.GetActivityID();
                    String activityTitle = item.GetTitle();
                    String activityFlag = item.GetFlag();

                    // The checks run in order and the first failing one shows its toast. Topic
                    // type 1 bypasses both status checks.
                    if (status == 0 && topicType != 1) {
                        toastShow(getString(R.string.noStartTask));
                        return;
                    }

                    // An item with status 2 is blocked unless its flag is course, exercise or
                    // project, or it is a completed exam or trainclass. Example: a completed exam
                    // passes. An unfinished exam is blocked. A completed news item is blocked.
                    if (status == 2 && topicType != 1
                            && !item.GetFlag().equalsIgnoreCase("course")
                            && !item.GetFlag().equalsIgnoreCase("exercise")
                            && !item.GetFlag().equalsIgnoreCase("project")
                            && (!item.GetIsComplete() || !item.GetFlag().equalsIgnoreCase("exam") && !item.GetFlag().equalsIgnoreCase("trainclass"))) {
                        toastShow(getString(R.string.endTask));
                        return;
                    }

                    // Validity is checked only after the status checks, so an invalid task that
                    // has not started gets the not-started message.
                    if(!isValid) {
                        toastShow(getString(R.string.taskNoActivity));
                        return;
                    }
                    // Survey and evaluation tasks get the survey_result string as their title, and
                    // other tasks use their own title. The fifth argument is true only when the
                    // activity ID is non-empty.
                    BaseFragment fragment = Utils.getFragmentByTypeAndID(activityID, activityFlag,
                            !TextUtils.isEmpty(activityFlag) && (activityFlag.equalsIgnoreCase("survey")||activityFlag.equalsIgnoreCase("evaluation")) ? getString(R.string.survey_result) : activityTitle, false,
                            !TextUtils.isEmpty(activityID), item.GetIsComplete(), activityID);

                    // Cleared on every click, then set to the task ID only for course tasks, so a
                    // previously tapped course's ID is not left behind. This happens even when no
                    // fragment is opened.
                    CMGlobal.getInstance().mHangupData.itemId = null;
                    if ("course".equalsIgnoreCase(activityFlag)) {
                        CMGlobal.getInstance().mHangupData.itemId = item.GetID();
                    }
                    // When no fragment is built, nothing opens. Otherwise the result comes back
                    // through onFragmentResult with REQUEST_INFO_DATA and reloads the list.
                    if (fragment != null)
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
                                REQUEST_INFO_DATA, CMSpecialTopicContentFragment.this);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Unlike the checks in the click handler, matching here is exact and case-sensitive.
         * Unmatched flags fall back to the justempty string, and "apply" and "trainclass" share
         * one label.
         */
        public String getFlagTitle(String flag) {
            int id = R.string.justempty;
            switch (flag) {
                case "news":
                    id = R.string.appNews;
                    break;
                case "signin":
                    id = R.string.signin;
                    break;
                case "course":
                    id = R.string.course_title;
                    break;
                case "exam":
                    id = R.string.appExam;
                    break;
                case "exercise":
                    id = R.string.exercisecategory;
                    break;
                case "live":
                    id = R.string.live_title;
                    break;
                case "survey":
                    id = R.string.appSurvey;
                    break;
                case "evaluation":
                    id = R.string.appEvaluation;
                    break;
                case "project":
                    id = R.string.appProject;
                    break;
                case "apply":
                case "trainclass":
                    id = R.string.my_train_project;
                    break;
            }

            return getString(id);
        }

        /**
         * No bounds check is done; the positions come from the list view, which takes them from
         * the counts above.
         */
        public List<TSpecialTopicTaskItem> getGroupItem(int index) {
            return chapterList.get(index);
        }

        public TSpecialTopicTaskItem getChildItem(int groupPosition, int childPosition) {
            return chapterList.get(groupPosition).get(childPosition);
        }
    }
}
