/*
 * Checks the 更多 menu that the main screen's exit button opens, and logging out. The menu activity
 * is built from the intent the main screen started, and taps made through the list shadow act back
 * on the main screen. Logout is checked on the client (user cleared, auto-login off, login screen
 * next) and on the server's record of phone_logout. A following launch must then not log in by
 * itself.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.activity.MoreDialogActivity;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreMenuTest extends AppCase {

	/**
	 * Starts the menu activity from the intent the main screen fired and returns its list, found
	 * as the first child of the content view.
	 */
	private static ListView openMenu(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.btn_main_exit).performClick();
		Intent intent = nextStarted();
		assertEquals(MoreDialogActivity.class.getName(), intent.getComponent().getClassName());
		MoreDialogActivity menu = Robolectric.buildActivity(MoreDialogActivity.class, intent).setup().get();
		assertEquals("更多", menu.getTitle().toString());
		return (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * idle lets the work posted by the item click run before the caller asserts.
	 */
	private static void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	@Test
	public void menuListsUserEntriesAndFixedOnes() throws Exception {
		MainActivity main = login("13800000001", "123456");
		ListView list = openMenu(main);
		// The first two entries come from this account's menu in the server data, and the last
		// three are fixed entries.
		String[] titles = { "我的预约", "检查报告", "关于", "退出登录", "取消" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], list.getAdapter().getItem(i));
		}
		tap(list, 0);
		WebView web = main.findViewById(R.id.web_main_web);
		// The entry's URL is the server host joined with the account's menu path, loaded with its
		// title left unencoded.
		assertEquals("http://localhost:8129/order.php?title=我的预约", shadowOf(web).getLastLoadedUrl());

		list = openMenu(main);
		// Index 2 shows an about dialog with the version, and index 3 logs out, which finishes the
		// main screen and opens login.
		tap(list, 2);
		assertEquals("医信 版本 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(list, 3);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logoutTellsServerAndStopsAutoLogin() throws Exception {
		MainActivity main = login("13800000001", "123456");
		bridge(main).exitLogin();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertNull(UserManager.getLoginUserInfo());
		assertFalse(new YxAppCfg().getIsAutoLogin());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The logout post reaches the server later, so the test waits for it before reading its
		// acc_id.
		waitFor(() -> server.posted.containsKey("phone_logout"));
		assertEquals("1001", server.posted.get("phone_logout").get(0).getString("acc_id"));

		// After logout a launch must not log in by itself: nothing is started, and phone_login
		// still holds only the first post.
		launch();
		Thread.sleep(300);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, server.posted.get("phone_login").size());
	}
}
