/*
 * Runs Q&A list queries and submissions through native methods and keeps the resulting TQAItem
 * objects in mItems on the main thread. Query calls such as GetAllByTrainID, GetHot, Search and
 * RequestMore, and posting calls such as NewQuestion and AskQuestion, are native. Events come back
 * through callback to mHandler. Type 1 reports progress, type 2 refills mItems from GetItemCount
 * and GetItem before OnUpdateDataFinish, and type 3 passes arg1 to the simple-result listener. A
 * new query shows in size and get only after its type-2 event is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * com/soldenor/mlplayer/business/CMQAList.java
 */
public class CMQAList {
    protected int                        mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMQAList-Java";
    protected IMCommon.IMUpdateDataListener       m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener     m_pListener2 = null;

    /**
     * Main-thread cache of the current results; only handleMessage changes it, and only on a
     * type-2 event.
     */
    private ArrayList<TQAItem>           mItems = new ArrayList<TQAItem>();

    public CMQAList(){
        // This weak reference is what callback later resolves; once this object is collected,
        // events for it are logged and dropped.
        nativeConstructor(new WeakReference(this));
    }

    /**
     * No native registration happens here, and the argument is discarded.
     */
    protected CMQAList(int mNativeObj){
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }

    /**
     * An index outside the cache, negative or not, yields null plus a warning.
     */
    public TQAItem get(int index){
        TQAItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TQAItem get error. " + index + " of " + this.size());
        }
        return item;
    }

    /**
     * Both listeners are stored for main-thread dispatch and passed to native code. The first gets
     * progress and finish events; the second gets only type-3 results.
     */
    public void  SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2){
        m_pListener1 = pListener1;
        m_pListener2 = pListener2;
        nativeSetListener(pListener1, pListener2);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native boolean Set_sResult_Data(String TrainID);
    public native String Get_sResult_Data();
    public native boolean IsRunning();
    public native void Cancel();
    public native boolean GetAllByTrainID(String TrainID);
    public native boolean GetAllByTrainIDAndCategoryID(String TrainID, String CategoryID);
    public native boolean GetMyQuestionByTrainID(String TrainID);
    public native boolean GetMyAnswerByTrainID(String TrainID);
    public native boolean GetMyAttentionByTrainID(String TrainID);
    public native boolean GetByCategory(String CategoryID);
    public native boolean NewQuestion(String sContent, int BeAnonymous, int isVip, String QuestionID);
    public native boolean GetMyAnswer();
    public native boolean GetMyQuestion();
    public native boolean GetMyAttention();
    public native boolean AskQuestionByTrainID(String Title, String Content, int iScope, int qType, String TrainID, String TeamID, String KnowPointID);
    public native boolean GetHot();
    public native boolean GetNew();
    public native boolean SearchByTrainID(String keyword, String sType, String TrainID);
    public native boolean GetAllQAByCategoryId(String CategoryID);
    public native boolean AskQuestion(String Title, int iScope, int QtYpe, String Content, String ProjectID, String KnowPointID);
    public native boolean Search(String KeyWord, String sType, String sOrder);
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void Remove(int position);
    public native boolean Refresh(TQAItem qaItem);
    public native boolean Update(TQAItem qaItem);
    private native boolean GetItem(int position, TQAItem helperItem);
    private native TQAItem GetItem(int position);
    private native int GetItemCount();
    public native void nativeSetListener(Object pListenner1, Object pListenner2);

    /**
     * Converts the event into a main-looper Message so listener callbacks run on the main thread;
     * arg1 and arg2 are carried unchanged.
     */
    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMQAList obj = (CMQAList)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMQAList obj from callback is null");
            return;
        }
        Message msg = obj.mHandler.obtainMessage(type, arg1, arg2, null);
        obj.mHandler.sendMessage(msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // Example: with 20 questions cached, a native count of 30 and no refresh,
                    // positions 20 to 29 are appended. With IsRefresh true, the old results are
                    // cleared and all 30 are fetched from position 0.
                    int oldCount = mItems.size();
                    int count = GetItemCount();
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for(int i = oldCount; i < count; i++){
                        TQAItem item = GetItem(i);
                        mItems.add(item);
                    }

                    // an arg1 of 100 skips the finish callback
                    if(msg.arg1 != 100){
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                case 3:
                    // Type 3 leaves mItems alone; it only hands arg1 to the simple-result listener
                    // if one is set.
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG,
                            "[ CMQAList handleMessage ] Unknown type: "
                                    + msg.what);

                    break;
            }
        }
    };


}
