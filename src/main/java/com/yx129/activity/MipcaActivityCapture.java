/*
 * Takes a photo with the camera app, reads a QR code from the returned bitmap with ZXing, and
 * hands the decoded text to the IWebViewLoad that start stored. The static field carries the
 * loader across the activity launch, so start must be called to open this screen.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yx129.handler.IWebViewLoad;
import com.yx129.util.YxUtil;

/**
 * 扫一扫：拍照识别二维码，把内容交给主界面加载
 */
public class MipcaActivityCapture extends Activity {
	private static IWebViewLoad webViewLoad;

	public static void start(Activity activity, IWebViewLoad load) {
		webViewLoad = load;
		activity.startActivity(new Intent(activity, MipcaActivityCapture.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh create, so a recreated activity does not open the camera a second time.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap = data.getParcelableExtra("data");
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// One int per pixel, row after row with a stride of width, which is the layout
				// RGBLuminanceSource reads.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
				webViewLoad.webViewLoadUrl(new QRCodeReader().decode(binaryBitmap).getText());
			} catch (Exception e) {
				// Any failure, whether no code is found or the bitmap is missing, ends in this
				// toast.
				YxUtil.showToast(this, "没有识别到二维码");
			}
		}
		// Finishes on every result, including when the user cancels the camera.
		finish();
	}
}
