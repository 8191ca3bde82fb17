/*
 * Scans a code from the camera preview. onResume registers the surface callback and opens the
 * camera, and preview starts once both camera and surface exist, whichever comes second. Frames
 * are asked for one at a time through the one-shot callback and decoded by zxing from their
 * luminance plane. A miss re-arms the callback, while a hit stops frames, stores the text, sets it
 * as the activity result and shows it in a dialog whose button finishes. onPause releases the
 * camera, and on resume scanning restarts only while no result is held.
 */
package com.zf.myzxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zf.myzxing.camera.open.OpenCameraManager;

import java.io.IOException;

/**
 * 扫一扫(二维码扫描界面，更多页进入)
 * 打开后置相机预览，每一帧预览数据(NV21，取其亮度部分)交给zxing解码；
 * 本帧没有二维码就取下一帧，识别到后停止取帧，弹框显示内容，并作为结果(extra "result")返回。
 * 只做扫描和显示，不画取景框动画。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView previewView;
	private Camera camera;
	/**
	 * True while the preview surface exists; set in surfaceCreated, cleared in surfaceDestroyed.
	 */
	private boolean hasSurface;
	private MultiFormatReader reader;
	/** 扫描结果 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		previewView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One reader serves every frame; onPreviewFrame resets it after each try.
		reader = new MultiFormatReader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		previewView.getHolder().addCallback(this);
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		previewView.getHolder().removeCallback(this);
		super.onPause();
	}

	/** 打开相机，并开始取预览帧 */
	private void openCamera() {
		try {
			// On any RuntimeException the screen closes with a toast; camera stays null, so
			// closeCamera does nothing.
			camera = new OpenCameraManager().build().open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Frames are asked for only while no result is known, so resuming after a scan shows
		// preview without decoding.
		if (result == null) {
			camera.setOneShotPreviewCallback(this);
		}
		// With no surface yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview(previewView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// The error is only logged, so preview stays unstarted.
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling lets the next openCamera build a fresh camera and makes repeated calls
			// harmless.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole frame: at 1280x720 the first 921600 bytes are read as luminance.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21前width*height字节即亮度数据
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result rawResult = reader.decodeWithState(bitmap);
			// 识别成功，停止取帧
			camera.setPreviewCallback(null);
			handleDecode(rawResult.getText());
		} catch (ReaderException e) {
			// 本帧没有二维码，继续取下一帧
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Runs after both a hit and a miss, clearing decode state before the next frame.
			reader.reset();
		}
	}

	/** 显示扫描结果 */
	private void handleDecode(String text) {
		// Set before the dialog, so a pause and resume while it shows does not re-arm scanning.
		result = text;
		Intent data = new Intent();
		data.putExtra("result", text);
		// The result is set now, so leaving by back still returns the decoded text.
		setResult(RESULT_OK, data);

		new AlertDialog.Builder(this)
				.setTitle("扫描结果")
				.setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated create from starting preview twice; if camera is still null,
		// openCamera starts it later.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes; the camera is stopped in onPause.
		hasSurface = false;
	}

}
