/*
 * Shows the detail page for one survey or evaluation, exercise or exam, and launches the screen
 * that answers it. onActivityCreated reads the arguments and draws the page once with no item. It
 * then asks the matching list class for the item by id, with this fragment as listener.
 * OnUpdateDataFinish takes item 0, stores it in the CMGlobal UI data and calls updateView again to
 * fill the rows, labels and buttons. Child screens started from here report back through
 * onFragmentResult, or set mback so that onResume refreshes counts and exam progress before the
 * page is redrawn.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.text.NumberFormat;

/**
 * Acts as the result listener for child screens it starts through BaseActivity, and as the load
 * listener for CMSurveyList, CMExerciseList and CMExamList.
 */
public class CMSurveyMedelFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener,

		IMCommon.IMUpdateDataListener {

	/**
	 * Its tag holds the number of children the layout had at creation. Rows added at runtime start
	 * at that index and are inflated only while the count still equals the tag.
	 */
	LinearLayout contentLayout = null;// 这个是内容区域
	TextView title = null;
	TextView subject = null;

	TextView needText = null;// 描述界面
	TextView mWrongText = null;// 错误题目的数量
	ImageView mTagImage = null;// 右上角标签图标
	View line = null;// 横线

	/**
	 * button is the main action and its text and click depend on nType. buttonParse is shown only
	 * for a completed exam whose answers may be viewed.
	 */
	private Button button = null, buttonParse;
							// 开始测试、答题
	// button_parse 查看解析
	private int nType = 0;// 类型：1/5 问卷或评估，2 练习，3 考试
	/**
	 * Current question index passed to CMExamExerciseFragment. It is read from exerItem or
	 * examItem in updateView and refreshed from CMGlobal in onResume.
	 */
	private int nIndex = 0;
	/**
	 * Seconds handed to the exam screen: the smaller of the remaining time and the duration times
	 * 60. For example, duration 30 and remaining 1200 give min(1200, 1800) = 1200.
	 */
	private int time = 0;
	/**
	 * On the formevaluation path it is overwritten with mColumnID before loading.
	 */
	private String strId = "";// 这个id是id或者recordid
	/**
	 * Set just before opening an answer screen. onResume reads it once, for types 2 and 3, to
	 * refresh state, then clears it.
	 */
	private boolean mback = false;
	private CMSurveyList mSurveyList = null;
	private CMExamList mExamList = null;
	private CMExerciseList mExerciseList = null;
	TSurveyListItem surveyItem = null;
	TExamListItem examItem = null;
	TExerciseListItem exerItem = null;
	String flag = null;
	/**
	 * Request codes for startDialogFragmentForResult. The challenge exam uses the literal code 2,
	 * which onFragmentResult handles on its own.
	 */
	public final static int SURVEY_REQUEST = 1;
	public final static int EXAM_REQYEST = 3;
	public final static int WRONG_REQUEST = 4;

	private String mColumnID;

	private String mActivityId;

	private String mColumnrecordID;

	private String mCycleID;

	private String mStuID ;
	
	private String trainId;
	
	/**
	 * Exam type that gets a disabled button in updateView instead of a start button.
	 */
	public static final String EXAM_TYPE_PC = "pc";

	/**
	 * Arguments for a plain survey, exercise or exam opened by id, with an optional toolbar title.
	 */
	public static CMSurveyMedelFragment newInstance(int nMode, int nType,
			String id, String topTitle) {
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();

		Bundle args = new Bundle();
		args.putInt("mode", nMode);
		args.putInt("type", nType);
		args.putString("id", id);
		args.putString("topTitle", topTitle);
		f.setArguments(args);
		return f;
	}

	/**
	 * Arguments for a form evaluation. No "id" is stored, so strId starts null and is replaced by
	 * the column id in onActivityCreated.
	 */
	public static CMSurveyMedelFragment newInstance(int nMode, int nType,
			String activutyid ,String columnid,String columnrecordid,String cycleid,String stuid,String topTitle,String flag) {
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();

		Bundle args = new Bundle();
		args.putInt("mode", nMode);
		args.putInt("type", nType);
		args.putString("activityid", activutyid);
		args.putString("columnid", columnid);
		args.putString("columnrecordid", columnrecordid);
		args.putString("cycleid", cycleid);
		args.putString("stuid", stuid);
		args.putString("flag", flag);
		args.putString("topTitle", topTitle);
		f.setArguments(args);
		return f;
	}
	private String currentLevelID;

	/**
	 * Arguments for a challenge exam. No topTitle is stored, so the survey branch falls back to
	 * the default survey title.
	 */
	public static CMSurveyMedelFragment newInstance(int nMode, int nType,
			String id, String currentLevelID,boolean isFromChallenge) {
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();

		Bundle args = new Bundle();
		args.putInt("mode", nMode);
		args.putInt("type", nType);
		args.putString("id", id);
		args.putString("currentLevelID", currentLevelID);
		args.putBoolean("isFromChallenge", isFromChallenge);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Arguments for a survey tied to a training. A non-empty trainId selects the three-argument
	 * GetSurveyById and the trainId variant of CMSurveyFragment.
	 */
	public static CMSurveyMedelFragment newInstance(int nMode, int nType,
			String id, String topTitle,String trainId,String flag) {
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();
		Bundle args = new Bundle();
		args.putInt("mode", nMode);
		args.putInt("type", nType);
		args.putString("id", id);
		args.putString("topTitle", topTitle);
		args.putString("trainId", trainId);
		args.putString("flag", flag);
		f.setArguments(args);
		return f;
	}
	/**
	 * When true, the exam starts with request code 2 and currentLevelID. A successful load then
	 * skips setting the activity result.
	 */
	boolean isFromChallenge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is not attached here. Views are looked up later in onActivityCreated through
		// getView().
		return inflater.inflate(R.layout.ui_my_survey_page, container, false);
	}

	/**
	 * Binds views, reads arguments, draws the empty page and starts the load for the type. Load
	 * results arrive in OnUpdateDataFinish.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		title = (TextView) getView().findViewById(R.id.title);
		subject = (TextView) getView().findViewById(R.id.subject);
		needText = (TextView) getView().findViewById(R.id.need_text);
		contentLayout = ((LinearLayout) getView().findViewById(R.id.content));
		// Records the baseline child count before any runtime rows exist, so updateView can tell
		// whether rows were already inflated.
		contentLayout.setTag(contentLayout.getChildCount());
		// 沉浸式处理
		getView().findViewById(R.id.topLayout).setPadding(0,
				StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);

		button = (Button) getView().findViewById(R.id.button);
		buttonParse = (Button) getView().findViewById(R.id.button_parse);
		// The parse button starts hidden. updateView reveals it only for a completed exam whose
		// answers may be viewed.
		buttonParse.setVisibility(View.GONE);
		buttonParse.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				// Opens the answer-view screen in mode 5 with -1 as the time value, replacing the
				// back stack. Nothing happens while the exam does not allow viewing answers.
				if (examItem.GetViewAnswer()) {
				mback = true;
				CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(5, strId,
						examItem.GetTitle(), nIndex, -1,false);

				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(f);
				}
			}
		});
		mTagImage = (ImageView) getView().findViewById(R.id.imageTag);
		mTagImage.setVisibility(View.GONE);
		line = (View) getView().findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		// Each factory stores a different set of keys. Missing strings read as null, except
		// trainId, currentLevelID and flag, which default to empty.
		nType = getArguments().getInt("type");
		strId = getArguments().getString("id");
		mActivityId = getArguments().getString("activityid");
		mColumnID = getArguments().getString("columnid");
		mColumnrecordID = getArguments().getString("columnrecordid");
		mCycleID = getArguments().getString("cycleid");
		mStuID = getArguments().getString("stuid");
		trainId = getArguments().getString("trainId", "");
		currentLevelID = getArguments().getString("currentLevelID", "");

		flag = getArguments().getString("flag", "");
		isFromChallenge = getArguments().getBoolean("isFromChallenge", false);
		// Every item is still null here, so updateView sets only the title, menu and hidden
		// widgets and returns before touching any row.
		updateView();

		if (nType == 1 || nType==5) {
			
			mSurveyList = new CMSurveyList(this);

			// An empty flag becomes "survey". "formevaluation" loads by record, activity and
			// column id and returns at once, so startWait is not called on that path.
			if(android.text.TextUtils.isEmpty(flag)){
				flag = "survey";
			}else if(flag.equals("formevaluation")){
				strId=mColumnID;
				mSurveyList.GetFromSurveyById(mColumnrecordID, mActivityId,strId,flag);
				return;
			}
			// Chooses the GetSurveyById overload by whether a training id was passed.
			if(TextUtils.isEmpty(trainId)) {
				mSurveyList.GetSurveyById(strId, flag);
			}else {
				mSurveyList.GetSurveyById(strId, trainId, flag);
			}
			
		} else if (nType == 2) {
			// 练习
			mExerciseList = new CMExerciseList();
			mExerciseList.SetListener(this);
			mExerciseList.GetExerciseById(strId);
		} else if (nType == 3) {
			mExamList = new CMExamList();
			mExamList.SetListener(this);
			mExamList.GetExamById(strId);
		}

		// Reached for every type except formevaluation. The wait indicator is cancelled in
		// OnUpdateDataFinish.
		startWait();

	}

	/**
	 * Redraws the page from whichever item matches nType. It is called before data arrives, after
	 * each load, and after exam results. Both buttons are hidden first and each branch reveals
	 * what applies. The click listener is replaced on each call, and it reads the fields at click
	 * time.
	 */
	private void updateView() {
		// Resetting visibility here stops a button shown by an earlier call from staying visible
		// when the new state does not want it.
		button.setVisibility(View.GONE);
		buttonParse.setVisibility(View.GONE);
		CMExercise exercise = new CMExercise();
		// 已经开始测试、练习、问卷调查 ，详情界面状态一
		if (nType == 1 || nType==5) {
			String topTitle = getArguments().getString("topTitle");
 			if (topTitle != null && topTitle.length() > 0) {
				setTitle(topTitle);
			} else {
				setTitle(R.string.survey);
			}
			setMenu(0);

			// Before the load completes only the title and an empty menu are set.
			if (surveyItem == null) {
				return;
			}

			title.setText(surveyItem.GetTitle());

			// A null or empty subject hides the subject line.
			if (surveyItem.GetSubject() == null || "".equals(surveyItem.GetSubject())) {
				subject.setVisibility(View.GONE);
			} else {
				subject.setText(surveyItem.GetSubject());
			}
			String need = getString(R.string.survey_detail1,
					surveyItem.GetQuestioncount(),
					surveyItem.GetCompletecount());
			needText.setText(Html.fromHtml(need));
			
			// The integral rule tag shows only when GetShowExcitation is positive. Its click
			// passes "evaluation" for type 5 and "survey" otherwise, and does nothing while strId
			// is empty.
			getView().findViewById(R.id.integralRuleTag).setVisibility(surveyItem.GetShowExcitation()>0?View.VISIBLE:View.GONE);
			getView().findViewById(R.id.integralRuleTag).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(strId))return;
					showIntegralRule(nType==5?"evaluation":"survey",strId);			
				}
			});
			
			TypedArray itemNames;
			int id = R.array.survey_detail;
			// A completed survey uses the success row set. Its button opens the analysis only when
			// GetAnalyze is non-empty, and stays hidden otherwise. An incomplete survey shows the
			// start button.
			if (surveyItem.GetIscomplete()) {// 已完成
				id = R.array.survey_detail_success;
				if (!TextUtils.isEmpty(surveyItem.GetAnalyze())) {
					button.setEnabled(true);
					String title = getString(R.string.anaylay_complete,getString(nType==5?R.string.appEvaluation:R.string.appSurvey));
					button.setText(title);
					button.setVisibility(View.VISIBLE);
				} else {
					button.setEnabled(false);
					button.setText(getString(R.string.anaylay_complete_survey_noallow));
					button.setVisibility(View.GONE);
				}

			} else { // 未完成
				button.setEnabled(true);
				button.setText(getString(R.string.startsurvey));
				button.setVisibility(View.VISIBLE);
			}
			// Each array entry is a string resource id. Each inflated row is tagged with it, and
			// the switch below uses that tag to decide what the second child shows.
			itemNames = this.getResources().obtainTypedArray(id);
			// Rows come from the array chosen on the first call that reaches here. Later calls
			// find the count changed and only refill the existing rows.
			if ((Integer) contentLayout.getTag() == contentLayout.getChildCount()) {
				for (int k = 0; k < itemNames.length(); k++) {
					LayoutInflater vi = LayoutInflater.from(getActivity());
					View v = vi.inflate(R.layout.li_survey_msg, contentLayout,
							false);
					v.setTag(itemNames.getResourceId(k, 0));
					contentLayout.addView(v);
				}
			}
			itemNames.recycle();

			// Refills rows from the baseline index onward. The first child of each row gets the
			// row's label and the second child its value.
			for (int k = (Integer) contentLayout.getTag(); k < contentLayout
					.getChildCount(); k++) {

				LinearLayout subItem = (LinearLayout) contentLayout
						.getChildAt(k);
				int subId = (Integer) subItem.getTag();

				TextView subTitle = (TextView) subItem.getChildAt(0);
				subTitle.setText(subId);
				switch (subId) {
				// 提问
				case R.string.description1:
					TextView tv_desc = (TextView) subItem.getChildAt(1);
					String desc = surveyItem.GetDesc();
					if (desc == null || desc.equals("")) {
						desc = getString(R.string.justempty);
					}
					tv_desc.setText(desc);
					break;
				case R.string.complite_time1:
					TextView tv_completetime = (TextView) subItem.getChildAt(1);
					tv_completetime.setText(surveyItem.GetCompletetime());
					break;
				// The expiry row sets its label again explicitly and shows the empty placeholder
				// when no expiry date is given.
				case R.string.survey_stop_date:
					String expidtime=surveyItem.GetExpiredate();
					TextView tv_expiredate = (TextView) subItem.getChildAt(0);
					((TextView) (tv_expiredate)).setText(getString(R.string.survey_stop_date));
					TextView tv_expiredate1 = (TextView) subItem.getChildAt(1);
					if (expidtime == null ||expidtime.equals("")) {
						expidtime = getString(R.string.justempty);
					}
					tv_expiredate1.setText(expidtime);
					break;
				}
			}

		} else if (nType == 2) {
			// 完整的练习界面 ，错误，已答数量查看模式
			subject.setVisibility(View.GONE);
			mWrongText = (TextView) getView().findViewById(R.id.wrongtext);
			setTitle(R.string.survey);
			getView().findViewById(R.id.integralRuleTag).setVisibility(View.GONE);
			// Until exerItem is loaded the rule tag stays hidden and only the title is set.
			if (exerItem == null) {
				return;
			}
			getView().findViewById(R.id.integralRuleTag).setVisibility(exerItem.GetShowExcitation()>0?View.VISIBLE:View.GONE);
			getView().findViewById(R.id.integralRuleTag).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(strId))return;
					showIntegralRule("exercise",strId); 
				}
			});
			// The saved question index is carried into every exercise screen opened from this
			// page.
			nIndex = exerItem.GetCurIndex();

			button.setVisibility(View.VISIBLE);

			// The wrong-answer count comes from CMExercise by exercise id. A non-zero count shows
			// the badge and a menu that opens wrong-question review in mode 2 for WRONG_REQUEST.
			int nWrong = exercise.GetWrongCountExcise(strId);
			if (nWrong == 0) {
				mWrongText.setVisibility(View.GONE);
			} else {
				setMenu(R.menu.menu_execise_wrong);
				setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mback = true;
						CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(2,
								strId, exerItem.GetTitle(), nIndex, 0,false);

					    ((BaseActivity) getActivity())
				                .startDialogFragmentForResult(f, WRONG_REQUEST,
				                	CMSurveyMedelFragment.this);

					    return true;
					}
				});
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(nWrong));
			}
			title.setText(exerItem.GetTitle());
			int doneCount = exerItem.GetCompleteCount();
			String doneText = String.format(
					getString(R.string.exam_exercise_detail), doneCount,
					exerItem.GetQuestioncount());
			String rightText = "";
			// The accuracy is the right count divided by done count, shown as a percentage with at
			// least one decimal. For example, 7 right of 8 done gives 0.875, formatted as 87.5% in
			// a locale like English. With none done, 0.0% is used and no division happens.
			if (doneCount != 0) {
				double correct = exercise.GetRightCountExcise(strId);
				double total = doneCount;
				NumberFormat nt = NumberFormat.getPercentInstance();
				nt.setMinimumFractionDigits(1);
				rightText = getString(R.string.exciseright,
						nt.format(correct * 1.0 / total * 1.0));
			} else {
				rightText = getString(R.string.exciseright, "0.0%");
			}
			doneText = doneText + "，" + rightText;
			needText.setText(Html.fromHtml(doneText));
			TypedArray itemNames = getResources().obtainTypedArray(
					R.array.exer_detail);

			// Same one-time row inflation as the survey branch, using the exercise row set.
			if ((Integer) contentLayout.getTag() == contentLayout.getChildCount()) {

				for (int k = 0; k < itemNames.length(); k++) {
					LayoutInflater vi = LayoutInflater.from(getActivity());
					View v = vi.inflate(R.layout.li_survey_msg, contentLayout,
							false);
					v.setTag(itemNames.getResourceId(k, 0));
					contentLayout.addView(v);
				}

			}
			itemNames.recycle();

			for (int k = (Integer) contentLayout.getTag(); k < contentLayout
					.getChildCount(); k++) {

				LinearLayout subItem = (LinearLayout) contentLayout
						.getChildAt(k);
				int subId = (Integer) subItem.getTag();

				TextView tv_title = (TextView) subItem.getChildAt(0);
				tv_title.setText(subId);

				switch (subId) {

				case R.string.publishdate:
					TextView tv_pubdate = (TextView) subItem.getChildAt(1);
					tv_pubdate.setText(exerItem.GetPubdate());
					break;

				case R.string.description1:
					TextView tv_desc = (TextView) subItem.getChildAt(1);
					String desc = exerItem.GetDesc();
					if (desc == null || desc.length() == 0)
						desc = getString(R.string.justempty);
					tv_desc.setText(desc);
					break;
				case R.string.surveycategory:
					TextView tv_category = (TextView) subItem.getChildAt(1);
					String category = exerItem.GetCategory();
					if (category == null || category.length() == 0)
						category = getString(R.string.justempty);
					tv_category.setText(category);
					break;
				}
			}

			if (doneCount == 0) {
				button.setText(getString(R.string.startexcise));
			} else {
				button.setText(getString(R.string.startexciseagain));
			}

		}
		// 考试
		else if (nType == 3) {
			// The exam branch hides the subject and starts with an empty menu. A rank menu is
			// added later only when a rank URL exists.
			subject.setVisibility(View.GONE);
			setTitle(R.string.survey);
			setMenu(0);

			if (examItem == null) {
				return;
			}
			getView().findViewById(R.id.integralRuleTag).setVisibility(examItem.GetShowExcitation()>0?View.VISIBLE:View.GONE);
			nIndex = examItem.GetCurrIndex();
			
			getView().findViewById(R.id.integralRuleTag).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(strId))return;
					showIntegralRule("exam",strId); 
				}
			});
			
			// Opening the rank list needs both the exam id and its title.
			String rankUrl = examItem.GetRankurl();
			// 考试排名
			if (TextUtils.isEmpty(rankUrl)) {
				setMenu(0);
			} else {
				setMenu(R.menu.menu_rank_new);
				setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						CMExamRankListFragment f = CMExamRankListFragment.newInstance(strId,examItem.GetTitle());
						((BaseActivity)getActivity()).PushFragmentToDetails(f);
						return true;
					}
				});
			}

 			title.setText(examItem.GetTitle());
 			
			// 考试操作按钮
			button.setVisibility(View.GONE);
			mTagImage.setVisibility(View.GONE);

			
			// The test score must be numeric text, or Float.parseFloat throws
			// NumberFormatException. The value -1 marks a result still being graded: it shows the
			// correcting tag and *** as the score.
			float mark = Float.parseFloat(examItem.GetTestscores());
			int examAgain = examItem.GetEnableExam() ;// 0可再考一次 1不可再考
			// A start or continue button appears only when retaking is enabled, the score is
			// between 0 and the pass mark, and the attempt count is below the total. For example,
			// score 45, pass mark 60, attempt 1 of 3 qualifies; score 60 or attempt 3 of 3 leaves
			// the button hidden.
			if(examAgain == 0) {
				// 需要考试，与及格分数比较
				if(mark >= 0 && mark < Float.parseFloat(examItem.GetPassmark())){
					if(examItem.GetCurrNumber() < examItem.GetTotalNumber()) {
						// 可继续考试
						// 再考一次
						SpannableStringBuilder ssbMore = null;
						// The small retake line appears only after at least one attempt and when
						// no attempt is in progress. The remaining time is then not below the full
						// duration, and the text shows the attempts left.
						if(examItem.GetCurrNumber() != 0 && examItem.GetRemainTime() >= (examItem.GetDuration() * 60)) {
							ssbMore = new SpannableStringBuilder(getString(R.string.exam_again_info,examItem.GetTotalNumber() - examItem.GetCurrNumber()));
						} else {
							ssbMore = new SpannableStringBuilder(" ");
						}
						ssbMore.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_small_less)), 0, ssbMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 考试按钮
						SpannableStringBuilder ssb = null;
						// 继续考试
						if(examItem.GetRemainTime() < (examItem.GetDuration() * 60)) {
							// A remaining time below the full duration means an attempt was
							// paused, so the label reads continue and the retake line is blanked.
							ssb = new SpannableStringBuilder(getString(R.string.continueexam) + " ");
							ssbMore = new SpannableStringBuilder(" ");
						} else {
							// 开始考试
							ssb = new SpannableStringBuilder(getString(R.string.startexam) + " ");
						}
						ssb.append(ssbMore);
						
						button.setText(ssb);
						button.setEnabled(true);
						button.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// 不再需要考试
				if(examItem.GetIsCompleted() != true) {
					button.setEnabled(false);
					button.setText(getString(R.string.exam_end));
					button.setVisibility(View.VISIBLE);
				}
			}
			
			// Completed exams get a corner tag: correcting for -1, pass when the score reaches the
			// pass mark, not-pass otherwise.
			if(examItem.GetIsCompleted() == true) {
				mTagImage.setVisibility(View.VISIBLE);
				if (mark == -1) {
					mTagImage.setImageResource(R.drawable.ic_exam_tag_correcting);
				} else {
					if (mark >= Float.parseFloat(examItem.GetPassmark())) {
						// 及格标签
						mTagImage.setImageResource(R.drawable.ic_exam_tag_pass);
					} else {
						// 不及格标签
						mTagImage.setImageResource(R.drawable.ic_exam_tag_notpass);
					}
				}
			}
			// pc考试按钮设置
			if(examItem.GetExamType().equals(EXAM_TYPE_PC)) {
				// The pc type overrides any state set above with a disabled button. When retaking
				// is off and answers may be viewed, its text changes to the view label.
				button.setVisibility(View.VISIBLE);
				button.setEnabled(false);
				button.setText(getString(R.string.exam_pc));
				if(examAgain == 1 && examItem.GetViewAnswer()) {
					button.setVisibility(View.VISIBLE);
					button.setEnabled(false);
					button.setText(R.string.exam_pc_view);
				}
			}
			
			// When both buttons show, the parse button sits directly under the main one. Otherwise
			// it gets the dimen20 top margin.
			if(examItem.GetIsCompleted() && examItem.GetViewAnswer()) {
				buttonParse.setVisibility(View.VISIBLE);
				buttonParse.setEnabled(true);
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) buttonParse.getLayoutParams();
				mp.topMargin = button.getVisibility() == View.VISIBLE ?
						0: getResources().getDimensionPixelOffset(R.dimen.dimen20);
			}
			// 剩余时间
			time = examItem.GetRemainTime() < ((examItem.GetDuration()) * 60) 
					? examItem.GetRemainTime() : (examItem.GetDuration()) * 60;

			int itemId =R.array.exam_detail2;
			String exam_notes = getString(R.string.exam_notes_content);
			
			String examDetail = null;
			// 完成时间
			String completetime = null;
			
			// A completed exam shows its score and completion time, with the just-now text when
			// the time is empty. An incomplete exam shows how many times the user has completed
			// it.
			if (examItem.GetIsCompleted()) {

				if(examItem.GetCompletetime().equals("")){
					completetime=getString(R.string.exam_examlist_detail3,getString(R.string.examjustnow));
				}else{
					completetime=getString(R.string.exam_examlist_detail3,examItem.GetCompletetime());
				}
				
				if(mark == -1){
					examDetail = getString(R.string.exam_examlist_detail2,"***")+completetime;
				}else{
					examDetail = getString(R.string.exam_examlist_detail2,String.valueOf(mark))+completetime;
				}
				
			} else {
				// 未完成
				examDetail = getString(R.string.exam_detail,
						examItem.GetUsercompletecount());
			}
			needText.setText(Html.fromHtml(examDetail));
 			needText.setVisibility(View.VISIBLE);

			String category = examItem.GetCategory();
			if (category == null || category.length() == 0)
				category = getString(R.string.justempty);

			// Exams with GetCutScreen false use the exam_detail rows. All others use exam_detail2.
			if(!examItem.GetCutScreen()){
				itemId = R.array.exam_detail;
			}
			TypedArray itemNames = getResources().obtainTypedArray(itemId);
			if ((Integer) contentLayout.getTag() == contentLayout.getChildCount()) {
				for (int k = 0; k < itemNames.length(); k++) {
					LayoutInflater vi = LayoutInflater.from(getActivity());
					View v = vi.inflate(R.layout.li_survey_msg, contentLayout,
							false);
					v.setTag(itemNames.getResourceId(k, 0));
					contentLayout.addView(v);
				}

			}
			itemNames.recycle();

			for (int k = (Integer) contentLayout.getTag(); k < contentLayout
					.getChildCount(); k++) {

				LinearLayout subItem = (LinearLayout) contentLayout
						.getChildAt(k);
				int subId = (Integer) subItem.getTag();

				TextView tv_title = (TextView) subItem.getChildAt(0);
				tv_title.setText(subId);

				switch (subId) {
				
				case R.string.description1:
					TextView tv_desc = (TextView) subItem.getChildAt(1);
					String desc = examItem.GetDesc();
					if (desc == null || desc.length() == 0)
						desc = getString(R.string.justempty);
					tv_desc.setText(desc);
					break;
				case R.string.totalcredit:
					TextView text_total = (TextView) subItem.getChildAt(1);
					text_total.setText("" + examItem.GetFullmark());
					break;
				case R.string.passcredit:
					TextView text_pass = (TextView) subItem.getChildAt(1);
					text_pass.setText(examItem.GetPassmark() + "");
					break;
				case R.string.titletotal:
					TextView text_count = (TextView) subItem.getChildAt(1);
					text_count.setText("" + examItem.GetQuestioncount());
					break;
				case R.string.publishdate:
					TextView tv_pubdate = (TextView) subItem.getChildAt(1);
					tv_pubdate.setText(examItem.GetPubdate());
					break;
				case R.string.survey_start_date:
					TextView tv_sttarttime = (TextView) subItem.getChildAt(1);
					tv_sttarttime.setText(examItem.GetTimes());
					break;
				case R.string.timelong1:
					TextView text_time = (TextView) subItem.getChildAt(1);
					// A duration of -1 shows the unlimited text instead of minutes.
					int duration = examItem.GetDuration();
					if (duration == -1)
						text_time.setText(getString(R.string.maxtime));
					else
						text_time.setText(duration + getString(R.string.time_m));
					break;
				case R.string.creditrule:
					TextView text_creditrule = (TextView) subItem.getChildAt(1);
					// Each slash in the credit rule becomes a line break. An empty rule shows the
					// empty placeholder.
					String ruletext = examItem.GetCreditRule()
							.replaceAll("/", "\n");
					if (ruletext == null || ruletext.length() == 0)
						ruletext = getString(R.string.justempty);
					text_creditrule.setText(ruletext);
					break;
				case R.string.exam_notes:
					TextView text_notes = (TextView) subItem
							.getChildAt(1);
					text_notes.setText(exam_notes);
					break;
				}

			}

		}
		// The main button routes by nType. The survey branch distinguishes formevaluation,
		// completed surveys with analysis, and new answers. Exercises always open the practice
		// screen. Exams recheck the same retake conditions used to show the button.
		button.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				if (nType == 1 || nType==5) {
					
					// A form evaluation opens CMSurveyFragment with the activity, column, cycle,
					// record and student ids, and its result comes back as SURVEY_REQUEST.
					if(flag.equals("formevaluation")){
						CMSurveyFragment f = CMSurveyFragment.newInstance(mActivityId, mColumnID, mCycleID,
								mColumnrecordID, mStuID, surveyItem.GetTitle(),"",flag);
	
						((BaseActivity) getActivity())
				                .startDialogFragmentForResult(f, SURVEY_REQUEST,
				                	CMSurveyMedelFragment.this);
					}else{
					
					// A completed survey opens its analysis page through a URL formatted by
					// CMGeneral. With no analysis the click does nothing.
					if (surveyItem != null&& surveyItem.GetIscomplete() == true) {
						if(surveyItem.GetAnalyze()==null||surveyItem.GetAnalyze().equals("")){
							return;
						}
						CMGeneral general = new CMGeneral();
						CMWmlMycenterFragment form = CMWmlMycenterFragment.newInstance(general
								.FormatUrlBySID(surveyItem.GetAnalyze()));

						((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(form);

					} else {
							
					    // An empty trainId uses the level and challenge variant, and otherwise the
					    // training variant. Both report back as SURVEY_REQUEST.
					    CMSurveyFragment f = TextUtils.isEmpty(trainId)?CMSurveyFragment.newInstance(strId,
								currentLevelID, surveyItem.GetTitle(), isFromChallenge, flag)
								:CMSurveyFragment.newInstance(strId,surveyItem.GetTitle(), trainId,flag);

					    ((BaseActivity) getActivity())
				                .startDialogFragmentForResult(f, SURVEY_REQUEST,
				                	CMSurveyMedelFragment.this);
					}
				}
				} else if (nType == 2) {
					
 					mback = true;
 					CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(1, strId,
							exerItem.GetTitle(), nIndex, 0,false);

					((BaseActivity) getActivity()).PushFragmentToDetails(f);

					
				} else if (nType == 3) {
					
				    // Recomputed from the item at click time, so the click agrees with the
				    // visibility rules in updateView.
				    int preExamAgain = examItem.GetEnableExam() ;// 0可再考一次 1不可再考

					float mark = Float.parseFloat(examItem.GetTestscores());
					
					if (preExamAgain == 0) {
						// 需要考试，且可继续考试
						if (mark >= 0 && mark < Float.parseFloat(examItem.GetPassmark())
								&& examItem.GetCurrNumber() < examItem
										.GetTotalNumber()) {
							
							CMGeneral general = new CMGeneral();
							// An offline check runs before any exam screen opens. When offline,
							// the user sees a network error toast and nothing opens.
							if(general.IsOffline()){
								toastShow(R.string.networkerr);
								return;
							}
							
							// mback is set first so that onResume refreshes progress when the exam
							// screen closes.
							mback = true;
							// 可以考试，进入考试界面
							if(isFromChallenge){
								CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(4,
										strId, currentLevelID, examItem.GetTitle(), 0, true
										,examItem.GetCutScreen());

								((BaseActivity) getActivity())
					                .startDialogFragmentForResult(f, 2, CMSurveyMedelFragment.this);
							}else{
								CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(4,
										strId, examItem.GetTitle(), nIndex, time,examItem.GetCutScreen());

								((BaseActivity) getActivity())
				                .startDialogFragmentForResult(f, EXAM_REQYEST, CMSurveyMedelFragment.this);
							}
						}
					} else {
						if (examItem.GetViewAnswer()) {
							mback = true;
							// 进入测试查看答案状态
							CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(5,
									strId, examItem.GetTitle(), nIndex, -1,false);

							((BaseActivity) getActivity()).
								                PushFragmentToDetailsWithPopAll(f);
						}

					}

				}
			}
		});

	}

	/**
	 * Refreshes state after an answer screen closes, but only when mback was set. Exercises reload
	 * counts and labels, and exams take index and remaining time from CMGlobal.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Expects exerItem to be loaded, since mback is set only by clicks made after data
		// arrived.
		if (mback && nType == 2) {
			CMGlobal cmGlobal = CMGlobal.getInstance();
			mback = false;
			int count = exerItem.GetQuestioncount();
			// 更新exerItem
			CMExerciseList exercisesList = cmGlobal.mExamExeciseUIData.exexiselist;
			if (exercisesList == null) {
				exercisesList = new CMExerciseList();
			}
			exercisesList.Refresh(exerItem);

			// Index, wrong count, menu, button text and accuracy line are all recomputed, because
			// the practice screen may have changed every one of them.
			nIndex = exerItem.GetCurIndex();
			CMExercise exercise = new CMExercise();
			int nWrong = exercise.GetWrongCountExcise(strId);
			// 错误数量的更新
			if (nWrong == 0) {
				setMenu(0);
				mWrongText.setVisibility(View.GONE);
			} else {
				setMenu(R.menu.menu_execise_wrong);
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(nWrong));
				setMenu(R.menu.menu_execise_wrong);
				setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mback = true;
 						CMExamExerciseFragment f = CMExamExerciseFragment.newInstance(2,strId, exerItem.GetTitle(), nIndex, 0,false);

					    ((BaseActivity) getActivity())
				                .startDialogFragmentForResult(f, WRONG_REQUEST,
				                	CMSurveyMedelFragment.this);

					    return true;
					}
				});
			}
			// 按钮的文字
			int doneCount = exerItem.GetCompleteCount();
			if (doneCount > 0) {
				button.setText(getString(R.string.startexciseagain));
			} else {
				button.setText(getString(R.string.startexcise));
			}
			// 做题标题的更新
			String doneText = String.format(
					getString(R.string.exam_exercise_detail), doneCount, count);
			String rightText = "";
			if (doneCount != 0) {
				double correct = exercise.GetRightCountExcise(strId);
				double total = doneCount;
				NumberFormat nt = NumberFormat.getPercentInstance();
				nt.setMinimumFractionDigits(1);
				rightText = getString(R.string.exciseright,
						nt.format(correct * 1.0 / total * 1.0));
			} else {
				rightText = getString(R.string.exciseright, "0.0%");
			}
			doneText = doneText + "，" + rightText;
			needText.setText(Html.fromHtml(doneText));
		}
		// 显示呈现考试信息并更新Item
		if(nType == 3) {
			if (mback) {
				mback = false;
				CMGlobal cmGlobal = CMGlobal.getInstance();
				mExamList = new CMExamList();
				mExamList.SetListener(this);
				// 这里是更新状态
				if (examItem.GetCurrNumber() == 0) {
					// With no finished attempt, the paused index and remaining time from CMGlobal
					// are written into the item and saved through Update. The next start then
					// resumes at that question with that time.
					button.setText(getString(R.string.continueexam));
					// 从CMGlobal类中取得剩余信息
					int ncurcount = cmGlobal.mExamExeciseUIData.examcount;
					int lastTime = cmGlobal.mExamExeciseUIData.examduration;
					examItem.SetCurrIndex(ncurcount);
					examItem.SetRemainTime(lastTime);
					
					//记录当前题号，暂停后再开始,重新到当前题
					mExamList.Update(examItem);
					nIndex = examItem.GetCurrIndex();
					time = examItem.GetRemainTime();

				}else{
					// Otherwise only the question index is taken over from CMGlobal.
					int ncurcount = cmGlobal.mExamExeciseUIData.examcount;
					examItem.SetCurrIndex(ncurcount);
					nIndex = examItem.GetCurrIndex();
				}
				// Redraws with the updated item. If the exam is now completed, the full record is
				// reloaded, and the wait starts only when GetExamById reports that a request was
				// made.
				updateView();
				//  更新完整信息
				if(examItem.GetIsCompleted()){
					if(mExamList.GetExamById(strId)){
						startWait();
					}
				}

			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	/**
	 * Handles results from the answer screens. The WRONG_REQUEST branch at the end runs for any
	 * result code.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {

		// A finished survey passes RESULT_OK up to the activity and closes this page.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SURVEY_REQUEST) {
				// 问卷调查完成后，直接返回到前一个界面

				((BaseActivity) getActivity())
				.setFragmentResult(Activity.RESULT_OK);
				finish();
			}
			else if (requestCode == EXAM_REQYEST) {
				
				// Cleared so that onResume does not also apply the paused-exam update after a
				// completed exam.
				mback = false;
 
				CMGlobal cmGlobal = CMGlobal.getInstance();

				new CMExamList();
				CMExamList alllist = cmGlobal.mExamExeciseUIData.examelist;

				// Marks the attempt finished locally until the reload arrives. The completion
				// count and attempt number go up, the index resets to 0, and the remaining time is
				// set to the full duration.
				int completecount = examItem.GetUsercompletecount();
				examItem.SetUsercompletecount(completecount + 1);
				// A score of -1 makes updateView show the correcting tag and *** until the server
				// returns a real score.
				examItem.SetTestscores("-1");
				examItem.SetRemainTime(examItem.GetDuration() * 60);
				examItem.SetCurrIndex(0);
				examItem.SetCurrNumber(examItem.GetCurrNumber()+1);
				examItem.SetIsCompleted(true);

				// The shared list is set in OnUpdateDataFinish on the first exam load, so it holds
				// this exam's entry by now.
				alllist.Update(examItem);
				int remainNum = examItem.GetCurrNumber();

				mExamList = new CMExamList();
				mExamList.SetListener(this);
				updateView();
				// A fresh list object requests the exam again. Its result replaces examItem
				// through OnUpdateDataFinish.
				if(mExamList.GetExamById(strId)){
					startWait();
				}	
			} else if(requestCode == 2){
				// A challenge exam reports success to the activity and then closes. A
				// non-challenge result with code 2 only closes.
				if(isFromChallenge){
					((BaseActivity) getActivity()).setResult(Activity.RESULT_OK);
				}
				finish();
			}
		} else if(resultCode==CMExamExerciseFragment.RESULT_DOREFRESH) {
			((BaseActivity) getActivity()).setResult(CMExamExerciseFragment.RESULT_DOREFRESH);
			// A refresh request from the exam screen is forwarded to the activity before closing,
			// so the caller reloads.
			finish();
		}
		
		// After wrong-question review, the badge and menu are rebuilt from the current wrong count
		// whatever the result code.
		if (requestCode == WRONG_REQUEST) {
			mback = false;
			CMExercise exercise = new CMExercise();
			int nWrong = exercise.GetWrongCountExcise(strId);
			// 错误数量
			if (nWrong == 0) {
				mWrongText.setVisibility(View.GONE);
				setMenu(0);
			} else {
				setMenu(R.menu.menu_execise_wrong);
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(nWrong));
			}

		}

	}

	/**
	 * Called by whichever list was started. Code 0 means the first item is ready. A few codes show
	 * a blocking dialog, and any other code goes to showCallbackMsg.
	 */
	@Override
	public void OnUpdateDataFinish(int code) {
		cancelWait();
		
		// The wait is cancelled first, and then nothing more is done when the view is already
		// gone.
		if (getView() == null)
			return;
		// The type label fills the error dialogs. Types 1 and 5 use the evaluation label only when
		// the flag is exactly "evaluation".
		int resid = R.string.nopowerdefault;
		if(nType == 1 || nType==5){
			resid = flag.equals("evaluation")?R.string.appEvaluation:R.string.appSurvey;
		}
		else if(nType==2){
			resid = R.string.exercisecategory;
		}
		else if(nType==3){
			resid = R.string.appExam;
		}
		final String model = getResources().getString(resid);
		if (code == 0) {
			
			if(nType == 1 || nType==5){
				// Only the first item of the loaded list is used. It is also published to CMGlobal
				// for the answer screens.
				surveyItem = mSurveyList.get(0);
				CMGlobal cmGlobal = CMGlobal.getInstance();
				cmGlobal.mExamExeciseUIData.surveyitem = surveyItem;
			}else if(nType == 2){
				exerItem = mExerciseList.get(0);
				CMGlobal cmGlobal = CMGlobal.getInstance();
				cmGlobal.mExamExeciseUIData.exciseitem = exerItem;
				cmGlobal.mExamExeciseUIData.exexiselist = mExerciseList;
				
			}else if(nType == 3){
				examItem = mExamList.get(0);
				CMGlobal cmGlobal = CMGlobal.getInstance();
				cmGlobal.mExamExeciseUIData.examitem = examItem;
				// The shared exam list is created only once. Later loads update the existing entry
				// instead of replacing the list.
				if(cmGlobal.mExamExeciseUIData.examelist == null){
					cmGlobal.mExamExeciseUIData.examelist = mExamList;
				}
				
				// Outside a challenge the activity result carries whether the exam is completed,
				// so the caller can update its own list.
				if(!isFromChallenge) {
					Intent data = new Intent();
					data.putExtra("iscompleted", examItem.GetIsCompleted());
					((BaseActivity) getActivity()).setResult(Activity.RESULT_OK, data);
				}
				// Keeps the shared list entry equal to the freshly loaded item.
				cmGlobal.mExamExeciseUIData.examelist.Update(examItem);
			}
			
			updateView();		
		} 
		else if (code == -44) {
			// This and the three branches below show a non-cancellable dialog with its own message
			// resource and the type label. Pressing OK closes the page.
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(getResources().getString(R.string.noresourcebyflag , model))
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
			return;
		} else if (code == -17) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(getResources().getString(R.string.nopowerbyflag , model))
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
			return;
		} else if (code == -30) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(getResources().getString(R.string.nostartbyflag , model))
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
			return;
		} else if (code == -31) {
			DialogUtils.createAlertDialog(getActivity())
					.setMessage(getResources().getString(R.string.outdatebyflag , model))
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
			return;
		} 
		else{
			// Any other code is handled by the base class message handler and the page stays open.
			showCallbackMsg(code);
		}

		return;
	}

	/**
	 * Pairs with the top padding set in onActivityCreated, so the header draws below the
	 * translucent status bar.
	 */
	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTranslucent(getActivity(),0);
	}


	/**
	 * Progress updates from the lists are ignored. Only completion is handled.
	 */
	@Override
	public void OnUpdateDataProgress(int arg0) {
		
	}

}
