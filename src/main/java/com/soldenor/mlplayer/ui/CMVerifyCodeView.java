/*
 * Shows a six-digit code as a row of six equal-width boxes, with a full-size EditText on top that
 * takes the keyboard input. The EditText is number-only, capped at six characters and has
 * transparent text and no cursor or background, so only the boxes show what was typed. After every
 * edit, the watcher copies each character into its box and tells the listener whether all six
 * digits are present. getEditContent and clearText read and reset that same EditText, so clearing
 * also empties the boxes and notifies the listener.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldenor.wdxuexi.R;

/**
 * Input for a 6 digit verification code: one box per digit, typed into a hidden EditText.
 */
public class CMVerifyCodeView extends FrameLayout {
    private static final int COUNT = 6;

    /**
     * Called after every text change once a listener is set, not only on the transition to six
     * digits.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final TextView[] mBoxes = new TextView[COUNT];
    private final EditText mEdit;
    private InputCompleteListener mListener;

    public CMVerifyCodeView(Context context) {
        this(context, null);
    }

    public CMVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(4 * density);
            bg.setStroke((int) density, ContextCompat.getColor(context, R.color.list_divider));
            box.setBackground(bg);
            // Width 0 with weight 1 gives the six boxes equal shares of the row; each is 44dp
            // high, with a 4dp gap on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1f);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEdit = new EditText(context);
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        mEdit.setTextColor(Color.TRANSPARENT);
        mEdit.setBackground(null);
        mEdit.setCursorVisible(false);
        // Blocks the long-press menu, since the hidden text cannot be seen or selected.
        mEdit.setLongClickable(false);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < COUNT; i++) {
                    // Boxes past the text length are cleared; for example, with "123" typed, boxes
                    // 0 to 2 show the digits and boxes 3 to 5 are empty.
                    mBoxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (mListener != null) {
                    if (s.length() == COUNT) {
                        mListener.inputComplete();
                    } else {
                        // Also fires when the text gets shorter, including after clearText.
                        mListener.invalidContent();
                    }
                }
            }
        });
        // Added last and filling the frame, so it sits above the row and receives the taps that
        // bring up the keyboard.
        addView(mEdit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getEditContent() {
        return mEdit.getText().toString();
    }

    public void clearText() {
        mEdit.setText("");
    }
}
