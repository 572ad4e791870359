/*
 * Application object that other classes reach through the static getInstance, which is set in
 * onCreate. It reads the server address and hospital id from resources and builds one GetLocation
 * on first request. It also keeps a list of activities in the order they were added, so
 * getCurrentActivity can find the newest one still open.
 */
package com.yx129.context;

import android.app.Activity;
import android.app.Application;

import com.yx129.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：服务器设置、定位和打开的界面
 */
public class YxApplication extends Application {
	private static YxApplication instance;
	/**
	 * Activities are only ever added here, so the list grows for the life of the process.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();
	private GetLocation location;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static YxApplication getInstance() {
		return instance;
	}

	/** 服务器地址，以 / 结尾 */
	public String getHostName() {
		return getString(R.string.host_name);
	}

	public int getHospitalId() {
		return getResources().getInteger(R.integer.hospital_id);
	}

	public GetLocation getLocation() {
		if (location == null) {
			location = new GetLocation(this);
		}
		return location;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 最后加入且还没有关闭的界面 */
	public Activity getCurrentActivity() {
		// Scans from the newest entry. For example, with A then B added and B finishing, it
		// returns A; it returns null when all are closed or none was added.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}
}
