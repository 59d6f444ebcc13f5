/*
 * Java side of a native post object. The constructors hand native code a weak reference to the
 * instance. The native getters, setters and request methods act on the object behind that
 * reference, and finalize calls nativeDestructor. Events come in through the static callback,
 * which wraps its code and two integers in a Message for a Handler bound to the main looper, so
 * listener methods run on the main thread whatever thread called callback. The handler reads the
 * listener fields when each message is dispatched, so whichever listeners SetListener stored by
 * then receive it.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TPostItem extends CMCatItem {
    
    private static final String TAG = "TPostItem-Java";
    
    private int mJniData = 0;
    
    /**
     * Read on the main thread by mHandler when a message is dispatched. A null field makes the
     * matching message be dropped without any log entry.
     */
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMRatingListener m_pListener2 = null;
    protected IMCommon.IMSimpleResultListener m_pListener3 = null;
    
    /**
     * Bound to the main looper, so messages sent from any thread are handled on the main thread.
     * Codes 1 and 2 go to m_pListener1, 3 goes to m_pListener3 and 6 goes to m_pListener2; any
     * other code, such as 4 or 5, is only logged as an error.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Rating is the only code that uses both arguments: callback(ref, 6, 3, 10) ends in
            // m_pListener2.OnRating(3, 10).
            case 6: {
                if (null != m_pListener2) {
                    m_pListener2.OnRating(msg.arg1, msg.arg2);
                }
            }
                break;

            // Progress and finish share m_pListener1. For callback(ref, 1, 40, 0) the handler
            // calls OnUpdateDataProgress(40) and ignores arg2.
            case 1: {
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                }
            }
                break;

            case 2: {
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            }
                break;

            case 3: {
                if (null != m_pListener3) {
                    m_pListener3.OnRequestFinish(msg.arg1);
                }
            }
                break;

            default:
                Log.e(TAG, "[ TPostItem handleMessage ] Unknown type: " + msg.what);
                break;
            }
        }
    };
    
    public TPostItem() {
        super(0);
        
        // A weak reference is passed so that holding it does not keep this object reachable. Once
        // the object is collected, callback gets null from the reference and drops the event.
        nativeConstructor(new WeakReference<TPostItem>(this));
    }
    
    /**
     * Adopts an existing native identifier. With 0 only the superclass constructor runs: no
     * identifier is stored and nativeConstructor is not called, so no weak reference for callbacks
     * is created.
     */
    protected TPostItem(int nIdentifier) {
        super(0);
        if (0 != nIdentifier) {
            mNativeObj = nIdentifier;
            nativeConstructor(new WeakReference<TPostItem>(this));
        }
    }
    
    /**
     * Runs when the garbage collector finalizes this object. It is the only place nativeDestructor
     * is called.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    /**
     * Stores the listeners in the fields mHandler reads, then passes the same three objects, in
     * the same order, to nativeSetListener. Note that parameter listener3 fills m_pListener2 and
     * listener4 fills m_pListener3.
     */
    @SuppressWarnings("unchecked")
    public void SetListener(IMCommon.IMUpdateDataListener listener1,
            IMCommon.IMRatingListener listener3,
            IMCommon.IMSimpleResultListener listener4) {
        
        m_pListener1 = listener1;
        m_pListener2 = listener3;
        m_pListener3 = listener4;
        
        nativeSetListener(listener1, listener3, listener4);
    }
    
    /**
     * Expects obj to be a WeakReference to a TPostItem, such as the one handed to
     * nativeConstructor; any other type makes the casts throw ClassCastException. It posts to the
     * handler instead of calling listeners directly, so the caller's thread never runs listener
     * code.
     */
    @SuppressWarnings("rawtypes")
    private static void callback(Object obj,
            int msgWhat,
            int msgArg1,
            int msgArg2) {
        TPostItem item = (TPostItem) ((WeakReference) obj).get();
        // The referent is null once the item has been collected; the event is then logged and
        // discarded.
        if (null == item) {
            Log.e(TAG, "TPostItem obj from callback is null");
            return;
        }
        // obtainMessage takes a Message from the pool. Since obj is null, the handler relies only
        // on what, arg1 and arg2.
        Message msg = item.mHandler.obtainMessage(msgWhat, msgArg1, msgArg2, null);
        item.mHandler.sendMessage(msg);
    }

    
    
    /**
     * Each method here is implemented in native code for the object tied to this instance. The
     * Java side adds no checks, so arguments such as null strings reach native code unchanged.
     */
    public native boolean RequestInfo();
    public native boolean Update();
    public native boolean Refresh();
    public native boolean AddPic(String pic);
    public native boolean GetCacheItems();
    public native void Cancel();
    public native boolean SetAnonymous(String strAnonymous);
    public native boolean SetExpireDate(String strExpireDate);
    public native boolean SetGrade(String strGrade);
    public native boolean SetIsOutDate(boolean bOutDate);
    public native boolean SetIsMulti(boolean bMulti);
    public native boolean SetIsPolled(boolean bIsPolled);
    public native boolean SetIsResolved(boolean bIsResolved);
    public native boolean SetIsRecommend(boolean bIsRecommend);
    public native boolean SetIsTop(boolean bIsTop);
    public native boolean SetPersonCount(int iPersonCount);
    public native boolean SetIsLiked(boolean bIsLiked);
    public native boolean SetLikeCount(int iLikeCount);
    public native boolean SetVc(int iVc);
    public native boolean SetUnreadCount(int iUnreadCount);
    public native boolean SetReplyCount(int iCount);
    public native boolean SetPubDate(String strPubDate);
    public native boolean SetPv(int iPv);
    public native boolean SetAuthorUID(String strUid);
    public native boolean SetEnableAnonymous(boolean bEnable);
    public native boolean SetPictures(String strPictures);
    public native boolean SetIsPublic(String strIsPublic);
    public native boolean SetIsFromPc(boolean bIsFromPc);
    public native boolean SetPicBrief(String strPicBrief);
    public native boolean SetAttention(boolean bIsAttention);
    public native boolean SetDescBrief(String strDescription);
    public native boolean SetCategory(String pCategory);
    public native boolean SetCategoryID(String pCategoryID);
    public native boolean SetCategoryTitle(String pCategoryTitle);
    public native boolean SetValue(int iValue);
    public native boolean SetForumerPv(int iForumerPv);
    public native boolean SetForumerAttention(boolean bForumerAttention);
    public native boolean Set_sResult_Data(String pResult);
    public native String GetPictures();
    public native boolean GetIsMulti();
    public native boolean GetIsOutDate();
    public native String GetDescBrief();
    public native boolean ToggleAttention();
    public native String GetAuthorUID();
    public native String GetPubDate();
    public native boolean GetIsFromPc();
    public native String GetAnonymous();
    public native String GetPicBrief();
    public native String GetExpireDate();
    public native String GetGrade();
    public native boolean GetIsResolved();
    public native boolean GetIsRecommend();
    public native boolean GetEnableAnonymous();
    public native boolean GetAttention();
    public native String GetIsPublic();
    public native boolean GetIsPolled();
    public native boolean GetIsLiked();
    public native String GetCategory();
    public native String GetCategoryID();
    public native String GetCategoryTitle();
    public native int GetValue();
    public native int GetPersonCount();
    public native boolean GetIsTop();
    public native int GetLikeCount();
    public native int GetUnreadCount();
    public native int GetReplyCount();
    public native int GetPv();
    public native int GetForumerPv();
    public native boolean GetForumerAttention();
    public native String Get_sResult_Data();
    
    public native int GetVc();
    public native boolean PostContentReport(String bStrOtherReason, String bStrSelectedUid, String bStrSelectedPostIds);
    public native boolean ReplyPost(String bStrCategoryId, String bStrContent, String bStrPic);
    /**
     * There are two native overloads. This one takes public-ness as a string plus an int value and
     * a flag; the next takes it as a boolean with no value or flag.
     */
    public native boolean AlertPost(String bStrAlertContent, String bStrIsPublic, int iValue, boolean bFlag, String bStrUid, String bStrCategoryId, String bStrPostCategoryId);
    public native boolean AlertPost(String bStrAlertContent, boolean isPublic, String bStrUid, String bStrCategoryId, String bStrPostCategoryId);
    public native boolean ToggleAttentionForumer();
    public native boolean DeletePost();
    public native boolean CommitPoll();
    public native void ClearFormData();
    public native boolean Like();

    /**
     * nativeConstructor receives the weak reference built by the constructors. nativeSetListener
     * is public, so calling it directly skips the Java fields that mHandler reads.
     */
    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1,
            Object listener3,
            Object listener4);
}
