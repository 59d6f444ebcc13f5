/*
 * Base dialog fragment that the app's screens extend. After the activity is created it looks up
 * the toolbar, title bar, loading overlay and empty-state views in the subclass's inflated layout,
 * and its helpers then drive those views. The title text, tab strip and left image are found
 * lazily on first use and cached in fields, which onDestroyView clears so the next view hierarchy
 * is looked up again. The search animations record the content height once and share it with
 * returnAnim so the layout can be restored. Server result codes are turned into toasts through the
 * shared toastStr field, and loading can be shown either as an inline overlay or as a progress
 * dialog.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.credit.CMCreditExcitationRuleListFragment;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

/**
 * onCreate sets STYLE_NO_FRAME, so when this fragment is shown as a dialog it has no frame.
 */
public class BaseFragment extends DialogFragment {
	public static final String Tag = "BaseFragment";

	/**
	 * Tab strip in the title area: setTitle hides it, and setGroupTitleVisible looks it up by the
	 * id topSmart and shows it.
	 */
	protected SmartTabLayout titleSmart;

	/**
	 * Cached title view with the id titletext; it stays null until the first lookup and is reset
	 * in onDestroyView.
	 */
	private TextView mTitleTextView = null;

	protected SimpleDraweeView mLeftImage = null;
	private LinearLayout mLoading = null;
	protected View mTitleView = null;
	protected Toolbar mToolbar = null;

	/**
	 * Progress dialog created by the startWait overloads that take a message; each call replaces
	 * it and cancelWait dismisses it.
	 */
	protected Dialog mLoadDialog = null;
	/**
	 * Created only when the layout has a loading overlay; startWait and cancelWait use it only
	 * after checking that mLoading is non-null.
	 */
	private MaterialProgressDrawable mProgress = null;

    /**
     * Must be true when addWaterMark runs, or no overlay is added.
     */
    public boolean isEnableWaterMark = false;
	/**
	 * Empty-state container and its label, looked up in onActivityCreated; either one is null if
	 * the layout lacks it.
	 */
	LinearLayout emptyLayout = null;
	TextView emptyText = null;


	/**
	 * getEmptyLayout changes the view only for Empty, Search, Network and Web; the other values
	 * keep its previous text and icon.
	 */
	public enum EmptyType {
		Search,
		Empty,       //这是“暂无内容”emptyLayout
		Network,
		Web,
		Train,
		LearnProjectRank,
		ProjectTask,
		EXAM,
		TOPIC,
		FAVORITE,
		DOWNLOAD,
		RECORD,
		ATTENTION,
		COMMENT,
		WAITING,
		EXERCISE,
		TUTOR,
		SUBORDINATE_RECORD

	}

	/**
	 * A caller may stage a message here before calling showCallbackMsg. It is shown for the silent
	 * codes and for unlisted codes, codes 2, -1 and -42 replace it, and it is reset to null after
	 * every call.
	 */
	public String toastStr = null;

