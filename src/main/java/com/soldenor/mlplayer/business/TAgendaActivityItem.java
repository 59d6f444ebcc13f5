/*
 * CMItem subclass whose activity ID, begin and end dates, form flag, project fields, status values
 * and flags are stored natively and reached through Get/Set pairs. The public constructor
 * allocates the native object, CopyFromTAgendaActivityItem copies from another item in native
 * code, and finalize releases it.
 */
package com.soldenor.mlplayer.business;

public class TAgendaActivityItem extends CMItem {
    public TAgendaActivityItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle by storing it in mNativeObj, without calling
     * nativeConstructor.
     */
    protected TAgendaActivityItem(int nativeObj) {
        super(0);
        this.mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native TAgendaActivityItem CopyFromTAgendaActivityItem(TAgendaActivityItem item);

    public native String GetActivityId();

    public native String GetBeginDate();

    public native String GetEndDate();

    public native String GetFormflag();

    public native int GetHasChoostutor();

    public native boolean GetIsOperation();

    public native boolean GetIsProjectTask();

    public native String GetProjectID();

    public native int GetStatus();

    public native int GetUserStatus();

    public native boolean SetActivityId(String activityId);

    public native boolean SetBeginDate(String beginDate);

    public native boolean SetEndDate(String endDate);

    public native boolean SetFormflag(String formflag);

    public native boolean SetHasChoostutor(int hasChoostutor);

    public native boolean SetIsOperation(boolean isOperation);

    public native boolean SetIsProjectTask(boolean isProjectTask);

    public native boolean SetProjectID(String projectID);

    public native boolean SetStatus(int status);

    public native boolean SetUserStatus(int userStatus);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
