/*
 * Native-backed CMCatItem for a book experience entry, with author, book, content and like and
 * comment counts, plus actions such as Like, CancelLike and DeleteExperience that run in native
 * code. Results arrive asynchronously: native code calls the static callback with the weak
 * reference registered by nativeConstructor, and the callback posts a message to a main-looper
 * Handler. The Handler routes the message to the listeners from SetListener, and until those are
 * set, the null checks drop message types 3 and 6.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TBookExperienceListItem extends CMCatItem {
    private int mJniData = 0;
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;
    protected IMCommon.IMRatingListener m_pListener2 = null;
    private static final String TAG = "TBookExperienceListItem-Java";
    
    /**
     * A zero handle skips native setup entirely. A non-zero handle is stored in mNativeObj first,
     * and then nativeConstructor registers the weak reference for it.
     */
    protected TBookExperienceListItem(int nativeObj) {
        super(0);
        if (nativeObj != 0) {
            this.mNativeObj = nativeObj;
            nativeConstructor(new WeakReference(this));
        }
    }

    public TBookExperienceListItem() {
        super(0);
    	nativeConstructor(new WeakReference(this));
    }

    @Override
    protected void finalize() throws Throwable {
    	nativeDestructor();
    }

    public native void Cancel();

    public native boolean CancelLike();

    /**
     * Overrides CMItem's Clone with a native implementation and returns the declared CMItem type.
     */
    @Override
    public native CMItem Clone();

    public native TBookExperienceListItem CopyFromTBookExperienceListItem(TBookExperienceListItem item);
    
    public native boolean DeleteExperience();

    public native String GetAuthor();

    public native String GetBookAuthor();

    public native String GetBookId();

    public native String GetBookName();

    public native String GetBookUrl();

    public native int GetCommentNum();

    public native String GetContent();

    public native String GetCourseId();

    public native String GetDate();

    public native String GetHeadUrl();

    public native int GetIsHimSelf();

    public native int GetIsLiked();

    public native int GetLikeNum();

    public native String GetOrg();

    public native boolean Like();

    public native boolean SetAuthor(String author);

    public native boolean SetBookAuthor(String bookAuthor);

    public native boolean SetBookId(String bookId);

    public native boolean SetBookName(String bookName);

    public native boolean SetBookUrl(String bookUrl);

    public native boolean SetCommentNum(int commentNum);

    public native boolean SetContent(String content);

    public native boolean SetCourseId(String courseId);

    public native boolean SetDate(String date);

    public native boolean SetHeadUrl(String headUrl);

    public native boolean SetIsHimSelf(int isHimSelf);

    public native boolean SetIsLiked(int isLiked);

    public native boolean SetLikeNum(int likeNum);

    public native boolean SetOrg(String org);
    
    /**
     * Stores both listeners for mHandler and hands them to native code. Passing null for one stops
     * Java-side delivery of that message type.
     */
    public void SetListener(IMCommon.IMSimpleResultListener pListener1, IMCommon.IMRatingListener pListener2)
    {
        this.m_pListener1 = pListener1;
        this.m_pListener2 = pListener2;
        nativeSetListener(m_pListener1, m_pListener2);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Type 3 delivers arg1 as the request result.
                case 3: // simple request finish
                    if (m_pListener1 != null) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;
                // Type 6 passes the callback's msgParam1 and msgParam2, in that order, as the
                // rating and the ID.
                case 6: // rating finish
                    if (m_pListener2 != null) {
                        m_pListener2.OnRating(msg.arg1, msg.arg2);
                    }
                    break;
                // Progress and finish types (1 and 2) have no branch here and end up in this log.
                default:
                    Log.e(TAG, "[ TBookExperienceListItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Entry point for native events. It logs and returns if the item was already collected, and
     * otherwise posts msgType and both parameters to mHandler for main-thread delivery.
     */
    private static void callback(Object obj_ref, int msgType, int msgParam1, int msgParam2) {
        TBookExperienceListItem obj = (TBookExperienceListItem) ((WeakReference) obj_ref).get();

        if (obj == null) {
            Log.e(TAG, "TBookExperienceListItem obj from callback is null");
            return;
        }

        Message m = obj.mHandler.obtainMessage(msgType, msgParam1, msgParam2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
    public native void nativeSetListener(Object pListener1, Object pListener2);
}
