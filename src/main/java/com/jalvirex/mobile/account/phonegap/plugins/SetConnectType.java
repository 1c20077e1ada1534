/*
 * Opens the system Wi-Fi settings screen when called, never touches the callback, and returns
 * false only if starting the activity throws.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SetConnectType extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		
		try {
			Intent intent = new Intent("android.settings.WIFI_SETTINGS");
			this.cordova.getActivity().startActivity(intent);
		} catch (Exception e) {
			flag =false;
		}
		
		
		return flag;
	}
}
