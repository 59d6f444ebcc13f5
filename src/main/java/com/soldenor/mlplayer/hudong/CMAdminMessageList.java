/*
 * Wraps the chat with the admin account as one shared instance: it loads that chat's messages and
 * turns each newly added admin message into a callback on the main thread. It registers itself as
 * the chat's listener. onChatLoaded and onMessageChanged do no work themselves; they post Messages
 * to MyHandler, where what is 0 for "loaded" or the admin message's number for an added message.
 * handleMessage dispatches on that number to the listener set through the matching setter, or for
 * 201 asks a TGroupInfoItem to enter the room. Static helpers map the same numbers to display text
 * and to local chat and group-list updates.
 */
package com.soldenor.mlplayer.hudong;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class CMAdminMessageList implements CMChat.IMChatListener {

    // single instance
    private static CMAdminMessageList pTHIS = null;

    private IMInviteListener mInviteListener = null;
    private IMApplyListener mApplyListener = null;
    private IMNotifyGroupCreated mNotifyGroupCreated = null;
    private IMNotifyApply mNotifyApply = null;
    private IMNotifyKicked mNotifyKicked = null;
    /**
     * Receives OnUpdateDataFinish(0) once the wrapped chat reports it has loaded.
     */
    private IMCommon.IMUpdateDataListener m_pListener1 = null;

    /**
     * Null until Load or setChat runs, and set back to null by Close; the delegating methods below
     * dereference it without a check, so they need one of those calls first.
     */
    private CMChat mChat = null;

    private final MyHandler mHandler;

    public static CMAdminMessageList getInstance() {
        if (pTHIS == null) {
            pTHIS = new CMAdminMessageList();
        }
        return pTHIS;
    }

    private CMAdminMessageList() {
        // The handler is bound to the main looper whatever thread builds the instance, so every
        // listener callback runs on the UI thread.
        mHandler = new MyHandler(Looper.getMainLooper(), this);


    }

    /**
     * On the first call, looks up or creates the admin chat through CMChatList, using
     * XmppConnection's admin identity, and subscribes to it. Later calls reuse that chat and only
     * reload it. The result is whatever CMChat.Load returns.
     */
    public boolean Load() {

        if (mChat == null) {
            mChat = CMChatList.getInstance().getOrCreateChat(XmppConnection.getInstance().getAdmin());
            mChat.addChatListener(this);
        }

        return mChat.Load();

    }

    public void setChat(CMChat cmchat) {
        // Close detaches this listener from the previous chat, so its events stop reaching the
        // handler before the new chat is attached.
        if (this.mChat != null) {
            Close();
        }
        mChat = cmchat;
        this.mChat.addChatListener(this);

    }

    /**
     * False before Load or setChat, and again after Close.
     */
    public boolean isLoaded() {
        if (mChat == null) {
            return false;
        }
        return mChat.isLoaded();

    }


    public void Clear() {
        mChat.Clear();
    }

    public void Close() {
        if (mChat != null) {
            mChat.removeChatListener(this);
            // After this, the next Load looks up the admin chat again and re-subscribes.
            mChat = null;
        }
    }

    public void setFlag(boolean f) {
        mChat.setFlag(f);
    }


    public void setInviteListener(IMInviteListener listener) {
        mInviteListener = listener;
    }

    public void setApplyListener(IMApplyListener listener) {
        mApplyListener = listener;
    }

    public void setNotifyGroupCreated(IMNotifyGroupCreated listener) {
        mNotifyGroupCreated = listener;
    }

    public void setNotifyApply(IMNotifyApply listener) {
        mNotifyApply = listener;
    }

    public void setNotifyKicked(IMNotifyKicked listener) {
        mNotifyKicked = listener;
    }

    public void SetListener(IMCommon.IMUpdateDataListener listener) {
        m_pListener1 = listener;
    }

    /**
     * This and the following accessors delegate straight to mChat.
     */
    public int GetItemCount() {
        return mChat.GetItemCount();
    }


    /**
     * Returns only the admin payload of the CMMessage at pos; GetItemMsg returns the whole
     * message.
     */
    public AdminMessage GetItem(int pos) {
        CMMessage cmmsg = mChat.GetItem(pos);

        return cmmsg.admin;
    }

    public CMMessage GetItemMsg(int pos) {

        return mChat.GetItem(pos);
    }

    public boolean IsEnd() {
        return mChat.IsEnd();
    }

    public boolean RequestMore() {
        return mChat.RequestMore();
    }

    public void Cancel() {
        mChat.Cancel();

    }

    @Override
    public void onChatLoaded() {
        // Message code 0 marks "loaded" and is relayed to m_pListener1 on the main thread.
        Message m = mHandler.obtainMessage(0);
        mHandler.sendMessage(m);
    }

    @Override
    public void onMessageChanged(CMChat.MsgType type, List<CMMessage> vector) {

        // Only Add events are forwarded; other change types are ignored. Each new message is
        // posted separately, with what set to its admin number and obj to its AdminMessage, so
        // handleMessage can route on that number.
        if (type == CMChat.MsgType.Add) {
            for (CMMessage v : vector) {
                Message m1 = mHandler.obtainMessage(v.admin.no, v.admin);
                mHandler.sendMessage(m1);
            }

        }

    }

    /**
     * handleMessage feeds each interface the AdminMessage whose number it routes there: invitation
     * 100, apply 101, group created 200, kicked 203, and notify apply 204 and 206.
     */
    public interface IMInviteListener {
        void onInvited(AdminMessage msg);
    }

    public interface IMApplyListener {
        void onApply(AdminMessage msg);
    }

    public interface IMNotifyGroupCreated {
        void onGroupCreated(AdminMessage msg);
    }

    public interface IMNotifyApply {
        void onApply(AdminMessage msg);
    }

    public interface IMNotifyKicked {

        void onKicked(AdminMessage msg);
    }

    /*
     * 查看返回信息
     */
    public static String getMessageContent(AdminMessage msg, Context context) {
        // Formats the string resource chosen by msg.no with the room name. For example, 203 uses
        // group_kickgroup. Any number without a case, such as 102, leaves text null, and that null
        // is returned.
        String text = null;
        switch (msg.no) {
            case 100:
                text = String.format(context.getString(R.string.group_invite), msg.roomname);
                break;
            case 101:
                text = String.format(context.getString(R.string.group_apply), msg.roomname);
                break;

            case 200:
                text = String.format(context.getString(R.string.group_created), msg.roomname);
                break;
            case 201:
                text = String.format(context.getString(R.string.group_join), msg.roomname);
                break;
            case 202:
                text = String.format(context.getString(R.string.group_join_fail), msg.roomname);
                break;
            case 203:
                text = String.format(context.getString(R.string.group_kickgroup), msg.roomname);
                break;

            case 204:
                text = String.format(context.getString(R.string.group_setadmin), msg.roomname);
                break;
            case 205:
                text = String.format(context.getString(R.string.group_exit), msg.roomname);
                break;
            case 206:
                text = String.format(context.getString(R.string.group_canceladmin), msg.roomname);
                break;
            case 207:
                text = String.format(context.getString(R.string.group_dissolve), msg.roomname);
                break;

            default:
                break;
        }
        return text;
    }

    /*
     * 回调信息
     */
    public static void callbackAdminMsg(AdminMessage msg) {

        // Applies an admin message's local side effects only; no listener is called here.
        if (msg == null) {
            return;
        }


        switch (msg.no) {
            case 100:
            case 101:
                break;
            // 201 and 200 both make sure a chat for the room exists via getOrCreateFromDB; only
            // 201 also marks the group list for refresh.
            case 201:
                CMChat.getOrCreateFromDB(msg.roomjid, msg.roomid, msg.roomname, null);
                CMMyGroup.getInstance().setShouldBeRefresh(true);
                break;
            case 200: {
                CMChat.getOrCreateFromDB(msg.roomjid, msg.roomid, msg.roomname, null);
            }
            break;
            // 207 and 203 remove the room's chat, passing NotExist or BeLeave as the reason, then
            // mark the group list for refresh. Every other number causes no local change.
            case 207:
                CMChatList.getInstance().removeGroupChar(msg.roomid, CMChat.MsgType.NotExist);
                CMMyGroup.getInstance().setShouldBeRefresh(true);
                break;
            case 203:
                CMChatList.getInstance().removeGroupChar(msg.roomid, CMChat.MsgType.BeLeave);
                CMMyGroup.getInstance().setShouldBeRefresh(true);
                break;
            case 204:
                break;
            case 205:
                break;
            case 206:
                break;
            default:
                break;

        }
    }

    /**
     * Holds the list through a WeakReference, so the handler adds no strong reference to it; the
     * static pTHIS still keeps the instance reachable.
     */
    public static class MyHandler extends Handler {

        WeakReference<CMAdminMessageList> adminMessageListWeakReference;

        public MyHandler(Looper looper, CMAdminMessageList list) {
            super(looper);
            adminMessageListWeakReference = new WeakReference<>(list);

        }

        @Override
        public void handleMessage(Message msg) {

            // what is either 0 from onChatLoaded or an admin number from onMessageChanged.
            switch (msg.what) {
                case 0:
                    if (adminMessageListWeakReference.get().m_pListener1 != null) {
                        adminMessageListWeakReference.get().m_pListener1.OnUpdateDataFinish(0);
                    }
                    break;

                case 100:
                    AdminMessage tmsg = (AdminMessage) msg.obj;
                    if (adminMessageListWeakReference.get().mInviteListener != null) {
                        adminMessageListWeakReference.get().mInviteListener.onInvited(tmsg);
                    }
                    break;
                case 101:
                    AdminMessage tmsg1 = (AdminMessage) msg.obj;
                    if (adminMessageListWeakReference.get().mApplyListener != null) {
                        adminMessageListWeakReference.get().mApplyListener.onApply(tmsg1);
                    }
                    break;
                case 200: {
                    AdminMessage tmsg2 = (AdminMessage) msg.obj;
                    if (adminMessageListWeakReference.get().mNotifyGroupCreated != null) {
                        adminMessageListWeakReference.get().mNotifyGroupCreated.onGroupCreated(tmsg2);
                    }

                }
                break;
                case 201:
                // 201 and 202 share this case, but only 201 acts: it sets the room id on the
                // reused TGroupInfoItem and requests entry with the message's key. A 202 message
                // produces no callback.
                case 202: {
                    AdminMessage amsg1 = (AdminMessage) msg.obj;
                    if (amsg1.no == 201) {
                        if (adminMessageListWeakReference.get().mGroup == null) {
                            adminMessageListWeakReference.get().mGroup = new TGroupInfoItem();

                        }
                        adminMessageListWeakReference.get().mGroup.SetID(amsg1.roomid);
                        adminMessageListWeakReference.get().mGroup.RequestEnterGroup(amsg1.key);
                    }

                }
                break;
                case 203: {
                    AdminMessage tmsg3 = (AdminMessage) msg.obj;
                    if (adminMessageListWeakReference.get().mNotifyKicked != null) {
                        adminMessageListWeakReference.get().mNotifyKicked.onKicked(tmsg3);
                    }

                    break;

                }
                // 204 and 206 both go to mNotifyApply. 205, 207 and unknown numbers fall to
                // default and are dropped here.
                case 204:
                case 206:
                    AdminMessage tmsg4 = (AdminMessage) msg.obj;
                    if (adminMessageListWeakReference.get().mNotifyApply != null) {
                        adminMessageListWeakReference.get().mNotifyApply.onApply(tmsg4);
                    }


                    break;
                default:

                    break;


            }


        }
    }

    /**
     * Created on the first 201 message in handleMessage and reused for later ones.
     */
    TGroupInfoItem mGroup;

}
