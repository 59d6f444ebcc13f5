/*
 * AdminMessage is at once an ORMLite table row and a Smack packet extension carrying room
 * invitations, join applications and notifications. toXML writes a custom_content element whose
 * body depends on the numeric code in no. The nested Provider reads that element back into the
 * same public fields. createToDBWith, Save and Refresh insert, update or reload the row through
 * the DAO reached from XmppConnection.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 包名： com.soldenor.mlplayer.hudong.AdminMessage 介绍：处理自定义的消息
 * 
 */

@DatabaseTable(tableName = "adminmessage")
public class AdminMessage implements PacketExtension {
	public final static String NAME_SPACE = "xmpp:soldenor";
	/**
	 * The Provider's end check uses the literal "custom_content" rather than this constant, so
	 * renaming the element means changing both places.
	 */
	public final static String ELEMENT_NAME = "custom_content";
	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * The parser never sets status, so parsed messages keep 0 until code changes it.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "0")
	public int status;
	/**
	 * no picks the body toXML writes: 100 writes an invite, 101 an apply, and 200 to 206 a notify;
	 * any other value writes only the no element.
	 */
	@DatabaseField(canBeNull = false)
	public int no;
	@DatabaseField
	public String fromname;
	@DatabaseField
	public String fromid;
	@DatabaseField
	public String roomid;
	@DatabaseField
	public String roomjid;
	@DatabaseField
	public String roomname;
	/**
	 * It is serialized as a reason element for invites and applies, but as a content element for
	 * notifications.
	 */
	@DatabaseField
	public String reason; // reason or content
	@DatabaseField
	public String pwd;
	@DatabaseField
	public String key;

	/**
	 * 初始化对象并保存到数据库
	 */
	public static AdminMessage createToDBWith(AdminMessage adminmsg) {
		// The given object is inserted as is, and ORMLite writes the generated id back into it. On
		// SQLException the method returns null, so callers must check the result.
		AdminMessage tmsg = adminmsg;
		try {
			XmppConnection.getInstance().getHelper().getAdminMsgDao()
					.create(tmsg);
			return tmsg;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The no-argument constructor is what Provider uses to build a message before filling its
	 * fields.
	 */
	AdminMessage() {

	}

	/**
	 * update matches the row by id, so the object must have been created first; a failure is only
	 * printed.
	 */
	public void Save() {
		try {
			XmppConnection.getInstance().getHelper().getAdminMsgDao()
					.update(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites every mapped field with the stored row that has the same id.
	 */
	public void Refresh() {
		try {
			XmppConnection.getInstance().getHelper().getAdminMsgDao()
					.refresh(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义XML特殊字符，null 原样返回
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// & is replaced first so the entities added afterwards are not escaped again; for example
		// "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	public CharSequence toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(getElementName()).append(" xmlns=\"")
				.append(getNamespace()).append("\">");
		builder.append("<no>").append(no).append("</no>");
		switch (no) {
		case 100:
			// Invites and applies always write these attributes; a null field makes escapeXml
			// return null, and string concatenation then writes the text null, as in pwd="null".
			builder.append("<invite from=\"" + escapeXml(fromname) + "\">");
			builder.append("<room id=\"" + escapeXml(roomid) + "\" name=\""
					+ escapeXml(roomname) + "\" pwd=\"" + escapeXml(pwd)
					+ "\"/>");
			if (reason != null)
				builder.append("<reason>" + escapeXml(reason) + "</reason>");
			builder.append("</invite>");
			break;
		case 101:
			builder.append("<apply from=\"" + escapeXml(fromname)
					+ "\" fromid=\"" + escapeXml(fromid) + "\">");
			builder.append("<room id=\"" + escapeXml(roomid) + "\" name=\""
					+ escapeXml(roomname) + "\"/>");
			if (reason != null)
				builder.append("<reason>" + escapeXml(reason) + "</reason>");
			builder.append("</apply>");
			break;
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
			/**
			 * 通知消息
			 */
			builder.append("<notify>");
			builder.append("<room ");
			// Unlike invite and apply, a notification writes only the attributes that are
			// non-null.
			if (roomid != null)
				builder.append("id=\"" + escapeXml(roomid) + "\" ");
			if (roomjid != null)
				builder.append("jid=\"" + escapeXml(roomjid) + "\" ");
			if (roomname != null)
				builder.append("name=\"" + escapeXml(roomname) + "\" ");
			if (pwd != null)
				builder.append("pwd=\"" + escapeXml(pwd) + "\" ");
			if (key != null)
				builder.append("key=\"" + escapeXml(key) + "\" ");
			builder.append("/>");

			if (reason != null)
				builder.append("<content>" + escapeXml(reason) + "</content>");

			builder.append("</notify>");

			break;
		}
		builder.append("</").append(getElementName()).append(">");
		return builder.toString();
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
	 * 解析自定义消息扩展
	 */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser)
				throws Exception {

			AdminMessage mAdminMessage = new AdminMessage();

			boolean done = false;
			while (!done) {
				// nextTag skips whitespace. Each sub-parser consumes input up to its own end tag,
				// so only the closing custom_content tag ends this loop.
				int eventType = parser.nextTag();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("no")) {
						// Non-numeric text throws NumberFormatException, which propagates out of
						// parseExtension.
						mAdminMessage.no = Integer.parseInt(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("invite")) {
						parseInvite(mAdminMessage, parser);
					} else if (parser.getName().equalsIgnoreCase("apply")) {
						parseApply(mAdminMessage, parser);
					} else if (parser.getName().equalsIgnoreCase("notify")) {
						parseNotify(mAdminMessage, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// This comparison is case-sensitive, unlike the tag-name checks above.
					if (parser.getName().equals("custom_content")) {
						done = true;
					}
				}
			}

			return mAdminMessage;
		}

		private void parseInvite(AdminMessage msg, XmlPullParser parser)
				throws Exception {
			// Attributes are read while the parser is still on the invite start tag, before the
			// loop moves it forward.
			msg.fromname = parser.getAttributeValue("", "from");
			boolean done = false;
			while (!done) {
				// next() also returns text events, and the loop simply passes over them.
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("room")) {
						msg.roomid = parser.getAttributeValue("", "id");
						msg.roomjid = parser.getAttributeValue("", "jid");
						msg.roomname = parser.getAttributeValue("", "name");
						// jid and key are read here even though toXML does not write them for code
						// 100.
						msg.key = parser.getAttributeValue("", "key");
						msg.pwd = parser.getAttributeValue("", "pwd");
					} else if (parser.getName().equalsIgnoreCase("content")
							|| parser.getName().equalsIgnoreCase("reason")) {
						// Both content and reason are accepted, so a message written by toXML
						// parses back.
						msg.reason = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase("invite")) {
						done = true;
					}
				}
			}
		}

		private void parseApply(AdminMessage msg, XmlPullParser parser)
				throws Exception {
			msg.fromname = parser.getAttributeValue("", "from");
			msg.fromid = parser.getAttributeValue("", "fromid");
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("room")) {
						msg.roomid = parser.getAttributeValue("", "id");
						msg.roomjid = parser.getAttributeValue("", "jid");
						msg.roomname = parser.getAttributeValue("", "name");
					} else if (parser.getName().equalsIgnoreCase("content")
							|| parser.getName().equalsIgnoreCase("reason")) {
						msg.reason = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase("apply")) {
						done = true;
					}
				}
			}
		}

		private void parseNotify(AdminMessage msg, XmlPullParser parser)
				throws Exception {
			// toXML writes no from attribute on notify, so this stays null for messages it
			// produced.
			msg.fromname = parser.getAttributeValue("", "from");
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("room")) {
						msg.roomid = parser.getAttributeValue("", "id");
						msg.roomjid = parser.getAttributeValue("", "jid");
						msg.roomname = parser.getAttributeValue("", "name");
						msg.pwd = parser.getAttributeValue("", "pwd");
						msg.key = parser.getAttributeValue("", "key");
					} else if (parser.getName().equalsIgnoreCase("content")) {
						// Only content is read here; a reason element inside a notification is
						// ignored.
						msg.reason = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase("notify")) {
						done = true;
					}
				}
			}
		}
	}
}
