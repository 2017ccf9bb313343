/*
 * Opens the camera once the CAMERA permission is granted, passes every preview frame to a QR
 * decoder and returns the first decoded text to the caller. onResume opens the camera or asks for
 * the permission, and the answer either opens it or closes the screen. onPause releases the
 * camera. The surface callbacks record in surfaceReady whether the display exists. openCamera and
 * surfaceCreated can arrive in either order, and whichever runs second links the camera to the
 * surface.
 */
package com.brinelin.butler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes each preview frame; the text of the first QR code read goes
 * back to the caller as the extra TABLE_CODE with RESULT_OK.
 */
public class ScanQRCode extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Non-null only from openCamera until onPause, which nulls it so a later surfaceCreated skips
	 * the released camera.
	 */
	Camera camera;
	SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so openCamera knows whether it can
	 * attach the display at once.
	 */
	boolean surfaceReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, because onPause releases the camera each time the screen leaves
		// the foreground.
		if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			openCamera();
		else
			requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array counts as a refusal, so the screen closes with the default
		// cancelled result.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			openCamera();
		else
			finish();
	}

	private void openCamera() {
		camera = Camera.open();
		// Without a surface yet the preview starts bare, and surfaceCreated hands it the surface.
		if(surfaceReady)
			surfaceCreated(holder);
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(camera != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame for a
			// camera being torn down.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the luma plane at the start of the frame is read: the crop is the whole frame (left
		// 0, top 0, full width and height), and false means no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// HybridBinarizer reduces the luma to black and white; decode throws a ReaderException
			// when this frame holds no readable code.
			String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("TABLE_CODE", code));
			// finish leads to onPause, which detaches this callback and releases the camera.
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame; wait for the next one
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		surfaceReady = true;
		try {
			if(camera != null)
				camera.setPreviewDisplay(h);
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		surfaceReady = false;
	}
}
