/*
 * Checks push handling from end to end: the bind that the stub PushManager answers at once, the
 * report of its ids to the server, unbinding, a bind with no logged-in user, and clicks on
 * notifications. push() imitates the push service's broadcast. bound() reads the bind flag the app
 * keeps in the default shared preferences. So the tests judge the receiver by the state it leaves
 * behind rather than by calling it directly.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.BaiduKeyEntity;
import com.yx129.bean.YxAppCfg;
import com.yx129.push.PushUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppCase {

	/** Sends the push service's broadcast. */
	private static void push(String method, String... extras) {
		// setPackage limits the broadcast to this app's receiver, as the stub PushManager also
		// does.
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage("com.yx129").putExtra("method", method);
		// Extras come as key, value pairs: push("bind", "appid", "1") puts appid = 1.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	private static boolean bound() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(PushUtils.BIND_FLAG, false);
	}

	@Test
	public void mainScreenBindsAndReportsPushKey() throws Exception {
		MainActivity main = login("13800000001", "123456");
		waitFor(() -> server.posted.containsKey("baidu_get_key"));
		JSONObject posted = server.posted.get("baidu_get_key").get(0);
		// The stub makes the ids random, so what was posted is compared with the key the app saved
		// rather than with fixed values.
		BaiduKeyEntity key = new BaiduKeyEntity(new JSONObject(new YxAppCfg().getBaiduKey()));
		assertEquals("1001", posted.getString("acc_id"));
		assertEquals(key.getChannelId(), posted.getString("channel_id"));
		assertEquals(key.getUserId(), posted.getString("user_id"));
		assertTrue(bound());

		// A second main screen built from the same intent reports the key again, and the posted
		// channel id matches the saved key.
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		waitFor(() -> server.posted.get("baidu_get_key").size() == 2);
		assertEquals(key.getChannelId(), server.posted.get("baidu_get_key").get(1).getString("channel_id"));

		push("unbind");
		assertFalse(bound());
	}

	@Test
	public void bindWithoutUserClearsFlagAndPostsNothing() throws Exception {
		// With no logged-in user the bind leaves the flag off, and after a short wait nothing has
		// been posted.
		push("bind", "appid", "1", "user_id", "2", "channel_id", "3", "request_id", "4");
		assertFalse(bound());
		Thread.sleep(300);
		assertFalse(server.posted.containsKey("baidu_get_key"));
	}

	@Test
	public void notificationClickOpensPushedPage() throws Exception {
		MainActivity main = login("13800000001", "123456");
		WebView web = main.findViewById(R.id.web_main_web);
		// custom_content carries uid and url; a uid matching the logged-in acc_id loads the url in
		// the open main screen.
		push("notification_clicked", "custom_content", "{\"uid\":\"1001\",\"url\":\"http://localhost:8129/msg.php\"}");
		assertEquals("http://localhost:8129/msg.php", shadowOf(web).getLastLoadedUrl());

		// A uid from another account sends the user to login with the expired-login toast instead.
		push("notification_clicked", "custom_content", "{\"uid\":\"9\",\"url\":\"http://localhost:8129/msg.php\"}");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		// With the main screen finished, the click opens a new one; an empty url together with a
		// callback makes the loaded page call showMsg with the whole content string.
		main.finish();
		String data = "{\"uid\":\"1001\",\"url\":\"\",\"callback\":\"showMsg\"}";
		push("notification_clicked", "custom_content", data);
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		web = opened.findViewById(R.id.web_main_web);
		pageLoads(web);
		assertEquals("javascript:showMsg('" + data + "')", shadowOf(web).getLastLoadedUrl());
		// The callback fires only on the first load, so a later page does not carry showMsg.
		opened.webViewLoadUrl("http://localhost:8129/a.php");
		pageLoads(web);
		assertFalse(shadowOf(web).getLastLoadedUrl().contains("showMsg"));
	}
}
