/*
 * Tests the QR reader opened from the main menu by feeding preview frames through ShadowCamera. A
 * blank frame leaves the text as it was and keeps the preview running. A frame with a code shows
 * its text and stops the preview. The scan button restores the first text and restarts the
 * preview, and destroying the activity releases the camera. frame() builds each test frame in NV21
 * layout.
 */
package sk.nordenor.zocmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

	/** An NV21 preview frame of 640x480 whose luminance plane shows the QR code of the text. */
	private static byte[] frame(String text) throws Exception {
		// An NV21 frame of 640x480 holds a 307200-byte luminance plane followed by half as many
		// chroma bytes, 460800 bytes in all. Only the luminance plane is filled, and the chroma
		// bytes stay zero.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Dark modules become 0 and light ones 255, written row by row at y * 640 + x.
				frame[y * 640 + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void readerFromTheMainMenuShowsTheTextOfAQrCode() throws Exception {
		Api.start();
		IndexActivity index = Api.mainMenu(5);
		Api.click(index, "Čítačka QR kódov");
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
				shadowOf(index).getNextStartedActivity()).setup();
		ReaderActivity reader = controller.get();
		TextView scanText = (TextView) reader.findViewById(R.id.scanText);
		Camera camera = reader.camera;
		ShadowCamera shadow = shadowOf(camera);
		String scanning = scanText.getText().toString();

		// An all-zero frame holds no code, so the text stays the same and the preview keeps
		// running.
		shadow.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals(scanning, scanText.getText().toString());
		assertTrue(shadow.isPreviewing());

		shadow.invokePreviewCallback(frame("ZOC MAX: Modná linka -20 %"));
		assertEquals("ZOC MAX: Modná linka -20 %", scanText.getText().toString());
		// A successful read stops the preview until the scan button is pressed.
		assertFalse(shadow.isPreviewing());

		// The scan button restores the first text and restarts the preview, so a second code can
		// be read.
		reader.findViewById(R.id.ScanButton).performClick();
		assertEquals(scanning, scanText.getText().toString());
		assertTrue(shadow.isPreviewing());
		shadow.invokePreviewCallback(frame("druhý kód"));
		assertEquals("druhý kód", scanText.getText().toString());

		controller.pause().stop().destroy();
		// Destroying the activity releases the camera.
		assertTrue(shadow.isReleased());
	}
}
