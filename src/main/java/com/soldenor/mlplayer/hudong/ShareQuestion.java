/*
 * Models a shared question that is both a row in the "sharequestion" table and an XMPP packet
 * extension carried as an empty qaitem element. The nested Provider builds an instance from an
 * incoming element's attributes, and toXML writes them back under the same names. The questioner
 * field travels as "qaname" and qaid travels as "id". Only qaimage may be null in the table.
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

@DatabaseTable(tableName = "sharequestion")
public class ShareQuestion implements PacketExtension {

	public static final String ELEMENT_NAME = "qaitem";
	public static final String NAME_SPACE = "xmpp:soldenor:qa";

	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(canBeNull = false)
	public String question;

	@DatabaseField(canBeNull = false)
	public String questioner;
	
	@DatabaseField(canBeNull = false)
	public String qaid;
	
	@DatabaseField(canBeNull = true)
	public String qaimage;	

	/**
	 * Inserts through the helper's cached DAO and returns the same object; on SQLException it
	 * prints the trace and returns null instead of throwing.
	 */
	public static ShareQuestion createToDBWith(ShareQuestion user) {
		try {
			Dao<ShareQuestion, Integer> mShareQuestionDao = XmppConnection.getInstance().getHelper().getShareQuestionDao();
			mShareQuestionDao.create(user);	
			return user;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	public static class Provider implements PacketExtensionProvider {
		
		public Provider() {
	  	  
	    }

	    @Override
	    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
	    	String qaname = parser.getAttributeValue(null, "qaname");
	    	String question = parser.getAttributeValue(null, "question");
	    	String qaimage = parser.getAttributeValue(null, "qaimage");
	    	String qaid = parser.getAttributeValue(null, "id");
	    	// The argument order follows the constructor: questioner, question, qaid, qaimage.
	    	// Swapping any two strings would still compile but would store the wrong fields.
	    	ShareQuestion shareQuestion = new ShareQuestion(qaname,question, qaid, qaimage);
	        return shareQuestion;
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
        buf.attribute("qaname", questioner);
        buf.attribute("question", question);
        buf.attribute("qaimage", qaimage);
        buf.attribute("id", qaid);
        buf.closeEmptyElement();
        return buf;
    }

	public ShareQuestion() {
		// for ormlite
	}

	/**
	 * Leaves id unset so that ORMLite generates it on insert.
	 */
	public ShareQuestion(String questioner, String question, String qaid, String qaimage) {
		this.questioner = questioner;
		this.question = question;
		this.qaid = qaid;
		this.qaimage = qaimage;
	}
	
}
