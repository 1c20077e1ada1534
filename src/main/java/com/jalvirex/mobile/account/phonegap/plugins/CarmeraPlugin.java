/*
 * Starts the photo screen for a page request, copying the page's fields into the intent. The first
 * argument is a JSON object; CAMERA_TYPE is read as an int and every name in EXTRAS is copied
 * across as a string. The web view is kept in a static field so the screen's later upload result
 * can reach the page after this call has returned.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.activitys.assist.CameraActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照或选择照片并上传: 打开CameraActivity, 上传结果由NetCallBack经staWebview回传页面
 */
public class CarmeraPlugin extends CordovaPlugin {

	/**
	 * Shared across all instances and overwritten on every call, so a result always goes to the
	 * web view of the latest request.
	 */
	public static CordovaWebView staWebview = null;

	private static final String[] EXTRAS = {"PHOTO_TYPE", "uuid", "userid", "rodam", "md5",
			"media_id", "url", "img_type", "jsessionid", "clientinfo"};

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		staWebview = this.webView;
		JSONObject json = args.getJSONObject(0);
		Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
		// getInt throws JSONException when CAMERA_TYPE is absent or not a number, so that field is
		// required.
		intent.putExtra("CAMERA_TYPE", json.getInt("CAMERA_TYPE"));
		for (String name : EXTRAS) {
			// optString gives "" for a missing field, so every other field is optional and arrives
			// as empty text.
			intent.putExtra(name, json.optString(name));
		}
		cordova.getActivity().startActivity(intent);
		// The callback context is never answered; the page hears back only through the script sent
		// to staWebview.
		return true;
	}
}
