/*
 * Gets a picture from the gallery or the camera and returns it to the caller as Base64 JPEG text
 * in the photo extra. start launches this screen for a result with request code 1.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.yx129.util.YxUtil;

import java.io.ByteArrayOutputStream;

/**
 * 拍照或从相册选图，以base64的JPEG放在结果的photo中返回
 */
public class PhotoActivity extends Activity {

	/**
	 * @param type 1 从相册选择，其它 拍照
	 */
	public static void start(Activity activity, String url, int type) {
		activity.startActivityForResult(new Intent(activity, PhotoActivity.class).putExtra("type", type), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh create, so a recreated activity does not open the picker again.
		if (savedInstanceState == null) {
			// A type of 1 picks from the gallery; any other value, including the default 0 when
			// the extra is missing, takes a photo.
			Intent intent = getIntent().getIntExtra("type", 0) == 1
					? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					: new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			try {
				// A gallery pick returns a content Uri, which is decoded from its stream; the
				// camera returns only a small bitmap under data.
				Bitmap bitmap = data.getData() != null
						? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
						: data.getParcelableExtra("data");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// JPEG at quality 80; NO_WRAP keeps the Base64 text on one line with no line
				// breaks.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				setResult(RESULT_OK, new Intent().putExtra("photo", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
			} catch (Exception e) {
				// No result is set on failure, so the caller receives RESULT_CANCELED.
				YxUtil.showToast(this, "获取照片失败");
			}
		}
		finish();
	}
}
