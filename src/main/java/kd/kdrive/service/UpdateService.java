/*
 * Downloads an update APK to a fixed path and, once the file is verified, posts a notification
 * that opens the system installer. onStartCommand reads the app name and URL extras, posts a
 * progress notification built on a RemoteViews layout, then starts a DownloadUpdateRequest; its
 * listener redraws that same notification as progress arrives. On finish the file is kept only if
 * its package name matches this app and its signatures equal the installed ones; otherwise it is
 * deleted. Each post uses notification_id, so it replaces the previous one, and the service stops
 * itself after a finish or a failure.
 */
package kd.kdrive.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Arrays;

import kd.kdrive.R;
import kd.kdrive.config.Constants;
import kd.kdrive.http.DownloadUpdateRequest;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;
import kd.kdrive.ui.MainActivity;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    private Notification notification;
    /**
     * Kept as a field because progress callbacks change this layout and then re-post the
     * notification that still holds it.
     */
    RemoteViews contentView;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private String mFilePath;
    private static final String APK_NAME = "kdrive.apk";
    private String app_name;
    private String update_url;
    private DownloadUpdateRequest downloadUpdateRequest;
    private Intent updateIntent;
    /**
     * Stays 0, so every notify call in this service replaces the same single entry.
     */
    private int notification_id = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings a null intent, which carries no download.
        if (intent != null) {
            app_name = intent.getStringExtra("app_name");
            update_url = intent.getStringExtra("update_url");
            createNotification();
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload() {
        // Each download goes to the same file name, replacing any earlier APK at that path.
        mFilePath = Constants.getKAFilePath() + "/" + APK_NAME;
        downloadUpdateRequest = new DownloadUpdateRequest(update_url);
        downloadUpdateRequest.setOnLoadHttpReuqestListener(new DownloadUpdateHttpListener());
        downloadUpdateRequest.didStartDownload(this, "APK_NAME", mFilePath);
    }

    public void createNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "开始下载";

        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

        notification.contentView = contentView;
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;


        // Posted before the download starts, so progress updates have an entry to replace.
        notificationManager.notify(notification_id, notification);

    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * this app's package name, and has a signature array equal to the installed package's. An
     * unreadable file or a failed lookup gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs equal lengths and equal Signature objects in the same order.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    class DownloadUpdateHttpListener implements GalHttpRequestClient.OnGalHttpLoadRequestListener {

        @Override
        public void onGalHttpLoadRequestFinish() {
            Log.i(TAG, "下载更新完成");

            File apkFile = new File(mFilePath);
            // When the check fails the file is deleted, so nothing unverified is left at
            // mFilePath.
            if (!isSignedLikeThisApp(mFilePath)) {
                Log.i(TAG, "下载更新失败");
                apkFile.delete();
                stopSelf();
                return;
            }

            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
            // A plain builder notification replaces the progress layout under the same id, so the
            // progress entry becomes the install prompt.
            notification = new Notification.Builder(UpdateService.this).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(app_name).setContentText("下载成功，点击安装").setContentIntent(pendingIntent).build();
            notificationManager.notify(notification_id, notification);
            // The posted notification stays after the service stops because startForeground is
            // never called.
            stopSelf();
        }

        @Override
        public void onGalHttpLoadRequestProgress(int progress) {
            // Progress is drawn against a maximum of 100, so the listener reports percent: 42
            // fills the bar 42% and shows the text "42%".
            contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
            contentView.setTextViewText(R.id.notificationPercent, progress + "%");
            notificationManager.notify(notification_id, notification);
        }

        @Override
        public void onGalHttpLoadRequestFail() {
            Log.i(TAG, "下载更新失败");
            // The progress notification is left as it was last drawn.
            stopSelf();
        }
    }
}
