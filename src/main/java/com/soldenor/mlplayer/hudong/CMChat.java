/*
 * Keeps one stored conversation between the local user (me) and a peer, room or admin account
 * (to), and the live Smack session that carries it. The static getOrCreateFromDB methods find or
 * insert the ORMLite row. Load runs a LoadTask that opens a one-to-one Chat or joins a
 * MultiUserChat, then fills mList with the newest PAGE_SIZE stored messages and tells the
 * listeners. Incoming packets from either Smack listener are posted to mHandler on the main
 * looper, stored through CMMessage.createToDBWith and merged into mList by msgId. Outgoing sends
 * store each Message with code 1 and then pass it to TotalMessageTask, which stores it again with
 * 2 after a successful send or 0 after a failed one; pictures first go through ChatPicMsgUpload.
 * mList is shared by main-thread callbacks and background tasks.
 */
package com.soldenor.mlplayer.hudong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.smack.Chat;
import com.soldenor.mlplayer.hudong.smack.ChatManager;
import com.soldenor.mlplayer.hudong.smack.MessageListener;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * One row per me/to pair; the runtime fields below (session, listeners, tasks, mList) have no
 * column and start empty after each load from the database.
 */
@DatabaseTable(tableName = "chats")
public class CMChat {

    /**
     * Rows fetched per query in getLastMessages, for both the first load and each pageUp.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * This class itself passes only Add; Close forwards whatever value (or null) it is given to
     * CMChatFragment listeners.
     */
    public enum MsgType {
        Add,
        Del,
        NotExist,
        BeLeave,
        Leave
    }

    /**
     * onMessageChanged receives Add with the new or updated messages, or Close's type with a null
     * list; onChatLoaded comes at the end of every LoadTask.
     */
    public interface IMChatListener {
        public void onChatLoaded();

        public void onMessageChanged(MsgType type, List<CMMessage> listMessages);
    }

    /**
     * Taken from the singleton when the object is built; LoadTask uses it to join rooms and to
     * reach the raw connection.
     */
    private XmppConnection mConnection = XmppConnection.getInstance();

    /**
     * Only one of mChat and mMUC is opened, chosen by isGroupChat; both stay null until a LoadTask
     * succeeds and are reset by Close or CloseWithReconnect.
     */
    Chat mChat = null;
    MultiUserChat mMUC = null;

    /**
     * Copy-on-write, so callbacks can iterate it while listeners are added or removed; adding the
     * same listener twice keeps one entry.
     */
    private final Set<IMChatListener> listeners = new CopyOnWriteArraySet<IMChatListener>();

    /**
     * The last LoadTask or TotalMessageTask started; Load and sendTotalMessage read it to avoid a
     * second concurrent load, and Cancel cancels it.
     */
    private AsyncTask<?, ?, ?> mTask = null;

    /**
     * Also the chat_id value that getLastMessages filters messages by.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Unread counter: mHandler adds one per new incoming message while flag is false, and
     * setFlag(true) resets it to 0.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0")
    public int count = 0;

    /**
     * A non-empty value makes Close leave the room even when it gets a null type.
     */
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String trainId;

    @DatabaseField(canBeNull = true, defaultValue = "")
    public String preparedMsg;

    /**
     * Room password passed to joinMultiUserChat; the RoomInfoWrap and string overloads store ""
     * instead of null.
     */
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String pwd;

    /**
     * Timestamp of the last incoming message, kept as a string column; LoadTask sets it to now
     * when null and passes it to joinMultiUserChat.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    public Date lstMsgDate;

    /**
     * Stored in the me_id column that getOrCreateFromDB matches on.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public CMUser me;

    /**
     * Stored in to_id; its GetUserType value decides the chat kind (1 room, 2 admin, anything else
     * one-to-one).
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public CMUser to;

    /**
     * Lazy collection of this chat's stored messages; a newly created row gets an empty one
     * assigned so it is not null.
     */
    @ForeignCollectionField(eager = false)
    public ForeignCollection<CMMessage> messages;

    /**
     * In-memory window of messages ordered oldest first; GetItem, GetItemCount and getItemPosition
     * all read it.
     */
    List<CMMessage> mList = new ArrayList<CMMessage>();

