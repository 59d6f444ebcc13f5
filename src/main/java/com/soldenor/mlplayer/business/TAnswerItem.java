/*
 * Handle for a native answer record. The public constructor allocates it, the getters and setters
 * below go through JNI, and finalize frees it.
 */
package com.soldenor.mlplayer.business;

public class TAnswerItem {
    /** @hide */
    protected int mNativeObj = 0;

    public TAnswerItem() {
    	nativeConstructor();
    }

    protected TAnswerItem(int nativeObj) {

    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native String GetAnswer();

    /**
     * The GetAnswerItem getters have no matching setters in this class, so from Java their values
     * can only be read.
     */
    public native String GetAnswerItemAnswer();

    public native String GetAnswerItemFullName();

    public native String GetAnswerItemID();

    public native String GetAnswerItemIcon();

    public native String GetAnswerItemPicurl();

    public native String GetAnswerItemPubdate();

    public native String GetAnswerItemThumburl();

    public native String GetAnswerItemUserName();

    /**
     * The Answerer getters, unlike the GetAnswerItem ones, pair with the SetAnswerer setters
     * below.
     */
    public native String GetAnswerer_fullname();

    public native String GetAnswerer_icon();

    public native String GetAnswerer_username();

    public native int GetAnswerflag();

    public native String GetID();

    public native int GetIsliked();

    public native int GetPV();

    public native String GetPic_url();

    public native String GetPubdate();

    public native String GetThumburl();

    public native boolean SetAnswer(String answer);

    public native boolean SetAnswerer_fullname(String answererFullname);

    public native boolean SetAnswerer_icon(String answererIcon);

    public native boolean SetAnswerer_username(String answererUsername);

    public native boolean SetAnswerflag(int answerflag);

    public native boolean SetID(String iD);

    public native boolean SetIsliked(int isliked);

    public native boolean SetPV(int pV);

    public native boolean SetPic_url(String picUrl);

    public native boolean SetPubdate(String pubdate);
    
    public native boolean SetThumburl(String thumburl);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
