/*
 * Plays one courseware video full screen and keeps learning records for it. onCreate reads the
 * launch extras, may request course details through CMBrowser, plays a downloaded local file
 * instead of the network address when one exists, and starts the player. Once both the details and
 * the player's prepared callback have arrived, setVideoPlayerConfig offers to resume from the
 * saved position and decides whether seeking is allowed. Watched time is measured by a start/stop
 * clock (resumeValid, pauseValid) and sent through report() every minute, on completion and when
 * the screen finishes. A right-side popup menu and an animated star panel let the user comment,
 * share or submit a one-time star rating, and OnRating refreshes the menu afterwards.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.gsyvideo.utils.CommonUtil;
import com.gsyvideo.video.base.GSYVideoControlView;
import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.adapter.VideoSpeedAdapter;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseWareState;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.videocontroller.CustomVideoLayout;
import com.soldenor.mlplayer.ui.videocontroller.SampleVideoCallback;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMVideoUI extends BaseActivity implements IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener {
    private static int STAY_INT_TIME = 3000;
    private static int STAY_OUT_TIME = 2000;
    /**
     * Period and first delay, in milliseconds, of the repeating report task scheduled in
     * onPrepared, so the first report runs one minute after playback is prepared.
     */
    private static final int REPORT_TIMING = 60000;

    /**
     * Created once by CreatePopMenu and reused; only its item list is rebuilt on later
     * CreatePopMenu calls.
     */
    private PopupWindow mPopMenu = null;

    private ImageButton btnFullscreen;

    private Button mSpeedButton;

    private RecyclerView mSpeedListview;
    private View getBottomLayout;

    /**
     * sUrl may be rewritten twice in onCreate: first formatted with a session id, then replaced by
     * a local path if the file named by sFileName is downloaded.
     */
    String sFileName;
    String sUrl;
    // 本地和网络课件使用的参数时Sid
    String courseStateID = null;

    // 保存课件详情结果
    private TBrowserItem mItem = null;

    // 视频播放
    private CustomVideoLayout detailPlayer = null;

    /**
     * Popup offsets in pixels; 0 means not yet computed, so the right-nav click handler computes
     * each one once and then reuses it.
     */
    int xoff = 0;
    int yoff = 0;
    boolean isFromTrain = false;

    /**
     * Wall-clock time in milliseconds when the valid-play clock last started; 0 means the clock is
     * stopped, so pauseValid adds nothing.
     */
    private long mStartTime = 0;
    /**
     * Drives the periodic report() calls; it is replaced on each onPrepared and cancelled when the
     * activity finishes.
     */
    Timer timer = null;
    /**
     * Set to the full duration on completion so the next report shows 100% even after the player
     * position has reset; report() clears it after sending.
     */
    int maxPostion = 0;

    private View rateStarLayout;
    private RatingBar ratMyStar = null;
    private View rateStarClose;

    /**
     * Full rate list, offered when speed change is allowed; index 1 holds 1.0.
     */
    private Double[] speeds = { 0.75, 1.0, 1.25, 1.5, 2.0 };
    /**
     * Reduced default rate list; setInitSpeed picks index 0 (1.0) from it because it has only two
     * entries.
     */
    private Double[] currentSpeeds = { 1.0, 1.25 };

    /**
     * These two flags meet in the middle: the details result and the player's prepared callback
     * may arrive in either order, and whichever sets its flag second calls setVideoPlayerConfig.
     */
    private boolean isRequestDetails = false;
    private boolean isPrepared = false;
    /**
     * Saved resume position in player time units; -1 means not loaded yet, which makes
     * setVideoPlayerConfig read it from CMCourseWareState.
     */
    private int nHistoryRecord = -1;
    /**
     * True lets the user seek freely; it is set by mode 2, by the details result, by a stored
     * played flag or by reaching the end.
     */
    private boolean bIsCompleted = false;

    CMBrowser mBrowser = null;

    private String sCourseID = "";// 课程id变量

    private String mTitle = null;
    private String sLevelID = null;

    private int mode = 0;
    /**
     * Guards setInitSpeed so the speed list adapter is normally built only on the first
     * speed-button tap.
     */
    boolean isInitSpeed = false;
    Button btL = null;

    /**
     * Switches to the full rate list when the loaded item reports GetCanSpeed() == 1; with no
     * item, or any other value, the reduced list stays.
     */
    private void initSpeed() {
        if (mItem == null) {

        } else {
            if (mItem.GetCanSpeed() == 1) {
                currentSpeeds = speeds;
            }
        }
    }
    /**
     * The login check runs before any extras are read; without a login the activity finishes and
     * returns early, so none of the player setup below runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉信息栏
        this.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ui_player_gsy);
    	if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
			CMGlobal.getInstance().BackToLogin(this);
			finish();
			return;
		}

        this.setNavigationHide();

        mTitle = getIntent().getExtras().getString("title");
        isFromTrain = getIntent().getExtras().getBoolean("fromTrain");
        sLevelID = getIntent().getExtras().getString("levelid");
        courseStateID = getIntent().getExtras().getString("courseStateID");
        mode = getIntent().getExtras().getInt("mode");
        // Mode 2 counts as already completed and also skips the detail request below, so seeking
        // is open from the start.
        if(mode!=2){
        	bIsCompleted = false;
        }else{
        	bIsCompleted = true;
        }
        sCourseID = getIntent().getExtras().getString("courseid");

        sFileName = getIntent().getExtras().getString("filename");
        sUrl = getIntent().getExtras().getString("url");

        // Only network addresses without an sid go through FormatUrlBySID, so a URL that already
        // carries one is not formatted twice.
        if (!TextUtils.isEmpty(sUrl) && sUrl.startsWith("http")
                && !sUrl.contains("sid")) {
            CMGeneral page = new CMGeneral();
            sUrl = page.FormatUrlBySID(sUrl);
        }

        initView();

        // Zeroes the valid-play accumulator before any clock starts.
        initValidTime();

        // Details are requested only outside mode 2 and when a courseStateID exists; otherwise
        // updateView runs at once with mItem null, which hides the right navigation.
        if (mode != 2 && !TextUtils.isEmpty(this.courseStateID)) {
            if (null == mBrowser) {
                mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {

                    @Override
                    public void OnUpdateDataFinish(int error) {
                        cancelWait();

                        // Codes 0 and 4 are both treated as usable results; any other code skips
                        // item handling but still sets isRequestDetails, so the player
                        // configuration step can go ahead.
                        if (error == 0 || error == 4) {
                            if (mBrowser.size() > 0) {
                                // Only the first browser entry is used as the course item.
                                mItem = (TBrowserItem) mBrowser.get(0);
                                initSpeed();
                                if (detailPlayer != null) {
                                    detailPlayer.setTitle(mItem.GetTitle());
                                }

                                // 类型必须是:课件
                                // 当前setID为空才赋值,setID会用来提交评星
                                if (mItem != null
                                        && mItem instanceof TCoursewareItem) {
                                    if (TextUtils
                                            .isEmpty(((TCoursewareItem) mItem)
                                                    .GetSetID())
                                            && !TextUtils.isEmpty(sCourseID)) {
                                        ((TCoursewareItem) mItem)
                                                .SetSetID(sCourseID);
                                    }
                                }

                                if(mItem != null){
                                	// Registers this activity for rating and update callbacks, so
                                	// OnRating fires after CommitStar.
                                	mItem.SetListener(CMVideoUI.this, CMVideoUI.this);
                                }
                                updateView();

                                TCoursewareItem recourseItem = (TCoursewareItem) mItem;

                                // The server history is multiplied by 1000 inside
                                // saveVideoProgressAndDrag; dragging is allowed in mode 2 or when
                                // the item permits it.
                                saveVideoProgressAndDrag(
                                        recourseItem.GetHistoryRecord(),
                                        mode == 2 || recourseItem.GetCanDrag());
                            }
                        }

                        CMVideoUI.this.isRequestDetails = true;
                        if (CMVideoUI.this.isRequestDetails
                                && CMVideoUI.this.isPrepared) {
                            setVideoPlayerConfig();
                        }
                    }

                    @Override
                    public void OnUpdateDataProgress(int progress) {

                    }
                });
            }

            // Asynchronous; the result arrives in OnUpdateDataFinish above.
            mBrowser.RequestCoursewareById(this.courseStateID);
        } else {
            updateView();
        }

        // 从缓存文件获取
        if (!TextUtils.isEmpty(sFileName)) {
            // A temporary item keyed by sFileName is refreshed so the download store can be
            // queried; a non-empty local path replaces sUrl, so a downloaded copy plays instead of
            // the network stream.
            TCoursewareItem item = new TCoursewareItem();
            item.SetID(sFileName);
            item.Refresh();

            if (CMCourseDownload.GetInstance().IsDonwloaded(item)) {
                String path = CMCourseDownload.GetInstance().GetLocalFilePath(
                        sFileName);
                if (path.length() > 0) {
                    sUrl = path;
                }
            }
        }

        // Full screen is locked, no Wi-Fi prompt is shown and the player does not rotate with the
        // system; orientation changes only through the full-screen button.
        detailPlayer.setNeedLockFull(true);
        detailPlayer.setNeedShowWifiTip(false);

        detailPlayer.setRotateWithSystem(false);
        // 设置播放URL
        detailPlayer.setUp(sUrl, false, mTitle);

        // Playback starts 500 ms later, after setUp has been applied.
        detailPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                detailPlayer.startPlayLogic();
            }
        }, 500);

    }

    /**
     * Mode 2, a null item or a launch from training show no right navigation; otherwise the popup
     * menu is built, its toggle is wired to the right button and the star panel is prepared.
     */
    private void updateView() {
        if (mode == 2 || this.mItem == null || isFromTrain) {
            detailPlayer.setRightNavNone();
        } else {
            CreatePopMenu();

            detailPlayer.setRightOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An open star panel is collapsed first so it and the menu are never shown
                    // together.
                    if (starOpened) {
                        translationIn(rateStarLayout);
                    }
                    if (mPopMenu.isShowing()) {
                        mPopMenu.dismiss();
                    } else {

                        // Example: on a 1080-pixel-wide screen with a 300-pixel popup and a
                        // 20-pixel right margin, xoff becomes 1080 - 300 - 20 = 760, measured from
                        // the anchor's left edge.
                        if (xoff == 0) {
                            CMGlobal.getScreenSize();
                            xoff = CMGlobal.mWidth
                                    - getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.pop_right_width_custom)
                                    - getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.pop_right_margin_right);

                        }
                        if (yoff == 0) {
                            yoff = getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.pop_right_margin_top);
                        }
                        mPopMenu.showAsDropDown((ViewGroup) v.getParent(),
                                xoff, yoff);
                        // Keeps the player controls visible while the menu is open; the menu's
                        // dismiss listener restores the default hide delay.
                        detailPlayer.setDismissControlTime(3600 * 10);
                    }
                }
            });

            initRateBar();
        }
    }

	/**
     * 初始化控件
     */
    private void initView() {
        // Looks up the star panel and player views and attaches all player callbacks; onCreate
        // calls it before detailPlayer is used.
        rateStarLayout = findViewById(R.id.rateStarLayout);
        ratMyStar = (RatingBar) findViewById(R.id.rateStar);
        rateStarClose = findViewById(R.id.rateStarClose);

        detailPlayer = (CustomVideoLayout) findViewById(R.id.detailPlayer);
        // onPrepared starts the valid-play clock and a fresh repeating report timer, cancelling
        // any earlier timer so a second prepare does not leave two timers reporting.
        detailPlayer.setStandardVideoAllCallBack(new SampleVideoCallback() {
            @Override
            public void onPrepared(String url, Object... objects) {

                // 开始播起才计时
                resumeValid();
                // The task runs report() on the Timer's own thread, not on the main thread.
                TimerTask task = new TimerTask() {
                    public void run() {
                        report();
                    }
                };

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(task, REPORT_TIMING, REPORT_TIMING);

                CMVideoUI.this.isPrepared = true;
                if (CMVideoUI.this.isRequestDetails
                        && CMVideoUI.this.isPrepared) {
                    setVideoPlayerConfig();
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Stops the clock and forces maxPostion to the duration so this final report
                // records 100%; e.g. with a 120000 duration, curPos is lifted to 120000 and
                // progress is 120000 * 100 / 120000 = 100.
                pauseValid();
                maxPostion = (int)detailPlayer.getDuration();
                report();
                // Completion stores position 0 and the played flag, enables seeking, and sets
                // nHistoryRecord to 0 so a later setVideoPlayerConfig does not offer to resume.
                if (!TextUtils.isEmpty(courseStateID)) {
                    CMCourseWareState.GetInstance().UpdatePlayTime(0,
                            courseStateID);
                    detailPlayer.getSeekProgressBar().setEnabled(true);
                    detailPlayer.setEnableTouchSeek(true);
                    CMCourseWareState.GetInstance().UpdatePlayed(true,
                            courseStateID);
                    nHistoryRecord = 0;
                    bIsCompleted = true;
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {

            }
        });

        // 设置一些参数的控制
        detailPlayer.setOnInfoListener(new GSYVideoView.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Only info codes 5 and 2 are handled, and any other code is ignored; code 5 also
                // saves the position for a course item that has a state id.
                switch (what) {
                    case 5:
                        // 暂停
                        pauseValid();
                        if (mItem != null
                                && mItem instanceof TCoursewareItem
                                && !TextUtils.isEmpty(courseStateID)) {
                            // 记录播放位置
                            int pos = (int)detailPlayer.getCurrentPositionWhenPlaying();
                            // Positions of 0, or at or past the end, are not stored, so they never
                            // trigger a resume prompt.
                            if (pos < detailPlayer.getDuration()
                                    && pos > 0) {
                                nHistoryRecord = pos;
                                CMCourseWareState.GetInstance().UpdatePlayTime(
                                        pos, courseStateID);
                            }
                        }
                        break;
                    case 2:
                        // 继续播放
                        resumeValid();
                        break;
                }
            }
        });

        detailPlayer.getBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
        // 底部布局
        getBottomLayout = detailPlayer.getBottomLayout();

        // 全屏显示按钮
        btnFullscreen = detailPlayer.getFullScreen();
        // The shrink icon is set first; onConfigurationChanged swaps it whenever the orientation
        // changes.
        btnFullscreen.setVisibility(View.VISIBLE);
        btnFullscreen.setImageResource(R.drawable.video_shrink2);
        btnFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between portrait and landscape by requesting the opposite of the current
                // orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        // 设置倍速播放,flag=1可以设置倍速
        mSpeedButton = detailPlayer.getSpeedBtn();
        mSpeedListview = (RecyclerView) detailPlayer.getSpeedListviewLayout().findViewById(R.id.speedListview);

        // Without either the speed button or the list, no speed handling is attached.
        if (mSpeedButton != null && mSpeedListview != null) {
            mSpeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once details and player are ready, a state id exists and the course counts
                    // as complete, the reduced rate list is upgraded to the full one and the
                    // adapter is rebuilt; otherwise the adapter is built only on the first tap.
                    if (isRequestDetails && isPrepared
                            && !TextUtils.isEmpty(courseStateID) && bIsCompleted) {
                        if (currentSpeeds.length != speeds.length) {
                            currentSpeeds = speeds;
                            setInitSpeed();
                        }
                    } else {
                        if (!isInitSpeed) {
                            setInitSpeed();
                        }
                    }

                    // Each tap toggles the rate list between shown and hidden.
                    if (mSpeedListview.getVisibility() == View.VISIBLE) {
                        mSpeedListview.setVisibility(View.GONE);
                    } else {
                        mSpeedListview.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Builds the rate list adapter from currentSpeeds and resets playback to 1.0; in mode 2 the
     * full list replaces currentSpeeds first. Example: with five entries, 5 > 2 picks index 1 =
     * 1.0; with two entries, index 0 = 1.0, so the button reads "1.0x" either way.
     */
    public void setInitSpeed() {
        if(mode == 2){
            currentSpeeds = speeds;
        }
        // 设置倍速
        if (mSpeedListview != null) {
            isInitSpeed = true;
            VideoSpeedAdapter videoSpeedAdapter = new VideoSpeedAdapter(
                    this.currentSpeeds,
                    new XRecyclerView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (detailPlayer != null) {
                                detailPlayer.setSpeed(
                                        currentSpeeds[position].floatValue(),
                                        false);
                            }

                            mSpeedButton
                                    .setText(currentSpeeds[position].floatValue()
                                            + "x");

                            if (mSpeedListview != null
                                    && mSpeedListview.getAdapter() != null) {
                                ((VideoSpeedAdapter) mSpeedListview
                                        .getAdapter())
                                        .setCurrentPosition(position);
                                mSpeedListview.getAdapter()
                                        .notifyDataSetChanged();
                                // 隐藏速度播放列表
                                mSpeedListview
                                        .setVisibility(View.GONE);
                            }
                        }
                    });
            mSpeedListview.setAdapter(videoSpeedAdapter);

            // 默认播放1x
            if(detailPlayer != null){
                detailPlayer.setSpeed(
                        currentSpeeds[(currentSpeeds.length > 2) ? 1 : 0].floatValue(),
                        false);
            }
            mSpeedButton
                    .setText(currentSpeeds[(currentSpeeds.length > 2) ? 1
                            : 0].floatValue()
                            + "x");
            // The selected row uses the same index as the default rate, so the highlighted row
            // matches the playing speed.
            if (mSpeedListview != null
                    && mSpeedListview.getAdapter() != null) {
                ((VideoSpeedAdapter) mSpeedListview.getAdapter())
                        .setCurrentPosition((currentSpeeds.length <= 2) ? 0
                                : 1);
                mSpeedListview.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the history scaled by 1000 (e.g. 90 becomes 90000) together with the drag permission,
     * then mirrors both into CMCourseWareState for this state id; a history of 0 or less is saved
     * there as 0, while the field keeps the scaled value.
     */
    public void saveVideoProgressAndDrag(int nHistoryRecord, boolean isComplete) {

        this.nHistoryRecord = nHistoryRecord * 1000;
        this.bIsCompleted = isComplete;

        if (!TextUtils.isEmpty(courseStateID)) {
            if (nHistoryRecord > 0) {
                CMCourseWareState.GetInstance().UpdatePlayTime(
                        this.nHistoryRecord, courseStateID);
            } else {
                CMCourseWareState.GetInstance().UpdatePlayTime(0, courseStateID);
            }
            CMCourseWareState.GetInstance().UpdatePlayed(isComplete,
                    courseStateID);
        }
    }

    /**
     * Loads the saved position if none is held, offers restart or continue when that position lies
     * strictly between 0 and the duration, then enables seeking only when there is no state id or
     * the course counts as completed.
     */
    public void setVideoPlayerConfig() {

        // 提示是否开始播放
        if (!TextUtils.isEmpty(courseStateID)) {
            if (this.nHistoryRecord == -1) {
                this.nHistoryRecord = CMCourseWareState.GetInstance()
                        .GetPlayTime(courseStateID);
            }

            if (this.nHistoryRecord < detailPlayer.getDuration()
                    && this.nHistoryRecord > 0) {
                // The dialog is not cancelable, so the user must choose between restarting and
                // continuing.
                DialogUtils.createAlertDialog(this)
                        .setMessage(R.string.player_hashistory)
                        .setNegativeButton(getString(R.string.player_fresh),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        detailPlayer.seekTo(0);
                                    }
                                })
                        .setPositiveButton(getString(R.string.player_continue),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        detailPlayer
                                                .seekTo(CMVideoUI.this.nHistoryRecord);
                                    }
                                }).setCancelable(false).show();

            }
        }

        // A false flag is checked again against the stored played state, so a course finished
        // earlier stays seekable.
        if (!bIsCompleted) {
            bIsCompleted = CMCourseWareState.GetInstance().GetIsPlayed(
                    courseStateID);
        }

        // 如果课件没播完,则禁止拖动
        if (TextUtils.isEmpty(courseStateID) || bIsCompleted) {
            detailPlayer.getSeekProgressBar().setEnabled(true);
            detailPlayer.setEnableTouchSeek(true);
        } else {
            detailPlayer.setEnableTouchSeek(false);
            detailPlayer.getSeekProgressBar().setEnabled(false);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this);
    }

    private RecyclerView listView = null;

    /**
     * Rebuilt on every CreatePopMenu call.
     */
    private PopAdapterRightAphla mPopAdapter = null;

    // 创建弹出对话框
    // 弹出右侧对话框
    @SuppressLint("InflateParams")
    public void CreatePopMenu() {
        // The popup window is created only once, while the item list and adapter below are rebuilt
        // on each call, which lets OnRating refresh the star title. mItem must be a
        // TCoursewareItem here, because it is cast without a check.
        if (null == this.mPopMenu) {
            // 读取自定义布局
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupWindow = inflater.inflate(R.layout.pop_right_aphla, null);

            listView = (RecyclerView) popupWindow.findViewById(R.id.listview);
            listView.getLayoutParams().width = getResources()
                    .getDimensionPixelOffset(R.dimen.pop_right_width_custom);

            // 创建PopupWindow对象
            this.mPopMenu = new PopupWindow(popupWindow,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside-touch and focus flags let a tap outside the popup or the back key close it;
            // its background is fully transparent.
            this.mPopMenu.setOutsideTouchable(true);
            this.mPopMenu.setFocusable(true);

            this.mPopMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Restores the default hide delay that the right-nav click raised while the menu was
            // open.
            this.mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    detailPlayer
                            .setDismissControlTime(GSYVideoControlView.DEFAULT_DISMISS_TIME);
                }
            });
        }
        List<PopAdapterRight.PopItem> list = new ArrayList<PopAdapterRight.PopItem>();

        float myStar = Utils
                .conversionFloat(((TCoursewareItem) mItem).GetMyStar());

        // 评分
        PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
        item.titleId = R.string.rate_star;
        // The course's common star is added to the title only after the user has rated (own star
        // nonzero); otherwise title stays unset.
        if (myStar != 0) {
            item.title = getResources().getString(R.string.course_common_star)
                    + "  " + ((TCoursewareItem) mItem).GetCommonStar();
        }
        item.iconId = R.drawable.pop_ic_star_white;
        list.add(item);

        // 留言
        if (this.mItem.GetEnablecomment()) {
            item = new PopAdapterRight.PopItem();
            item.titleId = R.string.coursecomment;
            item.iconId = R.drawable.pop_ic_comment_video_left;
            list.add(item);
        }

        // The share entry depends on the "hasInvi" property parsing as true; any other or absent
        // value hides it.
        if(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"))){
            item = new PopAdapterRight.PopItem();
            item.titleId = R.string.share;
            item.iconId = R.drawable.pop_ic_share_video_left_fg;
            list.add(item);
        }

        mPopAdapter = new PopAdapterRightAphla(this, list, listView,
                new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Items are read back from the adapter by position and dispatched on
                        // titleId.
                        PopAdapterRight.PopItem popItem = (PopAdapterRight.PopItem) ((PopAdapterRightAphla) listView
                                .getAdapter()).getItem(position);

                        switch (popItem.titleId) {
                            case R.string.coursecomment:
                                CMCommentFragment fragment;
                                // A course item passes its set id and its own id; any other item
                                // passes its own id where a course item passes its set id, and an
                                // empty string in place of the item id.
                                if (CMVideoUI.this.mItem instanceof TCoursewareItem) {
                                    TCoursewareItem item = (TCoursewareItem) CMVideoUI.this.mItem;

                                    fragment = CMCommentFragment
                                            .newInstance(
                                                    item.GetTitle(),
                                                    item.GetSetID(),
                                                    item.GetFlag(),
                                                    item.GetID(),
                                                    CMVideoUI.this.mItem
                                                            .GetEnablecomment());
                                } else {

                                    fragment = CMCommentFragment
                                            .newInstance(
                                                    mItem.GetTitle(),
                                                    mItem.GetID(),
                                                    mItem.GetFlag(),
                                                    "",
                                                    CMVideoUI.this.mItem
                                                            .GetEnablecomment());
                                }

                                PushFragmentTo(fragment, null,0);
                                break;

                            case R.string.like:
                            case R.string.like_have:
                                popItem.isSelected = true;
                                popItem.titleId = R.string.like_have;

                                // A repeated rating shows a toast and returns before the adapter
                                // refresh and dismiss at the end, which leaves the menu open.
                                if (mItem.GetIsRated()) {
                                    Toast.makeText(
                                            CMVideoUI.this,
                                            getString(R.string.duplicaterating),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    // 仅仅做一个评论,不能重复提交
                                    return;
                                } else
                                    mItem.RatingCourseinfo();

                                break;

                            case R.string.rate_star:
                                float f = Utils.conversionFloat(((TCoursewareItem) mItem)
                                        .GetMyStar());
                                // Once the user has a star rating, this entry returns at once, so
                                // the menu stays open and the panel is not reopened.
                                if (f != 0) {
                                    return;
                                }
                                if (starOpened) {
                                    translationIn(rateStarLayout);
                                } else {
                                    translationOut(rateStarLayout);
                                }
                                break;
                        }

                        // Refreshes rows changed above, such as the like state, then closes the
                        // menu.
                        mPopAdapter.notifyDataSetChanged();
                        mPopMenu.dismiss();
                    }
                });

        listView.setAdapter(mPopAdapter);
        mPopAdapter.notifyDataSetChanged();
    }

    private void setNavigationHide() {
        CommonUtil.hideNavKey(this);
    }

    @Override
    public void onBackPressed() {
    	 super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Player resume and pause follow the activity lifecycle.
        detailPlayer.onVideoResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        detailPlayer.onVideoPause();
        super.onPause();

        // Only a finishing activity sends the last report and stops the timer; an ordinary pause
        // leaves the timer running.
        if (this.isFinishing()) {
            CMVideoUI.this.report();
            if (CMVideoUI.this.timer != null) {
                CMVideoUI.this.timer.cancel();
                CMVideoUI.this.timer = null;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests and drops listeners so no callback reaches this activity after
        // destruction; the player's cache is cleared and the player is released last, before
        // super.
        if (mItem != null) {
        	mItem.Cancel();
        	mItem.SetListener(null, null);
            mItem = null;
        }

        if(mBrowser != null){
        	mBrowser.Cancel();
        	mBrowser.SetListener(null, null);
        	mBrowser = null;
        }

        CMReportData.GetInstance().SetListener(null);
        mSpeedButton = null;
        if (mSpeedListview != null) {
            mSpeedListview.setAdapter(null);
        }
        mSpeedListview = null;
        if (detailPlayer != null) {
            detailPlayer.clearCurrentCache();
            detailPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void OnRating(int type, int errorCode) {
        if (errorCode == 0) {
            Toast.makeText(this, getString(R.string.commit_star_success),
                    Toast.LENGTH_SHORT).show();
            CreatePopMenu();
            if (starOpened) {
                translationIn(rateStarLayout);
            }
        }

        cancelWait();
    }

    /**
     * Milliseconds of actual playback accumulated since the last sent report.
     */
    private int validTime = 0;

    // 提交进度
    private void report() {
        // Sends watched seconds and percent progress for a course item. Example: a validTime of
        // 65400 ms gives nTime 65; after sending, validTime restarts at 0 and the clock resumes
        // only if the player is still playing.
        if (null == this.mItem || !(this.mItem instanceof TCoursewareItem)
                || detailPlayer == null) {
            return;
        }

        // Stopping the clock first folds the running interval into validTime before it is read.
        pauseValid();
        int nTime = validTime / 1000;

        // 没有获取到视频长度
        if ((detailPlayer.getDuration() == 0)) {
            return;
        }

        // These early returns leave validTime uncleared, so the accumulated time carries into the
        // next report.
        if (nTime <= 0) {
            return;
        }

        this.initValidTime();
        // The clock restarts only in the playing state, so time spent paused is not counted.
        if (detailPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
            resumeValid();
        }

        TReportCoursewareItem item = new TReportCoursewareItem();
        item.SetID(this.mItem.GetID());
        item.SetType("courseware");
        item.SetCourseID(((TCoursewareItem) this.mItem).GetSetID());
        item.SetTime(nTime);

        int dur = (detailPlayer.getDuration());
        // 进度为百分比
        if (dur > 0) {
            // Progress uses the larger of the current position and maxPostion, with integer
            // division; e.g. position 30000 of a 120000 duration gives 30000 * 100 / 120000 = 25.
            int curPos = (int)detailPlayer.getCurrentPositionWhenPlaying();
            if (curPos < maxPostion) {
                curPos = maxPostion;
            }

            item.SetProgress(curPos * 100 / dur);
        }

        if (!TextUtils.isEmpty(sLevelID)) {
            item.SetLevelID(sLevelID);
        }

        CMReportData.GetInstance().Report(item);
        // Clears the completion override so later reports use the live position.
        maxPostion =0;
    }


    private void initValidTime(){
        validTime=0;
    }

    /**
     * A second start overwrites mStartTime, so calling resumeValid twice without pauseValid drops
     * the first interval.
     */
    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the elapsed interval (started at 1000 and paused at 4500 adds 3500 ms), then marks the
     * clock stopped so a repeated pause adds nothing.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            validTime += (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }

    // 初始化评星
    private void initRateBar() {
        // Requires a course item. The listener is cleared before setRating so loading the stored
        // star does not open the confirm dialog; a zero star leaves the bar editable, and any
        // other value makes it read-only.
        if (null == mItem || !(mItem instanceof TCoursewareItem))
            return;

        rateStarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CMVideoUI.this.translationIn(rateStarLayout);
            }
        });

        ratMyStar.setOnRatingBarChangeListener(null);
        ratMyStar.setRating(Utils.conversionFloat(((TCoursewareItem) mItem)
                .GetMyStar()));

        if (Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) == 0) {
            ratMyStar.setIsIndicator(false);
            ratMyStar
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            // Fractional ratings are truncated (3.5 becomes 3), and a 0 is
                            // ignored, which also covers the setRating(0) issued by the cancel
                            // button below.
                            final int star = (int) rating;

                            if (star == 0)
                                return;

                            starOperation = true;
                            DialogUtils
                                    .createAlertDialog(CMVideoUI.this)
                                    .setMessage(
                                            String.format(
                                                    getString(R.string.commit_star),
                                                    star))
                                    .setPositiveButton(
                                            getString(R.string.OK),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    ((TCoursewareItem) mItem).CommitStar(String.valueOf(star));
                                                    // Locks the bar and shows the wait indicator until
                                                    // OnRating closes it.
                                                    ratMyStar
                                                            .setIsIndicator(true);
                                                    startWait();
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    /* User clicked Cancel */
                                                    ratMyStar.setRating(0);
                                                    ratMyStar
                                                            .setIsIndicator(false);
                                                }
                                            }).create().show();

                        }
                    });
        } else {
            ratMyStar.setIsIndicator(true);
        }
    }

    /**
     * Length in milliseconds of both star-panel animations.
     */
    private int duration = 600;

    /**
     * 向上动画，分为放大和平移过程
     *
     * @param viewGroup
     */
    private void translationOut(final View viewGroup) {
        // Grows the panel from scale 0 at the offset (w, h) to full size at its layout position;
        // starOpened becomes true as soon as the animation starts.
        int DFTranslationFromY = getResources().getDimensionPixelOffset(R.dimen.star_translation_fromy);
        int DFTranslationFromX = getResources().getDimensionPixelOffset(R.dimen.star_translation_fromx);
        // 竖屏时焦点的位置
        float w = (CMGlobal.mHeight / 2 + getResources().getDimensionPixelOffset(R.dimen.star_translation_video_width) / 2 - DFTranslationFromX * 2);
        // h places the start above the layout position by star_translation_fromy pixels; w is half
        // of CMGlobal.mHeight plus half the video width dimension minus twice
        // star_translation_fromx, e.g. 960 + 300 - 100 = 1160 for a height of 1920, a width of 600
        // and fromx of 50.
        float h = -1 * DFTranslationFromY;
        viewGroup.clearAnimation();
        viewGroup.setVisibility(View.VISIBLE);
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(
                "translationX", w, 0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(
                "translationY", h, 0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewGroup,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),p1,p2);
        animator.setDuration(duration);
        animator.start();
        starOpened = true;
    }

    /**
     * Tracks whether the star panel is open, for the toggles in the menu and right-nav handlers.
     */
    boolean starOpened = false;
    boolean starOperation = false;

    /**
     * 向下动画，分为缩小和平移过程
     *
     * @param viewGroup
     */
    private void translationIn(final View viewGroup) {
        // Reverses translationOut: shrinks the panel toward the same (w, h) offset and hides it
        // when the animation ends; starOpened is cleared at once, before the hide.
        starOperation = true;

        int DFTranslationFromY = getResources().getDimensionPixelOffset(R.dimen.star_translation_fromy);
        int DFTranslationFromX = getResources().getDimensionPixelOffset(R.dimen.star_translation_fromx);
        // 竖屏时焦点的位置
        float w = (CMGlobal.mHeight / 2 + getResources().getDimensionPixelOffset(R.dimen.star_translation_video_width) / 2 - DFTranslationFromX * 2);
        float h = -1 * DFTranslationFromY;

        viewGroup.clearAnimation();
        viewGroup.setVisibility(View.VISIBLE);
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationX", 0f, w);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationY", 0f, h);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewGroup,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),p1,p2);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel becomes GONE only at the end, so the shrink stays visible while it
                // runs.
                viewGroup.setVisibility(View.GONE);
            }
        });
        animator.setDuration(duration);
        animator.start();
        starOpened = false;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;

        // The icon follows orientation: enlarge in portrait, shrink otherwise.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            btnFullscreen.setImageResource(R.drawable.video_enlarge2);
        } else {
            btnFullscreen.setImageResource(R.drawable.video_shrink2);
        }
    }

    /**
     * Update callbacks on the activity itself do nothing; the details result is handled by the
     * listener passed to CMBrowser in onCreate.
     */
    @Override
    public void OnUpdateDataFinish(int errcode) {

    }

    @Override
    public void OnUpdateDataProgress(int rate) {

    }
}
