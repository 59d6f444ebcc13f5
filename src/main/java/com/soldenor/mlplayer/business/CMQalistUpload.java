/*
 * Wraps a native upload queue of TQAItem entries, shared through GetInstance. Append adds items,
 * and Start, Stop, Status and Delete act by index through native calls. GetItemCount and GetItem
 * read the native queue directly, with no Java-side cache. Native events go through callback to a
 * main-looper handler, which forwards type 1 as progress and type 2 as finish to the single
 * listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * com/soldenor/mlplayer/business/CMQalistUpload.java
 */
public class CMQalistUpload{
    /**
     * Shared instance, built on the first GetInstance call.
     */
    private static       CMQalistUpload gCMQalistUpload = null;

    private int                          mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMQalistUpload-Java";
    private IMCommon.IMUpdateDataListener       m_pListener1 = null;

    public static CMQalistUpload GetInstance() {
        if (gCMQalistUpload == null) {
            gCMQalistUpload = new CMQalistUpload();
        }

        return gCMQalistUpload;
    }

    /**
     * Registers a weak reference with nativeConstructor; callback ignores events once this object
     * is collected.
     */
    protected CMQalistUpload(){
        nativeConstructor(new WeakReference(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * An ordinary method, not a constructor: it only overwrites mNativeObj with the given value.
     */
    protected void Constructor(int mNativeObj){
        this.mNativeObj = mNativeObj;
    }

    /**
     * Kept for main-thread dispatch and forwarded natively; null makes the handler skip both
     * callbacks.
     */
    public void  SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native int GetItemCount();
    public native boolean GetItem(int iItem, TQAItem out);
    public native void Release();
    public native int Append(TQAItem ptItem);
    public native boolean Start(int iIndex);
    public native void Stop();
    public native int Status(int iItem);
    public native void Delete(int iIndex);
    public native void LoadFromFile();
    public native void nativeSetListener(Object pListenner);
    public native boolean IsUpwloaded(TQAItem ptItem);

    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMQalistUpload obj = (CMQalistUpload)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMQalistUpload obj from callback is null");
            return;
        }
        Message msg = obj.mHandler.obtainMessage(type, arg1, arg2, null);
        obj.mHandler.sendMessage(msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                // With no item cache to refill, type 2 goes straight to OnUpdateDataFinish for
                // every arg1 value, 100 included.
                case 2:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG,
                            "[ CMQalistUpload handleMessage ] Unknown type: "
                                    + msg.what);
                    break;
            }
        }
    };


}
