/*
 * Returns {"releaseVersion": Build.VERSION.RELEASE}, the Android release string such as "4.4.2",
 * through success, ignoring action and args and always returning true.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.os.Build;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取android的版本信息
 */
public class GetReleaseVersionPlugin  extends CordovaPlugin {

    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("releaseVersion", Build.VERSION.RELEASE);
        callbackContext.success(jsonObject);
        return true;
    }

}
