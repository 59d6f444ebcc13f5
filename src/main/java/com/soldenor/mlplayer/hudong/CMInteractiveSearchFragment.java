/*
 * Searches groups and contacts while the user types, and opens a chat or share flow for the tapped
 * result. Each text change runs a local group filter into the adapter's own list and starts a
 * contacts query on CMContacts, whose results end in OnUpdateDataFinish. The adapter shows groups
 * first and contacts after them. A tap in mode 0 opens a chat. A tap in mode 1 shows a share
 * dialog, then pushes a chat that carries the caller's arguments plus the typed text, marks the
 * activity result OK and closes.
 */
package com.soldenor.mlplayer.hudong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CMInteractiveSearchFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, View.OnClickListener, BaseActivity.OnFragmentResultListener {
    ClearEditText mEdit = null;
    Button mBtnBack = null;
    XRecyclerView mList = null;
    View titleBar = null;
    /**
     * Holds the latest search text, updated on every edit.
     */
    String temp = "";
    private int mode = 0;
    private CMGroup mGroup = null;
    private CMContacts cmContacts = null;
    private ContactsAdapter mAdapter = null;

    public static CMInteractiveSearchFragment newInstance(int mode, Bundle bundle) {
        CMInteractiveSearchFragment fragment = new CMInteractiveSearchFragment();
        if (bundle != null) {
            bundle.putInt("mode", mode);
            fragment.setArguments(bundle);
        } else {
            bundle = new Bundle();
            bundle.putInt("mode", mode);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_interactive_search, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mode = getArguments().getInt("mode");
        titleBar = getView().findViewById(R.id.titlebar);
        mEdit = (ClearEditText) getView().findViewById(R.id.edit);
        mBtnBack = (Button) getView().findViewById(R.id.back);
        mBtnBack.setOnClickListener(this);
        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setRefreshEnable(false);
        // This fragment is handed to CMContacts, and it implements IMUpdateDataListener, whose
        // OnUpdateDataFinish ends each contacts search below.
        cmContacts = new CMContacts(this);
        mAdapter = new ContactsAdapter(cmContacts);
        mList.setAdapter(mAdapter);
        // The adapter doubles as the list's load-more listener, so scrolling to the end pages more
        // contacts in through CMContacts.
        mList.setmIXListViewListener(mAdapter);
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any wait indicator from the previous query is stopped first. Empty text sends no
                // request and leaves the previous results on screen.
                cancelWait();
                temp = s.toString();
                if (s.length() == 0) {
                } else {
                    QuikeRequestSearch(temp);
                }
            }
        });

        // The shared title bar is hidden because this layout has its own search field and back
        // button.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the base teardown so the destroyed list keeps no
        // reference to it.
        if (mList != null) {
            mList.setAdapter(null);
            mList = null;
        }
        super.onDestroyView();
    }

    private void QuikeRequestSearch(String name) {
        // Groups are filtered synchronously and shown at once; contacts arrive later through
        // OnUpdateDataFinish.
        startWait();
        mAdapter.updateGroupData(name);
        cmContacts.QuickSearch(name);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void OnUpdateDataFinish(int nCallbackGroup) {
        // The contacts result can arrive after the view is gone; without this check mList would be
        // touched after onDestroyView.
        if (getView() == null)
            return;
        cancelWait();
        mList.finishLoad(EmptyType.Search, nCallbackGroup);
        showCallbackMsg(nCallbackGroup);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }

    /**
     * One row layout serves both contacts and groups; the fields unused by a group are blanked in
     * onBindViewHolder.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView name;
        TextView phone;
        TextView org;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            org = (TextView) itemView.findViewById(R.id.org_dep);
        }
    }

    /**
     * Merges two sources into one list: its own mList holds group results, and mContacts holds
     * contact results. That mList shadows the fragment's list view field of the same name.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {
        private CMContacts mContacts = null;
        private List<Object> mList = null;
        EditText editText = null;

        public ContactsAdapter(CMContacts contacts) {
            mContacts = contacts;
            mList = new ArrayList<Object>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_contact, parent, false);
            return new ViewHolder(view);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Every field, including the placeholder image, is set in both branches because rows
            // are recycled; a group row clears the phone text a contact row may have left.
            if (getItem(position) instanceof TContactsItem) {
                TContactsItem item = (TContactsItem) getItem(position);
                holder.image.getHierarchy().setPlaceholderImage(
                        getResources().getDrawable(R.drawable.image_defuser_fg),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder.image.setImageURI(Uri.parse(item.GetIcon()), getActivity());
                holder.name.setText(Utils.splitFromFullname(item.GetName()));
                holder.phone.setText(item.GetMobilenumber());
                holder.org.setText(item.GetOrg() + " " + item.GetDep());
            } else if (getItem(position) instanceof TGroupInfoItem) {
                TGroupInfoItem item = (TGroupInfoItem) getItem(position);
                holder.image.getHierarchy().setPlaceholderImage(
                        getResources().getDrawable(R.drawable.image_defgroup_fg),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder.image.setImageURI(Uri.parse(item.GetIconUrl()), getActivity());
                holder.name.setText(item.GetName());
                holder.phone.setText("");
                holder.org.setText(holder.itemView.getContext().getString(R.string.group));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time and is looked up again through
                    // the fragment's adapter when the row is clicked.
                    Object obj = mAdapter.getItem(position);
                    if (obj == null) {
                        return;
                    }
                    RoomInfoWrap wrap = null;
                    CMChatFragment fragment = null;
                    // Mode 0 opens a chat directly. A contact gets chat mode 0 with its jid and is
                    // added to recent contacts if it is not there yet. A group gets chat mode 1
                    // with a room wrapper and a null jid.
                    if (mode == 0) {
                        String jid = null;
                        int chatmode = 0;
                        if (obj instanceof TContactsItem) {
                            TContactsItem tong = (TContactsItem) obj;
                            if (!cmContacts.isAdded(tong)) {
                                cmContacts.addRecentContact(tong);
                            }
                            jid = CMUser.getOrCreateFromDB(tong).jid;
                        } else if (obj instanceof TGroupInfoItem) {
                            chatmode = 1;
                            TGroupInfoItem info = (TGroupInfoItem) obj;
                            wrap = new RoomInfoWrap(info);
                        }

                        fragment = CMChatFragment.newInstance(chatmode, jid, wrap);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 0, CMInteractiveSearchFragment.this);
                    } else if (mode == 1) {

                        // Mode 1 shares content described by the caller's arguments. Presence of
                        // "qaimage" selects the QA icon and includes the question text. The
                        // question comes from "desc", else "question". The title comes from
                        // "title", else the qadetail string formatted with "name".
                        final boolean isFromQa = getArguments().containsKey("qaimage");
                        String image = getArguments().getString("image");
                        String question = getArguments().containsKey("desc") ? getArguments().getString("desc") : getArguments().getString("question");
                        String title = getArguments().containsKey("title") ? getArguments().getString("title") : getString(R.string.qadetail, getArguments().getString("name"));
                        editText = DialogUtils.createShareDialog(getActivity(), image,
                                isFromQa ? R.drawable.image_chatqashare_fg
                                        : R.drawable.image_default_1and1, title,
                                isFromQa ? question : null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // editText is the dialog's input field, kept in the
                                        // adapter field so this callback can read the typed
                                        // message.
                                        if (editText == null) {
                                            return;
                                        }
                                        Object obj = mAdapter.getItem(position);
                                        TGroupInfoItem info = null;
                                        int mode = 0;
                                        String chatJid = null;
                                        if (obj instanceof TContactsItem) {
                                            TContactsItem tong = (TContactsItem) obj;
                                            CMUser user = CMUser.getOrCreateFromDB(tong);
                                            if (!cmContacts.isAdded(tong)) {
                                                cmContacts.addRecentContact(tong);
                                            }
                                            chatJid = user.jid;
                                        } else if (obj instanceof TGroupInfoItem) {
                                            mode = 1;
                                            info = (TGroupInfoItem) obj;
                                        }

                                        CMChatFragment fragment = CMChatFragment.newInstance(mode,
                                                chatJid, info != null ? new RoomInfoWrap(info) : null);
                                        Bundle bundle = fragment.getArguments();
                                        // All caller arguments are copied into the chat's
                                        // arguments. "content" is then written with the typed text
                                        // or "". "mode" is overwritten with the chat mode (0
                                        // contact, 1 group), replacing the share mode that putAll
                                        // copied in.
                                        bundle.putAll(getArguments());
                                        bundle.putString("content", editText.getText().toString() != null
                                                && !editText.getText().toString().equalsIgnoreCase("") ? editText
                                                .getText().toString() : "");
                                        bundle.putInt("mode", mode);
                                        fragment.setArguments(bundle);
                                        ((BaseActivity) getActivity())
                                                .PushFragmentToDetails(fragment);
                                        ((BaseActivity) getActivity()).setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The total is groups plus contacts, e.g. 3 groups and 5 contacts give 8 rows; a null
            // CMContacts counts as 0.
            int grouplist = mList.size();
            int contactslist = mContacts != null ? mContacts.size() : 0;
            return grouplist + contactslist;
        }

        public Object getItem(int index) {
            // Indexes past the group list fall through to contacts: with 3 groups, index 4 becomes
            // contacts index 1.
            int listSize = mList.size();
            if (index < listSize) {
                return mList.get(index);
            }
            index -= listSize;
            return mContacts.get(index);
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            mContacts.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging stops once CMContacts reports the end, or when there is no contacts source.
            if (mContacts == null || mContacts.IsEnd()) {
                return false;
            }
            return true;
        }

        /**
         * Replaces the group results for the new keyword, then sorts them by name length with
         * ComparatorSearch.
         */
        public void updateGroupData(String keyword) {
            mList.clear();
            mList.addAll(CMMyGroup.getInstance().getGroupList(keyword));
            Collections.sort(mList, new ComparatorSearch());
        }
    }

    /**
     * Orders items by name length, shortest first. Groups use their name and contacts use
     * Utils.splitFromFullname of theirs, and a missing name counts as length 0. Equal lengths
     * compare as 0, so Collections.sort, which is stable, leaves such items in their incoming
     * order.
     */
    public static class ComparatorSearch implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            String NameF = "";
            String NameT = "";
            if (o1 instanceof TGroupInfoItem) {
                NameF = ((TGroupInfoItem) o1).GetName();
            } else if (o1 instanceof TContactsItem) {
                NameF = Utils.splitFromFullname(((TContactsItem) o1).GetName());
            }
            if (NameF == null) {
                NameF = "";
            }

            if (o2 instanceof TGroupInfoItem) {
                NameT = ((TGroupInfoItem) o2).GetName();
            } else if (o2 instanceof TContactsItem) {
                NameT = Utils.splitFromFullname(((TContactsItem) o2).GetName());
            }
            if (NameT == null) {
                NameT = "";
            }
            if (NameF.length() < NameT.length()) {
                return -1;
            } else if (NameF.length() == NameT.length()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button and the content view both close the screen without a transition
        // animation.
        switch (v.getId()) {
            case R.id.back:
            case R.id.content: {
                finish();
                finishAnim();
            }
            break;

        }
    }

    @Override
    public boolean onBackPressed() {
        finish();
        finishAnim();
        return true;
    }

    private void finishAnim() {
        // Passing 0 for both animations makes the close run without a transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
