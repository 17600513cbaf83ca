/*
 * All methods are static and keep no state. getMessageDigest hashes with MD5 and writes the digest
 * as hex through a lookup table. httpPost sends the body and reads back the answer, turning every
 * failure into an empty array. The two bitmap helpers produce the PNG bytes and scaled thumbnails
 * that go into a share message.
 */
package com.quadador.wangfei.pay.wxpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Helpers of the WeChat screens: the MD5 digest that signs a payment request, the POST that asks
 * WeChat's order service for a prepay id, and the thumbnails a share message carries.
 */
public class Util {

	/**
	 * The digit for each nibble value 0 to 15, in lower case.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the bytes as 32 lower-case hex digits (callers upper-case it for the sign), or null
	 * when MD5 is not available.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(buffer);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte gives two chars, high nibble first, so the byte 0x3c becomes "3c";
				// masking with 0x0f drops the sign bits a negative byte carries after the shift.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * POSTs the entity (the order XML) to the URL and returns the answer's body. A failed request
	 * gives an empty array, which the caller decodes to no prepay id.
	 */
	public static byte[] httpPost(String url, String entity) {
		// A null or empty URL returns an empty body without opening any connection.
		if (url == null || url.length() == 0) {
			return new byte[0];
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Output must be enabled before getOutputStream for the POST to carry a body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			OutputStream os = conn.getOutputStream();
			// The caller re-encodes the XML as ISO8859-1, so it goes out byte for byte.
			os.write(entity.getBytes("ISO8859-1"));
			os.close();
			// Any status other than 200 gives an empty array, the same as an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		} finally {
			// The connection is released on every path, including early returns and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The bitmap as PNG bytes (a share message's thumbData); recycles the bitmap when asked.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The picture at the path scaled to the given size: with crop, it fills the size and the
	 * middle part is cut out; without, it fits inside it. Null when the file can't be read.
	 */
	public static Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
		if (path == null || path.length() == 0 || height <= 0 || width <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the picture's size, not its pixels, to choose a sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Sample size is how many times the file exceeds the target, rounded down: the smaller
		// ratio with crop, so both sides stay at least the target size, the larger without, so it
		// fits; a 3000x2000 file for 200x200 gives 10 with crop and 15 without.
		double beY = options.outHeight * 1.0 / height;
		double beX = options.outWidth * 1.0 / width;
		options.inSampleSize = (int) (crop ? Math.min(beY, beX) : Math.max(beY, beX));
		if (options.inSampleSize < 1) {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		// Exact scale: with crop the larger ratio so the bitmap covers the target, without it the
		// smaller so it fits; a 300x200 bitmap for 200x200 stays 300x200 with crop and becomes
		// 200x133 without.
		double scale = crop ? Math.max(height * 1.0 / bm.getHeight(), width * 1.0 / bm.getWidth())
				: Math.min(height * 1.0 / bm.getHeight(), width * 1.0 / bm.getWidth());
		int newW = Math.max(1, (int) Math.round(bm.getWidth() * scale));
		int newH = Math.max(1, (int) Math.round(bm.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, newW, newH, true);
		// createScaledBitmap may return the same bitmap when the size is unchanged, so the source
		// is recycled only when a new one was made.
		if (scaled != bm) {
			bm.recycle();
		}
		if (!crop) {
			return scaled;
		}
		// Cuts out the centre: a 300x200 bitmap for 200x200 starts at x 50 and y 0; the min calls
		// keep the rectangle inside the bitmap when rounding left a side short.
		int x = Math.max(0, (newW - width) / 2);
		int y = Math.max(0, (newH - height) / 2);
		Bitmap cropped = Bitmap.createBitmap(scaled, x, y, Math.min(width, newW), Math.min(height, newH));
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}
}
