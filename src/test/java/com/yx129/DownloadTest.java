/*
 * Checks the download paths and the start-up reports after a form login. An image saved from a
 * page must match the served file byte for byte, and a newer server version must lead to the apk
 * download and an install intent. With the current version, the app must report its version and
 * address and show no update prompt. Each test sets server.version or the device location before
 * logging in, since the checks read what is posted after the main screen opens.
 */
package com.yx129;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yx129.activity.MainActivity;
import com.yx129.context.GetLocation;
import com.yx129.context.YxApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppCase {
	/**
	 * Local copies of the served files, read to compare bytes.
	 */
	private static final String FILES = "stubs/server/hospital/files/";

	private static void answerYes() {
		// Presses the positive button of the newest dialog, then idles so its click handler runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void savedImageHasTheServedBytes() throws Exception {
		MainActivity main = login("13800000002", "654321");
		// Calls the bridge method as a page's JavaScript would.
		bridge(main).downLoad("http://localhost:8129/files/photo.png", (byte) 0);
		answerYes();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("图片已保存到"));
		// The saved path is read from the toast after its fixed prefix.
		assertArrayEquals(Files.readAllBytes(Paths.get(FILES + "photo.png")),
				Files.readAllBytes(Paths.get(toast.substring("图片已保存到".length()))));
	}

	@Test
	public void newerServerVersionDownloadsAndInstallsApk() throws Exception {
		server.version = 2;
		login("13800000002", "654321");
		// Advances the looper by 2 s so that delayed start-up work can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waits until the newest dialog is no longer a progress dialog, which means the update
		// prompt is showing.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		answerYes();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's file URI points at the downloaded apk, whose bytes must equal the
		// served file.
		assertArrayEquals(Files.readAllBytes(Paths.get(FILES + "yx129.apk")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void reportsVersionAndLocationAndOffersNoUpdateWhenCurrent() throws Exception {
		// Equal to the installed versionCode asserted below, so no update should be offered.
		server.version = 1;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区");
		// The geocoder is private, so reflection reaches the one held by the application's
		// GetLocation, and its shadow is told which address to return.
		Field geocoder = GetLocation.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(YxApplication.getInstance().getLocation())).setFromLocation(Collections.singletonList(address));

		login("13800000002", "654321");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> server.posted.containsKey("get_location") && server.posted.containsKey("get_final_version"));
		JSONObject version = server.posted.get("get_system_version").get(0);
		assertEquals(1, version.getInt("app_version"));
		// acc_id arrives as a string.
		assertEquals("1002", version.getString("acc_id"));
		assertEquals("北京市东城区", server.posted.get("get_location").get(0).getString("acc_address"));
		// Waits and idles once more, giving a late update dialog time to appear before the check.
		Thread.sleep(300);
		idle();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The newest dialog still being a progress dialog shows that no update prompt appeared.
		assertTrue(latest instanceof ProgressDialog);
	}
}
