/*
 * Represents a chat user that is stored as a row of the ORMLite "users" table, passed between
 * Android components as a Parcelable, and carried in XMPP packets as a "userinfo" extension
 * element. The static getOrCreateFromDB overloads check the process-wide CMUserList cache first,
 * then the table through the DAO from XmppConnection, and put what they find or create back into
 * both. GetUserType, UserIsGroup, UserIsAdmin and JIDNormalize classify or reduce a JID using the
 * MUC service list and admin JID that XmppConnection holds. Provider rebuilds an instance from the
 * same attributes that toXML writes.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.soldenor.mlplayer.business.TContactsItem;

import java.sql.SQLException;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

@DatabaseTable(tableName = "users")
public class CMUser implements Parcelable,PacketExtension {
	//用户id
	@DatabaseField(defaultValue = "")
	public String id;
	//用户JID
	@DatabaseField(id = true)
	public String jid;
	//用户名称
	@DatabaseField(defaultValue = "")
	public String name;
	//用户昵称
	@DatabaseField(defaultValue = "")
	public String nick;
	//用户头像
	@DatabaseField(defaultValue = "")
	public String portrait;
	//普通用户:0，群组:1；管理员:2；
	@DatabaseField(canBeNull = false, defaultValue = "0")
	public int type;

	public static final String ELEMENT_NAME = "userinfo";
	public static final String NAME_SPACE="xmpp:soldenor";
	public static final Parcelable.Creator<CMUser> CREATOR = new Parcelable.Creator<CMUser>() {
		public CMUser createFromParcel(Parcel in) {
			return new CMUser(in);
		}
		public CMUser[] newArray(int size) {
			return new CMUser[size];
		}
	};
	/**
	 * The cache is looked up with the contact's ID as the key. A hit is saved back unchanged and
	 * returned. On a miss the id column is queried: an unknown contact becomes a new user built
	 * from all its fields, while a known one gets name and portrait refreshed and nick cleared.
	 * SQL errors are printed and null is returned.
	 */
	public static CMUser getOrCreateFromDB(TContactsItem rawContactsItem) {

		CMUser object = CMUserList.getInstance().getItem(rawContactsItem.GetID());
		if (object != null){
			try {
				Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();
				userDao.createOrUpdate(object);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return object;
		}
		try {
			Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();
			QueryBuilder<CMUser, String> queryBuilder = userDao.queryBuilder();

			queryBuilder.where().eq("id", rawContactsItem.GetID());
			PreparedQuery<CMUser> preparedQuery = queryBuilder.prepare();
			CMUser user = userDao.queryForFirst(preparedQuery);
			if (user == null){
				user = new CMUser(rawContactsItem);
				user.jid = rawContactsItem.GetJid();
			}
			else {
				user.name = rawContactsItem.GetName();
				user.nick = new String();
				user.portrait = rawContactsItem.GetIcon();
			}
			userDao.createOrUpdate(user);
			CMUserList.getInstance().add(user);

			return user;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The cache is checked with the JID as given, but the table with the normalized JID. A missing
	 * row is created with empty id, name, nick and portrait. Because CMUserList.getItem evicts
	 * entries with an empty id, such a user is found on later calls through queryForId rather than
	 * the cache.
	 */
	public static CMUser getOrCreateFromDB(String jid) {

		CMUser object = CMUserList.getInstance().getItem(jid);
		if (object != null){
			try {
				Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();
				userDao.createOrUpdate(object);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return object;
		}

		try {
			Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();

			jid = JIDNormalize(jid);
			CMUser user = userDao.queryForId(jid);
			if (user == null){
				user = new CMUser();
				user.jid = jid;

				userDao.create(user);
			}
			CMUserList.getInstance().add(user);

			return user;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The item is saved in both branches. With no cached entry for its JID, the item itself
	 * becomes the cached instance. Otherwise the cached object is kept and returned, and only its
	 * portrait is copied from item. Null comes back only when saving a new item fails.
	 */
	public static CMUser getOrCreateFromDB(CMUser item){

		CMUser origin = CMUserList.getInstance().getItem(item.jid);
		if (origin == null){
			try {
				Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();
				userDao.createOrUpdate(item);
				CMUserList.getInstance().add(item);

				return item;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				Dao<CMUser, String> userDao = XmppConnection.getInstance().getHelper().getUserDao();
				userDao.createOrUpdate(item);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			//本人不要改头像
			if (!origin.jid.equalsIgnoreCase(XmppConnection.getInstance().getMe())){
				origin.portrait = item.portrait;
			}

			return origin;
		}

		return null;
	}

	private CMUser(TContactsItem rawContactsItem){

		id = rawContactsItem.GetID();
		jid = rawContactsItem.GetJid();
		name = rawContactsItem.GetName();
		nick = new String();
		portrait = rawContactsItem.GetIcon();
	}

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor; jid is left
	 * null here for the caller to set.
	 */
	CMUser(){
		id = "";
		name = "";
		nick = "";
		portrait = "";
	}

	/**
	 * Reads the five strings in the same order writeToParcel writes them; type is not in the
	 * parcel and stays 0.
	 */
	public CMUser(Parcel source) {
		id = source.readString();
		jid = source.readString();
		name = source.readString();
		nick = source.readString();
		portrait = source.readString();
	}

	/**
	 * Equality is an exact, case-sensitive match of JIDs only.
	 */
	public boolean equals(Object other) {

		if (!(other instanceof CMUser)) {
			return false;
		}

		return ((CMUser)other).jid.equals(jid);
	}

	/**
	 * Computed from the connection, not read from the type field: a JID ending in any non-empty
	 * MUC service gives 1, one equal to the admin JID gives 2, anything else 0. The group test
	 * runs first, so it wins.
	 */
	public int GetUserType() {

		int type = 0;

		//检查是否群组
		List<String> mucService = XmppConnection.getInstance().getMUCService();
		for (String aMucService : mucService) {
			// Empty services are skipped because every string ends with "".
			if (!aMucService.isEmpty()) {
				if (jid.endsWith(aMucService)) {
					return 1;
				}
			}
		}

		String admin = XmppConnection.getInstance().getAdmin();
		//检查是否管理身份
		if (!admin.isEmpty()) {
			if (jid.equals(admin)) {
				return 2;
			}
		}

		return type;
	}
	//username=jid
	public static boolean UserIsGroup(String username) {
		List<String> mucService = XmppConnection.getInstance().getMUCService();

		for (String service : mucService) {
			if (!service.isEmpty()) {
				if (username.endsWith(service))
					return true;
			}
		}
		return false;
	}
	//username=jid
	public static boolean UserIsAdmin(String username) {
		String admin = XmppConnection.getInstance().getAdmin();
		if (!admin.isEmpty()) {
			return username.equals(admin);
		}
		return false;
	}


	//群组JID或群内用户JID（含群组服务与资源）归一化为纯JID
	public static String JIDNormalize(String builder) {
		String mucJid = null;
		List<String> mucService = XmppConnection.getInstance().getMUCService();

		for (String service : mucService) {
			if (builder.contains(service)) {
				mucJid = service;
				break;
			}
		}

		if (mucJid == null) {
			// No service matched, so only the resource is dropped: "bob@host/phone" becomes
			// "bob@host".
			return StringUtils.parseBareAddress(builder);
		}

		int pos = builder.indexOf(mucJid);
		if (pos >= 0) {
			// A room address that ends with the service is already bare and is returned as is.
			if (builder.endsWith(mucJid)) {
				return builder;
			}
			else {
				return StringUtils.parseBareAddress(builder.substring(pos + mucJid.length() + 1));
			}
		}
		else {
			return StringUtils.parseBareAddress(builder);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(jid);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeString(portrait);
	}

	@Override
	public CharSequence toXML() {
		String message = "<" + getElementName() +
				" xmlns=\"" + getNamespace() + "\"" +
				" id=\"" + StringUtils.escapeForXML(id) + "\"" +
				" name=\"" + StringUtils.escapeForXML(name) + "\"" +
				" icon=\"" + StringUtils.escapeForXML(portrait) + "\"" + "/>";
		return message;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}

	/**
	 * A missing attribute leaves the field null, and jid stays null on a parsed instance.
	 */
	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser xmlPullParser) throws Exception {
			String id = xmlPullParser.getAttributeValue(null,"id");
			String name = xmlPullParser.getAttributeValue(null,"name");
			String icon  = xmlPullParser.getAttributeValue(null,"icon");
			CMUser userInfo = new CMUser();
			userInfo.id = id;
			userInfo.name = name;
			userInfo.portrait = icon;
			return userInfo;
		}
	}
}
