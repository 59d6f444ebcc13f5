/*
 * Holds process-wide state for the player app and a set of helpers that screens call. The one
 * shared instance lives on the CMMPlayer application object and is reached through getInstance, so
 * mApp must be set before any instance method or several static helpers run. Nested data holders
 * carry the selected item or UI flags from one screen to the next through public final fields.
 * NavgateItem, OpenWebBrowser, getPreviewCoursewareFragment and navgateOnlineCourseware choose a
 * viewer fragment from a resource's MIME type and download state, then hand it to a BaseActivity
 * or a CMBackService. The other methods cover network type detection, temp and cache folders, DES
 * decryption, keyboard helpers, and the logout, kick-out and exit flows.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.soldenor.mlplayer.BaseActivity.OnFragmentResultListener;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMForumCategory;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMNoticeList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMWrongQuestion;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCertificateItem;
import com.soldenor.mlplayer.business.TChallengeListItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TFormDetailItem;
import com.soldenor.mlplayer.business.TForumCategoryItem;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.CMUserList;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 应用级数据类
 * 
 */
public class CMGlobal {

	/**
	 * Language code that getCurrLang overwrites with "en", "zh-Hans" or "zh-Hant"; a locale
	 * matching none of its checks leaves the previous value, so it stays "zh_CN" until a match is
	 * found.
	 */
	public static String mCurrLang = "zh_CN";

	// 应用程序
	public static Application mApp = null;
	/**
	 * Screen size in pixels as read by getScreenSize; both stay 0 until it has been called.
	 */
	public static int mWidth = 0;
	public static int mHeight = 0;
	public static final String channelId = "soldenor_channel_id";//通道ID
	public static final String channeServicelId = "service_channel_id";//通道ID
	public static final String channelName = "soldenor_channel"; //渠道名称
	public static final String channelServiceName = "service_channel"; //渠道名称
	/**
	 * Request code passed to startDialogFragmentForResult whenever a courseware fragment is opened
	 * with a result listener.
	 */
	public static final int REQUEST_CODE_COURSE_WARE = 100;
	public BaseFragment mDetailFragment;
	/**
	 * 获取应用程序全局对象
	 * 
	 * @return 全局对象
	 */
	public static synchronized CMGlobal getInstance() 
	{
		// Casts the application to CMMPlayer, so mApp must already hold that application; the
		// instance is owned by CMMPlayer and is not created here.
		return ((CMMPlayer) mApp).mGlobal;
	}

	/**
	 * 挂起状态信息
	 */
	public class CMHangupData
	{
		/**
		 * Hang-up state for the item named by itemId; the duration is held split into a minutes
		 * field and a seconds field.
		 */
		public int ishangup;
		public String itemId;
		public int hangupdurationminute;//分钟数
		public int hangupdurationsecond;
	}
	public final CMHangupData mHangupData  = new CMHangupData();
	
	/**
	 * 登录界面信息
	 */
	public class CMLoginUIData 
	{
		public boolean mblogin = false;// 登录状态
		public boolean mLogout = false;// 需要登出
		public boolean mAutoLogin = false;// 自动登录
		public boolean mHasNewVersion = false;// 有新版本
		public String mEid = null;
		public String mUserName = null;// 用户名
		public String mPassWord = null;// 密码
		public String mSmsCode = null;
		public String mAdertUrl = null;
	}
	public final CMLoginUIData mLoginUIData = new CMLoginUIData();


	/**
	 * Wml浏览器界面信息
	 */
	public class CMWmlUIData
	{
		public TBrowserItem item = null;
	}

	public class CMBrowserUIData {
		public String sFlag = null;
	}
	public final CMBrowserUIData mBrowserUIData = new CMBrowserUIData();

	public class CMFlashUIData
	{
		public TBrowserItem item = null;
	}
	public final CMFlashUIData mFlashUIData = new CMFlashUIData();
	/**
	 * The holder type for this field is declared further down; it carries the current exam or
	 * exercise list and the selected entries.
	 */
	public final CMEaxmExeciseData mExamExeciseUIData = new CMEaxmExeciseData();

	public class CMUmengUpdateData {
		/**
		 * These fields are package-private; LogOut, BackToLogin and Exit each reset newVerion to
		 * false.
		 */
		boolean newVerion = false;
		String downUrl = null;
		String versionCode = null;
		String versionNode = null;
	}
	public final CMUmengUpdateData cmUmengUpdateData = new CMUmengUpdateData();

	/**
	 * 推送的信息数据
	 */
	public class CMContentUIData
	{
		public boolean m_bNeedUpdate = false;
		public String  m_sDes = null;
		public String  m_sUrl = null;
		public String  m_sContent = null;
	}
	/**
	 * 通知列表数据
	 */
	public class CMNoticeData
	{
		public CMNoticeList list = null;
	}
	public final CMNoticeData mNoticelist = new CMNoticeData();
	
	/**
	 * 论坛数据
	 */
	public class CMForumData
	{
		public String allowanonymty = "0";
		public String anonymous = "0";
		public TForumCategoryItem item = null;
		public CMForumCategory categoryItems = null;
		public TPersonItem mTPersonItem = null;
		public TPostItem mTPostItem = null;
	}
	public final CMForumData mCMForumData = new CMForumData();
	
	/**
	 * 练习、考试的数据
	 */
	public class CMEaxmExeciseData
	{
		public CMExerciseList exexiselist = null;//当前的考试或练习列表
		public CMExamList     examelist = null;
		public TExerciseListItem exciseitem = null;
		public TExamListItem	 examitem = null;
		public TSurveyListItem surveyitem = null;
		public int examcount = 0;
		public int examduration = 0;
	}
	
	/**
	 * 证书的数据
	 */
	public class CMCertificateUIData
	{
		public TCertificateItem item = null;
	}
	public final CMCertificateUIData mCertificateData = new CMCertificateUIData(); // 证书
	
	/**
	 * 挑战的数据
	 */
	public class CMChallengeUIData
	{
		public TChallengeListItem item = null;
		public boolean isFromQRCode = false;
	}
	public final CMChallengeUIData mChallengeUIData = new CMChallengeUIData(); // 挑战
	
