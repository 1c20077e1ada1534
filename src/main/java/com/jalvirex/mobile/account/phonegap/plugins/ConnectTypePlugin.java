/*
 * Reports to the web page whether the device's active connection is Wi-Fi, calling success with
 * {"connectType": type} only in that case. With no active network, a connection of another type or
 * an exception, execute returns false; only the exception path also sends an error callback.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取手机网络连接类型:
 *     WIFI连接时回传连接类型1,否则返回false
 */
public class ConnectTypePlugin extends CordovaPlugin{
	/**
	 * 1==WiFi
	 */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
    	boolean result = true;
        try{
        	Context mcontext = this.cordova.getActivity();
            JSONObject reJson = new JSONObject();
            ConnectivityManager connectivityManager = (ConnectivityManager) mcontext    
                         .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, hence the check before
            // isConnected.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                	reJson.put("connectType", type);
                	callbackContext.success(reJson);
                }else{
                	// No callback is sent for a connection that is not Wi-Fi.
                	result = false;
                }
            }else{
            	result = false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            callbackContext.error(ex.getLocalizedMessage());
            result = false;
        }
        return result;
    }
}
