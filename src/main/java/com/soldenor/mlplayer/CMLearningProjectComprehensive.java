/*
 * Drives one learning project's screen. It shows a horizontal strip of project apps, a rotating
 * news strip, a timeline of the project's tasks that can be filtered by stage and by completion,
 * and a panel for picking a team. The fragment is the shared update listener for the app list, the
 * news browser and the task list. The isAppRequest and isTaskpRequest flags chain these loads in
 * order: apps first, then news, then a refresh of the task list. Task rows are grouped by begin
 * date through view types worked out from neighbouring rows. Tapping a row runs status, validity
 * and prerequisite checks before a detail fragment opens for result.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMProjectAppList;
import com.soldenor.mlplayer.business.CMProjectList;
import com.soldenor.mlplayer.business.CMProjectTaskList;
import com.soldenor.mlplayer.business.CMProjectTeamList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TProjectAppItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.business.TProjectTaskItem;
import com.soldenor.mlplayer.business.TProjectTeamItem;
import com.soldenor.mlplayer.project.CMLecturerApplyMemberListFragment;
import com.soldenor.mlplayer.project.CMLecturerEvaluationStatisticsListFragment;
import com.soldenor.mlplayer.project.CMProjectWorkListFragment;
import com.soldenor.mlplayer.teachform.CMFormListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment registers itself as the data listener of three data sources. It also receives the
 * results of detail fragments started with REQUEST_INFO_DATA.
 */
