/*
 * Signs content with a previously imported certificate. It validates medid, content, userId and
 * type, then builds the key by adding the "_tw"/"_zd" suffix used at import. It reads the password
 * stored under that key in the "cert" preferences and calls attachedSign on the certificate
 * manager built from the business LICENSE value. On success it returns {"ciphertext", "medid"},
 * echoing medid so the caller can match the signature to its request.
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
 * 生成签名
 * [1]："medid" : 协议编号
 * [2]："content" : 待签名内容
 * [3]："userId" : 用户编号
 * [4]："type" : 证书类型
 */
public class SignWithPwdPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			JSONObject json = args.getJSONObject(0);
			
			String medid = json.optString("medid");
			String content = json.optString("content");
			String userId = json.optString("userId");
			String type = json.optString("type");

			boolean reFlag = false;
			
			if (StringHelper.isEmpty(medid)) {
				callbackContext.error("协议编号[medid]不能为空");
			} else if (StringHelper.isEmpty(content)) {
				callbackContext.error("原文不能[content]为空");
			} else if (StringHelper.isEmpty(userId)) {
				callbackContext.error("用户编号[userId]不能为空");
			} else if (StringHelper.isEmpty(type)) {
				callbackContext.error("参数[2]:证书类型[type]不能为空");
			}else {
				if(type.equals("tw")){
					userId = userId + "_tw";
				}else if(type.equals("zd")){
					userId = userId + "_zd";
				}
				// If no password was saved for this key, getPwd returns "" and that empty string
				// is passed to attachedSign.
				String pwd = getPwd(this.cordova.getActivity(), userId);
				// 从配置读取授权许可
				String strLicense = ConfigStore.getConfigValue("business", "LICENSE");
				CertificateManager ctfManager = CertificateManager.getInstance(cordova.getActivity(), strLicense);
				// getBytes() uses the platform default charset, which is UTF-8 on Android, so the
				// signed bytes follow that encoding.
				String ciphertext = ctfManager.attachedSign(cordova.getActivity(), userId, content.getBytes(), pwd);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ciphertext", ciphertext);
				jsonObject.put("medid", medid);
				callbackContext.success(jsonObject);
				reFlag = true;
			}
			
			// false after a validation error, true only after the success callback.
			return reFlag;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Static so the stored password can be read without a plugin instance; the key passed in must
	 * already carry the type suffix.
	 */
	public static String getPwd(Context context,String userId){
		SharedPreferences sharedPre = context.getSharedPreferences("cert", Context.MODE_PRIVATE);
		String pwd = sharedPre.getString(userId, "");
		return pwd;
	}

}
