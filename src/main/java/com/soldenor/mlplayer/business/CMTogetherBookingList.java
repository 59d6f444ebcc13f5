/*
 * Mirrors a native booking list, requested per course_id, into mItems and reports events through
 * two listeners. callback posts each event to a main-looper handler. Type 1 gives progress to the
 * update listener. Type 2 syncs new native items into mItems before the update listener hears of
 * the finish. Type 3 goes to the simple result listener, a separate channel from the list sync.
 * size and get read the Java copy only.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTogetherBookingList {
    private static final String TAG = "CMTogetherBookingList-Java";

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    protected int mNativeObj = 0;
    private int mJniData = 0;

    private ArrayList<TTogetherBookingListItem> mItems = new ArrayList<TTogetherBookingListItem>();

    /**
     * Creates a new instance.
     */
    public CMTogetherBookingList() {
        // Only a weak reference goes to native code, so this object can still be collected;
        // callback then logs and returns.
        nativeConstructor(new WeakReference<CMTogetherBookingList>(this));
    }

    /**
     * Does not call nativeConstructor, leaving no native counterpart.
     */
    protected CMTogetherBookingList(int r) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    public native boolean RequestList(String course_id);	
    public native void SetRequestType(int type);
	public native boolean RequestMore();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();
    public native void Cancel();
    public native void Remove(int idx);
    public native boolean Refresh(TTogetherBookingListItem item);
    public native boolean Update(TTogetherBookingListItem item);
    public native boolean updateStatus(String id);

    
	private native int GetItemCount();
	private native boolean GetItem(int idx, TTogetherBookingListItem item);
	private native TTogetherBookingListItem GetItem(int idx);


    public int size(){
		return mItems.size();
	}

    /**
     * Out-of-range positions are caught: a warning is logged and null returned.
     */
    public TTogetherBookingListItem get(int position) {
        TTogetherBookingListItem item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TTogetherBookingListItem get error. " + position + " of " + size());
        }         
        return item;
    }
    

    
    /**
     * Both listeners are kept for handleMessage and passed to the native side together; either may
     * be null, and its events are then skipped.
     */
    public void SetListener(IMCommon.IMUpdateDataListener p1, IMCommon.IMSimpleResultListener p2) {
        m_pListener1 = p1;
        m_pListener2 = p2;
        nativeSetListener(p1, p2);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;
                case 2:
                    {                
		                // Appends from the current cache size. With 8 cached and a count of 12,
		                // items 8 to 11 are fetched; if the count is not above 8 nothing is added.
		                int start_idx = mItems.size();
		                int count = GetItemCount();
		                
		                // A refresh replaces the cache: it is cleared and filled from index 0 to
		                // count.
		                if (IsRefresh()) {
		                    mItems.clear();
		                    start_idx = 0;
		                }
		                
		                for (int i = start_idx; i < count; ++i) {
		                    TTogetherBookingListItem item = GetItem(i);
		                    mItems.add(item);
		                }
    
                        // For arg1 equal to 100 the list is synced but OnUpdateDataFinish is not
                        // called.
                        if (msg.arg1 == 100) {
                        } else {
                            if (m_pListener1 != null)
                                m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                // A type 3 event leaves mItems unchanged and only passes arg1 to OnRequestFinish.
                case 3:
                    if (m_pListener2 != null)
                        m_pListener2.OnRequestFinish(msg.arg1);
                    break;
                default:
                    Log.e(TAG, "[ CMTogetherBookingList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Turns an event from any thread into a main-thread message, so mItems and both listeners are
     * touched on one thread.
     */
    private static void callback(Object obj, int type, int arg1, int arg2) {
        CMTogetherBookingList clazz = ( (WeakReference<CMTogetherBookingList>) obj ).get();
        if (clazz == null) {
            Log.e(TAG, "CMTogetherBookingList obj from callback is null");
            return;
        }
        Message msg = clazz.mHandler.obtainMessage(type, arg1, arg2, null);
        clazz.mHandler.sendMessage(msg);
    }
        
    private native void nativeConstructor(Object objClass);
    private native void nativeDestructor();
    public native void nativeSetListener(Object p1, Object p2);
}
