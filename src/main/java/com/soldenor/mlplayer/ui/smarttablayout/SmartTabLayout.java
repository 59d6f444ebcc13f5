/*
 * Builds one tab view per ViewPager page inside a horizontal LinearLayout, keeps the tab of the
 * current page selected and centred, and draws a 2 dp line under the current title. setViewPager
 * must be called once the pager has its adapter: it rebuilds the tabs and hooks mInternalListener
 * into the pager. That listener updates mPosition and mOffset on every scroll step and then
 * forwards each event to the optional outside listener. onLayout and dispatchDraw read the same
 * pair, so the scroll position and the line follow the finger between pages. Titled pages get a
 * LinearLayout holding the title and a hidden badge, and untitled pages get a plain dot that the
 * line skips.
 */
package com.soldenor.mlplayer.ui.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.wdxuexi.R;

/**
 * A strip of tabs over a ViewPager, one per page: the page title (a TextView with id textView,
 * followed by a badge) under which a line follows the current page, or a dot for pages without a title.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Called from each tab's click handler, before the pager is moved to that page.
     */
    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout mStrip;
    private final Paint mIndicatorPaint = new Paint();
    private final float mDensity;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private OnTabClickListener mTabClickListener;
    /**
     * mPosition and mOffset are the page and the fraction toward the next page, from 0 up to below
     * 1, as last reported by the pager; scrolling and drawing the line both read them.
     */
    private int mPosition;
    private float mOffset;
    /**
     * Lets onPageSelected tell a selection made while the pager is idle from one made during a
     * drag or settle, where onPageScrolled already tracks the position.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private final ViewPager.OnPageChangeListener mInternalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPosition = position;
            mOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only an idle pager snaps the line and the scroll straight to the new page; while
            // dragging or settling, onPageScrolled keeps moving them step by step, and snapping
            // here would jump ahead of the animation.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mPosition = position;
                mOffset = 0;
                scrollToTab(position, 0);
                invalidate();
            }
            // Selection state, which drives the title color and the dot shade, changes at once in
            // either case.
            selectTab(position);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.theme_normal));
        mStrip = new LinearLayout(context);
        mStrip.setGravity(Gravity.CENTER);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again, or with null, leaves no tabs from an
        // earlier pager; unhooking the old pager stops its scroll events from moving this strip.
        mStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        // With no pager or no adapter the strip stays empty, and mViewPager keeps the argument,
        // which may be null.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mInternalListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // Tabs are built once from the adapter's count at this moment; a later change to the
        // adapter needs another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            View tab = title == null ? createDot() : createTab(title);
            // Copied into a final local so each click handler keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClicked(position);
                    }
                    mViewPager.setCurrentItem(position);
                }
            });
            mStrip.addView(tab);
        }
        // Starts the line at the pager's current page; onLayout then scrolls that tab into view.
        mPosition = viewPager.getCurrentItem();
        mOffset = 0;
        selectTab(mPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    /**
     * The index equals the page position because tabs are added in page order;
     * ViewGroup.getChildAt returns null past the end.
     */
    public View getTabAt(int position) {
        return mStrip.getChildAt(position);
    }

    public void updateTextTitle(int position, String title) {
        View tab = getTabAt(position);
        // Only titled tabs are ViewGroups, so a dot tab or an index out of range is ignored; child
        // 0 is the title built by createTab.
        if (tab instanceof ViewGroup) {
            ((TextView) ((ViewGroup) tab).getChildAt(0)).setText(title);
        }
    }

    /** Shows count (over 99 as "99+") in a red badge beside the title, none for 0. */
    public void updateBadge(int position, int count) {
        // Null for dot tabs and for missing tabs, in which case nothing changes.
        TextView badge = getBadge(position);
        if (badge != null) {
            // Background, size and color are set again on every call because updateCustomBadgeDesc
            // may have cleared them on the same badge view.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFFF3B30);
            bg.setCornerRadius(8 * mDensity);
            badge.setBackground(bg);
            badge.setMinWidth((int) (16 * mDensity));
            badge.setPadding((int) (4 * mDensity), 0, (int) (4 * mDensity), 0);
            badge.setTextColor(0xFFFFFFFF);
            // For example, 150 shows 99+ and 7 shows 7; zero or a negative count hides the badge.
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    /** Shows desc in small text beside the title, none if empty. */
    public void updateCustomBadgeDesc(int position, String desc) {
        TextView badge = getBadge(position);
        if (badge != null) {
            // Drops any background left by updateBadge so the text shows plain, in the light text
            // color.
            badge.setBackground(null);
            badge.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light));
            badge.setText(desc);
            // A null or empty desc hides the badge.
            badge.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        }
    }

    private TextView getBadge(int position) {
        View tab = getTabAt(position);
        // Child 1 is the badge, which createTab adds second.
        return tab instanceof ViewGroup ? (TextView) ((ViewGroup) tab).getChildAt(1) : null;
    }

    private View createTab(CharSequence title) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding((int) (12 * mDensity), 0, (int) (12 * mDensity), 0);
        // Weight 1 lets tabs share the leftover width when together they are narrower than the
        // strip, which setFillViewport stretches to this view's width.
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        TextView text = new TextView(context);
        text.setId(R.id.textView);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The title color follows the selected state set by selectTab; the empty state set is the
        // fallback and must stay last, since the first matching entry wins.
        text.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.theme_normal),
                        ContextCompat.getColor(context, R.color.text_normal)}));
        text.setText(title);
        tab.addView(text);
        TextView badge = new TextView(context);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        // Hidden until updateBadge or updateCustomBadgeDesc has something to show.
        badge.setVisibility(GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (2 * mDensity);
        tab.addView(badge, lp);
        return tab;
    }

    private View createDot() {
        View dot = new View(getContext());
        StateListDrawable bg = new StateListDrawable();
        // The selected state is added before the empty fallback so it takes precedence, giving the
        // selected dot a different shade from the rest.
        bg.addState(new int[]{android.R.attr.state_selected}, oval(0xFFFFFFFF));
        bg.addState(new int[]{}, oval(0x80FFFFFF));
        dot.setBackground(bg);
        // A 6 dp square with half that as side margins; at density 3 that is 18 px with 9 px on
        // each side.
        int size = (int) (6 * mDensity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = lp.rightMargin = size / 2;
        dot.setLayoutParams(lp);
        return dot;
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    private void selectTab(int position) {
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            // Marks exactly one tab selected when position is in range, and none otherwise.
            mStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab and shifts it by offset times its width: tab left 300, width 100,
            // view width 400 and offset 0.5 give 300 + 50 - 150 = 200; HorizontalScrollView clamps
            // values outside its scroll range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are only valid after layout, so the scroll is applied here as well, and
        // again whenever sizes change.
        scrollToTab(mPosition, mOffset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line sits on top of them.
        super.dispatchDraw(canvas);
        View tab = mStrip.getChildAt(mPosition);
        // Dot tabs and missing tabs get no line.
        if (!(tab instanceof ViewGroup)) {
            return;
        }
        View text = ((ViewGroup) tab).getChildAt(0);
        // The edges are those of the title text, not of the padded tab, measured in strip
        // coordinates.
        float left = tab.getLeft() + text.getLeft();
        float right = left + text.getWidth();
        View next = mStrip.getChildAt(mPosition + 1);
        // While swiping toward a titled next tab, both edges move linearly: left 100, next left
        // 300 and offset 0.25 give a left edge of 150, and the right edge moves the same way.
        if (mOffset > 0 && next instanceof ViewGroup) {
            View nextText = ((ViewGroup) next).getChildAt(0);
            float nextLeft = next.getLeft() + nextText.getLeft();
            left += (nextLeft - left) * mOffset;
            right += (nextLeft + nextText.getWidth() - right) * mOffset;
        }
        float height = 2 * mDensity;
        // Adding mStrip.getLeft() turns strip coordinates into this view's; the line fills the
        // bottom 2 dp of the view.
        canvas.drawRect(mStrip.getLeft() + left, getHeight() - height,
                mStrip.getLeft() + right, getHeight(), mIndicatorPaint);
    }
}
