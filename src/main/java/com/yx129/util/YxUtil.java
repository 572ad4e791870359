/*
 * Shared helpers used across the screens. It tracks at most one progress dialog and closes the old
 * one before showing a new one. The version check posts the hospital id to get_final_version. When
 * the answer has code 100 and a version above the installed versionCode, it hands the version and
 * url to SystemProp to offer the download.
 */
package com.yx129.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.context.YxApplication;
import com.yx129.net.YxHttpUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 常用工具
 */
public class YxUtil {
	/**
	 * Only one progress dialog is tracked; showing another closes the first.
	 */
	private static ProgressDialog progressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示没有标题的等待框 */
	public static void loadPromptNotTitle(Context context, String msg) {
		closePrompt();
		progressDialog = ProgressDialog.show(context, null, msg);
	}

	public static void closePrompt() {
		if (progressDialog != null) {
			try {
				// dismiss can throw when its window is already gone; that is ignored and the
				// reference is cleared either way.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	public static boolean isNull(String str) {
		// Blank means null, only whitespace, or the word null in any case after trimming, so "
		// NULL " counts as blank.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is reported but not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 确认对话框，确定时执行listener */
	public static void promptDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
	}

	/** 已安装的版本号 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returns 0 when the package info cannot be read, so any server version above 0 then
			// counts as newer.
			return 0;
		}
	}

	/** 向服务器查询最新版本，比已安装的新时提示更新 */
	public static void getFinalAppVersion(final Context context) {
		String url = YxApplication.getInstance().getHostName() + "api/index.php?action=register&fun=get_final_version";
		try {
			JSONObject jo = new JSONObject();
			// type is sent as the string "1", not a number.
			jo.put("hospital_id", YxApplication.getInstance().getHospitalId());
			jo.put("type", "1");
			YxHttpUtil.post(context, url, new StringEntity(jo.toString(), "UTF-8"), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					int version = YxJsonUtil.getInt(json, "version", 0);
					// A missing version reads as 0. With version 2 installed and the server
					// sending 3 the update is offered; with equal versions nothing happens.
					if (YxJsonUtil.getInt(json, "code", 0) == 100 && version > getAppVersion(context)) {
						SystemProp sp = new SystemProp();
						// The context must be an Activity, because the update dialog is shown on
						// it.
						sp.setSystemPropActivity((Activity) context);
						sp.update(String.valueOf(version), YxJsonUtil.getString(json, "url", ""));
					}
				}
			});
		} catch (Exception e) {
			YxLog.d("YxUtil", e.getMessage());
		}
	}
}
