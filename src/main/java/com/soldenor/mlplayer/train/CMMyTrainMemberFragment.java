/*
 * Lists the members of one training with a local name filter, in one of two modes. The contacts
 * object requests the member list for the training id and reports back through OnUpdateDataFinish,
 * which rebuilds itemList with addToList. Every change to the search box reruns addToList on the
 * loaded contacts, keeps the names that contain the typed text, and sorts managers first. In
 * normal mode tapping another member opens that person's profile; in expert mode the tap returns
 * that member's name and id to the caller and closes the screen.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.hudong.CMPersonInfoFragment;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 学员管理界面 ; 专家搜索
 */
public class CMMyTrainMemberFragment extends BaseFragment implements View.OnClickListener, IMCommon.IMUpdateDataListener{

    /**
     * Argument key for the mode; a missing value means MODE_NORMAL.
     */
    private static final String ARGS_MODE = "ARGS_MODE";

    /**
     * Tapping a member opens their profile.
     */
    private static final int MODE_NORMAL = 0;

    /**
     * Tapping a member returns them as the chosen expert.
     */
    private static final int MODE_EXPERT = 1;

    /**
     * Created with the fragment and given this fragment as its listener, so each request result
     * arrives in OnUpdateDataFinish.
     */
    private CMContacts mContacts = new CMContacts(this);
    // 列表视图适配器
    private ContactsAdapter mAdapter = null;

    private XRecyclerView mList = null;

    // 关键字
    private EditText mName = null;

    private LinearLayout contactLinear = null;

    private String trainId = "";

    /**
     * The filtered, sorted list shown by the adapter, rebuilt in place by addToList from the
     * contacts.
     */
    List<TContactsItem> itemList = null;

    private int mode = MODE_NORMAL;

