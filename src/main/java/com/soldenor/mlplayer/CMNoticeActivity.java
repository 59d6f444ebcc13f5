/*
 * Shows the notices held in CMGlobal's notice list, one page each, in a pager that cannot be
 * swiped. The user moves on with the next button and closes the screen with the cancel button.
 * Each page loads an image with Fresco and shows a scrollable description. A "look" button marks
 * the notice as read and opens the page it points to. onDestroy releases the pager and clears the
 * shared list reference.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMNoticeList;
import com.soldenor.mlplayer.business.TNoticeItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMNoticeActivity extends BaseActivity {

    private CMNoticeList mList;
    private ImageButton mCancel;    // 取消按钮
    private ViewPagerCustom mViewpager;    // viewpager控件
    private MyAdapter mAdapter; // viepager装载器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_notice);
        // If the shared list is null or empty, onCreate returns after setting the layout, so
        // neither the pager adapter nor the cancel handler is set.
        mList = CMGlobal.getInstance().mNoticelist.list;
        if (mList == null || mList.size() == 0) {
            return;
        }
        mCancel = (ImageButton) findViewById(R.id.cancel);
        mViewpager = (ViewPagerCustom) findViewById(R.id.vp_notice);

        // With swiping off, the pages change only through the next button.
        mViewpager.setSwipable(false);
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }
        mViewpager.setAdapter(mAdapter);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CMNoticeActivity.this.finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // 释放viewpager
        if (mViewpager != null) {
            mViewpager.setAdapter(null);
            mViewpager = null;
        }

        // 释放notice
        if (CMGlobal.getInstance().mNoticelist.list != null) {
            // After this activity ends, the global list is null, so a later start finds no notices
            // unless the list is filled again.
            CMGlobal.getInstance().mNoticelist.list = null;
        }
        super.onDestroy();
    }


    // 公告viewpager装载器
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count always equals the list size; the zero branch returns the same value.
            if (mList.size() == 0) {
                return 0;
            }
            return mList.size();
        }

        public TNoticeItem getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final TNoticeItem item = getItem(position);
            View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.ui_notice_pager, container, false);
            SimpleDraweeView image = (SimpleDraweeView) inflate.findViewById(R.id.imageView);
            TextView descript = (TextView) inflate.findViewById(R.id.descript);
            TextView btnNext = (TextView) inflate.findViewById(R.id.btnNext);
            // The last page hides its next button; the click handler also checks for the last
            // page.
            if (position == getCount() - 1) {
                btnNext.setVisibility(View.INVISIBLE);
            }
            Button look = (Button) inflate.findViewById(R.id.look);
            // 公告类型隐藏查看按钮
            if (item.GetFlag().contains("notice")) {
                look.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descript.getLayoutParams();
                lp.height += lp.height * 4 / 3;
                descript.setLayoutParams(lp);
            }
            // Fixes the image's width to height ratio at 1.33.
            image.setAspectRatio(1.33f);
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(item.GetImage())
                    .setTapToRetryEnabled(true)
                    .build();
            image.setController(draweeController);
            descript.setText(item.GetDesc());
            // Lets a long description scroll inside its own text view.
            descript.setMovementMethod(ScrollingMovementMethod.getInstance());

            look.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notices that are not always shown are marked read, by id, before the
                    // target page opens.
                    if (!item.GetIsAlways()) {
                        mList.ReadNotice(item.GetID());
                    }
                    // Builds the target page from the notice's key, flag and operation flag; if no
                    // page is built, the click does nothing more.
                    BaseFragment fragmentByBannerOrNotice = Utils.getFragmentByBannerOrNotice(new WeakReference<Context>(CMNoticeActivity.this),
                            item.GetKey(), item.GetFlag(), item.GetIsOperation(), false, item);
                    if (fragmentByBannerOrNotice != null)
                        PushFragmentToDetailsWithPopAll(fragmentByBannerOrNotice);
                }
            });


            // 设置点击事件
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果是最后一页，不点击
                    if (position == getCount() - 1) {
                        return;
                    }
                    mViewpager.setCurrentItem(position + 1);
                }
            });

            // The page view itself is the pager's key object, which is why isViewFromObject
            // compares by identity and destroyItem removes that same view.
            container.addView(inflate);
            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


    }

    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with StatusBarUtil's translucent mode.
        StatusBarUtil.setTranslucent(this, 0, false);
    }
}
