/*
 * Reads a push message's uid, url and callback from JSON once and keeps them read-only; absent or
 * null keys become empty strings.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import org.json.JSONObject;

/**
 * 推送的自定义内容 {"uid":…,"url":…,"callback":…}
 */
public class PushMessageEntity {
	private String uid;
	private String url;
	private String callback;

	public PushMessageEntity(JSONObject json) {
		uid = YxJsonUtil.getString(json, "uid", "");
		url = YxJsonUtil.getString(json, "url", "");
		callback = YxJsonUtil.getString(json, "callback", "");
	}

	public String getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}

	public String getCallback() {
		return callback;
	}
}
