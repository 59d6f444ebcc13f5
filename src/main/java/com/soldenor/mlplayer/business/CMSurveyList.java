/*
 * Wraps a native survey-list request and keeps a Java-side cache of the list items it returns.
 * Native code reports progress and completion through the static callback, which posts messages to
 * a main-thread Handler. On completion the handler copies any new items from native into mItems
 * and then notifies the listener. The GetList and GetSurveyById variants start a load. size and
 * get read only the cache, so they reflect native data only as of the last completion message.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMSurveyList {

	private static final String TAG = "CMSurveyList-Java";

	private final Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
            case 1:
            	if( m_pListener1!=null )
            		m_pListener1.OnUpdateDataProgress( msg.arg1 );
            	break; 
            // On completion the cache is synced with the native list. If IsRefresh is true, the
            // cache is cleared and rebuilt from index 0; otherwise only items past the cached
            // count are fetched. For example, with 20 cached items and GetItemCount returning 30,
            // items 20 to 29 are appended. A finish code of 100 still updates the cache but is not
            // passed to the listener.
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
                Log.e( TAG, "[ CMSurveyList handleMessage ] Unknown type: " + msg.what );
            }
        }
    };	
	
    protected int mNativeObj = 0;
    private int mJniData = 0;
    /**
     * Written only by the handler's type-2 case, which runs on the main thread.
     */
    private ArrayList<TSurveyListItem> mItems = new ArrayList<TSurveyListItem>();
    protected IMUpdateDataListener m_pListener1 = null;
    
    public CMSurveyList( IMUpdateDataListener listener1 ) {
		m_pListener1 = listener1;
        // Weak, so native code holding this reference does not keep the list alive; callback logs
        // and drops events for a collected list.
        nativeConstructor( new WeakReference<CMSurveyList>( this ) );
    }
    /**
     * Skips nativeConstructor, so no weak reference is handed to native code for this instance.
     */
    protected CMSurveyList( int flag ) {}
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    } 
    
    public int size() { return mItems.size(); }
    /**
     * Returns null and logs a warning instead of throwing when the index is out of range, e.g.
     * get(5) on a five-item cache.
     */
    public TSurveyListItem get( int index ) {
    	TSurveyListItem item = null;
    	try {
    		item = mItems.get( index );
    	} catch( IndexOutOfBoundsException e ) {
    		Log.w( TAG, "TSurveyListItem get error. " + index +" of " + size() );
    	}
    	return item;
    }
    
    // Invoked from native code; hands the event over to the main thread
    private static void callback( Object weak_this, int type, int arg1, int arg2 ) {
        CMSurveyList mClass = (CMSurveyList)((WeakReference) weak_this).get();
        if( mClass == null ) {
            Log.e( TAG, "CMSurveyList obj from callback is null" );
            return;
        }
 
        Message m = mClass.mHandler.obtainMessage( type, arg1, arg2, null );
        mClass.mHandler.sendMessage(m);
    }
    
	public native boolean GetList( boolean is_recom );	
	public native boolean GetList();	
	public native boolean GetTrainSurveyList(String train_id, boolean is_recom, String survey_type );	
	public native boolean GetProjectSurveyList( String course_id, boolean is_recom, String survey_type );	
	public native boolean GetFromSurveyById(  String param_data, String survey_type, String finish_type, String title );	
	public native boolean GetSurveyById( String param_data );
	public native boolean GetSurveyById( String param_data, String finish_type );
	public native boolean GetSurveyById( String param_data, String survey_type, String finish_type );
	public native boolean Update( TSurveyListItem item );
	public native boolean Refresh( TSurveyListItem item );
	public native boolean IsRunning();
	public native void Cancel();
	public native boolean IsRefresh();
	public native void Remove( int index );
	public native void SetRequestType( int req_type );
	public native boolean RequestMore();
	public native boolean IsEnd();
	public native boolean RemoveItem( int item_index );
	/**
	 * These private accessors are read only by the handler when it fills mItems.
	 */
	private native int GetItemCount( );	
	private native TSurveyListItem GetItem( int index );
	private native boolean GetItem( int index, TSurveyListItem item );
	public native int GetUnDoCount();
    private native void nativeConstructor( Object param );
    private native void nativeDestructor();   
}