    /**
     * IsRunning reports this value; both close methods reset it.
     */
    private boolean mRunning = false;
    /**
     * Set only when a LoadTask succeeds; cleared by both close methods so Load can reopen the
     * session.
     */
    private boolean mLoaded = false;

    /**
     * A null listener is ignored.
     */
    public void addChatListener(IMChatListener listener) {
        if (listener == null)
            return;

        this.listeners.add(listener);
    }

    /**
     * No-argument constructor needed by ORMLite to build rows read from the table.
     */
    CMChat() {
    }

    public CMChat(CMUser m, CMUser t) {
        me = m;
        to = t;
    }

    public void removeChatListener(IMChatListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Resolves both users to stored rows, then looks for a chat matching both to_id and me_id; if
     * none exists it inserts one. Returns null when any SQL step throws.
     */
    static CMChat getOrCreateFromDB(String jid) {
        try {
            CMUser user = CMUser.getOrCreateFromDB(jid);
            CMUser me = CMUser.getOrCreateFromDB(XmppConnection.getInstance().getMe());

            Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
            QueryBuilder<CMChat, Integer> qb = dao.queryBuilder();
            Where<CMChat, Integer> q = qb.where();
            q.eq("to_id", user).and().eq("me_id", me);
            CMChat chat = dao.queryForFirst(qb.prepare());
            if (chat == null) {
                chat = new CMChat(me, user);
                dao.create(chat);
                dao.assignEmptyForeignCollection(chat, "messages");
            }
            return chat;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup-or-insert as the jid overload, but with the peer row already resolved.
     */
    static CMChat getOrCreateFromDB(CMUser user) {
        try {
            CMUser me = CMUser.getOrCreateFromDB(XmppConnection.getInstance().getMe());

            Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
            QueryBuilder<CMChat, Integer> qb = dao.queryBuilder();
            Where<CMChat, Integer> q = qb.where();
            q.eq("to_id", user).and().eq("me_id", me);
            CMChat chat = dao.queryForFirst(qb.prepare());
            if (chat == null) {
                chat = new CMChat(me, user);
                dao.create(chat);
                dao.assignEmptyForeignCollection(chat, "messages");
            }
            return chat;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up or creates the chat by room JID, then overwrites the room user's id and name and
     * the password from ri, and writes both rows. Returns null only when the lookup failed; a
     * failed update is printed and the chat is still returned.
     */
    static CMChat getOrCreateFromDB(RoomInfoWrap ri) {
        CMChat chat = getOrCreateFromDB(ri.getRoom());
        if (chat != null) {
            chat.to.id = ri.getRoomID();
            chat.to.name = ri.getRoomName();
            chat.pwd = ri.getPassword() == null ? "" : ri.getPassword();
            try {
                XmppConnection.getInstance().getHelper().getUserDao().update(chat.to);
                XmppConnection.getInstance().getHelper().getChatDao().update(chat);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Same as the RoomInfoWrap overload with the values given directly; a null pwd is stored as
     * "".
     */
    static CMChat getOrCreateFromDB(String username, String id, String name, String pwd) {
        CMChat chat = getOrCreateFromDB(username);
        if (chat != null) {
            chat.to.id = id;
            chat.to.name = name;
            chat.pwd = pwd == null ? "" : pwd;
            try {
                XmppConnection.getInstance().getHelper().getUserDao().update(chat.to);
                XmppConnection.getInstance().getHelper().getChatDao().update(chat);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Two chats are equal when both endpoints are equal; otherwise this falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof CMChat) {
            CMChat chat = (CMChat) other;
            if (me.equals(chat.me) && to.equals(chat.to)) {
                return true;
            }
        }
        return super.equals(other);
    }

    /**
     * While true, incoming messages do not increase count.
     */
    private boolean flag = false;

    /**
     * Switching on also zeroes count; the row is saved either way, without touching the messages.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
        if (flag) {
            count = 0;
        }
        Save(false);
    }

    /**
     * Reads by primary key; null when no row has that id or the query throws.
     */
    static CMChat getFromDB(int id) {
        try {
            Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
            return dao.queryForId(Integer.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a Chat that Smack opened, such as one started by the peer, and registers this object's
     * listener so its messages reach mHandler.
     */
    static CMChat createFromDB(Chat chat) {
        CMChat item = getOrCreateFromDB(chat.getParticipant());
        item.mChat = chat;
        item.mChat.addMessageListener(item.mMessageListener);
        return item;
    }

    /**
     * Closes the one-to-one session. A joined room is left, and CMChatFragment listeners are told
     * type t with a null list, only when t is non-null or trainId is non-empty; otherwise mMUC
     * stays joined. All listeners are then dropped, so later events reach no one until listeners
     * are added again.
     */
    public void Close(MsgType t) {
        if (mChat != null) {
            mChat.close();
            mChat = null;
        }

        if (mMUC != null) {
            if (t != null || (trainId!=null && trainId.length() > 0)) {
                try {
                    mMUC.leave();
                    mMUC.removeMessageListener(mPackageListener);

                    for (IMChatListener listener : listeners) {
                        if (listener instanceof CMChatFragment) {
                            listener.onMessageChanged(t, null);
                        }
                    }
                } catch (NotConnectedException e) {
                    e.printStackTrace();
                }
                mMUC = null;
            }
        }

        listeners.clear();

        mLoaded = false;
        mRunning = false;
    }

    /**
     * Ends the session like Close, but leaves a room only when isLeave is true, notifies no one
     * and keeps the listeners, so a later Load reopens the session for the same listeners.
     */
    public void CloseWithReconnect(boolean isLeave) {
        if (mChat != null) {
            mChat.close();
            mChat = null;
        }

        if (mMUC != null) {
            if (isLeave) {
                try {
                    mMUC.leave();
                    mMUC.removeMessageListener(mPackageListener);
                } catch (NotConnectedException e) {
                    e.printStackTrace();
                }
                mMUC = null;
            }
        }

        mLoaded = false;
        mRunning = false;
    }

    /**
     * Returns false when the session is already loaded or a LoadTask is still running; true means
     * a task was started, not that it succeeded.
     */
    public boolean Load() {
        if (mLoaded) {
            return false;
        }

        if (mTask != null && mTask instanceof LoadTask
                && mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return false;
        }

        mTask = new LoadTask().execute();
        return true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Always writes this chat row; with update true it also writes back every message in the
     * collection. SQL errors are printed, not thrown.
     */
    public void Save(boolean update) {
        try {
            XmppConnection.getInstance().getHelper().getChatDao().update(this);
            if (update)
                messages.updateAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on Smack's thread; the message is posted with what 3 so storing it and touching mList
     * happen on the main thread.
     */
    MessageListener mMessageListener = new MessageListener() {

        @Override
        public void processMessage(Chat chat, Message message) {
            android.os.Message m = mHandler.obtainMessage(3, message);
            mHandler.sendMessage(m);
        }
    };

    /**
     * Room packets take the same route as one-to-one messages: each one is posted with what 3, and
     * mHandler casts it to Message.
     */
    PacketListener mPackageListener = new PacketListener() {

        @Override
        public void processPacket(Packet p) throws NotConnectedException {

            String from = StringUtils.parseResource(p.getFrom());
            if (!from.equalsIgnoreCase(XmppConnection.getInstance().getMe())) {

            }
            android.os.Message m = mHandler.obtainMessage(3, p);
            mHandler.sendMessage(m);
        }
    };

    /**
     * Main-looper handler for what 3: stores the packet with code 2, skips it if nothing was
     * stored, then merges it into mList and notifies the listeners.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message m) {
            switch (m.what) {
                case 3: {
                    CMMessage msg = CMMessage.createToDBWith((Message) m.obj, 2);
                    if (msg != null) {
                        lstMsgDate = msg.timestamp;
                        // Admin messages are appended without msgId matching and reported through
                        // CMAdminMessageList.
                        if(isAdminChat()){
                            mList.add(msg);
                            CMAdminMessageList.callbackAdminMsg(msg.admin);

                            if (flag) {
                            } else {
                                count++;
                                Save(false);
                            }

                        }else {
                            // A msgId already in mList replaces that entry and leaves count alone:
                            // a room message sent with id "a" and kept at index 4 with code 1 is
                            // replaced by its echo at index 4, and count stays the same.
                            int index = getItemPosition(msg);
                            if (index == -1) {
                                mList.add(msg);
                                if (flag) {
                                } else {
                                    count++;
                                    Save(false);
                                }
                            } else {
                                mList.set(index, msg);
                            }
                        }

                        // Each incoming room message hands this chat to CMChatList again.
                        if (isGroupChat()) {
                            CMChatList.getInstance().add(CMChat.this);
                        }

                        // Each listener receives its own one-element list.
                        for (IMChatListener listener : listeners) {
                            List<CMMessage> listMessages = new ArrayList<CMMessage>();
                            listMessages.add(msg);
                            listener.onMessageChanged(MsgType.Add, listMessages);
                        }
                    }
                    break;
                }
            }
        }
    };

    public boolean isGroupChat() {
        return (to.GetUserType() == 1);
    }

    public boolean isAdminChat() { return (to.GetUserType() == 2); }

    /**
     * Stores the message with code 1 and appends it to mList before any network send; the final
     * result reaches listeners from TotalMessageTask. The me extension carries the sender's user
     * data; the return value is always true.
     */
    public boolean SendTextMessage(String text) {

        Message msg = new Message(to.jid, isGroupChat() ? Type.groupchat
                : Type.chat);
        msg.setBody(text);
        msg.addExtension(me);
        msg.setFrom(me.jid);

        List<Message> batch = new ArrayList<Message>();
        batch.add(msg);

        CMMessage item = CMMessage.createToDBWith(msg, 1);
        mList.add(item);

        sendTotalMessage(batch);
        return true;
    }

    /**
     * A question share is sent when sid is missing or empty and questionid is present; otherwise a
     * course share is built. A non-empty content adds a second, plain text message to the batch
     * without the me extension. Example: sid "", questionid "q1", content "hi" sends the
     * ShareQuestion message and then "hi".
     */
    public boolean SendShareMessage(Bundle param) {
        List<Message> batch = new ArrayList<Message>();

        ShareCourse course = null;
        ShareQuestion shareQA = null;
        Message msg = new Message(to.jid, isGroupChat() ? Type.groupchat
                : Type.chat);
        if ((param.getString("sid") == null
                || param.getString("sid").equals("")) && param.getString("questionid") != null) {
            shareQA = new ShareQuestion(
                    param.getString("name"), param.getString("question"), param.getString("questionid"), param.getString("qaimage"));

        } else {
            course = new ShareCourse(param.getString("flag"), param.getString("title"), param.getString("desc"),
                    param.getString("image"), param.getInt("model"), param.getString("sid"));

        }
        Collection pvCollection = new ArrayList();

        pvCollection.add(me);
        pvCollection.add(course == null ? shareQA : course);
        msg.addExtensions(pvCollection);
        msg.setFrom(me.jid);
        batch.add(msg);
        CMMessage item1 = CMMessage.createToDBWith(msg, 1);
        mList.add(item1);

        if (param.getString("content") != null && !param.getString("content").equalsIgnoreCase("")) {
            Message msg1 = new Message(to.jid, isGroupChat() ? Type.groupchat
                    : Type.chat);
            msg1.setBody(param.getString("content"));
            msg1.setFrom(me.jid);
            CMMessage item2 = CMMessage.createToDBWith(msg1, 1);
            mList.add(item2);

            batch.add(msg1);
        }
        sendTotalMessage(batch);
        return true;
    }

    /**
     * The message first carries the local photo JSON as both URL and thumbnail so it can be stored
     * and shown with code 1; the real send happens in ChatPicMsgUpload after the upload. Returns
     * true once the upload is started, whatever start reports.
     */
    public boolean SendPicMessage(int model, Photo remote) {
        if (remote == null)
            return false;

        String jsonPhoto = remote.toJson();

        Message msg = new Message(to.jid, isGroupChat() ? Type.groupchat
                : Type.chat);

        Collection pvCollection = new ArrayList();
        SendPhoto shareStudy = new SendPhoto(jsonPhoto, jsonPhoto, 1);
        pvCollection.add(me);
        pvCollection.add(shareStudy);

        msg.addExtensions(pvCollection);
        msg.setFrom(me.jid);

        CMMessage item = CMMessage.createToDBWith(msg, 1);
        mList.add(item);

        mUploads = new ChatPicMsgUpload(msg, shareStudy);
        String loacalPath = null;

        // A photo with isSuch set is uploaded from its own path; any other photo is compressed
        // first, and if compression throws, null is passed to the upload.
        if (remote.isSuch()) {
            loacalPath = remote.getPath();
        } else {
            try {
                loacalPath = ImageCaptureManager.compressPhoto(remote.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mUploads.start(loacalPath);
        return true;
    }

    /**
     * Swaps in the cached CMUserList entry with the same jid so later extensions carry current
     * user data; the chat row is not saved.
     */
    public void updateMe() {
        CMUser user = CMUserList.getInstance().getItem(me.jid);
        if (user != null) {
            me = user;
        }

    }

    /**
     * Rebuilds the message from its stored fields, trying share, shareQA, send and plain text in
     * that order, and reuses msgId as the packet id so getItemPosition finds the existing mList
     * entry and the resend replaces it instead of adding one.
     */
    public boolean resendMessage(CMMessage msg) {
        List<Message> batch = new ArrayList<Message>();

        CMMessage itemResult = null;

        if (msg.share != null) {
            Message message = new Message(to.jid, isGroupChat() ? Type.groupchat
                    : Type.chat);
            Collection pvCollection = new ArrayList();
            ShareCourse share = new ShareCourse(msg.share.flag,
                    msg.share.title, msg.share.desc,
                    msg.share.image, msg.share.model, msg.share.sid);
            pvCollection.add(me);
            pvCollection.add(share);

            message.addExtensions(pvCollection);
            message.setFrom(me.jid);
            message.setPacketID(msg.msgId);
            batch.add(message);
            itemResult = CMMessage.createToDBWith(message, 1);

        } else if (msg.shareQA != null) {
            Message message = new Message(to.jid, isGroupChat() ? Type.groupchat
                    : Type.chat);
            Collection pvCollection = new ArrayList();
            ShareQuestion share = new ShareQuestion(msg.shareQA.questioner,
                    msg.shareQA.question, msg.shareQA.qaid, msg.shareQA.qaimage);
            pvCollection.add(me);
            pvCollection.add(share);

            message.addExtensions(pvCollection);
            message.setFrom(me.jid);
            message.setPacketID(msg.msgId);
            batch.add(message);
            itemResult = CMMessage.createToDBWith(message, 1);

        } else if (msg.send != null) {
            // The photo branch keeps the stored vertical value, while a fresh upload in updateMsg
            // always uses 1.
            SendPhoto shareStudy = null;

            Message messagep = new Message(to.jid, isGroupChat() ? Type.groupchat
                    : Type.chat);

            Collection pvCollection = new ArrayList();
            shareStudy = new SendPhoto(msg.send.url,
                    msg.send.thumbUrl, msg.send.vertical);
            pvCollection.add(me);
            pvCollection.add(shareStudy);

            messagep.addExtensions(pvCollection);
            messagep.setFrom(me.jid);
            messagep.setPacketID(msg.msgId);
            batch.add(messagep);
            itemResult = CMMessage.createToDBWith(messagep, 1);

            Photo photo = Photo.getPhotoFromJson(itemResult.send.url);

            // Without a local photo the message is sent as is below
            if (photo != null) {
                String loacalPath = photo.getPath();
                // If compression throws, the original path is kept.
                if (!photo.isSuch()) {
                    try {
                        loacalPath = ImageCaptureManager.compressPhoto(photo
                                .getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File file = new File(loacalPath);
                // With no file to upload, the message is dropped from mList and from the stored
                // collection, and false is returned.
                if (!file.exists()) {
                    mList.remove(itemResult);
                    messages.remove(itemResult);
                    return false;
                }

                // The upload callback sends the message, so this branch returns before
                // sendTotalMessage.
                new ChatPicMsgUpload(messagep, shareStudy).start(loacalPath);

                int index = getItemPosition(itemResult);
                if (index == -1) {
                    mList.add(itemResult);
                } else {
                    mList.set(index, itemResult);
                }
                return true;
            }

        } else {
            Message message = new Message(to.jid, isGroupChat() ? Type.groupchat
                    : Type.chat);
            message.setBody(msg.body);
            message.addExtension(me);
            message.setFrom(me.jid);
            message.setPacketID(msg.msgId);
            batch.add(message);
            itemResult = CMMessage.createToDBWith(message, 1);

        }
        // Shared tail for the non-photo cases and for a send message without a local photo.
        int index = getItemPosition(itemResult);
        if (index == -1) {
            mList.add(itemResult);
        } else {
            mList.set(index, itemResult);
        }

        sendTotalMessage(batch);
        return true;
    }

    /**
     * Ties one upload, done through the business-layer CMMessage, to the Smack Message waiting for
     * it; the upload result is passed to updateMsg.
     */
    class ChatPicMsgUpload {
        public Message msg = null;
        public SendPhoto pvPhoto = null;
        public com.soldenor.mlplayer.business.CMMessage msgUpload = null;
        public IMCommon.IMSimpleResultListener listener = null;

        public ChatPicMsgUpload(Message _msg, SendPhoto _pvPhoto) {
            this.msg = _msg;
            this.pvPhoto = _pvPhoto;
            msgUpload = new com.soldenor.mlplayer.business.CMMessage();
            listener = new IMCommon.IMSimpleResultListener() {
                @Override
                public void OnRequestFinish(int retCode) {
                    updateMsg(retCode);
                }
            };

            this.msgUpload.SetListener(listener);
        }

        /**
         * Returns UploadPic's result; the callers here do not check it.
         */
        public boolean start(String localPath) {

            boolean bSuc = this.msgUpload.UploadPic(localPath);

            return bSuc;
        }

        /**
         * On retCode 0 the placeholder SendPhoto is swapped for one holding the uploaded URL and
         * thumbnail, stored with code 1 and sent, and TotalMessageTask sets its final code. On any
         * other code the message is stored with 0 and listeners are told here, since no send task
         * runs.
         */
        private void updateMsg(int retCode) {

            if (retCode == 0) {
                // 上传成功, 发送消息

                msg.removeExtension(pvPhoto);

                List<Message> batch = new ArrayList<Message>();
                SendPhoto shareStudy = new SendPhoto(msgUpload.GetUrl(),msgUpload.GetThumbUrl(), 1);
                Collection pvCollection = new ArrayList();
                pvCollection.add(me);
                pvCollection.add(shareStudy);
                msg.addExtensions(pvCollection);
                batch.add(msg);
                CMMessage itemResult = CMMessage.createToDBWith(msg, 1);

                int index = getItemPosition(itemResult);
                if (index == -1) {
                    mList.add(itemResult);
                } else {
                    mList.set(index, itemResult);
                }

                sendTotalMessage(batch);

            }
            else {
                CMMessage itemResult = CMMessage.createToDBWith(msg, 0);

                int index = getItemPosition(itemResult);
                if (index == -1) {
                    mList.add(itemResult);
                } else {
                    mList.set(index, itemResult);
                }

                for (IMChatListener listener : listeners) {
                    List<CMMessage> listMessages = new ArrayList<CMMessage>();
                    listMessages.add(itemResult);
                    listener.onMessageChanged(MsgType.Add, listMessages);
                }
            }

        }
    }

    /**
     * Holds the most recent upload started by SendPicMessage; each new picture replaces it.
     */
    private ChatPicMsgUpload mUploads = null;

    /**
     * Starts a load first if needed. execute() queues tasks on AsyncTask's default serial
     * executor, so a LoadTask started here runs before this send task. mTask is not replaced while
     * a LoadTask runs, so Load still sees it.
     */
    public void sendTotalMessage(List<Message> batch) {
        if (!mLoaded) {
            Load();
        }

        AsyncTask<?, ?, ?> task = new TotalMessageTask().execute(batch);
        if (!(mTask instanceof LoadTask
                && mTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            mTask = task;
        }
    }

    /**
     * error carries the outcome from the background thread to onPostExecute.
     */
    class TotalMessageTask extends AsyncTask<List<Message>, Void, List<Message>> {
        int error = 0;

        @Override
        protected List<Message> doInBackground(List<Message>... params) {
            // Sends in order and stops at the first exception; the whole batch is then treated as
            // failed. If mChat or mMUC is still null, the exception is caught here as well.
            List<Message> batch = params[0];
            try {

                for (Message msg : batch) {
                    if (isGroupChat()) {
                        mMUC.sendMessage(msg);
                    } else {
                        mChat.sendMessage(msg);
                    }
                }

                error = 0;
                return batch;

            } catch (Exception e) {
                e.printStackTrace();
            }
            error = -1;
            return batch;
        }

        /**
         * On success only one-to-one messages are stored with code 2, merged and announced; room
         * messages are updated when their echo reaches mHandler. On failure every message in the
         * batch, room or not, is stored with code 0 and announced.
         */
        protected void onPostExecute(List<Message> batch) {
            if (error == 0) {
                if (!isGroupChat()) {
                    List<CMMessage> listMessages = new ArrayList<CMMessage>();
                    for (Message msg : batch) {
                        CMMessage item = CMMessage.createToDBWith(msg, 2);
                        listMessages.add(item);
                        int index = getItemPosition(item);
                        if (index == -1) {
                            mList.add(item);
                        } else {
                            mList.set(index, item);
                        }
                    }
                    if (listMessages.size() > 0) {
                        for (IMChatListener listener : listeners) {
                            listener.onMessageChanged(MsgType.Add, listMessages);
                        }
                    }
                }
            } else {

                List<CMMessage> listMessages = new ArrayList<CMMessage>();
                for (Message msg : batch) {
                    CMMessage item = CMMessage.createToDBWith(msg, 0);
                    listMessages.add(item);
                    int index = getItemPosition(item);
                    if (index == -1) {
                        mList.add(item);
                    } else {
                        mList.set(index, item);
                    }
                }

                if (listMessages.size() > 0) {
                    for (IMChatListener listener : listeners) {
                        listener.onMessageChanged(MsgType.Add, listMessages);
                    }
                }
            }
            super.onPostExecute(batch);
        }
    }

    public int GetItemCount() {
        return mList.size();
    }

    /**
     * Valid for 0 up to GetItemCount() minus one; any other index throws from List.get.
     */
    public CMMessage GetItem(int index) {
        return mList.get(index);
    }

    /**
     * Empties both the stored collection and the in-memory list.
     */
    public void Clear() {
        this.messages.clear();
        this.mList.clear();
    }

    /**
     * The row is deleted first; if that throws, the collection and mList keep the message.
     */
    public void remove(CMMessage message) {
        try {
            XmppConnection.getInstance().getHelper().getMsgDao().deleteById(message.id);
            this.messages.remove(message);
            this.mList.remove(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Older messages are loaded through pageUp, not through RequestMore.
     */
    public boolean IsEnd() {
        return true;
    }

    public boolean IsRunning() {
        return mRunning;
    }

    public boolean RequestMore() {
        return false;
    }

    /**
     * Cancels whichever task mTask holds, load or send, and allows the running thread to be
     * interrupted.
     */
    public void Cancel() {
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    /**
     * Linear scan by msgId. An entry with an empty msgId never matches, so a message whose id
     * matches nothing gets -1 and is appended by the callers.
     */
    public int getItemPosition(CMMessage msg) {
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            CMMessage cmMsg = mList.get(i);
            if (!TextUtils.isEmpty(cmMsg.msgId) && cmMsg.msgId.equals(msg.msgId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the Smack session off the main thread; false means no room, no connection or no Chat
     * was obtained.
     */
    class LoadTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            if (isGroupChat()) {
                if (lstMsgDate == null) {
                    lstMsgDate = new Date();
                }
                mMUC = mConnection.joinMultiUserChat(me.jid, to.jid, pwd,
                        lstMsgDate);
                if (mMUC == null)
                    return false;

                mMUC.addMessageListener(mPackageListener);
                return true;
            } else {
                XMPPConnection con = mConnection.getConnection();
                if (con == null) {
                    return false;
                }

                mChat = ChatManager.getInstanceFor(con).createChat(to.jid,
                        mMessageListener);
                return (mChat != null);
            }
        }

        /**
         * On success, marks the chat loaded, replaces mList with the newest page and sends it as
         * Add, passing mList itself rather than a copy. On failure, mLoaded stays false and mList
         * is filled from the whole stored collection without an Add call. Entries with isSend 1
         * are shown as 0 in memory only; nothing is saved. onChatLoaded is called in every case.
         */
        protected void onPostExecute(Boolean success) {
            if (success) {
                mLoaded = true;
                if (messages == null || mList == null) {
                    for (IMChatListener listener : listeners) {
                        listener.onChatLoaded();
                    }
                    return;
                }

                mList.clear();
                mList.addAll(0, getLastMessages(0));
                for (CMMessage message : mList) {
                    if (message.isSend == 1) {
                        message.isSend = 0;
                    }
                }
                for (IMChatListener listener : listeners) {
                    listener.onMessageChanged(MsgType.Add, mList);
                }
            } else {
                if (messages == null || mList == null) {
                    for (IMChatListener listener : listeners) {
                        listener.onChatLoaded();
                    }
                    return;
                }

                mList.clear();
                mList.addAll(messages);
                for (CMMessage message : mList) {
                    if (message.isSend == 1) {
                        message.isSend = 0;
                    }
                }
            }

            for (IMChatListener listener : listeners) {
                listener.onChatLoaded();
            }
        }

    }

    /**
     * Takes the PAGE_SIZE highest ids below index (or the highest overall when index is 0), then
     * reverses them to oldest first. With stored ids 1 to 25, index 0 gives 16 to 25, and a pageUp
     * from id 16 gives 6 to 15. Returns null when the query throws.
     */
    private List<CMMessage> getLastMessages(int index) {
        List<CMMessage> messages = null;

        try {
            Dao<CMMessage, Integer> dao = XmppConnection.getInstance().getHelper().getMsgDao();
            QueryBuilder<CMMessage, Integer> qb = dao.queryBuilder();
            qb.limit((long) PAGE_SIZE).orderBy("id", false);
            Where<CMMessage, Integer> where = qb.where();
            if (index > 0) {
                where.eq("chat_id", this).and().lt("id", index);
            } else {
                where.eq("chat_id", this);
            }
            messages = dao.query(qb.prepare());
            Collections.reverse(messages);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    private PageUpAsyT mPageUpAsy = null;

    private IMPageUpListener mPageUpListener = null;

    private boolean isPageuping = false;

    /**
     * Returns false while a page load is already running; otherwise starts one.
     */
    public boolean pageUp() {
        if (mPageUpAsy != null
                && mPageUpAsy.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return false;
        }

        mPageUpAsy = new PageUpAsyT();
        mPageUpAsy.execute();

        return true;
    }

    /**
     * Reads the oldest id in mList and loads the page before it. With an empty mList the id is 0,
     * so the newest page is fetched.
     */
    private class PageUpAsyT extends AsyncTask<Void, Void, List<CMMessage>> {

        @Override
        protected List<CMMessage> doInBackground(Void... params) {

            int id = 0;
            if (mList.size() > 0) {
                id = mList.get(0).id;
            }

            List<CMMessage> messages = getLastMessages(id);
            return messages;
        }

        /**
         * Prepends the older page and reports its size: -1 when the query failed, 0 when no older
         * rows remain.
         */
        @Override
        protected void onPostExecute(List<CMMessage> result) {
            super.onPostExecute(result);
            int size = -1;
            if (result != null) {
                size = result.size();
                mList.addAll(0, result);
            }
            if (mPageUpListener != null) {
                mPageUpListener.pageUpFinish(size);
            }
        }
    }

    /**
     * Only one page listener is kept; setting a new one replaces the previous one.
     */
    public void setmPageUpListener(IMPageUpListener mPageUpListener) {
        this.mPageUpListener = mPageUpListener;
    }

    public interface IMPageUpListener {
        public void pageUpFinish(int size);
    }
}
