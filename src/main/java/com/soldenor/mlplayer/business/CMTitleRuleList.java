/*
 * Keeps a Java copy of a title rule list whose requests, paging and item storage sit behind native
 * methods. callback turns each event into a message on a main-looper handler. A type 1 message
 * reports progress. A type 2 message pulls the items added since the last sync, or the whole list
 * after a refresh, into mItems and then reports the finish. Callers read items through size and
 * get, which never reach the native side.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTitleRuleList {
    private static final String TAG = "CMTitleRuleList-Java";

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    protected int mNativeObj = 0;
    private int mJniData = 0;

    private ArrayList<TTitleRuleItem> mItems = new ArrayList<TTitleRuleItem>();

    /**
     * Creates a new instance.
     */
    public CMTitleRuleList() {
        // Passing a weak reference lets this object be collected while native work is pending;
        // later events are then logged and ignored in callback.
        nativeConstructor(new WeakReference<CMTitleRuleList>(this));
    }

    /**
     * Skips nativeConstructor, so this instance starts with no native counterpart.
     */
    protected CMTitleRuleList(int r) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    public native boolean RequestTitleRule();	
	public native void SetRequestType(int type);
	public native boolean RequestMore();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();
    public native void Cancel();
    public native void Remove(int idx);
    public native boolean Refresh(TTitleRuleItem item);
    public native boolean Update(TTitleRuleItem item);

    
	private native int GetItemCount();
	private native boolean GetItem(int idx, TTitleRuleItem item);
	private native TTitleRuleItem GetItem(int idx);


    public int size(){
		return mItems.size();
	}

    /**
     * Returns null with a logged warning when position is outside the cached list.
     */
    public TTitleRuleItem get(int position) {
        TTitleRuleItem item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TTitleRuleItem get error. " + position + " of " + size());
        }         
        return item;
    }
    

    
    /**
     * Stores the listener for the handler and forwards it to native code.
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
		                // Items already cached are kept: only indices from the current size up to
		                // the native count are fetched. For example, 15 cached and a count of 25
		                // fetches 10.
		                int start_idx = mItems.size();
		                int count = GetItemCount();
		                
		                // On a refresh the cache is cleared and refilled from 0.
		                if (IsRefresh()) {
		                    mItems.clear();
		                    start_idx = 0;
		                }
		                
		                for (int i = start_idx; i < count; ++i) {
		                    TTitleRuleItem item = GetItem(i);
		                    mItems.add(item);
		                }
    
                        // A finish value of 100 updates mItems silently; any other value reaches
                        // OnUpdateDataFinish.
                        if (msg.arg1 == 100) {
                        } else {
                            if (m_pListener1 != null)
                                m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMTitleRuleList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Casts obj back to the weak reference made in the constructor. Message what, arg1 and arg2
     * are type, arg1 and arg2 unchanged.
     */
    private static void callback(Object obj, int type, int arg1, int arg2) {
        CMTitleRuleList clazz = ( (WeakReference<CMTitleRuleList>) obj ).get();
        if (clazz == null) {
            Log.e(TAG, "CMTitleRuleList obj from callback is null");
            return;
        }
        Message msg = clazz.mHandler.obtainMessage(type, arg1, arg2, null);
        clazz.mHandler.sendMessage(msg);
    }
        
    private native void nativeConstructor(Object objClass);
    private native void nativeDestructor();    
    public native void nativeSetListener(Object p1);
}
