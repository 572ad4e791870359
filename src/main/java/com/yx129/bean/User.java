/*
 * Holds the logged-in account built from a login response JSON: the constructor reads is_doctor
 * and acc_id, then parses the menu string as a JSON array into MoreDialogEntity items, and
 * setMoreDialogEntities adds three fixed entries (about, exit login, cancel). Construction fails
 * with JSONException instead of producing a user without a menu.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{
	private String acc_id="";
	private String phone="";
	private String is_doctor="";
	private List<MoreDialogEntity> moreDialogEntities=new ArrayList<MoreDialogEntity>();
	//更多对话框
	


	public User() { super();}
	public User(JSONObject jsonObj) throws JSONException {
		super();
		if (jsonObj != null) {
			setIs_doctor(YxJsonUtil.getString(jsonObj, "is_doctor", ""));
			setAcc_id(YxJsonUtil.getString(jsonObj, "acc_id", ""));
			// A missing menu defaults to "", which new JSONArray rejects;
			// YxAutoLoginJsonHttpResponseHandler rethrows that error, so no main screen opens.
			String menu = YxJsonUtil.getString(jsonObj, "menu", "");
			if (moreDialogEntities.size() == 0) {
				setMoreDialogEntities(MoreDialogEntity
						.constructArrayList(new JSONArray(menu)));
			}
		}
	}
	public static final String PATIENT="2";
	public static final String DOCTOR="1";
	public String getAcc_id() {
		return acc_id;
	}
	public String getIs_doctor() {
		return is_doctor;
	}

	public List<MoreDialogEntity> getMoreDialogEntities() {
		return moreDialogEntities;
	}
	public String getPhone() {
		return phone;
	}
	public void setAcc_id(String acc_id) {
		this.acc_id = acc_id;
	}
	public void setIs_doctor(String is_doctor) {
		this.is_doctor = is_doctor;
	}
	public void setMoreDialogEntities(List<MoreDialogEntity> moreDialogEntities) {
		MoreDialogEntity about = new MoreDialogEntity();
		MoreDialogEntity exit = new MoreDialogEntity();
		MoreDialogEntity cancel=new MoreDialogEntity();
		about.setTitle("关于");
		about.setUrl("about");
		moreDialogEntities.add(about);
		exit.setUrl("exit");
		exit.setTitle("退出登录");
		moreDialogEntities.add(exit);
		cancel.setUrl("cancel");
		cancel.setTitle("取消");
		moreDialogEntities.add(cancel);
		this.moreDialogEntities = moreDialogEntities;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
