package com.soldenor.mlplayer.hudong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

public class CMChatListFragment extends PageFragment implements CMChatList.IMChatListListener, BaseActivity.OnFragmentResultListener {
    CMChatList mChatList = null;
    MyListAdapter mAdapter = null;
    XRecyclerView mListView = null;
    float xScale = 0.0f;
    TextView textView = null;
    private int mode = 0;// 全局搜索和上下文搜索的切换标示,0代表全局,1代表上下文,用于区分搜索结果节点的点击事件

    public CMChatListFragment() {
    }

    public static CMChatListFragment newInstance() {
        CMChatListFragment fragment = new CMChatListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_interactivelist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getParentFragment().getArguments() != null) {
            mode = getParentFragment().getArguments().getInt("mode");
        }
        mListView = (XRecyclerView) getView().findViewById(R.id.list);
        textView = (TextView) getView().findViewById(R.id.browser_nullp);

        if (mode == 0) {
            textView.setText(R.string.chat_nothing);
        } else {
            textView.setText(R.string.chat_nothing1);
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_chatempty_fg, 0, 0);

        if (mAdapter == null) {
            mAdapter = new MyListAdapter();
        }
        mListView.removeItemDecoration();
        mListView.setAdapter(mAdapter);

        mListView.setmIXListViewListener(mAdapter);

