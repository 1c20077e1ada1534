/*
 * Receives the video session result broadcast, wakes and unlocks the screen, and reports the
 * outcome to the web page through JavaScript calls. The receiver unregisters itself on its first
 * broadcast, so each instance handles one result. The static VideoPlugin.ifReceiver flag gates the
 * success and failure reports, so only one of them is sent until the flag is set again.
 */
package com.jalvirex.mobile.account.video.listeners;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.mobile.account.phonegap.plugins.VideoPlugin;

import org.apache.cordova.CordovaWebView;

public class VideoBroadCast extends BroadcastReceiver {
	private CordovaWebView webView = null;

	public VideoBroadCast(CordovaWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Because it unregisters first, no later broadcast reaches this instance, even if the
			// handling below fails.
			context.unregisterReceiver(this);

			// 点亮屏幕
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken. The lock is released
			// and the keyguard re-enabled at the end of the method.
			PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Gank");
			wakelock.acquire();

			// 解锁屏幕
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
			kl.disableKeyguard();

			// 获得广播
			String action = intent.getAction();
			if (action.equals("com.jalvirex.action.VIDEORESULT")) {
				String result = intent.getStringExtra("result_code");

				// The second &-separated piece picks the case, so a result_code with no "&" throws
				// here and the exception is only logged by the catch.
				String[] resultSplit = result.split("&");
				if (resultSplit[1].equals("qqApplay")) {
					webView.sendJavascript("qqApplay()");// 坐席点击客户QQ通知事件
				} else if (resultSplit[1].equals("Reject")) {
					webView.sendJavascript("videoReject()");// 坐席拒绝客户视频事件
				} else {
					// 解析 "//" 之后以 & 分隔的 key=value 结果参数
					String jsonParam = result.substring(result.indexOf("//") + 2);
					String job_id = "0";
					String tempArray[] = jsonParam.split("&");
					String cust_id = "0";
					String cust_name = "0";
					String witness_result = "0";

					for (int i = 0; i < tempArray.length; i++) {
						String temp = tempArray[i];

						// A pair needs a nonempty key and exactly one "=" with a nonempty value,
						// or it is skipped. Keys that match a branch with no assignment are read
						// but ignored.
						if (temp.indexOf("=") > 0) {
							String finalVars[] = temp.split("=");
							if (finalVars.length == 2) {
								if (finalVars[0].trim().equals("job_id")) {
									job_id = finalVars[1].trim();
								} else if (finalVars[0].trim()
										.equals("branch_id")) {
								} else if (finalVars[0].trim().equals(
										"cust_id")) {
									cust_id = finalVars[1].trim();
								} else if (finalVars[0].trim().equals(
										"cust_name")) {
									cust_name = finalVars[1].trim();
								} else if (finalVars[0].trim().equals(
										"srv_id")) {
								} else if (finalVars[0].trim().equals(
										"srv_name")) {
								} else if (finalVars[0].trim().equals(
										"cust_stream")) {
								} else if (finalVars[0].trim().equals(
										"srv_stream")) {
								} else if (finalVars[0].trim().equals(
										"create_time")) {
								} else if (finalVars[0].trim().equals(
										"result")) {
									witness_result = finalVars[1].trim();
								}
							}
						}
					}
					// Success needs a result other than "0" plus at least one of job_id, cust_id
					// or cust_name. The example above gives result 1 and job_id 12, so
					// videoSuccess is sent.
					if (!witness_result.equals("0")
							&& (!job_id.equals("0") || (!cust_id.equals("0")) || !cust_name.equals("0"))) {
						if (VideoPlugin.ifReceiver) {
							Toast.makeText(context, "见证成功", Toast.LENGTH_SHORT)
									.show();
							VideoPlugin.ifReceiver = false;
							webView.sendJavascript("videoSuccess()");// 视屏通话正常结束时调用,有见证结果，即请求类型不为拒绝或qq
						}
					} else {
						if (VideoPlugin.ifReceiver) {
							Toast.makeText(context, "坐席端断开连接", Toast.LENGTH_SHORT)
									.show();
							VideoPlugin.ifReceiver = false;
							webView.sendJavascript("videoFail()");// 视屏通话非正常结束时调用影像系统app无见证结果
						}
					}
				}
			}
			kl.reenableKeyguard();
			wakelock.release();
		} catch (Exception e) {
			Logger.info(VideoBroadCast.class, "", e);
		}

	}

}
