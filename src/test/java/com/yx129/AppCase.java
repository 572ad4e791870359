/*
 * Base for Robolectric tests that drive the app as a user would: launch the login screen from the
 * launcher intent, type credentials and open whatever activity the app started. One HospitalServer
 * at the app's host name is created on first use and kept across tests. Before each test its
 * record of posted requests is cleared and the logged-in user is dropped, so tests do not see each
 * other's state. The helpers idle the main looper so that HTTP callbacks posted to it actually
 * run.
 */
package com.yx129;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.UserManager;
import com.yx129.context.YxApplication;

import hospital.HospitalServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app started from its launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Static, so that one server serves every test in the run.
	 */
	protected static HospitalServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new HospitalServer(YxApplication.getInstance().getHostName());
		}
		// posted holds the JSON bodies received, keyed by fun name, as DownloadTest reads them.
		server.posted.clear();
		// Clears the static user so that a login from an earlier test does not carry over.
		UserManager.setLoginUserInfo(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms; on timeout the failure message shows what the server received and the
		// latest toast.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out " + server.posted + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			idle();
		}
	}

	/** The next activity that the app started, waiting for it. */
	protected static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// A lambda cannot assign a local, so the intent goes into a one-slot array;
		// getNextStartedActivity also takes it off the queue.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The WebView's callbacks for the page that it loaded last. */
	protected static void pageLoads(WebView web) {
		String url = shadowOf(web).getLastLoadedUrl();
		// Robolectric does not run page loading, so the client's callbacks are called by hand,
		// start before finish.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** The object that the pages call as partner4java. */
	protected static MainActivity.JsInterface bridge(MainActivity main) {
		// Takes the object registered under partner4java from the shadow WebView.
		return (MainActivity.JsInterface) shadowOf((WebView) main.findViewById(R.id.web_main_web)).getJavascriptInterface("partner4java");
	}

	protected static LoginActivity launch() {
		// Uses the launcher intent so the activity starts as it would from the home screen.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yx129");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	protected static LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.edt_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
		// Only sends the request; the response is handled later, when the looper is idled.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in through the form and opens the main screen as the app starts it. */
	protected static MainActivity login(String phone, String password) throws InterruptedException {
		typeAndLogin(phone, password);
		// Robolectric does not start the next activity itself, so this waits for the intent the
		// login started and builds MainActivity from it.
		return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
	}
}
