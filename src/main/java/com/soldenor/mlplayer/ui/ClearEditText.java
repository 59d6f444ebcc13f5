/*
 * An EditText that shows a clear icon in its end drawable slot only while it has focus and
 * contains text, and empties its text when that icon is tapped. The icon comes from the end
 * drawable set on the view, or from a default resource if none is set. A text watcher and the
 * focus callback both call updateClearIcon to show or hide it. A back-key release before the
 * keyboard handles it is also reported to an optional listener.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.soldenor.wdxuexi.R;

/**
 * EditText with a clear icon at its end while it has focus and text; tells a listener when
 * the back key hides the keyboard.
 */
public class ClearEditText extends AppCompatEditText {

    public interface OnKeyBoardHideListener {
        void onKeyHide(int keyCode, KeyEvent event);
    }

    private Drawable mClearDrawable;
    private OnKeyBoardHideListener mKeyBoardHideListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right-side compound drawable, which init reads after the superclass has
        // applied any drawables from XML.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_login_clear_n);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // icon would draw with empty bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // Keeps the other three drawables and changes only the right one.
        setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a tap on the icon only while the icon is shown and the release lies within one
        // icon width of the right padding edge: with width 600, right padding 20 and a 48 px icon,
        // x must be over 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnMyKeyBoardHideListener(OnKeyBoardHideListener listener) {
        mKeyBoardHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mKeyBoardHideListener != null) {
            mKeyBoardHideListener.onKeyHide(keyCode, event);
        }
        // The event still goes to the superclass, so the listener is notified without the back key
        // being consumed.
        return super.onKeyPreIme(keyCode, event);
    }
}
