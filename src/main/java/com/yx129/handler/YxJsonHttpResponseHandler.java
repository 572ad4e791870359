/*
 * Response handler for requests whose result needs no handling beyond reporting errors. A success
 * response without code 100, including a missing code that reads as 0, shows the server's msg (or
 * 请求失败) as a toast. A failed request is only logged.
 */
package com.yx129.handler;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import org.json.JSONObject;

/**
 * 上报数据的通用回调：服务器返回的code不是100时提示msg
 */
public class YxJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = "YxJsonHttpResponseHandler";
	private Context context;

	public YxJsonHttpResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(JSONObject json) {
		YxLog.d(TAG, "----onSuccess " + json);
		if (YxJsonUtil.getInt(json, "code", 0) != 100) {
			YxUtil.showToast(context, YxJsonUtil.getString(json, "msg", "请求失败"));
		}
	}

	@Override
	public void onFailure(Throwable error, JSONObject errorResponse) {
		YxLog.d(TAG, "----onFailure " + error + " " + errorResponse);
	}
}
