/*
 * Wraps one AsyncHttpClient shared across the app, so every request uses the same client. Callers
 * either post JSON through post or take the client for other requests.
 */
package com.yx129.net;

import android.content.Context;
import android.webkit.WebSettings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * 网络请求
 */
public class YxHttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	/** 以JSON提交 */
	public static void post(Context context, String url, HttpEntity entity, ResponseHandlerInterface handler) {
		// The entity must already hold JSON text; only the content type is set here.
		client.post(context, url, entity, "application/json", handler);
	}

	/** 页面需要JavaScript调用partner4java */
	public static void setWebViewSettings(WebSettings settings, Context context) {
		// Only JavaScript is switched on here.
		settings.setJavaScriptEnabled(true);
	}
}
