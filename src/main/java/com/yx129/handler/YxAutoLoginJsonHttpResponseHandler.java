/*
 * Handles the reply to an automatic login request: onStart shows a login prompt, and onSuccess,
 * onFailure and onFinish close it. Both onSuccess and onFailure end by finishing the wrapped
 * Activity. A reply with code 100 is stored in YxAppCfg, turned into a User registered with
 * UserManager, and opens MainActivity at the reply's url. Any other non-null reply, and every
 * transport failure, shows a message and opens LoginActivity. A null success body only shows a
 * toast.
 */
package com.yx129.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class YxAutoLoginJsonHttpResponseHandler extends JsonHttpResponseHandler {

	public static final String TAG = "YxAutoLoginJsonHttpResponseHandler";
	public Activity context;
	protected String phone = "";
	protected String password = "";
	/**
	 * Built on the first showTip call and then reused, so later tips only replace the message; the
	 * OK button just dismisses the dialog.
	 */
	private AlertDialog.Builder tipDialog;

	public YxAutoLoginJsonHttpResponseHandler(Activity context) {
		this.context = context;
	}

	private void showTip(String str) {
		try {
			if (tipDialog == null) {
				tipDialog = new AlertDialog.Builder(context);
				tipDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				tipDialog.setTitle("提示");
				tipDialog.setMessage(str);
				tipDialog.show();
			} else {
				tipDialog.setMessage(str);
				tipDialog.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Picks one message. A non-empty errorResponse body is shown as is. With no body, an
	 * IOException such as a timeout gives the network text; otherwise the error's own message is
	 * shown, or the unknown-error text if it has none. Whatever the message, the user is sent to
	 * LoginActivity and this Activity is finished.
	 */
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
				if (error instanceof IOException) {
					YxUtil.showToast(context, "您的网络不给力，请稍后再试！");
				} else if (error != null && error.getMessage() != null) {
					YxUtil.showToast(context, error.getMessage());
				} else
					YxUtil.showToast(context, "出现了一个未知错误");
			}
		} catch (Exception e) {
			YxUtil.showToast(context, e.getMessage());
		}

		context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		context.finish();
	}

	@Override
	public void onFinish() {
		// 完成后调用，失败，成功，都要调
		YxUtil.closePrompt();
	}

	@Override
	public void onStart() {
		// 开始执行前
		YxUtil.loadPromptNotTitle(context, context.getString(R.string.login_warning));
	}

	@Override
	public void onSuccess(JSONObject json) {
		YxUtil.closePrompt();
		setUserInfo(json);
	}

	/**
	 * 设置用户数据
	 * 
	 * @param json
	 */
	protected void setUserInfo(JSONObject json) {
		// Success means code == 100. A missing code reads as 0 and so falls into the failure
		// branch. Both branches reach context.finish() at the end.
		if (json != null && YxJsonUtil.getInt(json, "code", 0) == 100) {
			YxAppCfg appCfg = new YxAppCfg();
			YxLog.d(TAG, "----" + json.toString());
			try {

				// getString throws JSONException when acc_id is missing; the catch below turns
				// that into a toast, and MainActivity is not started.
				appCfg.setAcc_id(json.getString(YxAppCfg.ACC_ID));
				appCfg.setLoginUserInfo(json.toString());

				// A missing or malformed menu leaves the user unregistered, so it is handled like
				// a missing key: the main screen is skipped.
				try {
					User user = new User(json);
					UserManager.getInstance();
					UserManager.setLoginUserInfo(user);
				} catch (JSONException e) {
					e.printStackTrace();
					throw e;
				}

				Intent intent = new Intent(context, MainActivity.class);
				// The same url value seeds both the current page and the home page of
				// MainActivity; it is "" if absent.
				String urlParam = YxJsonUtil.getString(json, "url", "");
				intent.putExtra("currentAccessUrl", urlParam);
				intent.putExtra("homeUrl", urlParam);
				context.startActivity(intent);

			} catch (Exception e) {
				YxUtil.showToast(context, "登录出现异常：" + e.getMessage());
			}
		} else {
			if (json != null && !"".equals(json)) {
				String str = YxJsonUtil.getString(json, "msg", context.getString(R.string.login_fail));
				// One device model, compared case-insensitively against Build.MODEL, gets an
				// AlertDialog tip instead of a toast.
				if ("Coolpad 5890".equalsIgnoreCase(Build.MODEL)) {
					showTip(str);
				} else {
					YxUtil.showToast(context, str);
				}
				context.startActivity(new Intent(context, LoginActivity.class));

			} else {
				YxUtil.showToast(context, context.getString(R.string.login_fail));
			}
		}
		context.finish();
	}
}
