/*
 * A Robolectric test for ScanActivity with a signed-in user. It checks that the light button
 * toggles the camera's torch and that a blank picture shows a failure toast. A generated QR code
 * must then be sent to the server as v_code together with the user's v_uid.
 */
package com.quadador.wangfei.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.device.camera.DeviceCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Scanning a code with the camera (the torch switched on and off first). */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void nothingInFront() {
		DeviceCamera.setPicture(null);
	}

	@Test
	public void sendsTheScannedCode() throws Exception {
		// Stores and loads uid 42, which the scan request must carry.
		Backend.logIn();
		backend.answer("v_scancode", "{\"v_status\":\"00\"}");
		ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// Each tap toggles the torch: on with the first, off with the second.
		a.findViewById(com.dalmevo.bjbus.R.id.im_light).performClick();
		assertTrue(DeviceCamera.current().isTorchOn());
		a.findViewById(com.dalmevo.bjbus.R.id.im_light).performClick();
		assertFalse(DeviceCamera.current().isTorchOn());

		// Nothing decodes from a blank bitmap, so after idling the screen shows its failure toast.
		DeviceCamera.setPicture(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		ShadowLooper.idleMainLooper();
		assertEquals("失败", ShadowToast.getTextOfLatestToast());

		BitMatrix matrix = new QRCodeWriter().encode("5f3c-login", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		DeviceCamera.setPicture(code);
		// The request goes out on another thread, so the test waits until the server has seen
		// v_scancode.
		assertTrue(backend.waitForRequest("v_scancode"));
		assertEquals("5f3c-login", backend.sent("v_scancode", "v_code"));
		assertEquals("42", backend.sent("v_scancode", "v_uid"));
	}
}
