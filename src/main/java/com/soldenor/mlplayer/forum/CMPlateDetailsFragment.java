/*
 * Shows the detail screen of one forum plate: a collapsing header with icon, title, description
 * and background, a tab strip whose pages each list posts in one order, a floating publish menu,
 * and controls for moderators only. The plate id arrives in the arguments. Once the activity
 * exists, a CMPlateContentList is asked for the plate details, and its OnUpdateDataFinish callback
 * fills the header and tells each tab page whether the user moderates. Moderator actions (open,
 * close, delete, change icon or background) go through the same list object and report back
 * through OnRequestFinish, which reloads the details or closes the screen. Picked or captured
 * images return through onFragmentResult, which reads mMode to decide whether the icon or the
 * background is replaced.
 */
package com.soldenor.mlplayer.forum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMPlateContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPlateContentItem;
import com.soldenor.mlplayer.forum.adapter.PostListAdapter;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.PhotoPickerFragment;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.PermissionUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers itself as both the data listener and the simple-result listener of mPlateList. It is
 * also the fragment-result listener for the photo picker and camera requests it starts.
 */
public class CMPlateDetailsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener,
        BaseActivity.OnFragmentResultListener {
    SimpleDraweeView icon;
    SmartTabLayout rbgTab;
    ViewPagerCustom contentviewpager;
    SimpleDraweeView suqarebg;
    TextView suqarebg_notice;
    TextView title, desc;
    TextView squaretitle, creattheme, creatpoll;
    /**
     * Starts false and is set only by initTopContent once the details have loaded. Until then,
     * moderator-only paths such as showBottomSheetDialog do nothing.
     */
    Boolean IsModerator = false;
    ImageView btn_info;
    CMPlateContentList mPlateList;
    AppBarLayout appbar;
    /**
     * Remembers which open, close or delete request was sent last, so OnRequestFinish can choose
     * between closing the screen and reloading the details. It is never cleared.
     */
    String operateType = "";
    /**
     * Plate category sent with every detail and image request; it equals FLAG, "forum".
     */
    String mFlag = FLAG;
    /**
     * switchon and switchoff are shown one at a time, and their visibility is the only on-screen
     * record of the open or closed state. Tapping switchlayout flips it.
     */
    RelativeLayout switchlayout, switchon, switchoff;
    private ImageButton imgBtnSearch, imgBtnback, imgBtnsquaresetting, imgBtnSetting, pubBtn;
    private View viewAlpha;
    private View suqarebg_default;
    private Toolbar toolbarLayout;
    public static String FLAG = "forum", FLAG_HOTS = "hots", FLAG_NEWS = "news", FLAG_REFERER = "referer";
    public static String FLAG_UPLOADBG = "uploadbg", FLAG_SETTING = "setting";
    public static String OPERATE_DELETE = "delete", OPERATE_OPEN = "open", OPERATE_CLOSE = "close";
    /**
     * Request code for the photo picker, checked again in onFragmentResult.
     */
    public static final int REQUEST_TO_PHOTOPICK = 14;
    /**
     * mMode is "1" when the icon is being replaced and "2" for the background. It picks the sheet
     * title and the image field sent by changeImg.
     */
    String mID = "", mTitle = "", mMode = "";
    private MyAdapter mAdapter = null;
    /**
     * Copied from the loaded plate and passed to the post editor, which receives it as its
     * allow-anonymity flag.
     */
    boolean isAllowAnonymty = false;
    private LinearLayout topic_pull_theme = null;
    private FloatingActionButton btnClose = null;

    /**
     * Builds the fragment with the plate id stored under "id", which onCreate reads back.
     */
    public static CMPlateDetailsFragment newInstance(String id) {
        CMPlateDetailsFragment fragment = new CMPlateDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mID stays the empty string and the btn_info handler ignores taps.
        Bundle args = getArguments();
        if (args != null) {
            mID = args.getString("id", "");
        }
        // The pager adapter is built here rather than in onCreateView, so its cached tab fragments
        // outlive a recreated view. The child fragment manager keeps the tab pages nested inside
        // this fragment.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_squaredetails, container, false);
        suqarebg = (SimpleDraweeView) view.findViewById(R.id.suqarebg);
        // Hidden until initTopContent finds a background image URL.
        suqarebg.setVisibility(View.INVISIBLE);
        suqarebg_default = view.findViewById(R.id.suqarebg_default);
        suqarebg_notice = (TextView) view.findViewById(R.id.suqarebg_notice);
        icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        switchlayout = (RelativeLayout) view.findViewById(R.id.switchlayout);
        switchon = (RelativeLayout) view.findViewById(R.id.switchon);
        switchoff = (RelativeLayout) view.findViewById(R.id.switchoff);
        // Hidden until the loaded details show the user is a moderator.
        switchlayout.setVisibility(View.GONE);
        btn_info = (ImageView) view.findViewById(R.id.btn_info);
        title = (TextView) view.findViewById(R.id.title);
        desc = (TextView) view.findViewById(R.id.desc);
        squaretitle = (TextView) view.findViewById(R.id.squaretitle);
        rbgTab=(SmartTabLayout) view.findViewById(R.id.radiogroup);
        contentviewpager = (ViewPagerCustom) view.findViewById(R.id.contentviewpager);
        appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        toolbarLayout = (Toolbar) view.findViewById(R.id.toolbarLayout);
        // The toolbar is made taller by the status bar height and padded by the same amount, so
        // its icons sit below the translucent status bar set in setStatusBar.
        toolbarLayout.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext()) + StatusBarUtil.getActionBarHeight(getContext());
        toolbarLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);


        imgBtnSearch = (ImageButton) view.findViewById(R.id.imgBtnSearch);
        imgBtnSetting = (ImageButton) view.findViewById(R.id.imgBtnSetting);
        imgBtnback = (ImageButton) view.findViewById(R.id.imgBtnback);
        imgBtnsquaresetting = (ImageButton) view.findViewById(R.id.imgBtnsquaresetting);
        pubBtn = (ImageButton) view.findViewById(R.id.pubBtn);

        topic_pull_theme = (LinearLayout) view.findViewById(R.id.topic_pull_theme);
        btnClose =  view.findViewById( R.id.btnclose );

        // Opening the menu shrinks this button away; btnClose and the dim overlay both close it
        // again.
        pubBtn.setVisibility(View.VISIBLE);
         pubBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 openMenu(v );
             }
         });

        btnClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu(pubBtn);
            }
        } );
        creattheme=(TextView)view.findViewById(R.id.creattheme);
        creatpoll=(TextView)view.findViewById(R.id.creatpoll);
        viewAlpha=view.findViewById(R.id.viewAlpha);
        // The overlay sits behind the open menu, so a tap anywhere outside the menu closes it.
        viewAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu(pubBtn);
            }
        });
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onCreate having built mAdapter; the tab strip takes its titles from
        // getPageTitle.
        contentviewpager.setAdapter(mAdapter);
        rbgTab.setViewPager(contentviewpager);

        toolbarLayout.setBackground(null);

        icon.setOnClickListener(listener);
         creattheme.setOnClickListener(listener);
         creatpoll.setOnClickListener(listener);
        imgBtnback.setOnClickListener(listener);
        imgBtnSearch.setOnClickListener(listener);
        imgBtnSetting.setOnClickListener(listener);
        imgBtnsquaresetting.setOnClickListener(listener);
        suqarebg.setOnClickListener(listener);
        suqarebg_default.setOnClickListener(listener);
        switchlayout.setOnClickListener(listener);
        btn_info.setOnClickListener(listener);

        // Screen width is measured lazily, the first time it is needed.
        if (CMGlobal.mWidth == 0) {
            CMGlobal.getScreenSize();
        }
        // Derives from the screen width the scroll distance at which the toolbar becomes fully
        // opaque. For a 1080 pixel wide screen, 1080 * 475 / 1080 = 475, minus 100 gives 375. When
        // the product rounds down to 0 (a width under 3), 350 is used instead and nothing is
        // subtracted.
        int hole = (CMGlobal.mWidth * 475 / 1080) == 0 ? 350 : CMGlobal.mWidth * 475 / 1080 - 100;
        // The value is treated as dp and converted to pixels. The scroll offset below is converted
        // the same way, so both sides of each comparison are in the same unit.
        nMaxDistanceLimit = CommonUtil.dip2px(getContext(), hole);

        // 初始化顶部容器渐变
        appbar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the toolbar from transparent to white as the header collapses. At offset 0
                // it is clear, in between its alpha grows linearly, and past nMaxDistanceLimit it
                // is opaque and shows the plate title. With nMaxDistanceLimit 750 and nScrollY
                // 300, alpha is 300 * 255 / 750 = 102; the integer division happens before
                // Math.round.
                int nScrollY = CommonUtil.dip2px(getContext(), Math.abs(verticalOffset));
                int nColor;
                // nMinDistanceLimit is 0, so this branch holds only when the header is fully
                // expanded.
                if (nScrollY <= nMinDistanceLimit) {
                    squaretitle.setVisibility(View.GONE);
                    nColor = 0;
                    toolbarLayout.setBackgroundColor(nColor);
                    // 高度不足渐变界限，显示白色icon
                    imgBtnSetting.setSelected(false);
                    imgBtnSearch.setSelected(false);
                    imgBtnback.setSelected(false);
                } else if (nScrollY > nMinDistanceLimit && nScrollY <= nMaxDistanceLimit) {
                    squaretitle.setVisibility(View.GONE);
                    int alpha = Math.round(nScrollY * 255 / nMaxDistanceLimit);
                    nColor = Color.argb(alpha, 255, 255, 255);
                    toolbarLayout.setBackgroundColor(nColor);
                    // The selected state switches the icon drawables. Past half the fade range the
                    // dark set is used, since white icons would vanish on a nearly white toolbar.
                    if (nScrollY > nMaxDistanceLimit / 2) {
                        // 超过最大界限一半时显示黑色ICON
                        imgBtnSetting.setSelected(true);
                        imgBtnSearch.setSelected(true);
                        imgBtnback.setSelected(true);
                    } else {
                        imgBtnSetting.setSelected(false);
                        imgBtnSearch.setSelected(false);
                        imgBtnback.setSelected(false);
                    }
                } else {
                    // Uses mTitle, which stays empty until initTopContent has run.
                    squaretitle.setVisibility(View.VISIBLE);
                    squaretitle.setText(mTitle);
                    nColor = Color.argb(255, 255, 255, 255);
                    toolbarLayout.setBackgroundColor(nColor);
                    // 最大透明度显示黑色ICON
                    imgBtnSetting.setSelected(true);
                    imgBtnSearch.setSelected(true);
                    imgBtnback.setSelected(true);
                }
            }
        });

        // Kept when the view is recreated, so an existing list object is reused rather than
        // replaced.
        if (mPlateList == null) {
            mPlateList = new CMPlateContentList();
        }
        // Must be set before the request so that OnUpdateDataFinish and OnRequestFinish reach this
        // fragment.
        mPlateList.SetListener(this, this);
        // Posting delays the request until the view's message queue runs, after this setup. With
        // no view, nothing is requested.
        if( getView() != null ) {
            getView().post( new Runnable() {
                @Override
                public void run() {
                    mPlateList.RequestDetailById( mFlag, mID );
                }
            } );
        }
    }

    private void initTopContent() {
        // Called only after a successful detail load, and relies on the list then holding the
        // plate at index 0.
        TPlateContentItem item = mPlateList.get(0);
        // Only the exact string "1" marks a moderator; any other value, including null, counts as
        // not one.
        IsModerator = "1".equals(item.GetIsModerator());
        // The tab pages were created with the value known at that time, so they must be told once
        // the real value arrives.
        if( mAdapter != null ) {
            mAdapter.updateIsModerator( IsModerator );
        }
        icon.setImageURI(item.GetImage());
        mTitle = item.GetTitle();
        title.setText(item.GetTitle());
        desc.setText(item.GetDesc());
        desc.setVisibility(TextUtils.isEmpty(item.GetDesc()) ? View.GONE : View.VISIBLE);
        isAllowAnonymty = item.GetAllowAnonymty();
        // The info button appears only when the plate's GetShowExcat flag is set; tapping it shows
        // the rules for this plate id.
        btn_info.setVisibility(item.GetShowExcat() ? View.VISIBLE : View.GONE);
        if (IsModerator) {

            suqarebg_notice.setVisibility(View.VISIBLE);
            suqarebg_default.setVisibility(View.VISIBLE);
            imgBtnSetting.setVisibility(View.VISIBLE);
            imgBtnsquaresetting.setVisibility(View.VISIBLE);
            switchlayout.setVisibility(View.VISIBLE);
            // Syncs the switch with the server's open state each time the details load.
            if (item.GetIsOpen()) {
                openModerator();
            } else {
                closeModerator();
            }
        } else {
            // suqarebg_default is left unchanged for non-moderators; only the moderator branch
            // makes it visible.
            suqarebg_notice.setVisibility(View.GONE);
            imgBtnSetting.setVisibility(View.GONE);
            imgBtnsquaresetting.setVisibility(View.GONE);
            switchlayout.setVisibility(View.GONE);
        }
        // A background image overrides both branches above: the hint and placeholder are hidden
        // and the image is shown, for moderators and others alike.
        if (!TextUtils.isEmpty(item.GetBgImage())) {
            suqarebg_notice.setVisibility(View.GONE);
            suqarebg_default.setVisibility(View.GONE);
            suqarebg.setVisibility(View.VISIBLE);
            suqarebg.setImageURI(item.GetBgImage());
        }
    }

    /**
     * Changes the switch display only; it sends nothing to the server.
     */
    public void openModerator() {
        switchon.setVisibility(View.VISIBLE);
        switchoff.setVisibility(View.GONE);
    }

    public void closeModerator() {
        switchon.setVisibility(View.GONE);
        switchoff.setVisibility(View.VISIBLE);
    }

    /**
     * One click handler shared by the header, toolbar and menu views, attached in
     * onActivityCreated. The sheet it opens for the background, icon and settings appears only for
     * moderators.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // mMode is set before the sheet is shown because showBottomSheetDialog reads it to
                // pick the title, and onFragmentResult reads it later to choose "bgimage" or
                // "image".
                case R.id.suqarebg:
                case R.id.suqarebg_default:// 上传圈子背景图
                    mMode = "2";
                    showBottomSheetDialog(getContext(), FLAG_UPLOADBG);
                    break;
                case R.id.icon: // 上传圈子icon
                    mMode = "1";
                    showBottomSheetDialog(getContext(), FLAG_UPLOADBG);
                    break;
                case R.id.imgBtnback:// 圈子返回
                    finish();
                    break;
                // The menu is closed first so it is not left open when the user returns from the
                // editor. creattheme opens a normal post and creatpoll opens a poll, both for this
                // plate.
                case R.id.creattheme: {
                    closeMenu(pubBtn);
                    CMPublishPostFragment fragment = CMPublishPostFragment.newInstance(false, mID, mTitle, isAllowAnonymty, true);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    break;
                }
                case R.id.creatpoll: {
                    closeMenu(pubBtn);
                    CMPublishPostFragment fragment = CMPublishPostFragment.newInstance(true, mID, mTitle, isAllowAnonymty, true);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    break;
                }
                case R.id.switchlayout:
                    // The switch changes on screen before the server answers. Opening is sent at
                    // once. Closing first shows switchoff, then asks for confirmation, and only OK
                    // sends the close request.
                    if (switchon.getVisibility() == View.GONE) {
                        openModerator();
                        operateType = OPERATE_OPEN;
                        mPlateList.operatingPlate(FLAG, operateType, mID);
                    } else {
                        closeModerator();
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(R.string.plate_close_msg)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 暂时关闭圈子
                                        operateType = OPERATE_CLOSE;
                                        mPlateList.operatingPlate(FLAG, operateType, mID);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 恢复显示
                                        // Cancel returns the switch to the open state, since no
                                        // close request was sent.
                                        openModerator();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                    break;
                // Passes the moderator flag along with the plate id to the search screen.
                case R.id.imgBtnSearch: {// 圈子搜索
                    CMPlateSearchFragment fragment = CMPlateSearchFragment.newInstance(mID,IsModerator);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
                break;
                case R.id.imgBtnSetting:// 圈子设置
                    showBottomSheetDialog(getContext(), FLAG_SETTING);
                    break;
                case R.id.imgBtnsquaresetting:// 话题管理
                    CMPlateTopicManagerFragment fragment = CMPlateTopicManagerFragment.newInstance(mID);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                    break;
                // Without a plate id there is nothing to look up, so the tap is ignored.
                case R.id.btn_info:
                    if(TextUtils.isEmpty( mID )){
                        return;
                    }
                    showIntegralRule( "topic", mID );
                    break;
            }
        }
    };

    /**
     * The sheet's adapter, item listener and bind callback are built once, on first use, and then
     * reused. Only the dialog and its list of strings change on each call.
     */
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
    DialogUtils.BottomBindViewCallBack callBack = null;
    /**
     * Each array lists the string ids of the sheet rows; the same ids are the keys in the click
     * and bind switches.
     */
    int[] uploadStrIds = new int[]{R.string.photo_take_upload, R.string.photo_from_ablum};
    int[] settingStrIds = new int[]{R.string.category_square_delete};

    /**
     * Shows the bottom sheet for a flag: FLAG_SETTING lists the delete action, and any other flag
     * lists camera and album under a title chosen from mMode. Does nothing for non-moderators.
     */
    private void showBottomSheetDialog(Context context, String flag) {
        if (!IsModerator) return;
        if (sheetDialog == null) {
            XRecyclerView.OnItemClickListener itemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The row's string id, not its position, decides the action, so reordering the
                    // arrays does not change what a row does.
                    int strId = bottomSheetAdapter.getItem(position);
                    switch (strId) {
                        case R.string.photo_take_upload://拍照上传
                            inspectPermission();
                            break;
                        case R.string.photo_from_ablum://从相册中选择
                            // The picker returns under REQUEST_TO_PHOTOPICK with this fragment as
                            // listener, and onFragmentResult uses only the first selected photo.
                            PhotoPickerFragment fragment = PhotoPickerFragment.newInstance(true, false, 4, 1);
                            ((BaseActivity)view.getContext()).startDialogFragmentForResult(fragment, REQUEST_TO_PHOTOPICK, CMPlateDetailsFragment.this);
                            break;
                        // Delete is sent only after confirmation; OnRequestFinish then sees
                        // OPERATE_DELETE and closes this screen.
                        case R.string.category_square_delete://删除圈子
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.plate_delete_msg)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            operateType = OPERATE_DELETE;
                                            mPlateList.operatingPlate(FLAG, operateType, mID);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            break;
                    }
                    // Runs for every row, so the sheet closes as the camera, picker or
                    // confirmation dialog opens.
                    sheetDialog.dismiss();
                }
            };
            callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    // Rows are recycled, so the selected state is cleared before binding.
                    holder.btn.setSelected(false);
                    int strId = bottomSheetAdapter.getItem(position);
                    switch (strId) {
                        case R.string.photo_take_upload:// 拍照上传
                            holder.btn.setText(R.string.photo_take_upload);
                            break;
                        case R.string.photo_from_ablum:// 从相册中选择
                            holder.btn.setText(R.string.photo_from_ablum);
                            break;
                        case R.string.category_square_delete:// 删除圈子
                            holder.btn.setText(R.string.category_square_delete);
                            break;
                    }
                }
            };
            // Only the first call decides which array the adapter starts with; later calls replace
            // it through updateStrId below.
            if (flag.equals(FLAG_SETTING)) {
                bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, itemClickListener, settingStrIds, callBack);
            } else {
                bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, itemClickListener, uploadStrIds, callBack);
            }
        }
        // A new dialog is created on every call. Every caller in this class sets mMode to "1" or
        // "2" before passing the upload flag, so one of these branches always runs.
        if (flag.equals(FLAG_SETTING)) {
            sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
            bottomSheetAdapter.updateStrId(settingStrIds);
        } else if (mMode.equals("2")) {
            sheetDialog = DialogUtils.createBottomSheetDialogWithTitle(context, bottomSheetAdapter, getString(R.string.setting_bg));
            bottomSheetAdapter.updateStrId(uploadStrIds);
        } else if (mMode.equals("1")) {

            sheetDialog = DialogUtils.createBottomSheetDialogWithTitle(context, bottomSheetAdapter, getString(R.string.setting_icon));
            bottomSheetAdapter.updateStrId(uploadStrIds);
        }

        sheetDialog.show();
    }

    @Override
    public void OnUpdateDataFinish(int nResult) {
        // Callbacks can arrive after the view is gone; they are dropped then.
        if( getView() == null ) return;
        cancelWait();
        // A result of 0 means success; showCallbackMsg is still called for every result.
        if (nResult == 0) {
            initTopContent();
        }
        showCallbackMsg(nResult);
    }

    @Override
    public void OnRequestFinish(int nResult) {
        // Handles the answer to an open, close or delete request, choosing the follow-up by
        // operateType, and drops it if the view is gone.
        if( getView() == null ) return;
        cancelWait();
        if (nResult == 0) {
            // A successful delete leaves the screen, since the plate no longer exists.
            if (operateType.equals(OPERATE_DELETE)) {
                toastShow(R.string.forum_post_delete_success);
                finish();
            } else if (operateType.equals(OPERATE_OPEN)) {
                // mMode is cleared and the details are reloaded, so the switch, header and
                // moderator flag match the server.
                mMode = "";
                toastShow(R.string.plate_open_msg);
                getView().post( new Runnable() {
                    @Override
                    public void run() {
                        mPlateList.RequestDetailById( mFlag, mID );
                    }
                } );
            } else {
                // Any other operateType, including close and the initial empty value, takes this
                // branch.
                mMode = "";
                toastShow(R.string.learnapplication_sure);
                getView().post( new Runnable() {
                    @Override
                    public void run() {
                        mPlateList.RequestDetailById( mFlag, mID );
                    }
                } );
            }
        }
        showCallbackMsg(nResult);
    }

    /**
     * Progress is not shown.
     */
    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }

    /**
     * Created in inspectPermission; the camera branch of onFragmentResult reads the photo path
     * from it.
     */
    private ImageCaptureManager captureManager; // 相机拍照处理类
    /**
     * Kept apart from REQUEST_TO_PHOTOPICK so onFragmentResult can tell camera results from picker
     * results.
     */
    private final static int REQUEST_TAKE_PHOTO_UPLOAD = 11;

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A picker result counts only when it is OK. The first selected photo is queued and sent
        // as the icon when mMode is "1", and as the background otherwise.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TO_PHOTOPICK) {
            if (data != null) {
                ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                mPlateList.AddPic(photos.get(0).getPath());
                // The field name follows the mMode set when the sheet opened; for example, tapping
                // the icon sets "1", so "image" is sent.
                mPlateList.changeImg(mID, mFlag, mMode.equals("1") ? "image" : "bgimage");
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO_UPLOAD) {
            // The camera branch reads the path for any result code, because a cancelled capture
            // still has a file to remove.
            String path = captureManager.getCurrentPhotoPath();
            if (resultCode == Activity.RESULT_OK) {
                // The random id only fills the Photo constructor; only the path is used
                // afterwards.
                Photo item = new Photo(UUID.randomUUID().hashCode(), path);
                mPlateList.AddPic(item.getPath());
                mPlateList.changeImg(mID, mFlag, mMode.equals("1") ? "image" : "bgimage");
            } else {
                // 删除无用文件
                File file = new File(path);
                // Any result other than OK removes the capture file at that path, if it exists.
                if (file.exists()) file.delete();
            }
        }
    }

    // 顶部容器的最小渐变界限
    private int nMinDistanceLimit = 0;
    // 顶部容器的最大渐变界限
    private int nMaxDistanceLimit = 0;

    /**
     * Opens the publish menu over duration milliseconds. pubBtn widens to 1.2 and then collapses
     * to 0 width, and btnClose appears when that ends. Meanwhile the menu grows in and the overlay
     * fades in.
     */
    private void openMenu(View v ) {

        ObjectAnimator animator =
                ObjectAnimator.ofFloat( v, "scaleX", 1f, 1.2f,0f );
        animator.setDuration( duration );
        animator.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                btnClose.setVisibility( View.VISIBLE );
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );
        animator.start();

        scaleOut(topic_pull_theme);
        viewAlpha.clearAnimation();
        viewAlpha.setVisibility(View.VISIBLE);
        AlphaAnimation animation=new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        // Fill-after keeps the overlay at full alpha once the fade ends; otherwise the view
        // animation would snap back.
        animation.setFillAfter(true);
        viewAlpha.startAnimation(animation);

        // Records that the publish menu is open.
        fabOpened = true;

    }

    /**
     * Reverses openMenu. btnClose hides at once, pubBtn grows back to full width, the menu shrinks
     * away, and the overlay fades out and is hidden when the fade ends.
     */
    private void closeMenu(View v ) {
        btnClose.setVisibility( View.GONE );

        ObjectAnimator animator =ObjectAnimator.ofFloat( v, "scaleX", 0f, 1.2f,1f );
        animator.setDuration( duration );
        animator.start();

        scaleIn(topic_pull_theme);
        // Clears openMenu's fill-after animation before starting the fade out.
        viewAlpha.clearAnimation();
        AlphaAnimation animation=new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration( duration );
        animation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only at the end lets the fade play, and keeps the invisible overlay from
                // catching taps afterwards.
                viewAlpha.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        } );
        viewAlpha.startAnimation(animation);


        fabOpened = false;

    }

    // 打开发帖菜单
    boolean fabOpened = false;
    // 打开动画的间隔
    int duration = 300;

    /**
     * Makes the view visible, then fades it in while scaling both axes from 0 past 1.2 back to 1.
     */
    private void scaleOut(View child) {
        child.clearAnimation();
        child.setVisibility( View.VISIBLE );
        ObjectAnimator animator3 =
                ObjectAnimator.ofPropertyValuesHolder(child,
                        PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f), PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1f));
        animator3.setDuration( duration );
        animator3.start();
    }

    /**
     * Fades the view out and shrinks it from 1 through 1.2 to 0, then hides it.
     */
    private void scaleIn(final View child) {
        child.clearAnimation();
        // Set visible first so the animation shows even if the view was hidden.
        child.setVisibility( View.VISIBLE );
        ObjectAnimator animator4 =ObjectAnimator.ofPropertyValuesHolder(child,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f), PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 0f));
        animator4.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only when the animation ends; hiding it earlier would cut off
                // the shrink.
                child.setVisibility( View.GONE );
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );
        animator4.setDuration( duration );
        animator4.start();

    }


    /**
     * Makes the status bar translucent, which is why onCreateView pads the toolbar.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * Receives the permission outcome for request code 0, the code inspectPermission uses.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 0) {
                try {
                    // captureManager was created in inspectPermission before the request, so it
                    // exists here. The capture result returns under REQUEST_TAKE_PHOTO_UPLOAD.
                    Intent intent = captureManager.dispatchTakePictureIntent();
                    ((BaseActivity)getActivity()).startFragmentForResult(intent, REQUEST_TAKE_PHOTO_UPLOAD, CMPlateDetailsFragment.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPermissionDenied() {
            // A denied permission closes this screen.
            finish();
        }
    };

    /**
     * Starts the camera path. captureManager is created first because the grant callback needs it.
     */
    private void inspectPermission() {
        captureManager = new ImageCaptureManager(getActivity());
        PermissionUtils.requestPermission(getActivity(), 0, mPermissionGrant);
    }

    /**
     * Forwards the system's permission results to PermissionUtils, which reports a grant or denial
     * through mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * One tab page: a refreshable list of this plate's posts in a single order, loaded through
     * PostListAdapter, which also receives this fragment as its data and result listener.
     */
    public static class CMSquareDetailInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener {
        String sOrder = null, sID = null;
        Boolean bIsModerator = false;
        XRecyclerView recyclerView = null;
        PostListAdapter mAdapter = null;

        /**
         * Stores plate id, order and moderator flag in the arguments, where onCreate reads them
         * back.
         */
        public static CMSquareDetailInnerFragment newInstance(String id, String order, boolean bIsModerator) {
            CMSquareDetailInnerFragment fragment = new CMSquareDetailInnerFragment();
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("order", order);
            args.putBoolean("ismoderator",bIsModerator);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                sID = getArguments().getString("id", "");
                sOrder = getArguments().getString("order", "");
                bIsModerator = getArguments().getBoolean("ismoderator",false);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Only the list view is bound here; the adapter is attached in onActivityCreated.
            View view = inflater.inflate(R.layout.list, container, false);
            recyclerView = (XRecyclerView) view.findViewById(R.id.list);

            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter is created only once and attached again to each new list view.
            if( mAdapter == null ) {
                mAdapter = new PostListAdapter(this, this, this,recyclerView,false, sID, sOrder,true,bIsModerator);
            }
            // The adapter also serves as the list's refresh listener.
            recyclerView.setmIXListViewListener(mAdapter);
            recyclerView.setAdapter(mAdapter);
            recyclerView.changeTopEmptyView(0, 0, 0, 300);
        }

        @Override
        protected void onSelected() {
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume. Posting lets the list finish its layout first, and the null
            // check covers the case where recyclerView has been set to null by then.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null)
                        recyclerView.refreshData();
                }
            });
        }

        /**
         * Queues a refresh of this page if its list exists; OnRequestFinish calls it after a
         * success, and so does the outer adapter's updateAll.
         */
        public void updateUI() {
            if( recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null)
                            recyclerView.refreshData();
                    }
                });
            }
        }

        /**
         * Passes the moderator flag into the list adapter and redraws its rows; the outer fragment
         * calls it once the details have loaded.
         */
        public void updateIsModerator( Boolean bIsModerator ){
            mAdapter.setIsModerator( bIsModerator );
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnUpdateDataFinish(int result) {
            if( getView() == null ) return;
            // The adapter takes its new rows first; the list then ends its loading state, passing
            // the TOPIC empty type and the result.
            mAdapter.updateData();
            EmptyType nType = BaseFragment.EmptyType.TOPIC;
            recyclerView.finishLoad( nType, result );
            showCallbackMsg( result );
        }

        @Override
        public void OnUpdateDataProgress(int progress) {

        }

        @Override
        public void OnRequestFinish(int result) {
            if( getView() == null ) return;
            cancelWait();
            // On success, the list is refreshed.
            if( result == 0 ) {
                toastShow( R.string.learnapplication_sure );
                updateUI();
            }
            showCallbackMsg( result );
        }

        @Override
        protected void setStatusBar() {
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        }


    }

    /**
     * Pager adapter for the tabs. The tab set and titles come from a resource array of string ids,
     * and each id is mapped to a post order. As an inner class, it reads mID and IsModerator from
     * the outer fragment whenever a page is created.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * Pages already created, by position; positions not yet created hold null.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // Each array entry is a string resource id, used both as the tab title and to choose
            // the order.
            TypedArray strArrays = getResources().obtainTypedArray(R.array.tab_form_quaredetail);
            int nLen = strArrays.length();

            ids = new ArrayList<Integer>();

            for( int i = 0; i < nLen; i++ ){

                ids.add(strArrays.getResourceId( i,0 ));
            }

            // A TypedArray must be recycled once it has been read.
            strArrays.recycle();
        }

        private Fragment newItem(int position) {
            // Any id other than the three known ones falls back to the newest order.
            String sOrder = FLAG_NEWS;
            switch (ids.get( position ))
            {
                case R.string.forum_flag_hot:
                    sOrder = FLAG_HOTS;
                    break;
                case R.string.forum_flag_new:
                    sOrder = FLAG_NEWS;
                    break;
                case R.string.topic_referer:
                    sOrder = FLAG_REFERER;
                    break;
            }
            // IsModerator may still be false when a page is made before the details load;
            // updateIsModerator corrects such pages later.
            return CMSquareDetailInnerFragment.newInstance(mID, sOrder,IsModerator);
        }

        /**
         * Asks each created tab page to refresh; null slots and other fragment types are skipped.
         */
        public void updateAll() {
            for (Fragment f : mFragments) {
                if (f == null) continue;
                if (f instanceof CMSquareDetailInnerFragment) {
                    CMSquareDetailInnerFragment item = (CMSquareDetailInnerFragment) f;
                    item.updateUI();
                }
            }
        }
        /**
         * Pushes the moderator flag to each page created so far; pages made later get it from
         * IsModerator in newItem.
         */
        public void updateIsModerator( Boolean bIsModerator ){
            for (Fragment f : mFragments) {
                if (f == null) continue;
                if (f instanceof CMSquareDetailInnerFragment) {
                    CMSquareDetailInnerFragment item = (CMSquareDetailInnerFragment) f;
                    item.updateIsModerator( bIsModerator );
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page when one exists, so each position keeps a single instance.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }
            // Pads the list with nulls so set works at any position; for example, asking for
            // position 2 on an empty list adds three nulls.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            Fragment fragment = newItem(position);
            mFragments.set(position, fragment);
            return fragment;
        }

        /**
         * One page per entry in the resource array.
         */
        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(ids.get(position));
        }
    }

}
