/*
 * Acts as a splash screen that runs two loads side by side, the category list and the advert list,
 * and opens the main screen once both have answered. Each load reports back through its own
 * listener, which stamps cateTime or advertTime and then calls showAdvertIgnoreBtn. That method
 * acts only once both stamps are non-zero. With no advert it goes straight to the main screen.
 * Otherwise it shows a skip button and starts a one-second countdown on mHandler, which goes to
 * the main screen when it runs out.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.business.CMAdvert;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAdvertItem;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.Date;

public class CMLoadingFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private CMCategory mCategory = null;
    /**
     * Default that onActivityCreated replaces with the "retLogin" argument; when true, the cached
     * category list is always refreshed from the update call.
     */
    boolean retLogin = true;
    /**
     * Countdown length in milliseconds; showAdvertIgnoreBtn divides it by 1000, so the default
     * 3000 gives a start value of 3.
     */
    int advertTimeout = 3000;

    SimpleDraweeView imageAdvert = null;
    Button ignorBtn = null;
    long startTime = 0;
    /**
     * Three states: 0 means the advert listener has not answered yet, -1 means there is no advert
     * to show, and any other value is the time the advert image request was set up.
     */
    long advertTime = 0;
    /**
     * Stays 0 until the category list is usable; any non-zero value lets showAdvertIgnoreBtn go
     * on.
     */
    long cateTime = 0;
    /**
     * Makes sure only the first result code 100 after getMainCategory decides whether to refresh;
     * later 100 results are ignored.
     */
    boolean isFirst = true;
    public static final int MAX_STAY_TIME = 1000 * 6;  // 6s


    /**
     * The flag is passed through the arguments Bundle, so onActivityCreated can read it back under
     * the same key.
     */
    public static CMLoadingFragment newInstance(boolean isLogin) {
        Bundle args = new Bundle();
        args.putBoolean("retLogin", isLogin);

        CMLoadingFragment fragment = new CMLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_loading, container, false);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageAdvert = (SimpleDraweeView) getView().findViewById(R.id.imgAdvert);
        ignorBtn = (Button) getView().findViewById(R.id.ignorBtn);

        retLogin = getArguments().getBoolean("retLogin");
        startTime = System.currentTimeMillis();

        getMainCategory();

        CMAdvert.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataFinish(int nRet) {
                // Results can arrive after the view is gone; without this guard, imageAdvert would
                // be used on a detached fragment.
                if (getView() == null) {
                    return;
                }

                // Only the first advert is shown, and only when it has a non-empty image address;
                // otherwise the advert side is marked as having nothing to show.
                if (CMAdvert.GetInstance().size() > 0 && !TextUtils.isEmpty(CMAdvert.GetInstance().get(0).GetImage())) {
                    final TAdvertItem advert = CMAdvert.GetInstance().get(0);

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(advert.GetImage()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setControllerListener(controllerListener)
                            .build();
                    imageAdvert.setController(controller);
                    // The advert's link address is stored as the view tag.
                    imageAdvert.setTag(advert.GetUrl());
                    advertTime = System.currentTimeMillis();
                } else {
                    advertTime = -1;
                }

                // Called on both branches, so that whichever of the two loads finishes last moves
                // the screen on.
                showAdvertIgnoreBtn();
            }

            @Override
            public void OnUpdateDataProgress(int value) {

            }
        });
        CMAdvert.GetInstance().GetAdvertList();
    }


    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);

        }
    };


    /**
     * Skips navigation while the view is gone or the logout dialog is on screen; in either case
     * nothing leaves this screen.
     */
    private void toMain() {
        if (getView() == null) {
            return;
        }
        if (CMGlobal.getInstance().mLogotDialog != null && CMGlobal.getInstance().mLogotDialog.isShowing()) {
            return;
        }


        //到主界面
        Intent intent = new Intent();
        CMGlobal g = CMGlobal.getInstance();
        // Login state is marked before the main activity starts, so the main screen sees it
        // already set.
        g.mLoginUIData.mblogin = true;
        g.mLoginUIData.mLogout = false;
        intent.setClass(getActivity(), CMMainUI.class);
        getActivity().startActivity(intent);
        finish();
    }


    /**
     * isFirst is reset before the cache read, so that the 100 result it produces is handled.
     */
    private void getMainCategory() {
        mCategory = CMCategory.GetInstance();
        mCategory.SetListener(this);
        isFirst = true;
        mCategory.GetCacheData();
    }


    @Override
    public void OnUpdateDataFinish(int nRet) {
        if (getView() == null) {
            return;
        }

        // Code 0 is handled as a completed update: it saves today's date and the about-text string
        // under "cat_info", then marks categories as ready.
        if (nRet == 0) {
            SharedPreferences preferences = getActivity().getSharedPreferences("cat_info", Context.MODE_PRIVATE);
            String newTime = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            preferences.edit().putString("update_date", newTime).apply();
            preferences.edit().putString("update_ver", getString(R.string.abouttext)).apply();
            cateTime = System.currentTimeMillis();

            showAdvertIgnoreBtn();
        } else if (nRet == 100) {
            if (isFirst) {
                boolean todayUpdate = isTodayUpdated();
                // With refresh needed (login return, not updated today, or an empty list), the
                // update is started and cateTime stays 0 until its own result comes back.
                if (retLogin || !todayUpdate || mCategory.size() == 0) {
                    mCategory.UpdateCategoryList();
                } else {
                    cateTime = System.currentTimeMillis();
                    showAdvertIgnoreBtn();
                }
                isFirst = false;
            }
            return;
        } else {
            // For any other code, a non-empty list still counts as ready, while an empty list
            // closes the screen.
            if (mCategory.size() != 0) {
                cateTime = System.currentTimeMillis();
                showAdvertIgnoreBtn();
            }
            if (mCategory.size() == 0) {
                finish();
            }
        }


        // Reached for code 0 and for the other codes, but not for 100, which returns above.
        showCallbackMsg(nRet);
    }

    @Override
    public void OnUpdateDataProgress(int value) {

    }


    int displayTime = 0;

    public void showAdvertIgnoreBtn() {
        // Either load may finish first; the first caller returns here, and the second one goes on.
        if (cateTime == 0 || advertTime == 0) {
            return;
        }

        if (advertTime == -1) {
            toMain();
            return;
        }

        // 显示跳过广告按钮
        ignorBtn.setVisibility(View.VISIBLE);
        // For example, 3000 gives 3, so the button shows 3, 2, 1 and 0 at one-second steps, and
        // the tick after 0 drops the value to -1 and leaves about four seconds after the button
        // appears.
        displayTime = advertTimeout / 1000;
        ignorBtn.setText(getString(R.string.ignor_content, displayTime));
        mHandler.sendEmptyMessageDelayed(1, 1000);
        ignorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message is one second of the countdown; the next message is only scheduled
            // while the view still exists, so the countdown stops if the fragment goes away.
            displayTime--;
            if (displayTime < 0) {
                // Marks the advert as finished before going to the main screen.
                advertTime = -1;
                toMain();
            } else {
                if (getView() != null) {
                    ignorBtn.setText(getString(R.string.ignor_content, displayTime));
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }

    };


    private boolean isTodayUpdated() {
        return false;
    }

}
