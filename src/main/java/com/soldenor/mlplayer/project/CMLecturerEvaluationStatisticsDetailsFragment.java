/*
 * Shows one lecturer evaluation's statistics as a nine-row list: a header row with the title and
 * the question and finished counts, then eight label and value rows. The factory packs the title,
 * project id and evaluation id into arguments, which onCreate reads back. onActivityCreated builds
 * the list, creates the data item, registers this fragment as its result listener and posts a
 * refresh. The refresh asks the item for details through the adapter's onRefresh, and
 * OnRequestFinish marks success on code 0 so the adapter starts reporting rows. onDestroyView
 * cancels the item and detaches the listener.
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
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectEvaluationStasticsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMLecturerEvaluationStatisticsDetailsFragment extends BaseFragment
        implements BaseActivity.OnFragmentResultListener, IMCommon.IMSimpleResultListener {

    TLecturerProjectEvaluationStasticsItem mItem = null;
    String mTitle = null;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    private String mProjectID = "";
    private String mEvaluationID = "";
    /**
     * Stays false until a request finishes with code 0, and while false the adapter reports zero
     * rows; nothing here resets it to false.
     */
    private boolean isRquestSuccess = false;

    /**
     * The argument keys used here must match the ones onCreate reads, or the ids come back empty
     * or null and no request is made.
     */
    static public CMLecturerEvaluationStatisticsDetailsFragment newInstance(String title, String projectID, String id) {
        CMLecturerEvaluationStatisticsDetailsFragment f = new CMLecturerEvaluationStatisticsDetailsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("projectid", projectID);
        args.putString("evaluationid", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the ids keep their empty defaults, which makes onActivityCreated stop
        // before any list setup.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mProjectID = args.getString("projectid");
            mEvaluationID = args.getString("evaluationid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_lecturer_evaluation_details_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);
        else
            setTitle(getString(R.string.lecturer_evaluation_details));

        setMenu(0);
        // Without both ids the list, adapter and item are never set up and no request is made, so
        // recyclerView stays null.
        if (TextUtils.isEmpty(mProjectID) || TextUtils.isEmpty(mEvaluationID)) {
            return;
        }

        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        recyclerView.removeItemDecoration();
        recyclerView.setRefreshEnable(false);

        // The adapter outlives a destroyed view and is reused, but mItem is nulled in
        // onDestroyView, so a recreated view always gets a fresh item.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        if (mItem == null) {
            mItem = new TLecturerProjectEvaluationStasticsItem();
            mItem.SetID(mEvaluationID);
            mItem.SetProjectId(mProjectID);
        }

        // Set each time the view is built because onDestroyView clears it.
        mItem.SetListener(this);
        recyclerView.setmIXListViewListener(mAdapter);

        // Posting the refresh runs it after this setup pass, once the adapter and refresh listener
        // above are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled before the listener is cleared and the item dropped,
        // which also makes getItemCount and onRefresh treat the item as gone.
        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null);
            mItem = null;
        }

        super.onDestroyView();
    }

    @Override
    public void OnRequestFinish(int errorCode) {
        // The callback can arrive after the view is torn down, and then recyclerView is no longer
        // usable.
        if (getView() == null) {
            return;
        }
        if (0 == errorCode) {
            isRquestSuccess = true;
        }
        // The same error code ends the list's load state and picks the message shown to the user.
        recyclerView.finishLoad(errorCode);
        showCallbackMsg(errorCode);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public static class HeadViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView desc;

        public HeadViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            // Both holder types expect a title and desc view in their layouts; the adapter passes
            // a null click listener, so rows take no clicks.
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);

            setOnItemClickListener(listener);
        }
    }

    public static class ContentViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView desc;

        public ContentViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);

            setOnItemClickListener(listener);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * Two view types: the header at position 0 and content rows everywhere else.
         */
        public static final int VIEW_TYPE_HEAD = 10;
        public static final int VIEW_TYPE_CONTENT = 11;


        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEAD) {
                return new HeadViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.li_lecturer_evaluation_details_head, parent, false), null);
            } else {
                return new ContentViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.li_lecturer_evaluation_details_content, parent, false), null);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder contentHolder, int position) {
            // The holder's class, fixed by the view type chosen in onCreateViewHolder, decides
            // which layout is being filled.
            if (contentHolder instanceof HeadViewHolder) {
                HeadViewHolder holder = (HeadViewHolder) contentHolder;
                holder.title.setText(mItem.GetTitle());
                // The header description is formatted from the question count and the finished
                // value.
                holder.desc.setText(getString(R.string.lecturer_evaluation_details_desc, mItem.GetQuestionCount(), mItem.GetFinished()));
            } else {
                ContentViewHolder holder = (ContentViewHolder) contentHolder;
                String title = "";
                String desc = "";
                // Each position from 1 to 8 picks a fixed label and value; for example, position 3
                // shows the attend label with the attend count in the person format, and position
                // 5 shows the common credit label with the score in the point format. The default
                // leaves both texts empty, which cannot happen while getItemCount returns 9.
                switch (position) {
                    case 1:
                        title = getString(R.string.lecturer_evaluation_details_time);
                        desc = mItem.GetTime();
                        break;
                    case 2:
                        title = getString(R.string.lecturer_evaluation_details_object);
                        desc = mItem.GetObject();
                        break;
                    case 3:
                        title = getString(R.string.lecturer_evaluation_details_join);
                        desc = getString(R.string.lecturer_evaluation_details_person, mItem.GetAttendCount());
                        break;
                    case 4:
                        title = getString(R.string.lecturer_evaluation_details_no_join);
                        desc = getString(R.string.lecturer_evaluation_details_person, mItem.GetNoAttendCount());
                        break;
                    case 5:
                        title = getString(R.string.lecturer_evaluation_details_common_credit);
                        desc = getString(R.string.lecturer_evaluation_details_point, mItem.GetScore());
                        break;
                    case 6:
                        title = getString(R.string.lecturer_evaluation_details_credit);
                        desc = getString(R.string.lecturer_evaluation_details_point, mItem.GetLecturerScore());
                        break;
                    case 7:
                        title = getString(R.string.lecturer_evaluation_details_course_credit);
                        desc = getString(R.string.lecturer_evaluation_details_point, mItem.GetCourseScore());
                        break;
                    case 8:
                        title = getString(R.string.lecturer_evaluation_details_desc_content);
                        desc = mItem.GetDesc();
                        break;
                    default:
                        break;
                }
                holder.title.setText(title);
                holder.desc.setText(desc);
            }
        }

        @Override
        public int getItemCount() {
            // Nine rows means one header plus content positions 1 to 8, matching the switch in
            // onBindViewHolder. If a row is added there, this count must grow with it.
            if (mItem != null && isRquestSuccess) {
                return 9;
            }
            return 0;
        }

        @Override
        public void onRefresh() {
            // After onDestroyView the item is null, so a late refresh does nothing.
            if (mItem != null) {
                mItem.RequestDetail();
            }
        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public boolean hasMore() {
            return false;
        }

        public CMItem getItem(int pos) {
            return null;
        }
    }

}
