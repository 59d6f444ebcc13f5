/*
 * Wraps a native statistics list and keeps a Java copy of its items. The public constructor gives
 * native code a weak reference to this object. Native code reports events through the static
 * callback, which posts them to a main-thread Handler. On message 2 the handler copies new items
 * from native storage into mItems, which size and get then read. Listeners set with SetListener
 * get progress and finish events on the main thread.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMMyStatistic
{
  private static final String TAG = "CMMyStatistic-Java";
  protected IMCommon.IMUpdateDataListener m_pListener1;
  /**
   * Java-side copy of the native items. Only the message-2 handler appends to it or rebuilds it,
   * and get and size read this copy rather than the native list.
   */
  private ArrayList<TMyStatisticItem> mItems;

  protected int mNativeObj;
  private int mJniData;

  public CMMyStatistic() {
    this.mNativeObj = 0;
    this.m_pListener1 = null;
    this.mItems = new ArrayList<TMyStatisticItem>();

    // The reference is weak, so native code holding it does not keep this wrapper reachable.
    // callback checks for a cleared reference before using it.
    nativeConstructor(new WeakReference(this));
  }

  // Builds the wrapper without creating a native object.
  protected CMMyStatistic(int paramInt) {
    this.mNativeObj = 0;
    this.m_pListener1 = null;
    this.mItems = new ArrayList<TMyStatisticItem>();
  }

  private native boolean GetItem(int paramInt, TMyStatisticItem paramTMyStatisticItem);

  private native int GetItemCount();

  private native void nativeConstructor(Object paramObject);

  private native void nativeDestructor();

  public native void Cancel();

  protected void finalize()
          throws Throwable
  {
    nativeDestructor();
  }

  public native boolean IsEnd();

  public native boolean IsRefresh();

  public native boolean IsRunning();

  public native boolean Refresh(TMyStatisticItem paramTMyStatisticItem);

  public native void Remove(int paramInt);

  public native boolean Request();

  public native boolean RequestMore();

  public native void SetRequestType(int paramInt);

  public native boolean Update(TMyStatisticItem paramTMyStatisticItem);

  public native void nativeSetListener(Object paramObject);

  public int size() {
    return this.mItems.size();
  }

  public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener)
  {
    this.m_pListener1 = paramIMUpdateDataListener;
    // The listener is stored here for main-thread dispatch, and the same object is also handed to
    // native code.
    nativeSetListener(paramIMUpdateDataListener);
  }

  public TMyStatisticItem get(int index)
  {
    try {
      TMyStatisticItem localTMyStatisticItem = this.mItems.get(index);
      return localTMyStatisticItem;
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
      // Any index outside 0 to size()-1, negative ones included, ends here, so the caller gets
      // null instead of an exception.
      Log.w("CMMyStatistic-Java", "TMyStatisticItem get error. " + index + " of " + size());
    }
    return null;
  }

  // Called from native code; forwards the event to the main thread.
  private static void callback(Object obj, int msgWhat, int arg1, int arg2) {
    CMMyStatistic myStatisticObj = (CMMyStatistic)((WeakReference)obj).get();
    if (myStatisticObj == null) {
      Log.e("CMMyStatistic-Java", "CMMyStatistic obj from callback is null");
      return;
    }

    // Sending through the main-looper handler moves the listener calls off the native calling
    // thread and onto the main thread.
    Message m = myStatisticObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
    myStatisticObj.mHandler.sendMessage(m);
  }

  private final Handler mHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what) {
        default:
          Log.e("CMMyStatistic-Java", "[ CMMyStatistic handleMessage ] Unknown type: " + msg.what); break;
        case 1:
          if (CMMyStatistic.this.m_pListener1 != null)
            CMMyStatistic.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
          break;
        case 2:
          // Loading is incremental. With 20 items cached and GetItemCount() returning 30, indices
          // 20 to 29 are fetched. If IsRefresh() is true, the cache is cleared first and all 30
          // are fetched from index 0.
          int i = CMMyStatistic.this.mItems.size();
          int nCount = CMMyStatistic.this.GetItemCount();
          if (CMMyStatistic.this.IsRefresh()) {
            CMMyStatistic.this.mItems.clear();
            i = 0;
          }
          for (int k = i; k < nCount; ++k) {
            TMyStatisticItem localTMyStatisticItem = new TMyStatisticItem();
            // An item whose native fill returns false is skipped and not added to mItems.
            if (CMMyStatistic.this.GetItem(k, localTMyStatisticItem))
              CMMyStatistic.this.mItems.add(localTMyStatisticItem);
          }
          // An argument of 100 ends handling without calling OnUpdateDataFinish. Any other value
          // is passed to the listener when one is set.
          if (msg.arg1 == 100 || CMMyStatistic.this.m_pListener1 == null) break;
          CMMyStatistic.this.m_pListener1.OnUpdateDataFinish(msg.arg1);
      }
    }
  };
}
