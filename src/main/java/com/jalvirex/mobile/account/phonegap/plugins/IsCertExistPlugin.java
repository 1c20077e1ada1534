/*
 * Reports whether a certificate can be read for a user. It validates userId, type and pwd from the
 * first argument, then applies the same "_tw"/"_zd" key suffix that the import uses. It asks the
 * certificate manager, built from the business LICENSE value, for the certificate info, passing
 * the given password. The answer goes back as {"isExist": "true"} or {"isExist": "false"}, with
 * string values rather than JSON booleans.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.util.Log;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.certificate.CertificateInfo;
import com.jalvirex.mobile.account.certificate.CertificateManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查证书是否存在
 */
public class IsCertExistPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean reFlag = false;
		String strLicense;
		
		try {
			Log.i(this.getClass().getSimpleName(), "调用文件检测插件");
			JSONObject json = args.getJSONObject(0);
			String userId = json.optString("userId");
			String type = json.optString("type");
			String pwd = json.optString("pwd");
			
			if (StringHelper.isEmpty(userId)) {
				callbackContext.error("参数[0]:用户ID不能为空");
			} else if (StringHelper.isEmpty(type)) {
				callbackContext.error("参数[2]:证书类型[type]不能为空");
			} else if (StringHelper.isEmpty(pwd)) {
				callbackContext.error("参数[3]:证书密码[pwd]不能为空");
			} else {
				JSONObject reJson = new JSONObject();
				CertificateInfo certificate = null;
				// The suffix must match InitZsWithPwdPlugin, or a certificate imported under
				// "u1_tw" would be looked up as "u1".
				if(type.equals("tw")){
					userId = userId + "_tw";
				}else if(type.equals("zd")){
					userId = userId + "_zd";
				}
				strLicense = ConfigStore.getConfigValue("business", "LICENSE");
				CertificateManager ctfManager = CertificateManager.getInstance(cordova.getActivity(), strLicense);
				certificate = ctfManager.getCertificateInfo(cordova.getActivity(), userId, pwd);
				
				// Only a null result means "false"; an exception from getCertificateInfo reaches
				// the catch and is sent as an error instead.
				if(certificate==null){
					reJson.put("isExist", "false");
				}else{
					reJson.put("isExist", "true");
				}
				callbackContext.success(reJson);
				reFlag = true;
			}
			// true only when the success callback was sent; a validation error returns false after
			// calling error.
			return reFlag;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getLocalizedMessage());
		}
		return reFlag;
	}

}
