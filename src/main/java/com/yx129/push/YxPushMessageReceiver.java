/*
 * Receives push SDK callbacks for binding, unbinding, tag operations, pass-through messages and
 * notification clicks; the tag callbacks are only logged. A successful bind while a user with a
 * non-empty acc_id is logged in stores the channel identifiers as JSON in YxAppCfg and posts them
 * with that acc_id to the server. A clicked notification's custom content is parsed as a push
 * message. If its uid matches the acc_id in the stored login info, MainActivity is opened or
 * notified to show it; otherwise LoginActivity is started with an expired-login toast.
 */
package com.yx129.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.BaiduKeyEntity;
import com.yx129.bean.PushMessageEntity;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.context.YxApplication;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class YxPushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = YxPushMessageReceiver.class.getSimpleName();
	/**
	 * Shared by onBind, pushBaiduKey and updateContent; it is the source of the stored push key
	 * and login info.
	 */
	private YxAppCfg appCfg = new YxAppCfg();

	/**
	 * 推送消息属于当前登录用户时，打开首页展示推送内容
	 * 
	 * @param currentAccessUrl
	 *            跳转到首页之后显示的内容接口地址
	 * @param pushParam
	 *            推送内容
	 */
	private void showPushContent(Context context, String phone, String password, String pushParam, String currentAccessUrl, String homeUrl) {

		Intent intent = new Intent();

		// isMsg marks this start as coming from a push, alongside the raw push JSON under data.
		intent.putExtra("data", pushParam);
		intent.putExtra("currentAccessUrl", currentAccessUrl);
		intent.putExtra("homeUrl", homeUrl);

		intent.putExtra("isMsg", true);
		// When MainActivity is the current activity, it is told to show the message through a
		// permission-guarded broadcast carrying the page url, and is also restarted with the
		// extras if the app is in the background. Otherwise MainActivity is launched with the
		// extras. NEW_TASK is required because the start comes from the application context rather
		// than an Activity.
		if (YxApplication.getInstance().getCurrentActivity() != null
				&& YxApplication.getInstance().getCurrentActivity().getClass().equals(MainActivity.class)) {
			// 如果应用的maincaction在运行，返回到maincactivity展示推送消息
			if (isApplicationBroughtToBackground(context)) {
				intent.setClass(context.getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.d(TAG, intent.toURI());
				context.getApplicationContext().startActivity(intent);
				// 后台运行时发通知跳转到面板
				Intent intentNotify = new Intent("com.baiud.pushdemo.action.MESSAGE");
				intentNotify.putExtra("currentAccessUrl", currentAccessUrl);
				context.sendBroadcast(intentNotify, PushUtils.MESSAGE_PERMISSION);
			} else {
				Intent intentNotify = new Intent("com.baiud.pushdemo.action.MESSAGE");
				intentNotify.putExtra("currentAccessUrl", currentAccessUrl);
				context.sendBroadcast(intentNotify, PushUtils.MESSAGE_PERMISSION);
			}

		} else {
			// 否则打开application的maincaction
			try {
				intent.setClass(context.getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.d(TAG, intent.toURI());
				context.getApplicationContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断当前应用程序处于前台还是程序后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		// Only the top task is checked: the method returns true when its top activity belongs to
		// another package, and false when it is this app's or no task is reported.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the bound push identifiers with the account's acc_id as a UTF-8 JSON body to the
	 * baidu_get_key action; the reply goes to a plain JsonHttpResponseHandler and is not examined.
	 * It re-reads the key from YxAppCfg instead of taking arguments, so onBind must call
	 * setBaiduKey first. Any failure, including a parse error of the stored key, is printed and
	 * dropped.
	 */
	private void pushBaiduKey(Context context) {
		String url = YxApplication.getInstance().getHostName() + "api/index.php?action=base&fun=baidu_get_key";
		JSONObject params = new JSONObject();
		try {
			BaiduKeyEntity baiduKey = new BaiduKeyEntity(new JSONObject(appCfg.getBaiduKey()));
			params.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
			params.put("channel_id", baiduKey.getChannelId());
			params.put("user_id", baiduKey.getUserId());
			params.put("app_id", baiduKey.getAppid());
			params.put("request_id", baiduKey.getRequestId());
			StringEntity entity = new StringEntity(params.toString(), "UTF-8");
			YxHttpUtil.getClient().post(context, url, entity, "UTF-8", new JsonHttpResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推送收到的消息处理
	 * 
	 * @param context
	 *            上下文
	 * @param pushParam
	 *            透传内容数据对象
	 */
	private void updateContent(Context context, String pushParam) {
		Log.d(TAG, "updateContent");
		try {
			// The login info is the JSON saved at login; its acc_id is matched against the push
			// uid, and its index_url becomes the home page. Any exception here, such as
			// unparseable login info or push JSON, is printed and nothing is opened.
			String loginUserInfo = appCfg.getLoginUserInfo();
			String phone = appCfg.getAccount();
			JSONObject loginUserJson = new JSONObject(loginUserInfo);
			String homeUrl = YxJsonUtil.getString(loginUserJson, "index_url", "");
			String loginUserId = YxJsonUtil.getString(loginUserJson, "acc_id", "");
			JSONObject pushParamJson = new JSONObject(pushParam);
			PushMessageEntity msg = new PushMessageEntity(pushParamJson);
			// Example: a stored acc_id "15" and a push uid "15" show the content; uid "16", or an
			// empty stored acc_id against a real uid, sends the user to LoginActivity.
			if (loginUserId.equals(msg.getUid())) {
				showPushContent(context, phone, appCfg.getPassword(), pushParam, msg.getUrl(), homeUrl);
			} else {
				Intent intent = new Intent();
				intent.setClass(context.getApplicationContext(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
				YxUtil.showToast(context, "登录已失效，请重新登录");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		BaiduKeyEntity key = new BaiduKeyEntity();
		key.setAppid(appid);
		key.setChannelId(channelId);
		key.setRequestId(requestId);
		key.setUserId(userId);

		// 绑定成功，设置已绑定flag
		if (errorCode == 0) {
			PushUtils.setBind(context, true);
		}

		// After a failed bind, or without a logged-in acc_id, the key is not saved and the bind flag
		// is cleared again.
		if (errorCode == 0 && UserManager.getLoginUserInfo() != null && UserManager.getLoginUserInfo().getAcc_id() != null
				&& !UserManager.getLoginUserInfo().getAcc_id().equals("")) {
			try {
				JSONObject keyJson = new JSONObject();
				keyJson.put("appid", appid);
				keyJson.put("channelId", channelId);
				keyJson.put("requestId", requestId);
				keyJson.put("userId", userId);
				appCfg.setBaiduKey(keyJson.toString());
				pushBaiduKey(context);
			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else {
			// 获取accid失败，取消绑定状态
			PushUtils.setBind(context, false);
			Log.i("Get_baidu_get_key", "登录获取accid失败，需要登录再试。");
		}

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

		// 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
		if (customContentString != null & customContentString != "") {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (customContentString != null & customContentString != "") {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only notification clicks reach updateContent; onMessage does not pass its content on.
		if (customContentString != null) {
			updateContent(context, customContentString);
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		Log.d(TAG, responseString);

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);

		// 解绑定成功，设置未绑定flag，
		if (errorCode == 0) {
			PushUtils.setBind(context, false);
		}

	}

}
