/*
 * Mirrors a native title rank list into a Java ArrayList. Paging and the rank, experience and
 * title values are reached through native methods. Events come into callback and are posted to a
 * handler on the main looper. For type 1, handleMessage passes progress to the listener; for type
 * 2, it first copies new native items into mItems and then reports the finish. size and get read
 * only that copy, so they show the list as of the last type 2 event handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTitleRankList {
    private static final String TAG = "CMTitleRankList-Java";

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    protected int mNativeObj = 0;
    private int mJniData = 0;

    private ArrayList<TTitleRankItem> mItems = new ArrayList<TTitleRankItem>();

    /**
     * Creates a new instance.
     */
    public CMTitleRankList() {
        // The native side gets only a weak reference, so it does not keep this object alive, and
        // callback drops events once the object has been collected.
        nativeConstructor(new WeakReference<CMTitleRankList>(this));
    }

    /**
     * Builds the object without calling nativeConstructor, so no native counterpart is set up by
     * this constructor.
     */
    protected CMTitleRankList(int r) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    public native boolean RequestTitleRank();	
	public native void SetRequestType(int type);
	public native boolean RequestMore();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();
    public native void Cancel();
    public native void Remove(int idx);
    public native boolean Refresh(TTitleRankItem item);
    public native boolean Update(TTitleRankItem item);

    public native int GetRank();
    public native boolean SetRank(int r);
    public native int GetExperience();
    public native boolean SetExperience(int e);
    public native String GetTitle();
    public native boolean SetTitle(String title);
    
	private native int GetItemCount();
	private native boolean GetItem(int idx, TTitleRankItem item);
	private native TTitleRankItem GetItem(int idx);


    public int size(){
		return mItems.size();
	}

    /**
     * Reads only the cached copy. An out-of-range or negative position logs a warning and returns
     * null instead of throwing.
     */
    public TTitleRankItem get(int position) {
        TTitleRankItem item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TTitleRankItem get error. " + position + " of " + size());
        }         
        return item;
    }
    

    
    /**
     * The listener is stored for handleMessage and is also handed to the native side.
     */
    public void SetListener(IMCommon.IMUpdateDataListener p1) {
        m_pListener1 = p1;
        nativeSetListener(p1);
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
		                // Appends after the items already cached. With 20 cached and a native
		                // count of 30, indices 20 to 29 are fetched; a count of 20 or less adds
		                // nothing.
		                int start_idx = mItems.size();
		                int count = GetItemCount();
		                
		                // A refresh rebuilds the cache from index 0, so a native count of 10
		                // leaves exactly 10 items.
		                if (IsRefresh()) {
		                    mItems.clear();
		                    start_idx = 0;
		                }
		                
		                for (int i = start_idx; i < count; ++i) {
		                    TTitleRankItem item = GetItem(i);
		                    mItems.add(item);
		                }
    
                        // An arg1 of 100 still syncs the items but sends no finish notification.
                        if (msg.arg1 == 100) {
                        } else {
                            if (m_pListener1 != null)
                                m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMTitleRankList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Only posts the event, so mItems changes and listener calls run on the main thread whatever
     * thread this is called on.
     */
    private static void callback(Object obj, int type, int arg1, int arg2) {
        CMTitleRankList clazz = ( (WeakReference<CMTitleRankList>) obj ).get();
        if (clazz == null) {
            Log.e(TAG, "CMTitleRankList obj from callback is null");
            return;
        }
        Message msg = clazz.mHandler.obtainMessage(type, arg1, arg2, null);
        clazz.mHandler.sendMessage(msg);
    }
    
    private native void nativeConstructor(Object objClass);
    private native void nativeDestructor();    
    public native void nativeSetListener(Object p1);
}
