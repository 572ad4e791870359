/*
 * Exercises the logged-in main screen: the back key and top button, the no-network and load-error
 * paths, the JavaScript bridge that pages call, cache clearing, the reload dialog and downloads.
 * Each test logs in through the inherited helper and then drives the activity or its JsInterface
 * directly. Outcomes are read from the WebView shadow, toasts, dialogs and the next started
 * intent. Bridge calls whose effects do not show at once are followed by waitFor or idle before
 * asserting.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yx129.activity.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppCase {
	/**
	 * The script the screen loads for a back action: it asks the page's own back handler if there
	 * is one, otherwise it calls goback on the object registered as partner4java.
	 */
	private static final String JS_BACK = "javascript: if(typeof Y =='object'){Y.appBack.go()} else {partner4java.goback()}";
	/**
	 * A page other than home, so the top button acts as back rather than refresh.
	 */
	private static final String PAGE = "http://localhost:8129/report.php?title=%E6%8A%A5%E5%91%8A";

	@Test
	public void backRunsPageBackThenHistoryThenHome() throws Exception {
		MainActivity main = login("13800000002", "654321");
		WebView web = main.findViewById(R.id.web_main_web);
		// Even on the home page, the back key hands the decision to the page through JS_BACK.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(JS_BACK, shadowOf(web).getLastLoadedUrl());
		main.webViewLoadUrl(PAGE);
		pageLoads(web);
		main.findViewById(R.id.btn_pubtop_back).performClick();
		assertEquals(JS_BACK, shadowOf(web).getLastLoadedUrl());

		// goback is the call the page makes back: with history the WebView steps back, and without
		// history the app goes to the home screen.
		MainActivity.JsInterface bridge = bridge(main);
		shadowOf(web).setCanGoBack(true);
		bridge.goback();
		waitFor(() -> shadowOf(web).getGoBackInvocations() == 1);
		shadowOf(web).setCanGoBack(false);
		bridge.goback();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutNetworkReloadPanelShowsAndReloads() throws Exception {
		MainActivity main = login("13800000002", "654321");
		WebView web = main.findViewById(R.id.web_main_web);
		View reload = main.findViewById(R.id.ll_reload);
		TextView error = main.findViewById(R.id.tv_error);
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, loading a page only shows a warning toast, and the client's
		// shouldOverrideUrlLoading shows the reload panel with the netWorkUnWork text.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.webViewLoadUrl(PAGE);
		assertEquals(main.getString(R.string.netWorkUnWorkWarning), ShadowToast.getTextOfLatestToast());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(main.getString(R.string.netWorkUnWork), error.getText().toString());

		// Restoring the saved NetworkInfo lets the reload click load the same page and hide the
		// panel.
		shadowOf(cm).setActiveNetworkInfo(network);
		reload.performClick();
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, reload.getVisibility());

		// A load error such as 404 hides the WebView and shows the panel with the errorWork text,
		// which differs from the no-network text.
		shadowOf(web).getWebViewClient().onReceivedError(web, 404, "not found", PAGE);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(main.getString(R.string.errorWork), error.getText().toString());
	}

	@Test
	public void bridgeCallsReachTheScreen() throws Exception {
		MainActivity main = login("13800000002", "654321");
		WebView web = main.findViewById(R.id.web_main_web);
		MainActivity.JsInterface bridge = bridge(main);
		bridge.setPageTitle("预约");
		// showTopbar(1) hides the top bar and showTopbar(0) shows it again; both changes are
		// awaited because they are not applied at once.
		bridge.showTopbar(1);
		waitFor(() -> main.findViewById(R.id.layout_main_top).getVisibility() == View.GONE);
		assertEquals("预约", ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText().toString());
		bridge.showTopbar(0);
		waitFor(() -> main.findViewById(R.id.layout_main_top).getVisibility() == View.VISIBLE);

		Thread bridgeThread = new Thread(() -> bridge.getDatePicker("1990-3-5"));// 页面的调用不在主线程
		bridgeThread.start();
		// Joining the thread and then idling lets the dialog, which the bridge posts to the main
		// looper, be shown before it is read.
		bridgeThread.join();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// DatePicker months are zero-based, so March in 1990-3-5 reads back as 2.
		assertEquals(2, picker.getDatePicker().getMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming hands the date back to the page as setDate, with the month one-based again
		// and no zero padding.
		assertEquals("javascript:setDate('1990-3-5')", shadowOf(web).getLastLoadedUrl());
		// A date in next year is refused on confirm with a toast, since it lies after today.
		bridge.getDatePicker(Calendar.getInstance().get(Calendar.YEAR) + 1 + "-1-1");
		idle();
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("日期超过今天，请重新输入！", ShadowToast.getTextOfLatestToast());

		bridge.callTel("10086");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		bridge.toBrowser("http://localhost:8129/a.php");
		assertEquals("http://localhost:8129/a.php", nextStarted().getDataString());
		bridge.exitApp();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, bridge.getDisplayWidth());
		assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, bridge.getDisplayHeigth());
		assertEquals(Build.VERSION.RELEASE, bridge.getDeviceVesion());
		assertEquals(129, bridge.getHospitalId());
	}

	@Test
	public void cacheErrorDialogAndDownloads() throws Exception {
		MainActivity main = login("13800000002", "654321");
		WebView web = main.findViewById(R.id.web_main_web);
		// The argument to clearCache is echoed in the toast, so the 0 and 1 calls are each
		// recognised by their own message.
		main.clearCache(0);
		waitFor(() -> "(0)已经清除了缓存！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(web).wasClearCacheCalled());
		main.clearCache(1);
		waitFor(() -> "(1)已经清除了缓存！".equals(ShadowToast.getTextOfLatestToast()));

		// errorCase with 404 asks in a dialog whether to reload; the positive button reloads the
		// WebView exactly once.
		main.errorCase(404, PAGE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("找不到页面，确定要重新加载吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A download started from the page is handed on as ACTION_VIEW on the file URL, even with
		// empty user agent and content disposition.
		shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:8129/files/photo.png", "", "", "image/png", 79);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8129/files/photo.png", view.getDataString());
	}
}