	/**
	 * 讲师排课的数据
	 */
	public class CMLecturerUIData
	{
		public CMCourseInfo mCourseInfo = null;
	}
	public final CMLecturerUIData mLecturerUIData = new CMLecturerUIData(); // 讲师排课
	
	/**
	 * 问答的数据
	 */
	public class CMQaUIData
	{
		public TQAItem item = null;
	}
	public final CMQaUIData mQaUIData = new CMQaUIData(); // 问答
	
	/**
	 * 培训的数据
	 */
	public class CMTrainUIData
	{
		public TTrainApplyItem      applyItem = null;  //申请培训
		public TTrainSignInItem     signinItem = null;  //培训签到
		public TMyTrainItem         mytrainItem = null; // 我的培训
	}
	public final CMTrainUIData mTrainUIData = new CMTrainUIData(); //培训
	/**
	 *  我的培训项目
	 */
	public class CMLearnProject {
		/**
		 *  我的培训项目
		 */
		public TProjectItem item = null;
		public boolean isRequest = true;
		public boolean toEvaluationRequest = false;//标记测评状态
		public boolean isfromcompresive =false;

	}
	public final CMLearnProject mCMLearnProject = new CMLearnProject(); //我的培训项目
	/**
	 *  我的表单
	 */
	public class CMFormGuaideData {
		/**
		 *  我的表单
		 */
		public TFormDetailItem myFormItem = null;
		public String isShowReEdit = "1";
		public String content = "";

	}
	public final CMFormGuaideData cmFormGuaideData = new CMFormGuaideData(); //我的表单

	/**
	 *  屏蔽的栏目id
	 */
	public class CMFormBlockData {

		/**
		 * Blocked column ids held together in one string, empty when nothing is blocked.
		 */
		public String sBlockList = "";
	}
	public final CMFormBlockData blockData = new CMFormBlockData(); //屏蔽的栏目id

	public class CMIDP {
		/**
		 *  单点登录
		 */
		public boolean isFromHome = false;//从首页入口进来的
	}
	public final CMIDP mCMIDP = new CMIDP(); //单点登录

	
	/**
	 * Built once per instance with CMNullOberser, whose callbacks all do nothing.
	 */
	private final CMPlayerUtility mPlayerUtility = new CMPlayerUtility(new CMNullOberser());
	/**
	 * 录播工具类
	 * @return
	 */
	public CMPlayerUtility GetPlayUtility()
	{
		return mPlayerUtility;
	}
	
	/**
	 * 播放状态
	 */
	private boolean mPlayerRunning = false;
	
	/**
	 * Starts as an empty string, not null, so GetUpdateUrl returns "" until SetUpdateUrl is
	 * called.
	 */
	private String               m_sUpdateUrl = new String();
	/**
	 * Fetched lazily by CurrentType on first use and reused afterwards.
	 */
	private ConnectivityManager mConnMgr = null;
	/**
	 * Evaluated once during construction by the reflection probes in BeOphone; CurrentType
	 * consults it only when no active network is connected.
	 */
	private final boolean mOphone = BeOphone();
	/**
	 * Created on the first AddCurContext call, on that caller's thread; KickOut posts to it and so
	 * needs AddCurContext to have run at least once.
	 */
	private Handler mHandler = null;
	/**
	 * Weak references to contexts in registration order, so the newest sits at the end; a
	 * collected context leaves an empty reference that KickOut skips rather than removes.
	 */
	private ArrayList<WeakReference<Context>> mContextList = new ArrayList<WeakReference<Context>>();
	/**
	 * Cache for cfg.properties, filled on the first readPropertiesURL call.
	 */
	public Properties mProper = null;
	/**
	 * 录播空观察者
	 *
	 */
	public static class CMNullOberser implements IMDataInter.IMPlayerUtilityObserver
	{

		/**
		 * Every callback of this observer is empty, so it simply absorbs player events.
		 */
		public void OnAllCompleted()
		{
		}

		public void ProgressChange(int could, int duration)
		{
		}

		public void StateChange(int old, int to)
		{
		}

		public void OnError(int code)
		{
		}

		public void VideoDraw( int[] rgb, int width, int height ) 
		{
		}

	}
	
	public CMGlobal()
	{
	}

	/**
	 * Removes the temp files when the garbage collector finalizes this object, after the
	 * superclass finalizer has run.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		DeleteTempFiles();
	}

	/**
	 * 删除临时文件
	 */
	private void DeleteTempFiles()
	{
		// Only direct children of the tmp folder are deleted; File.delete fails on a non-empty
		// subdirectory and its result is not checked, so such entries remain.
		String str = mApp.getFilesDir() + "/tmp/";
		File fl = new File( str );
		if (fl.exists())
		{
			File[] delFL = fl.listFiles();
			if (delFL != null)
			{
				for (int i = 0; i < delFL.length; i++)
				{
					delFL[i].delete();
				}
			}
		}
	}
	
	
	public Application GetApplication()
	{
		return mApp;
	}
	
	/**
	 * 获取数据目录
	 * 
	 * 
	 * @return 数据目录
	 */
	public String GetDataDir() 
	{
		// Returns the app's private files path, or "" when that folder is missing and cannot be
		// created.
		String tmpStr = mApp.getFilesDir().getPath();
		File fl = new File( tmpStr );
		if( !fl.exists() && !fl.mkdirs() )
		{
			return "";
		}
		
		return tmpStr;
	}
	
	/**
	 * 获取临时路径
	 * 
	 * 
	 * @return 临时文件路径
	 */
	public String GetTempDir() 
	{
		// Unlike GetDataDir, the returned path ends with a slash, so callers can append file names
		// directly; "" signals that the folder could not be created.
		String str = mApp.getFilesDir() + "/tmp/";
		File fl = new File( str );
		if( !fl.exists() && !fl.mkdirs() )
		{
			return "";
		}
		
		return str;
	}

	public void MakeCall(Activity parent, String strTel)
	{
		try 
		{
			// Opens the dial screen with the number filled in rather than placing the call; a
			// device with no dialer makes this do nothing.
			parent.startActivity( new Intent( Intent.ACTION_DIAL, Uri.fromParts("tel", strTel, null) ) );
		}
		catch( ActivityNotFoundException ex )
		{
		}
	}
	
