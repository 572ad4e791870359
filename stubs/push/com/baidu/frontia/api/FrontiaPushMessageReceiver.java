/*
 * Stand-in for the push SDK's receiver base class: the SDK can't be had here. Only the members
 * that the app calls. The push service sends the broadcast ACTION_RECEIVE with the extra "method"
 * and that callback's values; onReceive hands them to the matching callback.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra("error_code", 0);
		String requestId = intent.getStringExtra("request_id");
		switch (String.valueOf(intent.getStringExtra("method"))) {
		case "bind":
			onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"), requestId);
			break;
		case "unbind":
			onUnbind(context, errorCode, requestId);
			break;
		case "message":
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
			break;
		case "notification_clicked":
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("custom_content"));
			break;
		case "set_tags":
			onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
					intent.getStringArrayListExtra("fail_tags"), requestId);
			break;
		case "del_tags":
			onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
					intent.getStringArrayListExtra("fail_tags"), requestId);
			break;
		case "list_tags":
			onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
			break;
		default:
			break;
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
