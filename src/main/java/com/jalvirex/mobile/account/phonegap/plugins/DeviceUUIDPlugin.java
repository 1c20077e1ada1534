/*
 * Returns {"UUID": id} to the web page, where the id comes from GetUDIDUtil.getUdid for the
 * plugin's activity. Any exception goes to the error callback and makes execute return false.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import com.jalvirex.mobile.account.tools.GetUDIDUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取当前设备的唯一标示 UUID
 */
public class DeviceUUIDPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        try{
            JSONObject uuid = new JSONObject();
            uuid.put("UUID",GetUDIDUtil.getUdid(this.cordova.getActivity()));
            callbackContext.success(uuid);
        }catch (Exception ex){
            callbackContext.error(ex.getLocalizedMessage());
            result = false;
        }
        return result;
    }
}
