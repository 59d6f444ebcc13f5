package com.soldenor.mlplayer.ui;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * BottomSheetDialog that always opens fully expanded, also when shown again after a swipe down.
 */
public class BottomSheetDialogCustom extends BottomSheetDialog {

    public BottomSheetDialogCustom(Context context) {
        super(context);
    }

    public BottomSheetDialogCustom(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
