/*
 * Lists push messages from the shared CMPushMsg store in a pull-to-refresh recycler view, adding a
 * footer row once every message is loaded. Refresh reloads from the database and load-more pages
 * further; the store reports back through the adapter's OnUpdateDataFinish, which ends loading and
 * shows the clear menu only while messages exist. Tapping a row marks it read and either runs its
 * command or redraws the list. A long-press records the row position that the context menu's
 * delete then removes, and clearing all goes through a confirmation dialog.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPushItem;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.Date;

public class CMPushMsgFragment extends BaseFragment {
    
    private static final int CMD_SET=1;
    /**
     * Item id used both when adding the delete entry to the context menu and when matching the
     * selected item.
     */
    private static final int CMD_DEL=2;
    
    private PushMsgAdapter mPushMsgAdapter = null;
    private XRecyclerView mlistView = null;
    
    /**
     * The title is stored under "title"; onActivityCreated uses the message_box string when it is
     * empty.
     */
    public static CMPushMsgFragment newInstance(String title) {
        CMPushMsgFragment fragment = new CMPushMsgFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_list, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(TextUtils.isEmpty(getArguments().getString("title"))? getString(R.string.message_box) : getArguments().getString("title"));
        setLeftBack();
        // Starts with no menu; OnUpdateDataFinish switches it on or off to match the store's size.
        setMenu(0);
        // The adapter is kept across view recreation, because onDestroyView only detaches it from
        // the list.
        if(mPushMsgAdapter == null) {
            mPushMsgAdapter = new PushMsgAdapter();
        }
        getEmptyLayout(EmptyType.Empty);
        
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setAdapter(mPushMsgAdapter);
        mlistView.setmIXListViewListener(mPushMsgAdapter);
        // The first refresh is posted so it runs after the list view is laid out.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });

        // Any menu item opens the confirmation, and only the positive button clears the store's
        // cache.
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.clear_pushmsg)
                        .setPositiveButton(R.string.empty, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            CMPushMsg.GetInstance().ClearCache();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                return true;
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(mPushMsgAdapter != null)
            mPushMsgAdapter.notifyDataSetChanged();
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Detaches the adapter and drops the list reference; OnUpdateDataFinish checks getView first,
     * so it does not use the list after this.
     */
    @Override
    public void onDestroyView() {
        if(mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        super.onDestroyView();
    }

    /**
     * Every content row registers the fragment as its context-menu listener, so each row offers
     * one delete entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, CMD_DEL, 0, R.string.delete);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == CMD_DEL) {
            // The position comes from the most recent long-press on a row.
            int position = mPushMsgAdapter.position;
            CMPushMsg.GetInstance().RemoveItem(position);
        }
        return super.onContextItemSelected(item);
    }


    /**
     * An inner class so it can reach the fragment's view, list and menu when the store reports
     * back.
     */
    public class PushMsgAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener, IMCommon.IMUpdateDataListener {


        public static final int TYPE_VIEW_CONTENT = 10;
        public static final int TYPE_VIEW_FOOT = 11;


        /**
         * The shared store; the constructor makes this adapter its listener.
         */
        CMPushMsg mContenthandler = null;

        // Position of the last long-pressed item, used by the context menu
        int position = -1;

        public PushMsgAdapter() {
            mContenthandler = CMPushMsg.GetInstance();
            mContenthandler.SetListener(this);
        }

        // A footer row is appended once all messages are loaded
        @Override
        public int getItemCount() {
            if(mContenthandler == null)
                return 0;
            int count = mContenthandler.size();
            return  count > 0 && !hasMore() ? count + 1 : count;
        }

        /**
         * Returns null for the footer position and passes each fetched item to the store's Refresh
         * before returning it.
         */
        public TPushItem getItem(int index) {

            if(index == getItemCount() - 1 && !hasMore())
                return null;

            TPushItem item = mContenthandler.get(index);
            mContenthandler.Refresh(item);
            return item;
        }

        @Override
        public int getItemViewType(int position) {

            // Uses the same footer test as getItemCount and getItem, so the last row is the footer
            // only when nothing more can load.
            if(position == getItemCount() - 1 && !hasMore())
                return TYPE_VIEW_FOOT;
            else
                return TYPE_VIEW_CONTENT;
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if(viewType == TYPE_VIEW_CONTENT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_pushmsg, parent, false);
                return new ContentViewHolder(view, onItemClickListener, onItemLongClickListener);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_pushmsg_foot, parent, false);
                return new FootViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {

            // Footer rows are not bound here; their text comes from the layout.
            if(holder instanceof  ContentViewHolder) {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                TPushItem item = getItem(position);
                contentViewHolder.textMsg.setText(item.GetMsg());
                contentViewHolder.textRead.setSelected(item.GetIsRead());
                // The publish date string is read as a count of milliseconds for Date.
                Date date = new Date(Long.parseLong(item.GetPubDate()));
                contentViewHolder.textDate.setText(Utils.timeShowCompareNowMain(date, holder.itemView.getContext()));
            }
        }

        @Override
        public void onRefresh() {
            mContenthandler.LoadFromDB();
        }

        @Override
        public void onLoadMore() {
            mContenthandler.LoadMore();
        }

        @Override
        public boolean hasMore() {
            return ! mContenthandler.IsEnd();
        }

        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Marks the message read both on the item and in the store. A non-empty cmdtype
                // that does not contain "sms" is handed to PushMessageUtils; otherwise the list is
                // redrawn so the read indicator updates.
                TPushItem item = mContenthandler.get(position);
                item.SetIsRead(true);
                CMPushMsg.GetInstance().SetMsgRead(item.GetID());
                Bundle bundle = PushMessageUtils.GetBundle(item);
                String cmd = bundle.getString("cmdtype");
                if (!TextUtils.isEmpty(cmd) && !cmd.contains("sms")) {
                    PushMessageUtils.HandleCommand(bundle, getActivity());
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        XRecyclerView.OnItemLongClickListener onItemLongClickListener = new XRecyclerView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {
                // Stored for onContextItemSelected, which deletes the message at this position.
                PushMsgAdapter.this.position = position;
            }
        };


        @Override
        public void OnUpdateDataFinish(int result) {
            if(getView() == null)
                return;
            mlistView.finishLoad(result);
            if(mContenthandler.size() == 0) {
                setMenu(0);
            }
            else {
                setMenu(R.menu.menu_clear);
            }

        }

        @Override
        public void OnUpdateDataProgress(int i) {

        }
    }

    /**
     * Sets itself as the row's click and long-click listener, keeping the adapter's two listeners
     * in fields of the XRecyclerView.ViewHolder base class.
     */
    public class ContentViewHolder extends XRecyclerView.ViewHolder {

        TextView textRead;
        TextView textDate;
        TextView textMsg;


        public ContentViewHolder(View itemView,
                                 XRecyclerView.OnItemClickListener onItemClickListener,
                                 XRecyclerView.OnItemLongClickListener onItemLongClickListener) {
            super(itemView);
            textRead = (TextView) itemView.findViewById(R.id.unRead);
            textDate = (TextView) itemView.findViewById(R.id.textDate);
            textMsg = (TextView) itemView.findViewById(R.id.textMsg);

            // Hooks the row into the fragment's onCreateContextMenu, which is why this holder is
            // an inner class.
            itemView.setOnCreateContextMenuListener(CMPushMsgFragment.this);

            this.onItemClickListener = onItemClickListener;
            this.onItemLongClickListener = onItemLongClickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


    }

    /**
     * The footer layout's root is itself a TextView, so the whole item view is cast to one.
     */
    public static class FootViewHolder extends XRecyclerView.ViewHolder {

        TextView footTxt = null;

        public FootViewHolder(View itemView) {
            super(itemView);
            footTxt = (TextView) itemView;
        }
    }
}
