/*
 * Puts a content TextView above a toggle TextView in a vertical layout. After setText or
 * setDefaultLine, the next measure lays the text out with no line limit to count its lines. If it
 * runs past the default, the toggle shows and the content is clipped unless expanded. Clicking the
 * toggle flips mExpanded and swaps the line limit and label, and mExpanded is kept across setText,
 * so new text starts expanded if the old text was.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldenor.wdxuexi.R;

/**
 * Text shown on a few lines at first, with a "more" tag under it to stretch it to full length and back.
 */
public class TextViewStretch extends LinearLayout {
    private final TextView mContent;
    private final TextView mMore;
    private int mDefaultLine = 3;
    private boolean mExpanded;
    /**
     * Set when the text or line limit changes and cleared by the next counting measure, so lines
     * are counted once per change rather than on every layout.
     */
    private boolean mRelayout;

    public TextViewStretch(Context context) {
        this(context, null);
    }

    public TextViewStretch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContent = new TextView(context);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContent.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        mContent.setLineSpacing(0, 1.2f);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMore = new TextView(context);
        mMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMore.setTextColor(ContextCompat.getColor(context, R.color.theme_normal));
        mMore.setGravity(Gravity.CENTER_VERTICAL);
        mMore.setText(R.string.stretch_expand);
        // Leaves a 6dp gap between the content and the toggle.
        mMore.setPadding(0, (int) (6 * getResources().getDisplayMetrics().density), 0, 0);
        mMore.setVisibility(GONE);
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                mContent.setMaxLines(mExpanded ? Integer.MAX_VALUE : mDefaultLine);
                mMore.setText(mExpanded ? R.string.stretch_shrink : R.string.stretch_expand);
                // Selected state follows mExpanded, so state-dependent styling can tell the two
                // states apart.
                mMore.setSelected(mExpanded);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(mMore, lp);
    }

    public void setText(CharSequence text) {
        mContent.setText(text);
        mRelayout = true;
        requestLayout();
    }

    public void setDefaultLine(int lines) {
        mDefaultLine = lines;
        mRelayout = true;
        requestLayout();
    }

    public void setDescTagColor(int colorRes) {
        mMore.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public TextView getMoreView() {
        return mMore;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unchanged or gone means a plain measure. mRelayout stays set while the view is gone, so
        // counting happens once it is shown again.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        mMore.setVisibility(GONE);
        // Measuring with no limit first makes getLineCount report every line of the text at this
        // width.
        mContent.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with a default of 3: text of 5 lines shows the toggle and clips to 3, while text
        // of 3 lines keeps the toggle gone and the content unlimited.
        if (mContent.getLineCount() <= mDefaultLine) {
            return;
        }
        if (!mExpanded) {
            mContent.setMaxLines(mDefaultLine);
        }
        mMore.setVisibility(VISIBLE);
        // A second measure is needed because the line limit and the toggle's visibility changed
        // after the first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
