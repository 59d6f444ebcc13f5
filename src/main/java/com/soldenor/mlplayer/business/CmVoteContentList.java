/*
 * Keeps a Java-side copy of vote content items that a native list loads asynchronously. Request
 * methods start native work. Native code reports back through the static callback, using the weak
 * reference given at construction, and the message is handled on the main thread. On a finish
 * message the handler copies new native items into mItems, so size and get see new items only
 * after that handler has run. Listeners registered through SetListener receive progress, finish
 * and simple-request results.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CmVoteContentList {
    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    /**
     * Mirror of the native items, filled only by the finish branch of mHandler. size and get read
     * this list rather than native code.
     */
    private ArrayList<TVoteContentItem> mItems = new ArrayList<TVoteContentItem>();
    private static final String TAG = "CmVoteContentList-Java";

    protected CmVoteContentList(int nativeObj) {

    }

    public CmVoteContentList() {
        nativeConstructor(new WeakReference(this));
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native void Cancel();

    private native int GetItemCount();

    public native boolean GetUserVote(String currentID, String voteID);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean Refresh(TVoteContentItem item);

    public native void Remove(int index);

    public native boolean Update(TVoteContentItem item);

    public int size() {
        return mItems.size();
    }

	/**
	 * Returns null instead of throwing when index is outside 0..size()-1 and logs the index and
	 * size. For example, get(5) on a 5-item list logs "5 of 5" and returns null.
	 */
	public TVoteContentItem get(int index) {
		TVoteContentItem item = null;
		try {
			item = mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TVoteContentItem get error. " + index + " of " + size());
		}
		return item;
	}

    /**
     * Keeps both listeners in fields for mHandler and also passes them to native code.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        this.m_pListener1 = pListener1;
        this.m_pListener2 = pListener2;
        nativeSetListener(m_pListener1, m_pListener2);
    }

    public native boolean RequestMore();

    public native boolean RequestVoteList(String keyword);
    
    public native boolean RequestVoteListWithOptionNum(String courseID, String keyword);

    public native void SetRequestType(int type);

    private native TVoteContentItem GetItem (int index);

    private native boolean GetItem (int index, TVoteContentItem item);

    private native void nativeConstructor(Object ref);

    private native void nativeDestructor();

    public native void nativeSetListener(Object pListener1, Object pListener2);

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update data progress
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;

                case 2: // update data finish
                    // Copies incrementally: cached items are kept and only the indexes from the
                    // old size up to the native count are fetched. For example, with 10 cached and
                    // 25 native, GetItem(10) to GetItem(24) are appended.
                    int countNew = mItems.size();
                    int countAll = GetItemCount();
                    TVoteContentItem item = null;

                    // A refresh replaces the whole list, so the cache is cleared and copying
                    // restarts at index 0.
                    if (IsRefresh() == true) {
                        mItems.clear();
                        countNew = 0;
                    }

                    // When the native count is not above countNew, the loop body never runs and
                    // nothing is added.
                    for (int i = countNew; i < countAll; ++i) {
                        item = GetItem(i);
                        mItems.add(item);
                    }

                    // An ESuccessCache (100) result fills the cache without notifying the
                    // listener. Every other result code, including errors, is passed to
                    // OnUpdateDataFinish.
                    if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;

                case 3: // simple request finish
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;

                default:
                    Log.e(TAG, "[ CmVoteContentList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Entry point for native events. It drops the event with a log entry if the list was already
     * collected, and otherwise posts msgType and both parameters to mHandler so the switch above
     * runs on the main thread.
     */
    private static void callback(Object obj_ref, int msgType, int msgParam1, int msgParam2) {
        CmVoteContentList obj = (CmVoteContentList) ((WeakReference) obj_ref).get();

        if (obj == null) {
            Log.e(TAG, "CmVoteContentList obj from callback is null");
            return;
        }

        Message m = obj.mHandler.obtainMessage(msgType, msgParam1, msgParam2, null);
        obj.mHandler.sendMessage(m);
    }

}
