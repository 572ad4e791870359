/*
 * Drives the login screen, the launcher and the main screen against the local test server,
 * checking what a login saves (account, auto-login flag, logged-in user), which page it opens and
 * when the launcher repeats a stored login or skips it. Each test starts from the inherited login
 * and launch helpers. It reads results from shadows, toasts and the server's record of posted
 * bodies. Assertions on work that finishes later go through waitFor or a short sleep first.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

	@Test
	public void loginSavesAccountAndOpensHomeUrl() throws Exception {
		// The expected prefix is the home URL the test server builds from the account's acc_id, so
		// 1001 ties this account to that page.
		MainActivity main = login("13800000001", "123456");
		WebView web = main.findViewById(R.id.web_main_web);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8129/index.php?acc_id=1001&title="));
		YxAppCfg cfg = new YxAppCfg();
		assertEquals("13800000001", cfg.getAccount());
		assertTrue(cfg.getIsAutoLogin());
		assertEquals("1001", UserManager.getLoginUserInfo().getAcc_id());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndKeepsForm() throws Exception {
		LoginActivity login = typeAndLogin("13800000001", "000000");
		// The toast only appears once the server's reply has come back, so the test waits for it
		// before reading its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No next started activity means the failed login opened nothing, in particular not the
		// main screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void launcherLogsInByItselfAfterLogin() throws Exception {
		login("13800000002", "654321");
		// Dropping the in-memory user makes the next launch log in again from the saved account,
		// which is why two phone_login posts are expected.
		UserManager.setLoginUserInfo(null);
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(2, server.posted.get("phone_login").size());
		assertTrue(new YxAppCfg().getIsAutoLogin());
	}

	@Test
	public void failedAutoLoginEndsOnFormOnce() throws Exception {
		// A saved password that no longer matches the server's makes the launcher's automatic
		// login get a wrong-password reply.
		YxAppCfg cfg = new YxAppCfg();
		cfg.setAccount("13800000002");
		cfg.setPassword("changed");
		cfg.setIsAutoLogin(true);
		launch();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The second launch checks that the failed attempt switched auto-login off: after the wait
		// the server still holds only the one phone_login post.
		launch();
		Thread.sleep(300);
		assertEquals(1, server.posted.get("phone_login").size());
		assertFalse(cfg.getIsAutoLogin());
	}

	@Test
	public void mainScreenTitleAndBackButtonFollowThePage() throws Exception {
		MainActivity main = login("13800000001", "123456");
		WebView web = main.findViewById(R.id.web_main_web);
		Button back = main.findViewById(R.id.btn_pubtop_back);
		// Title and button text follow the loaded page, so they are read only after pageLoads.
		pageLoads(web);
		assertEquals("首页", ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText().toString());
		assertEquals("刷新", back.getText().toString());
		// On the home page the top button reads 刷新 and reloads the page instead of going back.
		back.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// The title query parameter is URL-encoded; once the page loads, the top bar shows it
		// decoded and the button switches to 返回.
		main.webViewLoadUrl("http://localhost:8129/report.php?title=%E6%8A%A5%E5%91%8A");
		pageLoads(web);
		assertEquals("报告", ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText().toString());
		assertEquals("返回", back.getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void mainScreenWithoutUserGoesBackToLogin() throws Exception {
		// No one has logged in during this test, so the main screen finishes at once and sends the
		// user back to login with the need_relogin toast.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(main.getString(R.string.need_relogin), ShadowToast.getTextOfLatestToast());
	}
}
