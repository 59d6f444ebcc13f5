/*
 * Wraps a native task-list request and keeps a Java cache of the TTaskItem entries it returns.
 * Native code reports events through the static callback, which posts them to a main-thread
 * Handler. On completion the handler pulls any new items from native into mItems, then notifies
 * the listener set with SetListener. GetTaskList starts a load; size and get read only the cache.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTaskList {

	private static final String TAG = "CMTaskList-Java";

	private final Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
            case 1:
            	if( m_pListener1!=null )
            		m_pListener1.OnUpdateDataProgress( msg.arg1 );
            	break; 
            // If IsRefresh is true the cache is rebuilt from index 0; otherwise only items past
            // the cached count are appended. With 10 cached and 15 reported by GetItemCount, items
            // 10 to 14 are added. A finish code of 100 updates the cache without notifying the
            // listener.
            case 2:
            	{
            		int nlen = mItems.size();
            		int nc = GetItemCount();
            		if( IsRefresh() ) {
            			mItems.clear();
            			nlen = 0;
            		}
            		for( int i=nlen; i<nc; i++ )
            			mItems.add( GetItem( i ) );
            		if( msg.arg1!=100 && m_pListener1!=null )
            			m_pListener1.OnUpdateDataFinish( msg.arg1 );
            	}
            	break;
            default:
                Log.e( TAG, "[ CMTaskList handleMessage ] Unknown type: " + msg.what );
            }
        }
    };	
	
    protected int mNativeObj = 0;
    private int mJniData = 0;
    /**
     * Written only by the handler's type-2 case, on the main thread.
     */
    private ArrayList<TTaskItem> mItems = new ArrayList<TTaskItem>();
    protected IMUpdateDataListener m_pListener1 = null;
    
    /**
     * No listener is stored here, so events arriving before SetListener update the cache but
     * notify no one.
     */
    public CMTaskList( ) {
        nativeConstructor( new WeakReference<CMTaskList>( this ) );
    }
    
    protected CMTaskList( int flag ) {}
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    } 
    
    public int size() { return mItems.size(); }
    /**
     * Returns null and logs a warning rather than throwing for an out-of-range index.
     */
    public TTaskItem get( int index ) {
    	TTaskItem item = null;
    	try {
    		item = mItems.get( index );
    	} catch( IndexOutOfBoundsException e ) {
    		Log.w( TAG, "TTaskItem get error. " + index +" of " + size() );
    	}
    	return item;
    }
    
    // Invoked from native code; hands the event over to the main thread
    private static void callback( Object weak_this, int type, int arg1, int arg2 ) {
        CMTaskList mClass = (CMTaskList)((WeakReference) weak_this).get();
        if( mClass == null ) {
            Log.e( TAG, "CMTaskList obj from callback is null" );
            return;
        }
 
        Message m = mClass.mHandler.obtainMessage( type, arg1, arg2, null );
        mClass.mHandler.sendMessage(m);
    }
    
	/**
	 * Stores the listener for the handler and also passes it to native code.
	 */
	public void SetListener( IMUpdateDataListener listener ) {
		m_pListener1 = listener;
		nativeSetListener( m_pListener1 );
	 }   	
	
	public native boolean GetTaskList( int nstatus );	
	public native boolean Update( TTaskItem item );
	public native boolean Refresh( TTaskItem item );
	public native boolean IsRunning();
	public native void Cancel();
	public native boolean IsRefresh();
	public native void Remove( int index );
	public native void SetRequestType( int req_type );
	public native boolean RequestMore();
	public native boolean IsEnd();
	/**
	 * These private accessors are read only by the handler when it fills mItems.
	 */
	private native int GetItemCount( );	
	private native TTaskItem GetItem( int index );
	private native boolean GetItem( int index, TTaskItem item );
	public native boolean RemoveItem( int item_index ); 
	
    private native void nativeConstructor( Object param );
    private native void nativeDestructor();   
    public native void nativeSetListener( Object listener1 );
}