public class CMLearningProjectComprehensive extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

    /**
     * Single-choice list of teams backed by cmProjectTeamList. It is also that list's update
     * listener and simple-result listener, so both list loads and team picks report back here.
     */
    public class TeamAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

        /**
         * Holds one flag per row: 1 marks the chosen team and 0 marks the rest. A null value means
         * the flags are stale, and the next bind rebuilds them from each item's selected flag.
         */
        int[] checkedOption = null;
        /**
         * Copied from the team list's locked flag on each load. When true, every row is disabled
         * and the selected row shows a lock icon instead of a tick.
         */
        boolean isLock = false;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learnprogect_applicationcheck, parent, false);
            return (new TeamHolder(v));
        }


        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {
            if (holder == null)
                return;
            // Rebuilds the flags when they were cleared or when the item count has changed since
            // they were built, so that checkedOption[position] below stays in range.
            if (null == checkedOption || checkedOption.length != getItemCount())
                initCheckedOption();

            final TProjectTeamItem item = getItem(position);

            TeamHolder myviewholder = (TeamHolder) holder;
            myviewholder.itemcheckname.setText(item.GetTitle());
            // A selected row gets the theme colour, the selected state and either a lock or a tick
            // icon. An unselected row has its icon cleared, because recycled holders may still
            // show an icon from a previous row.
            if (checkedOption[position] == 1)
            {
                myviewholder.itemcheckname.setTextColor(getResources().getColor(R.color.theme_dark));
                myviewholder.teamoption.setSelected(true);
                if(isLock)
                    myviewholder.itemcheckbox.setBackgroundResource(R.drawable.ic_xm_yy_suo);
                else
                    myviewholder.itemcheckbox.setBackgroundResource(R.drawable.ic_xm_yy_gou);
            }
            else {
                myviewholder.itemcheckname.setTextColor(getResources().getColor(R.color.text_normal));
                myviewholder.teamoption.setSelected(false);
                myviewholder.itemcheckbox.setBackgroundResource(0);
            }
            // While locked, rows can't be clicked, so the selection shown is always the one loaded
            // with the list.
            if (isLock)
            {
                myviewholder.teamoption.setEnabled(false);
                myviewholder.teamoption.setClickable(false);
            } else
            {
                myviewholder.teamoption.setEnabled(true);
                myviewholder.teamoption.setClickable(true);
            }

            // The position parameter of onItemClick shadows the bound one. Marking only that index
            // keeps exactly one team chosen, and notifyDataSetChanged repaints all rows so the
            // previous tick disappears.
            myviewholder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View holders, int position) {
                    for (int i = 0; i < getItemCount(); i++) {
                            checkedOption[i] = (i == position) ? 1 : 0;
                    }
                    notifyDataSetChanged();
                }

            });
        }


        /**
         * Sizes the flags to the current item count and seeds them from GetSelected. With three
         * teams and the second one selected on the server, the result is {0, 1, 0}.
         */
        public void initCheckedOption()
        {
            checkedOption = new int[getItemCount()];
            for (int i = 0; i < getItemCount(); i++) {
                TProjectTeamItem item = getItem(i);
                if (item.GetSelected())
                    checkedOption[i] = 1;
                else
                    checkedOption[i] = 0;
            }
        }


        /**
         * Dropping the flags makes the next bind restore the loaded selection, which discards any
         * pick the user didn't submit.
         */
        public void deleteOption(){
            if(checkedOption != null){
                checkedOption=null;

            }

        }


        /**
         * Reads straight from the shared team list, so positions must be below getItemCount.
         */
        public TProjectTeamItem getItem(int position) {
            return cmProjectTeamList.get(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before cmProjectTeamList has been created in onActivityCreated.
            if (cmProjectTeamList == null)
                return 0;
            return cmProjectTeamList.size();
        }

        @Override
        public void OnUpdateDataProgress(int percentage) {

        }

        /**
         * Receives the result of PickTeam. On retCode 0 the flags are cleared so that a reopened
         * panel rebuilds them from the reloaded items, and the panel is hidden. showCallbackMsg
         * runs for every return code.
         */
        @Override
        public void OnRequestFinish(int retCode) {
            if (retCode == 0)
            {
                toastShow(R.string.learnapplication_sure);
                mTeamAdapter.checkedOption=null;
                itemchecklayout.setVisibility(View.GONE);
            }
            showCallbackMsg(retCode);
        }

        @Override
        public void OnUpdateDataFinish(int retCode) {
            // Skips loads that finish after the view has been destroyed, because the confirm
            // button touched below belongs to that view.
            if (getView() == null)
                return;

            // With no teams there is nothing to confirm, so the button is hidden.
            if(cmProjectTeamList.size() == 0){
                itemchecksure.setVisibility(View.GONE);
            }else{
                itemchecksure.setVisibility(View.VISIBLE);
            }
            // A locked list turns the confirm button into a disabled, selected label reading
            // teamlock. An unlocked list restores the pick label and re-enables the button.
            if(cmProjectTeamList.GetLocked())
            {
                isLock=true;
                itemchecksure.setSelected(true);
                itemchecksure.setEnabled(false);
                itemchecksure.setText(R.string.learnproject_teamlock);
            } else {
                isLock=false;
                itemchecksure.setSelected(false);
                itemchecksure.setEnabled(true);
                itemchecksure.setText(R.string.learnproject_teampick);
            }
            // Repaints all rows so the new isLock value is applied to their icons and
            // clickability.
            notifyDataSetChanged();

            showCallbackMsg(retCode);
        }
    }
    /**
     * Holds the team name, the tick or lock icon, and the row container that carries the selected
     * state.
     */
    public class TeamHolder extends XRecyclerView.ViewHolder {
        TextView itemcheckname = null;
        SimpleDraweeView itemcheckbox = null;
        LinearLayout teamoption = null;
        public TeamHolder(View v) {
            super(v);
            itemcheckname = (TextView) v.findViewById(R.id.itemcheckname);
            itemcheckbox = (SimpleDraweeView) v.findViewById(R.id.itemcheckbox);
            teamoption = (LinearLayout)v.findViewById(R.id.teamoption);
        }
    }

    /**
     * Holds one app icon and its caption in the top strip.
     */
    public class InnerViewHolderTop extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageView = null;
        TextView textView = null;

        public InnerViewHolderTop(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
        }
    }

    /**
     * Adapter for the horizontal app strip; each item's flag decides what a tap opens.
     */
    public class TopAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {
        CMProjectAppList mAppList = null;

        /**
         * Keeps a reference to the list rather than a copy, so later loads into mProjectAppList
         * show up after notifyDataSetChanged.
         */
        public TopAdapter(CMProjectAppList list) {
            mAppList = list;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_learn_compresive_inner_top, parent, false);
            return new InnerViewHolderTop(v);
        }

        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, int position) {
            if (holder == null)
                return;
            final TProjectAppItem item = getItem(position);


            InnerViewHolderTop inner = (InnerViewHolderTop)holder;
            // The caption is passed through TranslateEngTools with the current context before it
            // is shown.
            inner.textView.setText(TranslateEngTools.getEngByCh(getContext(), item.GetTitle()));
            // Looks up the menu icon by the item's flag. A result of 0 means no match, and then no
            // background is set.
            int resid = Utils.getDrawableId(Utils.DrawType.TypeMenu, item.GetFlag());
            if (resid != 0)
                inner.imageView.setBackgroundResource(resid);
            inner.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String flag = item.GetFlag();
                    // The team entry opens the in-page team panel instead of pushing a fragment.
                    if (flag.equals("team")) {
                        upLoadTeam();
                    }
                    else {
                        int type = -1;
                        BaseFragment fragment = null;
                        // These local codes only map flag strings to the switch below. A flag that
                        // isn't listed keeps type -1 and reaches the default case.
                        final int COMMENT = 0;
                        final int FORM = 1;
                        final int EVALUATION = 2;
                        final int SIGN = 3;
                        final int INFO = 4;
                        final int STATISTICS = 5;
                        final int APPLY = 6;
                        final int HOMEWORK = 7;

                        // Manager or lecturer status is read from the first project detail item.
                        // It stays false until RequestProjectDetail has delivered data.
                        boolean isManager = false;
                        if(mProjectList!=null && mProjectList.size()>0)
                            if (mProjectList.get(0).GetIsManagerOrLecturer())
                                isManager = true;
                        if (flag.equals("forum"))
                            type = FORM;
                        else if (flag.equals("comment"))
                            type = COMMENT;
                        else if (flag.equals("evaluation"))
                            type = EVALUATION;
                        else if (flag.equals("sign"))
                            type = SIGN;
                        else if (flag.equals("info"))
                            type = INFO;
                        else if (flag.equals("statistics"))
                            type = STATISTICS;
                        else if(flag.equals("apply"))
                            type = APPLY;
                        else if(flag.equals("homework"))
                            type = HOMEWORK;
                        switch (type) {
                            case FORM:
                                // The forum flag opens the topic fragment for this project under
                                // the item's own title.
                                fragment = CMTopicFragment.newInstance("project", projectID, item.GetTitle());
                                break;
                            case COMMENT:
                                fragment = CMCommentFragment.newInstance(getString(R.string.coursecomment), projectID, "project", "", true);
                                break;
                            // Apply and homework have fragments only for managers. For other users
                            // fragment stays null and the not-open toast follows.
                            case APPLY:
                                if (isManager)
                                    fragment = CMLecturerApplyMemberListFragment.newInstance(item.GetTitle(), "project", projectID);
                                break;
                            case INFO:
                                fragment = CMNewsListFragment.newInstance(projectID, item.GetTitle());
                                break;
                            // Managers get the evaluation statistics list. Other users set the
                            // global toEvaluationRequest flag and get the evaluation survey
                            // report, with this fragment passed in as its owner.
                            case EVALUATION:
                                if (isManager)
                                    fragment = CMLecturerEvaluationStatisticsListFragment.newInstance(item.GetTitle(), projectID);
                                else {
                                    CMGlobal.getInstance().mCMLearnProject.toEvaluationRequest = true;
                                    fragment = CMSurveyReportFragment.CMSurveyReportInnerFragment.newInstance(CMLearningProjectComprehensive.this, getString(R.string.learnproject_evaluation), projectID, "evaluation", 0, true);
                                }
                                break;
                            case HOMEWORK:
                                if(isManager)
                                    fragment = CMProjectWorkListFragment.newInstance(item.GetTitle(), projectID);
                                break;
                            case STATISTICS:
                                // Statistics also receive the project title mTitle as well as the
                                // item title.
                                fragment = CMLearningProjectTotalFragment.newInstance(projectID, item.GetTitle(), mTitle);
                                break;
                            case SIGN:
                                // The sign-in list is told whether the user is a manager, so it
                                // can adapt its view.
                                fragment = CMSignListFragment.CMSigninListInnerFragment.newInstanceByProjectID(projectID,"project", isManager);
                                break;
                            default:
                                break;
                        }
                        // A null fragment shows the not-open toast. This happens for an unknown
                        // flag or for a manager-only entry tapped by a non-manager.
                        if (fragment != null) {
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        } else
                            toastShow(getString(R.string.notopen));
                    }
                }
            });
        }

        public TProjectAppItem getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public int getItemCount() {
            if (mAppList == null)
                return 0;
            return mAppList.size();
        }
    }



    /**
     * Timeline adapter over mProjectTaskList. It is also registered as the task list's
     * IXListViewListener, so a refresh reloads tasks for the current stage and completion filter.
     */
    public class ComprehensiveAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * View types group rows by begin date. HEAD_YEAR starts a group in a different year, HEAD
         * starts a group, CUT starts a new group in the same year, and NORMAL continues the group
         * above.
         */
        public static final int VIEW_TYPE_TASKS_HEAD = 6;
        public static final int VIEW_TYPE_TASKS_HEAD_YEAR = 5;
        public static final int VIEW_TYPE_TASKS_NORMAL = 7;
        public static final int VIEW_TYPE_TASKS_CUT = 8;

        /**
         * Stores today's year, month and day as strings, captured once when the adapter is built.
         * getSpanString compares task dates against it.
         */
        private String[] date = null;

        public ComprehensiveAdapter() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = dateFormat.format(new Date());
            // Splitting the yyyy-MM-dd text on dashes gives exactly three parts, matching the
            // first three parts of a task date split in onBindViewHolder.
            date = currentDate.split("-");

            // One listener is shared by every holder and resolves the tapped task by position each
            // time it fires.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View holder, int position) {
                    TProjectTaskItem item = getItem(position);
                    int status = item.GetStatus();
                    boolean valid = item.GetValid();
                    int projectRate = item.GetProjectType();
                    int userStatus = item.GetUserStatus();
                    String objectID = item.GetID();
                    String objectActID = item.GetActivityId();
                    String flag = item.GetFlag();
                    // Status 0 blocks the tap unless the project type is 1, in which case
                    // not-yet-started tasks stay open.
                    if (status == 0 && projectRate != 1)
                    {
                        toastShow(getString(R.string.noStartTask));
                        return;
                    }

                    // For status 2, course, exercise and project tasks always pass. Exam,
                    // trainclass, evaluation and survey tasks pass only when the user's status is
                    // 2, and every other case shows the endTask toast.
                    if (status == 2) {
                        if (item.GetFlag().equalsIgnoreCase("course")
                                || item.GetFlag().equalsIgnoreCase("exercise")
                                || item.GetFlag().equalsIgnoreCase("project"))
                        {}
                        else if (userStatus == 2
                                && (item.GetFlag().equalsIgnoreCase("exam")
                                || item.GetFlag().equalsIgnoreCase("trainclass")));
                        else if (userStatus == 2 && item.GetFlag().equalsIgnoreCase("evaluation")) {
                        }
                        else if (userStatus == 2 && item.GetFlag().equalsIgnoreCase("survey")) {
                        }
                        else {
                            toastShow(getString(R.string.endTask));
                            return;
                        }
                    }
                    // Checked after the status rules, so a task that fails both shows only the
                    // status toast.
                    if (!valid)
                    {
                        toastShow(getString(R.string.taskNoActivity));
                        return;
                    }

                    // A task with an unfinished prerequisite opens a dialog instead, and its OK
                    // button scrolls the timeline to that prerequisite task.
                    if(item.GetPreState()){
                        // 前置项目未完成
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(getString(R.string.completePreTask, item.GetPreTaskName()))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        initPositionScroll(item.GetPreTaskId());
                                    }
                                })
                                .show();
                        return;
                    }

                    // Never changes from false, so the flag passed to getFragmentByTypeAndID below
                    // is true only when userStatus is 2.
                    boolean operation = false;

                    String title = item.GetTitle();

                    // Survey and evaluation tasks with an empty title fall back to the
                    // survey_result string.
                    if (!TextUtils.isEmpty(flag) && (flag.equalsIgnoreCase("survey") || flag.equalsIgnoreCase("evaluation")))
                        title = TextUtils.isEmpty(item.GetTitle()) ? getString(R.string.survey_result) : item.GetTitle();

                    // The hangup item ID is cleared on every tap and set again only for course
                    // tasks, so an ID from an earlier course doesn't linger.
                    CMGlobal.getInstance().mHangupData.itemId = null;

                    BaseFragment fragment = null;
                    // Form tasks are opened by the task's own ID. Every other flag goes through
                    // Utils.getFragmentByTypeAndID using the activity ID, and passes whether
                    // projectID is non-empty.
                    if ("form".equalsIgnoreCase(flag)) {
                        fragment = CMFormListFragment.newInstance(projectID, objectID, title);
                    } else {
                        if ("course".equalsIgnoreCase(flag) ) {
                            CMGlobal.getInstance().mHangupData.itemId = item.GetID();
                        }
                        fragment = Utils.getFragmentByTypeAndID(objectActID, flag, title, item.GetIsOperation(), !TextUtils.isEmpty(projectID), (userStatus == 2) ? true : operation,projectID);
                    }
                    // EnterProjectTask is sent before the detail opens. Starting the fragment for
                    // result with REQUEST_INFO_DATA makes onFragmentResult refresh the timeline
                    // when it returns.
                    if (fragment != null) {
                        if (mProjectTaskList != null)
                            mProjectTaskList.EnterProjectTask(projectID, objectID, objectActID);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_INFO_DATA, CMLearningProjectComprehensive.this);
                    }
                }
            };
        }

        /**
         * Assigned in the constructor, before any holder is created, so every holder receives the
         * non-null listener.
         */
        XRecyclerView.OnItemClickListener onItemClickListener = null;


        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // All four types reuse the holder class from the calendar day task fragment with a
            // different layout. An unknown type falls back to the normal row layout.
            switch (viewType) {
                case VIEW_TYPE_TASKS_HEAD_YEAR:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_head_year, parent, false);
                    return (new CMCalendarDayTaskFragment.ViewHolder(v, viewType, onItemClickListener));
                case VIEW_TYPE_TASKS_HEAD:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_head, parent, false);
                    return (new CMCalendarDayTaskFragment.ViewHolder(v, viewType, onItemClickListener));
                case VIEW_TYPE_TASKS_NORMAL:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task, parent, false);
                    return (new CMCalendarDayTaskFragment.ViewHolder(v, viewType, onItemClickListener));
                case VIEW_TYPE_TASKS_CUT:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_cut, parent, false);
                    return (new CMCalendarDayTaskFragment.ViewHolder(v, viewType, onItemClickListener));
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task, parent, false);
                    return (new CMCalendarDayTaskFragment.ViewHolder(v, viewType, onItemClickListener));
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {
            if (holder == null)
                return;
            final CMCalendarDayTaskFragment.ViewHolder temViewHolder = (CMCalendarDayTaskFragment.ViewHolder) holder;
            // getItem returns the TProjectTaskItem directly; the null check protects against an
            // empty slot in the list.
            final CMItem item = getItem(position);
            if (item == null)
                return;

            int viewType = getItemViewType(position);

            // Colours, the point icon and the connector lines are reset first, because recycled
            // holders carry the styling of whatever row they last showed.
            temViewHolder.textTitle.setTextColor(getResources().getColor(R.color.text_dark));
            temViewHolder.textTime.setTextColor(getResources().getColor(R.color.text_light));
            temViewHolder.point.setImageResource(R.drawable.recent_point_round_h_new);
            temViewHolder.line2.setVisibility(View.VISIBLE);
            temViewHolder.line2.setSelected(true);
            temViewHolder.line1.setSelected(true);

            TProjectTaskItem projectTaskItem = (TProjectTaskItem) item;
            // The prerequisite tag uses the same GetPreState flag that makes a tap open the
            // prerequisite dialog.
            temViewHolder.preTaskTag.setVisibility(projectTaskItem.GetPreState() ? View.VISIBLE : View.GONE);

            // The playback tag is visible only when GetEnablePlayback is 1, and a tap on it opens
            // the playback list for the task's activity ID.
            temViewHolder.livePlaybackTag.setVisibility(projectTaskItem.GetEnablePlayback() == 1 ? View.VISIBLE : View.GONE);
            temViewHolder.livePlaybackTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(
                            CMLivePlaybackListFragment.newInstance(
                                    ((TProjectTaskItem)item).GetActivityId(),
                                    item.GetTitle(),
                                    item.GetImage()
                            )
                    );
                }
            });


            int state = projectTaskItem.GetStatus();
            int userstate = projectTaskItem.GetUserStatus();
            // Tasks the user hasn't completed (user status other than 2) with status 0 or 2 are
            // dimmed and lose the selected upper line. These are the same status values that the
            // click handler rejects with its noStartTask and endTask toasts.
            if (userstate != 2 && ((state == 0) || (state == 2))) {
                temViewHolder.point.setImageResource(R.drawable.recent_point_round_n);
                temViewHolder.line1.setSelected(false);
                temViewHolder.textTitle.setTextColor(getResources().getColor(R.color.text_light));
            }
            // A user status of 2 always replaces the point icon with the completed one, whatever
            // the task status.
            if (userstate == 2) {
                temViewHolder.point.setImageResource(R.drawable.task_completed_point);
            }

            // Form tasks show their own form label. Every other flag is mapped to a string
            // resource by getTagStrByType.
            temViewHolder.textTitleflag.setText(item.GetFlag().equals("form") ?
                    ((TProjectTaskItem) item).GetFormflag() :
                    getResources().getString(getTagStrByType(item.GetFlag())));
            setBackgroundAndListener(temViewHolder.textTitleflag, item.GetFlag());
            temViewHolder.textTitle.setText(item.GetTitle());

            final String endTime = projectTaskItem.GetEndDate();
            temViewHolder.textEndTime.setVisibility(View.VISIBLE);
            temViewHolder.textEndTime.setText(getString(R.string.end_time, endTime));

            // The countdown badge is hidden by default and only re-shown by the cases below, so
            // recycled rows don't keep a stale badge.
            temViewHolder.overtime.setVisibility(View.GONE);
            temViewHolder.overtime.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.project_icon_countdown, 0, 0, 0);
            temViewHolder.overtime.setTextColor(getResources().getColor(R.color.lecturer_cate_going));
            // The row at locationpos, the first task that begins now or later, always shows the
            // plan-start badge instead of a countdown.
            if (position == locationpos) {
                temViewHolder.overtime.setVisibility(View.VISIBLE);
                temViewHolder.overtime.setText(getString(R.string.planstart));
                temViewHolder.overtime.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.project_icon_start, 0, 0, 0);
                temViewHolder.overtime.setTextColor(getResources().getColor(R.color.project_icon_start));
            } else {
                // Only running tasks (status 1) that the user hasn't completed get a badge.
                if (state == 1 && userstate != 2) {
                    temViewHolder.overtime.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(endTime))
                        temViewHolder.overtime.setText(getString(R.string.train_being));
                    else {
                        // Suppose calculateEndTime returns 3. The badge then shows the over_time
                        // text with 3. A result of -1, meaning already past, or anything above 7
                        // shows train_being.
                        long time = calculateEndTime(endTime);
                        // 0到7天内显示剩余天数，其余显示进行中。
                        if (time >= 0 && time <= 7) {
                            temViewHolder.overtime.setText(getString(R.string.over_time, time));
                        } else {
                            temViewHolder.overtime.setText(getString(R.string.train_being));
                        }
                    }
                }
            }

            // Reformatting yyyy-MM-dd HH:mm as yyyy-MM-dd-HH:mm lets one split on dashes give
            // year, month, day and time. A parse failure leaves datestr empty.
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
            String datestr = "";
            try {
                datestr = monthFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(((TProjectTaskItem) item).GetBeginDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Four parts means the begin date parsed. Otherwise the raw begin string is shown in
            // the date slot and the time slot is left empty.
            if (!TextUtils.isEmpty(datestr) && datestr.split("-").length == 4) {
                String[] stringsDate = datestr.split("-");
                // Rows that continue a group leave the date blank, so the day and month appear
                // only on a group's first row.
                if (viewType == VIEW_TYPE_TASKS_NORMAL) {
                    temViewHolder.textdate.setText("");
                } else {
                    SpannableString spanString = getSpanString(stringsDate);
                    temViewHolder.textdate.setText(spanString);
                }
                // The fourth part is the HH:mm time of day.
                temViewHolder.textTime.setText(stringsDate[3]);
            } else {
                temViewHolder.textdate.setText(projectTaskItem.GetBeginDate());
                temViewHolder.textTime.setText("");
            }
            // A row that starts a new year hides the fixed task line and shows the year, which is
            // taken as the text before the first dash of the begin date.
            if (viewType == VIEW_TYPE_TASKS_HEAD_YEAR) {
                temViewHolder.fixTaskLine.setVisibility(View.GONE);
                temViewHolder.yearLayout.setVisibility(View.VISIBLE);
                temViewHolder.textYear.setText(projectTaskItem.GetBeginDate().split("-")[0] + getString(R.string.year));
            }
            // If the next row continues this group, the lower line takes its selected state from
            // the next task using the same dimming rule as above, and the margin is zero. The last
            // row and any row before a new group get a bottom margin and an invisible lower line,
            // which ends the connector.
            if (position != getItemCount() - 1 && getItemViewType(position + 1) != VIEW_TYPE_TASKS_HEAD_YEAR && getItemViewType(position + 1) != VIEW_TYPE_TASKS_HEAD) {
                int nextUserState = getItem(position + 1).GetUserStatus();
                int nextState = getItem(position + 1).GetStatus();
                if (nextUserState != 2 && ((nextState == 0) || (nextState == 2))) {
                    temViewHolder.line2.setSelected(false);
                } else {
                    temViewHolder.line2.setSelected(true);
                }
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_normal));
                temViewHolder.line2.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns the whole days left until the end date, 0 when the deadline is later today, or
         * -1 when it has passed. An end time that can't be parsed returns 0.
         */
        private long calculateEndTime(String endTime) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date endDate = null;
            try {
                endDate = format.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long between = 0;
            if (endDate != null) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);

                // 转换为第二天开始时间
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                // Measures from now up to midnight after the end day. For example, at 10:00 with
                // an end three days later at 18:00, the gap is three days and fourteen hours, and
                // integer division by a day gives 3.
                long diff = calendar.getTimeInMillis() - new Date().getTime();

                // A gap of one day or less gives 0. A gap of zero or less means the end day is
                // already over and gives -1.
                if (diff > 0) {
                    if (diff > 1000 * 60 * 60 * 24)
                        between = diff / (1000 * 60 * 60 * 24);
                    else
                        between = 0;
                } else {
                    between = -1;
                }

                // A result of 0 means the end falls before the coming midnight, so hours and
                // minutes are compared with now. An end at 09:00 checked at 10:00 returns -1,
                // while an end at 18:00 stays 0.
                if (between == 0) {
                    Calendar endDate2 = Calendar.getInstance();
                    endDate2.setTime(endDate);
                    Calendar now = Calendar.getInstance();
                    if (endDate2.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY)) {
                        return -1;
                    } else if (endDate2.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY)) {
                        if (endDate2.get(Calendar.MINUTE) < now.get(Calendar.MINUTE))
                            return -1;
                    }
                }
            }
            return between;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row always starts a group. It is HEAD_YEAR when its begin year differs
            // from the current year, and HEAD otherwise, including when the date fails to parse.
            if (position == 0) {
                // 判断是否是第一个条目
                try {
                    String date = getItem(position).GetBeginDate();
                    Calendar target = Calendar.getInstance();
                    // DateFormat.parse reads only the leading yyyy-MM-dd and ignores the trailing
                    // time, so full begin timestamps parse here.
                    target.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));

                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    if (target.get(Calendar.YEAR) != c.get(Calendar.YEAR))
                        return VIEW_TYPE_TASKS_HEAD_YEAR;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return VIEW_TYPE_TASKS_HEAD;
            }
            // Every later row is classified by comparing its begin date with the row above.
            String lastTime = getItem(position - 1).GetBeginDate();
            String curTime = getItem(position).GetBeginDate();

            // Two empty dates in a row count as one group.
            if (TextUtils.isEmpty(lastTime) && TextUtils.isEmpty(curTime)) {
                return VIEW_TYPE_TASKS_NORMAL;
            }

            // When Utils.compileWithTime reports true for the two dates, the row continues the
            // group. Otherwise a single empty date starts a plain group, so the year comparison
            // below never sees an empty string.
            if (Utils.compileWithTime(lastTime, curTime))
                return VIEW_TYPE_TASKS_NORMAL;
            else if (TextUtils.isEmpty(lastTime) || TextUtils.isEmpty(curTime))
                return VIEW_TYPE_TASKS_HEAD;

            // A different year gives HEAD_YEAR, which shows the year label in onBindViewHolder.
            // The same year gives CUT.
            if (!Utils.compileWithYear(lastTime, curTime))
                return VIEW_TYPE_TASKS_HEAD_YEAR;
            else
                return VIEW_TYPE_TASKS_CUT;
        }

        /**
         * Assumes mProjectTaskList is set, which onCreate guarantees before any view exists.
         */
        public TProjectTaskItem getItem(int position) {
            return mProjectTaskList.get(position);
        }

        @Override
        public int getItemCount() {
            if (mProjectTaskList == null)
                return 0;
            return mProjectTaskList.size();
        }

        /**
         * The task list isn't paged, so there is never more to load and onLoadMore does nothing.
         */
        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onLoadMore() {

        }

        /**
         * Reloads with the current stageID. When the incomplete-only switch is on, status "0" is
         * passed to the by-status request.
         */
        @Override
        public void onRefresh() {
            if (isshownocomplete)
                mProjectTaskList.GetProjectTaskListByStatus(projectID, stageID, "0");
            else
                mProjectTaskList.GetProjectTaskList(projectID, stageID);
        }

        /**
         * Receives the four dash-separated parts of a task date. It returns the today label, or
         * else the day, a newline for English, the month and the month word, with the text style
         * spanning only the day digits.
         */
        private SpannableString getSpanString(String[] str) {

            // Protects the index reads below from a short split.
            if (str.length < 3)
                return new SpannableString("");

            String monthStr;
            SpannableString spannableString1 = null;
            // Year, month and day must all match the date captured in the constructor before the
            // today label is used, and then the whole label is styled.
            if (str[0].equals(date[0]) && str[1].equals(date[1]) && str[2].equals(date[2])) {
                monthStr = getString(R.string.today);
                spannableString1 = new SpannableString(monthStr);
            }
            if (spannableString1 == null) {
                // With day part dd and month part MM, the text reads dd, MM and the month word.
                // When the current language contains "en", a line break separates the day from the
                // month.
                monthStr = str[2] + (CMGlobal.getInstance().mCurrLang.contains("en") ? "\n" : "") + str[1] + getString(R.string.month);
                spannableString1 = new SpannableString(monthStr);
                spannableString1.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_body_dark), 0, str[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else
                spannableString1.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_body_dark), 0, spannableString1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString1;
        }

        /**
         * Colours a task's flag label by task type. No click listener is attached here.
         */
        public void setBackgroundAndListener(TextView tvFlag, String flag) {
            // getResources needs the fragment to be attached, so a detached fragment leaves the
            // label unchanged.
            if (!isAdded()) {
                return;
            }

            // Each flag maps to one colour, and train and apply share the same one. Unknown flags
            // use theme_light. The colour becomes both the text colour and a 1-pixel border on the
            // label's background, which must be a GradientDrawable.
            int color = 0;
            switch (flag) {
                case "project": {
                    color = getResources().getColor(R.color.idp_idptree_project);
                }
                break;
                case "train":
                case "apply":
                    color = getResources().getColor(R.color.idp_idptree_train);
                    break;
                case "exam":
                    color = getResources().getColor(R.color.idp_idptree_exam);
                    break;
                case "exercise":
                    color = getResources().getColor(R.color.idp_idptree_exercise);
                    break;
                case "form":
                    color = getResources().getColor(R.color.project_task_form);
                    break;
                case "news":
                    color = getResources().getColor(R.color.idp_idptree_news);
                    break;
                case "signin":
                    color = getResources().getColor(R.color.idp_idptree_signin);
                    break;
                case "course":
                    color = getResources().getColor(R.color.idp_idptree_course);
                    break;
                case "survey":
                    color = getResources().getColor(R.color.idp_idptree_survey);
                    break;
                case "live":
                    color = getResources().getColor(R.color.idp_idptree_live);
                    break;
                case "evaluation":
                    color = getResources().getColor(R.color.idp_idptree_evaluation);
                    break;
                default:
                    color = getResources().getColor(R.color.theme_light);
                    break;
            }
            int color1 = getResources().getColor(R.color.text_revert);
            ((GradientDrawable) tvFlag.getBackground()).setStroke(1, color);
            tvFlag.setTextColor(color);
        }
    }

    /**
     * The project whose tasks are shown, and the stage filter, where "all" means every stage. The
     * popup stage menu replaces stageID.
     */
    private String projectID = "", stageID = "all";
    /**
     * Title from the arguments. It is shown until the project detail supplies its own title, and
     * it is also passed on to the statistics fragment.
     */
    private String mTitle = "";
    /**
     * Task data source. The fragment is its update listener, and mTaskAdapter reads rows from it.
     */
    private CMProjectTaskList mProjectTaskList = null;
    /**
     * Project detail list. Its first item supplies the toolbar title and the manager or lecturer
     * flag.
     */
    CMProjectList mProjectList = null;
    XRecyclerView mTaskList = null;
    ComprehensiveAdapter mTaskAdapter = null;
    Switch mNoCompleteTask = null;
    TextView mTaskNum = null;
    /**
     * Overlay panel for choosing a team. upLoadTeam shows it, and a successful pick or the close
     * button hides it.
     */
    LinearLayout itemchecklayout=null;
    XRecyclerView itemchecklist = null;
    TeamAdapter mTeamAdapter=null;
    /**
     * Team data source, which reports back to mTeamAdapter rather than to the fragment.
     */
    private CMProjectTeamList cmProjectTeamList;
    Button itemchecksure = null;
    Button teamclose = null;

    /**
     * Stage markers for the chained loads that all land in OnUpdateDataFinish. isAppRequest is set
     * while the app list is loading, and isTaskpRequest while the news list is loading.
     */
    boolean isAppRequest = false, isTaskpRequest = false;
    /**
     * ID of the team most recently sent to PickTeam.
     */
    String selectOptionId = "";
    // APP
    CoordinatorLayout mAppBarLayout = null;
    /**
     * The top app strip, hidden when the app list comes back empty.
     */
    RecyclerView topAppList = null;
    private CMProjectAppList mProjectAppList = null;
    TopAdapter mAppAdapter = null;
    //我的消息
    ViewFlipper viewFlipper;
    View newslistdiviler;
    ViewGroup msglayout2;

    // 学习阶段
    TextView learnstage;
    /**
     * News source for the project. The fragment is its update listener, so its completion also
     * arrives in OnUpdateDataFinish.
     */
    private CMBrowser mCMBrowserList = null;
    /**
     * Whether only incomplete tasks are listed. It is restored per project from preferences in
     * updateTaskTitle and read by the adapter's onRefresh.
     */
    boolean isshownocomplete = false;

    /**
     * Request code for task detail fragments. Their result triggers a timeline refresh.
     */
    public static final int REQUEST_INFO_DATA = 10;
    /**
     * Index of the first task that begins now or later, or -1 if there is none. That row shows the
     * plan-start badge and is scrolled into view.
     */
    int locationpos = -1;

    /**
     * Puts an empty needrequest argument, so initPushData leaves projectID as given.
     */
    public static CMLearningProjectComprehensive newInstance(String itemID, String title) {
        CMLearningProjectComprehensive l = new CMLearningProjectComprehensive();
        Bundle args = new Bundle();
        args.putString("id", itemID);
        args.putString("title", title);
        args.putString("needrequest","");
        l.setArguments(args);

        return l;
    }

    public static CMLearningProjectComprehensive newInstance(String itemID, String title, boolean fromConstellationNeedResultBack) {
        CMLearningProjectComprehensive l = new CMLearningProjectComprehensive();
        Bundle args = new Bundle();
        args.putString("id", itemID);
        args.putString("title", title);
        args.putBoolean("needrequest", fromConstellationNeedResultBack);
        args.putString("needrequest","");
        l.setArguments(args);

        return l;
    }



    /**
     * The needrequest string may carry a task type after an underscore. Together with a projectID
     * of the form project_task, it makes the screen open that task directly.
     */
    public static CMLearningProjectComprehensive newInstance(String itemID, String title, String fromConstellationNeedResultBack) {
        CMLearningProjectComprehensive l = new CMLearningProjectComprehensive();
        Bundle args = new Bundle();
        args.putString("id", itemID);
        args.putString("title", title);
        args.putString("needrequest",fromConstellationNeedResultBack);
        l.setArguments(args);

        return l;
    }

    /**
     * Filled from arguments and initPushData. Once taskType and taskID are both set,
     * joinToTaskDetails opens that task.
     */
    private String sRequestType = "";
    private String taskType = "";
    private String taskID = "";

    /**
     * Reads the arguments and creates the data sources only once, so a fragment instance that
     * keeps its fields across view recreation reuses them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            projectID = bundle.getString("id");
            mTitle = bundle.getString("title");
            sRequestType = bundle.getString("needrequest");
        }

        CMGlobal.getCurrLang();
        // Must run after the arguments are read and before any request, because it may cut
        // projectID down to its project part.
        initPushData();
        if (null == mProjectAppList) {

            mProjectAppList = new CMProjectAppList();
        }
        // The app list and news listeners are set again on each create, while the task list
        // listener is set only when that list is first created.
        mProjectAppList.SetListener(this);
        if (null == mCMBrowserList) {
            mCMBrowserList = new CMBrowser(this);
        }
        mCMBrowserList.SetListener(this, null);
        if (mProjectTaskList == null) {

            mProjectTaskList = new CMProjectTaskList();
            mProjectTaskList.SetListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_project_compresive, container, false);
        return view;
    }

    /**
     * Wires up the views and listeners, then posts the app list and project detail requests so
     * they start after the current layout pass.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(mTitle);
        setMenu(R.menu.menu_learn_compresive);
        // The menu item sets the global isfromcompresive flag and opens the project detail for
        // result. onFragmentResult handles only REQUEST_INFO_DATA, so this request code gets no
        // handling there.
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CMGlobal.getInstance().mCMLearnProject.isfromcompresive=true;
                CMLearningProjectDetailFragment learningProjectDetailFragment = CMLearningProjectDetailFragment.newInstance(projectID, mTitle, true);
                ((BaseActivity)getActivity()).startDialogFragmentForResult(learningProjectDetailFragment, REQUEST_FROM_COMPRESIVE_TO_DETAILS, CMLearningProjectComprehensive.this);
                return true;
            }
        });

        mAppBarLayout = (CoordinatorLayout) getView().findViewById(R.id.listlayout);
        topAppList = (RecyclerView) getView().findViewById(R.id.compresivetoplist);
        // Wrap-content height lets the horizontal strip size itself to its icons.
        topAppList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topAppList.setLayoutManager(mLinearLayoutManager);
        // The adapter is created once and keeps a reference to mProjectAppList, so rebinding after
        // recreation shows the same data.
        if (null == mAppAdapter)
            mAppAdapter = new TopAdapter(mProjectAppList);
        topAppList.setAdapter(mAppAdapter);

        viewFlipper = (ViewFlipper) getView().findViewById(R.id.newslist);
        newslistdiviler = getView().findViewById(R.id.newslistdiviler);
        msglayout2 = (ViewGroup) getView().findViewById(R.id.msglayout2);

        // Overlay that is shown while the stage popup is open and hidden when the popup is
        // dismissed.
        viewAlpha = getView().findViewById(R.id.viewAlpha);

        ViewGroup learnstagelayout = (ViewGroup) getView().findViewById(R.id.learnstagelayout);
        learnstage = (TextView) getView().findViewById(R.id.learnstage);
        // Disabled until a task load delivers matching stage names and IDs.
        learnstage.setEnabled(false);

        learnstagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopMenu();
            }
        });

        // Task
        mTaskNum = (TextView) getView().findViewById(R.id.bottomlisttitle);
        mNoCompleteTask = (Switch) getView().findViewById(R.id.tasknocompleteshow);
        // Must follow the lookup of mNoCompleteTask, because it restores and wires the switch.
        updateTaskTitle();

        mTaskList = (XRecyclerView) getView().findViewById(R.id.list);

        // Creating ComprehensiveAdapter also captures today's date for its "today" labels.
        if (null == mTaskAdapter)
            mTaskAdapter = new ComprehensiveAdapter();
        mTaskList.addItemDecoration(null);
        mTaskList.setmIXListViewListener(mTaskAdapter);
        mTaskList.setAdapter(mTaskAdapter);

        // The empty view is shown at once with a fixed height while data loads. OnUpdateDataFinish
        // decides whether it stays.
        View emptyView = mTaskList.getmEmptyBlank();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.blank_distance1);
        }
        // Team
        itemchecklayout =(LinearLayout) getView().findViewById(R.id.itemchecklayout);
        itemchecklist = (XRecyclerView) getView().findViewById(R.id.itemchecklist);
        itemchecklist.addItemDecoration((null));
        // The team list is a plain picker, so pull-to-refresh is disabled.
        itemchecklist.setRefreshEnable(false);
        if (null == mTeamAdapter)
            mTeamAdapter = new TeamAdapter();
        itemchecklist.setAdapter(mTeamAdapter);
        if (null == cmProjectTeamList)
            cmProjectTeamList = new CMProjectTeamList();
        // Team loads and pick results both report to mTeamAdapter, which updates the confirm
        // button and closes the panel.
        cmProjectTeamList.SetListener(mTeamAdapter, mTeamAdapter);
        itemchecksure = (Button) getView().findViewById(R.id.itemchecksure);
        teamclose =(Button) getView().findViewById(R.id.teamclose);
        itemchecksure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are null before the first bind or after a reset, and then there is
                // nothing to submit.
                if(null == mTeamAdapter.checkedOption){
                    return;
                }
                // Sends PickTeam for every entry marked 1. The row click handler leaves exactly
                // one marked.
                for (int i = 0; i< mTeamAdapter.checkedOption.length; i++){
                    if(mTeamAdapter.checkedOption[i] == 1){
                        selectOptionId = mTeamAdapter.getItem(i).GetID();
                        cmProjectTeamList.PickTeam(projectID, selectOptionId);
                    }
                }
            }
        });
        // Closing discards the local pick, so reopening shows the stored selection.
        teamclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemchecklayout.getVisibility()==View.VISIBLE){
                    if (mTeamAdapter !=null)
                        mTeamAdapter.deleteOption();
                    itemchecklayout.setVisibility(View.GONE);
                }
            }
        });

        // First link of the chain. isAppRequest marks that the next OnUpdateDataFinish belongs to
        // the app list.
        getView().post(new Runnable() {
            @Override
            public void run() {
                isAppRequest = true;
                mProjectAppList.GetProjectAppList(projectID);
            }
        });

        if (mProjectList == null) {
            mProjectList = new CMProjectList();
        }
        // The project detail has its own listener, so its completion doesn't go through the
        // fragment's shared OnUpdateDataFinish.
        mProjectList.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataFinish(int retCode) {
                TProjectItem item;
                if (mProjectList != null && mProjectList.size() > 0) {
                    item = mProjectList.get(0);
                    setTitle(item.GetTitle());
                }
            }

            @Override
            public void OnUpdateDataProgress(int percentage) {

            }
        });
        getView().post(new Runnable() {
            @Override
            public void run() {
                mProjectList.RequestProjectDetail(projectID);
            }
        });

        // Opens the task named in the launch arguments, if any. It runs again after each
        // successful task callback.
        joinToTaskDetails();
    }

    /**
     * Looked up in onActivityCreated and toggled around the stage popup.
     */
    View viewAlpha = null;

    /**
     * Builds the stage popup the first time it is opened, using the mList present at that moment,
     * and then shows it under the stage label.
     */
    @SuppressLint("InflateParams")
    private void openPopMenu() {
        viewAlpha.setVisibility(View.VISIBLE);
        if (popUtils == null) {
            View popRootView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_none, null);
            RecyclerView listView = popRootView.findViewById(R.id.listview);
            mPopAdapter = new PopAdapterRightLecturerCate(getActivity(), mList, listView, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View holder, int position) {
                    // Picking a stage marks it as current, stores its ID as stageID, shows its
                    // title and posts a refresh, so onRefresh reloads tasks for that stage.
                    final PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) ((PopAdapterRight) listView.getAdapter()).getItem(position);
                    mPopAdapter.setCurrentIndex(position);
                    stageID = item.itemid;
                    learnstage.setText(item.title);
                    if (mTaskList != null)
                        mTaskList.post(new Runnable() {
                            @Override
                            public void run() {
                                mTaskList.refreshData();
                            }
                        });
                    // Dismissing also runs the dismiss listener, which hides the dim overlay.
                    popUtils.dismiss();
                }
            });
            listView.setAdapter(mPopAdapter);

            popUtils = new PopUtils(getActivity(), popRootView, null);

            popUtils.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewAlpha.setVisibility(View.GONE);
                }
            });

            popUtils.setSelectView(learnstage);
        }

        if (xoff == 0) {
            xoff = 0;
        }

        // The vertical offset defaults to the normal padding the first time the popup opens.
        if (yoff == 0) {
            yoff = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        }
        popUtils.openPopupWindow(learnstage, xoff, yoff);
    }

    /**
     * Needs both taskID and taskType, which only initPushData fills. The fragment is posted so it
     * opens after the current view work, with an empty title and projectID attached.
     */
    private void joinToTaskDetails() {
        if (!TextUtils.isEmpty(taskID) && !TextUtils.isEmpty(taskType)) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = Utils.getFragmentByTypeAndID(taskID, taskType, "", true, true, false, projectID);
                    if (fragment != null) {
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    }
                }
            });
        }
    }

    /**
     * Splits the combined launch IDs. For example, projectID "P_T" with needrequest "X_Y" gives
     * projectID P, taskID T and taskType Y. Anything other than exactly two parts on both sides
     * leaves projectID unchanged.
     */
    private void initPushData() {
        if (!TextUtils.isEmpty(sRequestType) && !TextUtils.isEmpty(projectID) && projectID.split("_").length == 2 && sRequestType.split("_").length == 2) {
            taskID = projectID.split("_")[1];
            projectID = projectID.split("_")[0];
            taskType = sRequestType.split("_")[1];
        }
    }

    /**
     * Shows the team panel and posts the team list request. The list's completion then reaches
     * mTeamAdapter.OnUpdateDataFinish.
     */
    public void upLoadTeam(){
        itemchecklayout.setVisibility(View.VISIBLE);
        if (itemchecklayout != null) {
            itemchecklayout.post(new Runnable() {
                @Override
                public void run() {
                    cmProjectTeamList.GetList(projectID);
                }
            });
        }

    }



    /**
     * Shared completion handler for the app list, the news list and the task list. The common part
     * runs on every callback, and the flags below then move the chain one step forward.
     */
    @Override
    public void OnUpdateDataFinish(int retCode) {
        if (getView() == null)
            return;
        // Returns early if the view is gone, since every step below touches views.
        cancelWait();

        mTaskList.finishLoad(retCode);
        // Recomputed before notifying the adapter so the badge row matches the new data. The
        // scroll is posted so it happens after the list has laid out.
        locationpos = calculateStartTime(mProjectTaskList);
        mTaskAdapter.notifyDataSetChanged();
        if (locationpos != -1) {
            if (mTaskList != null) {
                mTaskList.post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskList.setSelection(locationpos);
                    }
                });
            }
        }
        if (retCode == 0 && mProjectTaskList != null) {
            joinToTaskDetails();
        }

        // Stage names and IDs arrive as pipe-separated strings, so the backslashes escape the
        // regex pipe.
        stageNameList = mProjectTaskList.GetStageName().split("\\|");
        stageIDList = mProjectTaskList.GetStageId().split("\\|");

        mList = new ArrayList<>();

        PopAdapterRight.PopItem item = null;

        // The popup always starts with an "all" entry labelled learntask, followed by one entry
        // per stage.
        item = new PopAdapterRight.PopItem();
        item.title = getString(R.string.learntask);
        item.itemid = "all";
        learnstage.setEnabled(false);

        mList.add(item);

        // Stages are added only when both strings are non-empty and split into the same number of
        // parts. Otherwise the stage label stays disabled.
        if (!TextUtils.isEmpty(mProjectTaskList.GetStageId()) &&
                !TextUtils.isEmpty(mProjectTaskList.GetStageName()) &&
                stageNameList != null &&
                stageNameList.length != 0 &&
                stageNameList.length == stageIDList.length) {
            for (int i = 0; i < stageNameList.length; i++) {
                item = new PopAdapterRight.PopItem();
                item.title = stageNameList[i];
                item.itemid = stageIDList[i];

                mList.add(item);
            }

            learnstage.setEnabled(true);
        }

        // Counts tasks whose user status is 2. With 8 tasks of which 3 are complete, the title
        // shows 3 and 8.
        int completedNumber = 0;
        if (mProjectTaskList != null)
            for (int i = 0; i < mProjectTaskList.size(); i++) {
                TProjectTaskItem projectTaskItem = mProjectTaskList.get(i);
                if (projectTaskItem.GetUserStatus() == 2)
                    ++completedNumber;
            }

        mTaskNum.setText(getString(R.string.tasknumbers, completedNumber, mProjectTaskList.size()));
        // The count is hidden when no tasks are loaded.
        mTaskNum.setVisibility((mProjectTaskList == null || mProjectTaskList.size() == 0) ? View.GONE : View.VISIBLE);

        // Checked before the app branch below, so setting isTaskpRequest there doesn't also run
        // this branch in the same callback. Here the news has arrived: the news strip is filled,
        // the task list is refreshed through mTaskAdapter as its listener, and the filter switch
        // is enabled.
        if (isTaskpRequest) {
            isTaskpRequest = false;

            updateNewsUI();

            if (mTaskList != null) {
                mTaskList.post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskList.refreshData();
                        mNoCompleteTask.setEnabled(true);
                        mNoCompleteTask.setClickable(true);
                    }
                });
            }
        }

        // The app list has arrived. The strip is hidden when it is empty and redrawn otherwise,
        // then the news request starts and isTaskpRequest marks its completion.
        if (isAppRequest) {
            isAppRequest = false;
            isTaskpRequest = true;
            if (mProjectAppList != null && mProjectAppList.size() == 0)
                topAppList.setVisibility(View.GONE);
            else
                mAppAdapter.notifyDataSetChanged();
            mCMBrowserList.RequestNews(projectID);
        }

        // Shows the empty state whenever the adapter has no rows, including after the app and news
        // callbacks that arrive before any tasks.
        if (mTaskAdapter.getItemCount() <= 0)
            mTaskList.showEmptyView(BaseFragment.EmptyType.Empty, retCode, true);

        // Return code -45 gets the train_apply_end toast. Every other code goes to the shared
        // callback message.
        if(retCode==-45){
            toastShow(R.string.train_apply_end);
        }else{
            showCallbackMsg(retCode);
        }
    }

    /**
     * The switch stays disabled until the news step of the chain enables it.
     */
    private void updateTaskTitle() {
        mNoCompleteTask.setEnabled(false);
        mNoCompleteTask.setClickable(false);

        // Preferences are kept in a file named after the user's full name, with one boolean per
        // project ID.
        final SharedPreferences spf = getActivity().getSharedPreferences(CMMyInfo.GetInstance().GetFullName(), Context.MODE_PRIVATE);
        isshownocomplete = spf.getBoolean(projectID, false);

        // Set before the listener is attached, so restoring the saved state doesn't start a
        // request.
        mNoCompleteTask.setChecked(isshownocomplete);

        // Each toggle saves the choice and reloads tasks for the current stage: by status "0" when
        // on, or the full list when off.
        mNoCompleteTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isshownocomplete) {
                CMLearningProjectComprehensive.this.isshownocomplete = isshownocomplete;
                if (isshownocomplete) {
                    spf.edit().putBoolean(projectID, true).apply();
                    mProjectTaskList.GetProjectTaskListByStatus(projectID, stageID, "0");
                } else {
                    spf.edit().putBoolean(projectID, false).apply();
                    mProjectTaskList.GetProjectTaskList(projectID, stageID);
                }
            }
        });
    }

    public static final int REQUEST_FROM_COMPRESIVE_TO_DETAILS = 188;

    // 右侧的学习阶段
    List<PopAdapterRight.PopItem> mList = null;
    /**
     * Parallel arrays from the latest task load. Index i of the names matches index i of the IDs.
     */
    String[] stageNameList = null, stageIDList = null;
    private PopAdapterRightLecturerCate mPopAdapter = null;
    private PopUtils popUtils;
    /**
     * Popup offsets. yoff is filled from resources the first time openPopMenu runs.
     */
    int xoff = 0, yoff = 0;

    /**
     * Fills the news flipper with up to five items. The divider and container are hidden when
     * there is no news.
     */
    private void updateNewsUI() {
        if (mCMBrowserList.size() == 0) {
            newslistdiviler.setVisibility(View.GONE);
            msglayout2.setVisibility(View.GONE);
            return;
        }

        msglayout2.setVisibility(View.VISIBLE);
        newslistdiviler.setVisibility(View.VISIBLE);

        View itemView;
        int listSize;

        // Caps the list at five, so seven news items produce five rows.
        if (mCMBrowserList.size() < 5)
            listSize = mCMBrowserList.size();
        else
            listSize = 5;
        // A single item is inflated twice, so the flipper holds two identical views.
        if (1 == listSize) {
            for (int i = 0; i < 2; i++) {
                final TBrowserItem mBrowserItem = (TBrowserItem) mCMBrowserList.get(0);

                itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_learn_compresive_middle, viewFlipper, false);
                TextView titleview = (TextView) itemView.findViewById(R.id.msg);
                TextView tv_text = (TextView) itemView.findViewById(R.id.msgtime);

                titleview.setText(mBrowserItem.GetTitle());
                tv_text.setText(mBrowserItem.GetPubdate());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Courses with model 0 open the course info fragment. Everything else goes
                        // through the global NavgateItem.
                        if (mBrowserItem.GetFlag().equals("course") && mBrowserItem.GetModel() == 0) {
                            CMCourseInfoFragment courseInfoFragment = CMCourseInfoFragment.newInstance(-1, mBrowserItem.GetID(), mBrowserItem.GetModel(), false);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(courseInfoFragment);
                        } else
                            CMGlobal.getInstance().NavgateItem(getContext(), mBrowserItem, -1, false);
                    }
                });
                viewFlipper.addView(itemView);
            }

        } else {
            for (int i = 0; i < listSize; i++) {
                final TBrowserItem mBrowserItem = (TBrowserItem) mCMBrowserList.get(i);
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_learn_compresive_middle, viewFlipper,false);
                TextView titleview = (TextView) itemView.findViewById(R.id.msg);
                TextView tv_text = (TextView) itemView.findViewById(R.id.msgtime);

                titleview.setText(mBrowserItem.GetTitle());
                tv_text.setText(mBrowserItem.GetPubdate());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBrowserItem.GetFlag().equals("course") && mBrowserItem.GetModel() == 0) {
                            CMCourseInfoFragment courseInfoFragment = CMCourseInfoFragment.newInstance(-1, mBrowserItem.GetID(), mBrowserItem.GetModel(), false);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(courseInfoFragment);
                        } else
                            CMGlobal.getInstance().NavgateItem(getContext(), mBrowserItem, -1, false);
                    }
                });
                viewFlipper.addView(itemView);
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int percentage) {

    }

    /**
     * Finds the first task whose ID matches, ignoring case, and smoothly scrolls to it. Nothing
     * happens when the ID is empty or not found.
     */
    private void initPositionScroll(String taskID) {
        int position = -1;
        if (mProjectTaskList != null && mProjectTaskList.size() > 0 && !TextUtils.isEmpty(taskID)) {
            for (int i = 0; i < mProjectTaskList.size(); i++) {
                if (mProjectTaskList.get(i).GetID().equalsIgnoreCase(taskID)) {
                    position = i;
                    break;
                }
            }
        }

        if (position != -1) {
            final int taskposition = position;
            if (mTaskList != null) {
                mTaskList.post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskList.smoothScrollToPosition(taskposition);
                    }
                });
            }
        }
    }

    /**
     * Returns the index of the first task whose begin time is at or after now, in list order, or
     * -1.
     */
    private int calculateStartTime(CMProjectTaskList mProjectTaskList) {
        long current = new Date().getTime();

        if (mProjectTaskList != null && mProjectTaskList.size() != 0) {
            long[] betweens = new long[mProjectTaskList.size()];
            for (int i = 0; i < mProjectTaskList.size(); i++) {
                TProjectTaskItem projectTaskItem = mProjectTaskList.get(i);
                // getCurrentTimes returns 0 when parsing fails, so a task with an unreadable begin
                // date gets a negative difference and is never chosen.
                betweens[i] = getCurrentTimes(projectTaskItem.GetBeginDate()) - current;
            }
            for (int j = 0; j < betweens.length; j++) {
                if (betweens[j] >= 0) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Only detail fragments opened from task rows trigger a refresh. The refresh is posted so it
     * runs after the returning fragment has closed.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INFO_DATA) {
            if (mTaskList != null && getView() != null)
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskList.refreshData();
                    }
                });
        }
    }

    /**
     * Maps a task flag to its label resource. Checks ignore case except for train, which matches
     * any flag containing "train", such as trainclass. Null, empty or unknown flags give
     * justempty.
     */
    public static int getTagStrByType(String type) {
        int res;
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("form")) {
                res = R.string.appForm;
                return res;
            }
            if (type.equalsIgnoreCase("news")) {
                res = R.string.appNews;
                return res;
            }
            if (type.equalsIgnoreCase("signin")) {
                res = R.string.signin;
                return res;
            }
            if (type.equalsIgnoreCase("course")) {
                res = R.string.course_title;
                return res;
            }
            if (type.equalsIgnoreCase("exam")) {
                res = R.string.appExam;
                return res;
            }
            if (type.equalsIgnoreCase("exercise")) {
                res = R.string.exercisecategory;
                return res;
            }
            if (type.equalsIgnoreCase("survey")) {
                res = R.string.appSurvey;
                return res;
            }
            if (type.equalsIgnoreCase("live")) {
                res = R.string.live_title;
                return res;
            }
            if (type.contains("train") || type.equalsIgnoreCase("apply")) {
                res = R.string.my_train_project;
                return res;
            }
            if (type.equalsIgnoreCase("project")) {
                res = R.string.appProject;
                return res;
            }
            if (type.equalsIgnoreCase("evaluation")) {
                res = R.string.appEvaluation;
                return res;
            }
            if (type.equalsIgnoreCase("more")) {
                res = R.string.more1;
                return res;
            }
        }
        res = R.string.justempty;
        return res;
    }

    /**
     * 时间字符串转换成long  毫秒
     */
    public long getCurrentTimes(String s) {

        // Stays 0 if parsing fails, and callers treat 0 as a time far in the past.
        long time = 0l;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
            Date date = format.parse(s);

            // Rewriting the date as yyyy-MM-dd-HH:mm makes a dash split give exactly four parts,
            // with the time of day as the last one.
            String datestr = monthFormat.format(date);
            if (!TextUtils.isEmpty(datestr) && datestr.split("-").length == 4) {
                String[] strings = datestr.split("-");
                String year = strings[0];
                // A leading zero is stripped from month and day, for example MM "03" becomes "3".
                // Parsing the rebuilt string with the same lenient pattern returns the same
                // instant as the first parse.
                String month = strings[1].startsWith("0") ? strings[1].substring(1, 2) : strings[1];
                String day = strings[2].startsWith("0") ? strings[2].substring(1, 2) : strings[2];
                String hour = strings[3];
                date = monthFormat.parse(year + "-" + month + "-" + day + "-" + hour);
                time = date.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
