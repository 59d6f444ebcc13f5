/*
 * Holds one lazily built XMPP TCP connection for the process, together with the chat database
 * helper. The connection is configured from the xmpphost, xmppport and xmppdomain settings and
 * logged in as the current user. getConnection builds, connects and logs in as needed. After a
 * failure it returns null and discards the connection, so the next call starts over. The
 * constructor registers the app's packet extension providers, and the address helpers derive JIDs
 * and the conference service from the same domain setting.
 */
package com.soldenor.mlplayer.hudong;

import android.text.TextUtils;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;
import com.soldenor.mlplayer.hudong.smack.ChatManager;
import com.soldenor.mlplayer.hudong.smack.ChatManagerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 应用唯一的XMPP连接（服务器、端口、域取自设置，以当前用户登录），及聊天记录数据库
 */
public class XmppConnection {

    /**
     * Lazily created under the class lock in getInstance; the private constructor keeps it the
     * only instance.
     */
    private static XmppConnection pTHIS = null;

    public static synchronized XmppConnection getInstance() {
        if (pTHIS == null) {
            pTHIS = new XmppConnection();
        }
        return pTHIS;
    }

    /**
     * Volatile because closeConnection reads and clears it without taking the lock that
     * getConnection holds.
     */
    private volatile XMPPTCPConnection mConnection = null;
    private DatabaseHelper mHelper = null;

    private XmppConnection() {
        // Registered once, when the singleton is built, so incoming extensions with these element
        // names and namespaces are parsed by the app's providers.
        ProviderManager.addExtensionProvider("userinfo", "xmpp:soldenor", new CMUser.Provider());
        ProviderManager.addExtensionProvider("custom_content", "xmpp:soldenor", new AdminMessage.Provider());
        ProviderManager.addExtensionProvider("browseitem", "xmpp:soldenor:share", new ShareCourse.Provider());
        ProviderManager.addExtensionProvider("imageitem", "xmpp:soldenor:image", new SendPhoto.Provider());
        ProviderManager.addExtensionProvider("qaitem", "xmpp:soldenor:qa", new ShareQuestion.Provider());
    }

    public void setHelper(DatabaseHelper helper) {
        mHelper = helper;
    }

    public DatabaseHelper getHelper() {
        return mHelper;
    }

    public XMPPConnection getConnection() {
        return getConnection(null);
    }

    /**
     * 取得已登录的连接，未连接时连接并登录（耗时，在后台线程调用）；失败返回null
     */
    public synchronized XMPPConnection getConnection(ChatManagerListener listener) {
        CMSettings settings = CMSettings.GetInstance();
        if (mConnection == null) {
            // A non-numeric xmppport makes parseInt throw NumberFormatException outside the try,
            // so it reaches the caller instead of yielding null.
            ConnectionConfiguration config = new ConnectionConfiguration(settings.GetConfig("xmpphost"),
                    Integer.parseInt(settings.GetConfig("xmppport")), settings.GetConfig("xmppdomain"));
            config.setSecurityMode(SecurityMode.disabled);
            mConnection = new XMPPTCPConnection(config);
            // 消息带着CMChat写入的发送者（本人纯JID）发出，发送完成后按它归入聊天
            mConnection.setFromMode(XMPPConnection.FromMode.UNCHANGED);
        }
        // Works on a local copy, so a concurrent closeConnection clearing the field does not
        // change the connection this call uses.
        XMPPTCPConnection connection = mConnection;
        if (listener != null) {
            // 登录前加入，离线消息也能收到
            ChatManager.getInstanceFor(connection).addChatListener(listener);
        }
        try {
            // Each step runs only when needed, so repeated calls on a live, logged-in connection
            // return at once.
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login(settings.GetRealUsername(), CMGlobal.getInstance().mLoginUIData.mPassWord);
            }
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops the connection, so the next call builds a new one from the current
            // settings.
            closeConnection();
            return null;
        }
    }

    public String getMe() {
        CMSettings settings = CMSettings.GetInstance();
        // For username u1 and domain d this gives "u1@d".
        return settings.GetRealUsername() + "@" + settings.GetConfig("xmppdomain");
    }

    public String getAdmin() {
        String admin = CMSettings.GetInstance().GetXMPPManager();
        if (TextUtils.isEmpty(admin)) {
            return "";
        }
        // A manager setting that already contains "@" is kept as is; otherwise the domain is
        // appended, so "m" becomes "m@d".
        return admin.contains("@") ? admin : admin + "@" + CMSettings.GetInstance().GetConfig("xmppdomain");
    }

    public List<String> getMUCService() {
        List<String> services = new ArrayList<String>();
        // One-element list built from the domain, such as "conference.d".
        services.add("conference." + CMSettings.GetInstance().GetConfig("xmppdomain"));
        return services;
    }

    /**
     * 以user为昵称进入群聊房间，取回since以后的消息；失败返回null
     */
    public MultiUserChat joinMultiUserChat(String user, String room, String password, Date since) {
        // Joins without adding a chat listener; it may connect and log in first, so it belongs on
        // a background thread.
        XMPPConnection connection = getConnection();
        if (connection == null) {
            return null;
        }
        try {
            MultiUserChat muc = new MultiUserChat(connection, room);
            DiscussionHistory history = new DiscussionHistory();
            history.setSince(since);
            // An empty password is sent as null, and the join waits up to Smack's default reply
            // timeout.
            muc.join(user, TextUtils.isEmpty(password) ? null : password, history,
                    SmackConfiguration.getDefaultPacketReplyTimeout());
            return muc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void closeConnection() {
        XMPPTCPConnection connection = mConnection;
        // Clears the field before disconnecting, so even if disconnect throws, the next
        // getConnection starts fresh.
        mConnection = null;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
