/*
 * Lists people for an activity, record and student, lets the user mark each one as blocked, and
 * commits the result. Arguments supply the ids, a mode flag and the title. In "view" mode the
 * bottom bar is hidden and row taps are ignored. The adapter drives paging through
 * CMFormMissionShareList, which reports pages via OnUpdateDataFinish and the commit via
 * OnRequestFinish. On a successful commit the blocked names go into CMGlobal's block data, the
 * activity receives RESULT_OK, and the fragment closes.
 */
package com.soldenor.mlplayer.teachform;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMFormMissionShareList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFormMissionShareItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMShieldFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

    String mActivityID, mClumonRecordId, mStuId, mTitle;
    String mFlag = "";
    ImageButton choosebtn;
    RelativeLayout bottom_layout;
    TextView select_all;
    TextView sure;
    XRecyclerView mlist;
    CMFormMissionShareList cmMissionTeacherList;
    RecyclerAdpater mAdapter;

    public CMShieldFragment() {
    }

    public static CMShieldFragment newInstance(String activityId, String clumonRecordId, String stuId, String flag, String title) {
        CMShieldFragment fragment = new CMShieldFragment();
        Bundle args = new Bundle();

        args.putString("activityid", activityId);
        args.putString("columnrecordid", clumonRecordId);
        args.putString("studentid", stuId);
        args.putString("flag", flag);
        args.putString("title", title);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults of "" keep these fields non-null when keys are missing, so mFlag.equals in
            // later code is safe whenever the Bundle exists.
            mActivityID = bundle.getString("activityid", "");
            mClumonRecordId = bundle.getString("columnrecordid", "");
            mStuId = bundle.getString("studentid", "");
            mFlag = bundle.getString("flag", "");
            mTitle = bundle.getString("title", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_shiled, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(mTitle);
        setLeftBack();

        bottom_layout = (RelativeLayout) (getView().findViewById(R.id.bottom_layout));
        // "view" mode hides the bar that holds select-all and confirm.
        bottom_layout.setVisibility(mFlag.equals("view") ? View.GONE : View.VISIBLE);

        choosebtn = (ImageButton) getView().findViewById(R.id.choosebtn);
        select_all = (TextView) getView().findViewById(R.id.select_all);
        sure = (TextView) getView().findViewById(R.id.sure);

        // All three controls share one listener, which dispatches on the view id.
        choosebtn.setOnClickListener(listener);
        select_all.setOnClickListener(listener);
        sure.setOnClickListener(listener);

        mlist = (XRecyclerView) getView().findViewById(R.id.shieldlist);
        mlist.addItemDecoration(null);

        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        mlist.setmIXListViewListener(mAdapter);
        mlist.setAdapter(mAdapter);

        if (cmMissionTeacherList == null) {
            cmMissionTeacherList = new CMFormMissionShareList();
        }
        // This fragment receives both the page callbacks and the commit result.
        cmMissionTeacherList.SetListener(this, this);

        getView().post(new Runnable() {
            @Override
            public void run() {
                mlist.refreshData();
            }
        });
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // Returning early avoids touching the list after the view is gone.
        if (getView() == null) {
            return;
        }

        mlist.finishLoad(result);
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int percent) {

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.choosebtn:
                case R.id.select_all: {
                    // The header button's selected state is the master flag. If it flips from
                    // unselected to selected, every loaded item is set to "1", and flipping it
                    // back sets them all to "0". Pages loaded later keep their own flags.
                    choosebtn.setSelected(!choosebtn.isSelected());

                    for (int i = 0; i < cmMissionTeacherList.size(); i++) {
                        TFormMissionShareItem item = cmMissionTeacherList.get(i);

                        item.SetIsBlock(choosebtn.isSelected() ? "1" : "0");
                    }

                    mAdapter.notifyDataSetChanged();

                    break;
                }

                case R.id.sure: {
                    // Each item's "1"/"0" flag is copied into the list's selection by index before
                    // Commit, so the commit sends what the rows currently show.
                    for (int i = 0; i < cmMissionTeacherList.size(); i++) {
                        TFormMissionShareItem item = cmMissionTeacherList.get(i);

                        cmMissionTeacherList.SetSelect(i, item.GetIsBlock().equals("1"));
                    }

                    cmMissionTeacherList.Commit(mActivityID, mClumonRecordId, mStuId);

                    break;
                }
            }

        }
    };

    /**
     * The row's own choosebtn is display-only. Bind disables it and makes it unclickable, so taps
     * reach the row's listener.
     */
    public static class TeacherListHolder extends XRecyclerView.ViewHolder {

        ImageButton choosebtn = null;
        SimpleDraweeView icon = null;
        TextView org;
        TextView name;
        TextView depart;
        View diviler;

        public TeacherListHolder(View itemView) {
            super(itemView);

            choosebtn = itemView.findViewById(R.id.choosebtn);
            icon = itemView.findViewById(androidx.media.R.id.icon);
            org = itemView.findViewById(R.id.org);
            name = itemView.findViewById(R.id.name);
            depart = itemView.findViewById(R.id.depart);
            diviler = itemView.findViewById(R.id.diviler);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<TeacherListHolder> implements XRecyclerView.IXListViewListener {

        @Override
        public TeacherListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_shiled, parent, false);
            return new TeacherListHolder(v);
        }

        @Override
        public void onBindViewHolder(TeacherListHolder holder, int position) {
            if (holder == null) {
                return;
            }

            final TFormMissionShareItem item = getItem(position);

            // "1" shows as selected; any other value shows as unselected.
            holder.choosebtn.setSelected(item.GetIsBlock().equals("1"));
            holder.choosebtn.setEnabled(false);
            holder.choosebtn.setClickable(false);
            holder.name.setText(item.GetName());
            holder.depart.setText(item.GetDepart());
            holder.icon.setImageURI(item.GetImage());
            holder.org.setText(item.GetType());
            // The divider is hidden only on the last row. With 5 items, position 4 has no divider.
            holder.diviler.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows are read-only in "view" mode.
                            if (mFlag.equals("view")) {
                                return;
                            }
                            // Flips this item between "1" and "0". notifyDataSetChanged then
                            // rebinds every row, though the header button's state is left
                            // unchanged.
                            item.SetIsBlock(item.GetIsBlock().equals("1") ? "0" : "1");
                            notifyDataSetChanged();
                        }
                    }
            );
        }

        public TFormMissionShareItem getItem(int position) {
            return cmMissionTeacherList.get(position);
        }

        @Override
        public int getItemCount() {
            return cmMissionTeacherList == null ? 0 : cmMissionTeacherList.size();
        }

        @Override
        public void onRefresh() {
            cmMissionTeacherList.RequestList(mActivityID, mClumonRecordId, mStuId, mFlag);
        }

        @Override
        public void onLoadMore() {
            cmMissionTeacherList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !cmMissionTeacherList.IsEnd();
        }
    }

    @Override
    public void OnRequestFinish(int result) {
        // A result of 0 means the commit succeeded; showCallbackMsg still runs for every result.
        if (result == 0) {
            // Stores the blocked names in global block data for code outside this fragment to
            // read, then returns RESULT_OK through the hosting BaseActivity.
            CMGlobal.getInstance().blockData.sBlockList = cmMissionTeacherList.GetBlockName();
            ((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);

            toastShow(R.string.setting_lock_success);
            finish();
        }
        showCallbackMsg(result);
    }
}
