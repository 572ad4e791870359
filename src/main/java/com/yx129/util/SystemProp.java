/*
 * Offers an app update. On confirmation it downloads the apk with the shared client into the app's
 * external Downloads folder and opens it with the package installer. setSystemPropActivity must be
 * called before update.
 */
package com.yx129.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.yx129.net.YxHttpUtil;

import java.io.File;

/**
 * 应用更新：下载新版本的apk并安装
 */
public class SystemProp {
	private Activity activity;

	public void setSystemPropActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param version 新版本号
	 * @param url apk地址
	 */
	public void update(String version, final String url) {
		new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本（" + version + "），是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file name is the same whatever the version.
						File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yx129.apk");
						YxUtil.showToast(activity, "正在下载新版本…");
						YxHttpUtil.getClient().get(url, new FileAsyncHttpResponseHandler(apk) {
							@Override
							public void onSuccess(File file) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The apk MIME type makes the system pass the file to the package
								// installer.
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
								activity.startActivity(intent);
							}

							@Override
							public void onFailure(Throwable e, File file) {
								YxUtil.showToast(activity, "下载新版本失败");
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
