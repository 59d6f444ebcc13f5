/*
 * Wraps a native survey object and passes its asynchronous events on to Java listeners. The
 * constructor stores both listeners and hands native code a weak reference to this object. Native
 * code later calls the static callback, which posts a message to a main-thread Handler.
 * handleMessage sends message types 1 and 2 to the update-data listener and type 3 to the
 * simple-result listener. Survey loading, item navigation and answer commits are native methods,
 * called after construction.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.business.IMCommon.IMSimpleResultListener;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;

import java.lang.ref.WeakReference;

public class CMSurvey {

	private static final String TAG = "CMSurvey-Java";

	/**
	 * Bound to the main looper, so listener calls run on the UI thread whatever thread the native
	 * callback came from. Each case null-checks its listener, so a listener passed as null simply
	 * drops those events. Any other type value is only logged.
	 */
	private final Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
            case 1:
            	if( m_pListener1!=null )
            		m_pListener1.OnUpdateDataProgress( msg.arg1 );
            	break; 
            case 2:
            	if( m_pListener1!=null)
            		m_pListener1.OnUpdateDataFinish( msg.arg1 );
            	break;
            case 3:
            	if( m_pListener2!=null)
            		m_pListener2.OnRequestFinish( msg.arg1 );
            	break;
            default:
                Log.e( TAG, "[ CMSurvey handleMessage ] Unknown type: " + msg.what );
            }
        }
    };	
	
    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMUpdateDataListener m_pListener1 = null;
    protected IMSimpleResultListener m_pListener2 = null;
    
    public CMSurvey( IMUpdateDataListener listener1, IMSimpleResultListener listener2 ) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
        // A weak reference lets this object be garbage collected while native code still holds it;
        // callback then gets null and drops the event instead of reviving the object.
        nativeConstructor( new WeakReference<CMSurvey>( this ) );
    }
    /**
     * Skips nativeConstructor, so no weak reference is handed to native code for this instance.
     */
    protected CMSurvey( int flag ) {}
    
    @Override
    protected void finalize() throws Throwable {
        // Runs when the collector finalizes this object, so native cleanup is tied to garbage
        // collection rather than an explicit close call.
        nativeDestructor();
    } 
    
    // Invoked from native code; hands the event over to the main thread
    private static void callback( Object weak_this, int type, int arg1, int arg2 ) {
        CMSurvey mClass = (CMSurvey)((WeakReference) weak_this).get();
        if( mClass == null ) {
            Log.e( TAG, "CMSurvey obj from callback is null" );
            return;
        }
 
        // The type becomes msg.what and selects the handler case; arg2 travels in the message but
        // no case reads it.
        Message m = mClass.mHandler.obtainMessage( type, arg1, arg2, null );
        mClass.mHandler.sendMessage(m);
    }
    
	public native void GetSurvey( String survey_id );
	public native void GetSurvey( String survey_id, String finish_type );
	public native void GetSurvey( String survey_id, String survey_type, String finish_type );
	public native void GetChallengeSurvey( String survey_id );
	public native void GetFormSurvey( String param_data );
	
    public native void Cancel();
    
    /**
     * Fills the caller-supplied item rather than returning a new one; the boolean result reports
     * whether it was filled.
     */
    public native boolean GetItem( int itemindex, TSurveyItem item );
    public native int GetItemCount();
    public native boolean GetItemOption( int option_index, TSurveyOption option );
    public native int GetItemOptionCount();
    public native void SetAnswer( int opt_rank, boolean is_increase );
    public native void SetAnswer( String answer );
    public native void SetOptionScore( int opt_rank, String score_data );
    public native boolean Prev();
    public native boolean Next();
    public native boolean isFirst();
    public native boolean isLast();
    public native int GetCurIndex();
    public native boolean GetCurIsAchieve();
    public native boolean GetCurItem( TSurveyItem item );
    public native boolean SaveStatus();
    public native void CommitAnswer();
    public native void CommitAnswer( String survey_id );
    public native void CommitFormAnswer( String param_data, String column_rank, String column_field, String answer_data );
    public native void CommitAnswerTrainId( String train_id, String finish_type );
    public native void CommitChallengeAnswer( String survey_id );
    
    private native void nativeConstructor( Object param );
    private native void nativeDestructor();  
}
