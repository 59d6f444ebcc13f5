/*
 * Runs the app's main tabbed screen, with a bottom menu built from CMCategory entries and one
 * content fragment per tab. onCreate checks login, adds a button for each category, then clicks
 * the first one. Clicks go through UISwitch, which finds or builds the tab's fragment with getItem
 * under a tag made from the category type, and detaches the previous fragment. When profile data
 * first loads, a chain starts: a password-reset dialog, then a birthday dialog, then the notice
 * list, continued in onFragmentResult. Binding the download service starts a version check, whose
 * update dialogs lead to startDownload and its single reused Downloader.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMNoticeList;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.CMVersionVerify;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;
import com.soldenor.mlplayer.downloader.CMDownload;
import com.soldenor.mlplayer.downloader.CMDownloadService;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.ui.RelativeLayoutCustomDoubleClick;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackAndroid;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is itself the listener given to CMUnDone.SetListener and to the JPush alias and tag
 * calls; its own OnUpdateDataFinish and gotResult bodies are empty.
 */
public class CMMainUI extends BaseActivity implements IMUpdateDataListener, TagAliasCallback, BaseActivity.OnFragmentResultListener {

	/**
	 * Each child is a RelativeLayoutCustomDoubleClick whose child 0 is the TextView label and
	 * child 1 the GifImageView icon; its tag is the item's CMCategory index.
	 */
	private ViewGroup rbgMenu = null;

	private CompoundButton butSetting = null;
	/**
	 * The fragment now attached in R.id.content; UISwitch detaches it before another one is shown.
	 */
	private BaseFragment mCurrentFragment = null;
	/**
	 * Cached fragments, one per tab type; getItem reuses them unless asked to refresh. mFragmentQa
	 * is shared by the "im" and "qa" types.
	 */
	private Fragment mFragmentCourse = null;
	private Fragment mFragmentNews = null;
	private Fragment mFragmentExam = null;
	private Fragment mFragmentQa = null;
	private Fragment mFragmentTrain = null;
	private Fragment mFragmentInteration = null;
	private Fragment mFragmentHome = null;
	private Fragment mFragmentApplication = null;
	private Fragment mFragmentSetting = null;
	private Fragment mFragmentDiscover = null;
	private Fragment mFragmentTopic = null;
	private Fragment mFragmentCenter = null;

	/**
	 * CMCategory index of the selected tab, -1 before the first click; a second click on the same
	 * tab is ignored because of it.
	 */
	private int lastId = -1;
	
	/**
	 * Set for 2000 ms after the first back press; a second press in that window exits.
	 */
	private Boolean isExit = false;

	MainMenuFragment mMenuFragment = null;

	CMMyInfo mInfo;

	CMMyInfoBroadcasetReceiver receiver = null;

	CMUnDone unDone = null;
	
	/**
	 * interIndex and appIndex are child positions in rbgMenu, while centerIndex, courseIndex and
	 * newsIndex are CMCategory indices; each stays -1 when no matching item exists.
	 */
	int interIndex = -1;
	int appIndex = -1;
	int centerIndex = -1;
	int courseIndex = -1;
	int newsIndex = -1;
	
	CMVersionVerify versionVerify = null;
	
	/**
	 * Lets checkChangePwd run only on the first profile update callback, not on later refreshes.
	 */
	private boolean checkResetPwd= true;

