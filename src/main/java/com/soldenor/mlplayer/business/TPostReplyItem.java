/*
 * Wraps a native post-reply object. The constructors hand native code a weak reference, native
 * methods read, write and act on the reply, and finalize calls nativeDestructor. Events enter
 * through the static callback and are posted to a Handler on the main looper, which routes code 3
 * to the simple-result listener and code 6 to the rating listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TPostReplyItem extends CMCatItem {
    
    private static final String TAG = "TPostReplyItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;
    protected IMCommon.IMRatingListener m_pListener2 = null;
    
    /**
     * Only codes 3 and 6 are routed. Every other code, including 1 and 2, is logged as an error
     * and dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3: {
                if (null != m_pListener1) {
                    m_pListener1.OnRequestFinish(msg.arg1);
                }
            }
                break;
            // callback(ref, 6, 2, 5) ends in m_pListener2.OnRating(2, 5) on the main thread.
            case 6: {
                if (null != m_pListener2) {
                    m_pListener2.OnRating(msg.arg1, msg.arg2);
                }
            }
                break;
            default:
                Log.e(TAG, "[ TPostReplyItem handleMessage ] Unknown type: "
                        + msg.what);
                break;
            }
        }
    };
    public TPostReplyItem() {
        super(0);
        
        nativeConstructor(new WeakReference<TPostReplyItem>(this));
    }
    
    /**
     * With 0 only the superclass constructor runs, so nativeConstructor is skipped and no weak
     * reference to this instance is created for callbacks.
     */
    protected TPostReplyItem(int nIdentifier) {
        super(0);
        if (0 != nIdentifier) {
            mNativeObj = nIdentifier;
            nativeConstructor(new WeakReference<TPostReplyItem>(this));
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    /**
     * Sets the Java fields before forwarding the same two objects to nativeSetListener. A null
     * listener makes matching messages be dropped silently.
     */
    @SuppressWarnings("unchecked")
    public void SetListener(IMCommon.IMSimpleResultListener listener1,
            IMCommon.IMRatingListener listener2
            ) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        
        nativeSetListener(listener1, listener2);
    }
    
    /**
     * obj must be a WeakReference to a TPostReplyItem, or the casts throw. A collected referent
     * makes the event be logged and discarded. Messages are sent to the queue, not run here, so
     * listener calls happen later on the main thread.
     */
    private static void callback(Object obj,
            int msgWhat,
            int msgArg1,
            int msgArg2) {
        TPostReplyItem item = (TPostReplyItem) ((WeakReference) obj).get();
        if (null == item) {
            Log.e(TAG, "TPostReplyItem obj from callback is null");
            return;
        }
        Message msg = item.mHandler.obtainMessage(msgWhat, msgArg1, msgArg2,
                null);
        item.mHandler.sendMessage(msg);
    }

    
    
    public native boolean Refresh();
    public native boolean GetCacheFromDb();
    public native void Cancel();
    public native boolean PaidIntegral(int iPaidIntegral);
    /**
     * There are two native overloads. The four-argument form puts a selected second-reply id ahead
     * of content, uid and set id.
     */
    public native boolean PublishSecondReply(String bStrContent, String bStrUid, String bStrSetId);
    public native boolean PublishSecondReply(String bStrSelectedSecondReplyId, String bStrContent, String bStrUid, String bStrSetId);
    public native boolean DeleteReply();
    public native boolean Like();

    public native boolean SetPictures(String pPicture);
    public native boolean SetReplyUID(String pReplyUID);
    public native boolean SetPubdate(String pPubdate);
    public native boolean SetSetID(String pSetID);
    public native boolean SetIsLiked(boolean bIsLiked);
    public native boolean SetLikeCount(int uLikeCount);
    public native boolean SetCategory(String pCategory);
    public native boolean SetGrade(String pGrade);
    public native boolean SetAnonymous(String pAnonymous);
    public native boolean SetSecondReplyCount(int uSecondReplyCount);
    public native boolean SetAnswerflag(int iAnswerflag);
    public native boolean Set_sResult_Data(String pResult);
    public native String GetPictures();
    public native String GetCategory();
    public native String GetGrade();
    public native String GetAnonymous();
    public native int GetSecondReplyCount();
    public native int GetAnswerflag();
    public native String Get_sResult_Data();
    public native String GetPubdate();
    public native String GetReplyUID();
    public native String GetSetID();
    public native boolean GetIsLiked();
    public native int GetLikeCount();
    public native boolean Update();
    public native boolean SetPaidIntegral(int pPaidIntegral);
    public native int GetPaidIntegral();
    /**
     * Native overrides of the inherited description accessors, so for a reply the description is
     * read and written by native code.
     */
    @Override
    public native boolean SetDesc(String pDesc);
    @Override
    public native String GetDesc();
    
    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1,
            Object listener2);
}
