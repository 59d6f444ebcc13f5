/*
 * Hosts a paged question screen for practice exercises, wrong-question review and exams. The outer
 * fragment loads questions into a shared model, m_pExamExercise, and a ViewPager shows one inner
 * fragment per question. Each inner page draws its question, its options or text box, and its
 * answer panel through a RecyclerView adapter, reading and writing answers through the parent's
 * model and buttons. Pages can only bind after SetData and the load callback have run. A page
 * change saves the page being left and then points the model at the new index, while onPause
 * persists status. Exams also run a countdown, count screen switches across onStop and onResume,
 * and submit through confirm or forced dialogs whose results arrive in OnRequestFinish.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gsyvideo.video.base.GSYBaseVideoPlayer;
import com.soldenor.mlplayer.business.CMExam;
import com.soldenor.mlplayer.business.CMExamFailedList;
import com.soldenor.mlplayer.business.CMExamFailedListItem;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMWrongQuestion;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TOption;
import com.soldenor.mlplayer.business.TQuestionItem;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.mlplayer.ui.CheckableRelativeLayout;
import com.soldenor.mlplayer.ui.TimerCountdown;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.layoutManager.MyLinearLayoutManager;
import com.soldenor.mlplayer.ui.videocontroller.TestVideoLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens for model load and submit callbacks, page changes and results from the answer-sheet
 * dialog. m_nType picks the branch most handlers take: 1 is exercise, 2 and 3 are wrong questions,
 * 4 and 5 are exam.
 */
