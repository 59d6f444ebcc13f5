/*
 * ORMLite-mapped row of the "messages" table built from a Smack XMPP Message packet.
 * createToDBWith builds the object, then either updates the stored row with the same msgId
 * (keeping that row's id and timestamp) or inserts a new one. The constructor resolves the sender
 * CMUser, the chat, the timestamp from the delay extension, and for packets with no body one
 * custom extension saved to its own table.
 */
package com.soldenor.mlplayer.hudong;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInfo;

@DatabaseTable(tableName = "messages")
public class CMMessage {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(canBeNull = true)
    public String msgId;
    @DatabaseField(canBeNull = true, foreign = true)
    public CMChat chat;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public CMUser who;
    @DatabaseField(canBeNull = true, defaultValue = "")
    public String body;
    /**
     * Persisted as a date string, not a numeric column.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    public Date timestamp;
    /**
     * Only the value 2 has a meaning in this code: for group chat it picks the chat from the
     * sender's bare address rather than the recipient.
     */
    @DatabaseField(canBeNull = false)
    public int isSend;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public AdminMessage admin;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareCourse share;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public SendPhoto send;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareQuestion shareQA;

    /**
     * On SQLException the message built so far is returned unsaved, or null if the exception came
     * before the constructor ran.
     */
    public static CMMessage createToDBWith(Message packet, int isSend) {
        Dao<CMMessage, Integer> msgDao = null;
        CMMessage msg = null;

        try {
            msgDao = XmppConnection.getInstance().getHelper().getMsgDao();
            msg = new CMMessage(packet, isSend);

            // The constructor always sets msgId, either to the packet ID or to the current time in
            // milliseconds, so this lookup runs for every packet.
            if (msg.msgId != null) {
                List<CMMessage> sd = msgDao.queryForEq("msgId", msg.msgId);

                if (sd.size() > 0) {
                    // Copying the stored id makes update overwrite that row, and the first stored
                    // timestamp is kept.
                    msg.id = sd.get(0).id;
                    msg.timestamp = sd.get(0).timestamp;
                    msgDao.update(msg);
                    return msg;
                }
            }

            msgDao.create(msg);
            return msg;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public CMMessage(Message packet, int issend) {
        CMUser who, forbid;

        // If the packet carries a userinfo extension with a non-empty id, the user is built from
        // that profile, with its jid taken from the packet's From; otherwise only the From address
        // is used.
        forbid = (CMUser) packet.getExtension("userinfo", "xmpp:soldenor");

        if (forbid != null) {
            forbid.jid = CMUser.JIDNormalize(packet.getFrom());
            if (forbid.id != null && forbid.id.length() > 0) {
                who = CMUser.getOrCreateFromDB(forbid);
            } else {
                who = CMUser.getOrCreateFromDB(packet.getFrom());
            }
        } else {

            who = CMUser.getOrCreateFromDB(packet.getFrom());
        }

        isSend = issend;
        msgId = TextUtils.isEmpty(packet.getPacketID()) ? String
                .valueOf(System.currentTimeMillis()) : packet.getPacketID();

        // Group chat: the chat is keyed by To unless issend is 2, in which case it is the bare
        // From address. One-to-one: a message whose sender jid contains our own jid is filed under
        // its To address, and any other under its sender.
        if (packet.getType() == Message.Type.groupchat) {
            if (issend != 2)
                chat = CMChatList.getInstance().getOrCreateChat(packet.getTo());
            else
                chat = CMChatList.getInstance().getOrCreateChat(
                        StringUtils.parseBareAddress(packet.getFrom()));

        } else {
            if (who.jid.contains(XmppConnection.getInstance().getMe())) { // 自己发出的
                chat = CMChatList.getInstance().getOrCreateChat(packet.getTo());
            } else {
                chat = CMChatList.getInstance().getOrCreateChat(who);
            }

        }

        this.who = who;
        body = packet.getBody();
        DelayInfo delay = (DelayInfo) packet.getExtension("delay",
                "urn:xmpp:delay");
        // Uses the XEP-0203 delay stamp when present, so delayed messages keep their original send
        // time; otherwise it uses the current time.
        timestamp = delay == null ? new Timestamp((new Date()).getTime())
                : delay.getStamp();

        // Only bodiless packets are checked for extensions, in a fixed order. The first one found
        // is replaced by its stored copy and the rest stay null.
        if (packet.getBody() == null || packet.getBody().equals("")) {
            if ((admin = (AdminMessage) packet.getExtension("custom_content",
                    "xmpp:soldenor")) != null) {
                admin = AdminMessage.createToDBWith(admin);
            } else if ((share = (ShareCourse) packet.getExtension("browseitem",
                    "xmpp:soldenor:share")) != null) {
                share = ShareCourse.createToDBWith(share);
            } else if ((send = (SendPhoto) packet.getExtension("imageitem",
                    "xmpp:soldenor:image")) != null) {
                send = SendPhoto.createToDBWith(send);
            } else if ((shareQA = (ShareQuestion) packet.getExtension("qaitem",
                    "xmpp:soldenor:qa")) != null) {
                shareQA = ShareQuestion.createToDBWith(shareQA);
            }
        }
    }

    /**
     * No-argument constructor that ORMLite uses to create rows read from the table.
     */
    CMMessage() {
    }

    @Override
    public String toString() {
        return String.valueOf(id) + " " + chat + " " + who + " " + body + " "
                + timestamp;
    }

    /**
     * Two messages are equal when their msgId values match, whatever their other fields.
     */
    @Override
    public boolean equals(Object msg) {
        return ((msg instanceof CMMessage) && ((CMMessage) msg).msgId
                .equals(msgId));
    }
}
