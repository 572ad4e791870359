/*
 * Runs the app once with the phone and password given as system properties and prints where each
 * step ends. After a successful login it clears the in-memory user and launches from the launcher
 * again. That second launch goes through the automatic login from the account saved in
 * preferences.
 */
package com.yx129;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.yx129.activity.MainActivity;
import com.yx129.bean.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README), not one of the tests: logs in with -Dphone and -Dpassword, prints what the
 * screen shows, then starts the app from the launcher again as a new process would.
 */
public class AppStart extends AppCase {

	@Test
	public void start() throws Exception {
		typeAndLogin(System.getProperty("phone"), System.getProperty("password"));
		if (show("login")) {
			// A new process starts with no user in memory, while the saved account and auto-login
			// flag stay in preferences.
			UserManager.setLoginUserInfo(null);
			launch();
			show("launcher again");
		}
	}

	/** Prints the screen that the step ended on; true on the main screen. */
	private static boolean show(String step) throws InterruptedException {
		// Stops at the first visible outcome: a toast or a started activity.
		waitFor(() -> ShadowToast.getLatestToast() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Any result other than MainActivity being started counts as staying on the login screen.
		if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			System.out.println(step + ": LoginActivity, toast: " + ShadowToast.getTextOfLatestToast());
			return false;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView web = main.findViewById(R.id.web_main_web);
		// Read before pageLoads so the printed url is the one the activity loaded.
		String url = shadowOf(web).getLastLoadedUrl();
		pageLoads(web);
		System.out.println(step + ": MainActivity, title: " + ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText()
				+ ", url: " + url);
		return true;
	}
}
