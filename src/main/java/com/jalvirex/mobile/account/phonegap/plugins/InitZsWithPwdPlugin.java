/*
 * Imports a certificate for a user from a Cordova call. The call reads userId, content, type and
 * pwd from the first argument object and rejects it if any of these is empty. For type "tw" or
 * "zd" it derives a storage key by adding a suffix to userId. The password is saved under that key
 * in the "cert" shared preferences, and then the certificate manager, built from the business
 * LICENSE config value, imports the content. SignWithPwdPlugin.getPwd reads the password back
 * under the same key, so both classes must apply the same suffix rule.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.certificate.CertificateManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导入客户已缓存的证书
 */
public class InitZsWithPwdPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean reFlag = false;
		String strLicense;
		try {
			JSONObject json = args.getJSONObject(0);
			
			String userId = json.optString("userId");
			String content = json.optString("content");
			String type = json.optString("type");
			String pwd = json.optString("pwd");
			
			// The checks run in order and report only the first empty field; a missing key reaches
			// isEmpty as "" because optString returns an empty string for absent keys.
			if (StringHelper.isEmpty(userId)) {
				callbackContext.error("参数[0]:userId不能为空");
			} else if (StringHelper.isEmpty(content)) {
				callbackContext.error("参数[1]:证书内容[content]不能为空");
			} else if (StringHelper.isEmpty(type)) {
				callbackContext.error("参数[2]:证书类型[type]不能为空");
			} else if (StringHelper.isEmpty(pwd)) {
				callbackContext.error("参数[2]:证书密码[pwd]不能为空");
			} else {
				// Only these two types change the key: "u1" with "tw" becomes "u1_tw", while "u1"
				// with any other type stays "u1".
				if(type.equals("tw")){
					userId = userId + "_tw";
				}else if(type.equals("zd")){
					userId = userId + "_zd";
				}
				// The password is stored before the import, so it stays stored even if importCert
				// throws.
				savePwd(this.cordova.getActivity(), userId, pwd);
				strLicense = ConfigStore.getConfigValue("business", "LICENSE");
				CertificateManager ctfManager = CertificateManager.getInstance(cordova.getActivity(), strLicense);
				ctfManager.importCert(cordova.getActivity(), userId, content, pwd);
				callbackContext.success();
				reFlag = true;
			}
		} catch (Exception e) {
			// Any exception, including a missing first argument from getJSONObject, goes back as
			// an error and execute returns false.
			e.printStackTrace();
			callbackContext.error(e.getLocalizedMessage());
		}
		return reFlag;
	}
	
	//保存密码
	private void savePwd(Context context,String userId, String pwd){
		SharedPreferences sharedPre = context.getSharedPreferences("cert", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPre.edit();
		// This overwrites any earlier password saved under the same key; commit writes
		// synchronously before returning.
		edit.putString(userId, pwd);
		edit.commit();
	}

}
