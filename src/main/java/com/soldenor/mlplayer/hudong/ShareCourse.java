/*
 * Models a shared resource item that is both a row in the "sharecourse" table and an XMPP packet
 * extension carried as an empty browseitem element. The nested Provider reads an incoming
 * element's attributes into a new instance, and toXML writes the same attributes back out, so the
 * two must stay in step. Two attributes use other names than their fields: image travels as "icon"
 * and sid travels as "id". The generated id column is local to the database and is never sent.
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

@DatabaseTable(tableName = "sharecourse")
public class ShareCourse implements PacketExtension {

	public static final String ELEMENT_NAME = "browseitem";

	public static final String NAME_SPACE = "xmpp:soldenor:share";

	/**
	 * Filled in by ORMLite when the row is inserted; unrelated to sid, which holds the remote "id"
	 * attribute.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(canBeNull = false)
	public String flag;
	
	@DatabaseField(canBeNull = false)
	public String title;
		
	@DatabaseField(canBeNull = false)
	public String desc;
	
	@DatabaseField(canBeNull = false)
	public String image;
	
	@DatabaseField(canBeNull = false)
	public int model; /* 资源类型 */ 
	
	@DatabaseField(canBeNull = false)
	public String sid;
	
	/**
	 * Inserts the given object through the helper's cached DAO and returns that same object, with
	 * its generated id set by the insert. On SQLException it prints the trace and returns null, so
	 * callers must check for null before using the result.
	 */
	public static ShareCourse createToDBWith(ShareCourse course) {
		try {
			Dao<ShareCourse, Integer> mShareCourseDao = XmppConnection.getInstance().getHelper().getShareCourseDao();
			mShareCourseDao.create(course);	
			return course;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
		
	/**
	 * Package-private so ORMLite can build instances reflectively when reading rows.
	 */
	ShareCourse() {
		// for ormlite
	}

	public ShareCourse(String flag, String title, String desc, String image, int model, String sid) {
		this.flag = flag;
		this.title = title;
		this.desc = desc;
		this.image = image;
		this.model = model;
		this.sid = sid;
	}

	
	
	public static class Provider implements PacketExtensionProvider {
		
		public Provider() {
	  	  
	    }

	    @Override
	    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
	    	String flag = parser.getAttributeValue(null, "flag");
	    	String title = parser.getAttributeValue(null, "title");
	    	String desc = parser.getAttributeValue(null, "desc");
	    	String image = parser.getAttributeValue(null, "icon");
	    	String model = parser.getAttributeValue(null, "model");
	    	// A missing or empty "model" attribute leaves the value at 0; for example model="3"
	    	// gives 3. A non-numeric value makes parseInt throw NumberFormatException, which
	    	// escapes parseExtension.
	    	int modelValue = 0;
			if (model != null && !model.equals("")) {
				modelValue = Integer.parseInt(parser
						.getAttributeValue(null, "model"));
			}
			String sid = parser.getAttributeValue(null, "id");
			ShareCourse course = new ShareCourse(flag, title, desc, image, modelValue, sid);				
	        return course;
	    }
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
        // The int is turned into a string by concatenation, for example 3 becomes "3", which the
        // Provider parses back to the same value.
        buf.attribute("model", "" + model);
        buf.attribute("flag", flag);
        buf.attribute("title", title);
        buf.attribute("desc", desc);
        buf.attribute("icon", image);
        buf.attribute("id", sid);
        // Closes the tag as an empty element, so all data travels in attributes and nothing is
        // written as child content.
        buf.closeEmptyElement();
        return buf;
    }
}
