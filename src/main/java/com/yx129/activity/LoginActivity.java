/*
 * Logs a user in by phone and password, either from the form or automatically at start from the
 * saved account. Both paths go through login, which posts the credentials as JSON to the
 * phone_login action. The form path gets its answer in handler, and the automatic path gets it in
 * the overridden onSuccess. The auto-login flag in YxAppCfg is switched off before an automatic
 * attempt. It is set again only when the server answers code 100 and UserManager then holds a
 * user, so a failed attempt is not repeated on the next start.
 */
package com.yx129.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.ResponseHandlerInterface;
import com.yx129.R;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.context.YxApplication;
import com.yx129.handler.CallBackHandler;
import com.yx129.handler.YxAutoLoginJsonHttpResponseHandler;
import com.yx129.handler.YxLoginJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 登录：手机号和密码，保存了账号并选择自动登录时直接登录
 */
public class LoginActivity extends Activity implements View.OnClickListener, CallBackHandler {
	private static final String TAG = "LoginActivity";
	private EditText edt_login_phone;
	private EditText edt_login_password;
	private YxAppCfg appCfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		appCfg = new YxAppCfg();
		edt_login_phone = (EditText) findViewById(R.id.edt_login_phone);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);

		// Auto-login needs both the flag and a saved account that is not blank; isNull also treats
		// the text "null" as blank.
		if (appCfg.getIsAutoLogin() && !YxUtil.isNull(appCfg.getAccount())) {
			// 自动登录失败会回到登录页，先取消标志，成功后再设置，避免反复登录
			appCfg.setIsAutoLogin(false);
			login(appCfg.getAccount(), appCfg.getPassword(), new YxAutoLoginJsonHttpResponseHandler(this) {
				@Override
				public void onSuccess(JSONObject json) {
					super.onSuccess(json);
					// super.onSuccess runs first, so this check sees whatever user it leaves in
					// UserManager.
					appCfg.setIsAutoLogin(YxJsonUtil.getInt(json, "code", 0) == 100 && UserManager.getLoginUserInfo() != null);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Each click makes a new handler with this activity as its callback, so the server's
		// answer arrives in handler below.
		YxLoginJsonHttpResponseHandler loginHandler = new YxLoginJsonHttpResponseHandler(this);
		loginHandler.setCallBackHandler(this);
		// The phone is trimmed but the password is sent exactly as typed; handler saves both the
		// same way.
		login(edt_login_phone.getText().toString().trim(), edt_login_password.getText().toString(), loginHandler);
	}

	private void login(String phone, String password, ResponseHandlerInterface responseHandler) {
		// getHostName ends with a slash, so the path is appended directly.
		String url = YxApplication.getInstance().getHostName() + "api/index.php?action=login&fun=phone_login";
		try {
			JSONObject jo = new JSONObject();
			jo.put("phone", phone);
			jo.put("password", password);
			// If building the body or posting throws, the error is only logged, no handler is
			// called and the screen stays as it is.
			YxHttpUtil.post(this, url, new StringEntity(jo.toString(), "UTF-8"), responseHandler);
		} catch (Exception e) {
			YxLog.d(TAG, e.getMessage());
		}
	}

	/** 登录返回：成功时保存账号并打开首页，否则提示服务器的msg */
	@Override
	public void handler(JSONObject json) {
		if (YxJsonUtil.getInt(json, "code", 0) == 100) {
			// The fields are read again here rather than taken from the request, so text edited
			// while the request runs is what gets saved.
			appCfg.setAccount(edt_login_phone.getText().toString().trim());
			appCfg.setPassword(edt_login_password.getText().toString());
			// The form login's success response is passed through the auto-login handler's success
			// path, and auto-login is kept on only if that left a user in UserManager.
			new YxAutoLoginJsonHttpResponseHandler(this).onSuccess(json);
			appCfg.setIsAutoLogin(UserManager.getLoginUserInfo() != null);
		} else {
			// Falls back to the login_fail string when the response has no msg.
			YxUtil.showToast(this, YxJsonUtil.getString(json, "msg", getString(R.string.login_fail)));
		}
	}
}
