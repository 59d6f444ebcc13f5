/*
 * Single shared wrapper around a native reporter. GetInstance creates it once, and its constructor
 * calls nativeConstructor without any callback reference, so Report's boolean is the only result
 * and no listener is involved.
 */
package com.soldenor.mlplayer.business;

public class CMReadReport {
    protected int mNativeObj = 0;

    private static CMReadReport gCMReadReport = null;

    public static CMReadReport GetInstance() {
        if (null == gCMReadReport) {
            gCMReadReport = new CMReadReport();
        }
        return gCMReadReport;
    }

    protected CMReadReport() {
        nativeConstructor();
    }

    protected CMReadReport(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean Report(TReportReadItem item);
}
