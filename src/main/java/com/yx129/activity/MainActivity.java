/*
 * Hosts the app's web front end in one WebView and bridges it to native features. On creation it
 * registers a broadcast receiver and checks the logged-in user, sending the user to login if that
 * check fails. It then wires the WebView client, chrome client, download listener and the
 * partner4java JavaScript bridge, loads the intent's URL or the home URL, and two seconds later
 * reports app version and location to the server. Every navigation goes through
 * YxWebViewClient.shouldOverrideUrlLoading, which checks the network and drives the progress bar
 * and reload layer; this covers page links, push broadcasts, reload taps and returning from
 * background. Page scripts call into JsInterface, whose UI work is posted to mHandler on the main
 * thread, and native code answers by loading javascript: URLs.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.yx129.R;
import com.yx129.bean.BaiduKeyEntity;
import com.yx129.bean.PushMessageEntity;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.context.GetLocation;
import com.yx129.context.YxApplication;
import com.yx129.handler.IWebViewLoad;
import com.yx129.handler.YxJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.push.PushUtils;
import com.yx129.util.ImageDownLoad;
import com.yx129.util.SystemProp;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity itself is the click listener for the title-bar buttons and is passed as the
 * IWebViewLoad to MoreDialogActivity.start and MipcaActivityCapture.start.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		IWebViewLoad {
	private static final String TAG = "MainActivity";
	/**
	 * Created in the constructor, so it posts to the thread that built the Activity, the main
	 * thread; JsInterface and the cache-clearing thread use it to reach the views.
	 */
	public Handler mHandler;
	private ContentView cView;
	private Activity mContext;
	private GetLocation getLocation;
	private long startTime, endTime;
	/**
	 * Read from the launching intent's homeUrl extra and may be null if that extra is absent; it
	 * is the first page when no currentAccessUrl is given, and its part up to .php decides when
	 * the back button hides.
	 */
	private String homeUrl = "";// 首页
	private YxWebViewClient webViewClient;
	/**
	 * Updated by setPageTitle on each page start and by push broadcasts; onStart reloads it after
	 * the app comes back from background, and photo URLs hand it to PhotoActivity.
	 */
	private String currentAccessUrl = "";// 当前页面uri
	private boolean isError = false;// 是否出错
	BroadcastReceiver mRecevier;
	private int displayWidth, displayHeight;
	/**
	 * Holds the last date accepted by the picker, as year-month-day with no zero padding.
	 */
	public String birthDay = "";// /用于日期控件选中的时候。获得日期

	/**
	 * True only until the first setPageTitle run, so the patient_fill_detail.php check applies to
	 * the first page alone.
	 */
	private boolean isLogin = true;
	private boolean isMsg = false; //是否推送进入，默认为否

	private String address = ""; ////获取地址
	protected Handler handler = new Handler();

	/**
	 * Set by the receiver when the home or recents key closes system dialogs; onStart reads it and
	 * clears it.
	 */
	private boolean isBackGround;

	private ArrayList<String> urlList;

	private final YxAppCfg appCfg = new YxAppCfg();

	/**
	 * Back handling runs through the page: if the page defines object Y, its appBack.go() decides,
	 * otherwise the bridge's goback() reaches jsCallGoback, which steps WebView history or leaves
	 * to the home screen.
	 */
	private final String jsCallback = "javascript: if(typeof Y =='object'){Y.appBack.go()} else {partner4java.goback()}";

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			exit();
			return false;
		}
	};

	/**
	 * Posted once from init after login is confirmed. With a stored push key it reports the key to
	 * the server; without one it starts the push library with the manifest's api_key meta value.
	 * Without a logged-in account id it only logs.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (UserManager.getLoginUserInfo() == null || UserManager.getLoginUserInfo().getAcc_id() == null || UserManager.getLoginUserInfo().getAcc_id().equals("")) {
				YxLog.d(TAG, "get baidu key faile, relogin");
			} else {
				try {
					String baiduKey = appCfg.getBaiduKey();
					if (baiduKey != null && !"".equals(baiduKey)) {
						pushBaiduKey();
					} else {
						//void startWork (Context context, int appType, String apiKey) 
						PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(getApplicationContext(), "api_key"));

					}
				} catch (Exception e) {
					Log.d("", e.getMessage());
					YxUtil.showToast(mContext,"获取推送数据失败:user_id not null");
				}
			}
		}

		// Parses the stored key string as JSON into BaiduKeyEntity and posts the account id with
		// the channel, user, app and request ids as a UTF-8 JSON body; a parse failure lands in
		// the catch and nothing is sent.
		private void pushBaiduKey() {
			String url = YxApplication.getInstance().getHostName() + "api/index.php?action=base&fun=baidu_get_key";
			YxLog.d(TAG, "-----pusbBaidukey  apiUrl : " + url);
			JSONObject jo = new JSONObject();

			try {
				BaiduKeyEntity baiduKey = new BaiduKeyEntity(new JSONObject(appCfg.getBaiduKey()));
				if (baiduKey == null) {
					YxLog.d(TAG, "get baidu key fail!");
				} else {
					jo.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
					jo.put("channel_id", baiduKey.getChannelId());
					jo.put("user_id", baiduKey.getUserId());
					jo.put("app_id", baiduKey.getAppid());
					jo.put("request_id", baiduKey.getRequestId());
					StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
					YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8", new YxJsonHttpResponseHandler(mContext));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private YxApplication mExitAllActivity;

	/**
	 * The receiver is built here but registered in onCreate and unregistered in onDestroy, so it
	 * only fires while the Activity exists.
	 */
	public MainActivity() {
		mHandler = new Handler();

		mRecevier = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A push broadcast carries the target page in currentAccessUrl; it is remembered
				// and loaded through the client so the network check and progress bar apply.
				if (intent.getAction().equals("com.baiud.pushdemo.action.MESSAGE")) {
					String url = intent.getStringExtra("currentAccessUrl");
					currentAccessUrl = url;
					webViewClient.shouldOverrideUrlLoading(cView.web_main_web, url);
				} else if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
					//监听home按键
					String home_or_recents = intent.getStringExtra("reason");
					// Both homekey and recentapps mark the app as backgrounded, so the next
					// onStart reloads the current page.
					if ("homekey".equals(home_or_recents)) {
						isBackGround = true;
					} else if ("recentapps".equals(home_or_recents)) {
						//长按最近使用的app隐藏
						isBackGround = true;
					}
				}
			}
		};
	}

	/**
	 * 提交app版本信息
	 */
	private void commintAppVersion() {
		// Sends hospital id, app version, Android release string, type 1 and account id as a JSON
		// body; a missing user or any other failure ends in a catch block that only prints.
		int appVersion = YxUtil.getAppVersion(mContext);
		final String url = YxApplication.getInstance().getHostName() + "api/index.php?action=register&fun=get_system_version";

		JSONObject jstr = new JSONObject();

		try {
			jstr.put("hospital_id", YxApplication.getInstance().getHospitalId());
			jstr.put("app_version", appVersion);
			jstr.put("system_version", Build.VERSION.RELEASE);
			jstr.put("type", "1");
			jstr.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());

			StringEntity entity = new StringEntity(jstr.toString());
			YxHttpUtil.post(mContext, url, entity, new YxJsonHttpResponseHandler(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * commit location info
	 */
	private void commitLocationInfo() {
		final String url = YxApplication.getInstance().getHostName() + "api/index.php?action=base&fun=get_location";
		JSONObject jb = new JSONObject();

		try {
			// The whole JSON text is URL-encoded before it becomes the body, unlike the other
			// requests in this class, which send it raw.
			String locationInfo = YxApplication.getInstance().getLocation().getDetailAdr();
			jb.put("acc_address", locationInfo);
			jb.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
			StringEntity entity = new StringEntity(URLEncoder.encode(jb.toString(), "UTF-8"));
			YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8", new YxJsonHttpResponseHandler(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启用下载
	 */
	private void enabelWebDownload() {
		// Any download the page starts is handed to the system as an ACTION_VIEW intent on its
		// URL, so another app handles it instead of the WebView.
		cView.web_main_web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	// 初始化控件
	private void init() {
		// Runs from onCreate after setContentView, so every findViewById lookup below resolves
		// against main_activity.
		mContext = this;// 赋值上下文
		urlList = new ArrayList<String>();
		cView = new ContentView();

		cView.txt_pubtop_title = (TextView) findViewById(R.id.txt_pubtop_title);// 标题栏
		cView.btn_pubtop_back = (Button) findViewById(R.id.btn_pubtop_back);// 返回按钮
		cView.btn_pubtop_back.setOnLongClickListener(longClickListener);
		cView.btn_pubtop_back.setVisibility(View.GONE);

		cView.btn_main_exit = (Button) findViewById(R.id.btn_main_exit);// 退出按钮
		cView.web_main_web = (WebView) findViewById(R.id.web_main_web);// 网页加载控制
		cView.progressbar = (ProgressBar) findViewById(R.id.progressbar);// 进度条

		cView.ll_reload = findViewById(R.id.ll_reload);// 重新加载页
		cView.tv_error = (TextView) findViewById(R.id.tv_error);// 出现的错误

		cView.layout_main_top = findViewById(R.id.layout_main_top);

		// currentAccessUrl falls back to the empty string so later equals calls get a non-null
		// value; homeUrl gets no such fallback.
		homeUrl = getIntent().getStringExtra("homeUrl");
		currentAccessUrl = getIntent().getStringExtra("currentAccessUrl") != null ? getIntent().getStringExtra("currentAccessUrl") : "";
		isMsg = getIntent().getBooleanExtra("isMsg", false);

		// A missing user, account id or doctor flag sends the user to login and finishes the
		// Activity; the push key work and display size reading happen only for a complete user.
		if (UserManager.getLoginUserInfo() == null || UserManager.getLoginUserInfo().getAcc_id() == null || UserManager.getLoginUserInfo().getIs_doctor() == null) {
			YxLog.d(TAG, "accid is invalidate ,need to login!");
			startActivity(new Intent(mContext, LoginActivity.class));// 跳转到登录
			YxUtil.showToast(mContext, getString(R.string.need_relogin));
			finish();
		} else {
			handler.post(runnable);//推送百度秘钥
			try {
				// The display size is read once here and served to page scripts by getDisplayWidth
				// and getDisplayHeigth; if reading fails, both stay 0.
				Display display = mContext.getWindowManager().getDefaultDisplay();
				displayWidth = display.getWidth();
				displayHeight = display.getHeight();

			} catch (Exception ne) {
			}
			initExitActivity();
		}
	}

	/**
	 * Adds this Activity to the application's activity list.
	 */
	private void initExitActivity() {
		YxApplication yx = YxApplication.getInstance();
		yx.addActivity(mContext);
		mExitAllActivity = (YxApplication) getApplicationContext();

	}

	/**
	 * 推送消息处理
	 */
	private void msgMethod() {
		// Runs after every finished page but acts once per intent: the isMsg extra is removed
		// before the message is handled, so later page loads return at these first checks.
		try {
			if (getIntent().hasExtra("isMsg") == false)
				return;
			if (getIntent().getBooleanExtra("isMsg", false) == false)
				return;
			getIntent().removeExtra("isMsg");
			String data = getIntent().getStringExtra("data");
			final JSONObject jo = new JSONObject(data);
			PushMessageEntity pme = new PushMessageEntity(jo);
			// An empty url means the message targets the page already showing: its callback gets
			// the raw data string in single quotes, so callback onPush with data {"a":1} gives
			// javascript:onPush('{"a":1}').
			if (pme.getUrl().equals("")) {
				String url = "javascript:" + pme.getCallback() + "('" + data
						+ "')";
				YxLog.i("PushMessageEntity", url);
				cView.web_main_web.loadUrl(url);
			} else {
				YxLog.i("PushMessageEntity", pme.getUrl());
				cView.web_main_web.loadUrl(pme.getUrl());
			}
		} catch (Exception e) {
			try {
				YxLog.d(TAG, "----push msgMethod has Exception");
			} catch (Exception ee) {
			}
		}
	}

	/** 设置界面属性、事件 */
	private void setView() {
		// Must run after init, since it uses the views and the homeUrl and currentAccessUrl read
		// there.
		try {
			cView.txt_pubtop_title.setText("首页");
			cView.btn_main_exit.setVisibility(View.VISIBLE);
			cView.btn_pubtop_back.setOnClickListener(this);
			cView.btn_main_exit.setOnClickListener(this);
			// Kept in a field because the receiver, Reload, onStart and webViewLoadUrl all call
			// its shouldOverrideUrlLoading directly to start a load.
			this.webViewClient = new YxWebViewClient();
			YxHttpUtil.setWebViewSettings(cView.web_main_web.getSettings(), this);
			cView.web_main_web.setWebViewClient(webViewClient);// 设置客户类
			cView.web_main_web.setWebChromeClient(new MYWebChromeClient());
			JsInterface ji = new JsInterface();
			// Exposes JsInterface to page scripts under the name partner4java; the fallback in
			// jsCallback calls goback through this name.
			cView.web_main_web.addJavascriptInterface(ji, "partner4java");
			enabelWebDownload();

			// A URL handed in by the intent, such as from a push, wins over homeUrl. Offline,
			// nothing loads and only a toast is shown.
			if (YxUtil.isNetworkAvailable(mContext)) {
				if (currentAccessUrl != null && !currentAccessUrl.equals("")) {
					YxLog.d(TAG, "url : " + currentAccessUrl);
					webViewClient.shouldOverrideUrlLoading(cView.web_main_web, currentAccessUrl);
				} else {
					webViewClient.shouldOverrideUrlLoading(cView.web_main_web, homeUrl);
				}
			} else {
				YxUtil.showToast(mContext, "请检查网络链接是否正常，稍后再试");
			}

		} catch (Exception e) {
			Log.d("", e.getMessage());
		}
	}



	/**
	 * 设置页头
	 * @param title
	 */
	public void callSetPageTitle(final String title) {
		// Bridge calls arrive off the main thread, so the title change is posted to mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cView.txt_pubtop_title.setText(title);
			}
		});
	}

	/**
	 * 显示页头
	 * @param flag 1 不显示，其它数字 显示
	 */
	public void callShowTopbar(final int flag) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A flag of 1 hides the whole top bar; any other value, including 0, shows it.
				if (1 == flag) {
					cView.layout_main_top.setVisibility(View.GONE);
				} else {
					cView.layout_main_top.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 清除缓存
	 *
	 * @param type (0  / 1)
	 */
	public void clearCache(final int type) {
		// Type 1 deletes the app_webview directory and the WebView database files on this
		// background thread; any other type only posts WebView.clearCache(true) to the main
		// thread, where the WebView must be used. The finally block posts the toast either way,
		// even after an exception.
		new Thread() {
			@Override
			public void run() {
				try {
					if (type == 1) {
						getCacheDir();//app缓存
						String path = "/data/data/" + getPackageName() + "/app_webview";
						File file = new File(path);
						if (file != null && file.exists() && file.isDirectory()) {
							for (File item : file.listFiles()) {
								deleteAll(item);
							}
							file.delete();
						}
						mContext.deleteDatabase("/data/data/" + getPackageName() + "/databases/webview.db");
						mContext.deleteDatabase("/data/data/" + getPackageName() + "/databases/webviewCache.db");
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								cView.web_main_web.clearCache(true);
							}
						});
					}
				} catch (Exception e) {
					YxLog.d("", e.getMessage());
				} finally {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							YxUtil.showToast(mContext, "(" + type + ")已经清除了缓存！");
						}
					});
				}
			}
		}.start();
	}

	/** 删除文件，文件夹连同其中的内容一起删除 */
	private static void deleteAll(File file) {
		// Depth-first: a directory's children go before the directory itself, since File.delete
		// fails on a directory that isn't empty. Failed deletes are ignored.
		if (file.isDirectory()) {
			for (File item : file.listFiles()) {
				deleteAll(item);
			}
		}
		file.delete();
	}

	/**
	 * 错误的情况分析
	 *
	 * @param errorCode
	 */
	public void errorCase(int errorCode, String url) {
		String showMsg = "";
		// Codes 404 and 501 get their own messages and every other code the general one;
		// confirming the dialog reloads the WebView's current page.
		switch (errorCode) {
			case 404:
				showMsg = "找不到页面，确定要重新加载吗？";
				break;
			case 501:
				showMsg = "网络出现异常，确定要重新加载吗？";
				break;
			default:
				showMsg = "加载出错，确定要重新加载吗？";
				break;
		}
		YxUtil.promptDialog(this, showMsg, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cView.web_main_web.reload();
			}
		});
	}

	/** 关闭 */
	public void exit() {
		// Sends the user to the home screen without finishing this Activity, so it stays in the
		// back stack and resumes where it was.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * 获取日期选择器
	 */
	public void getDatePiker(String sDt) {

			// Used when sDt is empty or can't be parsed; the month is 0-based as DatePickerDialog
			// expects, so 0 is January.
			int year = 1990;
			int month = 0;
			int day = 1;
		try {
		// Captured by the listener as the reference for today and read when the user confirms a
		// date.
		Calendar c = Calendar.getInstance(Locale.CHINESE);

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				try {
					int monthOfYear1 = monthOfYear + 1;
					// Accepts only a date on or before today: a later year fails the first test,
					// the same year with a later month the second, and the same year and month
					// with a later day the third. An accepted date goes to the page's setDate.
					if (((c.get(Calendar.YEAR) >= year))
							&& (c.get(Calendar.YEAR) != year || c
									.get(Calendar.MONTH) + 1 >= monthOfYear1)
							&& (c.get(Calendar.YEAR) != year
									|| c.get(Calendar.MONTH) + 1 != monthOfYear1 || c
									.get(Calendar.DAY_OF_MONTH) >= dayOfMonth)) {
						birthDay = year + "-" + monthOfYear1 + "-" + dayOfMonth;
						cView.web_main_web.loadUrl("javascript:setDate('"
								+ birthDay + "')");
					} else
						Toast.makeText(mContext, "日期超过今天，请重新输入！",
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

				// sDt is expected as year-month-day with dashes, e.g. an input ending in -5-9
				// gives month 4 and day 9. If parsing fails part way, fields parsed before the
				// failure keep their new values and the rest keep the defaults; a null sDt ends in
				// the outer catch with no dialog.
				if (sDt.length() > 0) {
					String[] sDtArr;
					try {
						sDtArr = sDt.split("-");
						year = Integer.parseInt(sDtArr[0]);
						month = Integer.parseInt(sDtArr[1]) - 1;
						day = Integer.parseInt(sDtArr[2]);
					} catch (Exception e) {
						Log.e(getClass().getName(), "", e);
					}

		}
			new DatePickerDialog(this,listener,year,month,day).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from the JavaScript bridge, so the work is posted to the main thread. With history
	 * it steps back one page; on the first page it leaves to the home screen through exit.
	 */
	public void jsCallGoback() {
		try {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (cView.web_main_web.canGoBack()) {
						cView.web_main_web.goBack();
					} else {
						exit();
					}
				}
			});

		} catch (Exception ne) {

		}

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pubtop_back:
			// The back button doubles as refresh: setPageTitle labels it that way for a doctor on
			// the home page, and a tap then reloads; otherwise a tap runs jsCallback so the page
			// decides how to go back.
			if(cView.btn_pubtop_back.getText().equals("刷新") && User.DOCTOR.equals(UserManager.getLoginUserInfo().getIs_doctor())){
				 cView.web_main_web.reload();
			}else{
				cView.web_main_web.loadUrl(jsCallback);
			}
			break;

		case R.id.btn_main_exit:
		// Opens MoreDialogActivity with this Activity as its IWebViewLoad, then falls through to
		// default, which only breaks.
		MoreDialogActivity.start(mContext,"更多",this);
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_activity);
		mContext = this;
		IntentFilter f = new IntentFilter();
		f.addAction("com.baiud.pushdemo.action.MESSAGE");
		f.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// Only senders holding PushUtils.MESSAGE_PERMISSION can deliver these broadcasts to this
		// receiver.
		registerReceiver(mRecevier, f, PushUtils.MESSAGE_PERMISSION, null);
		init();
		setView();
		// The version and location reports start two seconds after the first load is kicked off;
		// getFinalAppVersion runs first in the same task.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				YxUtil.getFinalAppVersion(mContext);
				commintAppVersion();
				commitLocationInfo();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key never reaches super: the page gets first say through jsCallback, and that
		// path ends in goBack or exit.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 捕获back键
			
			cView.web_main_web.loadUrl(jsCallback);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mRecevier);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// After a home or recents press, returning to the app reloads currentAccessUrl through the
		// client; the flag is cleared every time, so a plain restart doesn't reload.
		if (this.isBackGround) {
			if (homeUrl != null && homeUrl.length() > 0 && webViewClient !=null) {
				this.webViewClient.shouldOverrideUrlLoading(cView.web_main_web,
						currentAccessUrl);
			}
		}
		this.isBackGround = false;
		super.onStart();
	}

	/** 设置标题头 **/
	public void setPageTitle(WebView view, String url) {
		// Runs from onPageStarted for every page, online only.
		try {
			// 根据Url设置标题、判断是否显示返回按钮

			currentAccessUrl = url;
			int index = 0;
			String result = "";
			String title = "";

			// The title comes from the URL's title= parameter up to the next &, decoded as UTF-8:
			// for a.php?title=News&id=3, title= sits at 6, the value starts at 12 and the cut
			// leaves News. A match at position 0 is ignored, and with no title= the previous title
			// stays.
			index = url.indexOf("title=");
			if (index > 0) {
				index += 6;
				try {
					result = url.substring(index, url.length());
					if (result != null) {
						int index1 = result.indexOf("&");
						if (index1 > 0) {
							result = result.substring(0, index1);
						}

						title = URLDecoder.decode(result,"UTF-8");

						cView.txt_pubtop_title.setText(title);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 获取首页URL
			index = homeUrl.indexOf(".php");
			String base = "";
			if (index > 0) {
				base = homeUrl.substring(0, index + 4);
			}

			// Order matters: the doctor-on-home-page refresh label wins, then any URL under the
			// home script hides the button, then a home title hides it, and only other pages show
			// it labelled as back.
			if (UserManager.getLoginUserInfo().getIs_doctor().equals(User.DOCTOR) && "首页".equalsIgnoreCase(cView.txt_pubtop_title.getText().toString())) {
				cView.btn_pubtop_back.setText("刷新");
				cView.btn_pubtop_back.setVisibility(View.VISIBLE);
			} else if (currentAccessUrl.contains(base)) {
				cView.btn_pubtop_back.setVisibility(View.GONE);
			} else if ("首页".equalsIgnoreCase(cView.txt_pubtop_title.getText().toString())) {
				cView.btn_pubtop_back.setVisibility(View.GONE);
			} else {

				cView.btn_pubtop_back.setVisibility(View.VISIBLE);
				cView.btn_pubtop_back.setText("返回");
			}

			// Only the first page gets the patient_fill_detail.php check; every page start then
			// asks the page script to set cookie yxApp to topShow.
			if (isLogin) {
				if(url.contains("patient_fill_detail.php")){
					cView.btn_pubtop_back.setVisibility(View.GONE);
				}
				isLogin = false;
			}		view.loadUrl("javascript:setCookie('yxApp','topShow')");// 设置cookie
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Url加载控制 **/
	private class YxWebViewClient extends WebViewClient {
		/**
		 * Returning true on every path means the WebView never follows a link itself; this method
		 * loads it, so links and direct calls share the same network check. Offline, the reload
		 * layer appears with a Reload bound to the same URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YxLog.d(TAG, "shouldOverrideUrlLoading url : " + url);
			isError = false;
			try {
				if (YxUtil.isNetworkAvailable(mContext)) {
					cView.ll_reload.setVisibility(View.GONE);
					cView.web_main_web.setVisibility(View.VISIBLE);// 显示加载页
					cView.progressbar.setVisibility(View.VISIBLE);
					// Photo requests open PhotoActivity with type 0 and the current page URL
					// rather than the requested one, and the WebView stays on the current page.
					if (url.contains("?action=getClientPhoto")) {
						PhotoActivity.start(mContext,currentAccessUrl,0);
					}else {
						view.loadUrl(url);// Url传递
					}
				} else {
					cView.ll_reload.setVisibility(View.VISIBLE);
					cView.ll_reload.setOnClickListener(new Reload(url));
					cView.tv_error.setText(getResources().getString(
							R.string.netWorkUnWork));
				}
			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			cView.progressbar.setVisibility(View.GONE);// 隐藏进度条
			super.onPageFinished(view, url);

			// Load time is measured from onPageStarted, which sets startTime before its network
			// check, so the figure exists even when the start returned early.
			endTime = System.currentTimeMillis();
			Log.d("com.yx129", "=====time=====" + (endTime - startTime) + "ms");

			// Push messages are handled only after a page finishes, so a callback runs against a
			// loaded page.
			msgMethod();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			startTime = System.currentTimeMillis();
			// Offline, the title, back button and cookie work in setPageTitle are skipped for this
			// page.
			if (!YxUtil.isNetworkAvailable(mContext)) {
				YxUtil.showToast(mContext, "无法与服务器通讯，请连接到移动数据或wifi");
				return;
			}

			setPageTitle(view, url);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The WebView is hidden and the reload layer shown; tapping it reloads failingUrl
			// through the client, which shows the WebView again when online.
			cView.progressbar.setVisibility(View.GONE);// 隐藏进度条
			cView.ll_reload.setVisibility(View.VISIBLE);// 显示重新加载页

			cView.ll_reload.setOnClickListener(new Reload(failingUrl));
			cView.tv_error
					.setText(getResources().getString(R.string.errorWork));

			cView.web_main_web.setVisibility(View.GONE);// 隐藏加载页

			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			cView.progressbar.setVisibility(View.GONE);// 隐藏进度条
			// Cancelling stops the load on any certificate error; the user is never asked whether
			// to proceed.
			handler.cancel();// 证书错误时停止加载页面
			isError = true;
			super.onReceivedSslError(view, handler, error);
		}
	}

	/** 重新加载控制 **/
	public class Reload implements View.OnClickListener {
		public String url = "";

		public Reload(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// clearView blanks the old content before the new load starts.
			cView.web_main_web.clearView();
			webViewClient.shouldOverrideUrlLoading(cView.web_main_web, url);// 重新加载
		}

	}

	/** 设置页面窗体 **/
	class MYWebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final android.webkit.JsResult result) {

			// Not cancelable, so the only way out is OK, which confirms the result and lets the
			// script continue; returning true tells the WebView this dialog replaces its own.
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("提示");
			dialog.setMessage(message);

			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();

						}
					});
			dialog.setCancelable(false);
			dialog.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final android.webkit.JsResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");

			String[] texts = null;
			String okText = "确认";
			String cancelText = "取消";
			if (message != null) {
				// The message may carry its own button labels as ok|cancel|text: Yes|No|Delete?
				// gives buttons Yes and No and the message Delete?. With fewer than three parts
				// the whole message shows with the default labels; parts past the third are
				// dropped.
				texts = message.split("\\|");
			}

			if (texts != null && texts.length > 2) {
				okText = texts[0];
				cancelText = texts[1];
				message = texts[2];
			}

			builder.setMessage(message);
			builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();

				}
			});
			// Cancel sits on the neutral button; since the dialog isn't cancelable, one of the two
			// buttons always settles the result.
			builder.setNeutralButton(cancelText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();

				}
			});

			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue,
				android.webkit.JsPromptResult result) {

			// Prompts keep the WebView's default handling.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	/** 系统控件 **/
	private class ContentView {
		/**
		 * Holds the views found in init; every method that touches a view assumes init has run.
		 */
		private TextView txt_pubtop_title;// 标题头
		private Button btn_pubtop_back;// 返回按钮
		private Button btn_main_exit;// 退出按钮
		private WebView web_main_web;// Web浏览器管理器
		private ProgressBar progressbar;
		private View ll_reload;
		private TextView tv_error;

		private View layout_main_top;

	}

	@Override
	public void webViewLoadUrl(String url) {
		// Checks the network before the client does, so offline callers get a warning toast
		// instead of the reload layer.
		if (YxUtil.isNetworkAvailable(mContext)) {
			webViewClient.shouldOverrideUrlLoading(cView.web_main_web, url);// 重新加载
		}else{
			//toast提示网络异常
			YxUtil.showToast(mContext,getString(R.string.netWorkUnWorkWarning));
		}
	}

	/**
	 * * 暴露给JS的方法
	 *
	 */
	public class JsInterface {

		/**
		 * 调用相机
		 */
		@JavascriptInterface
		public void toCamera(final byte type) {
			// type is passed through to PhotoActivity; the start is posted to the main thread
			// because bridge calls arrive on another thread.
			String actionUrl = "api/index.php?action=getClientPhoto";
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					PhotoActivity.start(mContext,actionUrl,type);
				}
			});
		}

		/**
		 * 调用扫一扫
		 */
		@JavascriptInterface
		public void startMipcaCapture() {
			MipcaActivityCapture.start(mContext,MainActivity.this);
		}

		@JavascriptInterface
		public void toBrowser(String url) {
			// Opens the URL in an outside app through ACTION_VIEW.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void setPageTitle(final String title) {
			callSetPageTitle(title);
		}

		@JavascriptInterface
		public void goback() {
			jsCallGoback();
		}

		@JavascriptInterface
		public void callTel(final String tel) {
			// ACTION_DIAL opens the dialer with the number filled in; no call is placed without
			// the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			startActivity(intent);
		}

		@JavascriptInterface
		public void getDatePicker(final String sDt) {
			// Posted because the dialog must be built on the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getDatePiker(sDt);
				}
			});
		}

		@JavascriptInterface
		public int getDisplayWidth() {
			// 0 when init couldn't read the display or didn't reach that step.
			return displayWidth;
		}

		@JavascriptInterface
		public int getDisplayHeigth() {
			return displayHeight;
		}

		@JavascriptInterface
		public String getDeviceVesion() {
			return android.os.Build.VERSION.RELEASE;
		}

		@JavascriptInterface
		public void exitApp() {
			exit();
		}

		@JavascriptInterface
		public void exitLogin() {
			loginOut();
		}

		@JavascriptInterface
		public void downLoad(final String url, final byte type) {
			ImageDownLoad imageDown = new ImageDownLoad();
			imageDown.setImageDownLoad(MainActivity.this, type);
			imageDown.showDownLoadDialog(url);
		}

		@JavascriptInterface
		public void downLoadApk(final String url, final byte type) {

			SystemProp sp = new SystemProp();
			sp.setSystemPropActivity(mContext);
			sp.update("0", url);

		}

		@JavascriptInterface
		public int getHospitalId() {

			return YxApplication.getInstance().getHospitalId();
		}

		//是否展示页头
		@JavascriptInterface
		public void showTopbar(int flag){
			callShowTopbar(flag);
		}
	}

	/**
	 * 	退出
	 */
	public void loginOut() {
		// Auto-login is switched off and the login screen opened before the request is built. The
		// account id must be read before setLoginUserInfo(null) clears the user; the logout post
		// goes out afterwards and this Activity finishes whether or not it succeeded.
		YxUtil.showToast(mContext,"退出登录成功");
		YxAppCfg appCfg = new YxAppCfg();
		appCfg.setIsAutoLogin(false);
		startActivity(new Intent(mContext, LoginActivity.class));// 跳转到登录
		
		final String url = YxApplication.getInstance().getHostName() + "api/index.php?action=login&fun=phone_logout";
		JSONObject jstr = new JSONObject();
		try {
			jstr.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
			StringEntity entity = new StringEntity(jstr.toString());
			UserManager.setLoginUserInfo(null);
			YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8", new YxJsonHttpResponseHandler(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finish();

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		try{
			// Any successful result carrying a photo extra goes to the page's
			// uploadBase64MedicalRecord in single quotes, whatever the requestCode; the load is
			// posted to run after this callback returns.
			if(resultCode == RESULT_OK) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
								String uploadPhotosBase64Method = "javascript:uploadBase64MedicalRecord('" + data.getStringExtra("photo") + "')";
								cView.web_main_web.loadUrl(uploadPhotosBase64Method);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				if (data!=null && data.hasExtra("photo")) { // 拾取到数据
					handler.post(r);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
