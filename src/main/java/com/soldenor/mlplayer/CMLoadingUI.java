/*
 * Runs a launch screen that waits for two things before opening CMMainUI: the category list and
 * the first advert. Categories are read from cache first and refreshed from the network only when
 * needed; their completion sets cateTime. The advert image is loaded through Fresco, and its
 * display time is kept in advertTime. Every completion path calls GoMain, which opens the main
 * screen only once cateTime is set and the advert rules allow it. toMain and isOut make sure the
 * switch happens once.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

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
import com.soldenor.wdxuexi.R;

import java.util.Date;

/**
 * Also receives CMCategory results, first for the cache read and then for any network refresh.
 */
public class CMLoadingUI extends BaseActivity implements IMCommon.IMUpdateDataListener {
    private CMCategory mCategory = null;
    boolean retLogin = true;
    /**
     * True while the pending CMCategory result is the cache read, and false once a network refresh
     * has been asked for.
     */
    boolean isGetCache = true;
    /**
     * How long the advert stays on screen, in milliseconds; the advert item replaces this value.
     */
    int advertTimeout = 3000;

    SimpleDraweeView imageAdvert = null;
    long startTime = 0;
    /**
     * 0 means no advert shown yet, -1 means no advert or loading failed, and any other value is
     * the time the image was set.
     */
    long advertTime = 0;
    /**
     * Stays 0 until categories are usable, and GoMain returns early until then.
     */
    long cateTime = 0;
    /**
     * Set by toMain or a back press so that navigation happens at most once.
     */
    boolean isOut = false;
    public static final int MAX_STAY_TIME = 1000 * 5;  // 5s


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_loading);
        imageAdvert = (SimpleDraweeView) findViewById(R.id.imgAdvert);

        retLogin = getIntent().getBooleanExtra("retLogin", true);
        startTime = System.currentTimeMillis();
        isOut = false;

        // Category loading starts before the advert request, and each reports back through its own
        // listener.
        getMainCategory(retLogin);

        CMAdvert.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataFinish(int nRet) {
                // Only the first advert is used; with no adverts the advert step counts as
                // skipped.
                if(CMAdvert.GetInstance().size()>0){
                    TAdvertItem advert = CMAdvert.GetInstance().get(0);
                    // The advert timeout is in seconds, so a value of 3 gives 3000 ms.
                    advertTimeout = advert.GetTimeout() * 1000;
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(advert.GetImage()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setControllerListener(controllerListener)
                            .build();
                    imageAdvert.setController(controller);
                    // The tag keeps the advert's link URL on the view.
                    imageAdvert.setTag(advert.GetUrl());
                }else{
                    advertTime = -1;
                    GoMain(true);
                }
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
            // Setting advertTime here moves GoMain into its third branch, where it waits for the
            // timeout.
            advertTime = System.currentTimeMillis();
            imageAdvert.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // forceGo skips the elapsed-time check, because the full timeout has already
                    // passed.
                    GoMain(true);
                }
            }, advertTimeout);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            advertTime = -1;
            GoMain(true);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCategory != null) {
            // Cancels any category request still running so it cannot call back into this
            // destroyed activity.
            mCategory.Cancel();
            mCategory = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops a later toMain from opening the main screen after the user has left.
        isOut = true;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void OnUpdateDataFinish(int nRet) {
        if (nRet == 0) {
            if (isGetCache) {
                boolean todayUpdate = isTodayUpdated();
                isGetCache = false;
                // A network refresh is needed after a login, when the cache is not from today or
                // from this version, or when the cache is empty.
                if (retLogin || !todayUpdate || mCategory.size() == 0) {
                    mCategory.UpdateCategoryList();
                } else {
                    cateTime = System.currentTimeMillis();
                    GoMain(false);
                }
            } else {
                // After a successful network refresh, today's date and the current version string
                // are saved so that later launches can skip the refresh.
                SharedPreferences preferences = getSharedPreferences("cat_info", Context.MODE_PRIVATE);
                String newTime = DateFormat.format("yyyy-MM-dd", new Date()).toString();
                preferences.edit().putString("update_date", newTime).apply();
                preferences.edit().putString("update_ver", getString(R.string.abouttext)).apply();
                cateTime = System.currentTimeMillis();
                GoMain(false);
            }
            return;
        }else {
            // On a network error, cached categories are still good enough to continue.
            if(mCategory.size() != 0){
                cateTime = System.currentTimeMillis();
                GoMain(false);
            }
            if (nRet == -1) {
                Toast.makeText(this, getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
            }
            // With no categories at all there is nothing to show, so the screen closes.
            if(mCategory.size() == 0){
                finish();
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int value) {

    }

    private synchronized void GoMain(boolean forceGo) {
        if (cateTime == 0) {
            return;
        }
        if (advertTime == -1) {
            toMain();
        } else if (advertTime == 0) {
            // The advert is still loading. The delay lets the splash last up to MAX_STAY_TIME in
            // total; for example, categories ready at 1200 ms leave a 3800 ms wait.
            imageAdvert.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves on only if the advert never appeared; a displayed advert runs its own
                    // timer.
                    if (advertTime <= 0) {
                        toMain();
                    }
                }
            }, MAX_STAY_TIME - (cateTime - startTime));
        } else if (forceGo || System.currentTimeMillis() - advertTime >= advertTimeout) {
            toMain();
        }
    }


    private void toMain() {
        if (isOut) {
            return;
        }
        isOut = true;

        //到主界面
        Intent intent = new Intent();
        CMGlobal g = CMGlobal.getInstance();
        // Marks the global login state as logged in before the main screen starts.
        g.mLoginUIData.mblogin = true;
        g.mLoginUIData.mLogout = false;
        intent.setClass(this, CMMainUI.class);
        startActivity(intent);
        finish();
    }


    private void getMainCategory(boolean isLogin) {
        mCategory = CMCategory.GetInstance();
        mCategory.SetListener(this);
        // The first callback will be the cache read, which OnUpdateDataFinish uses to decide on a
        // refresh.
        isGetCache = true;
        mCategory.GetCacheData();
    }


    public void setIsOut(boolean isOut) {
        this.isOut = isOut;
    }

    private boolean isTodayUpdated() {
        SharedPreferences preferences = getSharedPreferences("cat_info", Context.MODE_PRIVATE);
        String oldTime = preferences.getString("update_date", "");
        String newTime = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        String updateVer = preferences.getString("update_ver", "");
        String curVer = getString(R.string.abouttext);
        // Both checks must match. Empty defaults on first launch fail them, and that forces a
        // refresh.
        if (!updateVer.equals(curVer)) {
            return false;
        }
        if (!newTime.equals(oldTime)) {
            return false;
        }
        return true;
    }

}
