/*
 * Runs file uploads in the background and mirrors their progress in one notification and in an
 * optional bound listener. Each start command reads a file path and folder id, records the file in
 * UploadFileDao as uploading, and runs an UploadPostTask on the thread pool. A static counter
 * tracks uploads in flight; it sets the notification wording and decides when the service stops.
 * Cancellation arrives as the local broadcast "action.upload.cancel", registered in onCreate and
 * removed in onDestroy. A bound client gets the service through MyBinder and sets
 * OnProgressListener to receive start, progress, finish and cancel events.
 */
package kd.kdrive.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;

import kd.kdrive.R;
import kd.kdrive.dao.UploadFileDao;
import kd.kdrive.enity.UploadInfo;
import kd.kdrive.http.upload.UploadPostTask;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.UploadFileActivity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {
    private static final String TAG = "UploadService";
    private PendingIntent pendingIntent;
    private String mToken;
    private String mTime;
    private String filePath;
    NotificationCompat.Builder notification;
    private NotificationManager notificationManager;
    /**
     * Static, so it outlives a single service instance in the same process. It goes up for each
     * upload started and down on finish, failure or cancel.
     */
    private static int uploadFileCount = 0;

    private Intent uploadIntent;
    private LocalBroadcastManager localBroadcastManager;
    private OnProgressListener onProgressListener;
    /**
     * State values written to the DAO rows: UPLOADING when a file starts, UPLOAD_FINISH once the
     * server reply is parsed.
     */
    private static final int UPLOAD_FINISH = 0;
    private static final int UPLOADING = 1;
    private int notification_id = 0;
    private UploadFileDao uploadFileDao;
    UploadPostTask post;
    private String folder_id;
    private final IBinder mBinder = new MyBinder();
    /**
     * Held only by the progress callback, around its counter check and notification update.
     */
    static final Object DBLOCK = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the receiver is registered, because the cancel handler uses it.
        uploadFileDao = new UploadFileDao(this);
        initReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mToken = SettingUtil.getToken();
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            filePath = intent.getStringExtra("filePath");
            folder_id = intent.getStringExtra("folder");
            // The filePath extra must be present: it is logged and then opened as a File, and both
            // fail on null.
            Log.i(TAG, filePath);
            // Each start rebuilds the builder with the initial title; startUpload then switches it
            // to a count when more than one upload is running.
            createNotification();
            startUpload();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public class MyBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(httpUploadReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Cancels by path: stops the task for that path and removes its uploading row. The counter is
     * not changed here.
     */
    private BroadcastReceiver httpUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("action.upload.cancel")) {
                String path = intent.getStringExtra("path");
                Log.i(TAG, "path-->" + path);
                UploadPostTask.cancelUpload(path);
                uploadFileDao.deleteUploadingFile(path);
            }
        }
    };

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.upload.cancel");
        localBroadcastManager.registerReceiver(httpUploadReceiver, intentFilter);
    }

    private void startUpload() {
        File file = new File(filePath);
        if (file.exists()) {
            // A path already recorded as uploading is not started again; the user sees a toast and
            // the counter stays the same.
            if (uploadFileDao.hasUploadingFile(filePath)) {
                Toast.makeText(this, R.string.file_uploading, Toast.LENGTH_SHORT).show();
            } else {
                uploadFileCount++;
                // The same timestamp goes into the DAO row and into the task for this file.
                mTime = TimeUtil.getNowTime();
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.setState(UPLOADING);
                uploadInfo.setName(file.getName());
                uploadInfo.setPath(filePath);
                uploadInfo.setMtime(mTime);
                uploadInfo.setSize(file.length());
                uploadInfo.setExt(FileUtils.getDotType(file));
                uploadFileDao.insertUploadingFile(uploadInfo);
                post = new UploadPostTask(UploadService.this, filePath, mToken, mTime, folder_id);
                post.setUploadHttpReuqestListener(new UploadFileHttpListener());
                // Runs on the shared thread pool, so several uploads proceed in parallel instead
                // of queuing on AsyncTask's serial executor.
                post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else {
            uploadIntent = new Intent(this, UploadFileActivity.class);
            uploadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The service stops once no upload is left.
            if (uploadFileCount == 0) {
                stopSelf();
            }
        }

        // With two or more uploads the title shows the count, for example 3 in flight gives "3"
        // before the fixed suffix, and the speed text is cleared.
        if (uploadFileCount > 1) {
            notification.setContentTitle(String.valueOf(uploadFileCount) + "个文件正在上传")
                    .setContentText("")
                    .setAutoCancel(false);
            notificationManager.notify(notification_id, notification.build());
        }

    }

    private class UploadFileHttpListener implements UploadPostTask.OnUploadHttpRequestListener {

        @Override
        public void onUploadHttpRequestStart(String path) {
            // The row is looked up by path; the listener is told only if that row exists.
            UploadInfo currentUploadInfo = uploadFileDao.getUploadingFile(path);
            if (onProgressListener != null && currentUploadInfo != null) {
                onProgressListener.onStart(currentUploadInfo);  //更新UI
            }
        }

        @Override
        public void onUploadHttpRequestFinish(JSONObject content) {
            // Only a single upload turns the notification into the completion message with a tap
            // target; with more in flight the count title stays.
            if (uploadFileCount == 1) {
                pendingIntent = PendingIntent.getActivity(UploadService.this, 0,
                        new Intent(UploadService.this, UploadFileActivity.class), 0);
                notification.setContentIntent(pendingIntent).setContentTitle("上传完成100%").setContentText("");
                notificationManager.notify(notification_id, notification.build());
            }
            JSONObject file = null;
            String file_id = null;
            String fileinfo = null;
            try {
                // The "file" field is read twice, as an object to get file_id and as raw text for
                // Gson. If any lookup fails, file_id stays null and neither the row update nor
                // onFinish happens, but the counter still drops and the success broadcast still
                // goes out.
                file = content.getJSONObject("file");
                fileinfo = content.getString("file");
                file_id = file.getString("file_id");
                Log.i(TAG, "file_id-->" + file_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UploadInfo finalUploadInfo = null;
            if (file_id != null) {
                Log.i(TAG, "fileinfo-->" + fileinfo);
                Gson gson = new Gson();
                // Gson maps the reply's file object onto UploadInfo; state and completeSize are
                // then forced to finished and 100.
                UploadInfo uploadInfo = gson.fromJson(fileinfo, UploadInfo.class);
                uploadInfo.setState(UPLOAD_FINISH);
                uploadInfo.setCompleteSize(100);
                uploadFileDao.updateUplaodFile(uploadInfo);
                finalUploadInfo = uploadInfo;
            }
            if (onProgressListener != null && finalUploadInfo != null) {
                onProgressListener.onFinish(finalUploadInfo);   //更新UI
            }
            uploadFileCount--;

            Intent intent = new Intent();
            intent.setAction("action.upload.success");
            localBroadcastManager.sendBroadcast(intent);
            if (uploadFileCount == 0) {
                stopSelf();
            }

        }

        @Override
        public void onUploadHttpRequestProgress(UploadInfo uploadInfo) {
            synchronized (DBLOCK) {
                // Speed and percent are shown only while one upload runs; with several running,
                // the count title is left as it is.
                if (uploadFileCount == 1) {
                    String v;
                    // Speeds above 1024 are shown in MB/s with two decimals: 2560 gives 2.5, and
                    // 1500 gives 1.4648, which times 100 rounds to 146 and becomes 1.46.
                    if (uploadInfo.getVelocity() > 1024) {
                        float vv = uploadInfo.getVelocity();
                        float vv1 = vv / 1024;
                        vv1 = Math.round(vv1 * 100) / 100.0f;
                        v = vv1 + "MB/s";
                    } else {
                        v = uploadInfo.getVelocity() + "KB/s";
                    }
                    float percent = uploadInfo.getCompleteSize();
                    // Percent is rounded to two decimals, for example 33.3333 becomes 33.33.
                    percent = Math.round(percent * 100) / 100.0f;
                    notification.setContentTitle("正在上传" + percent + "%")
                            .setContentText("当前速度：" + v)
                            .setAutoCancel(false);
                    notificationManager.notify(notification_id, notification.build());
                }
            }

            if (onProgressListener != null) {
                onProgressListener.onProgress(uploadInfo);
            }
        }

        @Override
        public void onUploadHttpRequestFail(String path) {
            uploadFileCount--;
            // The row is removed and the title set to the failure text, even when other uploads
            // are still running.
            uploadFileDao.deleteUploadingFile(path);
            notification.setContentTitle("上传失败").setContentText("");
            notificationManager.notify(notification_id, notification.build());
            if (uploadFileCount == 0) {
                stopSelf();
            }
        }

        @Override
        public void onCancel(String path) {
            uploadFileCount--;
            // Above one remaining, the title shows the count; at exactly one the current title
            // stays; at zero or below it shows the cancelled text. Unlike finish and failure, this
            // path does not call stopSelf.
            if (uploadFileCount > 1) {
                notification.setContentTitle(String.valueOf(uploadFileCount) + "个文件正在上传")
                        .setContentText("")
                        .setAutoCancel(false);
                notificationManager.notify(notification_id, notification.build());
            } else if (uploadFileCount < 1) {
                notification.setContentTitle("上传文件已取消")
                        .setContentText("")
                        .setAutoCancel(false);
                notificationManager.notify(notification_id, notification.build());
            }
            if (onProgressListener != null) {
                onProgressListener.onCancel(path);
            }
        }

    }


    private void createNotification() {
        uploadIntent = new Intent(this, UploadFileActivity.class);
        uploadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0,
                uploadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder is kept and changed by later callbacks; each change needs another notify
        // with build() before it shows.
        notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("正在上传")
                .setContentText("速度")
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notification_id, notification.build());
    }

    /**
     * Called by a bound client through MyBinder. Passing null turns off all UI callbacks, because
     * each use checks for null.
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * onStart gets the DAO row, onFinish the object Gson parsed from the reply, onProgress the
     * object the task passes in, and onCancel only the path.
     */
    public interface OnProgressListener {

        void onProgress(UploadInfo uploadInfo);

        void onStart(UploadInfo uploadInfo);

        void onFinish(UploadInfo uploadInfo);

        void onCancel(String path);
    }
}
