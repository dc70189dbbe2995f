/*
 * Holds the camera only between onResume and onPause. onResume opens the camera, places a new
 * SurfaceView in the preview frame and starts scanning, and surfaceCreated binds the preview to
 * that surface once it exists. Each preview frame goes to onPreviewFrame, which decodes its
 * luminance plane as a QR code. A hit detaches the callback and stops the preview until the button
 * calls startScan again.
 */
package sk.nordenor.zocmax;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code reader: reads the camera's preview frames until one holds a code, then stops and shows
 * its text. The button scans again.
 */
public class ReaderActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Null from onPause until the next onResume.
	 */
	Camera camera;
	TextView scanText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readeractivity);

		scanText = (TextView) findViewById(R.id.scanText);
		findViewById(R.id.ScanButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		FrameLayout cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Clears the frame so that each resume leaves exactly one preview surface.
		cameraPreview.removeAllViews();
		cameraPreview.addView(preview);
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before release, so no frame arrives for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	void startScan() {
		scanText.setText("Skenujem...");
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame. In the default NV21 preview format the first width times height
		// bytes are the luminance plane, which is all the reader reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// decode throws a ReaderException when no code is found, so reaching the next line
			// means a code was read.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Detaching first keeps later frames from replacing the shown text.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			scanText.setText(result.getText());
		} catch (ReaderException e) {
			// no code in this frame: the next one is read
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the camera to the surface made in onResume; the preview started there appears
			// once this call succeeds.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
