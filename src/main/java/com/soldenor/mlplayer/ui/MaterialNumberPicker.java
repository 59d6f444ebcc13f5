/*
 * A NumberPicker whose number color and size can be set. setTextStyle converts the size from sp to
 * pixels and applies it with the public setters on Android Q and later; on older versions it reads
 * the picker's private wheel Paint through reflection and changes it directly. It then styles the
 * inner EditText that shows the value. The Builder applies range, value, focus and wrapping to the
 * picker as soon as each method is called, but stores color and size until build.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker with settable text color and size, made through its Builder.
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the color and size (in sp) of the wheel's numbers. */
    void setTextStyle(int color, float sizeSp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
            setTextSize(px);
        } else {
            try {
                Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                field.setAccessible(true);
                Paint paint = (Paint) field.get(this);
                paint.setColor(color);
                paint.setTextSize(px);
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
        invalidate();
    }

    public static class Builder {
        private final MaterialNumberPicker mPicker;
        /**
         * Defaults used when textColor or textSize are not called: opaque black, 18 sp.
         */
        private int mTextColor = 0xff000000;
        private float mTextSize = 18;

        public Builder(Context context) {
            mPicker = new MaterialNumberPicker(context);
        }

        public Builder minValue(int minValue) {
            mPicker.setMinValue(minValue);
            return this;
        }

        public Builder maxValue(int maxValue) {
            mPicker.setMaxValue(maxValue);
            return this;
        }

        public Builder defaultValue(int value) {
            // NumberPicker applies a value within the range already set, so minValue and maxValue
            // should come before this call.
            mPicker.setValue(value);
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder textSize(float sizeSp) {
            mTextSize = sizeSp;
            return this;
        }

        public Builder enableFocusability(boolean enable) {
            // FOCUS_BLOCK_DESCENDANTS stops the inner EditText from taking focus.
            mPicker.setDescendantFocusability(enable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            mPicker.setWrapSelectorWheel(wrap);
            return this;
        }

        public MaterialNumberPicker build() {
            // Style is applied only here, so calling textColor or textSize after build has no
            // effect on the returned picker.
            mPicker.setTextStyle(mTextColor, mTextSize);
            return mPicker;
        }
    }
}
