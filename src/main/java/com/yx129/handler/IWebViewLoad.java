/*
 * Lets a screen ask the main WebView to load an address, as the scan and menu screens do with
 * their results.
 */
package com.yx129.handler;

/**
 * 在主界面的WebView中加载地址
 */
public interface IWebViewLoad {
	void webViewLoadUrl(String url);
}
