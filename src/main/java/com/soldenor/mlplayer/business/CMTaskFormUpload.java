/*
 * Wraps a native form-item request and file-upload object, caches the form items it lists and
 * passes its events on to listeners. Native code calls the static callback, which posts to a
 * main-thread Handler. Type 1 reports progress; type 2 copies new items from native into mItems
 * and then reports completion; type 3 reports a single request's result. The constructor takes no
 * listeners, so SetListener is needed before anything is reported. Until then, type-2 messages
 * still update the cache but notify no one.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.business.IMCommon.IMSimpleResultListener;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTaskFormUpload {

	private static final String TAG = "CMTaskFormUpload-Java";

	private final Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
            case 1:
            	if( m_pListener1!=null )
            		m_pListener1.OnUpdateDataProgress( msg.arg1 );
            	break; 
            // If IsRefresh is true the cache is rebuilt from index 0; otherwise only items beyond
            // the cached count are appended. For example, on a refresh with 8 cached items and
            // GetItemCount returning 5, the cache is cleared and items 0 to 4 are added. A finish
            // code of 100 updates the cache without notifying the listener.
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
            // Type 3 skips the cache entirely and goes only to the simple-result listener.
            case 3:
            	if( m_pListener2!=null )
            		m_pListener2.OnRequestFinish( msg.arg1 );
            	break;
            default:
                Log.e( TAG, "[ CMTaskFormUpload handleMessage ] Unknown type: " + msg.what );
            }
        }
    };	
	
    protected int mNativeObj = 0;
    private int mJniData = 0;
    /**
     * Written only by the handler's type-2 case, on the main thread.
     */
    private ArrayList<TFormItem> mItems = new ArrayList<TFormItem>();
    protected IMUpdateDataListener m_pListener1 = null;
    protected IMSimpleResultListener m_pListener2 = null;
    
    /**
     * Both listener fields start null here, so the handler's null checks drop every listener call
     * until SetListener runs.
     */
    public CMTaskFormUpload( ) {
        nativeConstructor( new WeakReference<CMTaskFormUpload>( this ) );
    }
    
    /**
     * Skips nativeConstructor, so no weak reference is handed to native code for this instance.
     */
    protected CMTaskFormUpload( int flag ) {}
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    } 
    
    public int size() { return mItems.size(); }
    /**
     * Returns null and logs a warning rather than throwing when the index is out of range.
     */
    public TFormItem get( int index ) {
    	TFormItem item = null;
    	try {
    		item = mItems.get( index );
    	} catch( IndexOutOfBoundsException e ) {
    		Log.w( TAG, "TFormItem get error. " + index +" of " + size() );
    	}
    	return item;
    }
    
    // Invoked from native code; hands the event over to the main thread
    private static void callback( Object weak_this, int type, int arg1, int arg2 ) {
        CMTaskFormUpload mClass = (CMTaskFormUpload)((WeakReference) weak_this).get();
        if( mClass == null ) {
            Log.e( TAG, "CMTaskFormUpload obj from callback is null" );
            return;
        }
 
        Message m = mClass.mHandler.obtainMessage( type, arg1, arg2, null );
        mClass.mHandler.sendMessage(m);
    }
    
	/**
	 * Stores the listeners for the handler's use and also hands them to native code. The handler
	 * null-checks each one, so passing null silences that kind of event on the Java side.
	 */
	public void SetListener( IMUpdateDataListener listener1, IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		nativeSetListener( m_pListener1, m_pListener2 );
	 }   	
	
	public native boolean RequestList( String param_data, String item_rank, String column_field );	
	public native boolean Update( TFormItem item );
	public native boolean DeleteFile( String file_url );
	public native boolean Refresh( TFormItem item );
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
	public native boolean GetLastTextItem( TFormItem item );
	private native TFormItem GetItem( int index );
	private native boolean GetItem( int index, TFormItem item );
	public  native boolean UploadFile( String file_local, String filename_re );
	public  native boolean SaveFormFile( String param_data, String column_rank, String column_field, String file_id, String att_id );
	public  native boolean RejectColumn( String param_data, String column_rank, String column_field, String file_id, String att_id );
	public  native boolean SubmitFormFile( String param_data, String column_rank, String column_field, String file_id, String att_id );
	public native void Clear();
    private native void nativeConstructor( Object param );
    private native void nativeDestructor();   
    public native void nativeSetListener( Object listener1, Object listener2 );
}
