/*
 * Keeps the logged-in user in a static field shared by the whole process; null means nobody is
 * logged in. getInstance builds an instance on first use, but that instance holds no state of its
 * own.
 */
package com.yx129.bean;

/**
 * 保存当前登录的用户
 */
public class UserManager {
	private static UserManager instance;
	private static User loginUserInfo;

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public static User getLoginUserInfo() {
		return loginUserInfo;
	}

	public static void setLoginUserInfo(User user) {
		loginUserInfo = user;
	}
}
