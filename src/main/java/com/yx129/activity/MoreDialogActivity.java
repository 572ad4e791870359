/*
 * Shows the logged-in user's menu entries as a plain list and acts on a tapped entry by its url.
 * Some url words are handled here as commands, and any other url is passed to the IWebViewLoad
 * that start stored. The loader is static, so start must be used to open this screen.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yx129.R;
import com.yx129.bean.MoreDialogEntity;
import com.yx129.bean.UserManager;
import com.yx129.handler.IWebViewLoad;
import com.yx129.util.YxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多：用户的菜单项，以及关于、退出登录、取消
 */
public class MoreDialogActivity extends Activity implements AdapterView.OnItemClickListener {
	private static IWebViewLoad webViewLoad;
	private List<MoreDialogEntity> entities;

	public static void start(Activity activity, String title, IWebViewLoad load) {
		webViewLoad = load;
		activity.startActivity(new Intent(activity, MoreDialogActivity.class).putExtra("title", title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		// Needs a logged-in user; the list keeps the entries' order, so a tapped position maps
		// straight back to its entity.
		entities = UserManager.getLoginUserInfo().getMoreDialogEntities();
		List<String> titles = new ArrayList<String>();
		for (MoreDialogEntity entity : entities) {
			titles.add(entity.getTitle());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The url is either a command word (about, exit, cancel) or an address to load in the main
		// WebView.
		String url = entities.get(position).getUrl();
		if ("about".equals(url)) {
			// Shows app_name with the installed versionCode; it returns without finishing, so the
			// menu stays open behind the dialog.
			new AlertDialog.Builder(this).setTitle("关于").setMessage(getString(R.string.app_name) + " 版本 " + YxUtil.getAppVersion(this))
					.setPositiveButton("确定", null).show();
			return;
		}
		// For exit, the loader must be a MainActivity, since loginOut is called on it.
		if ("exit".equals(url)) {
			((MainActivity) webViewLoad).loginOut();
		} else if (!"cancel".equals(url)) {
			webViewLoad.webViewLoadUrl(url);
		}
		// cancel reaches here with nothing done, so it only closes the menu.
		finish();
	}
}
