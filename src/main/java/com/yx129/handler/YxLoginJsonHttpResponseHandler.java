/*
 * Handles the reply to an interactive login request: onStart shows the login prompt, and onSuccess
 * or onFailure close it, leaving onFinish empty. A successful JSON body is passed unchanged to the
 * CallBackHandler set through setCallBackHandler; without one the body is dropped. Failures only
 * show a toast, chosen the same way as in the auto-login handler, and neither navigate nor finish
 * the Activity.
 */
package com.yx129.handler;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.IOException;

import org.json.JSONObject;

public class YxLoginJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = "YxLoginJsonHttpResponseHandler";
	private Context context;
	private CallBackHandler callBackHandler;

	public YxLoginJsonHttpResponseHandler(Activity context) {
		this.context = context;
	}

	/**
	 * Must be set before the request completes, because onSuccess reads the field at that moment.
	 */
	public void setCallBackHandler(CallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	@Override
	public void onFailure(Throwable error, JSONObject errorResponse) {
		YxUtil.closePrompt();
		try {
			if (errorResponse != null && errorResponse.toString().length() > 0) {
				YxLog.d(TAG, "----onFailure " + errorResponse.toString());
				String str = YxUtil.isNull(errorResponse.toString()) ? context.getResources().getString(R.string.login_fail)
						: errorResponse.toString();
				YxUtil.showToast(context, str);
			} else {
				YxLog.d(TAG, "----onFailure " + (error != null ? error.getLocalizedMessage() : null) + errorResponse);
				if (error instanceof IOException) {
					YxUtil.showToast(context, "您的网络不给力，请稍后再试！");
				} else if (error != null && error.getMessage() != null) {
					YxUtil.showToast(context, error.getMessage());
				} else
					YxUtil.showToast(context, "出现了一个未知错误");
			}
		} catch (Exception e) {
			YxLog.d(TAG, "----onFailure " + e.getMessage());
			YxUtil.showToast(context, e.getMessage());
		}
	}

	@Override
	public void onFinish() {
		// 完成后调用，失败，成功，都要调
	}

	@Override
	public void onStart() {
		// 开始执行前
		YxUtil.loadPromptNotTitle(context, context.getString(R.string.login_warning));
	}

	@Override
	public void onSuccess(JSONObject json) {
		YxUtil.closePrompt();
		if (callBackHandler != null) {
			callBackHandler.handler(json);
		}
	}
}
