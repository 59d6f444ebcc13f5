/*
 * Wraps a native list of items and mirrors it into a Java list for the main thread. The
 * constructor hands native code a weak reference to this page, and native code reports back
 * through the static callback, which posts messages to a main-looper handler. Message type 1
 * forwards a progress value to the listener. Message type 2 copies items from native into mItems,
 * either all of them after a refresh or only the new ones, and then reports the result code. The
 * listener is stored here for those messages and is also passed to native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMHomePage {
    private static final String TAG = "CMHomePage-Java";
    protected int mNativeObj = 0;
	private int mJniData = 0;
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    
    private ArrayList<CMItem> mItems;
    
    @Override
    protected void finalize() throws Throwable{
        // Runs on the finalizer thread once the page is unreachable and releases the native side.
        nativeDestructor();
    }

    public CMHomePage() {
        mNativeObj = 0;
        mJniData = 0;
        mItems = new ArrayList<CMItem>();
        // The weak reference keeps native code from holding the page alive; once the page is
        // collected, callback logs and drops the message.
        nativeConstructor(new WeakReference<CMHomePage>(this));
    }
    
    /**
     * Skips native construction, so no native callbacks are wired up for this instance.
     */
    protected CMHomePage(int unused) {
        mItems = new ArrayList<CMItem>();
    }
    
    public int size() {
        return mItems.size();
    }
    
    /**
     * Returns null and logs instead of throwing; for example, index 5 with 3 items yields null.
     */
    public CMItem get(int index) {
        CMItem item;
        
        try {
            item = mItems.get(index);
        } catch(java.lang.IndexOutOfBoundsException e) {
            item = null;
            Log.w(TAG, "CMItem get error. " + index + " of " + size());
        }
        
        return item;
    }
    
    private native void nativeConstructor(Object weak_this);
    private native void nativeDestructor();

    private native int GetItemCount();
	private native CMItem GetItem(int index);
	private native boolean GetItem(int atIndex, CMItem copytoItem);
    
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();
    public native void SetRequestType(int type);
    public native boolean Request();
    public native boolean RequestMore();
    public native void Cancel();
    public native boolean Refresh(CMItem newItem);
    public native boolean Update(CMItem item);
    public native void Remove(int index);

    public void SetListener(IMCommon.IMUpdateDataListener pListener) {
    	m_pListener1 = pListener;
    	nativeSetListener(pListener);
    }
    public native void nativeSetListener(Object pListener);
    
    /**
     * Bound to the main looper, so listener calls and every change to mItems happen on the main
     * thread, whatever thread calls callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			
			switch (msg.what) {
			case 1:
			{
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
			}
			break;
			case 2:{
				// Appends only the new items: with 10 cached and a native count of 15, indexes 10
				// to 14 are added, while a refresh clears the cache and reloads from 0.
				int i = mItems.size();
				int count = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					i = 0;
				}
				
				for (; i < count; i++) {
					mItems.add(GetItem(i));
				}
				
				// result 100 is not reported to the listener
				if (msg.arg1 != 100) {
					if (m_pListener1 != null) {
						m_pListener1.OnUpdateDataFinish(msg.arg1);
					}
				}
			}
			break;
			default:
				Log.e(TAG, "[ CMHomePage handleMessage ] Unknown type: " + msg.what);
				break;
			}			
		}
		
	};
	
	/**
	 * Called from native code; msgType becomes msg.what and arg1 carries the progress or result
	 * code, while arg2 is never read by the handler.
	 */
	private static void callback(Object ref, int msgType, int arg1, int arg2) {
		CMHomePage obj = ((WeakReference<CMHomePage>)ref).get();
		if (obj == null) {
			Log.e(TAG, "CMHomePage obj from callback is null");
			return ;
		}
		
		Message m = obj.mHandler.obtainMessage(msgType, arg1, arg2, null);
		obj.mHandler.sendMessage(m);
	}

}