public class CMExamExerciseFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, ViewPager.OnPageChangeListener,
		BaseActivity.OnFragmentResultListener {

	/**
	 * Full-window container that the question video is moved into when it goes fullscreen, and
	 * removed from when it returns to portrait.
	 */
	FrameLayout fullvideo;
	private MyAdapter mAdapter;
	private ViewPagerCustom mViewPager;
	public Button mButLast, mButDo, mButNext;
	/**
	 * Mode copied by SetData from the nType argument, only when it lies within 1 to 5. Inner pages
	 * read it directly to choose button labels, answer sources and saving rules.
	 */
	public int m_nType;
	/**
	 * Question model shared by the pager adapter, where its size is the page count, by every inner
	 * page and by the answer sheet. It also carries the current index that pages read and write.
	 */
	public CMWrongQuestion m_pExamExercise;
	/**
	 * Index of the page the pager currently shows. onPageSelected reads it as the page being left
	 * before overwriting it, so that page can be saved.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Set when a submit succeeds, or in onPause when an exam's timer base is not -1. While it is
	 * set, onPause skips persisting status; onResume clears it.
	 */
	private boolean mCommit = false;
	/**
	 * True after the answer sheet is opened from the menu. onResume then re-attaches the listeners
	 * and jumps to the model's index, and onPageSelected uses the flag to skip saving on that
	 * jump.
	 */
	private boolean mExeciseBack = false;
	/**
	 * Set when the answer sheet returns result 3, which redoes an exercise; selected exercise
	 * pages then hide their answer again.
	 */
	private boolean mRedoExecise = false;
	private TimerCountdown mTimer;
	private TextView currentIndex;
	/**
	 * Start page taken from the index argument. It is applied after a successful load, except in
	 * wrong-question modes, which always start at 0.
	 */
	private int mIndexCurent = 0;
	/**
	 * Duration read from the loaded exam. onPause stores it as the exam duration whenever the
	 * timer base is 0.
	 */
	private int mTime = 0;
	// 题目数据是否加载成功
	boolean isSuccess = true;
	/**
	 * Challenge mode, from the fromchallenge argument. Submits then go through CommitChallenge
	 * with the level ID, and failed-list entries take their ID and title from the arguments.
	 */
	boolean bIsFromChallenge = false;
	/**
	 * True while the question video is fullscreen. Back then leaves fullscreen instead of closing
	 * the screen.
	 */
	boolean isPrevent = false;
	/**
	 * True when the exam's disorder value equals the string true. Inner pages copy it into
	 * needOrder.
	 */
	boolean isDisOrder = false;
	/**
	 * Set from GetFinished() == 1 after an exam loads. It blocks forced-submit notices, suppresses
	 * the retry dialog after a failed submit, and is passed to the answer sheet.
	 */
	boolean isFinished = false;
	/**
	 * Result handed to the activity so the caller refreshes. It is also accepted as a result code
	 * from the answer sheet.
	 */
	public static int RESULT_DOREFRESH = 10;
	// 是否开启切屏检测
	boolean bCutScreen = false;
	// 是否已经提示切屏5次
	boolean bPormptFiveCutScreen = false;
	// 是否允许更新出屏数量，如果是答卷的filter弹出的，则不更新
	boolean bUpdateCutScreen = true;
	/**
	 * Set only after an exam loads successfully. Screen-switch counting and checks stay off until
	 * then, so a failed load never counts.
	 */
	boolean bIsSuccessLoad = false;
	// sID 表示练习或者考试的ID，在检测切屏次数时使用
	String sID = "";
	// 是否由强制交卷提示发起的提交
	boolean isFromNotice = false;

	/**
	 * Pager adapter with one inner page per question. Its count follows the model, so
	 * notifyDataSetChanged must run after m_pExamExercise changes.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		/**
		 * Created pages. Must retain a reference to each to avoid garbage collection.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment newItem(int index) {
			return CMEaxmExerciseInnerFragment.newInstance(CMExamExerciseFragment.this, index);
		}

		/**
		 * Handlers here call getItem(mCurCheckPosition) to reach the visible page, so pages are
		 * cached by position and reused rather than created again. For example, asking for
		 * position 3 with an empty list adds four null slots and fills slot 3.
		 */
		@Override
		public Fragment getItem(int position) {
			if (mFragments.size() > (position)
					&& mFragments.get(position) != null) {
				return mFragments.get(position);
			}

			while (mFragments.size() <= (position)) {
				mFragments.add(null);
			}

			Fragment fragment = newItem(position);
			mFragments.set(position, fragment);

			return fragment;
		}

		@Override
		public int getCount() {// 有几个tab是这里决定的
			// Zero while no model exists, so the pager shows nothing before SetData runs.
			if (m_pExamExercise == null) {
				return 0;
			} else {
				return m_pExamExercise.size();
			}
		}
	}

	/**
	 * Packs arguments for a screen outside a challenge. No level ID or challenge flag is stored,
	 * so fromchallenge later reads as false and currentLevelID as null.
	 */
	public static CMExamExerciseFragment newInstance(int type, String id, String title, int curIndex, int startScreenCount, boolean enableCutscreen) {
		CMExamExerciseFragment newFragment = new CMExamExerciseFragment();
		final Bundle args = new Bundle();
		args.putString("sID", id);
		args.putInt("nType", type);
		args.putString("sTitle", title);
		args.putInt("index", curIndex);
		// 是否启用切屏
		args.putBoolean("cutscreen", enableCutscreen);
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * Packs arguments for a screen that may belong to a challenge. sID loads the questions;
	 * currentLevelID is read only when a challenge is submitted.
	 */
	public static CMExamExerciseFragment newInstance(int type, String id, String levelId, String title, int curIndex, boolean isChallenge, boolean enableCutscreen) {
		CMExamExerciseFragment newFragment = new CMExamExerciseFragment();
		final Bundle args = new Bundle();
		args.putString("sID", id);// 调题目详情的ID
		args.putString("currentLevelID",levelId);// 调关卡的ID
		args.putInt("nType", type);
		args.putString("sTitle", title);
		args.putInt("index", curIndex);
		args.putBoolean("fromchallenge", isChallenge);
		// 是否启用切屏
		args.putBoolean("cutscreen", enableCutscreen);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_examwrap, container, false);
	}

	/**
	 * Binds views and button handlers before reading arguments. SetData disables the buttons and,
	 * in wrong-question modes, attaches the adapter to mViewPager at once, so both must already
	 * exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isEnableWaterMark = false;
		addWaterMark();
		mAdapter = new MyAdapter(getChildFragmentManager());

		fullvideo = getView().findViewById(R.id.myfullvideo);

		mButLast = (Button) getView().findViewById(R.id.butlast);
		mButDo = (Button) getView().findViewById(R.id.butdo);
		mButNext = (Button) getView().findViewById(R.id.butnext);
		mTimer = getView().findViewById(R.id.time);
		currentIndex = (TextView) getView().findViewById(R.id.currentIndex);
		currentIndex.setVisibility(View.GONE);
		mButLast.setText(R.string.survey_prev);
		mButLast.setVisibility(View.VISIBLE);
		mButNext.setVisibility(View.VISIBLE);
		mButNext.setText(R.string.survey_next);
		// Navigation stays disabled until a load finishes or setCurrentPositionContent enables it
		// from the position.
		mButLast.setEnabled(false);
		mButNext.setEnabled(false);

		// The Do button's meaning depends on mode and tag. In exercises it reveals the answer and
		// records a wrong answer. In wrong-question review, the first press (tag not 4) reveals
		// the answer and labels the add or remove wrong-book action; later presses, with tag 4,
		// toggle the wrong flag. Every press ends by marking the item checked and showing the
		// answer.
		mButDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				CMEaxmExerciseInnerFragment frag = (CMEaxmExerciseInnerFragment) mAdapter
						.getItem(mCurCheckPosition);

				// Tag 3 tells Save that this button made the reveal, so an empty text answer still
				// counts as checked and wrong.
				if (m_nType == 1) {
					v.setTag(3);
					mButDo.setVisibility(View.INVISIBLE);
				}
				// Save runs before the right/wrong checks so the model grades the option or text
				// just entered.
				frag.Save(false);
				if (m_nType == 1) {
					frag.mItem.SetsChecked(true);
					if (!m_pExamExercise.isOptionAnswerRight()) {
						m_pExamExercise.SetWrong(true);
					}
				} else if ((m_nType == 2) && ((Integer) mButDo.getTag() == 4)) {
					if (m_pExamExercise.isWrong()) {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_but_addwrong, 0, 0);
						mButDo.setText(R.string.addwrong);
						m_pExamExercise.SetWrong(false);
					} else {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_but_delwrong, 0, 0);
						mButDo.setText(R.string.delwrong);
						m_pExamExercise.SetWrong(true);
					}
				} else if (m_nType == 2) {
					// First reveal in review. For a choice question (type below 4) that was not
					// checked before, the wrong flag is recomputed from the options. The label
					// then follows the flag, with the branch chosen by whether the answer panel
					// was already showing.
					v.setTag(4);
					if (!frag.mItem.GetsChecked()) {
						if (frag.mItem.GetType() < 4) {
							if (!m_pExamExercise.isOptionAnswerRight()) {
								m_pExamExercise.SetWrong(true);
							} else {
								m_pExamExercise.SetWrong(false);
							}
						}
						if (m_pExamExercise.isWrong()
								&& !frag.recyclerAdapter.showRightAnswer) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_delwrong, 0, 0);
							mButDo.setText(R.string.delwrong);
							m_pExamExercise.SetWrong(true);
						} else if (!m_pExamExercise.isWrong()
								&& !frag.recyclerAdapter.showRightAnswer) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_addwrong, 0, 0);
							mButDo.setText(R.string.addwrong);
							m_pExamExercise.SetWrong(false);
						}
					} else {
						if (!m_pExamExercise.isWrong()
								&& frag.recyclerAdapter.showRightAnswer) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_delwrong, 0, 0);
							mButDo.setText(R.string.delwrong);
							m_pExamExercise.SetWrong(true);
						} else if (m_pExamExercise.isWrong()
								&& frag.recyclerAdapter.showRightAnswer) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_addwrong, 0, 0);
							mButDo.setText(R.string.addwrong);
							m_pExamExercise.SetWrong(false);
						}
					}
				}
				m_pExamExercise.SetIsChecked(true);
				frag.ShowRightAnswer();
			}
		});

		// Pauses the current page's video before moving back. On the first question it only shows
		// a toast.
		mButLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CMEaxmExerciseInnerFragment fragment = ((CMEaxmExerciseInnerFragment) mAdapter
						.getItem(mCurCheckPosition));
				fragment.pauseVideoBySwipe();
				if (m_pExamExercise.isFirst()) {
					toastShow(R.string.survey_begin);
				} else {
					mViewPager.setCurrentItem(mCurCheckPosition - 1);
				}
			}
		});

		// The reveal-first branch applies only outside exams. It needs typed text for text
		// questions (types 4 and 5) and a chosen option whenever option state exists. It skips
		// items already revealed or checked. Exam pages always move straight on.
		mButNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CMEaxmExerciseInnerFragment fragment = ((CMEaxmExerciseInnerFragment) mAdapter
						.getItem(mCurCheckPosition));
				fragment.pauseVideoBySwipe();
				// 已作答但尚未显示答案时，先显示答案；否则翻到下一题
				if (m_nType != 4 && m_nType != 5
						&& (fragment.mItem.GetType() != 4 && fragment.mItem
								.GetType() != 5
								|| !TextUtils.isEmpty(fragment.recyclerAdapter.editStr))
						&& (fragment.recyclerAdapter.checkedOption == null || fragment.recyclerAdapter
								.getCheckedItemPosition() >= 0)
						&& !fragment.recyclerAdapter.showRightAnswer
						&& !fragment.mItem.GetQuestionItemChecked()) {
					// Exercise: save, reveal, mark checked, hide Do and record a wrong answer.
					// Moving on takes a second press.
					if (m_nType == 1) {
						fragment.Save(false);
						fragment.ShowRightAnswer();
						m_pExamExercise.SetIsChecked(true);
						mButDo.setVisibility(View.INVISIBLE);
						if (!m_pExamExercise.isOptionAnswerRight()) {
							m_pExamExercise.SetWrong(true);
						}
					} else if (m_nType == 2) {
						fragment.Save(false);
						m_pExamExercise.SetIsChecked(true);
						fragment.ShowRightAnswer();
						mButDo.setVisibility(View.VISIBLE);
						mButDo.setTag(4);
						// 正确or错误
						if (fragment.mItem.GetType() >= 4
								&& fragment.mItem.GetType() <= 5) {
							String strMy = fragment.mItem.GetAnswer();
							if (strMy != null && strMy.length() > 0) {
								if (strMy
										.equals(fragment.mItem.GetRightAnswer())) {
									m_pExamExercise.SetWrong(false);
								} else {
									m_pExamExercise.SetWrong(true);
								}
							}
						} else {
							if (!m_pExamExercise.isOptionAnswerRight()) {
								m_pExamExercise.SetWrong(true);
							} else {
								m_pExamExercise.SetWrong(false);
							}
						}
						if (m_pExamExercise.isWrong()) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_delwrong, 0, 0);
							mButDo.setText(R.string.delwrong);
						} else {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_but_addwrong, 0, 0);
							mButDo.setText(R.string.addwrong);
						}
					}
				} else {
					if (!m_pExamExercise.isLast()) {
						mViewPager.setCurrentItem(mCurCheckPosition + 1);
					}
				}
				// Checked after any move. onPageSelected has already updated the model's index, so
				// this toast also appears on arriving at the last question.
				if (m_pExamExercise.isLast()) {
					toastShow(R.string.survey_end);
				}
			}
		});
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExercise);
		mViewPager.addOnPageChangeListener(this);
		// Keeps one neighbouring page alive on each side, so adjacent pages keep their views while
		// swiping.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setCurrentItem(mCurCheckPosition);

		Bundle args = getArguments();
		if (args != null) {
			sID = args.getString("sID");
			String levelId = args.getString("currentLevelID");
			String sTitle = args.getString("sTitle");
			bCutScreen = getArguments().getBoolean("cutscreen", false);

			int nType = args.getInt("nType", -1);
			mIndexCurent = args.getInt("index");
			bIsFromChallenge = args.getBoolean("fromchallenge", false);

			// Starting an exam resets the countdown base to 0. onPause treats base 0 as a timer
			// that has not started and stores mTime instead.
			if (nType == 4) {
				mTimer.setBase(0);
			}

			// 初始化部分参数
			SetData(nType, sID, levelId);
			setTitle(sTitle);
		}
		setLeftNaviImg(R.drawable.top_but_back_fg);
		// The back arrow asks for confirmation only in a running exam (type 4); other modes close
		// at once.
		setLeftOnClick(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_nType==4){
					DialogUtils.createAlertDialog(getActivity())
							.setMessage(R.string.exam_exit_msg)
							.setPositiveButton(R.string.exam_exit_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setNegativeButton(R.string.exam_exit_cancel, null)
							.show();
				}else {
					finish();
				}
			}
		});
	}

	/**
	 * Returning true consumes back. A running exam without fullscreen video asks for confirmation.
	 * With fullscreen video (isPrevent), even during an exam, the current page clicks the player's
	 * fullscreen button to return to portrait. Otherwise the default handling applies.
	 */
	@Override
	public boolean onBackPressed() {
		if (m_nType == 4 && !isPrevent) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.exam_exit_msg)
					.setPositiveButton(getString(R.string.exam_exit_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(getString(R.string.exam_exit_cancel),
							null).show();
			return true;
		} else if (isPrevent){
			((CMEaxmExerciseInnerFragment) mAdapter.getItem(mCurCheckPosition)).onBackFromHOnKey();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Called through the inner pages when the video enters fullscreen (true) or leaves it (false).
	 */
	public void preventBackPress(boolean isPrevent) {
		this.isPrevent = isPrevent;

	}

	/**
	 * Detaches the adapter and cancels any model request still running. Callbacks that still
	 * arrive return early because getView() is then null.
	 */
	@Override
	public void onDestroyView() {
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		if (m_pExamExercise.IsRunning())
			m_pExamExercise.Cancel();
		mButLast = null;
		mButDo = null;
		mButNext = null;
		super.onDestroyView();
	}

	/**
	 * Re-enables screen-switch counting, which the answer-sheet menu turned off. After returning
	 * from the sheet, it re-attaches the listeners and jumps to the model's index. Last, it checks
	 * the exam's screen-switch count.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 在resume中恢复
		bUpdateCutScreen = true;

		if (m_pExamExercise != null && mExeciseBack) {
			m_pExamExercise.SetListener(this, this);
			int index = m_pExamExercise.GetCurIndex();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(index);
			}
		}

		if (mCommit) {
			mCommit = false;
		}
		checkCutScreenCount();
	}

	/**
	 * Shows a one-based counter in which only the current number gets the text_normal colour and
	 * 14dp size, and enables Prev and Next from the position. For pos 0 of 10 the text is 1/10,
	 * Prev is disabled and Next is enabled. For pos 9 it is 10/10, the span covers two characters
	 * and Next is disabled.
	 */
	private void setCurrentPositionContent(int pos, int total) {
		pos += 1;
		SpannableString spannableString = new SpannableString(pos + "/" + total);
		spannableString.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.text_normal)), 0, String.valueOf(pos)
				.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0,
				String.valueOf(pos).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		currentIndex.setVisibility(View.VISIBLE);
		currentIndex.setText(spannableString);
		mButLast.setEnabled(pos - 1 > 0);
		mButNext.setEnabled(pos - 1 < (total - 1));
	}

	// 检测切屏的记录
	private void checkCutScreenCount() {
		// Runs only for exams with switch detection on that loaded successfully. The stored count
		// for sID decides the outcome: exactly 5 warns once per screen instance, above 5 forces
		// submission, and below 5 does nothing. For example, the fifth onStop raises the count to
		// 5 and the next onResume warns; a sixth leaves 6 and calls noticeForUser(true).
		if (m_nType == 4 && bCutScreen && bIsSuccessLoad) {
			CMExam exam = new CMExam();
			int cutScreenNum = exam.GetExamCutScreenNum(sID);
			if (cutScreenNum == 5 && !bPormptFiveCutScreen) {
				bPormptFiveCutScreen = true;
				DialogUtils.createAlertDialog(getActivity())
						.setMessage(R.string.cut_screen_over)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setCancelable(false).create().show();
			} else if (cutScreenNum > 5) {
				noticeForUser(true);
			}
		}
	}

	/**
	 * Each stop of a loaded exam with detection on raises the stored switch count. The exception
	 * is opening the answer sheet from the menu, which clears bUpdateCutScreen until onResume.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (m_nType == 4 && bCutScreen && bUpdateCutScreen && bIsSuccessLoad) {
			CMExam exam = new CMExam();
			exam.UpdateExamCutScreenNum(getArguments().getString("sID"));
		}
	}

	/**
	 * After a failed load only the exam duration is kept, since no page holds answers. Otherwise
	 * the current page is saved as last input, and exam progress and time go into the global UI
	 * data, its exam item and its list. Unless a submit has finished, the model's status is then
	 * persisted according to mode.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!isSuccess) {
			if (m_nType == 4) {
				if (mTimer.getBase() != 0) {
					// With the timer running (base not 0), its current value in milliseconds
					// becomes seconds; for example, 754300 becomes 754.
					CMGlobal.getInstance().mExamExeciseUIData.examduration = (int) (mTimer
							.getCurrent() / 1000);
				} else {
					CMGlobal.getInstance().mExamExeciseUIData.examduration = mTime;
				}
			}
			return;
		}
		((CMEaxmExerciseInnerFragment) mAdapter.getItem(mCurCheckPosition))
				.Save(true);
		if (m_nType == 4 || m_nType == 5) {
			// The page index is stored as examcount and then becomes the exam item's current
			// index.
			CMGlobal.getInstance().mExamExeciseUIData.examcount = mCurCheckPosition;
			if (m_nType == 4) {
				if (mTimer.getBase() != 0) {
					CMGlobal.getInstance().mExamExeciseUIData.examduration = (int) (mTimer
							.getCurrent() / 1000);
				} else {
					CMGlobal.getInstance().mExamExeciseUIData.examduration = mTime;
				}
				if (CMGlobal.getInstance().mExamExeciseUIData.examitem != null) {
					CMGlobal.getInstance().mExamExeciseUIData.examitem
							.SetCurrIndex(CMGlobal.getInstance().mExamExeciseUIData.examcount);
					CMGlobal.getInstance().mExamExeciseUIData.examitem
							.SetRemainTime(CMGlobal.getInstance().mExamExeciseUIData.examduration);

				}
				if (CMGlobal.getInstance().mExamExeciseUIData.examelist != null) {
					CMGlobal.getInstance().mExamExeciseUIData.examelist
							.Update(CMGlobal.getInstance().mExamExeciseUIData.examitem);
				}
			}
		}
		// Exercises record right or wrong only when an option is checked in the model, before
		// SaveExerciseStatus runs. Wrong-question modes use SaveWrongStatus, and exams use
		// SaveStatus.
		if (!mCommit) {
			if ((CMExamExerciseFragment.this.m_nType == 4)
					&& (mTimer.getBase() != -1)) {
				mCommit = true;
			}
			if (m_nType == 1) {
				if (!m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
					m_pExamExercise.SetWrong(true);
				}
				if (m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
					m_pExamExercise.setRight();
				}
				m_pExamExercise.SaveExerciseStatus();
			} else if (m_nType == 2 || m_nType == 3) {
				m_pExamExercise.SaveWrongStatus();
			} else {
				m_pExamExercise.SaveStatus();
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Runs on each page change, and is also called directly for page 0 after loading, because
	 * setCurrentItem to the index already shown does not notify listeners. While it runs,
	 * mCurCheckPosition still names the page being left.
	 */
	@Override
	public void onPageSelected(int arg0) {
		((CMEaxmExerciseInnerFragment) mAdapter.getItem(mCurCheckPosition))
				.pauseVideoBySwipe();
		if (m_nType == 1 && mRedoExecise) {
			CMEaxmExerciseInnerFragment fragment = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(arg0);
			if (arg0 < 3) {
				fragment.recyclerAdapter.showRightAnswer = false;
				fragment.recyclerAdapter.notifyDataSetChanged();
			}
		}

		// A jump made by the answer sheet (flag set and the model's index differs from the old
		// page) only clears the flag and saves nothing. Otherwise the old page is saved. Moving
		// forward passes lastInput false, so multiple choice marks the item checked; moving back
		// passes true.
		if (this.mExeciseBack
				&& this.m_pExamExercise.GetCurIndex() != mCurCheckPosition) {
			this.mExeciseBack = false;
		} else {
			CMEaxmExerciseInnerFragment frag = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(mCurCheckPosition);
			if (mCurCheckPosition < arg0) {
				frag.Save(false);
			} else {
				frag.Save(true);
			}
			if (frag.mItem != null
					&& (CMExamExerciseFragment.this.m_nType == 2 || CMExamExerciseFragment.this.m_nType == 1)) {
				// Only forward moves grade the old page. These calls run before SetCurIndex, so
				// the model still points at the old question.
				if (mCurCheckPosition < arg0) {
					if (CMExamExerciseFragment.this.m_nType == 2) {
						if (!m_pExamExercise.isWrong()) {
							m_pExamExercise.SetWrong(false);
						}
					} else {
						if (!m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
							m_pExamExercise.SetWrong(true);
						}
						if (m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
							m_pExamExercise.setRight();
						}
					}

				}
			}
		}
		// The model must point at the new question before onSelected, because Show and option
		// binding call model methods that take no index.
		m_pExamExercise.SetCurIndex(arg0);
		mCurCheckPosition = arg0;
		if (m_nType == 2)
			m_pExamExercise.UpdateWrongTime((int) System.currentTimeMillis());
		if (m_pExamExercise.isLast()) {
			toastShow(R.string.lastquestion);
		}
		CMEaxmExerciseInnerFragment fragment = (CMEaxmExerciseInnerFragment) mAdapter
				.getItem(mCurCheckPosition);
		if (fragment == null)
			return;

		// Refreshes the new page (restores its video start button, reloads the item and resets its
		// answer state), then updates the counter.
		fragment.onSelected();
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		setCurrentPositionContent(mCurCheckPosition, count);
	}

	/**
	 * Ignores types outside 1 to 5 and leaves m_nType unchanged. Otherwise it creates the model
	 * for the mode, registers this fragment as its listener and starts the request. Exercise and
	 * exam modes show a wait dialog and build their pages in OnUpdateDataFinish; wrong-question
	 * modes attach the adapter and select page 0 straight away.
	 */
	void SetData(int type, String sID, String sLevelID) {
		if (type < 1 || type > 5) {
			return;
		}
		m_nType = type;
		mButLast.setEnabled(false);
		mButDo.setEnabled(false);
		mButNext.setEnabled(false);
		switch (m_nType) {
		case 1: {// 练习
			startWait();
			CMExercise exercise = new CMExercise();
			exercise.SetListener(this, this);
			exercise.GetExerciseQuestion(sID);
			m_pExamExercise = exercise;
			mAdapter.notifyDataSetChanged();
			this.setMenu(R.menu.menu_sheet);
			// The toolbar action opens the answer sheet as a dialog fragment. Its result returns
			// to onFragmentResult with request code 1.
			setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					mExeciseBack = true;
					Bundle args = getArguments();
					String sID = args.getString("sID");
					CMGlobal.setCMWrongQuestion(m_pExamExercise);

					// 不更新切屏的情况，如果是filter中弹出的
					bUpdateCutScreen = false;
					CMAnswerSheetFragment fragment = CMAnswerSheetFragment.newInstance(1,
							sID, 0, false);
					((BaseActivity)getActivity()).startDialogFragmentForResult(
							fragment, 1, CMExamExerciseFragment.this);
					return true;
				}
			});
		}
			break;
		case 2:
		case 3://我的错题
		{
			this.setMenu(0);
			CMExercise exercise = new CMExercise();
			exercise.SetListener(this, this);
			exercise.GetWrongQuestion(sID);
			m_pExamExercise = exercise;
			mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			m_pExamExercise.SetCurIndex(0);
			mCurCheckPosition = m_pExamExercise.GetCurIndex();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mCurCheckPosition);
			}
			if (mCurCheckPosition == 0) {
				this.onPageSelected(mCurCheckPosition);
			}
			if (mButLast != null) {
				mButLast.setEnabled(true);
			}
			if (mButDo != null) {
				mButDo.setEnabled(true);
			}
			if (mButNext != null) {
				mButNext.setEnabled(true);
			}

		}
			break;
		case 4:
		case 5: {// 考试
			startWait();
			CMExam exam = new CMExam();
			exam.SetListener(this, this);
			if (m_nType == 4) {
				exam.StartExam(sID);
			} else {
				this.setMenu(0);
				exam.ViewExamQuestion(sID);
			}
			m_pExamExercise = exam;
			mAdapter.notifyDataSetChanged();
			// Saves the current page first so the sheet sees the latest answer. It then passes
			// limitedTime, computed as duration in minutes times 60 minus the timer's seconds:
			// GetDuration 30 with a timer reading of 600000 ms gives 1800 - 600 = 1200.
			setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					mExeciseBack = true;
					((CMEaxmExerciseInnerFragment) mAdapter
							.getItem(mCurCheckPosition)).Save(true);
					CMGlobal.setCMWrongQuestion(m_pExamExercise);
					int limitedTime = CMGlobal.getInstance().mExamExeciseUIData.examitem
							.GetDuration() * 60 - (int) (mTimer.getCurrent() / 1000);

					// 不更新切屏的情况
					bUpdateCutScreen = false;
					// Screen-switch detection is passed as on only when it is enabled and the exam
					// has loaded.
					CMAnswerSheetFragment fragment = CMAnswerSheetFragment.newInstance(2, sID, sLevelID,
							limitedTime, bIsFromChallenge, bCutScreen && bIsSuccessLoad, isFinished);
					((BaseActivity)getActivity()).startDialogFragmentForResult(
							fragment, 2, CMExamExerciseFragment.this);
					return true;
				}
			});
		}
			break;
		}
	}

	/**
	 * Load callback. Status 0 builds the pages. Status 4 and the status that shows
	 * exam_disable_view open a dialog that closes the screen. The statuses for exam_not_start,
	 * exam_end and nopowerexam set toastStr for a shared dialog that also sets RESULT_DOREFRESH.
	 * Any other status marks the load failed, so onPause saves no answers.
	 */
	@Override
	public void OnUpdateDataFinish(int nStatus) {

		if (null == getView()){
			return;
		}
		cancelWait();
		if (nStatus == 0) {
			if (m_nType == 4) {
				// A running exam gets the submit menu and reads its order and finished flags. An
				// exam already finished shows a dialog that closes the screen.
				this.setMenu(R.menu.menu_commit_exam);
				if(((CMExam) m_pExamExercise).GetIsDisOrder()!=null)
					isDisOrder = "true".equals(((CMExam) m_pExamExercise)
							.GetIsDisOrder());
				isFinished = (((CMExam) m_pExamExercise).GetFinished() == 1);
			}
			if (isFinished) {
				DialogUtils.createAlertDialog(getActivity())
						.setMessage(R.string.already_commit_success_exam)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();

									}
								}).setCancelable(false).create().show();
			}
			mAdapter.notifyDataSetChanged();
			// The adapter is attached here, once the model holds its questions. With no questions
			// the screen shows a toast and closes.
			mViewPager.setAdapter(mAdapter);
			if (mAdapter.getCount() == 0) {
				toastShow(R.string.no_question);
				finish();
				return;
			}
			mCurCheckPosition = mIndexCurent;
			if (m_nType == 2 || m_nType == 3) {
				mCurCheckPosition = 0;
				m_pExamExercise.SetCurIndex(0);
			}
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mCurCheckPosition);
			}

			// Exam timing: mTime is the model's duration. Below 1, the timer is hidden and the
			// time-over notice appears at once. Otherwise the countdown starts from mTime*1000 ms
			// and raises the same notice when it runs down.
			if (m_nType == 4) {
				bIsSuccessLoad = true;
				checkCutScreenCount();
				mTime = ((CMExam) m_pExamExercise).GetDuration();
				if (mTime < 1) {
					mTimer.setVisibility(View.GONE);
					if (mTime <= 0)
						this.noticeForUser(false);
				} else {
					mTimer.setBase(mTime * 1000);
					mTimer.setVisibility(View.VISIBLE);
					mTimer.setOnTickDownListener(new TimerCountdown.OnTickDownListener() {

						@Override
						public void onTickDown(TimerCountdown timer) {
							CMExamExerciseFragment.this.noticeForUser(false);
						}
					});
					mTimer.start();
				}
			}
			if (mCurCheckPosition == 0) {
				this.onPageSelected(mCurCheckPosition);
			}
			if (mButLast != null) {
				mButLast.setEnabled(true);
			}
			if (mButDo != null) {
				mButDo.setEnabled(true);
			}
			if (mButNext != null) {
				mButNext.setEnabled(true);
			}
			// Exercises refresh the user's info after loading, with no listener attached.
			if (m_nType == 1) {
				CMMyInfo.GetInstance().SetListener(null, null);
				CMMyInfo.GetInstance().UpdateData();
			}

			int count = mAdapter != null ? mAdapter.getCount() : 0;
			setCurrentPositionContent(mCurCheckPosition, count);
		} else if (nStatus == 4) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.no_question_info)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							}).setCancelable(false).create().show();
		} else if (nStatus == -30) {
			toastStr = getString(R.string.exam_not_start);
		} else if (nStatus == -31) {
			toastStr = getString(R.string.exam_end);
		} else if (nStatus == -17) {
			((BaseActivity)getActivity()).setResult(RESULT_DOREFRESH);
			toastStr = getString(R.string.nopowerexam);
		} else if (nStatus == -38) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.exam_disable_view)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
			toastStr = null;
		} else {
			isSuccess = false;
			mAdapter.notifyDataSetChanged();
		}

		// Shared dialog for the statuses that set toastStr. toastStr is cleared afterwards, so it
		// does not show again on the next callback.
		if (toastStr != null) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(toastStr)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((BaseActivity)getActivity()).setResult(RESULT_DOREFRESH);
									finish();
								}
							}).setCancelable(false).create().show();
		}
		toastStr = null;
		showCallbackMsg(nStatus);
	}

	/**
	 * Submit callback. It builds a failed-list entry for this exam with the current timestamp,
	 * taking ID and title from the arguments in challenges and otherwise from the global exam
	 * item. Success removes the entry and reports RESULT_OK; failure adds it and offers a retry.
	 */
	@Override
	public void OnRequestFinish(int nStatus) {

		if (null == getView()){
			return;
		}
		cancelWait();
		mAdapter.notifyDataSetChanged();
		CMExamFailedListItem item = new CMExamFailedListItem();
		if (bIsFromChallenge) {
			item.SetID(getArguments().getString("sID"));
			item.SetTitle(getArguments().getString("sTitle"));
		} else {
			TExamListItem examItem = CMGlobal.getInstance().mExamExeciseUIData.examitem;
			item.SetID(examItem.GetID());
			item.SetTitle(examItem.GetTitle());
		}
		item.SetCommitTime(WebImageCache.createTimestamp(""));
		if (nStatus == 0) {
			toastShow(R.string.commitexamsuccess);
			CMExamFailedList.GetInstance().RemoveItem(item);
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
		} else if (nStatus == -7) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.already_commit_success_exam)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
		} else if (nStatus == -17) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.nopowerexam)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((BaseActivity)getActivity()).setResult(RESULT_DOREFRESH);
									finish();
								}
							}).setCancelable(false).create().show();
			return;
		} else {
			// On any other status the entry stays in the failed list, and a finished exam gets no
			// retry dialog. Retry resubmits the same way as the forced notice. Cancel closes the
			// screen only when the submit came from a forced notice.
			CMExamFailedList.GetInstance().AddExamFailed(item);
			if (isFinished)
				return;
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(R.string.exam_commit_fail)
					.setPositiveButton(R.string.commitexamagain,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (bIsFromChallenge) {
										String currentLevelID = getArguments()
												.getString("currentLevelID");
										m_pExamExercise
												.CommitChallenge(currentLevelID);
									} else {
										m_pExamExercise.Commit();
									}
									startWait(
											getString(R.string.committing),
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dlg) {
													if (m_pExamExercise
															.IsRunning()) {
														m_pExamExercise
																.Cancel();
													}
													finish();
												}
											});
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isFromNotice) {
										finish();
									}
								}
							}).create().show();
			return;
		}
		// mCommit is set so later onPause calls skip persisting status.
		finish();
		mCommit = true;

	}

	/**
	 * Forced submit, either for time-out (false) or for too many screen switches (true). Once the
	 * exam is finished it does nothing. Otherwise it saves the current page, sets isFromNotice and
	 * shows a dialog that cannot be cancelled and whose only button submits. Cancelling the
	 * following wait dialog cancels the request and closes the screen.
	 */
	private void noticeForUser(boolean isCutScreen) {
		// 已经结束了，就不处理切屏的逻辑了
		if (isFinished)
			return;

		((CMEaxmExerciseInnerFragment) mAdapter.getItem(mCurCheckPosition))
				.Save(true);
		isFromNotice = true;
		DialogUtils
				.createAlertDialog(getActivity())
				.setMessage(
						isCutScreen ? R.string.overcutscreencommitexam
								: R.string.overcommitexam)
				.setPositiveButton(R.string.sheetcommitexam,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (bIsFromChallenge) {
									if (getArguments() == null)
										return;
									String currentLevelID = getArguments()
											.getString("currentLevelID");
									m_pExamExercise
											.CommitChallenge(currentLevelID);
								} else {
									m_pExamExercise.Commit();
								}
								startWait(
										getString(R.string.committing),
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dlg) {
												if (m_pExamExercise
														.IsRunning()) {
													m_pExamExercise.Cancel();
												}
												finish();
											}
										});
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * User-started submit with a confirm step. Unlike the forced path it calls Commit, not
	 * CommitChallenge, and cancelling the wait only cancels the request, leaving the screen open.
	 */
	void Commit() {
		DialogUtils.createAlertDialog(getActivity())
				.setMessage(R.string.comfirmcommitexam)
				.setPositiveButton(R.string.commitexam1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								m_pExamExercise.Commit();
								startWait(
										getString(R.string.committing),
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dlg) {
												if (m_pExamExercise != null
														&& m_pExamExercise
																.IsRunning()) {
													m_pExamExercise.Cancel();
												}
											}
										});
							}
						})
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * True when any option of the model's current item is checked; a question with no options
	 * gives false. One TOption is reused, refilled by each GetItemOption call.
	 */
	boolean IsChecked() {
		int count = m_pExamExercise.GetItemOptionCount();
		TOption item = new TOption();
		for (int i = 0; i < count; i++) {
			if (m_pExamExercise.GetItemOption(i, item)) {
				if (item.GetCheck()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles answer-sheet results. In a challenge, any RESULT_OK closes the screen at once.
	 * Result 3 restarts the exercise: the global exercise list is refreshed, redo mode is set and
	 * page 0 hides its answer. Result 1 reports RESULT_OK and closes, and RESULT_DOREFRESH is
	 * passed to the activity before closing.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (bIsFromChallenge && resultCode == Activity.RESULT_OK) {
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
			return;
		}
		if (resultCode == 3) {
			this.mViewPager.destroyDrawingCache();
			CMGlobal instance = CMGlobal.getInstance();
			CMExerciseList lstData = new CMExerciseList();
			lstData = instance.mExamExeciseUIData.exexiselist;
			TExerciseListItem item = new TExerciseListItem();
			lstData.Refresh(instance.mExamExeciseUIData.exciseitem);
			mRedoExecise = true;
			CMEaxmExerciseInnerFragment fragment = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(0);
			this.mButDo.setVisibility(View.VISIBLE);
			if (fragment.recyclerAdapter != null) {
				fragment.recyclerAdapter.showRightAnswer = false;
				fragment.Show();
			}
		}
		if (resultCode == 1) {
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
			return;
		}else if(resultCode == RESULT_DOREFRESH){
			((BaseActivity)getActivity()).setResult(RESULT_DOREFRESH);
			finish();
			return;
		}
	}

	/**
	 * One question page. It reads its index from the arguments and reaches the outer fragment
	 * through mParent for the model, mode and buttons, so it depends on being created by MyAdapter
	 * with that parent.
	 */
	public static class CMEaxmExerciseInnerFragment extends PageFragment {
		/**
		 * Limit shown in the typed-answer counter text.
		 */
		public static final int MAX_LENGTH = 500;

		public static CMEaxmExerciseInnerFragment newInstance(BaseFragment parent, int index) {
			CMEaxmExerciseInnerFragment newFragment = new CMEaxmExerciseInnerFragment(parent);
			final Bundle args = new Bundle();
			args.putInt("index", index);
			newFragment.setArguments(args);
			return newFragment;
		}
		TQuestionItem mItem = null;
		private int mIndex = 0;
		private RecyclerView mLstAnswer;
		private String[] types = null;
		RecyclerAdapter recyclerAdapter = null;
		private boolean needOrder = false;
		@SuppressLint("all")
		public CMEaxmExerciseInnerFragment(BaseFragment parent){
			super(parent);
		}
		public CMEaxmExerciseInnerFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if (args != null) {
				mIndex = args.getInt("index");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.ui_survey, container, false);
		}

		/**
		 * Builds the answer list adapter once the activity exists, since the adapter reads screen
		 * width and resources. qa_type_list supplies the category labels, indexed by question type
		 * minus 1.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (((CMExamExerciseFragment)mParent).isDisOrder)
				needOrder = true;
			else
				needOrder = false;
			types = getResources().getStringArray(R.array.qa_type_list);
			recyclerAdapter = new RecyclerAdapter(getActivity(), needOrder);
			mLstAnswer = (RecyclerView) getView().findViewById(
					R.id.recyclerView);
			mLstAnswer.setBackgroundResource(R.color.white);
			mLstAnswer.setAdapter(recyclerAdapter);
			mLstAnswer.setLayoutManager(new MyLinearLayoutManager(getActivity()));
		}

		/**
		 * Called by the outer fragment once this page is current. It restores the video start
		 * button, then reloads and redraws the question.
		 */
		@Override
		protected void onSelected() {
			if (recyclerAdapter != null) {
				recyclerAdapter.onSelected();
				Show();
			}
		}

		/**
		 * Hides the keyboard and adds the answer row by setting showRightAnswer. On the next bind
		 * this also disables the option rows and the text box.
		 */
		void ShowRightAnswer() {
			CMGlobal.HideIME(getActivity());
			recyclerAdapter.showRightAnswer = true;
			recyclerAdapter.notifyDataSetChanged();

		}

		/**
		 * Reloads this page's item from the model at mIndex and resets the answer display and
		 * selection; checkedOption set to null makes the next option bind reload selections from
		 * the model. It then sets up Do per mode, reveals the answer for items already checked in
		 * exercise or review, and always shows it in types 3 and 5.
		 */
		void Show() {
			CMGlobal.HideIME(getActivity());
			recyclerAdapter.showRightAnswer = false;
			recyclerAdapter.checkedOption = null;
			if (((CMExamExerciseFragment)mParent).mButNext != null)
				((CMExamExerciseFragment)mParent).mButNext.setText(R.string.survey_next);

			mItem = new TQuestionItem();
			((CMExamExerciseFragment)mParent).m_pExamExercise.GetQuestionItem(mIndex, mItem);
			
			if (((CMExamExerciseFragment)mParent).m_nType != 4 && ((CMExamExerciseFragment)mParent).m_nType != 5
					&& ((CMExamExerciseFragment)mParent).mButDo != null) {
				((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.VISIBLE);
				// Types 1 and 2 start with Do as see-answer (tag 1), which option clicks look for
				// to reveal at once. Type 3 uses tag 2 and shows the current wrong-book action.
				if (((CMExamExerciseFragment)mParent).m_nType == 1 || ((CMExamExerciseFragment)mParent).m_nType == 2) {
					((CMExamExerciseFragment)mParent).mButDo.setTag(1);
					((CMExamExerciseFragment)mParent).mButDo.setCompoundDrawablesWithIntrinsicBounds(
									0, R.drawable.bot_but_seeanswer_fg, 0, 0);
					if (((CMExamExerciseFragment)mParent).m_nType == 1) {
						((CMExamExerciseFragment)mParent).mButDo.setText(R.string.seeanswer);
					}
				} else {
					((CMExamExerciseFragment)mParent).mButDo.setTag(2);
					if (((CMExamExerciseFragment)mParent).m_pExamExercise.isWrong()) {
						((CMExamExerciseFragment)mParent).mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
										R.drawable.bot_but_delwrong, 0, 0);
						((CMExamExerciseFragment)mParent).mButDo.setText(R.string.delwrong);
					} else {
						((CMExamExerciseFragment)mParent).mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
										R.drawable.bot_but_addwrong, 0, 0);
						((CMExamExerciseFragment)mParent).mButDo.setText(R.string.addwrong);
					}
				}
			} else {
				if (((CMExamExerciseFragment)mParent).mButDo != null) {
					((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.INVISIBLE);
				}
			}
			if (mItem.GetType() == 4 || mItem.GetType() == 5) {
				if (((CMExamExerciseFragment)mParent).m_nType == 3 || ((CMExamExerciseFragment)mParent).m_nType == 5
						|| ((CMExamExerciseFragment)mParent).m_nType == 4) {

				} else {
					if (((CMExamExerciseFragment)mParent).m_nType == 2) {
						((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.VISIBLE);
					}
					if (((CMExamExerciseFragment)mParent).m_nType == 1
							&& mItem.GetQuestionItemChecked()) {
						ShowRightAnswer();
						((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.INVISIBLE);
					}

				}
			} else {
				if (((CMExamExerciseFragment)mParent).m_nType == 1 || ((CMExamExerciseFragment)mParent).m_nType == 2) {
					if (mItem.GetQuestionItemChecked()) {
						ShowRightAnswer();
						if (((CMExamExerciseFragment)mParent).m_nType == 1) {
							((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.INVISIBLE);
						}
					}
				}
				// In type 3, options answered before are written back into the model as chosen.
				// The inner check excludes type 5, which stays read-only.
				for (int i = 0; i < recyclerAdapter.getOptionCount(); i++) {
					TOption to = recyclerAdapter.getOptionItem(i);
					((CMExamExerciseFragment)mParent).m_pExamExercise.GetItemOption(i, to);
					if (((CMExamExerciseFragment)mParent).m_nType == 3 || ((CMExamExerciseFragment)mParent).m_nType == 5) {
						if (to.GetMyAnswer() == true && ((CMExamExerciseFragment)mParent).m_nType != 5) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(i, true);
						}
					}
				}
			}
			if (((CMExamExerciseFragment)mParent).m_nType == 3 || ((CMExamExerciseFragment)mParent).m_nType == 5) {
				ShowRightAnswer();
			}
			// Review: before the reveal Do reads see-answer; after it, Do shows the remove or add
			// wrong-book action.
			if (((CMExamExerciseFragment)mParent).m_nType == 2) {
				((CMExamExerciseFragment)mParent).mButDo.setVisibility(View.VISIBLE);
				if (((CMExamExerciseFragment)mParent).m_nType == 2 && !recyclerAdapter.showRightAnswer) {
					((CMExamExerciseFragment)mParent).mButDo.setText(R.string.seeanswer);
				} else if (((CMExamExerciseFragment)mParent).m_nType == 2
						&& ((CMExamExerciseFragment)mParent).m_pExamExercise.isWrong()) {
					((CMExamExerciseFragment)mParent).mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bot_but_delwrong, 0, 0);
					((CMExamExerciseFragment)mParent).mButDo.setText(R.string.delwrong);
				} else if (((CMExamExerciseFragment)mParent).m_nType == 2
						&& !((CMExamExerciseFragment)mParent).m_pExamExercise.isWrong()) {
					((CMExamExerciseFragment)mParent).mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bot_but_addwrong, 0, 0);
					((CMExamExerciseFragment)mParent).mButDo.setText(R.string.addwrong);
					((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(false);
				}
			}
			recyclerAdapter.notifyDataSetChanged();
		}

		/**
		 * Copies this page's input into the model. It does nothing without an item or in exam view
		 * (type 5). lastInput is true when saving on back moves, pause, the sheet menu or a
		 * notice, and false on forward moves and reveals; only false marks a multiple-choice item
		 * checked.
		 */
		void Save(boolean lastInput) {

			if (mItem == null || ((CMExamExerciseFragment)mParent).m_nType == 5)
				return;
			switch (mItem.GetType()) {
			case 1://单项选择题
			case 3: {//判断题
				// Single choice and true/false write only a chosen option. With none chosen (-1),
				// the model keeps its previous answer.
				int pos = recyclerAdapter.getCheckedItemPosition();
			    if (pos >= 0)
			    	((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(pos, true);
			    
			}
				break;
			case 2: {//多选题
				// Review first resets an item not marked wrong to right. Then every option is
				// written as chosen or not, so a cleared box is saved too.
				if (((CMExamExerciseFragment)mParent).m_nType == 2) {
					if (!((CMExamExerciseFragment)mParent).m_pExamExercise.isWrong()) {
						((CMExamExerciseFragment)mParent).m_pExamExercise.setRight();
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(false);
					}
					if (recyclerAdapter.checkedOption == null) {
						return;
					}
					for (int i = 0; i < recyclerAdapter.checkedOption.length; i++) {
						if (recyclerAdapter.checkedOption[i] == 1) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(i, true);
							if (!lastInput)
								((CMExamExerciseFragment)mParent).m_pExamExercise.SetIsChecked(true);
						} else {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(i, false);
						}
					}
				} else {
					if (recyclerAdapter.checkedOption == null) {
						return;
					}
					for (int i = 0; i < recyclerAdapter.checkedOption.length; i++) {
						if (recyclerAdapter.checkedOption[i] == 1) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(i, true);
							if (!lastInput)
								((CMExamExerciseFragment)mParent).m_pExamExercise.SetIsChecked(true);
						} else {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(i, false);
						}
					}
				}
			}
				break;
			case 4:
			case 5: {// 文字作答题
				String strFill = recyclerAdapter.editStr;
				if (((CMExamExerciseFragment)mParent).m_nType == 1) {
					if (strFill != null && strFill.length() > 0) {
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(strFill);
					} else {
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer("");
					}
					// Exercise text answers must match exactly, with no trimming. With right
					// answer abc, input abc followed by a space counts as wrong here, while review
					// trims and counts it right. An empty answer counts as wrong only when Do
					// revealed it (tag 3).
					if (strFill != null
							&& strFill.length() != 0
							&& ((CMExamExerciseFragment)mParent).m_pExamExercise.GetRightAnswer()
									.equals(strFill)) {
						((CMExamExerciseFragment)mParent).m_pExamExercise.setRight();
					} else {
						if ((Integer) ((CMExamExerciseFragment)mParent).mButDo.getTag() == 3) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetIsChecked(true);
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(true);
						} else if (strFill != null && strFill.length() > 0) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetIsChecked(true);
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(true);
						}
					}
				} else if (((CMExamExerciseFragment)mParent).m_nType == 2) {
					// Review: an item not marked wrong is left as it is, and empty input returns
					// without saving. Otherwise the answer is stored and graded after trimming.
					if (!((CMExamExerciseFragment)mParent).m_pExamExercise.isWrong()) {
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(false);
					} else if (strFill == null || strFill.length() == 0) {
						return;
					} else {
						if (strFill != null && strFill.length() > 0) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(strFill);
						} else {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer("");
						}
						if (((CMExamExerciseFragment)mParent).m_pExamExercise.GetRightAnswer()
								.equals(recyclerAdapter.editStr.trim())) {
							((CMExamExerciseFragment)mParent).m_pExamExercise.setRight();
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(false);
						} else {
							((CMExamExerciseFragment)mParent).m_pExamExercise.SetWrong(true);
						}
					}
				} else {
					// Exams only store the text, or an empty string if nothing was typed.
					if (strFill != null && strFill.length() > 0) {
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer(strFill);
					} else {
						((CMExamExerciseFragment)mParent).m_pExamExercise.SetAnswer("");
					}
				}
			}
				break;
			}
		}

		/**
		 * Releases all videos and drops the adapter when the view goes. Later calls that check
		 * recyclerAdapter then do nothing.
		 */
		@Override
		public void onDestroyView() {
			if (recyclerAdapter != null) {
				recyclerAdapter.onVideoDestroy();
				recyclerAdapter = null;
			}
			super.onDestroyView();
		}

		/**
		 * Forwards resume and pause to the question video. The adapter returns at once when no
		 * video was set up.
		 */
		@Override
		public void onResume() {
			recyclerAdapter.onVideoResume();
			super.onResume();
		}

		@Override
		public void onPause() {
			recyclerAdapter.onVideoPause();
			super.onPause();
		}

		/**
		 * Back during fullscreen video: clicking the player's fullscreen button switches back to
		 * portrait.
		 */
		public void onBackFromHOnKey() {
			recyclerAdapter.onBackFromHOnKey();
		}

		public void pauseVideoBySwipe() {
			if (recyclerAdapter != null) {
				recyclerAdapter.onVideoPause();
			}
		}

		/**
		 * Row 0: category and question text, image strip and video area.
		 */
		static class QuestionHolder extends XRecyclerView.ViewHolder {

			TextView txtCategory;
			TextView txtQuestion;
			LinearLayout imageLayout;
			TestVideoLayout detailPlayer;
			ImageView videostart;
			FrameLayout videolayout;

			public QuestionHolder(View itemView) {
				super(itemView);
				txtCategory = (TextView) itemView.findViewById(R.id.txtcategory);
				txtQuestion = (TextView) itemView.findViewById(R.id.txtquestion);
				imageLayout = (LinearLayout) itemView.findViewById(R.id.imageLayout);
				detailPlayer = (TestVideoLayout) itemView.findViewById(R.id.detailPlayer);
				videostart = (ImageView) itemView.findViewById(R.id.videostart);
				videolayout = (FrameLayout) itemView.findViewById(R.id.videolayout);
			}
		}

		/**
		 * Option row. Its click listener receives the adapter position, where options start at 1.
		 */
		static class OptionHolder extends XRecyclerView.ViewHolder {

			CheckBox v;
			CheckBox lstitem_tag;
			SimpleDraweeView imageView;

			public OptionHolder(View itemView, XRecyclerView.OnItemClickListener itemClickListener) {
				super(itemView);
				imageView = (SimpleDraweeView) itemView.findViewById(R.id.examImage);
				v = (CheckBox) itemView.findViewById(R.id.lstitem_single);
				lstitem_tag = (CheckBox) itemView.findViewById(R.id.lstitem_tag);
				setOnItemClickListener(itemClickListener);
			}
		}

		/**
		 * Row 1 of a text question: answer box and character counter.
		 */
		static class EditHolder extends XRecyclerView.ViewHolder {

			EditText editAnswer;
			TextView textLength;

			public EditHolder(View itemView) {
				super(itemView);
				editAnswer = (EditText) itemView.findViewById(R.id.edtanswer);
				textLength = (TextView) itemView.findViewById(R.id.edittext);
			}
		}

		/**
		 * Last row while the answer is shown: right/wrong mark, right answer and explanation.
		 */
		static class AnswerHolder extends XRecyclerView.ViewHolder {

			TextView textDetail;
			TextView answerJudge;
			TextView rightAnswer;

			public AnswerHolder(View itemView) {
				super(itemView);
				textDetail = (TextView) itemView.findViewById(R.id.txtdetail);
				answerJudge = (TextView) itemView.findViewById(R.id.answerjudge);
				rightAnswer = (TextView) itemView.findViewById(R.id.rightanswer);
			}
		}

		/**
		 * Lays out one question as rows: row 0 is the question, followed by options or a single
		 * text box, and, while showRightAnswer is set, an answer row at the end. checkedOption
		 * mirrors option selection (1 chosen, 0 not) and editStr holds the typed text; the outer
		 * fragment reads both to decide and save.
		 */
		class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

			private static final int VIEW_TYPE_QUESTION = 1;
			private static final int VIEW_TYPE_OPTION = 2;
			private static final int VIEW_TYPE_EDIT = 3;
			private static final int VIEW_TYPE_ANSWER = 4;
            /**
             * Player and start button of the question video, kept for pause, resume, release and
             * fullscreen.
             */
            TestVideoLayout tempPlayer;
            ImageView tempStartView;

			boolean showRightAnswer = false;
			private int questionImageMaxWith = 0;
			private int optionImageMaxWith = 0;
			XRecyclerView.OnItemClickListener optionOnItemClickListener = null;
			TextWatcher mTextWatcher = null;
			String editStr = "";
			/**
			 * Set once an option is clicked while a video exists. initVideoUI then returns early,
			 * so rebinding rows does not reset the player.
			 */
			boolean isFrushByClickOption = false;
			int[] checkedOption = null;

			public RecyclerAdapter(Context context, boolean needOrder) {
				// Question images may use the screen width minus padding on both sides.
				questionImageMaxWith = StatusBarUtil.getScreenWidth(getActivity()) - getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_normal) * 2;
				// Position is the adapter position, so option i sits in row i+1. Single choice and
				// true/false set only the clicked option and refresh each option row. In exercise
				// and review, if Do still shows see-answer, clicking it reveals the answer at
				// once; in a running exam, clicking Next moves on. Multiple choice toggles the
				// clicked option and refreshes every row but the question.
				optionOnItemClickListener = new XRecyclerView.OnItemClickListener() {

					@Override
					public void onItemClick(View v, int position) {

						if(tempPlayer != null){
							isFrushByClickOption = true;
						}

						if(mItem.GetType() == 1 || mItem.GetType() ==3){
							for (int i = 0; i < getOptionCount(); i++) {
								if(i == position - 1)
									checkedOption[i] = 1;
								else
									checkedOption[i] = 0;
								notifyItemChanged(i+1,"payload");
							}

							if(((CMExamExerciseFragment)mParent).m_nType == 1 || ((CMExamExerciseFragment)mParent).m_nType == 2) {
								if ((Integer) ((CMExamExerciseFragment)mParent).mButDo.getTag() == 1) {
									((CMExamExerciseFragment)mParent).m_pExamExercise.SetExerciseAnswer(true);
									((CMExamExerciseFragment)mParent).mButDo.performClick();
								}
							}
							else if(((CMExamExerciseFragment)mParent).m_nType == 4){
								((CMExamExerciseFragment)mParent).mButNext.performClick();
							}
						}
						else {
							checkedOption[position - 1] = checkedOption[position - 1] == 0 ? 1 : 0;
							for (int i = 0; i < getItemCount(); i++) {
								if(i != 0){
									notifyItemChanged(i,"payload");
								}
							}
						}
					}
				};

				// Option images get two thirds of what remains after the option tag and padding.
				// For a 1080 px screen with a 120 px tag and 30 px padding: (1080 - 120 - 30) * 2
				// / 3 = 620.
				optionImageMaxWith = (StatusBarUtil.getScreenWidth(context) - context.getResources().getDimensionPixelOffset(R.dimen.li_height_small) - context.getResources().getDimensionPixelOffset(R.dimen.padding_normal)) * 2 / 3;
			}

			@Override
			public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				if (viewType == VIEW_TYPE_QUESTION) {
					final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_examexercisemsg, parent, false);
					return new QuestionHolder(itemView);
				}
				else if (viewType == VIEW_TYPE_OPTION) {
					final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_single_choice, parent, false);
					return new OptionHolder(itemView, optionOnItemClickListener);

				} else if (viewType == VIEW_TYPE_EDIT) {
					final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_edit, parent, false);
					return new EditHolder(itemView);

				} else {
					final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_exam_answer, parent, false);
					return new AnswerHolder(itemView);
				}
			}

			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
				if (holder instanceof QuestionHolder) {
					QuestionHolder questionHoler = (QuestionHolder) holder;
					// The category label is qa_type_list at question type minus 1, so type 1 uses
					// entry 0. Exam modes append the score, drawn lighter and at 12dp.
					String typestring = "[" + types[mItem.GetType() - 1] + "]   ";
					String string = "   (" + mItem.GetValue() + getResources().getString(R.string.credit_value_tag) + ")";
					SpannableString spanStr = new SpannableString(typestring + mItem.GetQuestion() + ((((CMExamExerciseFragment)mParent).m_nType == 4 || ((CMExamExerciseFragment)mParent).m_nType == 5) ? string : ""));
					spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_normal)), 0, typestring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (((CMExamExerciseFragment)mParent).m_nType == 4 || ((CMExamExerciseFragment)mParent).m_nType == 5) {
						spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light)), typestring.length() + mItem.GetQuestion().length(),
								spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanStr.setSpan(new AbsoluteSizeSpan(12, true), typestring.length() + mItem.GetQuestion().length(),
								spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					questionHoler.txtQuestion.setText(spanStr);

					// Image sources are separated by |. The strip is cleared first so rebinding
					// does not add duplicates, and tapping an image opens it in the image viewer.
					String[] lstImages = new String[0];
					if (!TextUtils.isEmpty(mItem.GetImage())) {
						lstImages = mItem.GetImage().split("\\|");
					}
					questionHoler.imageLayout.removeAllViews();
					for (String imgsrc : lstImages) {
						SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.li_exam_image, questionHoler.imageLayout, false);
						view.setAspectRatio(1f);
						ImageRequest request = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(imgsrc))
								.setAutoRotateEnabled(true)
								.setProgressiveRenderingEnabled(true)
								.build();
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setImageRequest(request)
								.setOldController(view.getController())
								.setControllerListener(new MyControllerListener(view, questionImageMaxWith))
								.build();
						view.setController(controller);
						questionHoler.imageLayout.addView(view);
						view.setTag(imgsrc);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String path = (String) v.getTag();
								ImagePagerFragment fragment = ImagePagerFragment.newInstanceReview(path, path);
								((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
							}
						});
					}
					// The video area is 9/16 of CMGlobal.mWidth tall; with integer division, 1080
					// gives 607.
					if (!TextUtils.isEmpty(mItem.GetVideo())) {//视频
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) questionHoler.detailPlayer.getLayoutParams();
						lp.height = CMGlobal.mWidth * 9 / 16;
						questionHoler.detailPlayer.setLayoutParams(lp);
						questionHoler.videolayout.setVisibility(View.VISIBLE);
						initVideoUI(questionHoler.detailPlayer, questionHoler.videostart, mItem.GetVideo(), mItem.GetQuestion(), questionHoler.videolayout);
					} else {
						questionHoler.videolayout.setVisibility(View.GONE);
					}

				} else if (holder instanceof EditHolder) {
					// Only one watcher is kept: the previous one is removed before a new one is
					// added to update the counter and editStr on each change.
					final EditHolder editHolder = (EditHolder) holder;
					if (mTextWatcher != null) {
						editHolder.editAnswer.removeTextChangedListener(mTextWatcher);
					}
					mTextWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence charsequence, int start, int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence charsequence, int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable editable) {
							editHolder.textLength.setText(Html.fromHtml(getString(R.string.content_continue, editable.length(), MAX_LENGTH)));
							editStr = editable.toString();
						}
					};
					editHolder.editAnswer.addTextChangedListener(mTextWatcher);
					// Fills the box only when it is empty, so typed text survives rebinding. Types
					// 3 and 5 show GetMyAnswer, types 1 and 4 show GetAnswer, and type 2 starts
					// empty.
					if(TextUtils.isEmpty(editHolder.editAnswer.getText().toString())){
						if (((CMExamExerciseFragment)mParent).m_nType == 3 || ((CMExamExerciseFragment)mParent).m_nType == 5) {
							editHolder.editAnswer.setText(mItem.GetMyAnswer());
						} else if (((CMExamExerciseFragment)mParent).m_nType == 1 || ((CMExamExerciseFragment)mParent).m_nType == 4) {
							editHolder.editAnswer.setText(mItem.GetAnswer());
						}

					}
					editHolder.editAnswer.setEnabled(!showRightAnswer);
				} else if (holder instanceof OptionHolder) {
					OptionHolder optionHolder = (OptionHolder) holder;
					// Selections are reloaded from the model when missing or sized for another
					// question: types 3 and 5 from GetMyAnswer, the others from GetCheck.
					if(checkedOption == null || checkedOption.length != getOptionCount()){
						initCheckedOption();
					}
					optionHolder.lstitem_tag.setBackgroundResource(mItem.GetType() == 2 ? R.drawable.but_exammcq_fg : R.drawable.but_examsingle_fg);
					TOption item = getOptionItem(position - 1);

					// Letter tag from the row number: row 1 gives A (char 65), row 2 gives B.
					String grade = "" + (char)(position + 64);
					optionHolder.lstitem_tag.setText(grade);
					optionHolder.v.setText(item.GetText());

					String imgsrc = item.GetImage();

					if(TextUtils.isEmpty(imgsrc)){
						optionHolder.imageView.setVisibility(View.GONE);
					}
					else{
						optionHolder.imageView.setVisibility(View.VISIBLE);
						ImageRequest request = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(imgsrc))
								.setAutoRotateEnabled(true)
								.setProgressiveRenderingEnabled(true)
								.build();
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setImageRequest(request)
								.setOldController(optionHolder.imageView.getController())
								.setControllerListener(new MyControllerListener(optionHolder.imageView, optionImageMaxWith))
								.build();
						optionHolder.imageView.setController(controller);
						optionHolder.imageView.setTag(imgsrc);
					}

					optionHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String path = (String) v.getTag();
							ImagePagerFragment fragment = ImagePagerFragment.newInstanceReview(path, path);
							((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
						}
					});

					// Options become unclickable once the answer is shown.
					optionHolder.itemView.setEnabled(!showRightAnswer);

					if(checkedOption.length >= position){
						((CheckableRelativeLayout)optionHolder.itemView).setChecked(checkedOption[position - 1] == 1);
					}
				} else if (holder instanceof AnswerHolder) {
					// Exam view (type 5) uses the stored wrong flag and hides the mark for text
					// questions. Other modes grade on the spot; text answers use exact equality
					// after reloading the item at the model's index.
					AnswerHolder answerHolder = (AnswerHolder) holder;
					if (((CMExamExerciseFragment)mParent).m_nType == 5) {
						boolean isWrong = mItem.GetsWrong();
						answerHolder.answerJudge.setSelected(isWrong);
						answerHolder.answerJudge.setText(mItem.GetsWrong() ? R.string.exam_wrong : R.string.exam_right);
						answerHolder.answerJudge.setVisibility((mItem.GetType() == 4 || mItem.GetType() == 5) ? View.GONE : View.VISIBLE);
					} else {
						if(mItem.GetType() != 5 && mItem.GetType() != 4){
							boolean optionAnswerRight = ((CMExamExerciseFragment)mParent).m_pExamExercise.isOptionAnswerRight();
							answerHolder.answerJudge.setSelected(!optionAnswerRight);
							answerHolder.answerJudge.setText(!optionAnswerRight ? R.string.exam_wrong : R.string.exam_right);
						}
						else {
							int curtIndex = ((CMExamExerciseFragment)mParent).m_pExamExercise.GetCurIndex();
							((CMExamExerciseFragment)mParent).m_pExamExercise.GetQuestionItem(curtIndex, mItem);
							boolean isRight = mItem.GetRightAnswer().equals(mItem.GetAnswer());
							answerHolder.answerJudge.setSelected(!isRight);
							answerHolder.answerJudge.setText(isRight ? R.string.exam_right : R.string.exam_wrong);
						}
					}

					SpannableStringBuilder builder = new SpannableStringBuilder(CMExamExerciseFragment.CMEaxmExerciseInnerFragment.this.getActivity().getString(R.string.rightanswer) + ((CMExamExerciseFragment)mParent).m_pExamExercise.GetRightAnswer());
					// The right-answer colour covers a fixed character range and is applied only
					// when the default locale contains zh. The explanation falls back to justempty
					// when it is empty.
					if (Locale.getDefault().toString().contains("zh")) {
						builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.state_right)), 5, ((CMExamExerciseFragment)mParent).m_pExamExercise.GetRightAnswer().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					answerHolder.rightAnswer.setText(builder);
					String desc = mItem.GetDescription();
					if(TextUtils.isEmpty(desc)){
						desc = getString(R.string.justempty);

					}
					SpannableString descSpan = new SpannableString(getString(R.string.question_description) + desc);
					if (Locale.getDefault().toString().contains("zh")) {
						descSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_dark)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					answerHolder.textDetail.setText(descSpan);
				}
			}

			@Override
			public int getItemCount() {
				if (mItem == null) {
					return 0;
				} else {
					// A text question has 2 rows and a choice question has its option count plus
					// 1; showing the answer adds one. So a 4-option question has 5 rows, or 6
					// after reveal, and a text question has 3 after reveal.
					int count = (mItem.GetType() == 4 || mItem.GetType() == 5) ? 2 : getOptionCount() + 1;
					return showRightAnswer ? count + 1 : count;
				}
			}

			/**
			 * Returns the first chosen index, or -1 when none is chosen. With several chosen, as
			 * in multiple choice, that is the lowest one.
			 */
			public int getCheckedItemPosition() {
				if (checkedOption != null) {
					for (int i = 0; i < checkedOption.length; i++) {
						if (checkedOption[i] == 1) {
							return i;
						}
					}
				}
				return -1;
			}

			public void initCheckedOption(){
				checkedOption = new int[getOptionCount()];
				for (int i = 0; i < getOptionCount(); i++) {
					TOption item = new TOption();
					((CMExamExerciseFragment)mParent).m_pExamExercise.GetItemOption(i, item);

					if (((CMExamExerciseFragment)mParent).m_nType == 3 || ((CMExamExerciseFragment)mParent).m_nType == 5) {
						if (item.GetMyAnswer() == true){
							checkedOption[i] = 1;
						}
						else{
							checkedOption[i] = 0;
						}
					}
					else{
						if(item.GetCheck()){
							checkedOption[i] = 1;
						}
						else{
							checkedOption[i] = 0;
						}
					}
				}
			}

			public int getOptionCount() {
				((CMExamExerciseFragment)mParent).m_pExamExercise.GetItemOptionCount();
				return ((CMExamExerciseFragment)mParent).m_pExamExercise.GetItemOptionCount();
			}

			public TOption getOptionItem(int position) {
				TOption item = new TOption();
				((CMExamExerciseFragment)mParent).m_pExamExercise.GetItemOption(position, item);
				return item;
			}

			/**
			 * With the answer showing, the last row is the answer row, and row 1 is the text box
			 * for types 4 and 5. A revealed text question therefore has the rows question, edit,
			 * answer.
			 */
			@Override
			public int getItemViewType(int position) {
				if (position == 0) {
					return VIEW_TYPE_QUESTION;
				} else if (position == 1) {
					return ((mItem.GetType() == 4 || mItem.GetType() == 5) ? VIEW_TYPE_EDIT : VIEW_TYPE_OPTION);
				} else {
					if (position == getItemCount() - 1 && showRightAnswer) {
						return VIEW_TYPE_ANSWER;
					} else {
						return VIEW_TYPE_OPTION;
					}
				}
			}

			public void onVideoResume() {
				if(tempPlayer == null)
					return;
				tempPlayer.getCurrentPlayer().onVideoResume();
			}

			public void onVideoPause() {
				if(tempPlayer == null)
					return;
				tempPlayer.getCurrentPlayer().onVideoPause();
			}

			/**
			 * Releases every player through the static call, not only this one, and drops the
			 * references.
			 */
			public void onVideoDestroy(){
				if(tempPlayer == null)
					return;
				tempPlayer.getCurrentPlayer();
				GSYBaseVideoPlayer.releaseAllVideos();
				tempPlayer = null;
				tempStartView = null;
			}

			public void onBackFromHOnKey(){
				if(tempPlayer == null)
					return;
				tempPlayer.getCurrentPlayer().getFullscreenButton().performClick();
			}

			/**
			 * Shows the start button again if playback had hidden it, so a page that becomes
			 * current again needs a new tap to play.
			 */
			public void onSelected(){
				if(tempPlayer != null && tempStartView != null){
					if(tempStartView.getVisibility() == View.GONE)
						tempStartView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * Binds the question video: clears this player's cache, releases all videos and sets
			 * the URL. The fullscreen handler is added only while the button is not yet visible,
			 * so it is set once per player. The whole setup is skipped after an option click.
			 */
			private void initVideoUI(final TestVideoLayout player, final ImageView startView, String url, String title, final FrameLayout videoParent) {
				if(isFrushByClickOption)
					return;
				tempPlayer = player;
				tempStartView = startView;
				player.clearCurrentCache();
				TestVideoLayout.releaseAllVideos();

				player.setNeedLockFull(false);
				player.setNeedShowWifiTip(false);
				player.setRotateWithSystem(false);

				player.setTopNone();
				player.setIfCurrentIsFullscreen(false);
				player.setUp(url, false, "");
				final Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
				if (player.getFullscreenButton().getVisibility() != View.VISIBLE) {
					player.getFullscreenButton().setVisibility(View.VISIBLE);
					player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							player.onVideoPause();

							// From landscape: restore portrait, return to full width and 9/16
							// height, move the player from the fullscreen container back to the
							// start of its row, and clear the fullscreen flag. From portrait: the
							// opposite, swapping CMGlobal.mWidth and mHeight for the rotated size
							// and centring the player. The player is paused during the move and
							// resumed after it.
							int ori = mConfiguration.orientation; //获取屏幕方向
							if (ori == Configuration.ORIENTATION_LANDSCAPE) {
								preventBackPress(false);
								//强制为竖屏
								getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
								lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
								lp.height = CMGlobal.mWidth * 9 / 16;
								player.setLayoutParams(lp);
								((CMExamExerciseFragment)mParent).fullvideo.removeView(player);
								((CMExamExerciseFragment)mParent).fullvideo.setVisibility(View.GONE);

								videoParent.addView(player, 0);
								setFullScreen(false);


							} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
								preventBackPress(true);
								//强制为横屏
								getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
								lp.height = CMGlobal.mWidth;
								lp.width = CMGlobal.mHeight;
								lp.gravity = Gravity.CENTER;

								player.setLayoutParams(lp);
								videoParent.removeView(player);

								((CMExamExerciseFragment)mParent).fullvideo.addView(player);
								((CMExamExerciseFragment)mParent).fullvideo.setVisibility(View.VISIBLE);

								setFullScreen(true);

							}
							player.onVideoResume();
						}
					});
				}
				// Playback starts 500 ms after the start button hides.
				startView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startView.setVisibility(View.GONE);
						player.postDelayed(new Runnable() {
							@Override
							public void run() {
								player.startPlayLogic();
							}
						}, 500);
					}
				});
			}
		}

		/**
		 * Sets or clears FLAG_FULLSCREEN on the activity window with bitwise or and and-not,
		 * leaving the other flags unchanged.
		 */
		private void setFullScreen(boolean isFullScren) {
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			if (isFullScren) {
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			getActivity().getWindow().setAttributes(attrs);
		}

		/**
		 * Reaches the outer fragment through getParentFragment, since pages live in its child
		 * fragment manager.
		 */
		public void preventBackPress(boolean isPause) {
			if(this.getParentFragment() instanceof CMExamExerciseFragment)
			((CMExamExerciseFragment)this.getParentFragment()).preventBackPress(isPause);
		}

	}

	/**
	 * Resizes a drawee to fit the loaded image. Width is exam_image_max_height times the aspect
	 * ratio, capped at maxWidth, and height is derived from width. With a 300 px max height and an
	 * 800x400 image (ratio 2), width is 600; with maxWidth 500, width becomes 500 and height 250.
	 */
	public static class MyControllerListener extends BaseControllerListener<ImageInfo> {

		SimpleDraweeView mView = null;
		View resizeView = null;
		int maxWidth;
		public MyControllerListener(SimpleDraweeView v, int maxWidth) {
			mView = v;
			this.maxWidth = maxWidth;
		}


		public MyControllerListener(SimpleDraweeView v, int maxWidth, View resizeView) {
			mView = v;
			this.maxWidth = maxWidth;
			this.resizeView = resizeView;
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
			super.onFinalImageSet(id, imageInfo, anim);
			if (mView == null) {
				return;
			}
			mView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			int width = (int) (mView.getContext().getResources().getDimensionPixelOffset(R.dimen.exam_image_max_height) * mView.getAspectRatio());
			if (width> maxWidth)
				width = maxWidth;
			int height = (int) (width / mView.getAspectRatio());
			lp.width = width;
			lp.height = height;
			// Only the optional resizeView is asked to lay out again.
			if (resizeView != null) {
				resizeView.requestLayout();
			}
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			super.onFailure(id, throwable);
		}

	}

}
