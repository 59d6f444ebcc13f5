/*
 * Signs the user in to a training session by feeding the scanner a camera frame that holds the
 * session's QR code. frame draws that preview image from a ZXing QR matrix, and the test first
 * checks that CaptureActivity.decode reads sg6 back from it. It then hands the frame to the
 * capture screen as a preview frame and passes the capture result back to the sign-in info screen
 * by hand. The sign-in must show on screen, and the server's sg6 row in signins must gain child
 * rows.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 26: a training sign-in opens the scanner; the camera frame holding the sign-in's QR code signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /** A camera preview frame (YUV, luminance first) showing a QR code of text in its top-left corner. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The code is square and as large as the shorter side of the frame; a 640 by 480 preview
        // gets a 480 by 480 code.
        int side = Math.min(width, height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The buffer holds width*height luminance bytes followed by half as many chroma bytes,
        // which stay zero; 640 by 480 gives 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        // Dark modules become luminance 0 and everything else becomes 255, including the strip
        // beside the square, so the code reads as black on white.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) yuv[y * width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
        return yuv;
    }

    @Test
    public void theScannedCodeOfASignInSignsTheUserIn() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment signs = Screens.app(main, "signin");
        TrainingJobTest.rowWith(signs.getView(), "导师经验分享会签到").performClick();
        Fragment info = Screens.pushed(signs.getActivity());
        assertTrue(info instanceof CMSignInfoFragment);
        TestServer.await(() -> Screens.texts(info.getView()).contains("研发中心B座201"));
        Screens.show(info.getActivity());
        info.getView().findViewById(R.id.qrSigninLayout).performClick();

        // Camera permission is granted to the application before the capture screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Screens.next(info.getActivity(), CaptureActivity.class);
        // Camera.open gives Robolectric's shadow camera; its preview size fixes the frame's
        // dimensions, so frame and camera agree.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frame("sg6", size.width, size.height);
        // Decoding the frame directly first tells a bad image apart from a failure in the capture
        // screen's handling of it.
        assertEquals("sg6", CaptureActivity.decode(frame, size.width, size.height));
        // The preview callback is called directly with the frame; the capture screen then finishes
        // with RESULT_OK and an intent whose type is project.
        capture.onPreviewFrame(frame, camera);
        TestServer.await(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("project", result.getStringExtra("type"));

        // The capture result is delivered to the info screen's activity as if CaptureActivity had
        // been started from it for a result.
        shadowOf(info.getActivity()).receiveResult(new Intent(info.getActivity(), CaptureActivity.class), Activity.RESULT_OK, result);
        String signed = info.getString(R.string.train_signin_success);
        TestServer.await(() -> Screens.texts(info.getView()).contains(signed));
        Screens.show(info.getActivity());
        assertTrue(Screens.texts(info.getView()).contains("进入学习"));
        // The server's row for sg6 must now have child rows.
        assertFalse(TestServer.get().find("signins", "id", "sg6").kids.isEmpty());
    }
}
