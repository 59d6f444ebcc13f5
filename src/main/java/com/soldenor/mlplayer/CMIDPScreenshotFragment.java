/*
 * Shows one year's plan as a vertical list of month rows, and each row holds a nested list of
 * activity tiles placed on the left or the right. onActivityCreated records the current month and
 * year, attaches the outer adapter, registers this fragment as the listener of a CMIDPTreeList,
 * and requests the current year's tree. When the request finishes, OnUpdateDataFinish refreshes
 * the outer adapter, scrolls toward the current month and shows a notice if nothing came back. The
 * outer adapter wraps the tree list with a head row and a bottom row, and each month row builds a
 * MonthAdapter from its CMCatItem. Tapping a tile opens a detail fragment, and project tiles
 * opened for a result trigger a reload of the same year when they return.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMIDPTreeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TActivityItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CMIDPScreenshotFragment extends PageFragment
        implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener  {
    /**
     * Request code passed to startDialogFragmentForResult for project tiles; onFragmentResult
     * reloads only for this code, whatever the result code is.
     */
    public static final int REQUEST_NEED_UPDATE = 18;

    private RecyclerView mlistView = null;
    private IDPAdapter idpAdapter = null;
    /**
     * Holds the months shown by IDPAdapter. It is created once and kept when the view is
     * destroyed, so a recreated view reuses the same list.
     */
    CMIDPTreeList idpList;

    /**
     * Year sent with every request; onFragmentResult reloads this same year rather than reading
     * the calendar again.
     */
    int curYear = 0;
    /**
     * One-based current month, compared with each month row's parsed ID and used to compute the
     * scroll target in updateUI.
     */
    int mMonth = 0;

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments back.
     */
    public static CMIDPScreenshotFragment newInstance() {
        CMIDPScreenshotFragment fragment = new CMIDPScreenshotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list_idp_screenshot, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Calendar.MONTH counts from zero, so adding 1 turns March (2) into 3, which matches the
        // numeric month IDs parsed in IDPAdapter.
        mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        curYear = Calendar.getInstance().get(Calendar.YEAR);

        mlistView = (RecyclerView) getView().findViewById(R.id.list);
        mlistView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // onDestroyView nulls the adapter, so a recreated view gets a fresh adapter, while an
        // existing one is reused as is.
        if (idpAdapter == null)
            idpAdapter = new IDPAdapter();

        mlistView.setAdapter(idpAdapter);

        if (idpList == null)
            idpList = new CMIDPTreeList();

        // The listener must be registered before the request starts so that OnUpdateDataFinish
        // reaches this fragment.
        idpList.SetListener(this);
        updateIDPList(String.valueOf(curYear));
    }

    /**
     * Posts the request to the view's message queue so it runs after the current frame. The view
     * must exist when this is called, because it posts through getView().
     */
    public void updateIDPList(String years) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                startWait();

                // The view may be destroyed between posting and running; in that case no request
                // is sent.
                if (getView() == null)
                    return;

                // Sets the request type to 0 before every request, so a value set earlier on the
                // shared list does not carry over.
                idpList.SetRequestType(0);
                idpList.RequestIDPTree(years);
            }
        });
    }

    /**
     * Called by idpList when a request completes. It does nothing once the view is gone. Otherwise
     * it runs in this order: stop the wait indicator, redraw, scroll, show the empty notice if
     * needed, then report the result code.
     */
    @Override
    public void OnUpdateDataFinish(int code) {
        if (getView() == null)
            return;

        cancelWait();

        if (idpAdapter != null) {
            idpAdapter.notifyDataSetChanged();
            updateUI();
        }

        // The count is 0 only when idpList is empty, because the head and bottom rows are added
        // only when at least one month exists.
        if (idpAdapter.getItemCount() == 0)
            autoToastShow(R.string.idp_empty_notice);

        showCallbackMsg(code);
    }

    /**
     * Reacts only to REQUEST_NEED_UPDATE and only while the view exists. The reload goes through
     * two posts, because updateIDPList also posts.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NEED_UPDATE && getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateIDPList(String.valueOf(curYear));
                }
            });
        }
    }

    /**
     * Nested adapter for one month's tiles. At construction it copies the entries of the given
     * CMCatItem into its own list, cast to TActivityItem, so later changes to the CMCatItem's
     * contents are not shown until the row is rebound.
     */
    private class MonthAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_LEFT = 1;
        public static final int VIEW_TYPE_RIGHT = 2;

        ArrayList<TActivityItem> myList = new ArrayList();

        public MonthAdapter(CMCatItem catlist) {
            for (int i = 0; i < catlist.GetItemCount(); i++) {
                myList.add((TActivityItem) catlist.GetItem(i));
            }
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder vh = null;

            // Any view type other than the two named ones falls back to the left-hand layout.
            switch (viewType) {
                case VIEW_TYPE_LEFT:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemleft, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.LeftViewHolder(view1);
                    break;
                case VIEW_TYPE_RIGHT:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemright, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.RightViewHolder(view2);
                    break;
                default:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idpitemleft, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.LeftViewHolder(view);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null)
                return;

            // Both holder kinds follow the same steps: make the outer layout visible, set the
            // title, then let setBackgroundAndListener apply the colours and the click handling.
            TActivityItem item = getItem(position);
            if (holder instanceof CMIDPFragment.CMIDPInnerFragment.LeftViewHolder) {
                CMIDPFragment.CMIDPInnerFragment.LeftViewHolder leftViewHolder = (CMIDPFragment.CMIDPInnerFragment.LeftViewHolder) holder;
                leftViewHolder.leftoutlayout.setVisibility(View.VISIBLE);
                leftViewHolder.leftout.setText(item.GetTitle());
                setBackgroundAndListener(leftViewHolder.leftout, item.GetFlag(), item, leftViewHolder.idp_yezi_left_one, leftViewHolder.idp_yezi_left_two, leftViewHolder.leftoutdivider, leftViewHolder.leftoutdividerrod);
            } else if (holder instanceof CMIDPFragment.CMIDPInnerFragment.RightViewHolder) {
                CMIDPFragment.CMIDPInnerFragment.RightViewHolder rightViewHolder = (CMIDPFragment.CMIDPInnerFragment.RightViewHolder) holder;
                rightViewHolder.rightoutlayout.setVisibility(View.VISIBLE);
                rightViewHolder.righttout.setText(item.GetTitle());
                setBackgroundAndListener(rightViewHolder.righttout, item.GetFlag(), item, rightViewHolder.idp_yezi_right_one, rightViewHolder.idp_yezi_right_two, rightViewHolder.rightoutdivider, rightViewHolder.rightoutdividerrod);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;

            TActivityItem item = getItem(position);
            // Only the exact string "-1" places a tile on the left; any other value, such as "1"
            // or "0", places it on the right.
            switch (item.GetShowAlign()) {
                case "-1":
                    viewType = VIEW_TYPE_LEFT;
                    break;
                default:
                    viewType = VIEW_TYPE_RIGHT;
            }

            return viewType;
        }

        public TActivityItem getItem(int position) {
            return myList.get(position);
        }

        @Override
        public int getItemCount() {
            // myList is assigned when the adapter is created, so this returns its size, which is 0
            // for an empty month.
            return (myList != null && myList.size() != 0) ? myList.size() : 0;
        }

        /**
         * The nested list has no paging, so there is never more to load and the refresh and
         * load-more callbacks do nothing.
         */
        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {

        }

        /**
         * Chooses the style from the status first and the flag second. Status 2 gives light text
         * on the normal background whatever the flag is. Status 0 gives white text on the flag's
         * "_s" background, for example "exam" gives idp_idptree_exam_s. Any other status gives
         * text and background in the flag's own colour. An unknown flag falls to the live style in
         * both flag switches.
         */
        public void setBackgroundAndListener(TextView textView, String flag, TActivityItem item, View idp_yezi_one, View idp_yezi_two, View idpdivider, View idpdividerrod) {
            // getResources needs an attached fragment. When the fragment is detached, neither the
            // style nor the click listener is set.
            if (!isAdded())
                return;

            int color;
            int bg = 0;

            if (item.GetStatus() == 2) {
                color = getResources().getColor(R.color.image_vector_light);
                bg = R.drawable.idp_idptree_normal;
            } else if (item.GetStatus() == 0) {
                switch (flag) {
                    case "course":
                        bg = R.drawable.idp_idptree_course_s;
                        break;
                    case "specialtopic":
                        bg = R.drawable.idp_idptree_specialtopic_s;
                        break;
                    case "survey":
                        bg = R.drawable.idp_idptree_survey_s;
                        break;
                    case "project":
                        bg = R.drawable.idp_idptree_project_s;
                        break;
                    case "exam":
                        bg = R.drawable.idp_idptree_exam_s;
                        break;
                    case "apply":
                        bg = R.drawable.idp_idptree_train_s;
                        break;
                    default:
                        bg = R.drawable.idp_idptree_live_s;
                }

                color = getResources().getColor(R.color.white);
            } else {
                switch (flag) {
                    case "course":
                        color = getResources().getColor(R.color.idp_idptree_course);
                        bg = R.drawable.idp_idptree_course;
                        break;
                    case "specialtopic":
                        color = getResources().getColor(R.color.idp_idptree_specialtopic);
                        bg = R.drawable.idp_idptree_specialtopic;
                        break;
                    case "survey":
                        color = getResources().getColor(R.color.idp_idptree_survey);
                        bg = R.drawable.idp_idptree_survey;
                        break;
                    case "project":
                        color = getResources().getColor(R.color.idp_idptree_project);
                        bg = R.drawable.idp_idptree_project;
                        break;
                    case "exam":
                        color = getResources().getColor(R.color.idp_idptree_exam);
                        bg = R.drawable.idp_idptree_exam;
                        break;
                    case "apply":
                        color = getResources().getColor(R.color.idp_idptree_train);
                        bg = R.drawable.idp_idptree_train;
                        break;
                    default:
                        color = getResources().getColor(R.color.idp_idptree_live);
                        bg = R.drawable.idp_idptree_live;
                }
            }

            textView.setTextColor(color);
            textView.setBackground(getResources().getDrawable(bg));

            // Project tiles open as a dialog for a result, with this fragment as the listener, so
            // that closing them reloads the year. Every other flag opens through
            // Utils.getFragmentByTypeAndID in the details area, with no reload on return.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag.equals("project")) {
                        BaseFragment fragment = null;

                        // GetIsOperation chooses between the comprehensive view and the plain
                        // detail view of the project.
                        if (item.GetIsOperation())
                            fragment = CMLearningProjectComprehensive.newInstance(item.GetID(), item.GetTitle());
                        else
                            fragment = CMLearningProjectDetailFragment.newInstance(item.GetID(), item.GetTitle());

                        // A null fragment means there is nothing to open, so the tap is ignored
                        // without any message.
                        if (fragment == null)
                            return;

                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_NEED_UPDATE, CMIDPScreenshotFragment.this);
                    } else {
                        BaseFragment fragment = null;
                        fragment = Utils.getFragmentByTypeAndID(item.GetID(), item.GetFlag(), item.GetTitle(), false, false, false, "");

                        if (fragment == null)
                            return;

                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    }

                }
            });
        }
    }

    /**
     * Lays out rows as follows: head at position 0, one row per month in between, and bottom at
     * the last position. For example, with 3 months the count is 5, positions 1 to 3 show idpList
     * entries 0 to 2, and position 4 is the bottom row.
     */
    private class IDPAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_ITEM = 1;
        public static final int VIEW_TYPE_BOTTOM = 2;
        public static final int VIEW_TYPE_HEAD = 3;
        public static final int VIEW_TYPE_POSITION_BOTTOM = 4;
        public static final int VIEW_TYPE_POSITION_HEAD = 5;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder vh = null;
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listnoscroll, parent, false);
                    // Month rows use a layout with a nested non-scrolling list that MonthAdapter
                    // fills.
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderItem(view);
                    break;
                case VIEW_TYPE_BOTTOM:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_bottom, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom(view2);
                    break;
                case VIEW_TYPE_HEAD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_head, parent, false);
                    // The head row uses the ViewHolderBottom class with its own layout, so it is
                    // bound by the same branch as the bottom row.
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom(view);
                    break;
                case VIEW_TYPE_POSITION_BOTTOM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_position_bottom, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom(view);
                    break;
                case VIEW_TYPE_POSITION_HEAD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_idplist_position_head, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listnoscroll, parent, false);
                    vh = new CMIDPFragment.CMIDPInnerFragment.ViewHolderItem(view);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null)
                return;

            if (holder instanceof CMIDPFragment.CMIDPInnerFragment.ViewHolderItem) {
                CMIDPFragment.CMIDPInnerFragment.ViewHolderItem viewholderitem = (CMIDPFragment.CMIDPInnerFragment.ViewHolderItem) holder;
                // A new layout manager and a new MonthAdapter are built on every bind, so the
                // nested list is rebuilt each time the row is bound.
                LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
                viewholderitem.listviewnoscroll.setLayoutManager(layoutmanager);

                viewholderitem.monthLayout.setVisibility(View.VISIBLE);
                CMCatItem ActItem = getItem(position);
                if (ActItem == null)
                    return;

                MonthAdapter adpter = new MonthAdapter(ActItem);

                // If the ID is not a number, current_month stays 0 and never equals mMonth, which
                // is between 1 and 12, so the row gets the ordinary title.
                int current_month = 0;
                try {
                    current_month = Integer.parseInt(ActItem.GetID());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // One of the two title views is always hidden, because recycled holders keep the
                // visibility from their previous binding.
                if (mMonth == current_month) {
                    viewholderitem.currentmonthtitle.setText(ActItem.GetID());
                    viewholderitem.currentmonthtitle.setVisibility(View.VISIBLE);
                    viewholderitem.monthtitle.setVisibility(View.GONE);
                } else {
                    viewholderitem.monthtitle.setText(ActItem.GetID());
                    viewholderitem.monthtitle.setVisibility(View.VISIBLE);
                    viewholderitem.currentmonthtitle.setVisibility(View.GONE);
                }

                viewholderitem.listviewnoscroll.setAdapter(adpter);
            } else if (holder instanceof CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom) {
                CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom bottom = (CMIDPFragment.CMIDPInnerFragment.ViewHolderBottom) holder;
                // The head and the bottom row both receive the post text; the head, at position 0,
                // then hides it, and only the bottom row shows it.
                bottom.userinfo.setText(idpList.GetPost());

                if (position == 0) {
                    bottom.userinfolayout.setVisibility(View.GONE);
                    bottom.userinfo.setVisibility(View.GONE);
                } else {
                    bottom.userinfolayout.setVisibility(View.VISIBLE);
                    bottom.userinfo.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Returns null for the head and bottom positions; for any other position it shifts back by
         * one to skip the head row.
         */
        public CMCatItem getItem(int position) {
            if ((position != 0) && (position != getItemCount() - 1))
                return (CMCatItem) idpList.get(position - 1);

            return null;
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the head and bottom rows. An empty or missing list gives 0, so not even
            // the head row appears.
            return (idpList != null && idpList.size() != 0) ? idpList.size() + 2 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position other than the first and the last is a month row.
            int viewType = VIEW_TYPE_ITEM;

            if (position == 0)
                viewType = VIEW_TYPE_HEAD;
            else if (position == getItemCount() - 1)
                viewType = VIEW_TYPE_BOTTOM;

            return viewType;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {

        }
    }

    private void updateUI() {
        // Scrolls only when both the list and the adapter still exist. The scroll is posted so it
        // runs after the data-change notification has been laid out.
        if (mlistView != null && idpAdapter != null) {
            mlistView.post(new Runnable() {
                @Override
                public void run() {

                    // onDestroyView can null the adapter before this runnable runs. The target is
                    // count minus mMonth minus 1: with 12 months the count is 14, so in March it
                    // is 14 - 3 - 1 = 10, and with 1 month in March it is 3 - 3 - 1 = -1, so no
                    // scroll happens.
                    if (idpAdapter == null)
                        return;
                    // Scroll so the current month's row comes into view
                    if(idpAdapter.getItemCount()-mMonth-1>=0)
                    mlistView.smoothScrollToPosition(idpAdapter.getItemCount()-mMonth-1);
                }
            });
        }
    }

    /**
     * Progress updates from idpList are ignored; only completion changes the screen.
     */
    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Drops the list and adapter references but keeps idpList, so the next onActivityCreated
     * builds a new adapter and requests the data again.
     */
    @Override
    public void onDestroyView() {
        if (mlistView != null)
            mlistView = null;

        if (idpAdapter != null)
            idpAdapter = null;

        super.onDestroyView();
    }

    /**
     * Selecting this page starts no extra work; loading happens in onActivityCreated.
     */
    @Override
    protected void onSelected() {

    }
}
