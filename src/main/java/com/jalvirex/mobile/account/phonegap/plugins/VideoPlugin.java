/*
 * Listens for the video witness result broadcast on the page's behalf. Each call sets ifReceiver
 * and registers a VideoBroadCast bound to this plugin's web view for the VIDEORESULT action. The
 * page is told at once that listening has begun, and the result itself comes later through the
 * receiver.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.IntentFilter;

import com.jalvirex.mobile.account.video.listeners.VideoBroadCast;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视频见证: 注册见证结果广播, 结果由VideoBroadCast回传页面
 */
public class VideoPlugin extends CordovaPlugin {

	public static boolean ifReceiver = false;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Static, so it stays true for the whole process after the first call.
		ifReceiver = true;
		// Every call registers another receiver, so after several calls one broadcast reaches each
		// of them.
		cordova.getActivity().registerReceiver(new VideoBroadCast(this.webView),
				new IntentFilter("com.jalvirex.action.VIDEORESULT"));
		// Success means only that the receiver is registered; no witness result has arrived yet.
		callbackContext.success();
		return true;
	}
}