    public static CMMyTrainMemberFragment newInstance(String id) {
        CMMyTrainMemberFragment fragment = new CMMyTrainMemberFragment();

        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static CMMyTrainMemberFragment newInstanceExpert(String trainId) {
        CMMyTrainMemberFragment instance = new CMMyTrainMemberFragment();

        Bundle bundle = new Bundle();
        bundle.putString("id", trainId);
        bundle.putInt(ARGS_MODE, MODE_EXPERT);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_expert_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainId = bundle.getString("id");
            // A null id becomes an empty string so the request is always given a String.
            if (trainId == null)
                trainId = "";
            mode = bundle.getInt(ARGS_MODE, MODE_NORMAL);
        }
        setTitle(R.string.train_member);
        setLeftBack();
        setMenu(0);

        // The shared search layout is reused, so the pager, description and back button it
        // contains are hidden here.
        getView().findViewById(R.id.contentViewPagerSearch).setVisibility(View.GONE);

        contactLinear = (LinearLayout) getView().findViewById(R.id.discription);
        contactLinear.setVisibility(View.GONE);

        mEditLayout = (LinearLayout) getView().findViewById(R.id.editLayout);
        mEditLayout.findViewById(R.id.back).setVisibility(View.GONE);


        // 成员搜索关键字
        mName = (EditText) getView().findViewById(R.id.edit);
        // The filter runs on every change to the text, so no search button is needed; temp only
        // stores the latest text.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                addToList(s.toString(), 0);
            }
        });

        // 创建列表视图
        mList = (XRecyclerView) getView().findViewById(R.id.listSearch);
        mList.setVisibility(View.VISIBLE);
        // Pull-to-refresh is disabled; the whole list is loaded once by loadata and then paged.
        mList.setRefreshEnable(false);
        mAdapter = new ContactsAdapter();
        mList.setAdapter(mAdapter);
        mList.setmIXListViewListener(mAdapter);

        // Starts the request for the training's members; the rows appear when OnUpdateDataFinish
        // rebuilds itemList.
        mAdapter.loadata();
    }

    /**
     * The list is detached before the base class tears down the view, and the contacts request is
     * cancelled after it.
     */
    @Override public void onDestroyView() {
        if (mList != null) {
            unregisterForContextMenu(mList);
            mList.setAdapter(null);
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
    }


    //过滤编辑框的输入
    LinearLayout mEditLayout;
    private CharSequence temp;

    /**
     * Hides the keyboard and warns when the box holds only spaces; the filtering itself happens in
     * the text watcher.
     */
    @Override
    public void onClick(View v) {
        CMGlobal.HideIME(getActivity(), mName);

        String sName = mName.getText().toString();

        String skeyword = sName.trim();

        if (skeyword.length() == 0) {
            toastShow(R.string.search_empty);
            return;
        }

    }

    @Override
    public void OnUpdateDataFinish(int iResID) {
        cancelWait();

        if (getView() == null)
        {
            return;
        }

        // Only results 0 and 4 rebuild the list, and they rebuild it with an empty key so every
        // loaded member is shown.
        if (iResID == 0 || iResID == 4) {
            addToList("", iResID);
            mAdapter.notifyDataSetChanged();
        }

        mList.finishLoad(iResID);

        showCallbackMsg(iResID);
    }

    /**
     * Sorts larger GetIsManager values first; Collections.sort is stable, so members with equal
     * values keep the contacts order.
     */
    private Comparator<TContactsItem> mCompar = new Comparator<TContactsItem>() {
        @Override
        public int compare(TContactsItem a, TContactsItem b) {

            if(a.GetIsManager() > b.GetIsManager()){
                return -1;
            }else if(a.GetIsManager() < b.GetIsManager()){
                return 1;
            }else{
                return 0;
            }

        }
    };

    /**
     * 过滤符合条件的成员，并加入到列表里面
     *
     * @param key
     * @param iResID
     */
    private void addToList(String key, int iResID) {
        // The same list instance is reused and cleared, so the adapter never holds a stale
        // reference.
        if(itemList == null){
            itemList = new ArrayList<>();
        }
        itemList.clear();

        int count = 0;
        if (mContacts != null) {
            count = mContacts.size();
        }
        for (int i = 0; i < count; i++) {
            TContactsItem item = mContacts.get(i);
            // An empty or null key keeps every member; otherwise the match is a case-sensitive
            // substring test, so "an" keeps a name such as "Dan" but not "AN".
            if (key == null || key.equals("")) {
                itemList.add(item);
            } else {
                String name = Utils.splitFromFullname(item.GetName());
                if (name.contains(key)) {
                    itemList.add(item);
                }
            }
        }

        Collections.sort(itemList, mCompar);

        mAdapter.key = key;
        mAdapter.notifyDataSetChanged();

        // Ends any load-more state with the given result code, 0 when the call comes from the text
        // watcher.
        mList.finishLoad(iResID);
    }

    @Override
    public void OnUpdateDataProgress(int iResID) {

    }

    public static class ViewHolder extends XRecyclerView.ViewHolder
    {
        SimpleDraweeView imageView;
        TextView memberName;
        TextView identity;
        Button memberButton;

        public ViewHolder(View view){
            super(view);
            imageView = (SimpleDraweeView) WebImageCache.get(view, R.id.memberimageview);
            memberName = (TextView) WebImageCache.get(view, R.id.membername);
            identity = (TextView) WebImageCache.get(view, R.id.identity);
            memberButton = (Button) WebImageCache.get(view, R.id.memberbutton);
        }
    }

    private class ContactsAdapter extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * The current filter text; while it is not empty, hasMore reports false so paging stops
         * during a search.
         */
        public String key = null;

        /**
         * Only sends the request; the notify call at this point runs on whatever itemList already
         * holds.
         */
        public void loadata(){
            mContacts.RequestTrainList(trainId);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_groupmember, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final TContactsItem item = (TContactsItem) getItem(position);
            holder.imageView.setImageURI(Uri.parse(item.GetIcon()), getActivity());
            holder.memberName.setText(Utils.splitFromFullname(item.GetName()));

            // Values 5 and 2 are the ones shown with the group manager label, and the button stays
            // hidden in both branches.
            if (item.GetIsManager() == 5 || item.GetIsManager() == 2) {
                holder.identity.setText(getString(R.string.groupmanager));
                holder.identity.setVisibility(View.VISIBLE);
                holder.memberButton.setVisibility(View.GONE);
            } else {
                holder.identity.setVisibility(View.GONE);
                holder.memberButton.setVisibility(View.GONE);
                holder.identity.setVisibility(View.GONE);
            }

            //点击头像跳转详情页面
            if (!item.GetJid().equals(XmppConnection.getInstance().getMe())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the item up again by the captured position when the tap happens
                        // instead of using the item from bind time.
                        TContactsItem item = (TContactsItem) getItem(position);

                        if (mode == MODE_NORMAL) {
                            CMPersonInfoFragment itemFragment = CMPersonInfoFragment.newInstance(item.GetJid(), false, null);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(itemFragment);
                        } else if (mode == MODE_EXPERT) {
                            // The chosen expert goes back as a Bundle under the "name" extra, with
                            // expertName and expertId keys.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("expertName", Utils.splitFromFullname(item.GetName()));
                            bundle.putString("expertId", item.GetID());
                            intent.putExtra("name", bundle);
                            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            if (itemList != null) {
                return itemList.size();
            }
            return 0;
        }

        /**
         * Returns null before the first filter pass has created itemList.
         */
        public Object getItem(int position) {
            if(itemList == null){
                return null;
            }
            return itemList.get(position);
        }

        @Override
        public void onRefresh() {
            // Ends the refresh state at once because pull-to-refresh does nothing here.
            mList.finishLoad(0);
        }

        @Override
        public void onLoadMore() {
            // The wait indicator is shown only when the contacts object actually sent a request
            // for the next page.
            boolean hasRequest = mContacts.RequestMore();
            if(hasRequest){
                startWait();
            }
        }

        @Override
        public boolean hasMore() {
            // Paging needs loaded contacts that are not at the end and no active filter text.
            return mContacts != null && !mContacts.IsEnd() && TextUtils.isEmpty(key);
        }
    }

}
