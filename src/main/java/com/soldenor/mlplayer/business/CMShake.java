/*
 * A content handler whose listener is set in the constructor before nativeConstructor receives a
 * weak reference to this object. Request is the only operation it adds to CMContenthandler.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMShake extends CMContenthandler {
    private int mJniData = 0;

    public CMShake(IMCommon.IMUpdateDataListener listener) {
        super(0);
        m_pListener1 = listener;
        nativeConstructor(new WeakReference<CMContenthandler>(this));
    }

    protected CMShake(int nativeObj) {
        super(0);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean Request();

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();
}
