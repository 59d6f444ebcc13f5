/*
 * Java side of a native challenge ranking, structured like the challenge list but with
 * rank-specific native calls: RequestList takes an id, and the avatar image and own rank are
 * stored and read natively. The constructor gives nativeConstructor a weak reference to the new
 * object. The static callback resolves that kind of reference and forwards events to a main-looper
 * Handler. Message 2 merges new native rows into mItems, which is the only data size and get ever
 * read, and then notifies the listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMChallengeRank {
    private static final String TAG = "CMChallengeRank-Java";

    /**
     * Events are handled on the main thread, so the listener methods and mItems updates never run
     * on the thread that invoked callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1 :
                    if ( null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;

                case 2 :
                    // The merge starts at the cached size. With nothing cached and 15 native rows,
                    // indices 0 to 14 are fetched. If a refresh is in progress with 10 cached and
                    // 12 native rows, the cache is emptied and indices 0 to 11 are fetched.
                    int oldCount = mItems.size();
                    int newCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }

                    for (int i=oldCount; i<newCount; i++) {
                        mItems.add(GetItem(i));
                    }

                    // arg1 为 100 时不通知完成
                    if (100 != msg.arg1 && null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;

                default:
                    Log.e(TAG, "[ CMChallengeRank handleMessage ] Unknown type: " + msg.what);
                    break;

            }
        }
    };


    protected int mNativeObj = 0;
    private int mJniData = 0;
    private native void nativeConstructor(Object challengeListWeak);
    private native void nativeDestructor();

    @SuppressWarnings("unused")
    protected CMChallengeRank(int obj) {
        // called by JNI pass in the obj reference to current java object
    }

    public CMChallengeRank() {
        // The weak reference means native code does not keep this object alive; when it is
        // collected, finalize calls nativeDestructor.
        nativeConstructor(new WeakReference<CMChallengeRank>(this));
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native void Cancel();
    public native boolean Refresh(TChallengeRankItem item);

    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void SetRequestType(int requestType);

    public native boolean RequestList(String cid);
    public native boolean RequestMore();

    public native void Remove(int idx);
    private native TChallengeRankItem GetItem(int idx);
    private native boolean GetItem(int idx, TChallengeRankItem item);
    private native int GetItemCount();

    // 设置头像url
    public native boolean SetImage(String image);
    public native String GetImage();

    // 设置我的名次
    public native boolean SetMyRank(int index);
    public native int GetMyRank();

    public native boolean Update(TChallengeRankItem task);


    private ArrayList<TChallengeRankItem>  mItems = new ArrayList<TChallengeRankItem>();

    public int size() {
        return mItems.size();
    }

    /**
     * A bad index gives null rather than an exception, so callers must check the result.
     */
    public TChallengeRankItem get(int idx) {
        try{
            return mItems.get(idx);
        }catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "TChallengeRankItem get error. " + idx + " of " + size());
            return null;
        }
    }

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    public void SetListener(IMCommon.IMUpdateDataListener listener) {
        m_pListener1 = listener;
        nativeSetListener(listener);
    }
    public native void nativeSetListener(Object listener);

    // called by JNI
    @SuppressWarnings("unused")
    private static void callback(Object challengeRankRef, int i, int arg1, int arg2) {
        // If the object has already been collected, the event is logged and dropped, and no
        // message is posted.
        WeakReference weakThiz = (WeakReference) challengeRankRef;
        CMChallengeRank challengeRank = (CMChallengeRank) weakThiz.get();
        if (null == challengeRank) {
            Log.e(TAG, "CMChallengeRank obj from callback is null");
            return;
        }

        Message message = challengeRank.mHandler.obtainMessage(i, arg1, arg2, null);
        challengeRank.mHandler.sendMessage(message);
    }
}