	/**
	 * Registered with CMPushMsg in onResume; it ignores the result code and refreshes the message
	 * badge only on fragments getItem has already built.
	 */
	private IMUpdateDataListener mPushMsgListener = new IMUpdateDataListener() {

		@Override
		public void OnUpdateDataProgress(int maxProgress) {

		}

		@Override
		public void OnUpdateDataFinish(int result) {
			if (mFragmentDiscover != null && mFragmentDiscover instanceof CMDiscoverCategoryFragment) {
				((CMDiscoverCategoryFragment) (mFragmentDiscover)).updateMessageCountTag();
			}
			if (mFragmentCenter != null && mFragmentCenter instanceof CMMyPageFragment) {
				((CMMyPageFragment) (mFragmentCenter)).updateMessageCountTag();
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Single clicks on the current tab do nothing; a rebuild of the current tab comes only
			// from the double-click callback.
			if (lastId == (Integer) v.getTag()) {
				return;
			}
			// lastId changes before UISwitch runs, so it holds the new index even when UISwitch
			// returns false.
			lastId = (Integer) v.getTag();
			UISwitch((Integer) v.getTag(), false);

			// Restyles every button. The icon variant is chosen by a substring of the type; for
			// example, type "mycenter" with tag equal to lastId gets bot_menu_wode_s, and the
			// other buttons get their _n icon.
			for (int index = 0; index < rbgMenu.getChildCount(); index++) {

				int tag = (Integer) rbgMenu.getChildAt(index).getTag();
				int resid = 0;
				String type = CMCategory.GetInstance().get(tag).GetType();

				if (type.contains("mycenter")) {
					if (tag == lastId) {
						resid = R.drawable.bot_menu_wode_s;

					} else {
						resid = R.drawable.bot_menu_wode_n;
					}
				} else if (type.contains("discover")) {
					if (tag == lastId) {
						resid = R.drawable.bot_menu_faxian_s;
					} else {
						resid = R.drawable.bot_menu_faxian_n;
					}
				} else if (type.contains("topic")) {
					if (tag == lastId) {
						resid = R.drawable.bot_menu_huati_s;
					} else {
						resid = R.drawable.bot_menu_huati_n;
					}
				} else if (type.contains("course")) {
					if (tag == lastId) {
						resid = R.drawable.bot_menu_kecheng_s;
					} else {
						resid = R.drawable.bot_menu_kecheng_n;
					}
				}

				// resid stays 0 for types with no matching case; those icons keep the image set in
				// onCreate but still get the selected state below.
				if (resid != 0) {
					((GifImageView) ((ViewGroup) (rbgMenu.getChildAt(index))).getChildAt(1)).setImageResource(resid);
				}
				((ViewGroup) (rbgMenu.getChildAt(index))).getChildAt(0).setSelected(tag == lastId);

				((ViewGroup) (rbgMenu.getChildAt(index))).getChildAt(1).setSelected(tag == lastId);
			}
		}
	};

	/**
	 * Unlike a single click, there is no same-tab check here and refresh is true, so the tab's
	 * fragment is rebuilt. Icons and selection states are not restyled on this path.
	 */
	private RelativeLayoutCustomDoubleClick.OnCustomDoubleClickCallback mOnDoubleClickListener = new RelativeLayoutCustomDoubleClick.OnCustomDoubleClickCallback() {
		@Override
		public void OnCustomDoubleClick(View v) {
			lastId = (Integer) v.getTag();

			UISwitch((Integer) v.getTag(), true);
		}
	};

	/**
	 * Installed by setInfoListener after the profile loads. A load with code 0 also requests the
	 * group list if CMMyGroup is still empty.
	 */
	private CMChatList.IMChatListListener infoListener = new CMChatList.IMChatListListener() {

		@Override
		public void onMessageChanged(int pos) {
			updateInfoCount();
		}

		@Override
		public void onLoaded(int code) {
			if (code == 0) {
				if (CMMyGroup.getInstance().size() == 0) {
					CMMyGroup.getInstance().requestGroupList();
				}

			}

			updateInfoCount();
		}
	};

	int lastViewId = -1;

	boolean selectFirstItem = false;

	Timer mTimer = new Timer();

	CMDownload cmDownload;

	/**
	 * Created on the first startDownload call and reused after that; cleared in onDestroy.
	 */
	Downloader mDownloader = null;

	private Downloader.OnDownloadListener onDownloadListener = new Downloader.OnDownloadListener() {
		@Override
		public void onSuccess(int id, String info) {

			// The path is the update directory plus filename and suffix; for example, filename
			// "app" and suffix "apk" give "app.apk". The installer opens only if that file exists.
			File apk = new File(FileUtils.getAppUpdateDir(),
					mDownloader.filename + "." + mDownloader.suffix);
			if (apk.exists()) {	
				Utils.openApkfile(apk, CMMainUI.this);
			}

		}

		@Override
		public void onDowning(int id) {

		}

		@Override
		public void onStart(int id) {

		}

		// The version check starts only once the download service is bound, so the dialogs'
		// startDownload calls find cmDownload connected. newVerion is reset first so a failed
		// check or an empty URL leaves it false.
		@Override
		public void onServiceConnected() {
			CMGlobal.getInstance().cmUmengUpdateData.newVerion = false;
			versionVerify = new CMVersionVerify(new IMUpdateDataListener() {

				@Override
				public void OnUpdateDataProgress(int maxProgress) {

				}

				@Override
				public void OnUpdateDataFinish(int result) {

					// Only result 0 with a non-empty download URL stores the update data globally
					// and shows a dialog.
					if (result == 0) {

						final String downurl = versionVerify.GetDownUrl();
						if (!TextUtils.isEmpty(downurl)) {

							CMGlobal.getInstance().cmUmengUpdateData.newVerion = true;

							CMGlobal.getInstance().cmUmengUpdateData.downUrl = downurl;

							CMGlobal.getInstance().cmUmengUpdateData.versionCode = versionVerify.GetVerCode();

							CMGlobal.getInstance().cmUmengUpdateData.versionNode = versionVerify.GetVerNode();

							SharedPreferences sharedPreferences = getSharedPreferences("ignore_update",
									Context.MODE_PRIVATE);

							String version = sharedPreferences.getString("ignore_version", null);

							// A forced update gets a non-cancelable dialog with only a confirm
							// button, and it starts the download without the network-type check
							// used below.
							if (versionVerify.GetForceUpdate()) {
								DialogUtils.createAlertDialog(CMMainUI.this).setCancelable(false)
										.setTitle(R.string.has_update).setMessage(
												getString(R.string.we_version, versionVerify.GetVerCode()) + "\n\n"
														+ getString(R.string.version_desc) + "\n"
														+ versionVerify.GetVerNode())
										.setPositiveButton(R.string.confirm_update,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
													}
												})
										.show();
							} else if (!versionVerify.GetForceUpdate()) {

								// An optional update can be dismissed; confirming goes through the
								// network-type check.
								DialogUtils.createAlertDialog(CMMainUI.this).setTitle(R.string.has_update).setMessage(
										getString(R.string.we_version, versionVerify.GetVerCode()) + "\n\n"
												+ getString(R.string.version_desc) + "\n"
												+ versionVerify.GetVerNode())
										.setNegativeButton(R.string.cancel_update,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(R.string.confirm_update,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														// When CurrentType() is anything other than 3, a
														// second dialog with the down_without_wifi message
														// must be confirmed first. The return keeps the
														// download from also starting right away.
														if (CMGlobal.getInstance().CurrentType() != 3) {
															DialogUtils.createAlertDialog(CMMainUI.this)
																	.setMessage(R.string.down_without_wifi)
																	.setNegativeButton(R.string.cancel, null)
																	.setPositiveButton(R.string.we_resume,
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(DialogInterface dialog,
																						int which) {
																					startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
																				}
																			})
															.show();
															return;
														}

														startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
													}
												})
										.show();
							} else if (!versionVerify.GetVerCode().equals(version)) {
								DialogUtils.createAlertDialog(CMMainUI.this).setCancelable(false)
										.setTitle(R.string.has_update).setMessage(
												getString(R.string.we_version, versionVerify.GetVerCode()) + "\n\n"
														+ getString(R.string.version_desc) + "\n"
														+ versionVerify.GetVerNode())
										.setPositiveButton(R.string.confirm_update,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (CMGlobal.getInstance().CurrentType() != 3) {
															DialogUtils.createAlertDialog(CMMainUI.this)
																	.setMessage(R.string.down_without_wifi)
																	.setNegativeButton(R.string.cancel, null)
																	.setPositiveButton(R.string.we_resume,
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(DialogInterface dialog,
																						int which) {
																					startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
																				}
																			})
															.show();
															return;
														}

														startDownload(CMGlobal.getInstance().cmUmengUpdateData.downUrl);
													}
												})
										.show();
							}
						}

					}
				}
			});
			// Sends the request; the result arrives in the OnUpdateDataFinish callback above.
			versionVerify.GetVersionMsg();

		}

		@Override
		public void onServiceDisconnected() {

		}

		@Override
		public void onPause(int id) {

		}

		@Override
		public void onFail(int id) {

		}

		@Override
		public void onCancel(int id) {

		}

		@Override
		public void onProgress(int id, int percent, long downloadedLength, long loadTaskSize, long speed) {

		}
	};

	public void updateInfoCount() {
	}

	@Override
	protected void setStatusBar() {

	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.ui_main);

		// initJPush also runs here before the login check, and again after profile data arrives,
		// when uid and tags may have changed.
		SmackAndroid.init(this);

		initJPush();

		// Without a login, the activity hands off to the login screen and sets up nothing else, so
		// onDestroy must cope with a null receiver and cmDownload.
		if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
			CMGlobal.getInstance().BackToLogin(CMMainUI.this);
			return;
		}

		rbgMenu = (ViewGroup) findViewById(R.id.menu);

		CMCategory categroy = CMCategory.GetInstance();

		// With no category data the menu is hidden and onCreate stops, so no profile load, service
		// start or download binding happens.
		if (categroy == null) {
			rbgMenu.setVisibility(View.GONE);
			return;
		}

		int count = categroy.size();

		// Items of type course_category and news_category get no button; only their indices are
		// kept, for the discover and news fragments. For example, [home, course_category,
		// discover] gives buttons tagged 0 and 2, with courseIndex = 1.
		for (int i = 0; i < count; i++) {
			CMCategoryItem item = categroy.get(i);
			if (item == null) {
				continue;
			}

			if (item.GetType().equals("course_category")) {
				courseIndex = i;
				continue;
			}

			if (item.GetType().equals("news_category")) {
				newsIndex = i;
				continue;
			}

			RelativeLayoutCustomDoubleClick rbtn = (RelativeLayoutCustomDoubleClick) LayoutInflater.from(this)
					.inflate(R.layout.ui_main_radio_gif, rbgMenu, false);

			// The tag is the CMCategory index, not the child position, so tags can skip numbers
			// where items were skipped.
			rbtn.setTag(i);
			rbtn.setOnClickListener(mOnClickListener);
			rbtn.setCustomDoubleClickListener(mOnDoubleClickListener);

			int resid = 0;

			String type = item.GetType();

			if (type.equals("course")) {
				resid = R.drawable.bot_menu_course;

			} else if (type.equals("news")) {
				resid = R.drawable.bot_menu_news;

			} else if (type.equals("app")) {
				resid = R.drawable.bot_menu_app;
			} else if (type.equals("mycenter")) {
				resid = R.drawable.bot_menu_mycenter;
				centerIndex = i;
			} else if (type.equals("discover")) {
				resid = R.drawable.bot_menu_discover;
			} else if (type.equals("topic")) {
				resid = R.drawable.bot_menu_topic;
			} else if (type.equals("home")) {
				resid = R.drawable.bot_menu_home;
			}

			((GifImageView) (rbtn.getChildAt(1))).setImageResource(resid);

			((TextView) rbtn.getChildAt(0)).setText(translateToEng(item.GetTitle()));

			// appIndex and interIndex are read after addView, so getChildCount()-1 is this
			// button's position. These checks use contains, while the icon choice above uses
			// equals.
			rbgMenu.addView(rbtn);
			if(type.contains("app")){
				appIndex = rbgMenu.getChildCount()-1;
			} else if(type.contains("interaction")){
				interIndex = rbgMenu.getChildCount()-1;
			}

		}
		// performClick runs mOnClickListener, which selects the first tab and builds its fragment
		// before profile data has loaded.
		if (rbgMenu.getChildCount() > 0) {
			rbgMenu.getChildAt(0).performClick();
		}

		unDone = CMUnDone.GetInstance();

		unDone.SetListener(this);

		if (mInfo == null) {
			mInfo = CMMyInfo.GetInstance();
		}

		// This callback runs on success or failure. Only result 0 fetches undone items, installs
		// the chat listener and loads chats. The first call starts the password, birthday and
		// notice chain, and every call broadcasts the info action and refreshes the chat icon and
		// JPush registration.
		mInfo.SetListener(new IMUpdateDataListener() {

			@Override
			public void OnUpdateDataFinish(int result) {

				if (result == 0) {
					unDone.GetUnDone();
					setInfoListener();
					CMChatList.getInstance().Load();
				}
				if(checkResetPwd) {
					checkResetPwd =false;
					checkChangePwd();
				}
				updateleftImage();
				Intent mIntent = new Intent();
				mIntent.setAction(getString(R.string.info_broad_action));
				sendBroadcast(mIntent);

				CMChatList.getInstance().updateMeIcon(CMMyInfo.GetInstance().GetHeadimage());
				
				initJPush();

			}

			@Override
			public void OnUpdateDataProgress(int maxProgress) {

			}
		}, null);

		mInfo.UpdateData();

		setDoubleClickListener();

		// On Android O and later the service is started with startForegroundService, which
		// requires the service to call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(new Intent(this, CMDownloadService.class));
		} else {
			startService(new Intent(this, CMDownloadService.class));
		}

		// Binding leads to onServiceConnected in onDownloadListener, which starts the version
		// check.
		cmDownload = new CMDownload(this, onDownloadListener);
		cmDownload.bindService();

	}

	/**
	 * The first step of the start-up dialog chain. If "ischange" is true, the reset dialog opens
	 * with REQUESTCOAD, and onFragmentResult moves on to the birthday or notice step after it
	 * closes.
	 */
	private void checkChangePwd(){
		SharedPreferences share = getSharedPreferences("changepwd", 0);

		Boolean change = share.getBoolean("ischange", false);
		if (change) {
			startDialogFragmentForResult(CMResetPasswordFragment.newInstance(), REQUESTCOAD, this);
		}else if(CMMyInfo.GetInstance().GetBirthdaynotification() == 1) {
			checkBirthday();
		}else{
			checkNotice();
		}
		
	}
	
	/**
	 * Request code for the birthday dialog; its result leads to checkNotice.
	 */
	final static public int REQUESTBIRTHDAY =21;
	
	public void checkBirthday(){
		
		startDialogFragmentForResult(CMBirthdayFragment.newInstance(), REQUESTBIRTHDAY, this);

	}
	
	private CMNoticeList mNotice;
	final static public int REQUESTCOAD =11;
	/**
	 * The shared CMNoticeList gets a new listener on each call. A successful, non-empty list is
	 * stored in CMGlobal, where CMNoticeActivity can read it, before that activity starts.
	 */
	public void checkNotice(){
		if (mNotice == null) {
			mNotice = CMNoticeList.GetInstance();
		}

		mNotice.SetListener(new IMUpdateDataListener() {

			@Override
			public void OnUpdateDataProgress(int arg0) {
			}

			@Override
			public void OnUpdateDataFinish(int result) {
				if (result == 0 && mNotice.size() != 0) {
					
					CMGlobal.getInstance().mNoticelist.list = mNotice;
					
					Intent it = new Intent();
					it.setClass(CMMainUI.this, CMNoticeActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);

				}
			}
		});

		mNotice.GetNoticeList();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Re-registers on each resume so the push listener points at this activity's fragments.
	 */
	@Override
	public void onResume() {
		super.onResume();

		CMPushMsg.GetInstance().SetListener(mPushMsgListener);
	}

	/**
	 * Runs on every start, so a pending push command is handled when the activity returns to the
	 * foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isPush();
	}

	protected static ViewGroup getRootView(Activity context) {
		return (ViewGroup) context.findViewById(android.R.id.content);
	}

	
	/**
	 * Shows the tab for CMCategory index id. It returns false without touching fragments when the
	 * item is missing or has an empty ID; otherwise it commits one transaction and returns true.
	 */
	boolean UISwitch(int id, boolean refresh) {
		PopFragments();

		CMCategoryItem item = CMCategory.GetInstance().get(id);

		if (item == null) {
			return false;
		}

		if (item.GetID() == null || (item.GetID().length() == 0)) {
			return false;
		}

		if (butSetting != null && butSetting.isChecked()) {
			butSetting.setChecked(false);
		}

		CMGlobal.getInstance().mBrowserUIData.sFlag = "setting";

		String title = "";

		if (item != null) {
			// sFlag ends up as the item's type, which both names the fragment tag and chooses the
			// class in getItem.
			CMGlobal.getInstance().mBrowserUIData.sFlag = item.GetType();
			title = item.GetTitle();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// For example, type "discover" gives "main:content:" plus the R.id.content value plus
		// ":discover", so each type has one tagged fragment.
		String name = makeFragmentName(R.id.content, CMGlobal.getInstance().mBrowserUIData.sFlag);

		Fragment mCurrent = fragmentManager.findFragmentByTag(name);

		// These tabs are never rebuilt on a double click
		if (mCurrent instanceof CMMyPageFragment || mCurrent instanceof CMApplicationFragment) {
			refresh = false;
		}

		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

		// Detaching keeps the old fragment in the manager while its view is torn down, so a later
		// attach can restore it.
		if (mCurrent != mCurrentFragment && mCurrentFragment != null) {
			transaction.detach(mCurrentFragment);
		}

		// A refresh removes the tagged fragment and adds a newly built one under the same tag.
		if (refresh) {

			if (mCurrent != null) {
				transaction.remove(mCurrent);
			}

			mCurrent = getItem(id, CMGlobal.getInstance().mBrowserUIData.sFlag, title, refresh);

			if (mCurrent != null) {
				transaction.add(R.id.content, mCurrent, name);
			}
		} else {

			if (mCurrent != null) {
				transaction.attach(mCurrent);

			} else {

				mCurrent = getItem(id, CMGlobal.getInstance().mBrowserUIData.sFlag, title, refresh);

				if (mCurrent != null) {
					transaction.add(R.id.content, mCurrent, name);
				}
			}

		}

		// The cast requires every fragment getItem returns to extend BaseFragment; a null from an
		// unmatched flag passes through as null.
		mCurrentFragment = (BaseFragment) mCurrent;

		// commitAllowingStateLoss does not throw after onSaveInstanceState; the change is simply
		// not kept in the saved state.
		transaction.commitAllowingStateLoss();


		// logHeap only calls System.gc.
		logHeap(CMMainUI.class);
		return true;
	}
	
	private void exitClickAgain(){
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, this.getString(R.string.backpressagain), Toast.LENGTH_SHORT).show();

			// The reset runs on a Timer thread after 2000 ms; a new Timer is created for each
			// first press.
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {

					isExit = false;
				}
			}, 2000);

		} else {
			CMGlobal.getInstance().Exit(this);
		}
	}
	
	@Override
	public void onBackPressed() {	
		FragmentManager fm = getSupportFragmentManager();
		
		// Back-stack entries are popped first; the press-twice-to-exit rule applies only once the
		// stack is empty.
		if (fm.getBackStackEntryCount()>0) {
			super.onBackPressed();
		}else{
			exitClickAgain();
		}
	}

	/**
	 * id -1 means the settings tab. Otherwise the first case whose text the flag contains wins, so
	 * order matters, and a flag matching no case returns null. With refresh false, the cached
	 * instance is returned; with refresh true, a new one replaces the cache.
	 */
	public Fragment getItem(int id, String flag, String title, boolean refresh) {

		Fragment f = null;
		if (id == -1) {
			if (mFragmentSetting == null || refresh) {
				CMSettingFragment f2 = CMSettingFragment.newInstance(getString(R.string.setting));
				mFragmentSetting = f2;
			}
			f = mFragmentSetting;
		} else if (flag.contains("app")) {
			if (mFragmentApplication == null || refresh) {
				CMApplicationFragment f2 = CMApplicationFragment.newInstance(id);
				mFragmentApplication = f2;
			}
			f = mFragmentApplication;
		} else if (flag.contains("im")) {
			if (mFragmentQa == null || refresh) {
				CMQAListFragment f2 = CMQAListFragment.newInstance(1, null, null);
				mFragmentQa = f2;

			}
			f = mFragmentQa;
		} else if (flag.contains("news")) {
			if (mFragmentNews == null || refresh) {
				CMBrowserCourseFragment f2 = CMBrowserCourseFragment.newInstance(newsIndex, "news");
				mFragmentNews = f2;

			}
			f = mFragmentNews;
		}  else if (flag.contains("course")) {
			if (mFragmentCourse == null || refresh) {
				CMNewCourseCategoryFragment f2 = CMNewCourseCategoryFragment.newInstance();
				mFragmentCourse = f2;

			}
			f = mFragmentCourse;
		} else if (flag.contains("exam")) {
			if (mFragmentExam == null || refresh) {
				CMExamCenterFragment f2 = CMExamCenterFragment.newInstance(id, new Bundle());
				mFragmentExam = f2;

			}
			f = mFragmentExam;
		} else if (flag.contains("qa")) {
			if (mFragmentQa == null || refresh) {
				CMQAListFragment f2 = CMQAListFragment.newInstance(1, null, null);
				mFragmentQa = f2;

			}
			f = mFragmentQa;
		}else if (flag.contains("interaction")) {
			if (mFragmentInteration == null || refresh) {
				CMInteractiveFragment f2 = CMInteractiveFragment.newInstance(0, null);
				mFragmentInteration = f2;

			}
			f = mFragmentInteration;
		}else if (flag.contains("train")) {
			if (mFragmentTrain == null || refresh) {
				CMMyTrainListFragment f2 = CMMyTrainListFragment.newInstance();
				mFragmentTrain = f2;

			}
			f = mFragmentTrain;
		}else if (flag.contains("home")) {
			if (mFragmentHome== null || refresh) {
				CMHomePageFragment f2 = CMHomePageFragment.newInstance(title);
				mFragmentHome= f2;

			}
			f = mFragmentHome;
		}else if (flag.contains("mycenter")) {
				if (mFragmentCenter == null || refresh) {
					CMMyPageFragment f2 = CMMyPageFragment.newInstance(centerIndex);
					mFragmentCenter = f2;

				}
				f = mFragmentCenter;
		}else if (flag.contains("topic")) {
			if (mFragmentTopic == null || refresh) {
				CMTopicFragment f2 = CMTopicFragment.newInstance();
				mFragmentTopic = f2;

			}
			f = mFragmentTopic;
		}else if (flag.contains("discover")) {
			if (mFragmentDiscover == null || refresh) {
				// The discover tab is built with courseIndex, the index of the course_category
				// item, which has no button of its own.
				CMDiscoverCategoryFragment f2 = CMDiscoverCategoryFragment.newInstance(courseIndex, "", 0);
				mFragmentDiscover = f2;

			}
			f = mFragmentDiscover;
		}

		return f;
	}

	private static String makeFragmentName(int viewId, String flag) {
		return "main:" + "content" + ":" + viewId + ":" + flag;
	}

	public static void logHeap(Class clazz) {

		System.gc();

	}

	@Override
	protected void onDestroy() {

		// receiver is only unregistered when set, since unregisterReceiver throws for a receiver
		// that was never registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (cmDownload != null) {
			cmDownload.unBindService();
		}
		cmDownload=null;
		mDownloader = null;
		
		
		// The service is unbound above before it is stopped here.
		stopService(new Intent(this, CMDownloadService.class));
		super.onDestroy();
	}

	class CMMyInfoBroadcasetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mMenuFragment.updateView();
		}
	}

	@Override
	public void OnUpdateDataProgress(int maxProgress) {

	}

	@Override
	public void OnUpdateDataFinish(int result) {

	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {

	}

	public void setInfoListener() {

		CMChatList.getInstance().SetListener(infoListener);

	}

	/**
	 * Sends the alias and the tag set in two separate JPush calls, each with the other argument
	 * null. It skips everything when CompareAlias is true and skips the tags when CompareTags is
	 * true. A missing, empty or invalid uid ends the method before the tags are sent.
	 */
	private void initJPush() {
		String uid = CMMyInfo.GetInstance().GetUid();
		String tags = CMMyInfo.GetInstance().GetTags();

		if (CMMyInfo.GetInstance().CompareAlias()) {
			return;
		}
		
		if (uid != null && (uid.length() != 0)) {
			if (uid.equals("") || isValidTagAndAlias(uid)) {
				
				JPushInterface.setAliasAndTags(this.getApplicationContext(), uid, null, this);
				
			}else{
				return;
			}
		} else {
			return;
		}
		if (CMMyInfo.GetInstance().CompareTags()) {
			return;
		}
		
		if (tags != null && (tags.length() != 0)) {
			
			// split takes a regex, so the pipe is escaped. One invalid tag aborts the whole set;
			// for example, "a|b c" fails on "b c" because of the space, so no tags are sent.
			String[] tagArray = tags.split("\\|");
			Set<String> tagsSet = new LinkedHashSet<String>();
			// 给tag赋值
			for (String sTag : tagArray) {
				if (!isValidTagAndAlias(sTag)) {
					return;
				}
				tagsSet.add(sTag);
			}
			 
			
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tagsSet, this);
		}
	}

	public boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	public void updateleftImage() {

	}

	/**
	 * Handles a stored push command once. It then saves the push flag as false with empty cmdtype
	 * and cmdkeys, so the next onStart does not repeat it.
	 */
	public void isPush() {

		if (!CMGetNewContent.GetInstance().Get_isPush()) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("cmdtype", CMGetNewContent.GetInstance().Get_cmdtype());
		bundle.putString("cmdkeys", CMGetNewContent.GetInstance().Get_cmdID());

		PushMessageUtils.HandleCommand(bundle, CMMainUI.this);

		bundle.putString("cmdtype", "");
		bundle.putString("cmdkeys", "");
		PushMessageUtils.saveIsPush(false, bundle);

	}

	/**
	 * resultCode is ignored, so the chain moves on even when a dialog was dismissed. Reset leads
	 * to birthday (if the notification flag is 1) or notices, and birthday leads to notices.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == REQUESTCOAD) {
			if (CMMyInfo.GetInstance().GetBirthdaynotification() == 1) {
				checkBirthday();
			}else{
				checkNotice();
			}
		}else if(requestCode == REQUESTBIRTHDAY){
			checkNotice();
		}

	}
	
	/**
	 * The first call creates the Downloader for get_url, and later calls reuse it even with a
	 * different URL. A status of 0 goes straight to onSuccess, which opens the file if it exists;
	 * any other status starts the download through cmDownload.
	 */
	private void startDownload(String get_url){
		if (mDownloader == null) {
			mDownloader = cmDownload.getDownload(get_url, null);
		}
		
		if (mDownloader.status == 0) {
			onDownloadListener.onSuccess(mDownloader.id, "");
		}else{
			cmDownload.startDownload(get_url);
		}
	}
	
	private void setDoubleClickListener(){
   }
	
}