        if (mChatList == null)
            mChatList = CMChatList.getInstance();
        mChatList.SetListener(this);

        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    mListView.refreshData();
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {

            case 0:
                int p = mAdapter.position - 1;
                mChatList.remove(p);
                mAdapter.notifyItemRemoved(p + 1);
                return false;

            default:
                return false;

        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // 刷新界面
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mChatList != null)
            mChatList.SetListener(null);
        super.onDestroy();
    }

    @Override
    public void onLoaded(int nRetCode) {
        if (getView() == null) return;
        cancelWait();
        mListView.finishLoad(nRetCode);
        if (mAdapter.getItemCount() == 1)    // after adding the offset
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);
        if (!mChatList.isConnected) {
            textView.setText(R.string.networkerr);
        } else {
            textView.setText(R.string.chat_nothing);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageChanged(int position) {
        if (getView() == null) return;
        cancelWait();
        if (getActivity() instanceof CMMainUI) {
            ((CMMainUI) getActivity()).updateInfoCount();
        }
        mListView.finishLoad(position);
        if (mAdapter.getItemCount() == 1)  //after adding the offset
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);
    }

    @Override
    protected void onSelected() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getItemCount() == 1)
                textView.setVisibility(View.VISIBLE);
            if (getActivity() instanceof CMMainUI) {
                ((CMMainUI) getActivity()).updateInfoCount();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof CMMainUI) {
            ((CMMainUI) getActivity()).setInfoListener();
        }
        if (mListView != null) {
            unregisterForContextMenu(mListView);
            mListView.setAdapter(null);
            mListView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getParentFragment() != null && getParentFragment() instanceof CMInteractiveFragment) {
                ((CMInteractiveFragment) getParentFragment()).currentInnerFragment = this;
            }
        }
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
        if (mListView != null && mAdapter.getItemCount() > 0)
            mListView.smoothScrollToPosition(0);
    }

    public class MyListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public static final int VIEW_TYPE_CONTENT = 1;
        public static final int VIEW_TYPE_HEAD = 2;
        private XRecyclerView.OnItemClickListener onItemClickListener = null;
        private XRecyclerView.OnItemLongClickListener onItemLongClickListener = null;

        public int position = -1;
        EditText editText = null;

        public MyListAdapter() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    CMChat session = (CMChat) mAdapter.getItem(position - 1);
                    if (session == null) {
                        return;
                    }
                    if (mode == 0) { // 全局搜索
                        if (session.isAdminChat()) {// 管理消息
                            // 启动管理消息列表
                            CMAdminMessageFragment fragment = CMAdminMessageFragment.newInstance(position - 1);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        } else if (session.trainId != null && session.trainId.length() != 0) {//培训聊天
                            // 启动培训详情
                            CMMyTrainTabStripFragment fragment = CMMyTrainTabStripFragment.newInstance(session.trainId, 1, true);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        } else if (session.isGroupChat()) {// 群聊
                            // 启动聊天
                            CMChatFragment fragment = CMChatFragment.newInstance(1, null, new RoomInfoWrap(session));
                            ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 10, CMChatListFragment.this);
                        } else {// 单聊
                            // 启动聊天
                            CMChatFragment fragment = CMChatFragment.newInstance(0, session.to.jid, null);
                            ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 10, CMChatListFragment.this);
                        }
                    } else {// 上下文搜索
                        if (session.isAdminChat()) return; // 上下文搜索不支持管理消息

                        Bundle bundle = getParentFragment().getArguments();
                        // 分享内容
                        String desc;
                        boolean qaImage = bundle.containsKey("qaimage");
                        String url = bundle.getString("image");
                        if (bundle.containsKey("desc")) {
                            desc = bundle.getString("desc");
                        } else {
                            desc = bundle.getString("question");
                        }
                        // 标题
                        String title;
                        if (bundle.containsKey("title")) {
                            title = bundle.getString("title");
                        } else {
                            title = getString(R.string.qadetail, bundle.getString("name"));
                        }
                        editText = DialogUtils.createShareDialog(getActivity(),
                                url,
                                qaImage ? R.drawable.image_chatqashare_fg : R.drawable.image_default_1and1,
                                title,
                                qaImage ? desc : null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (editText == null) return;

                                        if (session.trainId != null && session.trainId.length() != 0) {
                                            if (session.isLoaded()) {// 加载本地聊天内容
                                                // 直接分享
                                                session.SendShareMessage(bundle);
                                                toastShow(R.string.share_success);
                                                finish();
                                            }
                                        } else {// 只能转发,不能直接分享
                                            if (session.isGroupChat()) {// 群聊
                                                CMChatFragment fragment = CMChatFragment.newInstance(1, null, new RoomInfoWrap(session));
                                                Bundle arguments = fragment.getArguments();
                                                arguments.putAll(getParentFragment().getArguments());
                                                arguments.putString("content", !editText.getText().toString().equalsIgnoreCase("") && editText.getText() != null
                                                        ? editText.getText().toString() : "");
                                                arguments.putInt("mode", 1);
                                                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                                finish();
                                            } else {// 单聊
                                                CMChatFragment fragment = CMChatFragment.newInstance(0, session.to.jid, null);
                                                Bundle arguments = fragment.getArguments();
                                                arguments.putAll(getParentFragment().getArguments());
                                                arguments.putString("content", !editText.getText().toString().equalsIgnoreCase("") && editText.getText() != null
                                                        ? editText.getText().toString() : "");
                                                arguments.putInt("mode", 0);
                                                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                                finish();
                                            }
                                        }
                                    }
                                },
                                null);
                    }
                }
            };

            onItemLongClickListener = new XRecyclerView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    MyListAdapter.this.position = position;
                }
            };
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_CONTENT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_chat, parent, false);
                return new ContentHolder(view, onItemClickListener, onItemLongClickListener);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_interactive_search_top, mListView, false);
                return new HeadHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContentHolder) {
                ContentHolder holder1 = (ContentHolder) holder;
                CMChat session = (CMChat) getItem(position - 1);

                session.updateMe();
                CMUser user = CMUserList.getInstance().getItem(session.to.jid);
                if (user != null) {
                    session.to = user;
                }

                holder1.textView.setText(Utils.splitFromFullname(session.to.name));
                holder1.imageView.getHierarchy().setPlaceholderImage(
                        getActivity().getResources().getDrawable(session.isGroupChat() ? R.drawable.image_defgroup_fg :
                                session.isAdminChat() ? R.drawable.image_chatadmin_fg : R.drawable.image_defuser_fg),
                        ScalingUtils.ScaleType.FIT_CENTER);
                holder1.imageView.setImageURI(Uri.parse(session.to.portrait), getActivity());

                if (session.count != 0) {
                    if (session.count > 99) {
                        holder1.button.setText(R.string.largenum);
                    } else {
                        holder1.button.setText("" + session.count);
                    }
                    holder1.button.setVisibility(View.VISIBLE);
                } else {
                    holder1.button.setVisibility(View.GONE);
                }
                holder1.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder1.showTime.setText("");
                String preparedMsg = session.preparedMsg;
                if (preparedMsg != null && !preparedMsg.equals("")) {
                    holder1.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_prepmsg, 0, 0, 0);

                    holder1.content.setText(FaceUtils.getInstance(getActivity()).addSpan(getActivity(), preparedMsg,
                            (int) holder1.content.getTextSize()));
                } else if (session.GetItemCount() != 0) {
                    CMMessage message = session.GetItem(session.GetItemCount() - 1);
                    holder1.showTime.setText(Utils.timeShowCompareNowMain(message.timestamp, getActivity()));
                    String content = "";
                    if (session.isAdminChat()) {
                        content = CMAdminMessageList.getMessageContent(message.admin, getActivity());
                    } else if (message.body != null && !message.body.equals(""))
                        content = message.body;
                    else if (message.share != null)
                        content = message.share.title;
                    else if (message.send != null) {
                        content = getString(R.string.showimage);
                    } else if (message.shareQA != null) {
                        content = getString(R.string.qadetail, message.shareQA.questioner);
                    }
                    if (session.isAdminChat()) {
                        holder1.content.setText(Html.fromHtml(null == content ? "" : content));
                    } else {
                        holder1.content.setText(FaceUtils.getInstance(getActivity()).addSpan(getActivity(), content,
                                (int) holder1.content.getTextSize()));
                    }
                } else {
                    holder1.content.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            if (mChatList == null) return 1;
            return mChatList.GetItemCount() + 1; //for offset
        }

        public Object getItem(int position) {
            return mChatList.GetItem(position);
        }

        @Override
        public void onRefresh() {   // pull refresh
            if (!mChatList.Load())
                mListView.finishLoad(0);
            if (mAdapter.getItemCount() == 1)
                textView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadMore() {
            mChatList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !mChatList.IsEnd();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return VIEW_TYPE_HEAD; // 添加偏移量
            else return VIEW_TYPE_CONTENT;
        }

        public class ContentHolder extends XRecyclerView.ViewHolder {
            TextView textView;
            SimpleDraweeView imageView;
            TextView showTime;
            TextView content;
            TextView button;

            public ContentHolder(View root, final XRecyclerView.OnItemClickListener onItemClickListener, final XRecyclerView.OnItemLongClickListener onItemLongClickListener) {
                super(root);
                textView = (TextView) root.findViewById(R.id.textview);
                imageView = (SimpleDraweeView) root.findViewById(R.id.defaultimage);
                showTime = (TextView) root.findViewById(R.id.showtime);
                content = (TextView) root.findViewById(R.id.content);
                button = (TextView) root.findViewById(R.id.sessionnum);

                if (mode == 0)
                    root.setOnCreateContextMenuListener(CMChatListFragment.this);
                this.onItemClickListener = onItemClickListener;
                this.onItemLongClickListener = onItemLongClickListener;
                root.setOnClickListener(this);
                root.setOnLongClickListener(this);
            }
        }

        public class HeadHolder extends XRecyclerView.ViewHolder {
            LinearLayout layout = null;

            public HeadHolder(View root) {
                super(root);
                layout = (LinearLayout) root.findViewById(R.id.messageSearch);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CMInteractiveFragment) getParentFragment()).goSearchAnim(new BaseActivity.OnSearchClick() {
                            @Override
                            public void searchClick() {// 搜索点击事件
                                if (mode == 0) {// 全局搜索
                                    // 入栈切屏
                                    CMInteractiveSearchFragment fragment = CMInteractiveSearchFragment.newInstance(0, null);
                                    ((BaseActivity) getActivity()).PushFragmentToDialogs(fragment);
                                } else {// 上下文搜索
                                    CMInteractiveSearchFragment fragment = CMInteractiveSearchFragment.newInstance(1, getParentFragment().getArguments());
                                    ((BaseActivity) getActivity()).startFragmentForResultToDialogs(fragment, 1, (CMInteractiveFragment) getParentFragment());
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
