/*
 * Shows group admin messages (join requests and invitations) in a list, newest first, and lets the
 * user accept or refuse each one. The fragment registers as the listener of the shared
 * CMAdminMessageList and rebuilds the adapter's sorted snapshot whenever that list finishes
 * loading. Accepting goes through a TGroupInfoItem request whose result returns to
 * MyAdapter.OnUpdateDataFinish, which saves the new status and toasts the outcome. Refusing sends
 * its request with no listener and marks the message at once.
 */
package com.soldenor.mlplayer.hudong;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CMAdminMessageFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {


    /**
     * Orders messages by timestamp, newest first, with null entries after all non-null ones.
     */
    public static class CompareCMMessage implements Comparator<AdminMsg> {

        @Override
        public int compare(AdminMsg e1, AdminMsg e2) {

            if (e1 != null && e2 != null) {

                // A later timestamp returns -1, so it sorts earlier; messages at 10:05 and 10:00
                // come out as 10:05, then 10:00.
                if (e1.msg.timestamp.after(e2.msg.timestamp)) {
                    return -1;
                } else if (e1.msg.timestamp.before(e2.msg.timestamp)) {
                    return 1;
                } else {
                    return 0;
                }

            } else {
                // Non-null before null; when both are null the method falls through to 0.
                if (e1 != null && e2 == null) {
                    return -1;
                } else if (e1 == null && e2 != null) {
                    return 1;
                }
            }

            return 0;
        }
    }

    /**
     * The stored position is read back when the list is cleared, to remove this entry from
     * CMChatList.
     */
    public static CMAdminMessageFragment newInstance(int position) {
        CMAdminMessageFragment fragment = new CMAdminMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Pairs a message with its index in CMAdminMessageList at the moment the snapshot was taken.
     */
    public static class AdminMsg {
        int id;
        CMMessage msg;
    }

    CMAdminMessageList messageList;
    private RecyclerView recyclerView;
    private MyAdapter adapter;


    /**
     * Holds a sorted copy of CMAdminMessageList and also receives the result of accept requests
     * sent through mGItem.
     */
    public class MyAdapter extends RecyclerView.Adapter<ContentHolder> implements IMCommon.IMUpdateDataListener {


        /**
         * The message whose accept request is in flight; set on a judge click and read when the
         * result arrives.
         */
        private AdminMessage currMsg = null;
        /**
         * Shared by the judge and refuse buttons; each button's tag holds the AdminMessage it was
         * bound to.
         */
        private View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdminMessage admin = (AdminMessage) v.getTag();
                int id = v.getId();
                String str;
                // Judge path: any earlier request is cancelled so only one result comes back to
                // this adapter.
                if (id == R.id.judge) {
                    boolean f = false;
                    str = null;
                    currMsg = admin;
                    if (mGItem != null) {
                        mGItem.Cancel();
                    }
                    mGItem = new TGroupInfoItem();
                    mGItem.SetListener(MyAdapter.this, null);
                    mGItem.SetID(admin.roomid);
                    // Type 100 requests entry with the message key, or an empty password when
                    // there is none; type 101 accepts the sender's application.
                    if (admin.no == 100) {
                        str = getString(R.string.group_fail);
                        String pwd;
                        if (admin.key != null) {
                            pwd = admin.key;
                        } else {
                            pwd = "";
                        }
                        f = mGItem.RequestEnterGroup(pwd);

                    } else if (admin.no == 101) {
                        str = getString(R.string.addgroup_fail);
                        f = mGItem.AcceptUserApply(admin.fromid);

                    }

                    // If the request could not be sent, the failure text is shown and no wait
                    // starts. Buttons are bound only for types 100 and 101, so str is always set
                    // here.
                    if (!f && str != null) {

                        toastShow(str);

                        return;
                    }
                    startWait();

                    // Blocks a second tap until the row is rebound, where the buttons are hidden
                    // once status is no longer 0.
                    v.setClickable(false);
                } else {
                    // Refuse path: no listener is set, so no result comes back, and status 3 is
                    // saved at once without waiting.
                    mGItem = new TGroupInfoItem();
                    mGItem.SetListener(null, null);
                    mGItem.SetID(admin.roomid);
                    if (admin.no == 101) {
                        mGItem.RefuseUserApply(admin.fromid, "");
                    }
                    if (admin != null) {
                        admin.status = 3;
                        admin.Save();
                    }
                }
                MyAdapter.this.notifyDataSetChanged();

            }
        };
        /**
         * Rebuilt from CMAdminMessageList by the constructor and reload, and emptied by clear.
         */
        private List<AdminMsg> msgList = null;

        /**
         * Reads messageList, so it must be built after onActivityCreated has assigned it.
         */
        public MyAdapter() {

            msgList = new ArrayList<>();
            int count = messageList.GetItemCount();
            for (int i = 0; i < count; i++) {
                AdminMsg amsg = new AdminMsg();
                amsg.id = i;
                amsg.msg = messageList.GetItemMsg(i);
                msgList.add(amsg);
            }

            // Sorting changes the order; each entry's id still holds its index in
            // CMAdminMessageList.
            Collections.sort(msgList, new CompareCMMessage());

        }

        @Override
        public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View item = layoutInflater.inflate(R.layout.li_groupverify, parent, false);
            return new ContentHolder(item);
        }

        @Override
        public void onBindViewHolder(ContentHolder holder, int position) {

            AdminMsg amsg = getItem(position);
            AdminMessage msg = amsg.msg.admin;
            // Refreshes the message before its fields are read, so a status saved elsewhere is
            // shown.
            msg.Refresh();

            String info = CMAdminMessageList.getMessageContent(msg, getActivity());
            if (msg.fromname != null && msg.fromname.length() != 0) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(msg.fromname);
            } else {
                holder.name.setVisibility(View.GONE);
            }
            holder.desc.setText(Html.fromHtml(info != null ? info : ""));
            holder.verifyInfo.setVisibility(View.VISIBLE);
            // An empty reason is shown as "nothing" only for type 101; other types hide the line.
            if (msg.reason == null || msg.reason.equals("")) {
                if (msg.no == 101) {

                    holder.verifyInfo.setText(getActivity().getString(R.string.msg_reason) + ":" + getString(R.string.nothing));

                } else {
                    holder.verifyInfo.setVisibility(View.GONE);
                }

            } else {
                holder.verifyInfo.setText(getActivity().getString(R.string.msg_reason) + ":" + msg.reason);

            }
            // Maps status to the result text: 2 accepted, 3 turned, 1 blank, 0 left as is.
            switch (msg.status) {

                case 0:
                    break;
                case 1:
                    holder.judgeInfo.setText("");
                    break;
                case 2:
                    holder.judgeInfo.setText(getActivity().getString(R.string.accepted));

                    break;
                case 3:

                    holder.judgeInfo.setText(getActivity().getString(R.string.turned));

                    break;
                default:
                    break;
            }

            // Types other than 100 and 101 never show result text.
            if (msg.no != 100 && msg.no != 101) {
                holder.judgeInfo.setText("");

            }
            // Buttons appear only for an unanswered (status 0) request of type 100 or 101;
            // otherwise the result text shows instead.
            if ((msg.no == 100 || msg.no == 101) && msg.status == 0) {
                holder.judge.setVisibility(View.VISIBLE);
                holder.refuse.setVisibility(View.VISIBLE);

                holder.judgeInfo.setVisibility(View.GONE);

                holder.judge.setTag(msg);
                holder.judge.setOnClickListener(listener);
                holder.refuse.setTag(msg);
                holder.refuse.setOnClickListener(listener);
            } else {
                holder.judge.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.judgeInfo.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }

        public AdminMsg getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clear() {

            if (msgList != null) {
                msgList.clear();
            }
        }

        /**
         * Same build as the constructor. It is called after a load finishes, so the rows follow
         * the list's current contents and order.
         */
        private void reload() {
            msgList.clear();
            int count = messageList.GetItemCount();
            for (int i = 0; i < count; i++) {
                AdminMsg amsg = new AdminMsg();
                amsg.id = i;
                amsg.msg = messageList.GetItemMsg(i);
                msgList.add(amsg);
            }
            Collections.sort(msgList, new CompareCMMessage());
        }

        @Override
        public void OnUpdateDataFinish(int e) {
            // A result can arrive after the view is gone; nothing is touched then.
            if (getView() == null) {
                return;
            }

            cancelWait();
            if (e == 0) {
                if (currMsg != null) {
                    currMsg.status = 2;
                    currMsg.Save();
                }

                if (currMsg.no == 101) {
                    toastStr = getString(R.string.group_success);
                } else if (currMsg.no == 100) {
                    toastStr = getString(R.string.addgroup_success);
                }
                currMsg = null;
                notifyDataSetChanged();

                // Asks the CMMyGroup singleton to reload, since an accepted request can change the
                // user's groups.
                CMMyGroup.getInstance().setShouldBeRefresh(true);

            } else if (e == -26) {
                if (currMsg != null) {
                    currMsg.status = 1;
                    currMsg.Save();
                }

                toastStr = getString(R.string.groupinexistence);
                notifyDataSetChanged();
            }
            showCallbackMsg(e);


        }

        @Override
        public void OnUpdateDataProgress(int nLen) {
        }


    }

    /**
     * Caches the row's views so binding does not search for them again.
     */
    public static class ContentHolder extends RecyclerView.ViewHolder {
        TextView name;
        Button judge;
        TextView desc;
        TextView verifyInfo;
        TextView judgeInfo;
        Button refuse;

        public ContentHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            judge = itemView.findViewById(R.id.judge);
            verifyInfo = itemView.findViewById(R.id.verifyinfo);
            judgeInfo = itemView.findViewById(R.id.judgeInfo);
            desc = itemView.findViewById(R.id.desc);
            refuse = itemView.findViewById(R.id.refuse);

        }
    }

    /* 函数
    # 启动事件
    # @param savedInstanceState    保存的事例状态
    */
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the listener is registered before Load, and the adapter is built
        // only after messageList is assigned.
        super.onActivityCreated(savedInstanceState);

        this.setTitle(R.string.adminmessage);
        setLeftBack();
        setMenu(R.menu.menu_clear);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.clear_adminmsg)
                        .setPositiveButton(R.string.empty, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored messages and the adapter's copy, then shows
                                // the empty layout when no rows are left.
                                messageList.Clear();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                if (adapter.getItemCount() == 0) {
                                    getEmptyLayout(EmptyType.Empty).setVisibility(View.VISIBLE);
                                } else {
                                    getEmptyLayout(EmptyType.Empty).setVisibility(View.GONE);
                                }
                                // Removes this entry from the chat list at the position passed to
                                // newInstance.
                                CMChatList.getInstance().remove(getArguments().getInt("position"));
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                return true;
            }
        });
        messageList = CMAdminMessageList.getInstance();
        messageList.SetListener(this);

        // Load is called only once per list. A true result starts the wait, which the fragment's
        // OnUpdateDataFinish cancels.
        if (!messageList.isLoaded()) {
            if (messageList.Load()) {
                startWait();
            }
        }


        recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, true, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        getView().post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /* 函数
    # 创建视图
    # @param inflater    布局管理器
    # @param container 视图容器
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_group_verifying, container, false);
        return view;

    }

    @Override
    public void OnUpdateDataProgress(int nLen) {

    }

    @Override
    public void OnUpdateDataFinish(int e) {

        // Load results can arrive after the fragment is detached; nothing is touched then.
        if (getActivity() == null) {
            return;
        }

        cancelWait();

        if (adapter != null) {
            // Rebuilds the snapshot from the freshly loaded list before redrawing.
            adapter.reload();
            adapter.notifyDataSetChanged();
        }


    }
    /**
     * The in-flight group request, shared by clicks; the judge path replaces it, and it is
     * cancelled when the view is destroyed.
     */
    TGroupInfoItem mGItem;

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending request from calling back into the adapter after the view is
        // gone.
        if (mGItem != null) {
            mGItem.Cancel();
        }
        mGItem = null;
        super.onDestroyView();
    }

    /* 函数
    # 销毁
    */
    @Override
    public void onDestroy() {
        if (messageList != null) {
            // Unregisters from the shared list, so loads finishing later do not call this
            // fragment.
            messageList.SetListener(null);
            messageList = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {

        // Turns messageList's flag on while the fragment is resumed; onPause turns it off again.
        messageList.setFlag(true);
        if (adapter != null) {
            // Redraws so changes made while paused show up; onBindViewHolder refreshes each
            // message.
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        messageList.setFlag(false);
        super.onPause();
    }


}
