/*
 * Routes an incoming command to a matching detail screen; the command arrives as cmdtype and
 * cmdkeys strings in the launching Intent's "bundle" extra. onCreate tests cmdtype in a fixed
 * order, mostly by substring, so an earlier test wins when a type contains several keywords. Most
 * branches build a fragment straight from cmdkeys. Any type left unmatched is fetched through the
 * shared CMGetNewContent instance, and its completion callback passes the first fetched item on to
 * UISwitch. PushFragmentToDetails hands a fragment to DetailActivity through the shared CMGlobal
 * object and then finishes this activity.
 */
package com.soldenor.mlplayer.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBackService;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLearningProjectDetailFragment;
import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMWmlMycenterFragment;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.challenge.CMChallengeInfoFragment;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.train.CMApplyInfoFragment;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.vote.CMVoteDetailsFragment;
import com.soldenor.wdxuexi.R;

/**
 * Implements the update listener so the fallback fetch started in onCreate can report back through
 * OnUpdateDataFinish.
 */
public class TransitionActivity extends BaseActivity implements IMCommon.IMUpdateDataListener {

	/**
	 * Kept from onCreate so UISwitch can read cmdtype again when the fetch finishes later.
	 */
	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_transition);
		initLoading();
		// Both the bundle extra and its cmdtype must be present, because they are dereferenced
		// without a null check; cmdkeys is passed on as read.
		bundle = getIntent().getBundleExtra("bundle");
		String cmdtype = bundle.getString("cmdtype");
		String cmdkeys = bundle.getString("cmdkeys");
		Log.e("TransitionActivity", "the cmdtype:" + cmdtype
				+ ";the cmdkey:" + cmdkeys);
		CMGetNewContent cmGetNewContent = CMGetNewContent.GetInstance();
		// Registered before any branch runs, so the listener is in place before the fallback fetch
		// below starts.
		cmGetNewContent.SetListener(TransitionActivity.this);

		// Order matters: "projecttask" also contains "project", so it must be tested first; only
		// this branch passes cmdtype on as a third argument.
		if (cmdtype.contains("projecttask")) {// 任务标识
			BaseFragment mDetailFragment = CMLearningProjectDetailFragment.newInstance(cmdkeys, "",cmdtype);
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.equalsIgnoreCase("project_forum")) { // 项目学习论坛
			// Matched exactly, ahead of the contains("project") and contains("forum") tests, which
			// would also catch it. The return happens only when neither cmdtype nor cmdkeys splits
			// on underscores into exactly two parts.
			if ((cmdtype.split("_").length != 2) && (cmdkeys.split("_").length != 2)) {return;}
			String objs_type = cmdtype.split("_").length > 1 ? cmdtype.split("_")[1] : "";
			// The id is the text after the first underscore when there is one, otherwise all of
			// cmdkeys: for "12_345" it is "345", which is then also the third argument, since
			// splitting "345" on underscores yields "345".
			String objs_id = cmdkeys.split("_").length > 1 ? cmdkeys.split("_")[1] : cmdkeys;
			BaseFragment mDetailFragment = CMPostInfoFragment.newInstance(objs_id,"project", objs_id.split("_")[0]);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.equalsIgnoreCase("projectapply")
				|| cmdtype.contains("project")) {
			// Catches every remaining type containing "project"; for example "projectapply" also
			// contains "apply" but lands here because this test comes first.
			BaseFragment mDetailFragment = CMLearningProjectDetailFragment.newInstance(cmdkeys, "");
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("position_course")) { // 岗位课程
			// Must precede the contains("course") test below, which would also match; the browser
			// opens with -2 and the mywork string as its title, without using cmdkeys.
			BaseFragment mDetailFragment = CMBrowserNewFragment.newInstance(-2, getString(R.string.mywork));
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.contains("signin")) {
			// The cached sign-in item is cleared and the fragment gets the raw key with 1 and -1;
			// UISwitch instead stores a fetched item and passes 0.
			CMGlobal.getInstance().mTrainUIData.signinItem = null;
			BaseFragment mDetailFragment = CMSignInfoFragment.newInstance(cmdkeys, 1, -1);
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.contains("apply")) {
			CMGlobal.getInstance().mTrainUIData.applyItem = null;
			BaseFragment mDetailFragment = CMApplyInfoFragment.newInstance(cmdkeys,1,-1);
			PushFragmentToDetails(mDetailFragment);
		}else if (cmdtype.contains("trainclass")) {
			BaseFragment mDetailFragment = CMMyTrainTabStripFragment.newInstance(cmdkeys, 1, false);
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.contains("item_category")) {//重新下载分类信息
			// 修改分类更新时间
			SharedPreferences sp = this.getSharedPreferences("cat_info",MODE_PRIVATE);
			// commit writes synchronously, so the blanked date is stored before the background
			// service is stopped below.
			sp.edit().putString("update_date", "").commit();
			//停止后台服务
			Intent mIntent = new Intent();
			mIntent.setClass(TransitionActivity.this, CMBackService.class);
			stopService(mIntent);
			//清空所有页面跳转到主页面
			Intent intent = new Intent();
			intent.setClass(this, CMLoginUI.class);
			// If CMLoginUI is already in this task, CLEAR_TOP finishes every activity above it,
			// this one included; the branch calls no finish of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (cmdtype.contains("course")) {
			// Reached only for course types without "position_course", which is handled above.
			BaseFragment mDetailFragment = CMCourseInfoFragment.newInstance(-1, cmdkeys, 1);
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.contains("news")) {
			BaseFragment mDetailFragment = CMNewWmlFragment.newInstance(cmdkeys,1, "news", "", "", "", "", "", false, false);
			PushFragmentToDetails(mDetailFragment);
		} else if (cmdtype.contains("exam")) {
			// Both cached exam objects are cleared before opening by key; the same fragment class
			// serves survey and evaluation below, with second arguments 1 and 5 instead of 3.
			CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
			CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
			BaseFragment mDetailFragment = CMSurveyMedelFragment.newInstance(1,3, cmdkeys, null);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("survey")) {
			CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
			BaseFragment mDetailFragment = CMSurveyMedelFragment.newInstance(1,1, cmdkeys, null);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("evaluation")) {
			// Clears the same cached survey slot as the survey branch.
			CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
			BaseFragment mDetailFragment = CMSurveyMedelFragment.newInstance(1,5, cmdkeys, null);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("qa")) {
			CMGlobal.getInstance().mQaUIData.item = null;
			BaseFragment mDetailFragment = CMQDetailFragment.newInstance(cmdkeys);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("forum")) {
			BaseFragment mDetailFragment = CMPostInfoFragment.newInstance(cmdkeys, "", "");
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("challenge")) {
			// Sets the shared isFromQRCode flag before the challenge screen opens.
			CMGlobal.getInstance().mChallengeUIData.isFromQRCode = true;
			BaseFragment mDetailFragment = CMChallengeInfoFragment.newInstance(cmdkeys, 1);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.contains("live")) {
			BaseFragment mDetailFragment  = CMWmlMycenterFragment.newInstance(cmdkeys, "",1);
			PushFragmentToDetailsWithPopAll(mDetailFragment);
		} else if (cmdtype.equalsIgnoreCase("specialtopic")) {//专题详情
			// Exact, case-insensitive matches, unlike the substring tests above.
			BaseFragment fragment = CMSpecialTopicDetailsFragment.newInstance(cmdkeys, "", "", "");
			PushFragmentToDetailsWithPopAll(fragment);
		} else if (cmdtype.equalsIgnoreCase("vote")) {
			BaseFragment fragment = CMVoteDetailsFragment.newInstance(cmdkeys, "", "",0,0,0,0);
			PushFragmentToDetailsWithPopAll(fragment);// 投票
		} else {
			// Fallback for any type not matched above: content is requested by key and type, and
			// the screen then waits for OnUpdateDataFinish, which calls cancelWait.
			cmGetNewContent.GetNewContent(cmdkeys, cmdtype);
			startWait();
		}
	}

	@Override
	public void OnUpdateDataFinish(int ret) {
		// Only a zero result with at least one item proceeds. Otherwise the activity always
		// finishes, but the error toast shows only when no item came back: ret 1 with 2 items
		// closes silently, while ret 0 with 0 items shows it.
		cancelWait();
		if (ret == 0 && CMGetNewContent.GetInstance().GetItemCount() > 0) {
			UISwitch();
		} else {
			if (CMGetNewContent.GetInstance().GetItemCount() == 0) {
				Toast.makeText(TransitionActivity.this,
						getString(R.string.getpushmessagerror),
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	@Override
	public void OnUpdateDataProgress(int key) {

	}

	public void UISwitch() {
		// Reads cmdtype again from the saved bundle; each branch asks CMGetNewContent for item 0,
		// read into a fresh object of the matching type.
		String cmdtype = bundle.getString("cmdtype");
		CMGetNewContent cmGetNewContent = CMGetNewContent.GetInstance();

		if (cmdtype.contains("course")) {
			TBrowserItem tBrowserItem = new TClassItem();
			// Course items are read into a TClassItem; only model 0 is handled, so a failed read
			// or another model leaves this activity open with no toast.
			if (cmGetNewContent.GetBrowserItem(0, tBrowserItem)) {
				if ((tBrowserItem.GetModel() == 0)) {
					if (tBrowserItem.GetID().equals("")) {
						Toast.makeText(TransitionActivity.this,
								getString(R.string.getpushmessagerror),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// NavgateItem gets -1, and after it this activity closes without a
						// transition.
						CMGlobal.getInstance().NavgateItem(this, tBrowserItem, -1);
						disappearJumpEffect();
					}
				}
			}
		} else if (cmdtype.contains("news")) {
			TBrowserItem tBrowserItem = new TBrowserItem();
			if (cmGetNewContent.GetBrowserItem(0, tBrowserItem)) {
				if (tBrowserItem.GetID().equals("")) {
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror),Toast.LENGTH_SHORT).show();
					finish();
				} else {
					CMGlobal.getInstance().NavgateItem(this, tBrowserItem, -1);
					disappearJumpEffect();
				}
			}
		} else if (cmdtype.contains("exam")) {
			TExamListItem item = new TExamListItem();
			if (cmGetNewContent.GetExamItem(0, item)) {
				if (item.GetID().equals("")) {
					Toast.makeText(TransitionActivity.this,
							getString(R.string.getpushmessagerror),Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The fetched item and a new CMExamList are stored globally before the
					// fragment is built with first argument 0, unlike the 1 used in onCreate after
					// clearing the cache.
					CMGlobal.getInstance().mExamExeciseUIData.examitem = item;
					CMGlobal.getInstance().mExamExeciseUIData.examelist = new CMExamList();
					Bundle mybundle = PushMessageUtils.TExamListItemToBundle(item);
					// Bundle.getBoolean yields false for a missing key, and when isPush is false
					// nothing more happens here, leaving the activity open.
					boolean isTask = mybundle.getBoolean("isPush");
					if (isTask) {
						BaseFragment mDetailFragment = CMSurveyMedelFragment.newInstance(0,3,mybundle.getString("id"), null);
						PushFragmentToDetails(mDetailFragment);
					}
				}
			}
		} else if (cmdtype.contains("survey")) {
			TSurveyListItem item = new TSurveyListItem();
			if (cmGetNewContent.GetSurveyItem(0, item)) {
				if (item.GetID().equals("")) {
					Toast.makeText(TransitionActivity.this,getString(R.string.getpushmessagerror),Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Bundle mybundle = PushMessageUtils.TSurveyListItemToBundle(item);
					boolean isTask = mybundle.getBoolean("isPush");
					if (isTask) {
						BaseFragment mDetailFragment;
						// A completed survey opens the URL built from its analyze field. Otherwise
						// the item goes into the bundle and back, is cached, and opens in
						// CMSurveyMedelFragment with 0 and 1.
						if (item.GetIscomplete()) {
							CMGeneral cm = new CMGeneral();
							mDetailFragment = CMWmlMycenterFragment.newInstance(cm.FormatUrlBySID(item.GetAnalyze()));
						} else {
							TSurveyListItem tSurveyListItem = PushMessageUtils.BundleToTSurveyListItem(mybundle);
							CMGlobal.getInstance().mExamExeciseUIData.surveyitem = tSurveyListItem;
							mDetailFragment = CMSurveyMedelFragment.newInstance(0,1, tSurveyListItem.GetID(), null);
						}
						PushFragmentToDetails(mDetailFragment);
					}
				}
			}
		} else if (cmdtype.contains("qa")) {
			TQAItem item = new TQAItem();
			if (cmGetNewContent.GetQuestionItem(0, item)) {
				if (item.GetID().equals("")) {
					Toast.makeText(TransitionActivity.this,
							getString(R.string.getpushmessagerror),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Bundle mybundle = PushMessageUtils.TQaListItemToBundle(item);
					boolean isTask = mybundle.getBoolean("isPush");
					if (isTask) {
						// Refreshes CMMyInfo and clears the cached QA item before opening the
						// detail screen by id.
						CMMyInfo.GetInstance().UpdateData();
						CMGlobal.getInstance().mQaUIData.item = null;
						BaseFragment mDetailFragment = CMQDetailFragment.newInstance(item.GetID());
						PushFragmentToDetails(mDetailFragment);
					}
				}
			}
		} else if (cmdtype.contains("apply")) {
			TTrainApplyItem tmpApplyItem = new TTrainApplyItem();
			if (cmGetNewContent.GetApplyItem(0, tmpApplyItem)) {
				// The train branches also fail on a null id and on a failed read, both through
				// pushFail, unlike the branches above.
				if(tmpApplyItem.GetID() == null || tmpApplyItem.GetID().equals("")){
					pushFail();
					return;
				}
				// The fetched item is cached globally and its id is passed with 0 and -1, the
				// counterpart of onCreate's 1 and -1.
				CMGlobal.getInstance().mTrainUIData.applyItem = tmpApplyItem;
				BaseFragment mDetailFragment = CMApplyInfoFragment.newInstance(tmpApplyItem.GetID(),0,-1);
				PushFragmentToDetails(mDetailFragment);
			}else{
				pushFail();
			}
		} else if (cmdtype.contains("signin")) {
			TTrainSignInItem signInItem = new TTrainSignInItem();
			if (cmGetNewContent.GetSignInItem(0, signInItem)) {
				if(signInItem.GetID() == null || signInItem.GetID().equals("")){
					pushFail();
					return;
				}
				CMGlobal.getInstance().mTrainUIData.signinItem = signInItem;
				BaseFragment mDetailFragment = CMSignInfoFragment.newInstance(signInItem.GetID(),0,-1);
				PushFragmentToDetails(mDetailFragment);
			}else{
				pushFail();
			}
		} else if (cmdtype.contains("trainclass")) {
			TMyTrainItem mytrainItem = new TMyTrainItem();
			if (cmGetNewContent.GetMyTrainItem(0, mytrainItem)) {
				if(mytrainItem.GetID() == null || mytrainItem.GetID().equals("")){
					pushFail();
					return;
				}
				CMGlobal.getInstance().mTrainUIData.mytrainItem = mytrainItem;
				BaseFragment mDetailFragment = CMMyTrainTabStripFragment.newInstance(mytrainItem.GetID(), 0, false);
				PushFragmentToDetails(mDetailFragment);
			}else{
				pushFail();
			}
		} else {
			// Types with no fetched-item handling just close.
			finish();
		}
	}
	
	/**
	 * 数据为null推送结果
	 */
	public void pushFail(){
		// Shared failure path for the apply, sign-in and train-class branches: error toast, then
		// finish.
		Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror),Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void PushFragmentToDetails(BaseFragment mDetailFragment) {
		Intent intent = new Intent();
		intent.setClass(TransitionActivity.this,DetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the fragment's hashCode travels in the Intent; the fragment object itself is left
		// in CMGlobal.mDetailFragment, replacing any earlier one, before DetailActivity starts.
		intent.putExtra("hash", mDetailFragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = mDetailFragment;
		startActivity(intent);
		// This activity closes right after launching DetailActivity, with no exit animation.
		disappearJumpEffect();
	}

	public void disappearJumpEffect() {
		finish();
		// overridePendingTransition must follow finish to take effect; zero for both animations
		// makes the close instant.
		overridePendingTransition(0, 0);

	}
}
