/*
 * Shows a searchable contact list whose "selectmode" argument decides what tapping a row does:
 * open a person dialog (0), return an expert's name and id (1), or return only an id (2). Loading,
 * searching and paging all go through the shared mContacts object, which is built with this
 * fragment as its update listener. None of those calls returns rows; instead the adapter reads
 * mContacts by position and is redrawn in OnUpdateDataFinish. Each edit runs a quick search,
 * clearing the field reloads the default list, and long-pressing a row offers call and SMS
 * actions.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.hudong.CMPersonInfoFragment;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

public class CMContactsFragment extends BaseFragment implements View.OnClickListener,
        IMCommon.IMUpdateDataListener {

    /**
     * Shared data source for the adapter, searches and paging; it is cancelled in onDestroyView.
     */
    private CMContacts mContacts = new CMContacts(this);
    private ContactsAdapter mAdapter = null;
    private XRecyclerView mList = null;
    private ClearEditText mName = null;
    private LinearLayout contactLinear = null;
    /**
     * 0, 1 or 2 select the click behaviour in ViewHolder; any other value makes a row tap do
     * nothing.
     */
    private int mSelectMode = 0;
    private String mTitle = null;

    private Bundle bd;
    /**
     * Latest text seen by onTextChanged, which runs before afterTextChanged, so QuikeRequestSearch
     * always reads the current field contents.
     */
    private CharSequence temp;
    /**
     * Item ids for the two context-menu entries, matched again in onContextItemSelected.
     */
    private static final int CMD_PHONE = Menu.FIRST;
    private static final int CMD_SHORTMSG = Menu.FIRST + 1;
    String flag = "";
    String category = "";

    LinearLayout mEditLayout;

    public static CMContactsFragment newInstance(Bundle b, int selectMode) {
        CMContactsFragment frag = new CMContactsFragment();
        // Writes the mode into the caller's bundle, which then becomes the arguments, so b must
        // not be null.
        b.putInt("selectmode", selectMode);
        frag.setArguments(b);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_expert_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bd = getArguments();
        if (bd != null) {
            mSelectMode = bd.getInt("selectmode", 0);
            // flag and category are read only in mode 1; otherwise they keep their empty defaults,
            // so the later isEmpty checks fall back to the plain contact paths.
            if (mSelectMode == 1) {
                flag = bd.getString("flag");
                category = bd.getString("category");
            }
            mTitle = getArguments().getString("title");
        } else {
            mSelectMode = 0;
        }
        // A caller-supplied title wins; without one, mode 1 gets the ask-expert title and every
        // other mode gets the contacts title.
        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);
        else {
            if (mSelectMode == 1)
                setTitle(R.string.askexpert);
            else
                setTitle(R.string.contacts);
        }
        setLeftBack();
        setMenu(0);
        getView().findViewById(R.id.contentViewPagerSearch).setVisibility(View.GONE);
        contactLinear = (LinearLayout) getView().findViewById(R.id.discription);
        contactLinear.setVisibility(View.VISIBLE);
        mEditLayout = (LinearLayout) getView().findViewById(R.id.editLayout);
        getView().findViewById(R.id.back).setVisibility(View.GONE);

        mName = (ClearEditText) getView().findViewById(R.id.edit);
        // Search on the keyboard action: hide the IME, refuse blank input with a toast, and return
        // true in both cases so the action is always consumed.
        mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                CMGlobal.HideIME(getActivity(), mName);
                String s = mName.getText().toString().trim();
                if (s.length() == 0) {
                    toastShow(R.string.search_empty);
                    return true;
                }
                RequestSearch();

                return true;
            }
        });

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
                // An emptied field restores the default list and its header; any other change,
                // including a single typed character, fires a quick search at once.
                if (s.length() == 0) {
                    mAdapter.loadata();
                    contactLinear.setVisibility(View.VISIBLE);
                } else {
                    QuikeRequestSearch();
                }
            }
        });
        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setVisibility(View.VISIBLE);
        // Pull-to-refresh is off, which is why the adapter's onRefresh is empty, while load-more
        // stays wired to the adapter.
        mList.setRefreshEnable(false);
        mAdapter = new ContactsAdapter();
        mList.setAdapter(mAdapter);
        mList.setmIXListViewListener(mAdapter);
        TextView textTag = (TextView) getView().findViewById(R.id.textTag);
        // The header label uses the same test as loadata, so it reads "hot experts" exactly when
        // the category list is loaded.
        if (mSelectMode == 1 && !TextUtils.isEmpty(flag)) {
            textTag.setText(R.string.expert_hot);

        } else {
            textTag.setText(R.string.rencentcontacks);
        }

        mAdapter.loadata();
    }

    @Override
    public void onDestroyView() {
        // The list is detached before super so the adapter and context-menu registration do not
        // outlive the view; mList becomes null, and OnUpdateDataFinish checks getView before
        // touching it.
        if (mList != null) {
            unregisterForContextMenu(mList);
            mList.setAdapter(null);
            mList = null;
        }
        super.onDestroyView();

        if (mContacts != null)
            mContacts.Cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ContactsAdapter extends RecyclerView.Adapter<ViewHolder>
            implements XRecyclerView.IXListViewListener {
        /**
         * Row last long-pressed, read by onContextItemSelected; -1 until a long press happens.
         */
        public int position = -1;

        /**
         * Default contents: the category's expert list when in mode 1 with a flag, otherwise
         * recent contacts.
         */
        public void loadata() {
            if (mSelectMode == 1 && !TextUtils.isEmpty(flag))
                mContacts.SearchByCategory(flag, category);
            else
                mContacts.getRecentContacts();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_contact, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            TContactsItem item = mContacts.get(position);
            holder.image.setImageURI(Uri.parse(item.GetIcon()),
                    getActivity());
            holder.name.setText(Utils.splitFromFullname(item.GetName()));
            holder.phone.setText(item.GetMobilenumber());
            // Organisation and department share one line, separated by a space.
            holder.org.setText(item.GetOrg() + " " + item.GetDep());

            // Remember the long-pressed row for the context menu
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ContactsAdapter.this.position = holder.getAdapterPosition();
                    // Returning false leaves the long press unconsumed, so the view still opens
                    // the context menu registered in ViewHolder.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count is taken live from mContacts, so rows change only once
            // notifyDataSetChanged is called.
            return mContacts == null ? 0 : mContacts.size();
        }

        @Override
        public void onRefresh() {}

        @Override
        public void onLoadMore() {
            mContacts.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Paging continues until mContacts reports its end.
            return mContacts != null && !mContacts.IsEnd();
        }
    }

    public class ViewHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView name;
        public TextView phone;
        public TextView org;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            org = (TextView) itemView.findViewById(R.id.org_dep);
            // Each row uses the fragment as its context-menu creator, which leads to
            // onCreateContextMenu below.
            itemView.setOnCreateContextMenuListener(CMContactsFragment.this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is resolved at click time rather than bind time, so the row's
                    // current position is used.
                    TContactsItem item = mContacts.get(getAdapterPosition());
                    if (item == null)
                        return;
                    switch (mSelectMode) {
                        case 0:
                            {
                                CMPersonInfoFragment fgg = CMPersonInfoFragment.newInstance(
                                        item.GetJid(), false, item);
                                ((BaseActivity) getActivity()).ShowDialogFragment(fgg);
                            }
                            break;
                        case 1:
                            {
                                // Mode 1 records the chosen expert as recent, hands name and id
                                // back in a nested bundle under "name", then closes.
                                mContacts.addRecentContact(item);
                                Intent intent = new Intent();
                                Bundle bd = new Bundle();
                                bd.putString("expertName", Utils.shortFromFullname(item.GetName()));
                                bd.putString("expertId", item.GetID());
                                intent.putExtra("name", bd);
                                ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            break;
                        case 2:
                            {
                                // Mode 2 returns only the id, directly on the intent, without
                                // touching the recent list.
                                Intent intent = new Intent();
                                intent.putExtra("id", item.GetID());
                                ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        CMGlobal.HideIME(getActivity(), mName);
        // Same blank-input guard as the editor action before a full search.
        String s = mName.getText().toString().trim();

        if (s.length() == 0) {
            toastShow(R.string.search_empty);
            return;
        }

        RequestSearch();

    }

    private void RequestSearch() {
        String s = mName.getText().toString().trim();
        // The authority search depends on category only, while loadata depends on flag; in mode 1
        // with a category but no flag, searches are filtered but the default list is recent
        // contacts.
        if (mSelectMode == 1 && !TextUtils.isEmpty(category))
            mContacts.QuickSearchByAuthority(s, flag, category);
        else
            mContacts.QuickSearch(s);
        // Hides the default-list header while search results are shown.
        contactLinear.setVisibility(View.GONE);
        CMGlobal.HideIME(getActivity(), mName);
    }

    private void QuikeRequestSearch() {
        // Shows a wait indicator that OnUpdateDataFinish cancels; unlike RequestSearch, the
        // keyboard stays open so typing can continue.
        startWait();
        if (mSelectMode == 1 && !TextUtils.isEmpty(category))
            mContacts.QuickSearchByAuthority(temp.toString(), flag, category);
        else
            mContacts.QuickSearch(temp.toString());
        contactLinear.setVisibility(View.GONE);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }

    public void OnUpdateDataFinish(int nResult) {
        // Results can arrive after the view is torn down; this returns early then, before mList,
        // which is null by that point, is used.
        if (getView() == null)
            return;
        cancelWait();

        // finishLoad and the callback message get every result code, but rows are redrawn only for
        // codes 0 and 4.
        mList.finishLoad(nResult);
        if ((nResult == 0) || (nResult == 4))
            mAdapter.notifyDataSetChanged();
        showCallbackMsg(nResult);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, CMD_PHONE, 0, R.string.makecall);
        menu.add(Menu.NONE, CMD_SHORTMSG, 0, R.string.sendmsg);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Uses the row saved on long press, since the menu item itself carries no position.
        TContactsItem contactItem = mContacts.get(mAdapter.position);
        if (contactItem != null) {
            String phone = contactItem.GetPhonenumber();
            String mobile = contactItem.GetMobilenumber();
            // The landline number is preferred for both actions; for example, with an empty phone
            // and a non-empty mobile, both call and SMS use the mobile, and only when both are
            // empty is the no-number toast shown.
            if (phone.length() <= 0 && mobile.length() <= 0)
                toastShow(R.string.nophonenumber);
            else if (item.getItemId() == CMD_PHONE) {
                if (phone.length() > 0)
                    CMGlobal.getInstance().MakeCall(
                            getActivity(), phone);
                else
                    CMGlobal.getInstance().MakeCall(
                            getActivity(), mobile);
            } else if (item.getItemId() == CMD_SHORTMSG) {
                if (phone.length() > 0)
                    CMGlobal.getInstance().OpenSMSG(
                            getActivity(), phone);
                else
                    CMGlobal.getInstance().OpenSMSG(
                            getActivity(), mobile);
            }
        }
        // Returns the superclass result for every item, including the two handled here.
        return super.onContextItemSelected(item);
    }
}
