/*
 * Holds the four values a push bind returns, read from a JSON object under the same key names.
 * Every field starts as an empty string, and the JSON constructor uses an empty string for absent
 * or null keys. The getters therefore return null only if a setter was given null.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import org.json.JSONObject;

/**
 * 百度推送绑定信息，读取onBind保存的JSON
 */
public class BaiduKeyEntity {
	private String appid = "";
	private String channelId = "";
	private String requestId = "";
	private String userId = "";

	public BaiduKeyEntity() {
	}

	/**
	 * Keys are matched case-sensitively: appid, channelId, requestId, userId.
	 */
	public BaiduKeyEntity(JSONObject json) {
		appid = YxJsonUtil.getString(json, "appid", "");
		channelId = YxJsonUtil.getString(json, "channelId", "");
		requestId = YxJsonUtil.getString(json, "requestId", "");
		userId = YxJsonUtil.getString(json, "userId", "");
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
