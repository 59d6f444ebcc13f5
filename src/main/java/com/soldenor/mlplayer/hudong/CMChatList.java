/*
 * Keeps the app-wide list of conversations (mList) and a side map of group chats that are not in
 * that list (groupMap), filled from the local database by a background task once an XMPP
 * connection exists. Lookup methods find a chat by jid or room, create it from the database when
 * absent and register this object as its listener. Changes post message code 2 to a main-thread
 * handler, which re-sorts the list newest first and tells the one registered listener. The load
 * result posts code 3. When the current user or an incoming chat partner has no id yet, a contacts
 * request is made, and mStatus records whether its completion should reload the list or only
 * refresh it.
 */
package com.soldenor.mlplayer.hudong;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.hudong.CMChat.MsgType;
import com.soldenor.mlplayer.hudong.smack.Chat;
import com.soldenor.mlplayer.hudong.smack.ChatManagerListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMChatList implements CMChat.IMChatListener {

    /**
     * onLoaded receives 0 when the load task returned a list and -1 when it returned null; every
     * code-2 message posted by this class carries 0, so onMessageChanged always gets 0 from here.
     */
    public interface IMChatListListener {
        void onLoaded(int status);

        void onMessageChanged(int status);
    }

    /**
     * Orders chats by the timestamp of their last message, newest first, so a chat whose last
     * message is at 10:05 compares as -1 against one at 10:00 and sorts ahead of it. A chat with
     * no messages sorts after any chat that has one, and two empty chats compare equal.
     */
    private class ComparatorChat implements Comparator<CMChat> {
        public int compare(CMChat arg0, CMChat arg1) {
            int thisCount = arg0.GetItemCount();
            int tagertCount = arg1.GetItemCount();
            CMMessage thisMsg = null;
            CMMessage targetMsg = null;

            if (thisCount > 0) {
                thisMsg = arg0.GetItem(arg0.GetItemCount() - 1);
            }

            if (tagertCount > 0) {
                targetMsg = arg1.GetItem(arg1.GetItemCount() - 1);
            }

            if ((thisMsg != null) && (targetMsg != null)) {
                if (thisMsg.timestamp.after(targetMsg.timestamp)) {
                    return -1;
                } else if (thisMsg.timestamp.before(targetMsg.timestamp)) {
                    return 1;
                } else {
                    return 0;
                }
            } else if ((thisMsg != null) && (targetMsg == null)) {
                return -1;
            } else if ((thisMsg == null) && (targetMsg != null)) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Runs off the main thread: it makes sure a connection exists, resolves the current user,
     * queries that user's chats and keeps only those with stored messages or a prepared draft,
     * loading each kept chat. A null result means no connection or an unknown current user.
     */
    class MyTask extends AsyncTask<Void, Void, List<CMChat>> {
        @Override
        protected List<CMChat> doInBackground(Void... params) {
            if (mConnection == null) {
                mConnection = XmppConnection.getInstance();
            }

            // The connection is requested with mCreateListener. A null connection marks the list
            // as disconnected and ends the task with a null result.
            if (mConnection.getConnection(mCreateListener) == null) {
                isConnected = false;
                return null;
            }
            isConnected = true;
            String myJid = XmppConnection.getInstance().getMe();
            CMUser myUser = CMUser.getOrCreateFromDB(myJid);
            // With no id for the current user, a contacts lookup by jid is started; mStatus 1
            // makes OnUpdateDataFinish rerun Load when that lookup succeeds, while this run
            // reports failure through code 3 with -1.
            if (myUser == null || myUser.id == null
                    || myUser.id.length() == 0) {
                if (mContacts.RequestByJid(myJid)) {
                    mStatus = 1;
                }
                return null;
            }

            List<CMChat> list = null;
            try {
                Dao<CMChat, Integer> chatDao = XmppConnection.getInstance()

                .getHelper().getChatDao();

                QueryBuilder<CMChat, Integer> qb = chatDao.queryBuilder();
                Where<CMChat, Integer> where = qb.where();
                where.eq("me_id", myUser);

                list = chatDao.query(qb.prepare());
                List<CMChat> removeList = new ArrayList<CMChat>();
                for (CMChat it : list) {
                    if (it.isAdminChat()) {
                        // The admin chat is handed to the admin message list as well as staying in
                        // this list.
                        CMAdminMessageList.getInstance().setChat(it);
                    }
                    it.addChatListener(CMChatList.this);
                    // Reloads the message collection from the database so the emptiness check
                    // below sees the stored rows.
                    it.messages.refreshCollection();

                    // 小于等于0说明没有聊天记录，准备消息也为空的就从列表中删除
                    if ((it.messages.size() <= 0)
                            && (null == it.preparedMsg || it.preparedMsg
                                    .equals(""))) {
                        removeList.add(it);
                        continue;
                    }

                    it.Load();
                }

                // Empty chats are collected during the loop and removed afterwards, because
                // removing from a list while a for-each loop walks it throws
                // ConcurrentModificationException.
                list.removeAll(removeList);
            } catch (SQLException e) {
                // On an SQLException the method returns whatever list was assigned before the
                // failure: null if the query itself failed, otherwise a list that may still hold
                // empty chats.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<CMChat> result) {
            super.onPostExecute(result);

            // mLoaded follows the connection flag, not the result, so a run that connected but
            // found no current user still blocks Load until the contacts callback clears mLoaded.
            if (isConnected) {
                mLoaded = true;
            } else {
                mLoaded = false;
            }
            if (result != null) {
                // The previous chats are closed with BeLeave before being replaced; on a null
                // result the old list is kept unchanged.
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    mList.get(i).Close(MsgType.BeLeave);
                }
                mList.clear();
                mList.addAll(result);

                Message msg = mHandler.obtainMessage(3, 0, 0);
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage(3, -1, 0);
                mHandler.sendMessage(msg);
            }
        }
    }
    private static CMChatList pTHIS = null;

    public static CMChatList getInstance() {
        if (pTHIS == null) {
            pTHIS = new CMChatList();
        }

        return pTHIS;
    }
    /**
     * Close sets this to null and the load task fetches the instance again before using it.
     */
    private XmppConnection mConnection = XmppConnection.getInstance();
    private IMChatListListener m_pListener1 = null;
    /**
     * Keyed by group id (GetID or getRoomID), while mList entries are matched by room jid; a group
     * chat lives here until add moves it into mList.
     */
    private Map<String, CMChat> groupMap = new HashMap<String, CMChat>();// 群聊

    /**
     * Reordered newest first by the handler each time a code-2 message is handled.
     */
    List<CMChat> mList = new ArrayList<CMChat>();
    private MyTask mTask = null;

    private boolean mLoaded = false;
    /**
     * 0 means no follow-up, 1 means reload after the current user's contact arrives, 2 means
     * refresh listeners after an incoming partner's contact arrives.
     */
    private int mStatus = 0;
    public boolean isConnected = false;

    private CMChatList() {
    }

    /**
     * Pushes a group's name and icon onto an existing chat. If the group has no chat in mList or
     * groupMap, one is created, loaded once and stored in groupMap; otherwise no new chat is made.
     */
    public void addGroupChat(TGroupInfoItem pGroup) {
        CMUser user = CMUserList.getInstance().getItem(pGroup.GetJID());
        if (user != null)
            user.name = pGroup.GetName();
        for (CMChat it : mList) {
            if (pGroup.GetJID().equals(it.to.jid)) {
                it.to.portrait = pGroup.GetIconUrl();
                it.to.name = pGroup.GetName();
                return;
            }
        }

        CMChat groupChat = groupMap.get(pGroup.GetID());

        if (groupChat == null) {
            // getOrCreateChat(RoomInfoWrap) neither loads nor stores the new chat, so both steps
            // happen here.
            groupChat = CMChatList.getInstance().getOrCreateChat(
                    new RoomInfoWrap(pGroup));

            groupChat.Load();

            groupMap.put(pGroup.GetID(), groupChat);
        }

        groupChat.to.portrait = pGroup.GetIconUrl();
    }

    /**
     * Closes an existing group chat with the reconnect flag and loads it again, searching mList by
     * jid first and then groupMap by id; a group with no chat yet is created, loaded and stored
     * instead.
     */
    public void reconnectGroupChat(TGroupInfoItem pGroup) {
        for (CMChat it : mList) {
            if (pGroup.GetJID().equals(it.to.jid)) {

                it.CloseWithReconnect(true);
                it.Load();
                return;
            }
         }
        CMChat groupChat = groupMap.get(pGroup.GetID());
        if (groupChat == null) {
            groupChat = CMChatList.getInstance().getOrCreateChat(
                    new RoomInfoWrap(pGroup));
            groupChat.Load();
            groupMap.put(pGroup.GetID(), groupChat);
        }else{
            groupChat.CloseWithReconnect(true);
            groupChat.Load();
        }
    }

    /**
     * Same lookup order as addGroupChat without touching name or icon; both return paths yield the
     * chat found in or just put into groupMap.
     */
    public CMChat getGroupChat(RoomInfoWrap r) {
        for (CMChat it : mList) {
            if (r.getRoom().equals(it.to.jid)) {
                return it;
            }
        }

        CMChat groupChat = groupMap.get(r.getRoomID());
        if (groupChat == null) {
            groupChat = CMChatList.getInstance().getOrCreateChat(r);

            groupChat.Load();

            groupMap.put(r.getRoomID(), groupChat);
        } else {
            return groupChat;
        }

        return groupChat;
    }

    public CMChat getOrCreateChat(String who) {
        CMChat chat;

        synchronized (this) {
            // The jid is normalized first so it matches the form stored in each chat's to.jid.
            who = CMUser.JIDNormalize(who);
            for (CMChat it : mList) {
                if (who.equals(it.to.jid)) {
                    return it;
                }
            }

            chat = CMChat.getOrCreateFromDB(who);
            if (chat != null) {
                chat.addChatListener(this);

                // Group chats returned by the database are handed back but kept out of mList.
                if (!chat.isGroupChat()) {
                    mList.add(chat);
                }
            }
        }

        // Reached only when the chat was not already in mList, including when the database lookup
        // returned null, so the caller may receive null.
        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);

        return chat;
    }

    /**
     * 从聊天列表按所属用户查找聊天信息，不存在则创建
     */
    public CMChat getOrCreateChat(CMUser pUser) {
        CMChat chat;

        synchronized (this) {
            for (CMChat it : mList) {
                if (pUser.jid.equals(it.to.jid)) {
                    // An existing chat is returned as is, after the given user is still passed to
                    // CMUser.getOrCreateFromDB.
                    CMUser.getOrCreateFromDB(pUser);
                    return it;
                }
            }

            chat = CMChat.getOrCreateFromDB(pUser);
            if (chat != null) {
                chat.addChatListener(this);

                if (!chat.isGroupChat()) {
                    mList.add(chat);
                }
            }
        }

        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);

        return chat;
    }

    /**
     * 从聊天列表按群聊的房间号查找聊天信息，不存在则创建
     * 
     * @param info
     *            一个群聊的房间信息
     * @return 对应的聊天对象
     */
    public CMChat getOrCreateChat(RoomInfoWrap info) {
        CMChat groupChat;
        synchronized (this) {
            for (CMChat it : mList) {
                if (info.getRoom().equals(it.to.jid)) {
                    return it;
                }
            }

            // A chat already held in groupMap is returned without posting a change message.
            groupChat = groupMap.get(info.getRoomID());

            if (groupChat != null) {
                return groupChat;
            }

            // A newly created group chat is put into neither mList nor groupMap here; callers such
            // as addGroupChat store it.
            groupChat = CMChat.getOrCreateFromDB(info);
            if (groupChat != null) {
                groupChat.addChatListener(this);
            }
        }

        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);

        return groupChat;
    }

    /**
     * An index at or past the end returns false, while a negative index makes ArrayList.remove
     * throw IndexOutOfBoundsException. The chat leaves mList before the database work, so an
     * SQLException returns false with the chat already out of the list but not closed.
     */
    public synchronized boolean remove(int pos) {
        if (pos >= mList.size()) {
            return false;
        }
        CMChat chat = mList.remove(pos);

        if (chat != null) {
            try {
                Dao<CMChat, Integer> chatDao = XmppConnection.getInstance()
                        .getHelper().getChatDao();

                if (chat.messages != null) {
                    // Clearing the ORMLite foreign collection deletes the message rows before the
                    // chat row itself is deleted.
                    chat.messages.clear();
                }

                chatDao.delete(chat);

                chat.Close(null);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            Message msg = mHandler.obtainMessage(2, 0, 0);
            mHandler.sendMessage(msg);

            return true;
        }
        return false;
    }

    /**
     * Matches with equals and delegates to remove(int); the nested call is allowed because
     * synchronized locks are reentrant.
     */
    public synchronized boolean remove(CMChat mCurrentChat) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (mList.get(i).equals(mCurrentChat)) {
                return remove(i);
            }
        }
        return false;
    }

    /**
     * Looks for a group chat in mList by group id (to.id), falls back to groupMap, then deletes
     * its messages and row and closes it with the given message type.
     */
    public synchronized boolean removeGroupChar(String groupID, MsgType messageType) {
        CMChat chat = null;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isGroupChat()) {
                if (mList.get(i).to.id.equals(groupID)) {
                    chat = mList.get(i);
                    // The loop breaks right after removing, so the index shift from the removal
                    // never affects it.
                    mList.remove(i);
                    break;
                }
            }
        }

        if (chat == null) {
            chat = groupMap.remove(groupID);
        }

        if (chat != null) {
            try {
                Dao<CMChat, Integer> chatDao = XmppConnection.getInstance()
                        .getHelper().getChatDao();

                if (chat.messages != null) {
                    chat.messages.clear();
                }

                chatDao.delete(chat);

                chat.Close(messageType);
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            Message msg = mHandler.obtainMessage(2, 0, 0);
            mHandler.sendMessage(msg);

            return true;
        }
        return false;
    }

    public void process(ShareCourse pCourse) {
    }

    /**
     * Refuses while a load has succeeded or a task is still referenced. mTask is cleared only by
     * the handler when a listener is set, so without a listener a second Load never starts.
     */
    public boolean Load() {
        if (mLoaded) {
            return false;
        }

        if (mTask != null) {
            return false;
        }

        mTask = (MyTask) new MyTask().execute((Void) null);

        return true;
    }

    /**
     * Drops all chats without closing them; the next Load can run because mLoaded is false.
     */
    public void Close() {
        mLoaded = false;
        mConnection = null;

        mList.clear();
        groupMap.clear();
    }

    /**
     * Sums each chat's count field; an empty list gives 0.
     */
    public int getUnreadCount() {
        int count = 0;

        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                count += mList.get(i).count;
            }
        }

        return count;
    }

    /**
     * For each chat whose partner jid matches, rereads both the chat row and the partner's user
     * row from the database.
     */
    private void UpdateUser(CMUser pUser) {
        for (CMChat chat : mList) {
            if (chat.to.jid.equals(pUser.jid)) {
                try {
                    XmppConnection.getInstance().getHelper().getChatDao()
                            .refresh(chat);

                    XmppConnection.getInstance().getHelper().getUserDao()
                            .refresh(chat.to);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void SetListener(IMChatListListener pListener) {
        m_pListener1 = pListener;
    }

    public int GetItemCount() {
        return mList.size();
    }

    public CMChat GetItem(int pos) {
        return mList.get(pos);
    }

    public boolean IsRunning() {
        return mLoaded;
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so no code-3 message follows and mTask stays set
     * until the handler next processes a message with a listener present.
     */
    public void Cancel() {
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    /**
     * Writes the new portrait only when the current user has a stored id and the value differs
     * from the one held.
     */
    public void updateMeIcon(String meIcon) {
        CMUser me = CMUser.getOrCreateFromDB(XmppConnection.getInstance()
                .getMe());

        if (me != null && me.id != null && me.id.length() != 0) {
            if (!me.portrait.equals(meIcon)) {
                me.portrait = meIcon;

                try {
                    XmppConnection.getInstance().getHelper().getUserDao()
                            .update(me);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A chat finishing its load only triggers a re-sort and listener notification.
     */
    @Override
    public void onChatLoaded() {
        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onMessageChanged(MsgType type, List<CMMessage> message) {
        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);
    }

    /**
     * A chat whose partner jid is already listed is ignored; otherwise any groupMap entry under
     * the same to.id is dropped so the chat is held in mList only.
     */
    public synchronized void add(CMChat pCMChat) {
        for (CMChat it : mList) {
            if (it.to.jid.equals(pCMChat.to.jid)) {
                return;
            }
        }

        CMChat chat = groupMap.get(pCMChat.to.id);
        if (chat != null) {
            groupMap.remove(pCMChat.to.id);
        }

        mList.add(pCMChat);

        Message msg = mHandler.obtainMessage(2, 0, 0);
        mHandler.sendMessage(msg);
    }

    /**
     * Paging is not supported: the list always reports its end and RequestMore never fetches more.
     */
    public boolean IsEnd() {
        return true;
    }

    public boolean RequestMore() {
        return false;
    }

    /**
     * Runs on the main thread. Code 2 sorts mList under the same lock the lookup methods use and
     * then notifies the listener; code 3 reports the load result. Both clear mTask only when a
     * listener is set.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                if (m_pListener1 != null) {
                    mTask = null;
                    synchronized (CMChatList.this) {
                        Collections.sort(mList, new ComparatorChat());
                    }
                    m_pListener1.onMessageChanged(msg.arg1);
                }
                break;
            case 3:
                if (m_pListener1 != null) {
                    mTask = null;
                    m_pListener1.onLoaded(msg.arg1);
                }
                break;
            }
        }
    };

    /**
     * Handles chats opened by the other side; chats created locally are ignored here. The
     * participant is matched by normalized jid against mList; an unknown one gets a chat created
     * from the database, which is added to the list and also routed to the admin list when the jid
     * is the configured XMPP manager.
     */
    private ChatManagerListener mCreateListener = new ChatManagerListener() {
        public void chatCreated(final Chat chat, final boolean createdLocally) {
            if (createdLocally) {
                return;
            }

            String who = CMUser.JIDNormalize(chat.getParticipant());

            CMChat mchat = null;
            synchronized (CMChatList.this) {
                for (CMChat cmc : mList) {
                    if (who.equals(cmc.to.jid)) {
                        mchat = cmc;
                        break;
                    }
                }

                if (mchat == null) {
                    mchat = CMChat.createFromDB(chat);
                    mchat.addChatListener(CMChatList.this);

                    mList.add(mchat);

                    // 管理员聊天室
                    if (who.equals(CMSettings.GetInstance().GetXMPPManager())) {
                        CMAdminMessageList.getInstance().setChat(mchat);
                    }
                }
            }
            // Loading happens after the lock is released and only once per chat.
            if (!mchat.isLoaded()) {
                mchat.Load();
            }

            // A partner without an id triggers a contacts request, and mStatus 2 defers the change
            // notification to its completion; with an id the notification is posted at once.
            if (mchat.to.id == null || mchat.to.id.length() == 0) {
                if (mContacts.RequestByJid(mchat.to.jid)) {
                    mStatus = 2;
                }
            } else {
                Message msg = mHandler.obtainMessage(2, 0, 0);
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Completion of a contacts request made by MyTask or chatCreated. State 0 means success: the
     * first returned contact is stored as a user and matching chats are refreshed, then mStatus
     * picks a reload (1) or a notification (2).
     */
    private CMContacts mContacts = new CMContacts(new IMCommon.IMUpdateDataListener() {

        @Override
        public void OnUpdateDataProgress(int progress) {
        }

        @Override
        public void OnUpdateDataFinish(int state) {
            if (state == 0) {
                TContactsItem item = mContacts.get(0);
                if (item != null) {
                    CMUser users = CMUser.getOrCreateFromDB(item);
                    UpdateUser(users);
                }

                if (mStatus == 1) {
                    // mLoaded is cleared first because Load refuses to run while it is true.
                    mLoaded = false;
                    Load();
                } else if (mStatus == 2) {
                    Message msg = mHandler.obtainMessage(2, 0, 0);
                    mHandler.sendMessage(msg);
                }
            }
            // Reset for every completion, so after a failed request the pending reload or
            // notification is dropped.
            mStatus = 0;
        }
    });
}
