package com.soldenor.mlplayer.ui;

/**
 * Told about a horizontal fling over a fling container: index 1 to the left, 2 to the right.
 */
public interface OnFlingListener {
    void OnFling(int index);
}