	public void OpenSMSG(Activity parent, String strNumber)
	{
		try 
		{
  			// Opens an SMS compose screen addressed to strNumber; if no app handles it the call
  			// does nothing.
  			parent.startActivity( new Intent( Intent.ACTION_SENDTO, Uri.fromParts( "sms", strNumber, null )));
		}
		catch( ActivityNotFoundException ex )
		{
		}
	}

	
	public void OpenWebBrowser(Context context, String sTitle, String sUrl, String sType, String sFlag, String sSetId, String sCwId, String sPubdate, Boolean isRated, int nVC, String sOrientation, String levelid, boolean isFromTrain) {
		// Delegates with resultForFragment false and no listener, so the fragment is always pushed
		// rather than started for a result.
		OpenWebBrowser(context, sTitle, sUrl, sType, sFlag, sSetId, sCwId, sPubdate, isRated, nVC,sOrientation, false,levelid, null,isFromTrain);

	}
	/**
	 * Chooses the viewer by type: application/pdf gets CMNewPdfViewFragment with the url exactly
	 * as given, while every other type gets CMNewWmlFragment with the url passed through
	 * FormatUrlBySID; sType must be non-null.
	 */
	public void OpenWebBrowser(Context context, String sTitle, String sUrl, String sType, String sFlag, String sSetId, String sCwId,
							  String sPubdate, Boolean isRated, int nVC,String sOrientation, boolean resultForFragment,
							  String levelid, OnFragmentResultListener listener,boolean isFromTrain)// 打开文件 例如：PDF
	{

		CMCoursewareBaseFragment fragment = null;
		if (sType.equalsIgnoreCase("application/pdf")){
			fragment = CMNewPdfViewFragment.newInstance(sCwId, 1, sFlag, sSetId, sType, sUrl, sTitle,levelid,resultForFragment);
		} else {
			fragment = CMNewWmlFragment.newInstance(sCwId, 1, sFlag, sSetId, sType, new CMGeneral().FormatUrlBySID(sUrl), sTitle,levelid,resultForFragment,isFromTrain);
		}

		// An Activity context must be a BaseActivity and any other context must be a
		// CMBackService, or the cast throws. With no listener the fragment is pushed with
		// sOrientation; with one it is started for a result under REQUEST_CODE_COURSE_WARE.
		if (context instanceof Activity) {
			if(listener==null){
				((BaseActivity)context).PushFragmentTo(fragment, null,0,sOrientation);
			}else{
				((BaseActivity)context).startDialogFragmentForResult(fragment,REQUEST_CODE_COURSE_WARE,listener);
			}
		}else{
			((CMBackService)context).PushFragmentToDetails(fragment);
		}
	}

	public String GetUpdateUrl()
	{
		return m_sUpdateUrl;
	}
	
	public void SetUpdateUrl(String sUrl)
	{
		m_sUpdateUrl = sUrl;
	}

	/**
	 * Builds a cache file name from MD5.getMD5ofStr of the url, so the same url always maps to the
	 * same name; an extension such as "pdf" gives "<digest>.pdf", while a null or empty extension
	 * gives the bare digest.
	 */
	public String GetTempFileName(String sUrl, String sExt)
	{
		StringBuffer sb = new StringBuffer();
		MD5 md5 = new MD5();
		sb.append( md5.getMD5ofStr( sUrl ) );
		if( sExt != null && sExt.length() > 0 )
		{
			sb.append( "." ).append( sExt );
		}
		return sb.toString();
	}

	/**
	 * Returns true when the reflection probe succeeds: at SDK level 2 it looks for the class
	 * android.net.DataConnection, at other levels for a getApType method declared on NetworkInfo.
	 * Any exception, including a missing class or method, yields false.
	 */
	private boolean BeOphone()
	{ 
		try
		{
			if (Integer.valueOf(android.os.Build.VERSION.SDK) == 2) 
			{
				Class.forName("android.net.DataConnection");
			} else 
			{
				Class<?> NStateCls = Class.forName("android.net.NetworkInfo");
				NStateCls.getDeclaredMethod("getApType");
			}
			return true;
		} 
		catch (Exception e) 
		{
		}
		return false;
	}

	/**
	 * Returns 0 for no connection, 3 for a connected Wi-Fi network, 1 when a connected network's
	 * extra info is cmwap, ctwap, uniwap or 3gwap in any case, and 2 for any other connected
	 * network.
	 */
	public int CurrentType()
	{
		int nType = 0;

		if( mConnMgr == null)
		{
			mConnMgr = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		// The active network is checked first; a non-Wi-Fi active network with extra info "CMWAP"
		// gives 1, and one with null extra info gives 2.
		NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
			{
				nType = 3;
			}
			else
			{
				boolean bIsWap = false;
				String strType = networkInfo.getExtraInfo();
				if ((strType != null)&&(strType.equalsIgnoreCase("cmwap")||strType.equalsIgnoreCase("ctwap")||strType.equalsIgnoreCase("uniwap")||strType.equalsIgnoreCase("3gwap")))
				{
					bIsWap = true;
				}
				nType = bIsWap ? 1 : 2;
			}
		} 
		else 
		{
			// Without a connected active network, the fallback scan runs only when the probe in
			// BeOphone succeeded; it takes the first connected network in getAllNetworkInfo order
			// and can return 1 or 2 but never 3.
			if( mOphone )
			{
				NetworkInfo []info = mConnMgr.getAllNetworkInfo();
				if( info != null )
				{
					for (NetworkInfo newInfo : info) 
					{
						if( newInfo.isConnected() )
						{
							boolean bIsWap = false;
							String strType = newInfo.getExtraInfo();
							if ((strType != null) &&
								(strType.equalsIgnoreCase("cmwap")||
								strType.equalsIgnoreCase("ctwap")||
								strType.equalsIgnoreCase("uniwap")||
								strType.equalsIgnoreCase("3gwap")))
							{
								bIsWap = true;
							}
							nType = bIsWap ? 1 : 2;
							break;
						}
					}
				}
			}
		}
		
		return nType;
	}

	public static String CurrentProxy()
	{
		String sProxy = System.getProperty("http.proxyHost");
		if( sProxy != null && sProxy.length() > 0 )
		{
			StringBuffer sb = new StringBuffer();
			sb.append(sProxy).append(":").append(System.getProperty("http.proxyPort"));
			sProxy = sb.toString();
		}
		
		return sProxy;
	}

