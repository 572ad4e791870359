/*
 * One entry of the more menu: a title shown in the list and a url that MoreDialogActivity either
 * loads or treats as a command word.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多对话框中的一项
 */
public class MoreDialogEntity implements Serializable {
	private String title = "";
	private String url = "";

	/**
	 * Builds entries in array order; a missing title or url becomes an empty string, but an
	 * element that is not an object throws JSONException.
	 */
	public static ArrayList<MoreDialogEntity> constructArrayList(JSONArray array) throws JSONException {
		ArrayList<MoreDialogEntity> list = new ArrayList<MoreDialogEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			MoreDialogEntity entity = new MoreDialogEntity();
			entity.setTitle(YxJsonUtil.getString(jo, "title", ""));
			entity.setUrl(YxJsonUtil.getString(jo, "url", ""));
			list.add(entity);
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
