/*
 * Scans QR codes from the camera preview, uses the decoded text as a sign-in ID and ends the
 * activity once the sign-in request answers. onResume asks for the camera permission, and the
 * grant opens the camera. Each preview frame is decoded until one yields text. That text starts a
 * single sign-in, whose answer arrives in OnRequestFinish, which shows a message and sets a result
 * only on success. The camera is released in onPause, and the next resume asks for the permission
 * again, whose grant reopens it.
 */
package com.soldenor.mlplayer.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.utils.PermissionUtils;
import com.soldenor.wdxuexi.R;

import java.io.IOException;

/**
 * 扫描签到二维码：识别出签到ID后签到，结果（signId、type、activityid、operation）返回给调用者
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		IMCommon.IMSimpleResultListener {
	private Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private boolean mSurfaceReady = false;
	/**
	 * Set from the moment SignInTrain accepts a request, and onPreviewFrame skips frames while it
	 * is set, so one scan sends one request.
	 */
	private TTrainSignInItem mItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_capture);
		setTitle(R.string.capture_title);
		setLeftBack();
		mHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped once finishing, so a resume that follows a denial, which has already called
		// finish(), does not ask for the permission again.
		if (!isFinishing())
			PermissionUtils.requestPermission(this, PermissionUtils.CODE_CAMERA, mPermissionGrant);
	}

	@Override
	protected void onPause() {
		// openCamera returns early only while mCamera is non-null, so releasing and nulling it
		// here lets the next grant open the camera again.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			openCamera();
		}

		@Override
		public void onPermissionDenied() {
			toastShow(getString(R.string.capture_camera_error));
			finish();
		}
	};

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		// Camera.open() throws when the camera is in use or unavailable, and returns null when the
		// device has no back-facing camera; both cases end in the error toast below.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			toastShow(getString(R.string.capture_camera_error));
			finish();
			return;
		}
		// Only the on-screen preview is rotated; the bytes handed to onPreviewFrame keep the
		// sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		// openCamera and surfaceCreated both call this, so the preview starts on whichever of the
		// two comes second.
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared first so that no further frame reaches onPreviewFrame for a
			// camera that is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mItem != null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			signIn(text.trim());
		}
	}

	/**
	 * 从预览帧（YUV，亮度在前）识别二维码，没有识别到时返回null
	 */
	public static String decode(byte[] data, int width, int height) {
		// The crop is the whole frame (offset 0,0, full width and height), and false means no
		// horizontal flip; only the first width*height bytes, the luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// A frame with no readable code throws a ReaderException, which is turned into null so
			// the caller simply waits for the next frame.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void signIn(String signId) {
		mItem = new TTrainSignInItem();
		mItem.SetID(signId);
		mItem.SetListener(null, this);
		// When SignInTrain returns false no request is pending, so mItem is cleared and a later
		// frame can try the same or another code.
		if (mItem.SignInTrain()) {
			toastShow(getString(R.string.signin_being));
		} else {
			mItem = null;
		}
	}

	@Override
	public void OnRequestFinish(int code) {
		// Only code 0 sets RESULT_OK with the item's fields; any other code leaves the result
		// unset, so the caller gets RESULT_CANCELED.
		if (code == 0) {
			toastShow(getString(R.string.train_signin_success));
			Intent data = new Intent();
			data.putExtra("signId", mItem.GetID());
			data.putExtra("type", mItem.GetType());
			data.putExtra("activityid", mItem.GetActivityID());
			data.putExtra("operation", mItem.GetIsOperation());
			setResult(RESULT_OK, data);
		} else if (code == -30) {
			toastShow(getString(R.string.train_signin_nostart));
		} else if (code == -31) {
			toastShow(getString(R.string.train_signin_end));
		} else if (code == -32) {
			toastShow(getString(R.string.train_signin_cancel));
		} else if (code == -33) {
			toastShow(getString(R.string.train_not_belong));
		} else if (code == -26) {
			toastShow(getString(R.string.train_not_exist));
		} else if (code == -14) {
			toastShow(getString(R.string.train_signin_repet));
		} else {
			showCallbackMsg(code);
		}
		// Runs for every code, success or failure, so each scan that reaches the server ends the
		// activity.
		finish();
	}
}
