/*
 * Screen for choosing contacts to invite into the group whose ID arrives as the "mID" argument. On
 * start it loads the group's current occupants into a map keyed by ID, then fills the main list
 * from mContacts with recent contacts when the search box is empty or quick-search results
 * otherwise. Rows already in the map hide their choice button. Toggling a row's button adds or
 * removes that contact in a horizontal strip adapter, whose last cell is always an extra fixed
 * cell. The confirm button shows the chosen count and sends the comma-joined IDs through
 * TGroupInfoItem.InviteToGroup. Each loader reports back through an OnUpdateDataFinish callback
 * that does nothing once the view is gone.
 */
package com.soldenor.mlplayer.hudong;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CMInvitationMembersFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener {
    /**
     * Built with this fragment as listener, so its recent, search and load-more results all arrive
     * in the fragment's own OnUpdateDataFinish; ContactsAdapter reads its rows straight from it.
     */
    private CMContacts mContacts = new CMContacts(this);
    private ContactsAdapter mAdapter = null;
    private XRecyclerView mList = null;
    private ClearEditText mName = null;
    /**
     * Latest search-box text, captured in onTextChanged; the occupants callback and
     * QuikeRequestSearch re-run the search from it. It stays null until the first edit.
     */
    private CharSequence temp;
    LinearLayout mLayoutApplay;
    RecyclerView mApplyRecyclerView = null;
    ApplyAdapter mApplyAdapter = null;
    /**
     * Existing group members keyed by ID, used only to hide the choice button for people already
     * in the group.
     */
    HashMap<String, TContactsItem> mGroupMemArray;
    /**
     * Created lazily by loadGroupMem and then reused for every later occupants request.
     */
    CMContacts groupContacts;
    private Button applyCommit;
    private LinearLayout layoutDisc;
    LinearLayout mEditLayout;

    /**
     * Only "mID" is read back in this class, as the group ID for both the occupants request and
     * the invite.
     */
    public static CMInvitationMembersFragment newInstance(int selectmode,
                                                          int power, String id) {
        CMInvitationMembersFragment fragment = new CMInvitationMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selectmode", selectmode);
        bundle.putInt("power", power);
        bundle.putString("mID", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_invitation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.invitation);
        setLeftBack();
        setMenu(0);

        mLayoutApplay = (LinearLayout) getView().findViewById(
                R.id.linearLayoutcontent);
        applyCommit = (Button) getView().findViewById(R.id.applycommit);
        // InviteListener is a field initialised when the fragment is constructed, so it is already
        // non-null here.
        applyCommit.setOnClickListener(InviteListener);
        mApplyRecyclerView = (RecyclerView) getView().findViewById(
                R.id.applyRecyclerView);
        mApplyRecyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mApplyAdapter = new ApplyAdapter();
        mApplyRecyclerView.setAdapter(mApplyAdapter);
        // Needs both mApplyAdapter and applyCommit set first; with no contacts chosen the count is
        // 1 (the extra cell only), so the button starts disabled with plain "OK".
        updateBtnMsg();
        layoutDisc = (LinearLayout) getView().findViewById(R.id.discription);
        mEditLayout = (LinearLayout) getView().findViewById(R.id.editLayout);
        mEditLayout.findViewById(R.id.back).setVisibility(View.GONE);
        mName = (ClearEditText) mEditLayout.findViewById(R.id.edit);

        // The keyboard action hides the IME and rejects blank input with a toast; it returns true
        // in both cases so the event is always consumed.
        mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                CMGlobal.HideIME(getActivity(), mName);

                if (mName.getText().toString().trim().length() == 0) {
                    toastShow(R.string.search_empty);
                    return true;
                }

                RequestSearch();

                return true;
            }
        });

        // onTextChanged runs before afterTextChanged, so temp already holds the new text when
        // QuikeRequestSearch reads it; clearing the box switches back to recent contacts.
        mName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    RequestRecent();
                } else {
                    QuikeRequestSearch();
                }
            }
        });

        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setVisibility(View.VISIBLE);
        mList.setRefreshEnable(false);
        mAdapter = new ContactsAdapter();
        mList.setAdapter(mAdapter, false);
        mList.setmIXListViewListener(mAdapter);
        // Created only when null, so the map survives a view being rebuilt while the fragment
        // instance lives on.
        if (mGroupMemArray == null) {
            mGroupMemArray = new HashMap<String, TContactsItem>();
        }

        // The main list gets its first content from the occupants callback, which requests either
        // the search or the recent contacts, so that list stays empty until occupants come back.
        loadGroupMem();
    }

    /**
     * Requests the group's occupants; the callback rebuilds mGroupMemArray and then starts the
     * main list request, so member rows can be marked before they are shown.
     */
    private void loadGroupMem() {
        if (groupContacts == null) {
            groupContacts = new CMContacts(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int ret) {
                }

                @Override
                public void OnUpdateDataFinish(int ret) {
                    if (getView() == null) {
                        return;
                    }
                    cancelWait();
                    int count = groupContacts.size();
                    // Rebuilt from scratch each time; two occupants with the same ID collapse to
                    // the last one read.
                    mGroupMemArray.clear();
                    for (int i = 0; i < count; ++i) {
                        TContactsItem item = groupContacts.get(i);
                        mGroupMemArray.put(item.GetID(), item);
                    }
                    // Reuses the last typed text rather than reading mName, so a search typed
                    // while occupants were loading is still applied.
                    if (temp != null && temp.toString().length() > 0) { // 快速搜索
                        mContacts.QuickSearch(temp.toString());
                    } else {
                        RequestRecent();
                    }
                    showCallbackMsg(ret);
                }
            });
        }
        // The wait indicator starts only if the request reports it was sent; cancelWait in the
        // callback is its partner.
        if (groupContacts.RequestOccupantsList(getArguments().getString("mID"))) {
            startWait();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and drops mList; later callbacks test getView() before they touch
        // it. Pending mContacts work is cancelled after the base class tears the view down.
        if (mList != null) {
            mList.setAdapter(null);
            unregisterForContextMenu(mList);
            mList = null;
        }
        super.onDestroyView();
        if (mContacts != null) {
            mContacts.Cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the invite listener held by the CMAdminMessageList singleton when this fragment
        // is destroyed.
        CMAdminMessageList.getInstance().setInviteListener(null);
    }

    /**
     * Does the same check and search as the keyboard action.
     */
    public void onClick(View v) {
        CMGlobal.HideIME(getActivity(), mName);
        if (mName.getText().toString().trim().length() == 0) {
            toastShow(R.string.search_empty);
            return;
        }

        RequestSearch();
    }

    private void RequestSearch() {
        String name = mName.getText().toString().trim();
        mContacts.QuickSearch(name);
        CMGlobal.HideIME(getActivity(), mName);
    }

    /**
     * Shows the description panel; the recent contacts arrive in OnUpdateDataFinish.
     */
    private void RequestRecent() {
        layoutDisc.setVisibility(View.VISIBLE);
        mContacts.getRecentContacts();
    }

    /**
     * If occupants are not loaded yet, or the group came back empty, it reloads them and the
     * search runs from that callback instead. An empty group therefore reloads on every keystroke.
     */
    private void QuikeRequestSearch() {
        layoutDisc.setVisibility(View.GONE);
        if (groupContacts == null || groupContacts.size() == 0) {
            loadGroupMem();
        } else {
            mContacts.QuickSearch(temp.toString());
        }
    }

    /**
     * Finish callback for mContacts: redraws the rows and passes ret to finishLoad to end the
     * list's loading state.
     */
    @Override
    public void OnUpdateDataFinish(int ret) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        mAdapter.notifyDataSetChanged();
        mList.finishLoad(ret);
        showCallbackMsg(ret);
    }

    /**
     * Sends every chosen ID for the group in one request. On ret 0 it closes the screen and shows
     * a success toast; showCallbackMsg runs for every result. The button is enabled only when at
     * least one contact is chosen.
     */
    private View.OnClickListener InviteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TGroupInfoItem item = new TGroupInfoItem();
            item.SetListener(new IMCommon.IMUpdateDataListener() {

                @Override
                public void OnUpdateDataProgress(int cur) {

                }

                @Override
                public void OnUpdateDataFinish(int ret) {
                    if (getView() == null) {
                        return;
                    }
                    cancelWait();

                    if (ret == 0) {
                        finish();
                        toastShow(R.string.invitation_success);
                    }
                    showCallbackMsg(ret);
                }
            }, null);
            item.SetID(getArguments().getString("mID"));
            item.InviteToGroup(mApplyAdapter.getStringId().toString());
            startWait();
        }
    };

    /**
     * The item count includes the extra cell, so the chosen count is count minus 1. For example,
     * two chosen contacts give 3 items, the text "OK (2)" and an enabled button.
     */
    private void updateBtnMsg() {
        if (mApplyAdapter.getItemCount() == 1) {
            applyCommit.setText(R.string.OK);
            applyCommit.setEnabled(false);
        } else {
            applyCommit.setText(getString(R.string.OK) + " ("
                    + (mApplyAdapter.getItemCount() - 1) + ")");
            applyCommit.setEnabled(true);
        }
    }

    public static class ApplyViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public ApplyViewHolder(View ItemView,
                               XRecyclerView.OnItemClickListener onItemClickListener) {
            super(ItemView);
            imageView = (SimpleDraweeView) ItemView
                    .findViewById(R.id.imageView);
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Chosen contacts in the order they were added, followed by one extra cell drawn at index
     * size().
     */
    public class ApplyAdapter extends
            RecyclerView.Adapter<ApplyViewHolder> {
        private List<TContactsItem> mList = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public ApplyAdapter() {
            mList = new ArrayList<TContactsItem>();
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // A tap on the extra last cell is ignored; a tap on any contact cell removes
                    // it.
                    if (position < getItemCount() - 1) {
                        remove(position);
                    }
                }
            };
        }

        /**
         * Adding a contact whose ID is already present does nothing, so each ID appears at most
         * once.
         */
        public void add(TContactsItem item) {
            for (TContactsItem temp : mList) {
                if (temp.GetID().equals(item.GetID())) {
                    return;
                }
            }
            mList.add(item);
            notifyDataSetChanged();
            updateBtnMsg();
        }

        public boolean isAdd(TContactsItem item) {
            for (TContactsItem temp : mList) {
                if (temp.GetID().equals(item.GetID())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Joins the IDs with commas and drops the trailing comma. For example, IDs "a" and "b"
         * give "a,b," and then "a,b".
         */
        public StringBuilder getStringId() {
            StringBuilder ids = new StringBuilder();
            for (TContactsItem item : mList) {
                ids.append(item.GetID() + ",");
            }
            ids.deleteCharAt(ids.length() - 1);
            return ids;
        }

        /**
         * Also redraws the contact list, so that row's choice button is reset through isAdd on
         * rebind.
         */
        public void remove(int position) {
            mList.remove(position);
            notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            updateBtnMsg();
        }

        /**
         * Removes by ID; the contact list is not redrawn because the caller clears the button's
         * selected state itself.
         */
        public void remove(TContactsItem item) {
            int index = -1;
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).GetID().equals(item.GetID())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mList.remove(index);
                notifyDataSetChanged();
            }
            updateBtnMsg();
        }

        @Override
        public void onBindViewHolder(ApplyViewHolder holder, int position) {
            // The last position is the extra cell and shows the invitation_apply_normal
            // placeholder; every other cell shows the contact's icon over the default-user
            // placeholder.
            if (position == getItemCount() - 1) {
                holder.imageView.getHierarchy().setPlaceholderImage(
                        getActivity().getResources().getDrawable(
                                R.drawable.invitation_apply_normal),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder.imageView.setImageURI(Uri.parse("aa"), getActivity());
            } else {
                holder.imageView.getHierarchy().setPlaceholderImage(
                        getActivity().getResources().getDrawable(
                                R.drawable.image_defuser_fg),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder.imageView.setImageURI(Uri.parse(mList.get(position)
                        .GetIcon()), getActivity());
            }
        }

        @Override
        public int getItemCount() {
            // One more than the chosen contacts for the extra cell, so this is never below 1.
            return mList.size() + 1;
        }

        @Override
        public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.li_invitation_apply, parent, false);
            return new ApplyViewHolder(view, onItemClickListener);
        }
    }

    /**
     * Rows come from mContacts, and the adapter also acts as the XRecyclerView load-more listener.
     */
    private class ContactsAdapter extends RecyclerView.Adapter<ViewHolder>
            implements XRecyclerView.IXListViewListener {

        @Override
        public int getItemCount() {
            return mContacts == null ? 0 : mContacts.size();
        }

        public Object getItem(int position) {
            return mContacts.get(position);
        }

        /**
         * Pull-to-refresh is switched off in onActivityCreated; if it is called anyway it just
         * ends the load with 0.
         */
        @Override
        public void onRefresh() {
            mList.finishLoad(0);
        }

        /**
         * The next page arrives through the fragment's OnUpdateDataFinish, which redraws the list.
         */
        @Override
        public void onLoadMore() {
            mContacts.RequestMore();
        }

        @Override
        public boolean hasMore() {
            if (mContacts == null) {
                return false;
            }
            return !mContacts.IsEnd();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.li_invatation, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final TContactsItem item = (TContactsItem) getItem(position);
            holder.image.setImageURI(Uri.parse(item.GetIcon()), getActivity());
            // Holders are recycled, so the click listener is attached again on every bind to
            // capture this row's item. The selected state set just below overrides whatever the
            // recycled view held.
            holder.choice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        mApplyAdapter.remove(item);
                        v.setSelected(false);
                    } else {
                        mApplyAdapter.add(item);
                        v.setSelected(true);
                    }
                }
            });
            if (mApplyAdapter.isAdd(item)) {
                holder.choice.setSelected(true);
            } else {
                holder.choice.setSelected(false);
            }
            holder.name.setText(Utils.splitFromFullname(item.GetName()));
            // People already in the group cannot be chosen again, because their choice button is
            // hidden.
            if (mGroupMemArray.get(item.GetID()) != null) {
                holder.choice.setVisibility(View.GONE);
            } else {
                holder.choice.setVisibility(View.VISIBLE);
            }
            // A row tap opens the person's details through the host activity, which must be a
            // BaseActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CMPersonInfoFragment fragment = CMPersonInfoFragment
                            .newInstance(item.GetJid(), false, item);
                    ((BaseActivity) getActivity())
                            .PushFragmentToDetails(fragment);
                }
            });
        }
    }

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        ImageButton choice;
        SimpleDraweeView image;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            choice = (ImageButton) itemView.findViewById(R.id.choice);
            image = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    @Override
    public void OnUpdateDataProgress(int cur) {

    }
}
