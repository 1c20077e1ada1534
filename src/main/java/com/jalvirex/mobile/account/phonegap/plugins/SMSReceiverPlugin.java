package com.jalvirex.mobile.account.phonegap.plugins;

import android.net.Uri;
import android.os.Handler;

import com.jalvirex.mobile.account.sms.SMSObserver;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SMSReceiverPlugin extends CordovaPlugin {

	/**
	 * Kept static so a later call, even on another plugin instance, can unregister the old
	 * observer and avoid stacking registrations.
	 */
	public static SMSObserver observer; 
	public static CordovaWebView sWebview = null;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (observer != null) {
			cordova.getActivity().getContentResolver().unregisterContentObserver(observer);
		}
		// new Handler() binds to the looper of the thread running execute.
		observer = new SMSObserver(this.cordova.getActivity(), new Handler());
		cordova.getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true,   
                observer); 
		sWebview = this.webView;        
		return true;
	}

}
