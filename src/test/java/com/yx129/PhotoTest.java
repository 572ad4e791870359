/*
 * Covers the two camera flows that a page starts through the bridge: a photo sent back to the page
 * as a base64 JPEG, and a QR code whose URL the main screen loads. takePicture plays the camera
 * app. Each test builds the requesting activity, answers its capture request with a bitmap and
 * checks what reaches the WebView. The photo result is passed to the main screen by hand, since
 * Robolectric does not deliver results between activities by itself.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yx129.activity.MainActivity;
import com.yx129.activity.MipcaActivityCapture;
import com.yx129.activity.PhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppCase {

	/** Plays the camera app: hands the picture back to the activity that asked for it. */
	private static <T extends Activity> T takePicture(Class<T> type, Intent start, Bitmap picture) {
		T activity = Robolectric.buildActivity(type, start).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The bitmap goes in the data extra, where a capture result without an output file carries
		// its picture.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return activity;
	}

	@Test
	public void cameraPhotoReachesThePageAsBase64Jpeg() throws Exception {
		MainActivity main = login("13800000002", "654321");
		bridge(main).toCamera((byte) 0);
		idle();
		// The main screen starts PhotoActivity for a result; the same intent both builds that
		// activity and is matched when its result comes back.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		PhotoActivity photo = takePicture(PhotoActivity.class, request.intent, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		idle();

		String js = shadowOf((WebView) main.findViewById(R.id.web_main_web)).getLastLoadedUrl();
		String prefix = "javascript:uploadBase64MedicalRecord('";
		assertTrue(js.startsWith(prefix));
		// The script ends in a quote and a closing parenthesis, so two characters are cut before
		// base64 decoding; FF D8 is the JPEG start marker.
		byte[] jpeg = Base64.decode(js.substring(prefix.length(), js.length() - 2), Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 40x30 size comes through unchanged, so the photo is sent without scaling.
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
	}

	@Test
	public void scannedQrCodeUrlLoadsInMainScreen() throws Exception {
		MainActivity main = login("13800000002", "654321");
		String url = "http://localhost:8129/doctor.php?id=7";
		// Renders the QR matrix into pixels row by row: index i is x = i % 150, y = i / 150, black
		// where a module is set, so i = 151 is x 1, y 1.
		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 150, 150);
		int[] pixels = new int[150 * 150];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = matrix.get(i % 150, i / 150) ? 0xFF000000 : 0xFFFFFFFF;
		}
		bridge(main).startMipcaCapture();
		takePicture(MipcaActivityCapture.class, nextStarted(), Bitmap.createBitmap(pixels, 150, 150, Bitmap.Config.ARGB_8888));
		assertEquals(url, shadowOf((WebView) main.findViewById(R.id.web_main_web)).getLastLoadedUrl());

		bridge(main).startMipcaCapture();
		// A blank bitmap holds no code, so the scan screen toasts, finishes and leaves the WebView
		// on the earlier URL.
		MipcaActivityCapture scan = takePicture(MipcaActivityCapture.class, nextStarted(), Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		assertEquals("没有识别到二维码", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
		assertEquals(url, shadowOf((WebView) main.findViewById(R.id.web_main_web)).getLastLoadedUrl());
	}
}
