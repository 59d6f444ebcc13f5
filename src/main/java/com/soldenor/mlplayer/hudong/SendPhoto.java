/*
 * Photo links that serve both as an XMPP packet extension (an imageitem element in its own
 * namespace) and as an ORMLite row in the sendphoto table. Provider turns an incoming element's
 * attributes into a new instance, toXML writes the same attributes back out, and createToDBWith
 * inserts an instance through the connection helper's DAO.
 */
package com.soldenor.mlplayer.hudong;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

@DatabaseTable(tableName = "sendphoto")
public class SendPhoto implements PacketExtension {

	public static final String ELEMENT_NAME = "imageitem";
	public static final String NAME_SPACE = "xmpp:soldenor:image";

	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(canBeNull = false)
	public String url;
	
	@DatabaseField(canBeNull = false)
	public String thumbUrl;
	
	@DatabaseField(canBeNull = false)
	public int vertical = 1;
	
    public static class Provider implements PacketExtensionProvider {
    	public Provider() {
	    }

	    @Override
	    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
	    	String url = parser.getAttributeValue(null, "url");
	    	String thumbUrl = parser.getAttributeValue(null, "thumbUrl");
	    	// Both thumbUrl and thumb_url spellings are read, with thumbUrl tried first; toXML
	    	// emits only thumb_url.
	    	if (thumbUrl == null) {
	    		thumbUrl = parser.getAttributeValue(null, "thumb_url");
	    	}
	    	// A missing or non-numeric vertical attribute makes parseInt throw, and the exception
	    	// leaves parseExtension.
	    	int vertical = Integer.parseInt(parser.getAttributeValue(null, "vertical"));
	    	SendPhoto sendPhoto = new SendPhoto(url, thumbUrl, vertical);
	        return sendPhoto;
	    }
  }
	
	public static SendPhoto createToDBWith(SendPhoto photo) {
		try {
			Dao<SendPhoto, Integer> mSendPhotoDao = XmppConnection.getInstance().getHelper().getSendPhotoDao();
			mSendPhotoDao.create(photo);	
			return photo;
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed insert yields null instead of the photo, so callers must check the result.
			return null;
		}		
	}

	SendPhoto() {
		// for ormlite
	}

	/**
	 * The first argument is stored in url and the second in thumbUrl.
	 */
	public SendPhoto(String transferUrl, String url, int vertical) {
		this.url = transferUrl;
		this.thumbUrl = url;
		this.vertical = vertical;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}
	
	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}
	
	public CharSequence toXML() {
		XmlStringBuilder buf = new XmlStringBuilder(this);
		buf.attribute("vertical", "" + vertical);
		buf.attribute("url", url);
		buf.attribute("thumb_url", thumbUrl);
		buf.closeEmptyElement();
		return buf;
	}
}
