/*
 * Scans QR codes from the camera preview. onResume opens the camera and routes its preview to the
 * layout's SurfaceView, and onPause releases it. Each preview frame is tried with a QR decoder.
 * The first success passes the text as the "result" extra to ScanResultActivity and closes this
 * screen; frames that fail to decode are ignored.
 */
package com.pelraro.app.tgc.util.qrcode.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.activity.ScanResultActivity;

//扫描二维码：解码相机预览帧，得到结果后打开ScanResultActivity
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// Only the holder is kept here; the camera is bound to it again on each resume.
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Open or preview failures, such as a busy or missing camera, are only printed, which
			// leaves a blank preview.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping, so no frame is delivered to a camera that
			// is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the frame's luminance plane at full preview size with no crop and no mirroring.
		// This relies on the default NV21 format, whose first width*height bytes are the Y values.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("result", result.getText());
			startActivity(intent);
			// Finishing right after starting the result screen ends scanning, so later frames are
			// not decoded again.
			finish();
		} catch (Exception e) {
			// 本帧没有二维码，等待下一帧
		}
	}
}
