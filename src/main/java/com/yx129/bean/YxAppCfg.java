/*
 * Stores login and push settings in the private preferences file yx_app_cfg. Every accessor opens
 * the preferences afresh, so any number of YxAppCfg objects read and write the same values. Each
 * setter commits before returning. Getters default to an empty string or false.
 */
package com.yx129.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx129.context.YxApplication;

/**
 * 应用配置，保存在SharedPreferences中
 */
public class YxAppCfg {
	public static final String ACC_ID = "acc_id";
	private static final String LOGIN_USER_INFO = "login_user_info";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String IS_AUTO_LOGIN = "is_auto_login";
	private static final String BAIDU_KEY = "baidu_key";

	/** 取用时再打开，接收器可能在应用创建前生成 */
	private SharedPreferences sp() {
		// Requires YxApplication.getInstance to be set already, which happens in its onCreate.
		return YxApplication.getInstance().getSharedPreferences("yx_app_cfg", Context.MODE_PRIVATE);
	}

	public void setAcc_id(String acc_id) {
		// commit writes on the calling thread and blocks until the write is done.
		sp().edit().putString(ACC_ID, acc_id).commit();
	}

	public String getLoginUserInfo() {
		return sp().getString(LOGIN_USER_INFO, "");
	}

	public void setLoginUserInfo(String loginUserInfo) {
		sp().edit().putString(LOGIN_USER_INFO, loginUserInfo).commit();
	}

	public String getAccount() {
		return sp().getString(ACCOUNT, "");
	}

	public void setAccount(String account) {
		sp().edit().putString(ACCOUNT, account).commit();
	}

	public String getPassword() {
		return sp().getString(PASSWORD, "");
	}

	public void setPassword(String password) {
		sp().edit().putString(PASSWORD, password).commit();
	}

	public boolean getIsAutoLogin() {
		return sp().getBoolean(IS_AUTO_LOGIN, false);
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		sp().edit().putBoolean(IS_AUTO_LOGIN, isAutoLogin).commit();
	}

	public String getBaiduKey() {
		return sp().getString(BAIDU_KEY, "");
	}

	public void setBaiduKey(String baiduKey) {
		sp().edit().putString(BAIDU_KEY, baiduKey).commit();
	}
}
