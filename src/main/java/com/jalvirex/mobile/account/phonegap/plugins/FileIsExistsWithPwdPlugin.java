/*
 * Tells the web page whether a user's media item exists. It replies through success with
 * {"mediaId": mediaid} when the item does exist and with {"mediaId": ""} when it does not. The
 * first argument object must carry userId and mediaid; for mediaid "certificate" it must also
 * carry type. For a certificate, presence means the certificate manager returns info for the user
 * with the password from SignWithPwdPlugin.getPwd. Any other mediaid is looked up as a
 * <userId>_<mediaid>.jpg file under external storage.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.os.Environment;
import android.util.Log;

import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.base.utils.FileHelper;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.certificate.CertificateInfo;
import com.jalvirex.mobile.account.certificate.CertificateManager;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该插件是用于检测文件是否存在插件,包含图片和证书的存在性检测
 */
public class FileIsExistsWithPwdPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        try {
            Log.i(getClass().getSimpleName(), "调用文件检测插件：" + args.toString());
            JSONObject json = args.getJSONObject(0);
            // optString returns an empty string for a missing key, so the isEmpty checks cover
            // absent and empty values alike.
            String userId = json.optString("userId");
            String mediaid = json.optString("mediaid");

            if (StringHelper.isEmpty(userId)) {
                callbackContext.error("参数[0]:用户ID不能为空");
                result = false;
            } else if (StringHelper.isEmpty(mediaid)) {
                callbackContext.error("参数[1]:媒体类型不能为空");
                result = false;
            } else {
                JSONObject reJson = new JSONObject();
                File dir = Environment.getExternalStorageDirectory();
                StringBuilder sbFilePath = new StringBuilder();
                if (mediaid.equals("certificate")) {
                    String type = json.optString("type");
                    if (StringHelper.isEmpty(type)) {
                        callbackContext.error("参数[2]:证书类型[type]不能为空");
                        result = false;
                    } else {
                        // The suffix selects the certificate id: user "u1" with type "tw" is
                        // looked up as "u1_tw", and any other type keeps the plain id.
                        if (type.equals("tw")) {
                            userId = userId+"_tw";
                        } else if (type.equals("zd")) {
                            userId += "_zd";
                        }
                        String pwd = SignWithPwdPlugin.getPwd(cordova.getActivity(),userId);
                        String strLicense = ConfigStore.getConfigValue("business", "LICENSE");
                        CertificateManager ctfManager = CertificateManager.getInstance(cordova.getActivity(), strLicense);
                        CertificateInfo certificate = ctfManager.getCertificateInfo(cordova.getActivity(), userId, pwd);
                        // A null result is reported as an absent item rather than as an error.
                        if (certificate == null) {
                            reJson.put("mediaId","");
                        }else
                        {
                            reJson.put("mediaId",mediaid);
                        }
                        callbackContext.success(reJson);
                    }
                } else {
                    // User "u1" and mediaid "idcard" give <storage root>/<fixed
                    // directory>/u1_idcard.jpg, the same name pattern CameraActivity gives its
                    // filename.
                    sbFilePath.append(dir.getAbsolutePath()).append("/mobiletrader/");
                    sbFilePath.append(userId).append("_").append(mediaid).append(".jpg");
                    boolean bol = FileHelper.fileIsExists(sbFilePath.toString());
                    if(bol){
                        reJson.put("mediaId",mediaid);
                        callbackContext.success(reJson);
                    }else{
                        reJson.put("mediaId","");
                        callbackContext.success(reJson);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callbackContext.error(ex.getLocalizedMessage());
            result = false;
        }

        return result;
    }
}
