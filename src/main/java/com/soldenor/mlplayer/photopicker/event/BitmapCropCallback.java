/*
 * Callback for a crop result: either the saved Uri with the crop's offset and size, or the
 * failure.
 */
package com.soldenor.mlplayer.photopicker.event;

import android.net.Uri;

import androidx.annotation.NonNull;

public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);
}