	//转向至对应对象
	public void NavgateItem( Context context, TBrowserItem item, int type )
	{
		// Defaults isFromTrain to false and both levelid and listener to null.
		NavgateItem( context, item, type, false, null,null);
	}

	public void NavgateItem( Context context, TBrowserItem item, int type, boolean isFromTrain )
	{
		// levelid and listener default to null.
		NavgateItem( context, item, type, isFromTrain, null,null);
	}

	public void NavgateItem( Context context, TBrowserItem item, int type, boolean isFromTrain, String levelid )
	{
		// listener defaults to null, so the chosen fragment is pushed rather than started for a
		// result.
		NavgateItem( context, item, type, isFromTrain, levelid,null);
	}
	/**
	 * Opens a browser item in the viewer matching its flag, MIME type and download state. context
	 * must be a BaseActivity or a CMBackService, and unless the course-info branch below is taken,
	 * the item's type must be non-null.
	 */
	public void NavgateItem( Context context, TBrowserItem item, int type, boolean isFromTrain, String levelid, OnFragmentResultListener listener )
	{
		// A null item, or one whose flag is null or empty, is ignored.
		if (item == null){
			return;
		}

		String sFlag = item.GetFlag();//资源类型
		if( sFlag == null || sFlag.length() <= 0 )
		{
			return;
		}

		String sTitle = null;
		String sUrl = null;
		String sType = null;
		String sCwsID = null;
		String sSetID = null;
		String sPubDate = null;
		boolean isRated = false;
		int nViews = 0;
		String sOrientation = null;

		// Only a TCoursewareItem reports a course model; this value becomes the final argument of
		// OpenWebBrowser.
		boolean isCourseModel = item instanceof TCoursewareItem ? ((TCoursewareItem) item).GetCourseModel() : false;

		// A negative type opens the course info page for course items with model 0: -1 pushes
		// CMCourseInfoFragment with the item's own model, -2 pushes it with model 3 and always
		// treats context as a BaseActivity, and any other negative value does nothing; all three
		// end the method. A course item with model 0 and type 0 or more falls through to the else
		// branch and opens its content.
		if (sFlag.equalsIgnoreCase("course") && item.GetModel() == 0 && type < 0) 
		{
			if (type < 0){
				if (type == -1)
				{
					CMCourseInfoFragment detailFragment = CMCourseInfoFragment.newInstance(-1,item.GetID(),item.GetModel());
					if (context instanceof Activity) {
						((BaseActivity)context).PushFragmentToDetails(detailFragment, null);
					}else{
						((CMBackService)context).PushFragmentToDetails(detailFragment);
					}
				}
				else if (type == -2)
				{
					CMCourseInfoFragment detailFragment = CMCourseInfoFragment.newInstance(-2, item.GetID(),3);
					((BaseActivity) context).PushFragmentToDetails(detailFragment, null);
				}

				return;
			} 
		}
		else
		{
			// Only an exact, case-sensitive "course" flag reads the courseware fields, so such an
			// item must be a TCoursewareItem or the cast fails; for other flags the set id,
			// orientation, date, rating and view count keep their defaults.
			sTitle = item.GetTitle();
			sUrl = item.GetUrl();
			sType = item.GetType();
			sCwsID = item.GetID();
			if (sFlag.equals("course"))
			{
				TCoursewareItem courseitem = (TCoursewareItem) item;
				sSetID = courseitem.GetSetID();
				sOrientation = courseitem.GetOrientation();
				sPubDate = item.GetPubdate();
				isRated = item.GetIsRated();
				nViews = item.GetVC();
			}
		}
		if (sType.equalsIgnoreCase("text/html") || sType.equalsIgnoreCase("text/vnd.wap.wml") || sType.contains("text") || sType.equalsIgnoreCase("text/html") || sType.equalsIgnoreCase("application/pdf"))
		{
			// 课程资源且model=1时需要处理url
			if (sFlag.equalsIgnoreCase("course") && item.GetModel() == 1)
			{
				if (CMCourseDownload.GetInstance().IsDonwloaded((TCoursewareItem) item))//判断是否下载
				{
					if(sType.equalsIgnoreCase("application/pdf")) // 判断资源是pdf文件采用特殊处理
					{
						sUrl = CMCourseDownload.GetInstance().GetLocalFilePath(sCwsID);  // 本地资源路径保存到参数内
					}
					else
					{
						String exitPath = CMCourseDownload.GetInstance().GetEntryFilePath(item.GetID()); // 获取入口文件
						sUrl = "file://" + getInstance().GetDataDir() + "/dld/download/" +  sCwsID + "/" + exitPath;// 本地资源路径保存到参数内
					}
				}
				else
				{
					sUrl = new CMGeneral().FormatUrlBySID(sUrl);
				}
			} else if (!sFlag.equalsIgnoreCase("course")) {
				sUrl = new CMGeneral().FormatUrlBySID(sUrl);
			}
			// Arguments are positional: isFromTrain fills the resultForFragment slot and
			// isCourseModel the trailing isFromTrain slot, while listener alone decides between
			// push and result mode.
			OpenWebBrowser(context, sTitle, sUrl, sType, sFlag, sSetID, sCwsID, sPubDate, isRated, nViews,sOrientation, isFromTrain, levelid,listener,isCourseModel);
		}
		else if (sType.contains("audio/mp3"))	//mp3，不用视频播放器，客户端播放
		{
			// 已下载时使用本地文件
			if (CMCourseDownload.GetInstance().IsDonwloaded((TCoursewareItem) item))
			{
				String courseWarePath = CMCourseDownload.GetInstance().GetLocalFilePath(item.GetID());//课件路径
				if (!TextUtils.isEmpty(courseWarePath)){
					sUrl = "file://" + courseWarePath;
				}
			}
			else
			{
				sUrl = new CMGeneral().FormatUrlBySID(sUrl);
			}
			// Audio opens in CMNewWareAudioFragment with model 1; when a listener is given it is
			// also registered on the activity through setmFragListener before the fragment is
			// started for a result.
			CMNewWareAudioFragment audioFragment = CMNewWareAudioFragment.newInstance(sCwsID,1,sFlag,sSetID,sType,sUrl,sTitle,levelid,false);
			if (context instanceof Activity) {
				if(listener==null){
					((BaseActivity)context).PushFragmentTo(audioFragment, null,0,sOrientation);

				}else{
					BaseActivity baseActivity = (BaseActivity) context;
					baseActivity.setmFragListener(listener);
					baseActivity.startDialogFragmentForResult(audioFragment,REQUEST_CODE_COURSE_WARE,listener);
				}
			}else{
				((CMBackService)context).PushFragmentToDetails(audioFragment);
			}
		}
		else if (sType.equalsIgnoreCase("video/3mv")|| sType.equalsIgnoreCase("audio/3ma")|| sType.equalsIgnoreCase("audio/aac") || sType.equalsIgnoreCase("video/mp4"))	//3mv，用视频播放器，客户端播放
		{
			Intent i = new Intent();
			i.setClass(context, CMVideoUI.class);
			i.putExtra("url", sUrl);
			i.putExtra("type", sType);
			i.putExtra("title", sTitle);
			i.putExtra("courseStateID", sCwsID);
			i.putExtra("fromTrain",isFromTrain);
			i.putExtra("levelid",levelid);

			// Video and the listed audio types open in CMNewVideoUIFragment with the item's raw
			// url, without FormatUrlBySID or a download check.
			CMNewVideoUIFragment videoFragment = CMNewVideoUIFragment.newInstance(sCwsID,1,sFlag,sSetID,sType,sUrl,sTitle,levelid,false);
			if (context instanceof Activity) {
				if(listener==null){
					((BaseActivity)context).PushFragmentTo(videoFragment, null,0,sOrientation);
				}else{
					BaseActivity baseActivity = (BaseActivity) context;
					baseActivity.setmFragListener(listener);
					baseActivity.startDialogFragmentForResult(videoFragment,REQUEST_CODE_COURSE_WARE,listener);
				}
			}else{
				((CMBackService)context).PushFragmentToDetails(videoFragment);
			}
		}
		else if (sType.equalsIgnoreCase("application/x-shockwave-flash")) // Flash文件由CMFlashUI处理
		{
			if( IsFlashEnabled() )
			{
				// The item is stored in the shared mFlashUIData before CMFlashUI starts with
				// title, formatted url and type extras; without the Adobe Flash Player package
				// only a toast is shown.
				mFlashUIData.item = item;
				Intent intent = new Intent();
				intent.putExtra("com.soldenor.mlplayer.CMWmlUI.title", sTitle);
				intent.putExtra("com.soldenor.mlplayer.CMWmlUI.url", new CMGeneral().FormatUrlBySID(sUrl));
				intent.putExtra("com.soldenor.mlplayer.CMWmlUI.type", sType);
				intent.setClass(context, CMFlashUI.class);
				context.startActivity(intent);
			}
			else
			{
				Toast.makeText(context, mApp.getString(R.string.notflash), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Any other type shows the unsupported-type toast and opens nothing.
			Toast.makeText(context, mApp.getString(R.string.nottype), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the preview fragment for a courseware item without pushing it, or null when the
	 * item, its id or its flag is missing; fragments here are created with model 0 and the type
	 * must be non-null.
	 */
	public Fragment getPreviewCoursewareFragment(TCoursewareItem coursewareItem, boolean isFromTrain, String levelId,String orientation){

		if (coursewareItem == null || TextUtils.isEmpty(coursewareItem.GetID()) || TextUtils.isEmpty(coursewareItem.GetFlag())) {
			return null;
		}
		String sUrl = coursewareItem.GetUrl();
		// Local-path resolution matches NavgateItem for course items with model 1; for any other
		// item the url stays raw at this point.
		if (coursewareItem.GetType().equalsIgnoreCase("text/html") || coursewareItem.GetType().equalsIgnoreCase("text/vnd.wap.wml") || coursewareItem.GetType().contains("text") || coursewareItem.GetType().equalsIgnoreCase("text/html") || coursewareItem.GetType().equalsIgnoreCase("application/pdf"))
		{
			// 课程资源且model=1时需要处理url
			if (coursewareItem.GetFlag().equalsIgnoreCase("course") && coursewareItem.GetModel() == 1)
			{
				if (CMCourseDownload.GetInstance().IsDonwloaded( coursewareItem))//判断是否下载
				{
					if(coursewareItem.GetType().equalsIgnoreCase("application/pdf")) // 判断资源是pdf文件采用特殊处理
					{
						sUrl = CMCourseDownload.GetInstance().GetLocalFilePath(coursewareItem.GetID());  // 本地资源路径保存到参数内
					}
					else
					{
						String exitPath = CMCourseDownload.GetInstance().GetEntryFilePath(coursewareItem.GetID()); // 获取入口文件
						sUrl = "file://" + getInstance().GetDataDir() + "/dld/download/" +  coursewareItem.GetID() + "/" + exitPath;// 本地资源路径保存到参数内
					}
				}
				else
				{
					sUrl = new CMGeneral().FormatUrlBySID(sUrl);
				}
			}
			// PDF uses CMPDFViewFragment with the resolved url; other text types use CMWmlFragment
			// after FormatUrlBySID is applied to the resolved url.
			if (coursewareItem.GetType().equalsIgnoreCase("application/pdf")){
				return CMPDFViewFragment.newInstance(coursewareItem.GetID(),0,coursewareItem.GetFlag(),coursewareItem.GetSetID(),coursewareItem.GetType(),sUrl,
						coursewareItem.GetTitle(),levelId,isFromTrain);
			}else{//wml网页
				String modifyUrl = new CMGeneral().FormatUrlBySID(sUrl);
				return CMWmlFragment.newInstance(coursewareItem.GetID(), 0,coursewareItem.GetFlag(), coursewareItem.GetSetID(), coursewareItem.GetType(), modifyUrl,
						coursewareItem.GetTitle(), levelId, isFromTrain,false);
			}
		}
		else if (coursewareItem.GetType().contains("audio/mp3"))	//mp3，不用视频播放器，客户端播放
		{
			// 已下载时使用本地文件
			if (CMCourseDownload.GetInstance().IsDonwloaded(coursewareItem))
			{
				String courseWarePath = CMCourseDownload.GetInstance().GetLocalFilePath(coursewareItem.GetID());//课件路径
				if (!TextUtils.isEmpty(courseWarePath)){
					sUrl = "file://" + courseWarePath;
				}
			}
			else
			{
				sUrl = new CMGeneral().FormatUrlBySID(sUrl);
			}

			// Audio uses CMWareAudioFragment, and this is the only preview that receives the
			// orientation.
			return CMWareAudioFragment.newInstance(coursewareItem.GetID(), 0,coursewareItem.GetFlag(), coursewareItem.GetSetID(), coursewareItem.GetType(), sUrl, coursewareItem.GetTitle(), levelId, isFromTrain,orientation);
		}
		else if (coursewareItem.GetType().equalsIgnoreCase("video/3mv")|| coursewareItem.GetType().equalsIgnoreCase("audio/3ma")|| coursewareItem.GetType().equalsIgnoreCase("audio/aac") || coursewareItem.GetType().equalsIgnoreCase("video/mp4"))	//3mv，用视频播放器，客户端播放
		{
			// The last argument is the item id when the courseware is downloaded and "" otherwise;
			// the url passed is the item's raw url.
			return CMVideoUIFragment.newInstance(sUrl,coursewareItem.GetType(),coursewareItem.GetTitle(),coursewareItem.GetID(),isFromTrain,levelId,CMCourseDownload.GetInstance().IsDonwloaded(coursewareItem)?coursewareItem.GetID():"");

		}
		// 其他类型按网页打开
		return CMWmlFragment.newInstance(coursewareItem.GetID(), 0,coursewareItem.GetFlag(), coursewareItem.GetSetID(), coursewareItem.GetType(), new CMGeneral().FormatUrlBySID(sUrl),
				coursewareItem.GetTitle(), levelId, isFromTrain,false);
	}

	/**
	 *
	 * @param url 课件路径
     */
	public void navgateOnlineCourseware(int uiStyle, Context context, String setID, String cwsID,
										String title, String type, String url, boolean isRated,int model,OnFragmentResultListener listener){

		// Stays null for an unsupported type, in which case only the toast is shown and nothing is
		// pushed.
		BaseFragment fragment = null;

		// uiStyle 1 selects the CMNew fragment classes and any other value the older ones; the
		// flag is fixed to "course" and the level id to "" in every branch.
		if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma")|| type.equalsIgnoreCase("audio/aac") || type.equalsIgnoreCase("video/mp4"))	//3mv，用视频播放器，客户端播放
		{

			if (uiStyle == 1){
				fragment  = CMNewVideoUIFragment.newInstance(cwsID,model,"course",setID,type,url,title,"",false);
			}else{
				fragment  = CMVideoUIFragment.newInstance(url,type,title,cwsID,false,"","");
			}

		}else{

			if (type.equalsIgnoreCase("text/html") || type.equalsIgnoreCase("text/vnd.wap.wml") || type.contains("text") || type.equalsIgnoreCase("text/html") || type.equalsIgnoreCase("application/pdf"))
			{
				// Both PDF and web pages receive the url after FormatUrlBySID.
				String modifyUrl = new CMGeneral().FormatUrlBySID(url);
				if (type.equalsIgnoreCase("application/pdf")){
					if (uiStyle == 1){
						fragment  = CMNewPdfViewFragment.newInstance(cwsID,model,"course",setID,type,modifyUrl,title,"",false);
					}else{
						fragment  = CMPDFViewFragment.newInstance(cwsID,model,"course",setID,type,modifyUrl,title,"",false);
					}
				}else{//wml网页
					if (uiStyle == 1){
						fragment = CMNewWmlFragment.newInstance(cwsID, model,"course", setID, type, modifyUrl,
								title, "", false,isRated);
					}else{
						fragment = CMWmlFragment.newInstance(cwsID, model,"course", setID, type, modifyUrl,
								title, "", false,isRated);
					}
				}
			}
			else if (type.contains("audio/mp3"))	//mp3，不用视频播放器，客户端播放
			{
				// MP3 always uses CMNewWareAudioFragment, whatever uiStyle is.
				fragment = CMNewWareAudioFragment.newInstance(cwsID,model,"course",
						setID,type, new CMGeneral().FormatUrlBySID(url),title,"",false);
			}
			else
			{
				Toast.makeText(context, mApp.getString(R.string.nottype), Toast.LENGTH_SHORT).show();
			}
		}
		if (fragment !=null){
			// With an Activity and no listener this pushes through PushFragmentToDetails, unlike
			// OpenWebBrowser, which uses PushFragmentTo with an orientation.
			if (context instanceof Activity) {
				if(listener==null){
					((BaseActivity)context).PushFragmentToDetails(fragment);
				}else{
					((BaseActivity)context).startDialogFragmentForResult(fragment,REQUEST_CODE_COURSE_WARE,listener);
				}
			}else{
				((CMBackService)context).PushFragmentToDetails(fragment);
			}
		}
	}

	/**
	 * 清空缓存
	 */
	public boolean ClearCache()
	{
		// GetTempDir creates the tmp folder if needed before it is deleted, then the FileUtils
		// cache directory is deleted too; the return value comes only from CMGeneral.ClearCache,
		// not from the file deletions.
		String tmpStr = GetTempDir();
		File file = new File(tmpStr);
		FileUtils.deleteFile(file); // 删除临时目录
		File faceCacheFile = FileUtils.getCacheDirectory();
		FileUtils.deleteFile(faceCacheFile);
		return new CMGeneral().ClearCache();
	}
	/**
	 * Sums the sizes of the same two locations that ClearCache deletes and formats the total with
	 * FileUtils.FormetFileSize.
	 */
	public String getCacheSize(){
		String tmpStr = GetTempDir();
		File file = new File(tmpStr);
		long tempFileSize =  FileUtils.getFileSize(file);
		File faceCacheFile = FileUtils.getCacheDirectory();
		long faceCacheFileSize =  FileUtils.getFileSize(faceCacheFile);

		return FileUtils.FormetFileSize(tempFileSize+faceCacheFileSize);
	}
	/**
	 * Reads the default display's size through the deprecated Display getters and stores it in the
	 * static mWidth and mHeight; mApp must be set first.
	 */
	@SuppressWarnings("deprecation")
	public static void getScreenSize()//获取分辨率
	{
		WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
	 	Display display = wm.getDefaultDisplay();
	 	mWidth = display.getWidth();
	 	mHeight = display.getHeight();
	}
	
	/**
	 * Checks run in this order, so an "en" locale wins before the Chinese checks; zh_CN becomes
	 * "zh-Hans", zh_TW becomes "zh-Hant", and a locale such as fr_FR leaves mCurrLang unchanged.
	 */
	public static void getCurrLang()//获取当前语言
	{
		String currLang = Locale.getDefault().toString();
		if( currLang.contains("en") )
		{
			mCurrLang = "en";
		}
		else if( currLang.contains("zh_CN") )
		{
			mCurrLang = "zh-Hans";
		}
		else if( currLang.contains("zh_TW") )
		{
			mCurrLang = "zh-Hant";
		}
	}

	/**
	 * 解密
	 * 
	 * @param data
	 *            待解密数据
	 * @param key
	 *            密钥
	 * @return 解密数据
	 * @throws Exception
	 */
	public static String decrypt(String data, String key) throws Exception 
	{
		// The input string is turned into bytes by convertHexString, which returns Base64.decode
		// of it.
		byte[] encryptedData = convertHexString(data);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The UTF-8 bytes of the key serve both as DES key material, from which DESKeySpec takes
		// the first 8 bytes and needs at least 8, and as the CBC initialization vector; a wrong
		// key or damaged input makes doFinal throw.
		DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(desKey);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, securekey,iv);

		byte[] decrypted = cipher.doFinal(encryptedData);
		// The plaintext bytes are decoded with the platform default charset.
		return new String(decrypted);
	}

	public static byte[] convertHexString(String ss) 
	{
		byte digest[] = Base64.decode(ss);
		return digest;
	}

	/**
	 * Each byte is masked with 0xff and written as two lowercase hex digits, so the bytes {10, -1}
	 * become "0aff".
	 */
	public static String toHexString(byte abyte0[]) 
	{
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < abyte0.length; i++) 
		{
			String s = Integer.toHexString(0xff & abyte0[i]);
			if (s.length() < 2) 
			{
				s = "0" + s;
			}
			stringbuffer.append(s);
		}
		return stringbuffer.toString();
	}
	
	static boolean IsPlat()
	{
		return true;
	}
	
	/**
	 * Always returns the fixed platform id 33.
	 */
	public static int GetPlatID()
	{
		return 33;
	}
	
	/**
	 * Always reports a non-tablet device.
	 */
	public boolean IsPad()
	{
		return false;
	}
	
	/**
	 * True only when the package com.adobe.flashplayer is installed; NameNotFoundException maps to
	 * false.
	 */
	public static boolean IsFlashEnabled()
	{
        final PackageManager packageManager = mApp.getPackageManager();

        try 
        {
            packageManager.getPackageInfo( "com.adobe.flashplayer", PackageManager.GET_SERVICES );
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            return false;
        }

        return true;
	}
	
	/**
	 * Appends a weak reference, so registering does not keep the context alive; the first call
	 * also creates mHandler on the calling thread, which must have a Looper.
	 */
	public void AddCurContext(Context context)
	{
		mContextList.add(new WeakReference<Context>(context));
		if(mHandler == null)
		{
			mHandler = new Handler();
		}
	}
	
	/**
	 * Searches from the newest entry backwards and removes only the first reference whose context
	 * is the same object, so a context registered twice needs two calls; an unknown context leaves
	 * the list unchanged.
	 */
	public void DelCurContext(Context context)
	{
		ListIterator<WeakReference<Context>> itor = mContextList.listIterator(mContextList.size());
		
		while( itor.hasPrevious() )
		{
			WeakReference<Context> obj = itor.previous();
			if( context == obj.get() )
			{
				itor.remove();
				break;
			}
		}
	}

	/**
	 * 清除标签和别名
	 * @param context
	 */
	public void clearJPushInfo(final Context context){
		// Local tag and alias state is cleared first, then JPush receives an empty alias and an
		// empty tag set; the callback ignores the result.
		CMMyInfo.GetInstance().ClearAllTagsAlias();
		JPushInterface.setAliasAndTags(context,"", new LinkedHashSet<String>(), new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {

			}
		});

	}
	/**
	 * 登出
	 */
	public void LogOut( final Context context )
	{
		// Push registration is cleared before the connection and background service stop, and the
		// session id is cleared before the login screen opens with FLAG_ACTIVITY_CLEAR_TOP. Unlike
		// BackToLogin, this sets mLogout to true, clears mblogin and empties the group and user
		// lists.
		clearJPushInfo(context);
		XmppConnection.getInstance().closeConnection();
		Intent intent = new Intent();
		intent.setClass( context, CMBackService.class );
		context.stopService( intent );
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = true;
		CMSettings.GetInstance().LogoutWithClearSid();
		CMGlobal.getInstance().cmUmengUpdateData.newVerion=false;
		CMMyGroup.getInstance().clear();
		CMUserList userList = CMUserList.getInstance();
		userList.clear();
		Intent intent2 = new Intent();
		intent2.setClass( context, CMLoginUI.class );
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent2);
	}

	public void BackToLogin( final Context context )
	{
		// Closes the chat connection and stops CMBackService like LogOut, but keeps push tags,
		// mblogin and the group and user lists, and sets mLogout to false.
		XmppConnection.getInstance().closeConnection();
		Intent intent = new Intent();
		intent.setClass( context, CMBackService.class );
		context.stopService( intent );
		mLoginUIData.mLogout = false;
		CMGlobal.getInstance().cmUmengUpdateData.newVerion=false;
		CMSettings.GetInstance().LogoutWithClearSid();
		Intent intent2 = new Intent();
		intent2.setClass( context, CMLoginUI.class );
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent2);
	}


