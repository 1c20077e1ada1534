/*
 * Launches another app by package and activity name, or downloads and installs it when it is
 * missing. execute stores package, activity and url in fields and checks installed packages. It
 * then either starts the component, or shows a non-cancelable progress dialog and starts a
 * downloadApkThread. The thread writes into download/ on external storage, resuming from the
 * existing file length with a Range header, and reports through mHandler, which moves the bar,
 * dismisses the dialog and opens the installer. The success callback is sent at once in both
 * branches, before any download ends. The fields are shared by the thread and the handler, so a
 * second call during a download overwrites them.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.video.callback.NetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartThirdAppPlugin extends CordovaPlugin {
	private String APP_PACKAGE;
	private String APP_ACTIVITY;
	private Context mContext;
	private String url;// 下载地址
	private ProgressBar mProgress;
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private String mSavePath;
	/**
	 * Percentage written by the download thread and read by mHandler on each DOWNLOAD message.
	 */
	private int progress;
	/**
	 * Reset to false on every call; the copy loop keeps reading only while it stays false.
	 */
	private boolean ifStopDown;
	private Dialog mDownloadDialog;
	private String filename;
	File apkFile;
	downloadApkThread apkThread;
	int screenWidth;
	int screenHeigh;
	ProgressDialog loading;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		mContext = this.cordova.getActivity();
		ifStopDown = false;
		// getString throws JSONException when any of the three keys is missing, and the exception
		// leaves execute uncaught.
		JSONObject jsonObject = args.getJSONObject(0);
		APP_PACKAGE = jsonObject.getString("package");
		APP_ACTIVITY = jsonObject.getString("activity");
		url = jsonObject.getString("url");
		/* 判断是否安装app */
		if (checkIfInstall()) {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName(APP_PACKAGE, APP_ACTIVITY);
			intent.setComponent(cn);
			intent.setAction(Intent.ACTION_VIEW);
			this.cordova.getActivity().startActivity(intent);
		} else {
			try {
				showDownloadDialog();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		callbackContext.success();

		return true;
	}

	/**
	 * Requires APP_PACKAGE to be set first, as execute does; it scans every installed package for
	 * an exact name match.
	 */
	public boolean checkIfInstall() {
		boolean if_install = false;
		/* 查询设备已经安装的包 */
		List<PackageInfo> packages = this.cordova
				.getActivity().getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		/* 判断设备是否安装目标应用 */
		for (PackageInfo p : packages) {
			if (APP_PACKAGE.equals(p.packageName)) {
				if_install = true;
				break;
			}
		}
		return if_install;
	}

	private void showDownloadDialog() throws IllegalAccessException,
			NoSuchFieldException {
		/* 构造软件下载对话框 */
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载");
		/* 给下载对话框增加进度条 */
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// The inflated layout must contain update_progress, or mProgress stays null and the first
		// DOWNLOAD message fails.
		final View v = inflater.inflate(R.layout.ui_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		Window dialogwindow = mDownloadDialog.getWindow();
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();

		getWidthHeigh();
		// Width is the screen width minus 100 pixels, for example 1080 → 980; the change is
		// applied to the window after show().
		lp.width = screenWidth - 100;
		dialogwindow.setAttributes(lp);

		// The download starts at once, with no confirmation step.
		downloadApk();
	}

	private void downloadApk() throws IllegalAccessException,
			NoSuchFieldException {
		apkThread = new downloadApkThread();
		apkThread.start();
	}

	public class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// mkdir creates only this last directory level and assumes external storage
					// root exists.
					mSavePath = sdpath + "download/";
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// filename is everything after the last "/", so a url ending in "/a/app.apk"
					// saves as "app.apk".
					filename = url.substring(url.lastIndexOf("/") + 1);
					apkFile = new File(mSavePath, filename);
					// Append mode keeps bytes from an earlier partial download so they can be
					// resumed.
					FileOutputStream fos = new FileOutputStream(apkFile, true);
					byte[] buf = new byte[4096];
					int count = 0;
					int numread = 0;
					int length;
					// 已下载的长度，用于断点续传
					count = (int) apkFile.length();
					HttpGet method = new HttpGet(url);
					HttpClient httpClient = new NetCallBack().getHttpClient();
					method.setHeader("Range", "bytes=" + count + "-");
					HttpResponse response = httpClient.execute(method);
					int code = response.getStatusLine().getStatusCode();
					// 200 means the server ignored the range and sent the whole file, so the
					// stream is reopened without append, truncating it, and counting restarts at
					// 0.
					if (code == HttpStatus.SC_OK) {
						// 服务器未续传而返回了整个文件，从头写入
						fos.close();
						fos = new FileOutputStream(apkFile);
						count = 0;
					} else if (code != HttpStatus.SC_PARTIAL_CONTENT
							&& code != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
						// 206 keeps appending, and 416 means there is nothing left to fetch; any
						// other status becomes a failure through the catch.
						throw new IOException(response.getStatusLine().toString());
					}
					// Total is the remaining body length plus the bytes already saved: 3,000,000
					// remaining + 2,000,000 saved = 5,000,000, so progress starts near 40.
					length = (int) (response.getEntity().getContentLength() + count);
					// 416: 已下载完整，没有可续传的部分
					if (code != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE
							&& response.getEntity().getContentLength() != 0) {
						InputStream is = response.getEntity().getContent();
						do {
							// read returns -1 at end of stream, so that last pass adds -1 to count
							// and still sends one progress message before finishing.
							numread = is.read(buf);
							count += numread;
							// The float division avoids integer truncation to 0; 2,500,000 of
							// 5,000,000 gives 50.
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWNLOAD);
							if (numread <= 0) {
								// 下载完成通知安装
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;

							}
							// 写入文件
							fos.write(buf, 0, numread);
						} while (!ifStopDown);
						// Streams are closed only on this normal path.
						fos.flush();
						fos.close();
						is.close();
					} else
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);

				} else
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (Exception e) {
				// Every failure, including a rejected status, ends here; the partial file is kept,
				// and the next attempt resumes from its length.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the plugin, and the dialog and
	 * toast updates below rely on that being the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// The dialog is dismissed before the installer opens, so it does not remain over
				// the installer screen.
				installApk();

				break;
			case DOWNLOAD_FAIL:
				// The same message is shown for every failure path, including unmounted storage
				// and bad HTTP statuses, not only timeouts.
				Toast.makeText(mContext, "请求超时,程序下载失败",
						Toast.LENGTH_LONG).show();
				mDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private void installApk() {
		// The path is rebuilt from the mSavePath and filename set by the thread; if the file does
		// not exist, the method returns silently.
		File apkfile = new File(mSavePath, filename);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is added so the installer can be started from a plain Context rather than only
		// from an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private void getWidthHeigh() {
		// Fills screenWidth and screenHeigh in pixels from the default display; only the width is
		// read, to size the dialog.
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		this.cordova.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
	}
}
