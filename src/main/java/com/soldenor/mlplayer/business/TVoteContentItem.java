/*
 * Native-backed vote content record that holds title, image, description, learned count, info ID,
 * URL and type, and option number and label. Every accessor is a native method, and the class
 * keeps no Java-side fields. The public constructor calls nativeConstructor, the protected one
 * adopts a handle, and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TVoteContentItem extends CMItem {
    public TVoteContentItem() {
        super(0);
        nativeConstructor();
    }

    protected TVoteContentItem(int iNativeObj) {
    	super(0);
    	mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	nativeDestructor();
    }
    
    private native void nativeConstructor();

    private native void nativeDestructor();
    
    @Override
    public native String   GetTitle();
	@Override
	public native boolean  SetTitle(String sValue);
	public native String   GetImgurl();
	public native boolean  SetImgurl(String sValue);
	public native String   GetDescription();
	public native boolean  SetDescription(String sValue);
	public native int      GetLearnedNum();
	public native boolean  SetLearnedNum(int iValue);
	public native boolean  GetCourseModel();
	public native boolean  SetCourseModel(boolean bValue);
	public native String   GetInfoId();
	public native boolean  SetInfoId(String sValue);
	public native String   GetInfoUrl();
	public native boolean  SetInfoUrl(String sValue);
	/**
	 * The option count is an int, while the option number below is a string.
	 */
	public native int      GetOptionNum();
	public native boolean  SetOptionNum(int iValue);
	public native String   GetOptionNo();
	public native boolean  SetOptionNo(String sValue);
	public native String   GetInfoType();
	public native boolean  SetInfoType(String sValue);

	public native TVoteContentItem CopyFromTVoteContentItem(TVoteContentItem pSource);
}
