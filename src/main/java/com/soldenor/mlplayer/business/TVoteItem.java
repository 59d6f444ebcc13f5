/*
 * Native-backed vote record holding description, ticket count, image and info title, name, per-day
 * limits, state, and begin and end times. Every accessor is native, and times are plain strings
 * with no parsing in Java. As in its sibling classes, the protected constructor adopts a handle
 * and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TVoteItem extends CMItem {
    public TVoteItem() {
        super(0);
        nativeConstructor();
    }

    protected TVoteItem(int iNativeObj) {
    	super(0);
    	mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	nativeDestructor();
    }
    
    private native void nativeConstructor();

    private native void nativeDestructor();
    
    public native String   GetDescription();
	public native boolean  SetDescription(String sValue);
	public native String   GetMarkorg();
	public native boolean  SetMarkorg(String sValue);
	public native int      GetTicketNum();
	public native boolean  SetTicketNum(int iValue);
	public native String   GetImgUrl();
	public native boolean  SetImgUrl(String sValue);
	public native String   GetInfoTitle();
	public native boolean  SetInfoTitle(String sValue);
	public native String   GetName();
	public native boolean  SetName(String sValue);
	/**
	 * Read the result by the codes in SetDayNum's comment: -1 and 0 are flags, so only a positive
	 * value is a daily vote limit.
	 */
	public native int      GetDayNum();
	public native boolean  SetDayNum(int iDayNum);				//投票比例 -1:注册用户投票过 0:没注册 >0:每天限制投票总数
	public native int      GetUserDay();
	public native boolean  SetUserDay(int iValue);
	/**
	 * State is a raw int from native code, with no codes defined on the Java side.
	 */
	public native int      GetState();
	public native boolean  SetState(int iValue);
	public native String   GetBeginTime();
	public native boolean  SetBeginTime(String sValue);
	public native String   GetEndTime();
	public native boolean  SetEndTime(String sValue);
	
	public native TVoteItem CopyFromTVoteItem(TVoteItem pItem);
}
