/*
 * Shows one learning project's detail screen: a cover image, the title, a period line, the task
 * count, a row of lecturers, the description and an apply or enter button. onActivityCreated
 * either reuses the project item held in CMGlobal and asks straight for lecturers, or first asks
 * mProjectList for the project detail. OnUpdateDataFinish then takes the first returned item, asks
 * for lecturers and redraws. The isDatailRequest flag marks which reply is the detail reply, since
 * both lists get this fragment as their listener. Apply and cancel results come back through
 * OnRequestFinish, which refreshes the detail, and a result from the comprehensive screen finishes
 * this fragment.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMLecturerList;
import com.soldenor.mlplayer.business.CMProjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerItem;
import com.soldenor.mlplayer.business.TProjectItem;
import com.soldenor.mlplayer.lecturer.CMLecturerDescNewFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.ScrollViewCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens three ways: for list updates from both lists, for apply or cancel results from the shown
 * item, and for the result of the comprehensive screen opened for REQUEST_TO_COMPRESIVE.
 */
public class CMLearningProjectDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener
{

	/**
	 * View references stay null until onActivityCreated binds them, so updateUI and
	 * updateApplyButton must only run after that.
	 */
	SimpleDraweeView detialpic;
	TextView detailetitle;
	TextView detailepubtime;
	TextView detailtasknums;
	TextView detaileteachertitle;

	RecyclerView detaileteachergridView;
	TextView learndetail;
	Button learnapply;
	LinearLayout learnapplybg;
	LinearLayout detaileteachertitleLayout;
	TextView detaileteachertitleCount;

	/**
	 * Made only when null, so it survives view re-creation; after a detail request its first
	 * element becomes tempItem.
	 */
	private CMProjectList mProjectList;
	/**
	 * Filled by RequestByProjectID and drawn through LecturerAdapter; when it is empty, updateUI
	 * keeps the lecturer section hidden.
	 */
	private CMLecturerList mLectureList;
	ScrollViewCustom scrollView;
	ViewGroup lecturerLayout;
	/**
	 * Read from the "id" argument; initPushData may cut it down to the part before the first
	 * underscore.
	 */
	private String projectID = "";
	private String mTitle = "";
	/**
	 * Read from the "type" argument, with "" when it is absent; a non-empty value makes
	 * initPushData split the id.
	 */
	private String sRequestType = "";
	/**
	 * Keeps the unsplit id so joinToDetails can pass it on to the comprehensive screen.
	 */
	private String sRequestID = "";
	/**
	 * When true, joinToDetails does nothing and an approved application does not open the
	 * comprehensive screen again.
	 */
	private Boolean bIsfromcompresive = false;
	private String taskType = "";
	/**
	 * The part after the first underscore of a pushed id; a non-empty value skips the CMGlobal
	 * reuse path and enables automatic navigation to that task.
	 */
	private String taskID = "";
	/**
	 * The item being shown, taken from CMGlobal or from the detail reply; updateUI draws nothing
	 * while it is null.
	 */
	TProjectItem tempItem;

	/**
	 * Request code for startDialogFragmentForResult; onFragmentResult finishes this fragment when
	 * a result with this code arrives.
	 */
	public static final int REQUEST_TO_COMPRESIVE = 18;
	/**
	 * Static, so the first LecturerViewHolder computes it and every later holder in the process
	 * reuses it.
	 */
	static int itemWidth;


