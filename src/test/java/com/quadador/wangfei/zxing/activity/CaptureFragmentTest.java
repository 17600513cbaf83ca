/*
 * A Robolectric test attaches CaptureFragment to an activity and feeds the camera pictures through
 * DeviceCamera.setPicture. A blank picture must call onAnalyzeFailed once, and a generated QR code
 * must reach onAnalyzeSuccess with its text. The main looper is idled after each picture so the
 * analysis runs. One-element arrays hold the results because the anonymous callback can only use
 * final locals.
 */
package com.quadador.wangfei.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.device.camera.DeviceCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadador.wangfei.utils.CodeUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void nothingInFront() {
		// Clears the picture after each test so the next one starts with none.
		DeviceCamera.setPicture(null);
	}

	@Test
	public void decodesTheQrCodeTheCameraSees() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CaptureFragment fragment = new CaptureFragment();
		final String[] result = new String[1];
		final int[] failed = new int[1];
		fragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
			public void onAnalyzeSuccess(Bitmap mBitmap, String text) {
				result[0] = text;
			}

			public void onAnalyzeFailed() {
				failed[0]++;
			}
		});
		// commitNow attaches the fragment synchronously, so its camera is running before any
		// picture is set.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		// A blank 120 by 120 bitmap holds no code and yields exactly one failure.
		DeviceCamera.setPicture(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, failed[0]);

		BitMatrix matrix = new QRCodeWriter().encode("bjbus:line=7", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Copies the encoded matrix into the bitmap: set bits become black and the rest white.
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		DeviceCamera.setPicture(code);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bjbus:line=7", result[0]);
	}
}
