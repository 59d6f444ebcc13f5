/*
 * Native-backed task record with a Get/Set pair for each field, plus Clone and
 * CopyFromTProjectTaskItem. The public constructor calls nativeConstructor, while the protected
 * one adopts an existing identifier; finalize calls nativeDestructor in both cases. There is no
 * listener, Handler or callback here, so every method simply returns what native code gives back.
 */
package com.soldenor.mlplayer.business;

public class TProjectTaskItem extends CMItem {

    public TProjectTaskItem() {
        super(0);

        nativeConstructor();
    }

    /**
     * Skips nativeConstructor and stores nIdentifier as is, including 0.
     */
    protected TProjectTaskItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Some flags are booleans, while others such as GetIsShowGuide, GetEnablePlayback and
     * GetHasChoostutor are ints, so callers must compare those against numbers rather than test
     * them as true or false.
     */
    public native boolean GetValid();
    
    public native String GetActivityId();
    
    public native String GetBeginDate();
    
    public native String GetEndDate();
    
    public native int GetStatus();
    
    public native int GetUserStatus();
    
    public native String GetPreTaskId();
    
    public native String GetPreTaskName();
    
    public native int GetProjectType();
    
    public native String GetFormflag();
    
    public native int GetHasChoostutor();
    
    public native boolean GetPreState();
    
    public native int GetIsShowGuide();
    
    public native int GetEnablePlayback();
    
    public native boolean GetIsOperation();
    
    public native boolean SetValid(boolean bValid);
    
    public native boolean SetActivityId(String strActivityId);
    
    public native boolean SetBeginDate(String bBeginDate);
    
    public native boolean SetEndDate(String bEndDate);
    
    public native boolean SetStatus(int iStatus);
    
    public native boolean SetUserStatus(int iUserStatus);
    
    public native boolean SetPreTaskId(String bStrPreTaskId);
    
    public native boolean SetPreTaskName(String bStrPreTaskName);
    
    public native boolean SetProjectType(int iProjectType);
    
    public native boolean SetFormflag(String bStrFormflag);
    
    public native boolean SetHasChoostutor(int iHasChoostutor);
    
    public native boolean SetPreState(boolean bPreState);
    
    public native boolean SetIsShowGuide(int iIsShowGuide);
    
    public native boolean SetEnablePlayback(int iEnablePlayback);
    
    public native boolean SetIsOperation(boolean bIsOperation);
    

    private native void nativeConstructor();

    private native void nativeDestructor();

    @Override
    public native CMItem Clone();

    /**
     * Takes another task item and returns a task item, both handled by native code.
     */
    public native TProjectTaskItem CopyFromTProjectTaskItem(TProjectTaskItem rhs);
}
