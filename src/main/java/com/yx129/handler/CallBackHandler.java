/*
 * Callback that receives a request's JSON response; LoginActivity implements it to handle the
 * login answer.
 */
package com.yx129.handler;

import org.json.JSONObject;

/**
 * 请求成功后的回调
 */
public interface CallBackHandler {
	void handler(JSONObject json);
}
