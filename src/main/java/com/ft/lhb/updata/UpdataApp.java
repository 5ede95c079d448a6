/*
 * Checks a server for a newer build of the app, asks the user about it, downloads the APK to
 * external storage with resume support, checks the file against the installed package and opens
 * the system installer. checkUpdate filters requests through shouldCheckUpdate and passes the
 * server reply to the handler as message 3. That handler sets downloadUrl, appSize and apkFile
 * before it shows the dialog, and the download and install steps rely on these fields being set
 * first. The worker thread writes the file and reports back through the same handler. Message 1
 * redraws progress from downloadProgress, and message 2 runs the install. The cancel button stops
 * the worker through downloadCancelled.
 */
package com.ft.lhb.updata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdataApp {

	private Context context;
	private long appSize;
	private String downloadDir = Environment
			.getExternalStorageDirectory() + "/lhds/download";
	private ProgressDialog progressDialog;

	private boolean downloadCancelled = false;
	private String downloadUrl;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * this UpdataApp. The dialog and toast code below therefore needs the object to be created on
	 * the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // 在主线程中处理，可以直接和UI交互。
		public void handleMessage(Message msg) { // 信息的处理方法

			// Message codes: 1 is a progress tick from the download thread, 2 means the file is
			// ready to install, and 3 carries the version-check JSON from checkUpdate.
			switch (msg.what) { // 判断标志位
			case 1:
				progressDialog.setProgress(downloadProgress); // 动态更新进度条
				break;
			case 2:
				onDownloadComplete(); // http下载完毕之后的处理
				break;
			case 3:
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (JSONUtils.getIntOrDefault(jsonObject, "errcode", -1) == 0) {
					int VersionCode = JSONUtils.getIntOrDefault(jsonObject, "VersionCode", 0);
					String VersionNumber = JSONUtils.getStringOrDefault(jsonObject, "VersionNumber", null);
					String Desn = JSONUtils.getStringOrDefault(jsonObject, "Desn", "");

					boolean isMust = false;
					if(jsonObject.has("isMust")){//有这个字段则需要读取这个字段
						// onSuccess stores a timestamp under this same key. Whichever of the two
						// writes runs last decides whether the next automatic check is skipped for
						// the rest of today.
						PreferencesUtils.putLong("device",context, "last_updata_time",-1L);//设为-1则下次自动检查不受当天限制
						isMust = JSONUtils.getBooleanOrDefault(jsonObject,"isMust",false);
					}

					int minCode = JSONUtils.getIntOrDefault(jsonObject,"minCode",-1);
					// Desn carries line breaks as a literal backslash followed by n, and each such
					// pair becomes a real newline in the dialog text.
					String UpdatDesn = Desn.replace("\\n", "\n");
					downloadUrl=JSONUtils.getStringOrDefault(jsonObject, "DownloadUrl", null);
					// Expected full APK size in bytes. The dialog compares the length of the
					// partial file against it to choose between installing and downloading.
					appSize=JSONUtils.getInt(jsonObject,"AppSize");
					if (isUpdateNeeded(VersionCode)) {//需要更新了

						// One file per version number, so a later attempt at the same version
						// finds the earlier partial file and resumes it.
						apkFile= new File(downloadDir,context.getResources().getString(R.string.app_name)
									+VersionNumber+ ".apk");
						// Forces the update when the version gap reaches minCode. For example,
						// installed 10, offered 13 and minCode 3 give 13 - 10 = 3 >= 3, so isMust
						// becomes true. A minCode of -1 means no threshold.
						if(minCode != -1 &&VersionCode -PackageUtils.getVersionCode(context) >= minCode){
								isMust = true;
						}
						showUpdateDialog(VersionNumber, UpdatDesn,isMust);
					} else {
						// Only a manual check reports that the app is current; an automatic check
						// stays silent.
						if(checkMode ==CHECK_TYPE_MANUAL)
							NoticeUtils.showMessage(context,
								context.getResources().getString(R.string.newest_version));
					}
				} else {
					// Reached when errcode is nonzero or absent (default -1). The server's errmsg
					// is shown only for manual checks.
					if(checkMode ==CHECK_TYPE_MANUAL)
						NoticeUtils.showMessage(context, JSONUtils.getString(jsonObject, "errmsg"));
				}
				
				break;
			}
		}
	};

	/**
	 * Dismisses the helper dialog, then posts message 2 so that a file already on disk is
	 * installed through the same handler path as a finished download.
	 */
	private View.OnClickListener installClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogHelper.getInstance().dismiss();
			handler.sendEmptyMessage(2);
		}
	};
	private int checkMode; //1自动 2手动
	private int CHECK_TYPE_AUTO = 1;
	private int CHECK_TYPE_MANUAL = 2;

	public UpdataApp(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Builds the prompt from the installed versionName, the offered VersionNumber and the
	 * description. With isMust set, back and outside touches cannot close the dialog. Its negative
	 * button then finishes every activity tracked by IndexManager and kills this process, so the
	 * user can only update or quit.
	 */
	private void showUpdateDialog(final String VersionNumber,
			String UpdateDesn,boolean isMust) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.check_new_version));
		StringBuffer buffer = new StringBuffer();
		buffer.append(context.getResources().getString(R.string.version_now)).append(Config.versionName).append("\n");
		buffer.append(context.getResources().getString(R.string.nowset_version)).append(VersionNumber).append("\n");
		buffer.append(context.getResources().getString(R.string.updata_content)).append("\n\n");
		buffer.append(UpdateDesn);
		builder.setMessage(buffer.toString());
		if(isMust)
			builder.setCancelable(false);
		builder.setPositiveButton(
				context.getResources().getString(R.string.updata_now),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A file of at least appSize bytes counts as complete, so the user is
						// offered installation instead of a second download.
						if(getDownloadedSize()>=appSize){
							DialogHelper.getInstance().showTwoButtonDialog(context,
								context.getResources().getString(R.string.updata_check_hadload),
								installClickListener);
						}else
							startDownload();
					}
				});
		if(isMust){
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					IndexManager.getInstance().finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}else{
			builder.setNegativeButton(
					context.getResources().getString(R.string.updata_next),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Automatic checks run once per calendar day. formatDate gives "MM-dd HH:mm:ss" (14
	 * characters), and dropping the last 9 leaves "MM-dd". So "03-14 09:30:00" and "03-14
	 * 22:05:10" both reduce to "03-14", and no check runs. A stored -1 forces a check. Manual mode
	 * always checks, and any other mode never does.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean shouldCheckUpdate() {
		if(checkMode == CHECK_TYPE_AUTO){//自动检测每天只进行一次
			long lastUpdateTime= PreferencesUtils.getLong("device",context, "last_updata_time");
			if(lastUpdateTime != -1){
				String UpdateTime =DateUtils.formatDate(lastUpdateTime);
				String currentTime =DateUtils.currentTimeString();
				boolean need_updata = !UpdateTime.substring(0,UpdateTime.length()-9).equals(
						currentTime.substring(0,currentTime.length()-9));
				return need_updata;
			}else{
				return true;
			}
		}else if(checkMode == CHECK_TYPE_MANUAL){
			return true;
		}

		return false;
	}

	/**
	 * Shows a horizontal progress dialog and starts the worker. Cancel only sets
	 * downloadCancelled, which the worker reads after each written chunk. The bytes already
	 * written stay on disk, so a later download resumes from them.
	 */
	private void startDownload() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getResources().getString(R.string.updata_loading));
		progressDialog.setButton(
				"取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						progressDialog.dismiss(); // 将进度条隐藏
						downloadCancelled = true;
					}
				});
		progressDialog.show();
		startDownloadThread();
	}
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler on message 1.
	 */
	private int downloadProgress;
	/**
	 * Download and install target. The handler assigns it only when an update is needed;
	 * getDownloadedSize, the worker and installApk all assume it is already set.
	 */
	File apkFile;

	/**
	 * True only when the server's version code is strictly greater than the installed one. Either
	 * way, the result is saved as hasupdata in the device preferences.
	 */
	private boolean isUpdateNeeded(int VersionCode) {
		if (PackageUtils.getVersionCode(context) < VersionCode) {
			PreferencesUtils.putBoolean("device",context, "hasupdata",true);
			return true;
		}else{
			PreferencesUtils.putBoolean("device",context, "hasupdata",false);
		}
		return false;
	}

	private void startDownloadThread() {
		new downloadApkThread().start();
	}

	private void onDownloadComplete() {
		 installApk();
	}

	/**
	 * Background download. It resumes from the current file length via a Range request, writes in
	 * 1 KB chunks at that offset, and reports progress and completion to the handler.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

					 if (downloadUrl == null) {
						return;
					}
					URL url = new URL(downloadUrl);

					// Bytes already on disk. Requesting from this offset makes the server send
					// only the rest.
					long currentSize =getDownloadedSize();

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("range", "bytes=" + currentSize+ "-");
					conn.connect();
					int responseCode = conn.getResponseCode(); 
					if (responseCode == HttpURLConnection.HTTP_OK) // range ignored: the whole file from the start
						currentSize = 0;

					// For 206 the body starts at currentSize. For 200 it starts at zero, so the
					// file is written over from its beginning.
					if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						long length = conn.getContentLength();

						File fileDir=new File(downloadDir);
						if(!fileDir.exists())
							fileDir.mkdirs();
						// Mode "rw" opens or creates the file without truncating it, which keeps
						// the bytes before the seek position.
						RandomAccessFile raf = new RandomAccessFile(apkFile, "rw");
						raf.seek(currentSize);
						byte[] b = new byte[1024];
						int len;
						int total = 0;
						do {
							len = is.read(b);
							total += len;
							// length is the size of this response only, so the sizes are added
							// back. For example, 400 KB on disk, 600 KB remaining and 100 KB read
							// gives (100 + 400) / (600 + 400) = 50%.
							downloadProgress = (int) (((float) (total + currentSize) / (float) (length+ currentSize)) * 100);
							handler.sendEmptyMessage(1);
							 
							// End of stream sends message 2. Leaving the loop through the cancel
							// flag sends nothing, so no install follows.
							if (len <= 0) {
								handler.sendEmptyMessage(2); // 下载完毕通知主线程安装
								break;
							}
							raf.write(b, 0, len);
						} while (!downloadCancelled);
						raf.close();
						is.close();
					}else if(responseCode == 416){
						handler.sendEmptyMessage(2);
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Length of apkFile in bytes, or 0 when the file does not exist yet.
	 */
	private long getDownloadedSize() {
		long currentSize=0;
		if (apkFile.exists()) {
			currentSize =apkFile.length();
		}
		return currentSize;
	}
 
	/**
	 * Accepts the file only if it parses as a package with this app's package name and a non-empty
	 * signature set that Arrays.equals finds identical to the installed app's. A name lookup
	 * failure counts as a mismatch.
	 */
	private boolean matchesInstalledPackage(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
 
	private void installApk() {
		if(apkFile.exists()){
			// A rejected file is deleted, so the next attempt downloads from zero instead of
			// resuming it.
			if (!matchesInstalledPackage(apkFile)) {
				apkFile.delete();
				return;
			}
			PreferencesUtils.putBoolean("device",context, "hasupdata",false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because the context may not be an Activity, and starting an activity from
			// outside one requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		
	}

	/**
	 * 
	 * check App  Update
	 */
	public void checkUpdate(int mode) {
		// Stored first, because shouldCheckUpdate and the handler both read checkMode.
		checkMode =mode;
		if(shouldCheckUpdate()){
			HttpUtils.getInstance().postToServer(context, HttpMap.getAppVersion(), new CallBack() {
				@Override
				protected void showError(Context context, int errcode, String errmsg, boolean netError) {
					// Failures are shown only for manual checks. last_updata_time is not updated
					// here, so an automatic check tries again on its next call.
					if(mode ==CHECK_TYPE_MANUAL)
						NoticeUtils.showRequestError(context);
				}
				@Override
				public void onSuccess(JSONObject result) {
					// Hands the reply to the handler as message 3, then records this successful
					// check's time for the once-a-day rule.
					Message msg = handler.obtainMessage();
					msg.obj = result;
					msg.what = 3;
					handler.sendMessage(msg);
					PreferencesUtils.putLong("device",context, "last_updata_time",System.currentTimeMillis());
				}
			});
		}
	}

}
