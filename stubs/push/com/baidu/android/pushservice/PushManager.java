/*
 * Stand-in for the push SDK's PushManager: the SDK and its push service can't be had here. Only
 * startWork, which binds at once: the app's receiver gets the bind callback with generated ids.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

	/**
	 * loginType is ignored here; the SDK uses it to decide how apiKey is read.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Random random = new Random();
		context.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("method", "bind").putExtra("error_code", 0)
				.putExtra("appid", String.valueOf(apiKey.hashCode() & 0x7fffffff))
				.putExtra("user_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
				.putExtra("channel_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
				.putExtra("request_id", String.valueOf(random.nextInt() & Integer.MAX_VALUE)));
	}
}