	/**
	 * Kick-out dialog currently on screen, or null; KickOut replaces it and the OK handler clears
	 * it.
	 */
	AlertDialog mLogotDialog = null;
	public void KickOut()
	{
		// The work runs on mHandler's thread, so KickOut may be called from a background thread
		// once AddCurContext has created the handler.
		mHandler.post(new Runnable()
		{
			@Override
			public void run() {
				Context context = null;
				try
				{
					// Picks the most recently registered context that has not been collected; if
					// none is left, nothing is shown.
					ListIterator<WeakReference<Context>> itor = mContextList.listIterator(mContextList.size());
					while( itor.hasPrevious() )
					{
						context = itor.previous().get();
						if( context != null )
						{
							break;
						}
					}
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}

				if( context == null )
				{
					return;
				}

				// After this check mLogotDialog is either null or not showing, so the next
				// condition holds in every case and each KickOut call builds and shows a new
				// dialog.
				if( mLogotDialog != null && mLogotDialog.isShowing() )
				{
					mLogotDialog = null;
				}

				final Context dialogContext = context;
				if( mLogotDialog == null || !mLogotDialog.isShowing() )
				{
					// The dialog cannot be cancelled, so OK is the only way out; it runs LogOut
					// with the same context, dismisses the dialog and clears the field.
					mLogotDialog = DialogUtils.createAlertDialog(context)
							.setMessage(R.string.kickout)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									LogOut(dialogContext);
									dialog.dismiss();
									mLogotDialog = null;
								}
							}).setCancelable(false).create();

					mLogotDialog.show();
				}
			}
		});
	}
	
	/**
	 * Ends the session for app exit: like LogOut it closes the connection, stops CMBackService and
	 * clears groups and users, but it uses CMSettings.Logout rather than LogoutWithClearSid, also
	 * closes CMChatList, leaves push tags alone and starts CMLoginUI with the extra exitflag set
	 * to true.
	 */
	public void Exit( final Context context )
	{
		XmppConnection.getInstance().closeConnection();
		Intent i = new Intent();
		i.setClass( context, CMBackService.class );
		context.stopService( i );

		getInstance().cmUmengUpdateData.newVerion = false;
		mLoginUIData.mLogout = false;
		CMSettings.GetInstance().Logout();

		CMChatList.getInstance().Close();
		CMMyGroup.getInstance().clear();
		CMUserList.getInstance().clear();

		// The service intent is reused, so its component is switched to CMLoginUI before the flag
		// and extra are added.
		i.setClass(context, CMLoginUI.class );
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("exitflag", true);
		context.startActivity(i);
	}
	
	/**
	 * Hides the keyboard through reflection using the activity's decor view token; context must be
	 * an Activity, and any failure, including a failed cast, is swallowed.
	 */
	public static void HideIME(Context context)
	{
		try
		{
			Class<?> clsInputManager = Class.forName("android.view.inputmethod.InputMethodManager");
			Object objInputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
			Method meHide = clsInputManager.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
			meHide.invoke( clsInputManager.cast(objInputManager), ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);   
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Works like the other overload but takes the EditText's window token, so context only has to
	 * supply the input method service.
	 */
	public static void HideIME(Context context, EditText et)
	{
		try
		{
			Class<?> clsInputManager = Class.forName("android.view.inputmethod.InputMethodManager");
			Object objInputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
			Method meHide = clsInputManager.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
			meHide.invoke( clsInputManager.cast(objInputManager), et.getWindowToken(), 0);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Makes the view focusable and focused before asking for the keyboard; the referenced context
	 * must still be alive when this runs.
	 */
	public static void showSoftInput(WeakReference<? extends Context> refContext, EditText view)
	{
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) refContext.get().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
	}
	
	/**
	 * getDeclaredMethod looks only at the activity's own runtime class, so the transition is
	 * applied only when that class itself declares overridePendingTransition; otherwise the
	 * exception is swallowed and nothing happens.
	 */
	public static void overridePendingTransition(Activity context, int enterAnim, int exitAnim)
	{
		try
		{
          	Class<?> clsActivity = context.getClass();
          	Method methodME = clsActivity.getDeclaredMethod("overridePendingTransition", int.class, int.class);
          	methodME.invoke(context, enterAnim, exitAnim);
		}
		  catch (Exception e) 
		  {
		  }
	}
	
	/**
	 * Recycles the bitmap of a BitmapDrawable background so its memory can be freed, after which
	 * the button must not be drawn with that background; null buttons and other drawable types are
	 * ignored.
	 */
	public static void RecycleBmp(Button viewBtn)
	{
		if(viewBtn == null)
		{
			return;
		}
		
		Drawable object = viewBtn.getBackground();
		if(object instanceof BitmapDrawable)
		{
			((BitmapDrawable) object).getBitmap().recycle(); 
		}
	}
	
	/**
	 * Only at SDK levels above 10 is the view switched to a software layer through reflection; at
	 * older levels or on any failure nothing changes.
	 */
	public static void DisableHardwareAccelerate(View view)
	{
		if( Integer.valueOf(android.os.Build.VERSION.SDK) > 10 )
		{
			try
			{
				Class<?> clsView = Class.forName("android.view.View");
				Method setLayerTypeMethod = clsView.getDeclaredMethod("setLayerType", int.class, Paint.class);
				setLayerTypeMethod.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Returns the value for key from assets/cfg.properties, or null when the key is absent or
	 * reading fails. The file is read once, and because mProper is assigned before load, a failed
	 * load leaves an empty cache and later calls return null without retrying.
	 */
	public String readPropertiesURL(String key) {
		String mUrl = null;
		try {
			if (mProper == null) {
				mProper = new Properties();
				mProper.load(mApp.getAssets().open("cfg.properties"));
			}
			if (mProper.containsKey(key)){
				mUrl = mProper.getProperty(key);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
			return mUrl;
	}

	/**
	 * Collects user name, session id, server url and customer from CMSettings under the keys
	 * username, sessionid, dns and customer, building a new map on each call.
	 */
	public Map<String,String> createMapForWE(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("username",CMSettings.GetInstance().GetUserName());
		params.put("sessionid",CMSettings.GetInstance().GetSID());
		params.put("dns",CMSettings.GetInstance().GetServerUrl());
		params.put("customer", CMSettings.GetInstance().GetCustomer());
		return params;
	}
	/**
	 * Static holder shared across instances; setCMWrongQuestion replaces it and getCmWrongQuestion
	 * returns the last value set, null until then.
	 */
	private static CMWrongQuestion cmWrongQuestions;

	public static void setCMWrongQuestion(CMWrongQuestion question) {
		cmWrongQuestions = question;
	}

	public static CMWrongQuestion getCmWrongQuestion() {
		return cmWrongQuestions;
	}
}
