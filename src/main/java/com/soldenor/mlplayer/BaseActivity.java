/*
 * Base activity that the app's screens extend, giving them a shared toolbar and title helpers, a
 * loading spinner, keyboard dismissal, search-bar slide animations and toast feedback for upload
 * result codes. Fragments are shown one of two ways: when CMGlobal reports a pad, they replace a
 * container on this activity's back stack; otherwise the fragment is parked in
 * CMGlobal.mDetailFragment and a detail or dialog activity is started with its hash code as the
 * "hash" extra. Results come back through a single OnFragmentResultListener. On pads,
 * setFragmentResult stores the code and onBackStackChanged delivers it once the "dialog" fragment
 * is gone; on phones, setResult and onActivityResult carry it.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gsyvideo.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DetailLandActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.TranslateEngTools;
import com.soldenor.wdxuexi.R;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements
		FragmentManager.OnBackStackChangedListener {
	public static final int RESULT_FINISH_CODE = 20;

	private TextView mTitleTextView = null;

	View mTitleView = null;
	Toolbar mToolbar = null;

	private LinearLayout mLoading = null;
	private MaterialProgressDrawable mProgress = null;
	/**
	 * Converted from 200dp to pixels in onCreate, so at 3x density it is 600px.
	 */
	int defaultheight = 0; // 输入框下方点击时不收起键盘的额外高度
	// 子fragment与父activity进行数据传输
	OnFragmentResultListener mFragListener = null;
	/**
	 * Pad-mode result that is waiting to be sent; reset to 0 on each start, which equals
	 * Activity.RESULT_CANCELED, so a dialog closed without setFragmentResult reports cancelled.
	 */
	int mFragResult = 0;
	int mRequestCode = 0;
	Intent mData = null;
	// 搜索动画使用的页面高度及根视图
	int contentHeight = 0;
	View rootView = null;

	// 离线状态处理
	CMGeneral cmGeneral = null;
	OnInputMethodListener inputMethodListener = null;
	private Toast mToast = null;
	private RadioGroup titleGroup;

	/**
	 * The title view is looked up once and cached; if the layout has no titletext view the call is
	 * silently ignored. A null title becomes an empty string, and any other title goes through
	 * translateToEng first.
	 */
	public void setTitle(CharSequence title) {
		if (mTitleTextView == null) {
			View view = findViewById(R.id.titletext);
			if (view == null)
				return;

			mTitleTextView = (TextView) view;
		}

		mTitleTextView.setText(title == null ? "" : translateToEng(title.toString()));
		// The text title and the radio-group title share one slot, so setting text hides the
		// group; setGroupTitle shows it again.
		if (titleGroup != null)
			titleGroup.setVisibility(View.GONE);
	}

	public void setTitleSelected(Boolean selected) {
		if (mTitleTextView != null)
			mTitleTextView.setSelected(selected);
	}

	public void setGroupTitle() {
		if (titleGroup == null) {
			View view = findViewById(R.id.radiogroup);
			if (view == null)
				return;

			titleGroup = (RadioGroup) view;
		}
		titleGroup.setVisibility(View.VISIBLE);
	}

	public void setRadioGroupListener(RadioGroup.OnCheckedChangeListener listener) {
		if (titleGroup == null) {
			View view = findViewById(R.id.radiogroup);
			if (view == null)
				return;

			titleGroup = (RadioGroup) view;
		}
		titleGroup.setOnCheckedChangeListener(listener);
	}

	public void setRadioGroupDisable() {
		if (titleGroup != null) {
			// Focus to descendants is blocked only while performClick runs, so selecting the first
			// button does not pull focus into the group; the saved mode is restored afterwards.
			int descendantFocusability = titleGroup.getDescendantFocusability();   //缓存原始值
			//阻止RadioGroup的子控件获取焦点
			titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// 选第一个
			titleGroup.getChildAt(0).performClick();

			//等执行完，还原到以前的值
			titleGroup.setDescendantFocusability(descendantFocusability);
		}
	}

	public void setRadioGroupIndex(int index) {
		if (titleGroup == null)
			return;
		// Indexes past the last child are ignored, so index 3 on a three-button group does
		// nothing.
		if (index >= titleGroup.getChildCount())
			return;

		int descendantFocusability = titleGroup.getDescendantFocusability();   //缓存原始值
		//阻止RadioGroup的子控件获取焦点
		titleGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// 选中指定位置
		titleGroup.getChildAt(index).performClick();
		//等执行完，还原到以前的值
		titleGroup.setDescendantFocusability(descendantFocusability);
	}

	public void setTitle(int titleId) {
		this.setTitle(getString(titleId));
	}

	public void setTitleDrawable(int res) {
		if (mTitleTextView == null) {
			View view = findViewById(R.id.titletext);
			if (view == null)
				return;

			mTitleTextView = (TextView) view;
		}

		mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
	}

	public void setTitleOnclickListener(View.OnClickListener listener) {
		if (mTitleTextView == null) {
			View view = findViewById(R.id.titletext);
			if (view == null)
				return;

			mTitleTextView = (TextView) view;
		}

		mTitleTextView.setOnClickListener(listener);
	}

	public void setLeftBack() {
		this.setLeftNaviImg(R.drawable.top_but_back_fg);
		this.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public View getTitleView() {
		if (mTitleView == null)
			mTitleView = findViewById(R.id.titlebar);

		return mTitleView;
	}

	/**
	 * Lazily finds and caches the Toolbar, and returns quietly when the layout has none. A res of
	 * 0 removes the navigation icon.
	 */
	public void setLeftNaviImg(int res) {
		if (mToolbar == null) {
			View view = findViewById(R.id.toolbar);
			if (view == null)
				return;

			mToolbar = (Toolbar) view;
		}

		if (res == 0) {
			mToolbar.setNavigationIcon(null);
		} else {
			mToolbar.setNavigationIcon(res);
		}

	}

	public void setLeftOnClick(View.OnClickListener listener) {
		if (mToolbar == null) {
			View view = findViewById(R.id.toolbar);
			if (view == null)
				return;

			mToolbar = (Toolbar) view;
		}

		mToolbar.setNavigationOnClickListener(listener);
	}

	public void setMenu(int res) {
		if (mToolbar == null) {
			View view = findViewById(R.id.toolbar);
			if (view == null)
				return;

			mToolbar = (Toolbar) view;
		}

		// Existing items are always cleared first, so setMenu(0) leaves the toolbar with an empty
		// menu rather than the previous one.
		mToolbar.getMenu().clear();

		if (res == 0)
			return;

		mToolbar.inflateMenu(res);
	}

	public void setMenuOnClick(Toolbar.OnMenuItemClickListener listener) {
		if (mToolbar == null) {
			View view = findViewById(R.id.toolbar);
			if (view == null)
				return;

			mToolbar = (Toolbar) view;
		}

		mToolbar.setOnMenuItemClickListener(listener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.umeng.analytics.MobclickAgent.setDebugMode(true);
		// Registers this activity with CMGlobal; onDestroy removes it, so each create is paired
		// with one removal.
		CMGlobal.getInstance().AddCurContext(this);
		StatusBarUtil.StatusBarLightMode(this, true);
		// Stored in pixels because isShouldHideInput compares it against raw touch coordinates.
		defaultheight = CommonUtil.dip2px(this, 200);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The status bar colour is applied after the layout is inflated, so subclasses that
		// override setStatusBar take effect on every setContentView.
		super.setContentView(layoutResID);
		setStatusBar();
	}

	protected void setStatusBar() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_white));
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// A CMGeneral is built only when the field is null. updateOffline clears the field again,
		// so the offline check repeats on the next resume only if the last check found the app
		// offline.
		if (cmGeneral == null) {
			cmGeneral = new CMGeneral();
			if (cmGeneral.IsOffline()) {
				updateOffline();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		CMGlobal.getInstance().DelCurContext(this);

		super.onDestroy();
	}

	public void PopFragments() {
		FragmentManager fm = getSupportFragmentManager();
		int cnt = fm.getBackStackEntryCount();
		// popBackStack is asynchronous, so this queues one pop for each entry counted now rather
		// than emptying the stack at once.
		while (cnt-- > 0)
			fm.popBackStack();
	}

	public void PopOneFragment() {
		FragmentManager fm = getSupportFragmentManager();
		int cnt = fm.getBackStackEntryCount();
		if (cnt > 0)
			fm.popBackStack();
	}

	// 如果是平板的话，就放入detail fragment,
	// 否则的话就新建一个activity
	public void PushFragmentToDetails(BaseFragment fragment, String tag) {
		PushFragmentTo(fragment, tag, 0);
	}

	// 如果是平板的话，就放入detail fragment,
	// 否则的话就新建一个activity
	public synchronized void PushFragmentTo(BaseFragment fragment, String tag, int resId) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(resId, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(tag);
			ft.commit();
		} else {
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}

	public synchronized void PushFragmentTo(BaseFragment fragment, String tag, int resId, String type) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(resId, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(tag);
			ft.commit();
		} else {
			Intent intent = new Intent();
			// A type that contains "L", for example "L" or "PL", opens the landscape host; null or
			// any other value opens the portrait DetailActivity.
			if(type != null && type.contains("L"))
				intent.setClass(BaseActivity.this, DetailLandActivity.class);
			else
				intent.setClass(BaseActivity.this, DetailActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}

	public synchronized void PushFragmentTo(BaseFragment fragment, String tag, int resId, String type, boolean animation) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(resId, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(tag);
			ft.commit();
		} else {
			Intent intent = new Intent();
			if(type != null && type.contains("L"))
				intent.setClass(BaseActivity.this, DetailLandActivity.class);
			else
				intent.setClass(BaseActivity.this, DetailActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
			// Passing true calls overridePendingTransition(0, 0), which turns off the window enter
			// and exit transition for this start.
			if (animation)
				overridePendingTransition(0, 0);
		}
	}

	public void PushFragmentToDetails(BaseFragment fragment) {
		PushFragmentToDetails(fragment, null);
	}

	public void PushFragmentToDetailsWithPopAll(BaseFragment fragment) {
		// Pops are queued before the new fragment's transaction, so on a pad the stack is emptied
		// and then holds only this fragment.
		PopFragments();
		PushFragmentToDetails(fragment);
	}

	/**
	 * Always starts DialogActivity, whether or not the device is a pad, and uses the same CMGlobal
	 * handoff as the detail pushes.
	 */
	public void PushFragmentToDialogs(BaseFragment fragment) {
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, DialogActivity.class);
		intent.putExtra("hash", fragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = fragment;
		startActivity(intent);

	}

	public void ShowDialogFragment(BaseFragment fragment) {
		if (CMGlobal.getInstance().IsPad()) {
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			// Any fragment already tagged "dialog" is removed in the same transaction, so only one
			// dialog fragment is shown at a time; onBackStackChanged relies on that single tag.
			Fragment prev = fm.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}

			ft.addToBackStack(null);
			fragment.show(ft, "dialog");
		} else {
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class);
			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivity(intent);
		}
	}

	/**
	 * On a pad the listener, request code and a cleared result are saved, and this activity
	 * listens for back-stack changes until the dialog fragment closes. On a phone the request code
	 * goes through startActivityForResult, and onActivityResult passes the answer to the listener.
	 */
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode, OnFragmentResultListener listener) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragListener = listener;
			this.mFragResult = 0;
			this.mData = null;
			this.mRequestCode = requestCode;
			FragmentManager fm = getSupportFragmentManager();
			fm.addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			this.mFragListener = listener;
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode, OnFragmentResultListener listener, boolean animation) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragListener = listener;
			this.mFragResult = 0;
			this.mData = null;
			this.mRequestCode = requestCode;
			FragmentManager fm = getSupportFragmentManager();
			fm.addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			this.mFragListener = listener;
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, DetailActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
			if (animation)
				overridePendingTransition(0, 0);
		}
	}
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode, OnFragmentResultListener listener, String type) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragListener = listener;
			this.mFragResult = 0;
			this.mData = null;
			this.mRequestCode = requestCode;
			FragmentManager fm = getSupportFragmentManager();
			fm.addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			this.mFragListener = listener;

			Intent intent = new Intent();
			if(type != null && type.contains("L"))
				intent.setClass(BaseActivity.this, DetailLandActivity.class);
			else
				intent.setClass(BaseActivity.this, DetailActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	public void startFragmentForResultToDialogs(BaseFragment fragment, int requestCode, OnFragmentResultListener listener) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragListener = listener;
			this.mFragResult = 0;
			this.mData = null;
			this.mRequestCode = requestCode;
			FragmentManager fm = getSupportFragmentManager();
			fm.addOnBackStackChangedListener(this);
			ShowDialogFragment(fragment);
		} else {
			this.mFragListener = listener;
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, DialogActivity.class);

			intent.putExtra("hash", fragment.hashCode());
			CMGlobal.getInstance().mDetailFragment = fragment;
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Called by the hosted fragment's side. On a pad it only records the code for
	 * onBackStackChanged to report later, while on a phone it becomes the activity's own result.
	 */
	public void setFragmentResult(int resultCode) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragResult = resultCode;
			this.mData = null;
		} else
			setResult(resultCode);
	}

	public void setFragmentResult(int resultCode, Intent data) {
		if (CMGlobal.getInstance().IsPad()) {
			this.mFragResult = resultCode;
			this.mData = data;
		} else
			setResult(resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every activity result while a listener is set, including results from requests
		// started with plain startActivityForResult.
		if (mFragListener != null) {
			this.mFragListener.onFragmentResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("dialog");
		// Runs on each back-stack change but only acts once the "dialog" fragment is gone. It then
		// sends the stored code and data, for example (requestCode, 0, null) if nothing was set,
		// and unregisters itself so later stack changes do not report again.
		if (fragment == null) {
			if (this.mFragListener != null) {
				this.mFragListener.onFragmentResult(this.mRequestCode, this.mFragResult, this.mData);
			}
			fm.removeOnBackStackChangedListener(this);
		}
	}

	public void startFragmentForResult(Intent intent, int requestCode, OnFragmentResultListener listener) {
		this.mFragListener = listener;
		startActivityForResult(intent, requestCode);
	}

	public void setmFragListener(OnFragmentResultListener listener) {
		mFragListener = listener;
	}

	/**
	 * 搜索框显示动画
	 */
	public void goSearchAnim(final OnSearchClick listener) {
		if (contentHeight == 0) {
			// Measured once while the page is at normal size; later calls reuse the value so
			// repeated searches do not keep adding the title height.
			rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			contentHeight = rootView.getHeight();  //获取当前页面的高度
		}

		if (mTitleView == null)
			mTitleView = findViewById(R.id.titlebar);

		ViewGroup contentView = findViewById(android.R.id.content);
		/*改变rootView属性*/
		ViewGroup.LayoutParams layoutParams = (contentView.getChildAt(0)).getLayoutParams();
		// The page is made taller by the title bar height before being shifted up by the same
		// amount, so no gap opens at the bottom. For example, content 1800px and title 150px give
		// height 1950px and translationY -150px.
		layoutParams.height = contentHeight + mTitleView.getHeight();
		rootView.setLayoutParams(layoutParams); //设置当前页面的高度

		AnimatorSet darkenAn = new AnimatorSet();
		darkenAn.playTogether(ObjectAnimator.ofFloat(rootView, "translationY", -mTitleView.getHeight()));
		darkenAn.setDuration(200).start();

		darkenAn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				//显示搜索框
				if (listener != null)
					listener.searchClick();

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
	 * fragment 回弹动画
	 */
	public void returnAnim() {
		// Runs only when the page is still enlarged, that is taller than the recorded height. The
		// slide back to 0 runs first, and the height is restored in onAnimationEnd, so the bottom
		// stays covered during the 300ms animation.
		if (rootView != null && contentHeight != 0 && rootView.getHeight() > contentHeight) {
			AnimatorSet darkenAn = new AnimatorSet();
			darkenAn.playTogether(ObjectAnimator.ofFloat(rootView, "translationY", 0));
			darkenAn.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (rootView != null) {
						/*改变rootView属性*/
						ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
						layoutParams.height = contentHeight;
						rootView.setLayoutParams(layoutParams); //设置当前页面的高度
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

			});
			darkenAn.setDuration(300).start();
		}
	}

	/**
	 * 开始loading
	 */
	public void startWait() {
		// Does nothing unless initLoading found a dialog_view in the current layout; mProgress is
		// set only in that same case.
		if (mLoading != null) {
			this.mLoading.setVisibility(View.VISIBLE);
			mProgress.start();
		}

	}

	/**
	 * 取消loading
	 */
	public void cancelWait() {
		if (mLoading != null) {
			this.mLoading.setVisibility(View.GONE);
			mProgress.stop();
		}

	}

	/*
	 * 初始化loading控件
	 */
	public void initLoading() {
		// Must be called after setContentView, because it looks up dialog_view and loadView in the
		// inflated layout.
		mLoading = findViewById(R.id.dialog_view);
		if (mLoading != null) {
			ImageView imageView = mLoading.findViewById(R.id.loadView);
			mProgress = new MaterialProgressDrawable(this, imageView);
			mProgress.updateSizes(0);

			imageView.setImageDrawable(mProgress);
		}
	}


	private void updateOffline() {
		// Offline is set when CMGlobal reports type 0 and cleared for any other type.
		if (CMGlobal.getInstance().CurrentType() == 0) {
			cmGeneral.setOffline(true);
		} else
			cmGeneral.setOffline(false);

		cmGeneral = null;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN. The listener is told before the keyboard is hidden, and the
		// event is always passed on to super so the touched view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {
				if (inputMethodListener != null) {
					inputMethodListener.onInputMethodHiden(true);
				}
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside a box.
	 * The box spans from the field's left edge to CMGlobal.mWidth and from its top to its bottom
	 * plus defaultheight. For example, top 300 and height 100 with defaultheight 600 give bottom
	 * 1000: a tap at y=900 keeps the keyboard and a tap at y=1100 hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight() + defaultheight;
			int right = CMGlobal.mWidth;
			// Strict comparisons, so a touch exactly on an edge, such as x == left, counts as
			// outside.
			return !(event.getX() > left) || !(event.getX() < right)
					|| !(event.getY() > top) || !(event.getY() < bottom);
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setOnInputMethodListener(OnInputMethodListener listener) {
		this.inputMethodListener = listener;
	}

	/** 分享上传回调通知 **/
	public void showCallbackMsg(int res) {
		String str = "";
		// Only -1, 2 and -42 choose a message string; success, in-progress, the listed file
		// errors, -14 and any other code leave str empty.
		switch (res) {
			case 0: // 成功
			case 100: // 发送成功
			case 4: // 发送中
				break;
			case -17: // 非网络故障
			case -30: // 未开通文件中心
			case -31: // 文件服务器不存在
			case -32: // 文件空间不足
			case -33: // 上次文件未关闭
			case -38: // 文件校验失败
			case -34: // 调用获得续传文件偏移量接口失败或返回的偏移量不正确
			case -26: // 创建漫游点失败
				break;
			case -1: // 网络无连接
				str = getString(R.string.netdisconnect);
				break;
			case 2: //网络故障
				str = getString(R.string.networkerr);
				break;
			case -14:
				break;
			case -42: //存在不合法字符或敏感词
				str = getString(R.string.has_sensitive_word);
				break;
			default:
				break;
		}
		if (str != null)
			toastShow(str);
	}

	/** 分享上传回调通知 **/
	public void showCallbackMsg(int res, String belongtoStr) {
		if (!TextUtils.isEmpty(belongtoStr)) {
			String[] temp;
			// A limit of -1 keeps trailing empty pieces. "a,b" becomes "a"、"b" with each name
			// quoted, and "a," becomes "a"、"".
			temp = belongtoStr.split(",", -1);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < temp.length; i++) {
				sb.append("\"");
				sb.append(temp[i]);
				sb.append("\"");
				if (i != temp.length - 1)
					sb.append("、");
			}
			switch (res) {
				case -42: // 存在不合法字符或敏感词
					// The spinner is stopped before the non-cancelable alert appears, so the
					// dialog is not shown over a running loader.
					cancelWait();
					DialogUtils.createAlertDialog(BaseActivity.this)
							.setMessage(getString(R.string.has_sensitive_word_more, sb.toString()))
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setCancelable(false).create().show();
					break;
				default:
					showCallbackMsg(res);
					break;
			}
		} else {
			showCallbackMsg(res);
		}
	}

	public void toastShow(CharSequence text) {
		// The previous toast is cancelled first, so rapid calls replace each other instead of
		// queuing up.
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT);
		mToast.show();
	}


	public String translateToEng(String str) {
		return TranslateEngTools.getEngByCh(this, str);
	}

	public interface OnSearchClick {
		void searchClick();
	}

	public interface OnInputMethodListener {
		void onInputMethodHiden(boolean hidden);
	}

	/*
	* When fragment hidden, then have result, notify the activity
	* */
	public interface OnFragmentResultListener {
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}
}
