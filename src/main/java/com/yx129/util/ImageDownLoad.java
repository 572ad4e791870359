/*
 * Asks the user whether to save an image from a page and, on yes, downloads it with the shared
 * client into the app's external Pictures folder. setImageDownLoad must be called first to supply
 * the activity that shows the dialog and the toasts.
 */
package com.yx129.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yx129.net.YxHttpUtil;

import java.io.File;

/**
 * 保存页面中的图片
 */
public class ImageDownLoad {
	private Activity activity;

	public void setImageDownLoad(Activity activity, byte type) {
		this.activity = activity;
	}

	public void showDownLoadDialog(final String url) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否保存图片？")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
								Uri.parse(url).getLastPathSegment());
						YxHttpUtil.getClient().get(url, new FileAsyncHttpResponseHandler(file) {
							@Override
							public void onSuccess(File file) {
								// The toast carries the file's absolute path after a fixed prefix.
								YxUtil.showToast(activity, "图片已保存到" + file.getAbsolutePath());
							}

							@Override
							public void onFailure(Throwable e, File file) {
								YxUtil.showToast(activity, "图片保存失败");
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
