/*
 * Java side of a native project object, offering request methods such as RequestInfo, Update,
 * Refresh, Apply, CancelApply and Cancel, plus many native field accessors. The constructors pass
 * native code a weak reference to the instance. Events reach the static callback, which posts them
 * to a Handler on the main looper. That handler sends codes 1 and 2 to the update-data listener as
 * progress and finish and code 3 to the simple-result listener, reading the fields SetListener
 * fills. finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TProjectItem extends CMItem {

    private static final String TAG = "TProjectItem-Java";

    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    /**
     * Runs on the main thread. Any code other than 1, 2 or 3, such as 6, is logged as an error and
     * dropped, so this type never delivers ratings.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1: {
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                }
            }
                break;

            // callback(ref, 2, 0, 0) ends in m_pListener1.OnUpdateDataFinish(0). No case here
            // reads arg2.
            case 2: {
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            }
                break;

            case 3: {
                if (null != m_pListener2) {
                    m_pListener2.OnRequestFinish(msg.arg1);
                }
            }
                break;

            default:
                Log.e(TAG, "[ TProjectItem handleMessage ] Unknown type: "
                        + msg.what);
                break;
            }
        }
    };

    public TProjectItem() {
        super(0);

        nativeConstructor(new WeakReference<TProjectItem>(this));
    }

    /**
     * A 0 identifier leaves the object with no stored identifier, and no weak reference to it is
     * created or handed to nativeConstructor.
     */
    protected TProjectItem(int nIdentifier) {
        super(0);
        if (0 != nIdentifier) {
            mNativeObj = nIdentifier;
            nativeConstructor(new WeakReference<TProjectItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * The fields are set first so the handler sees the new listeners; the same two objects are
     * then passed to nativeSetListener in the same order.
     */
    @SuppressWarnings("unchecked")
    public void SetListener(IMCommon.IMUpdateDataListener listener1,
            IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;

        nativeSetListener(listener1, listener2);
    }

    /**
     * Casts obj to WeakReference and then to TProjectItem, so any other argument type throws
     * ClassCastException. A collected referent is logged and the event dropped. The Message
     * carries only what, arg1 and arg2.
     */
    @SuppressWarnings("rawtypes")
    private static void callback(Object obj, int msgWhat, int msgArg1,
            int msgArg2) {
        TProjectItem item = (TProjectItem) ((WeakReference) obj).get();
        if (null == item) {
            Log.e(TAG, "TProjectItem obj from callback is null");
            return;
        }
        Message msg = item.mHandler.obtainMessage(msgWhat, msgArg1, msgArg2,
                null);
        item.mHandler.sendMessage(msg);
    }

    public native boolean RequestInfo();

    public native void Cancel();

    public native boolean Update();

    public native boolean Refresh();

    public native boolean Apply();

    public native boolean CancelApply();

    /**
     * Takes another project item and returns a project item, both produced by native code.
     */
    public native TProjectItem CopyFromTProjectItem(TProjectItem rhs);

    public native boolean GetApplyRequired();

    public native String GetApplyState();

    public native String GetBeginDate();

    public native String GetEndDate();

    public native String GetPeriod();

    public native String GetProgress();

    public native String GetTaskCount();

    public native String GetStartDays();

    public native boolean GetEnableApply();

    public native boolean GetEnableCancelApply();

    /**
     * The Get/Set pairs below exchange single fields with the native object. Setters return a
     * boolean from native code, and the Java side does no validation, so null strings pass
     * straight through.
     */
    public native boolean GetIsClassTeacher();
    
    public native boolean SetIsClassTeacher(boolean bIsClassTeacher);

    public native boolean GetIsManagerOrLecturer();
    
    public native boolean SetIsManagerOrLecturer(boolean bIsManagerOrLecturer);

    public native boolean GetIsCompletion();

    public native boolean GetIsEnd();

    public native int GetShowExcitation();

    public native boolean GetStarted();

    public native String GetIsCancelRegis();

    public native boolean GetIsOperation();

    public native boolean SetEnableApply(boolean bEnableApply);

    public native boolean SetEnableCancelApply(boolean bEnableCancelApply);

    public native boolean SetApplyRequired(boolean bApplyRequired);

    public native boolean SetIsOperation(boolean bIsOperation);

    public native boolean SetStarted(boolean bIsStarted);

    public native boolean SetApplyState(String pApplyState);

    public native boolean SetIsCompletion(boolean bIsCompletion);

    public native boolean SetShowExcitation(int uShowExcitation);

    public native boolean SetIsEnd(boolean bIsEnd);

    public native boolean SetProgress(String pProgress);

    public native boolean SetTaskCount(String pTaskCount);

    public native boolean SetPeriod(String pPeriod);

    public native boolean SetBeginDate(String pBeginDate);

    public native boolean SetEndDate(String pEndDate);

    public native boolean SetIsCancelRegis(String pIsCancelRegis);

    public native boolean SetStartDays(String pStartDays);

    private native void nativeConstructor(Object ref);

    private native void nativeDestructor();

    public native void nativeSetListener(Object listener1,
            Object listener2);

    @Override
    public native CMItem Clone();
}