	/**
	 * On a pad layout this screen is one back-stack entry, so popping it closes only this screen;
	 * otherwise the whole host activity is finished.
	 */
	public void finish(){
		if (CMGlobal.getInstance().IsPad()) {
			getFragmentManager().popBackStack();
		}else
			getActivity().finish();
	}
	/**
	 * Does nothing before the view exists or when the layout has no titletext view; a null title
	 * clears the text, and any other title passes through translateToEng first.
	 */
	public void setTitle(CharSequence title) {
		if (null == getView()){
			return;
		}

		if (mTitleTextView == null) {
			View txtView = getView().findViewById(R.id.titletext);
			if (null == txtView) return;

			mTitleTextView = (TextView) txtView;
		}
		mTitleTextView.setText(title == null ? "" : translateToEng(title.toString()));
		if (titleSmart != null) {
			titleSmart.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only after an earlier title call has cached the view; this method does not look the
	 * view up itself.
	 */
	public void setTitleSelected(Boolean isSelected){
		if(mTitleTextView!=null){
			mTitleTextView.setSelected(isSelected);
		}
	}
	/**
	 * Like setTitleSelected, this has no effect until the title view has been cached.
	 */
	public void setTitleVisibility(boolean isVisibility){
		if(mTitleTextView!=null){
			mTitleTextView.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * getView() is used here without a null check, so call this only while the fragment's view
	 * exists.
	 */
	public void setTitleEnabled(boolean enabled) {
		if (mTitleTextView == null) {
			View txtView = getView().findViewById(R.id.titletext);
			if (null == txtView) return;

			mTitleTextView = (TextView) txtView;
		}
		mTitleTextView.setEnabled(enabled);
	}

	/**
	 * Looks up the tab strip once and caches it, and returns silently if the layout has none.
	 */
	public void setGroupTitleVisible(){
		if (titleSmart == null) {
			View topSmart = getView().findViewById(R.id.topSmart);
			if (null == topSmart)
				return;
			titleSmart = (SmartTabLayout) topSmart;
		}
		titleSmart.setVisibility(View.VISIBLE);
	}

	/**
	 * The string is resolved through the activity, so the fragment must be attached.
	 */
	public void setTitle(int titleId) {
		setTitle(getActivity().getString(titleId));
	}

	/**
	 * Places the drawable to the right of the title text; passing 0 removes it.
	 */
	public void setTitleDrawable(int resId) {
		if (mTitleTextView == null) {
			View txtView = getView().findViewById(R.id.titletext);
			if (null == txtView)
				return;

			mTitleTextView = (TextView) txtView;
		}

		mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		
	}

	public void setTitleOnclickListener(View.OnClickListener onClick) {
		if (mTitleTextView == null) {
			View txtView = getView().findViewById(R.id.titletext);
			if (null == txtView)
				return;

			mTitleTextView = (TextView) txtView;
		}

		mTitleTextView.setOnClickListener(onClick);
	}

	/**
	 * The back arrow calls finish(), so it either pops this screen or closes the activity,
	 * depending on the device layout.
	 */
	public void setLeftBack() {
		setLeftNaviImg(R.drawable.top_but_back_fg);
		setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void setLeftNavNone() {
		setLeftNaviImg(0);
		setLeftOnClick(null);
	}

	/**
	 * The image-based left icon is always hidden first, so the resource icon and the URI icon are
	 * never shown together; a resId of 0 removes the navigation icon.
	 */
	public void setLeftNaviImg(int resId) {
		if (null == mToolbar){
			return;
		}

		if (mLeftImage != null) {
			mLeftImage.setVisibility(View.GONE);
		}

		if (resId == 0) {
			mToolbar.setNavigationIcon(null);
			return;
		}

		mToolbar.setNavigationIcon(resId);
	}

	/**
	 * Clears the toolbar icon through the resource overload, then shows the leftImage view loaded
	 * from the URI. Call setLeftOnClick after this, so the listener is attached to the visible
	 * image.
	 */
	public void setLeftNaviImg(Uri uri) {
		if (null == mToolbar)
			return;

		setLeftNaviImg(0);

		if (mLeftImage == null) {
			View svView = getView().findViewById(R.id.leftImage);
			if (null == svView)
				return;

			mLeftImage = (SimpleDraweeView) svView;
		}

		mLeftImage.setVisibility(View.VISIBLE);
		mLeftImage.setImageURI(uri);
	}

	public void setLeftOnClick(View.OnClickListener onClick) {
		if (null == mToolbar)
			return;

		// The listener goes to whichever left control is visible: the toolbar navigation icon, or
		// the leftImage view once the URI overload has shown it.
		if (mLeftImage == null || mLeftImage.getVisibility() != View.VISIBLE) {
			mToolbar.setNavigationOnClickListener(onClick);

		} else {
			mLeftImage.setOnClickListener(onClick);
		}
	}

	public void setMenu(int menuRes) {
		if (null == mToolbar){
			return;
		}
		// Existing items are cleared before inflating, so repeated calls do not stack menus; a
		// menuRes of 0 leaves the menu empty.
		mToolbar.getMenu().clear();

		if (menuRes == 0){
			return;
		}

		mToolbar.inflateMenu(menuRes);
	}

	public void setMenuOnClick(Toolbar.OnMenuItemClickListener onClick) {
		if (null == mToolbar){
			return;
		}

		mToolbar.setOnMenuItemClickListener(onClick);
	}

	/**
	 * The base class reports the back press as not handled by returning false.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Fades the whole view to 0.1 alpha over 500 ms and calls searchClick when the fade ends.
	 * Nothing is animated when the title bar is missing.
	 */
	public void goSearchAlphaAnim(final BaseActivity.OnSearchClick onSearchClick) {
		if (null == getView()) {
			return;
		}
		// Records the height before any resize, only once; goSearchAnim and returnAnim rely on
		// this value.
		if (0 == contentHeight)
			contentHeight = getView().getHeight();
		if (null == mTitleView)
			return;
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(getView(), "alpha",
				1.0f, 0.1f));
		animatorSet.setDuration(500).start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (onSearchClick != null)
					onSearchClick.searchClick();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * Fades back from 0.1 to full alpha over 500 ms; contentHeight and the layout height are left
	 * unchanged.
	 */
	public void returnAlphaAnim() {
		if (null == getView())
			return;
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(getView(), "alpha",
				0.1f, 1.0f));
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animatorSet.setDuration(500).start();
	}

	/**
	 * Slides the view up by the title bar height so the title bar moves out of view. The view
	 * first grows by the same amount so its bottom edge stays where it was.
	 */
	public void goSearchAnim(final BaseActivity.OnSearchClick onSearchClick) {
		if (null == getView()) {
			return;
		}
		if (0 == contentHeight)
			contentHeight = getView().getHeight();
		if (null == mTitleView)
			return;
		ViewGroup.LayoutParams lutParams = getView().getLayoutParams();
		// For example, with a content height of 1000 and a title bar of 120, the height becomes
		// 1120 and translationY becomes -120, so the bottom stays at 1000.
		lutParams.height = contentHeight + mTitleView.getHeight();
		getView().setLayoutParams(lutParams);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(getView(),
				"translationY", -mTitleView.getHeight()));
		animatorSet.setDuration(200).start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (onSearchClick != null)
					onSearchClick.searchClick();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

	}

	/**
	 * Height before the search animations resize the view; 0 means it has not been recorded yet,
	 * and returnAnim does nothing while it is 0.
	 */
	int contentHeight = 0;

	/**
	 * Runs only while the view is still taller than the recorded height, that is, after
	 * goSearchAnim has grown it. The view slides back to translationY 0 over 300 ms, and its
	 * height is restored only after the slide ends.
	 */
	public void returnAnim() {
		if (null == getView() || 0 == contentHeight) {
			return;
		}
		if (getView().getHeight() > contentHeight) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(ObjectAnimator.ofFloat(getView(), "translationY", 0));
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The view can be destroyed during the 300 ms slide, so it is checked again
					// before the height is restored.
					if (null != getView()) {
						ViewGroup.LayoutParams lutParams = getView().getLayoutParams();
						lutParams.height = contentHeight;
						getView().setLayoutParams(lutParams);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			animatorSet.setDuration(300).start();
		}
	}

	/**
	 * The most recent toast; each new toast cancels it, so quick messages replace one another
	 * instead of queuing.
	 */
	private Toast mToast = null;

	public void toastShow(CharSequence text) {
		if (mToast != null)
			mToast.cancel();

		mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void toastShow(int resId) {
		if (mToast != null)
			mToast.cancel();

		mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * Shows a centered toast built from the toast_auto layout, with its text taken from the string
	 * resource; nothing is shown when the fragment has no view.
	 */
	public void autoToastShow(int resId){
		if(null == getView()){
			return;
		}

		if (mToast != null)
			mToast.cancel();

		mToast = new Toast(getActivity());
		View view = getView();
		view =  View.inflate(getContext(),R.layout.toast_auto,null);

		((TextView)view.findViewById(R.id.texttoast)).setText(getString(resId));
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.show();
	}

	/**
	 * 添加水印
	 */
	protected void addWaterMark(){
        // Adds fragment_layout over the whole fragment view at MATCH_PARENT; the root view must be
        // a ViewGroup, and each call adds another overlay.
        if(isEnableWaterMark){
			View ew = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_layout, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((ViewGroup) getView()).addView(ew, params);
		}
	}

	/**
	 * 获取空布局
	 */
	protected LinearLayout getEmptyLayout(EmptyType emptyType) {
		// Every call first makes the view non-clickable, so only the Web type leaves it responding
		// to taps. When the layout has no empty view, the method returns null.
		if (emptyLayout != null) {
			emptyLayout.setClickable(false);
			switch (emptyType) {
				case Empty:
					emptyText.setText(R.string.empty_content);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_neirong, 0, 0);
					break;
				case Search:
					emptyText.setText(R.string.empty_search);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_kecheng, 0, 0);
					break;
				case Network:
					emptyText.setText(R.string.justempty_network);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_wangluo, 0, 0);
					break;
				case Web:
					emptyText.setText(R.string.web_interd);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.but_webrefresh_fg, 0, 0);
					emptyLayout.setClickable(true);
					// Tapping the Web empty view calls emptyRefresh; subclasses can override that
					// method, while the base version only hides the view.
					emptyLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyRefresh();
						}
					});
					break;
			}
		}

		return emptyLayout;
	}

	protected void emptyRefresh() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * 获取服务器返回的错误提示语
	 */
	public void showCallbackMsg(int result) {
		// 只判断错误代码
		if (result == 0 || result == 100 || result == 4)
		{
			// 不设置提示语
		} else if (result == 2) {
			// Code 2 and any unlisted code fall back to the network error text. Codes 0, 100, 4
			// and -14, and the grouped negative codes, set nothing, so they stay silent unless
			// toastStr was staged.
			toastStr = getString(R.string.networkerr);
		} else if (result == -26 || result == -30 || result == -31
				|| result == -32 || result == -33 || result == -38 || result == -17 || result == -34)   // 导入 原因 ：0X01  EVP_ERR_NOT_SUPPORT_OPERATION = -0x1a ;0X02  KVB_ERR_DATA_OPERATION = -0x1e ;0X03  EVP_ERR_BOOKMARK_OPERATE_FAILED = -0x1f ;0X04  KVB_ERR_NOT_ALLOW_BOOKMARK_OPERATE = -0x20 ;0X05  EVP_ERR_OPERATEION_FAILED = -0x21 ;0X06  KVB_ERR_KVIDEO_HAS_REVOKED = -0x26 ; KVB_ERR_CACHE_INSTITUTION_UNMATCH = -0X11
		{
			// 不设置提示语
		} else if (result == -1) {
			toastStr = getString(R.string.netdisconnect);
		} else if (result == -14) {
			// 不设置提示语
		}else if (result == -42) {
			toastStr = getString(R.string.has_sensitive_word);
		} else {
			// For example, result -5 with toastStr null shows networkerr, but if the caller had
			// already set toastStr, that text is shown instead.
			if (toastStr == null) {
				toastStr = getString(R.string.networkerr);
			}

		}

		if (toastStr != null) {
			toastShow(toastStr);
		}
		// Clearing the field here stops a staged message from being reused for a later result.
		toastStr = null;
	}

	/**
	 * For code -42 with a non-empty msg, shows the listed words in a modal alert instead of a
	 * toast; every other case goes to the one-argument version.
	 */
	public void showCallbackMsg(int result, String msg) {
		//如果有敏感词，则需要单独提示
		if (!TextUtils.isEmpty(msg) && result == -42){
			//解析error_desc，把敏感词单独提示给用户
			String[] strs = msg.split(",", -1);
			StringBuilder sensitiveStr = new StringBuilder();
			for(int i=0; i<strs.length; i++){
				sensitiveStr.append("\"");
				sensitiveStr.append(strs[i]);
				sensitiveStr.append("\"");
				if (i != strs.length-1){
					sensitiveStr.append("、");
				}
			}
			// The loading indicator is hidden before the alert so it does not keep spinning under
			// the dialog.
			cancelWait();
			DialogUtils.createAlertDialog(getActivity()).setMessage(getString(R.string.has_sensitive_word_more, sensitiveStr.toString()))
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						// The OK button only closes the dialog; because of setCancelable(false),
						// back and outside taps do not dismiss it.
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})
					.setCancelable(false)
					.create().show();
		}else{
			showCallbackMsg(result);
		}
	}


	/**
	 * Shows the inline dialog_view overlay and does nothing when the layout lacks it.
	 */
	public void startWait() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
			mProgress.start();
		}
	}
	
	/**
	 * A dialog that is still showing is dismissed before a new one is created, so only the latest
	 * dialog is tracked; cancelListener is passed on to DialogUtils.
	 */
	public void startWait(String msg, DialogInterface.OnCancelListener cancelListener) {
		if (null != mLoadDialog && mLoadDialog.isShowing())
			mLoadDialog.dismiss();

		mLoadDialog = DialogUtils.showProgressDialog(getActivity(), msg, true, cancelListener);
	}
	
	public void startWait(int msgId, DialogInterface.OnCancelListener cancelListener) {
		if (null != mLoadDialog && mLoadDialog.isShowing())
			mLoadDialog.dismiss();

		mLoadDialog = DialogUtils.showProgressDialog(getActivity(), getString(msgId), true, cancelListener);
	}

	/**
	 * Stops both the inline overlay and the progress dialog, whichever of them exist.
	 */
	public void cancelWait() {
		if (mLoading != null) {
			mLoading.setVisibility(View.GONE);
			mProgress.stop();
		}
		
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	/**
	 * setTitle passes every title through this method, using the fragment's context.
	 */
	public String translateToEng(String chinese){
		return TranslateEngTools.getEngByCh(getContext(),chinese);
	}

//======================================================================================
	public void showIntegralRule(String desc, String titleName) {
		// Returns when the layout has no integralRuleLayout, when that panel is already visible,
		// or when desc is empty. Otherwise it adds or reuses a child rule fragment in
		// integralRuleContent and slides the panel up.
		if (getView().findViewById(R.id.integralRuleLayout) == null
				|| getView().findViewById(R.id.integralRuleLayout)
				.getVisibility() == View.VISIBLE) {
			return;
		}
		if (TextUtils.isEmpty(desc)) {
			return;
		}

		// 初始化fragment
		FragmentManager fragmentManager = this.getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CMCreditExcitationRuleListFragment ruleFragment = CMCreditExcitationRuleListFragment
					.newInstance(desc, titleName);
		// The tag includes desc, so each distinct description gets its own child fragment, while a
		// repeated description reattaches the existing one and updates its data.
		String fName = "CMCreditExcitationRuleListFragment"
				+ ":"
				+ "content"
				+ ":"
				+ desc
				+ "2131755372";
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (fragmentManager.findFragmentByTag(fName) == null) {
			transaction.add(R.id.integralRuleContent, ruleFragment, fName);
		} else {
			if (fragmentManager.findFragmentByTag(fName) instanceof CMCreditExcitationRuleListFragment) {
				CMCreditExcitationRuleListFragment ruleListFragment = (CMCreditExcitationRuleListFragment) fragmentManager
						.findFragmentByTag(fName);
				transaction.attach(ruleListFragment);
				ruleListFragment.updateData(desc, titleName);
			}
		}

		// commitAllowingStateLoss lets the transaction run even after the state has been saved,
		// but the change is then lost if that saved state is restored.
		transaction.commitAllowingStateLoss();
		System.gc();

		// 显示
		LocalAnimationUtils.enterBottom2Up(getView().findViewById(
				R.id.integralRuleLayout));



	}

	/**
	 * Only slides the panel down; the child fragment stays in the manager so showIntegralRule can
	 * reuse it.
	 */
	public void closeIntegralRule() {
		// 关闭
		LocalAnimationUtils.leaveUp2Bottom(getView()
				.findViewById(R.id.integralRuleLayout));
	}


	/**
	 * Empty in the base class; subclasses may override it.
	 */
	public void selectFirstOfList(){

	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME with theme 0 removes the dialog frame and keeps the default theme.
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public void onDestroyView() {
		// Drops the cached view references so the lazy lookups find the next view hierarchy;
		// mToolbar, mLoading and the empty-state views are reassigned in onActivityCreated.
		titleSmart = null;
		mTitleView = null;
		mTitleTextView = null;
		mLeftImage = null;
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Subclasses must call super before using the toolbar, loading or empty-state helpers,
		// because those fields are set only here.
		super.onActivityCreated(savedInstanceState);
		setStatusBar();
		mLoading = (LinearLayout) getView().findViewById(R.id.dialog_view);
		if (mLoading != null) {
			ImageView loadView = (ImageView) mLoading.findViewById(R.id.loadView);
			mProgress = new MaterialProgressDrawable(getActivity(), loadView);
			mProgress.updateSizes(0);
			loadView.setImageDrawable(mProgress);

		}

		emptyLayout = (LinearLayout) getView().findViewById(R.id.emptyLayout);
		emptyText = (TextView) getView().findViewById(R.id.emptyText);
		mTitleView = getView().findViewById(R.id.titlebar);
		mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
	}

	/**
	 * A CMMainUI host gets a translucent status bar, and every other host gets the theme_white
	 * color; subclasses may override this.
	 */
	protected void setStatusBar(){
		if (getActivity() instanceof CMMainUI){
			StatusBarUtil.setTranslucent(getActivity(), 0 , false);
		}else
			StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));
	}
}
