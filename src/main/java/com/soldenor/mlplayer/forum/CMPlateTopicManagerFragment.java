/*
 * Lists the forum posts of one category so a manager can select several and apply one batch action
 * to them: pin, unpin, recommend, unrecommend or delete. A CMPostList loads, searches and modifies
 * the posts and reports back through two callbacks. The load callback flattens the results into
 * topItemList, which feeds the recycler adapter. Selected post ids build up in selectArray from
 * row taps or the select-all toggle. The bottom sheet checks that selection, asks for confirmation
 * and sends the ids as one comma-joined string; a finished request clears the selection on state 0
 * and reloads the list.
 */
package com.soldenor.mlplayer.forum;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMPostList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogBotttomUtils;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMPlateTopicManagerFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

    /**
     * Created lazily in onActivityCreated. It also acts as the list's refresh and load-more
     * listener, so loading is driven from inside the adapter.
     */
    RecyclerAdpater mAdapter = null;
    XRecyclerView mList;

    RelativeLayout operationlayout;
    TextView select_all;
    TextView operation;

    DialogBotttomUtils mBottomChoose;

    private ClearEditText topSearchEdit;
    /**
     * Last search text seen by the watcher. An empty key means a plain category listing; any other
     * value means a search, in both onRefresh and the empty-state choice.
     */
    private String sKey = "";
    /**
     * Category id from the fragment arguments. It stays "" when no arguments or no "id" entry
     * exist, and is passed unchanged to every list request.
     */
    private String mID = "";

    CMPostList postList = null;

    /**
     * Flat list of post items actually shown. It is rebuilt from postList on each load and set to
     * null in onDestroyView.
     */
    ArrayList<CMItem> topItemList = null;
    /**
     * Ids of the posts the user has picked. They survive list reloads and are cleared only by the
     * select-all toggle or by a request that finishes with state 0.
     */
    ArrayList<String> selectArray = null;

    /**
     * Stores the category id under the "id" key that onCreate reads back.
     */
    public static CMPlateTopicManagerFragment newInstance(String cmid) {
        CMPlateTopicManagerFragment fragment = new CMPlateTopicManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", cmid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            mID = args.getString("id", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_platetopicmanager, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(R.string.category_square_manager);

        topItemList = new ArrayList<>();

        selectArray = new ArrayList<>();

        // Views, lists and listeners are set up here rather than in onCreateView, so every
        // callback below assumes they exist once the view is alive.
        topSearchEdit = (ClearEditText) getView().findViewById(R.id.editsearch);
        topSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: refresh the list shortly after the search text stops changing
                if (!sKey.equalsIgnoreCase(s.toString())) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(0, 800);
                }
                sKey = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        operationlayout = (RelativeLayout) getView().findViewById(R.id.operationlayout);
        // Hidden until a load returns at least one post, because select-all and the action sheet
        // only make sense with items.
        operationlayout.setVisibility(View.GONE);

        select_all = (TextView) getView().findViewById(R.id.select_all);
        operation = (TextView) getView().findViewById(R.id.operation);

        select_all.setOnClickListener(listener);
        operation.setOnClickListener(listener);

        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        mList = (XRecyclerView) (getView().<XRecyclerView>findViewById(R.id.list));

        mList.setAdapter(mAdapter);
        mList.addItemDecoration(null);
        mList.setmIXListViewListener(mAdapter);

        // postList survives a view rebuild, so its listeners are set again each time the view is
        // created.
        if (postList == null) {
            postList = new CMPostList();
        }
        postList.SetListener(this, this);

        if (mList != null) {
            // The first refresh is posted so it runs after the list view has been laid out.
            mList.post(new Runnable() {
                @Override
                public void run() {
                    if (mList != null) {
                        mList.refreshData();
                    }
                }
            });
        }
    }

    @Override
    public void OnUpdateDataProgress(final int iState) {
    }

    @Override
    public void OnUpdateDataFinish(final int iState) {
        // Requests can finish after the view is destroyed. The lists are null by then, so the
        // callback returns before touching them.
        if (getView() == null) {
            return;
        }

        operationlayout.setVisibility(postList.size() > 0 ? View.VISIBLE : View.GONE);

        updateData();

        // A non-empty key makes the list show its search-specific empty state instead of the
        // default one.
        if (sKey == null || TextUtils.isEmpty(sKey)) {
            mList.finishLoad(iState);
        } else {
            mList.finishLoad(EmptyType.Search, iState);
        }

        showCallbackMsg(iState);
    }

    @Override
    public void OnRequestFinish(final int iState) {
        if (getView() == null) {
            return;
        }

        // Closes the wait dialog opened by getUploadIDs before the batch request started.
        cancelWait();

        // Only state 0 clears the selection and shows the confirmation toast. Other states keep
        // the selection so the user can retry, but the list reloads either way.
        if (iState == 0) {
            selectArray.clear();
            select_all.setSelected(false);
            toastShow(R.string.learnapplication_sure);
        }

        mList.post(new Runnable() {
            @Override
            public void run() {
                if (mList != null) {
                    mList.refreshData();
                }
            }
        });

        showCallbackMsg(iState);
    }

    /**
     * Rebuilds topItemList from postList, expanding each non-post entry, treated as a CMCatItem,
     * into its child items. For example, a post A followed by a category holding posts B and C
     * gives three rows: A, B, C.
     */
    public void updateData() {
        topItemList.clear();

        int size = postList.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CMItem temp = postList.get(i);
                if (!(temp instanceof TPostItem)) {
                    CMCatItem item = (CMCatItem) temp;
                    int count = item.GetItemCount();
                    for (int j = 0; j < count; j++) {
                        topItemList.add(item.GetItem(j));
                    }
                } else {
                    topItemList.add(temp);
                }
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Acts as a toggle. The first press selects the id of every shown item; the second press
     * clears the whole selection, including rows picked one by one.
     */
    private void selectAll() {
        if (topItemList == null || topItemList.size() == 0) {
            return;
        }

        if (!select_all.isSelected()) {
            select_all.setSelected(true);
            selectArray.clear();

            for (CMItem item : topItemList) {
                selectArray.add(item.GetID());
            }
        } else {
            select_all.setSelected(false);
            selectArray.clear();
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new sheet each time it is shown and stores it in mBottomChoose, so the action rows
     * in BottomAdapter can dismiss it.
     */
    public void showBottomDrawer() {
        View drawerView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_list_only, null);

        mBottomChoose = new DialogBotttomUtils(getActivity(), drawerView);

        LinearLayout chooselayout = (LinearLayout) drawerView.findViewById(R.id.chooselayout);
        chooselayout.setVisibility(View.GONE);

        RecyclerView scrollList = (RecyclerView) drawerView.findViewById(R.id.scrollList);
        TextView btn_cancel = (TextView) drawerView.findViewById(R.id.btn_cancel);

        // Fixes the action list to 250 dp, converted to pixels for the device density, so the
        // sheet keeps the same height whatever the row count.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollList.getLayoutParams();
        layoutParams.height = CommonUtil.dip2px(getContext(), 250);
        scrollList.setLayoutParams(layoutParams);

        RecyclerView.LayoutManager lLayoutManager = new LinearLayoutManager(getContext());
        scrollList.setLayoutManager(lLayoutManager);

        BottomAdapter bAdapter = new BottomAdapter();
        scrollList.setAdapter(bAdapter);
        bAdapter.notifyDataSetChanged();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomChoose.dismiss();
            }
        });

        mBottomChoose.show();
    }


    /**
     * Any message reloads the list. The search watcher only sends message 0, and it clears earlier
     * pending messages first.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mList != null) {
                mList.refreshData();
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only these two ids are handled; any other view id is ignored.
            switch (view.getId()) {
                case R.id.select_all:
                    selectAll();
                    break;
                case R.id.operation:
                    showBottomDrawer();
                    break;
            }
        }
    };

    /**
     * Caches the row's child views once per inflated row so binding does not search the layout
     * again.
     */
    public static class ManagerHolder extends XRecyclerView.ViewHolder {

        ImageButton select_btn;
        SimpleDraweeView icon = null;
        TextView textAuthorName;
        TextView textPubdate;
        TextView textAuthorDepartment;
        TextView textTitle;
        TextView themeCategory;
        TextView textPv;
        TextView textAnswer;
        TextView textlike;
        TextView textTop = null;
        TextView textTuiJian;

        public ManagerHolder(View itemView) {
            super(itemView);

            select_btn = itemView.findViewById(R.id.select_btn);
            icon = itemView.findViewById(R.id.icon);
            textAuthorName = itemView.findViewById(R.id.textAuthorName);
            textPubdate = itemView.findViewById(R.id.textPubdate);
            textAuthorDepartment = itemView.findViewById(R.id.textAuthorDepartment);
            textTitle = itemView.findViewById(R.id.textTitle);
            themeCategory = itemView.findViewById(R.id.themeCategory);
            textPv = itemView.findViewById(R.id.textPv);
            textAnswer = itemView.findViewById(R.id.textAnswer);
            textlike = itemView.findViewById(R.id.textlike);
            textTop = itemView.findViewById(R.id.textTop);
            textTuiJian = itemView.findViewById(R.id.textTuiJian);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_manageritem, parent, false);
            ManagerHolder rcv = new ManagerHolder(itemLayoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            // Every row is bound as a post. Categories were flattened away in updateData, so the
            // cast to TPostItem relies on that step.
            if (holder == null) {
                return;
            }

            ManagerHolder mholder = (ManagerHolder) holder;

            TPostItem item = (TPostItem) getItem(position);

            if (item == null) {
                return;
            }
            final String selectId = item.GetID();

            // A fresh person object is made per bind from the author uid, and its icon, name and
            // department are read after Refresh.
            TPersonItem user = new TPersonItem();
            user.SetID(item.GetAuthorUID());
            user.Refresh();

            mholder.icon.setImageURI(Uri.parse(user.GetIcon()), mholder.itemView.getContext());
            mholder.textAuthorName.setText(user.GetFullname());
            mholder.textAuthorDepartment.setText(getContext().getResources().getString(R.string.topic_dot, user.GetDepartment()));
            mholder.textTitle.setText(item.GetTitle());
            // Any type other than "subject" is labelled as a poll.
            mholder.themeCategory.setText(item.GetType().equals("subject") ? getContext().getResources().getString(R.string.topic_topic) : getContext().getResources().getString(R.string.topic_poll));
            mholder.textPubdate.setText(Utils.convertTimeRules(item.GetPubDate(), new WeakReference<>(mholder.itemView.getContext())));
            mholder.textPv.setText(getContext().getString(R.string.pvl2, String.valueOf(item.GetVc())));
            mholder.textAnswer.setText(getContext().getString(R.string.forum_post_reply_count2, item.GetReplyCount()));
            mholder.textlike.setText(getContext().getString(R.string.forum_post_like, item.GetLikeCount()));
            mholder.textlike.setEnabled(false);
            mholder.textTuiJian.setVisibility(item.GetIsRecommend() ? View.VISIBLE : View.GONE);
            mholder.textTop.setVisibility(item.GetIsTop() ? View.VISIBLE : View.GONE);

            // The button only shows whether this id is in selectArray. It is disabled, and the row
            // click below is what changes the selection.
            mholder.select_btn.setSelected(selectArray.contains(selectId));

            mholder.select_btn.setEnabled(false);

            // Toggles this post's id in the selection and redraws the whole list so the check
            // state updates.
            mholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectArray.contains(selectId)) {
                        selectArray.remove(selectId);
                    } else {
                        selectArray.add(selectId);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public CMItem getItem(int position) {
            return topItemList.get(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 after onDestroyView has set the list to null.
            return topItemList == null ? 0 : topItemList.size();
        }

        /**
         * Cancels a running request first so an older response cannot overwrite the new one. The
         * search key decides between a search and a plain listing of category mID.
         */
        @Override
        public void onRefresh() {
            if (postList.IsRunning()) {
                postList.Cancel();
            }

            if (sKey.equals("")) {
                postList.RequestByFlagAndCategory("", mID, "", "");
            } else {
                postList.SearchByCategoryid(sKey, mID);
            }
        }

        @Override
        public void onLoadMore() {
            postList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // More pages are offered until postList reports its end.
            return !postList.IsEnd();
        }
    }

    public static class BottomHolder extends XRecyclerView.ViewHolder {

        TextView name;

        public BottomHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);

        }
    }

    private class BottomAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

        /**
         * Each string resource id serves both as the row label and as the key the click switch
         * uses to pick the action.
         */
        int[] operatesdata = {R.string.manager_operation_top, R.string.manager_operation_untop, R.string.manager_operation_regirst, R.string.manager_operation_unregirst, R.string.delete};

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_bottom_plate, parent, false);
            BottomHolder rcv = new BottomHolder(itemLayoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {

            if (holder == null) {
                return;
            }

            BottomHolder bholder = (BottomHolder) holder;

            final int operate = getItem(position);

            bholder.name.setText(getText(operate));

            bholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both checks run before any confirmation dialog, so getUploadIDs is only
                    // reached with at least one selected id.
                    if (selectArray.size() == 0) {
                        toastShow(R.string.operation_no_nums);
                        mBottomChoose.dismiss();
                        return;
                    }

                    // Batch operations accept at most 20 posts
                    if (selectArray.size() > 20) {
                        toastShow(R.string.operation_outof_nums);
                        mBottomChoose.dismiss();
                        return;
                    }

                    switch (operate) {
                        case R.string.manager_operation_top:
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.forum_top_ask_title)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "1" pins the selected posts and "0" unpins them.
                                            topAndCancel("1");
                                        }
                                    }).setNegativeButton(R.string.cancel, null)
                                    .create().show();
                            break;
                        case R.string.manager_operation_untop:
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.forum_untop_ask_title)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            topAndCancel("0");
                                        }
                                    }).setNegativeButton(R.string.cancel, null)
                                    .create().show();
                            break;
                        case R.string.manager_operation_regirst:
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.forum_tuijian_ask_title)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "1" recommends the selected posts and "0" withdraws
                                            // the recommendation.
                                            recomendAndCancel("1");

                                        }
                                    }).setNegativeButton(R.string.cancel, null)
                                    .create().show();
                            break;
                        case R.string.manager_operation_unregirst:
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.forum_untuijian_ask_title)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            recomendAndCancel("0");
                                        }
                                    }).setNegativeButton(R.string.cancel, null)
                                    .create().show();
                            break;
                        case R.string.delete:
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.forum_post_delete_msg)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deletePosts();
                                        }
                                    }).setNegativeButton(R.string.cancel, null)
                                    .create().show();
                            break;
                    }
                    // The sheet closes as soon as the confirmation dialog opens. That dialog's OK
                    // button alone starts the request.
                    mBottomChoose.dismiss();
                }
            });
        }

        public int getItem(int position) {
            return operatesdata[position];
        }

        @Override
        public int getItemCount() {
            return operatesdata.length;
        }
    }

    @Override
    public void onDestroyView() {
        // The lists are released here. Callbacks that arrive later rely on the getView() check to
        // avoid using them.
        if (topItemList != null) {
            topItemList.clear();
            topItemList = null;
        }

        if (selectArray != null) {
            selectArray.clear();
            selectArray = null;
        }
        super.onDestroyView();
    }

    /**
     * Each batch helper builds the id string first, which also opens the wait dialog, and then
     * starts the request. OnRequestFinish closes that dialog.
     */
    private void deletePosts() {
        String ids = getUploadIDs();
        postList.DeletePosts(ids);
    }

    private void recomendAndCancel(String recommecd) {
        String ids = getUploadIDs();
        postList.RecommendPosts(recommecd, ids);
    }

    private void topAndCancel(String top) {
        String ids = getUploadIDs();
        postList.TopPosts(top, ids);
    }

    /**
     * Opens a cancellable wait dialog as a side effect; cancelling it stops any running postList
     * request. It then joins the selected ids with commas and drops the last one, for example
     * ["7", "9"] gives "7,9".
     */
    public String getUploadIDs() {
        startWait(getString(R.string.conducting), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (postList.IsRunning()) {
                    postList.Cancel();
                }
            }
        });

        StringBuilder ids = new StringBuilder();

        for (String id : selectArray) {
            ids.append(id).append(",");
        }

        String idStr = ids.toString();
        // The selection must be non-empty here. The bottom-sheet check guarantees at least one id,
        // so there is always a trailing comma to remove.
        return idStr.substring(0, idStr.length() - 1);
    }
}
