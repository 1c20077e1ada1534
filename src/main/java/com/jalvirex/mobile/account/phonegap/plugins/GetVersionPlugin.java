/*
 * Returns the app's own version code and version name to the web page as {"version",
 * "versionName"}, ignoring action and args. Both values come from PackageManager lookups of this
 * package. An exception while building the reply goes to the error callback and makes execute
 * return false.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取当前版本号
 */
public class GetVersionPlugin extends CordovaPlugin{

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        try{
            JSONObject reJson = new JSONObject();
            reJson.put("version",getVersionCode(cordova.getActivity()));
            reJson.put("versionName",getVersion(cordova.getActivity()));
            callbackContext.success(reJson);
        }catch (Exception ex){
            ex.printStackTrace();
            callbackContext.error(ex.getLocalizedMessage());
            result = false;
        }
        return result;
    }

    /**
     * 获取当前应用的版本号
     * @param context
     * @return
     */
    private static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails, so the caller still gets a number.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 描述：获取当期应用的版本名称.
     *
     * @param context 应用程序上下文.
     * @return 版本名称.
     */
    public static String getVersion(Context context) {
        String versionName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the string "0" when the package cannot be found.
            versionName = "0";
        }
        return versionName;
    }

}