	/**
	 * Plain entry point; with no "isfromcompresive" or "type" argument, onCreate falls back to
	 * false and "".
	 */
	public static CMLearningProjectDetailFragment newInstance(String id, String title)
	{
		CMLearningProjectDetailFragment fragment = new CMLearningProjectDetailFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		args.putBoolean("tocomprehensive", false);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Used when the screen is opened from the comprehensive view, which changes how
	 * updateApplyButton and joinToDetails act.
	 */
	public static CMLearningProjectDetailFragment newInstance(String id, String title, boolean isfromcompresive)
	{
		CMLearningProjectDetailFragment fragment = new CMLearningProjectDetailFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		args.putBoolean("tocomprehensive", false);
		args.putBoolean("isfromcompresive", isfromcompresive);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Used for pushed entries: id and type may carry a second part after an underscore, which
	 * initPushData splits out.
	 */
	public static CMLearningProjectDetailFragment newInstance(String id, String title,String type)
	{
		CMLearningProjectDetailFragment fragment = new CMLearningProjectDetailFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("title", title);
		args.putBoolean("tocomprehensive", false);
		args.putString("type",type);
		fragment.setArguments(args);
		return fragment;
	}
	public CMLearningProjectDetailFragment()
	{

	}

	/**
	 * Makes the status bar fully translucent so the cover image can sit under it;
	 * onActivityCreated pads topLayout by the status bar height to match.
	 */
	@Override
	protected void setStatusBar()
	{
		StatusBarUtil.setTranslucent(getActivity(), 0);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments missing from the bundle leave the field defaults, except that getString for
		// "id" and "title" returns whatever the bundle holds.
		Bundle arg = getArguments();
		if (arg != null)
		{
			projectID = arg.getString("id");
			mTitle = arg.getString("title");
			sRequestType = arg.getString("type", "");
			bIsfromcompresive = arg.getBoolean("isfromcompresive", false);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ui_learndetail, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The title bar starts transparent; updateTitleStatus fades it in as the page scrolls.
		getView().findViewById(R.id.titlebar).setBackgroundColor(0);
		getView().findViewById(R.id.topLayout).setBackgroundColor(0);
		setLeftNaviImg(R.drawable.top_but_back_fg);
		setLeftOnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (CMGlobal.getInstance().mCMLearnProject.isfromcompresive)
				{
					// Clears the shared flag on back so a later screen does not read a stale
					// value.
					CMGlobal.getInstance().mCMLearnProject.isfromcompresive = false;
				}
				finish();
			}
		});
		// Must run before the taskID check below, because it is what fills taskID.
		initPushData();
		if (mProjectList == null)
		{
			mProjectList = new CMProjectList();
		}

		// Listeners are set each time the view is created, while the lists themselves are kept
		// across re-creation.
		mProjectList.SetListener(this);
		if (mLectureList == null)
			mLectureList = new CMLecturerList();
		mLectureList.setListener(this, null, null);
		// Pushes the header content below the status bar, which is translucent.
		getView().findViewById(R.id.topLayout).setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
		detialpic = (SimpleDraweeView) getView().findViewById(R.id.detialpic);
		detailetitle = (TextView) getView().findViewById(R.id.detailetitle);
		detailepubtime = (TextView) getView().findViewById(R.id.detailepubtime);
		detailtasknums = (TextView) getView().findViewById(R.id.detailtasknums);
		detaileteachertitle = (TextView) getView().findViewById(R.id.detaileteachertitle);
		 
		detaileteachergridView = (RecyclerView) getView().findViewById(R.id.detaileteacher);
		detaileteachergridView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

		learndetail = (TextView) getView().findViewById(R.id.learndetail);
		learnapply = (Button) getView().findViewById(R.id.learnapply);
		learnapplybg = (LinearLayout) getView().findViewById(R.id.learnapplybg);

		detaileteachertitleLayout = (LinearLayout) getView().findViewById(R.id.detaileteachertitleLayout);
		detaileteachertitleCount = (TextView) getView().findViewById(R.id.detaileteachertitleCount);
		scrollView = (ScrollViewCustom) getView().findViewById(R.id.scrollView);
		lecturerLayout = (ViewGroup) getView().findViewById(R.id.lecturerLayout);
		// Hidden until updateUI finds at least one lecturer.
		lecturerLayout.setVisibility(View.GONE);

		getView().findViewById(R.id.integralRuleTag).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are ignored until a project ID is known.
				if (TextUtils.isEmpty(projectID))
					return;
				showIntegralRule("project", projectID);

			}
		});

		// The shared item is reused only when no pushed task ID was parsed, so pushed entries
		// always fetch a fresh detail.
		if (CMGlobal.getInstance().mCMLearnProject.item != null && TextUtils.isEmpty(taskID))
		{
			startWait();
			tempItem = CMGlobal.getInstance().mCMLearnProject.item;
			if (tempItem != null)
			{
				tempItem.SetListener(null, this);
				updateApplyButton(tempItem);
			}
			// The lecturer request is posted so it starts after this method returns; its reply
			// reaches OnUpdateDataFinish with isDatailRequest false and only redraws.
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					mLectureList.RequestByProjectID(projectID);
				}
			});
		}
		else
		{
			startWait();
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Set just before the request so OnUpdateDataFinish treats the next successful
					// reply as the project detail.
					isDatailRequest = true;
					mProjectList.RequestProjectDetail(projectID);
				}
			});
		}

		nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
		nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

		// nCurrentDistance is 0 on a fresh view, so this usually starts with a transparent header
		// and the white back icon.
		updateTitleStatus(nCurrentDistance);

		((ScrollViewCustom) getView().findViewById(R.id.scrollView)).setOnScrollChangedListener(new ScrollViewCustom.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY)
			{
				updateTitleStatus(y);
			}
		});
	}
	
	/**
	 * Maps the scroll offset to the header's opacity. Example: with nDistance 100 and
	 * nDistanceLimit 200, y 250 gives (150*255)/200 = 191 in integer math, so the header is about
	 * three quarters opaque and, since 191 ≥ 180, the dark back icon is used. When nDistanceLimit
	 * is 0 the middle range is empty, so that division never runs.
	 */
	private void updateTitleStatus(int y)
	{
		if (y < nDistance)
		{
			getView().findViewById(R.id.topLayout).setBackgroundColor(0);
			setLeftNaviImg(R.drawable.top_but_back_white_fg);
		}
		else if (y > nDistance && y <= nDistance + nDistanceLimit)
		{
			int alpha = Math.round((y - nDistance) * 255 / nDistanceLimit);
			int color = Color.argb(alpha, 255, 255, 255);
			getView().findViewById(R.id.topLayout).setBackgroundColor(color);
			if (Math.round((y - nDistance) * 255 / nDistanceLimit) < 180)
				setLeftNaviImg(R.drawable.top_but_back_white_fg);
			else
				setLeftNaviImg(R.drawable.top_but_back_fg);
		}
		else
		{
			int alpha = 255;
			int color = Color.argb(alpha, 255, 255, 255);
			getView().findViewById(R.id.topLayout).setBackgroundColor(color);
			setLeftNaviImg(R.drawable.top_but_back_fg);
		}
		// Stored so onActivityCreated can restore the same header state when the view is rebuilt.
		nCurrentDistance = y;
	}

	/**
	 * Splits pushed ids. Example: id "12_34" with type "x_y" gives sRequestID "12_34", taskID
	 * "34", projectID "12" and taskType "y"; an id with no underscore leaves projectID as it is
	 * and also copies it into taskID.
	 */
	private void initPushData()
	{
		if (!TextUtils.isEmpty(sRequestType) && !TextUtils.isEmpty(projectID))
		{
			sRequestID = projectID;
			// taskID must be taken before projectID is overwritten with its first part.
			taskID = projectID.split("_").length > 1 ? projectID.split("_")[1] : projectID;
			projectID = projectID.split("_").length > 1 ? projectID.split("_")[0] : projectID;
			taskType = sRequestType.split("_").length > 1 ? sRequestType.split("_")[1] : sRequestType;
		}
	}

	boolean isDatailRequest = false;
	/**
	 * Makes automatic navigation happen at most once, because updateApplyButton runs again after
	 * every refresh.
	 */
	boolean bIsFrist = true;
	/**
	 * Handles replies from both lists. Codes 0 and 4 count as success, the listed negative codes
	 * show a non-cancelable dialog whose OK finishes the screen, and any other code goes to
	 * showCallbackMsg.
	 */
	public void OnUpdateDataFinish(int nErrCode)
	{
		// The reply can arrive after the view is gone; the work below needs the view.
		if (getView() == null)
			return;
		cancelWait();
		String s = getResources().getString(R.string.learnprojecttitle);
		if (nErrCode == 0 || nErrCode == 4)
		{
			if (isDatailRequest)
			{
				isDatailRequest = false;
				// An empty reply keeps the previous tempItem.
				if (mProjectList != null && mProjectList.size() != 0)
				{
					tempItem = mProjectList.get(0);
				}

				if (tempItem != null)
				{
					// Registers for the item's apply and cancel results, which arrive in
					// OnRequestFinish.
					tempItem.SetListener(null, this);
					updateApplyButton(tempItem);
				}
				// Lecturers are requested only after the detail arrives, so the project ID in use
				// is the final one.
				getView().post(new Runnable()
				{
					@Override
					public void run()
					{
						mLectureList.RequestByProjectID(projectID);
					}
				});

			}
			// Runs after both the detail reply and the lecturer reply; the second call adds the
			// lecturer row.
			updateUI();
		}
		else if (nErrCode == -17)
		{ // 无此权限
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nopowerbyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else if (nErrCode == -30)
		{//未开始
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nostartbyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else if (nErrCode == -31)
		{//过期
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.outdatebyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else if (nErrCode == -44 || nErrCode == -26)
		{//资源不存在
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.noresourcebyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else if (nErrCode == -43)
		{
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.applynostartbyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else if (nErrCode == -45)
		{
			// This code reuses the expired-project message.
			DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.outdatebyflag, s)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).setCancelable(false).create().show();
		}
		else
		{
			// Unlisted codes only show a message and keep the screen open.
			showCallbackMsg(nErrCode);
		}
	}

	/**
	 * Fills the views from tempItem and mLectureList. The period line has three forms: a period of
	 * "0" shows begin and end dates; an operating project below "100%" progress shows either days
	 * overdue or the period with start days; any other case shows only the period.
	 */
	private void updateUI()
	{
		if (tempItem == null)
			return;
        getView().findViewById(R.id.integralRuleTag).setVisibility(tempItem.GetShowExcitation() > 0 ? View.VISIBLE : View.GONE);

		detialpic.setImageURI(Uri.parse(tempItem.GetImage()), getContext());
		detailetitle.setText(tempItem.GetTitle());
		if (tempItem.GetPeriod().equals("0"))
			detailepubtime.setText(getString(R.string.project_detail_period, tempItem.GetBeginDate(), tempItem.GetEndDate()));
		else if (tempItem.GetIsOperation() == true && !tempItem.GetProgress().equalsIgnoreCase("100%"))
		{
			Date dt = null;
			try
			{
				// A parse failure leaves dt null, which falls through to the period-and-start-days
				// text.
				dt = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tempItem.GetEndDate());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			// 结束时间早于当前时间时，显示已超出的天数
			if (dt != null && dt.compareTo(new Date()) < 0)
			{
				// Example: an end date three days before now shows the period with "3" overdue
				// days, as Utils.differentDays computes them.
				detailepubtime.setText(getString(R.string.learnproject_outdate_detail, tempItem.GetPeriod(), String.valueOf(Utils.differentDays(dt, new Date()))));
			}
			else
			{
				detailepubtime.setText(getString(R.string.learnproject_period_detail, tempItem.GetPeriod(), tempItem.GetStartDays()));
			}
		}
		else
			detailepubtime.setText(getString(R.string.learnproject_days_detail, tempItem.GetPeriod()));

		// An empty task count is shown as "0".
		detailtasknums.setText(getString(R.string.project_detail_taskcount, (tempItem.GetTaskCount().equals("") ? "0" : tempItem.GetTaskCount())));
		// 如果有授课老师 显示
		if (mLectureList == null || mLectureList.size() == 0)
		{
			lecturerLayout.setVisibility(View.GONE);
		}
		else
		{
			lecturerLayout.setVisibility(View.VISIBLE);
			detaileteachertitleLayout.setVisibility(View.VISIBLE);
			detaileteachergridView.setVisibility(View.VISIBLE);
			// Example: three lecturers give the count text " (3)".
			detaileteachertitleCount.setText(new StringBuilder(" (").append(mLectureList.size()).append(")"));
			// A new adapter is set on each redraw, so it always reflects the current list.
			detaileteachergridView.setAdapter(new LecturerAdapter(mLectureList));
		}

		// An empty description shows the "justempty" string instead.
		learndetail.setText(tempItem.GetDesc().equals("") ? getString(R.string.justempty) : tempItem.GetDesc());

	}

	private int nDistance = 0;
	private int nDistanceLimit = 0;
	private int nCurrentDistance = 0;

	/**
	 * Receives the result of Apply or CancelApply on tempItem. On success it redraws the button
	 * and refreshes the detail with isDatailRequest set, and the wait dialog is closed later by
	 * OnUpdateDataFinish.
	 */
	@Override
	public void OnRequestFinish(int nErrCode)
	{
		if (getView() == null)
			return;
		if (nErrCode == 0)
		{
			updateApplyButton(tempItem);
			isDatailRequest = true;
			mProjectList.RequestProjectDetail(projectID);
			// A non-empty apply state after success means an application was made; an empty one
			// means it was cancelled, which also closes the screen.
			if (!TextUtils.isEmpty(tempItem.GetApplyState()))
			{
				toastShow(R.string.train_applied_success);
			}
			else if (TextUtils.isEmpty(tempItem.GetApplyState()))
			{
				toastShow(R.string.train_cancel_applied_success);
				finish();
			}
		}
		else if (nErrCode == -34)
		{//报名人数已满
			toastShow(R.string.applyenough);
			// Here the detail is refreshed without isDatailRequest, so the reply redraws only with
			// the current tempItem.
			getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					mProjectList.RequestProjectDetail(projectID);
				}
			});
		}
		else if (nErrCode == -30)
		{//未开始
			cancelWait();
			toastShow(R.string.train_apply_nostart);
		}
		else
		{
			cancelWait();
			toastShow(R.string.train_applied_fail);
		}
	}

	/**
	 * 刷新报名按钮的状态和文字显示，并且设置点击事件：
	 * 项目结束时显示已过期；管理员、授课老师进入综合测评；
	 * 需要报名时按报名状态显示（0：审核中，1：审核通过，其他：不通过），未报名时显示我要报名或报名已满。
	 */
	public void updateApplyButton(final TProjectItem tItem)
	{
		// An ended project only shows the expired label; no click listener is set on this path.
		if (tItem.GetIsEnd())
		{ // 过期
			learnapply.setVisibility(View.VISIBLE);
			learnapplybg.setVisibility(View.VISIBLE);
			learnapply.setText(R.string.train_applied_outdate);

		}
		else if (tItem.GetIsClassTeacher() || tItem.GetIsManagerOrLecturer())
		{// 管理员、授课老师
			joinToDetails(tItem);
		}
		else if (tItem.GetApplyRequired())
		{// 如果需要报名的话
			learnapply.setVisibility(View.VISIBLE);
			learnapplybg.setVisibility(View.VISIBLE);
			// A non-empty apply state means the user has already applied; the button first gets a
			// listener that confirms and then cancels the application.
			if (tItem.GetApplyState() != null && !tItem.GetApplyState().equals(""))
			{
				learnapply.setSelected(true);
				String sApplyCancel = getString(R.string.msg_train_cancel_apply_enter);
				String sStatusDisp = "";
				learnapply.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogUtils.createAlertDialog(getActivity()).setCancelable(false).setMessage(R.string.msg_train_cancel_apply_title).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (tItem != null)
								{
									tItem.CancelApply();
									// Cancelling the wait dialog calls Cancel on the item.
									startWait(getString(R.string.msg_train_cancel_appling), new DialogInterface.OnCancelListener()
									{
										@Override
										public void onCancel(DialogInterface dialog)
										{
											if (tItem != null)
											{
												tItem.Cancel();
											}
										}
									});
								}
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
					}
				});

				// "0" means waiting for review, "1" means approved, and any other value means
				// rejected.
				if (tItem.GetApplyState().equals("0"))
				{// 等待审核
					sStatusDisp = "(" + getString(R.string.apply_sh_z) + ")";
				}
				else if (tItem.GetApplyState().equals("1"))
				{// 审核通过 跳转到综合测评
					// An approved, operating project opens the pushed task once if one was given
					// (type "apply" excepted), or else the comprehensive screen for a result.
					if (tItem.GetIsOperation() && !bIsfromcompresive)
					{
						if (!TextUtils.isEmpty(taskID) && !TextUtils.isEmpty(taskType) && bIsFrist && !taskType.equalsIgnoreCase("apply"))
						{
							bIsFrist = false;
							BaseFragment fragment = Utils.getFragmentByTypeAndID(taskID, taskType, "", true, true, false, projectID);
							if (fragment != null)
							{
								((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
							}
						}
						else
						{
							bIsFrist = false;
							CMLearningProjectComprehensive fragment = CMLearningProjectComprehensive.newInstance(projectID, mTitle);
							((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_COMPRESIVE, this);
						}
					}
					else if (tItem.GetIsCancelRegis().equals("1"))
					{//允许取消报名
						learnapply.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogUtils.createAlertDialog(getActivity()).setCancelable(false).setMessage(R.string.msg_train_cancel_apply_title).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (tItem != null)
										{
											tItem.CancelApply();
											startWait(getString(R.string.msg_train_cancel_appling), new DialogInterface.OnCancelListener()
											{
												@Override
												public void onCancel(DialogInterface dialog)
												{
													if (tItem != null)
													{
														tItem.Cancel();
													}
												}
											});
										}
									}
								}).setNegativeButton(R.string.cancel, null).create().show();
							}
						});

						// Unselected here, unlike the selected state set when the applied branch
						// began.
						learnapply.setSelected(false);
						learnapply.setText(sApplyCancel);
						return;
					}

				}
				else
				{// 不通过
					sStatusDisp = "(" + getString(R.string.apply_sh_n) + ")";
				}

				// Example: with the cancel text plus "(status)", only the "(status)" tail is drawn
				// smaller and in the normal text color; for state "1" the status is empty and the
				// whole text is black.
				SpannableString span_text = getSpanString(sApplyCancel + sStatusDisp, sStatusDisp);
				learnapply.setText(span_text);

				// Coming from the comprehensive view, an approved application hides the button,
				// though the next check shows it again when cancelling is allowed.
				if ((bIsfromcompresive) && tItem.GetApplyState().equals("1"))
				{
					learnapply.setVisibility(View.GONE);
				}
				if (tItem.GetIsCancelRegis().equals("1"))
					learnapply.setVisibility(View.VISIBLE);

			}
			else if (tItem.GetEnableApply())
			{// 第一次申请

				learnapply.setText(R.string.train_want_apply);
				learnapply.setSelected(false);

				learnapply.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// The result arrives in OnRequestFinish, which refreshes the detail and
						// the button.
						tItem.Apply();
					}
				});
			}
			else
			{
				// Not yet applied and applying is not enabled: the button shows the full-enrolment
				// text in the divider color and gets no new listener.
				learnapply.setSelected(true);
				learnapply.setText(getString(R.string.applyenough));
				learnapply.setTextColor(getResources().getColor(R.color.list_divider));
			}
		}
		else
		{
			joinToDetails(tItem);
		}
	}

	/**
	 * (管理员、授课老师，学员)有权限进入综合测评则会后面友加一个"进入综合测评按钮"
	 *
	 * @param tItem
	 */
	public void joinToDetails(final TProjectItem tItem)
	{
		// Has no effect when opened from the comprehensive view, which avoids opening it again.
		if (!bIsfromcompresive)
		{
			learnapply.setVisibility(View.VISIBLE);
			learnapplybg.setVisibility(View.VISIBLE);
			// The label is picked by role: class teacher, then manager or lecturer, then the plain
			// enter text.
			learnapply.setText(tItem.GetIsClassTeacher() ? R.string.project_teacher : (tItem.GetIsManagerOrLecturer() ? R.string.project_lecturer : R.string.toCompersitive));
			learnapply.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					bIsFrist = false;
					// A manual tap pushes the comprehensive screen normally, not for a result, so
					// returning from it does not finish this fragment.
					CMLearningProjectComprehensive fragment = CMLearningProjectComprehensive.newInstance(projectID, mTitle);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}
			});

			if (tItem.GetIsOperation() == true)
			{
				// The same one-time auto-navigation as in updateApplyButton; the "apply" task type
				// never opens a task fragment.
				if (!TextUtils.isEmpty(taskID) && !TextUtils.isEmpty(taskType) && bIsFrist && !taskType.equalsIgnoreCase("apply"))
				{
					bIsFrist = false;
					BaseFragment fragment = Utils.getFragmentByTypeAndID(taskID, taskType, "", true, true, false, projectID);
					if (fragment != null)
					{
						((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
					}
				}
				else
				{

					bIsFrist = false;
					// Passes the unsplit pushed id and type when present, so the comprehensive
					// screen gets the same push data.
					CMLearningProjectComprehensive fragment = CMLearningProjectComprehensive.newInstance(TextUtils.isEmpty(sRequestID) ? projectID : sRequestID, mTitle, sRequestType);
					((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_TO_COMPRESIVE, this);
				}

			}
		}

	}

	/**
	 * 设置文字大小不一至
	 *
	 * @param txtstr
	 * @param statestr
	 * @return
	 */
	public SpannableString getSpanString(String txtstr, String statestr)
	{
		// Colors the whole text black; when statestr is non-empty, the text from its first
		// occurrence to the end is drawn in the normal text color at 0.8 size. Example:
		// "Cancel(Pending)" with "(Pending)" shrinks only the last nine characters.
		SpannableString span_text = new SpannableString(txtstr);

		ForegroundColorSpan span_color = new ForegroundColorSpan(0xff000000);
		span_text.setSpan(span_color, 0, span_text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if (!statestr.equals(""))
		{
			ForegroundColorSpan span_color2 = new ForegroundColorSpan(getResources().getColor(R.color.text_normal));
			span_text.setSpan(span_color2, txtstr.indexOf(statestr), span_text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span_text.setSpan(new RelativeSizeSpan(0.8f), txtstr.indexOf(statestr), span_text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return span_text;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears the shared item so the item check in onActivityCreated does not reuse this
		// project on a later screen.
		CMGlobal.getInstance().mCMLearnProject.isRequest = true;
		CMGlobal.getInstance().mCMLearnProject.item = null;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code for this request closes the detail screen too.
		if (requestCode == REQUEST_TO_COMPRESIVE)
		{
			finish();
		}
	}

	/**
	 * Progress updates are ignored; only completion matters here.
	 */
	public void OnUpdateDataProgress(int nCurrentNum)
	{

	}

	//講師
	public class LecturerAdapter extends RecyclerView.Adapter
	{
		/**
		 * Holds the same list object the fragment passed in, so the adapter reads whatever that
		 * list holds at bind time.
		 */
		private CMLecturerList mList = null;
		private XRecyclerView.OnItemClickListener onItemClickListener;

		public LecturerAdapter(CMLecturerList list)
		{
			mList = list;
			// A tap opens the tapped lecturer's detail page by ID and name.
			onItemClickListener = new XRecyclerView.OnItemClickListener()
			{
				@Override
				public void onItemClick(View item, int position)
				{
					((BaseActivity) getActivity()).PushFragmentToDetails(
							CMLecturerDescNewFragment
									.newInstance(getItem(position).GetID(), getItem(position).GetName(), false, ""));
				}

			};
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_project_lecturer, parent, false);
			return new LecturerViewHolder(view, onItemClickListener);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			// Only holders of this type are bound; any other holder is left as it is.
			if (holder instanceof CMLearningProjectDetailFragment.LecturerViewHolder)
			{
				LecturerViewHolder newHolder = (LecturerViewHolder) holder;
				TLecturerItem item = getItem(position);
				newHolder.teachericon.setImageURI(Uri.parse(item.GetIcon()));
				newHolder.teachername.setText(item.GetName());
				// The grade is appended after a "・" only when it is non-empty; an empty category
				// hides the label.
				newHolder.lecturerCategory.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade()) ? "" : "・" + item.GetGrade()));
				newHolder.lecturerCategory.setVisibility(TextUtils.isEmpty(item.GetCategory()) ? View.GONE
						: View.VISIBLE);
				newHolder.lecturerCategory.setTextColor(getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), getContext())));

				// 最后一个itemView的marginRight为padding_normal，其余为0
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
				// The margin is set on every bind because holders are recycled: only the last item
				// gets the normal right padding, all others get 0.
				layoutParams.rightMargin = position == getItemCount() - 1 ? getResources().getDimensionPixelOffset(R.dimen.padding_normal) : 0;
			}
		}

		@Override
		public int getItemCount()
		{
			// A null list counts as empty.
			return mList == null ? 0 : mList.size();
		}


		public TLecturerItem getItem(int position)
		{
			// Reads straight from the list without a bounds check; positions come from
			// getItemCount.
			return mList.get(position);
		}



	}

	/**
	 * Static so it holds no reference to the fragment; the width and click listener are set once
	 * per holder.
	 */
	public static class LecturerViewHolder extends XRecyclerView.ViewHolder
	{
		SimpleDraweeView teachericon;
		TextView teachername;
		TextView lecturerCategory;

		public LecturerViewHolder(View view, XRecyclerView.OnItemClickListener listener)
		{
			super(view);
			teachericon = (SimpleDraweeView) view.findViewById(R.id.teachericon);
			teachername = (TextView) view.findViewById(R.id.teachername);
			lecturerCategory = (TextView) view.findViewById(R.id.lecturerCategory);
			setOnItemClickListener(listener);

			// 手动设置宽度
			if (itemWidth == 0)
			{
				// When the cached screen width is still 0, CMGlobal.getScreenSize() is called
				// before it is read.
				if (CMGlobal.mWidth == 0)
				{
					CMGlobal.getScreenSize();
				}
				itemWidth = (CMGlobal.mWidth - 4 * view.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal)) * 2 / 7;
			}
			// The minimum is checked on every holder, even when the width was cached earlier.
			if (itemWidth < view.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen70))
			{
				itemWidth = view.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen70);
			}
			// Writes the width into the inflated view's layout params, so the layout needs no
			// fixed item width of its own.
			view.getLayoutParams().width = itemWidth;

		}
	}
}
