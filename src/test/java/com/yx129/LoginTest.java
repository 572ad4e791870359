package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.yx129.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

	@Test
	public void loginOpensMainScreenOnHomeUrl() throws Exception {
		MainActivity main = login("13800000001", "123456");
		WebView web = main.findViewById(R.id.web_main_web);
		assertEquals(server.posted.get("phone_login").get(0).getString("phone"), "13800000001");
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("index.php?acc_id=1001"));
	}
}
