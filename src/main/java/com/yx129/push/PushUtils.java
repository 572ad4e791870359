/*
 * Push setup helpers: one reads a string from the manifest's application meta-data, the other
 * records whether push is bound.
 */
package com.yx129.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 推送设置
 */
public class PushUtils {
	public static final String BIND_FLAG = "bind_flag";
	/** 推送页面广播的权限，只有本应用能发送和接收 */
	public static final String MESSAGE_PERMISSION = "com.yx129.permission.MESSAGE";

	/** 读取manifest中application的meta-data */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data, the key is absent or the package
			// cannot be found.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setBind(Context context, boolean flag) {
		// Uses the default preferences file, not yx_app_cfg, so the bind flag must be read from
		// there.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(BIND_FLAG, flag).commit();
	}
}
