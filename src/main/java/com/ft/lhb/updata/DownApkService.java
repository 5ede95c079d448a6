/*
 * Downloads an APK named by the intent into external storage, reports progress in a custom
 * notification, and then opens the system installer. onHandleIntent checks the extras, prepares
 * the target file and the notification, and runs the download on the service's worker thread. The
 * download loop never touches the notification itself. Instead it posts state codes to a Handler,
 * which records the latest code in state and redraws the notification. onDestroy reads that state
 * to decide whether the notice stays.
 */
package com.ft.lhb.updata;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.ft.lhb.R;
import com.ft.lhb.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownApkService extends IntentService {
    private String appName;
    /**
     * Taken when the service is created, so each service instance posts under its own notification
     * id.
     */
    private int notificationId = (int) SystemClock.uptimeMillis();
    private String url;
    private NotificationManager notificationManager;

    public DownApkService() {
        super("DownApkService");
    }

    /**
     * Last code processed by handler; it changes only when a message is handled, so it can lag
     * behind the worker thread.
     */
    private int state = STATE_INIT;
    private Notification notification;
    private File apkFile;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from a service context
     * rather than from an activity. The file URI points at apkFile, so this must only be built
     * after onHandleIntent has set it.
     */
    private Intent createInstallIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        return intent;
    }

    public void showNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(
                this);
        mBuilder.setTicker("正在下载" + appName)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher);
        notification = mBuilder.build();
        // Assigned rather than combined, so the notice cannot be swiped away during the download;
        // finish and error replace it with FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_NO_CLEAR;
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.remoteview_down);
        notification.contentView = contentView;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        // Only a download still in progress takes its notice away; the finished or failed one stays.
        if (notification != null && state != STATE_FINISH && state != STATE_ERROR) {
            notificationManager.cancel(notificationId);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Once the first intent has built a notification, every later intent to this instance is
        // ignored, even one queued behind it.
        if (state != STATE_INIT || notification != null)
            return;
        appName = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        String apkName = intent.getStringExtra("apkName");
        // All three extras must be present and the URL must end in "apk"; otherwise the intent is
        // dropped without any notice.
        if (appName != null && url != null && url.endsWith("apk") && apkName != null) {
            String path = Environment.getExternalStorageDirectory() + "/lhds/download";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            apkFile = new File(path, apkName);
            // Deleted first because the RandomAccessFile below writes from offset 0 without
            // truncating, so a longer old file would keep stale bytes at its end.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            showNotification();
            // Starts the notice at 0% with the start title before any bytes arrive.
            progress = 0;
            handler.sendEmptyMessage(STATE_INIT);
            // Runs on the service's worker thread, so the service lives until the download ends.
            new downThread().run();
        }
    }

    private int progress;

    private class downThread extends Thread {

        @Override
        public void run() {
            int code = 0;
            // Without mounted external storage no request is made and the error state is posted.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    URL url = new URL(DownApkService.this.url);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.connect();
                    code = con.getResponseCode();
                    // Both 200 and 206 are accepted, and in both cases the body is written from
                    // the start of the file.
                    if (code == HttpURLConnection.HTTP_PARTIAL
                            || code == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        // Content length of the response; the percentage below is computed against
                        // it.
                        long length = con.getContentLength();
                        RandomAccessFile file = new RandomAccessFile(apkFile,
                                "rw");
                        LogUtils.log("现在："
                                + apkFile.getAbsolutePath());
                        file.seek(0);
                        int offset = 0;
                        int downloaded = 0;
                        byte[] bt = new byte[1024];
                        long time = System.currentTimeMillis();
                        while ((offset = is.read(bt)) != -1) {
                            downloaded += offset;
                            // For example, 512000 of 2048000 bytes gives 25.
                            progress = (int) (((float) downloaded / length) * 100);
                            // Posts at most one progress update per second, counted from the last
                            // post, so the notification is redrawn rarely; the final 100% is left
                            // to STATE_FINISH.
                            if (System.currentTimeMillis() - time > 1000) {
                                time = System.currentTimeMillis();
                                handler.sendEmptyMessage(STATE_DOING);
                            }
                            file.write(bt, 0, offset);
                        }
                        handler.sendEmptyMessage(STATE_FINISH);
                        file.close();
                        is.close();
                    } else if (code == 416) {
                        // 416 is the HTTP status for a range that cannot be served, and it is
                        // reported as a failure.
                        handler.sendEmptyMessage(STATE_ERROR);
                    }
                } catch (IOException e) {
                    // Any I/O failure during connect, read or write ends in the error state, whose
                    // handler deletes the partial file.
                    handler.sendEmptyMessage(STATE_ERROR);
                }

            } else {
                handler.sendEmptyMessage(STATE_ERROR);
            }

        }
    }

    /**
     * 初始化，开始下载
     */
    private final static int STATE_INIT = 0;
    /**
     * 下载进行中
     */
    private final static int STATE_DOING = 1;
    /**
     * 下载完毕
     */
    private final static int STATE_FINISH = 2;
    /**
     * 下载出错
     */
    private final static int STATE_ERROR = 3;

    /**
     * Created with the service on the main thread, so handleMessage runs there while the worker
     * thread keeps downloading; progress is written by the worker and read here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Stored before the switch, so onDestroy sees the latest state handled.
            state = msg.what;
            switch (state) {
                case STATE_FINISH:
                    if (notification != null) {
                        notification.contentView.setTextViewText(
                                R.id.notify_title, appName + "下载成功点击安装");
                        notification.contentView.setProgressBar(R.id.notify_bar,
                                100, 100, false);
                        notification.contentView.setTextViewText(
                                R.id.notify_time, "100%");
                        // Tapping the finished notice opens the installer again, and the installer
                        // is also started right away below.
                        notification.contentView.setOnClickPendingIntent(
                                R.id.notify_root, PendingIntent.getActivity(DownApkService.this,
                                        0, createInstallIntent(), 0));
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);
                        startActivity(createInstallIntent());
                    }
                    break;
                case STATE_DOING:
                    if (notification != null) {
                        notification.contentView.setTextViewText(
                                R.id.notify_title, "正在下载" + appName);
                        notification.contentView.setProgressBar(R.id.notify_bar,
                                100, progress, false);
                        notification.contentView.setTextViewText(
                                R.id.notify_time, progress + "%");
                        notificationManager.notify(notificationId, notification);
                    }
                    break;
                case STATE_ERROR:
                    if (notification != null) {
                        notification.contentView.setTextViewText(
                                R.id.notify_title, appName + "下载失败");
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);
                        // Removes the partial file so a later download starts from an empty
                        // target.
                        if (apkFile != null && apkFile.exists()) {
                            apkFile.delete();
                        }
                    }
                    break;
                case STATE_INIT:
                    if (notification != null) {
                        notification.contentView.setTextViewText(
                                R.id.notify_title, "开始下载" + appName);
                        notification.contentView.setProgressBar(R.id.notify_bar,
                                100, progress, false);
                        notification.contentView.setTextViewText(
                                R.id.notify_time, progress + "%");
                        notificationManager.notify(notificationId, notification);
                    }
                    break;
            }
        }
    };
}
