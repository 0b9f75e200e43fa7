/*
 * Shows the upload queue as two lists, one for files still uploading and one for files already
 * uploaded, both first loaded from UploadFileDao. Picking a file in the chooser starts
 * UploadService with the file path and the target folder. The activity also binds to that service
 * and, once connected, keeps the uploading list in step through the service's progress listener,
 * moving finished files into the uploaded list. Cancelling a row sends a local broadcast to the
 * service and removes the row at once. Both adapters were given these list objects, so each change
 * to a list is followed by notifyDataSetChanged.
 */
package kd.kdrive.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.UploadedFileAdapter;
import kd.kdrive.adapter.UploadingFileAdapter;
import kd.kdrive.dao.UploadFileDao;
import kd.kdrive.enity.UploadInfo;
import kd.kdrive.service.UploadService;
import kd.kdrive.ui.base.BaseActivity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.UIHelper;
import kd.kdrive.widget.ScollFixListView;

/**
 * 显示上传队列的Activity
 *
 */
public class UploadFileActivity extends BaseActivity {

    private static final String TAG = "UploadFileActivity";

    /**
     * Used only to recognise the chooser's result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1688;

    private ScollFixListView transportListView;

    private ScollFixListView transportFinishListView;

    private ArrayList<UploadInfo> uploadingFileList;

    private ArrayList<UploadInfo> uploadFileList;

    private UploadingFileAdapter uploadingFileAdapter;

    private UploadedFileAdapter uploadedFileAdapter;

    private UploadFileDao uploadFileDao;

    private UploadService uploadService;

    private LocalBroadcastManager localBroadcastManager;

    // 传输的文件所处的文件夹
    private String folder_id;

    /**
     * Active from bindService in onCreate until unbindService in onDestroy.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bindService returns at once and this callback comes later on the main thread, so
            // initView has already filled both lists before the listener can touch them.
            uploadService = ((UploadService.MyBinder) service).getService();
            uploadService
                    .setOnProgressListener(new UploadService.OnProgressListener() {

                        @Override
                        public void onStart(UploadInfo uploadInfo) {
                            // The service's UploadInfo object itself becomes the new row.
                            uploadingFileList.add(uploadInfo);
                            uploadingFileAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                            // Rows are matched by file path. The first match gets the new
                            // completed size and speed; an unknown path changes nothing but still
                            // triggers a redraw.
                            for (int i = 0; i < uploadingFileList.size(); i++) {
                                UploadInfo u = uploadingFileList.get(i);
                                if (u.getPath().equals(uploadInfo.getPath())) {
                                    u.setCompleteSize(uploadInfo
                                            .getCompleteSize());
                                    u.setVelocity(uploadInfo.getVelocity());
                                    uploadingFileList.set(i, u);
                                    break;
                                }
                            }
                            uploadingFileAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFinish(UploadInfo uploadInfo) {
                            for (int i = 0; i < uploadingFileList.size(); i++) {
                                UploadInfo u = uploadingFileList.get(i);
                                if (u.getPath().equals(uploadInfo.getPath())) {
                                    uploadingFileList.remove(i);
                                    break;
                                }
                            }
                            // The uploaded row is read back from UploadFileDao by path rather than
                            // taken from the callback's argument.
                            uploadFileList.add(uploadFileDao
                                    .getUploadedFile(uploadInfo.getPath()));
                            uploadingFileAdapter.notifyDataSetChanged();
                            uploadedFileAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel(String path) {
                        }
                    });
        }
    };

    /**
     * 传输状态广播接收者
     */
    private BroadcastReceiver transInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        uploadFileDao = new UploadFileDao(this);
        folder_id = getIntent().getStringExtra("folder");
        Intent service = new Intent(UploadFileActivity.this, UploadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so progress can be watched
        // even before any upload starts.
        bindService(service, conn, Context.BIND_AUTO_CREATE);
        initReceiver();
        initView();
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void initView() {
        // Both lists come from the DAO. They are the same objects handed to the adapters and
        // changed by the service listener and the cancel button.
        uploadingFileList = uploadFileDao.getListOfTheUploadingFile();
        uploadFileList = uploadFileDao.getListOfTheUploadedFile();
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls back to the top-left corner.
        scrollView.smoothScrollTo(0, 0);
        transportListView = (ScollFixListView) findViewById(R.id.transport_list);
        transportFinishListView = (ScollFixListView) findViewById(R.id.transport__finish_list);

        uploadingFileAdapter = new UploadingFileAdapter(this,
                uploadingFileList);
        uploadingFileAdapter.setButtonListener(new ButtonListener());
        transportListView.setAdapter(uploadingFileAdapter);

        uploadedFileAdapter = new UploadedFileAdapter(this,
                uploadFileList);
        transportFinishListView.setAdapter(uploadedFileAdapter);
    }

    /**
     * 打开文件管理器
     */
    private void showFileChooser() {
        Intent intent = new Intent(this, FileChooserActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding drops the connection; uploads begun with startService are not ended by it.
        unbindService(conn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        // btn_upload的点击事件
        Button btn_upload = (Button) UIHelper.findViewByItem(menu, R.id.menu_upload, R.id.btn_upload);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the activity rather than going to a parent
            // screen.
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE:
                // Any result other than RESULT_CANCELED is taken as a picked file, whose Uri is in
                // intent.getData().
                if (resultCode != RESULT_CANCELED) {
                    Log.i(TAG, "返回文件数据");
                    Log.i(TAG, "" + intent);
                    File file = FileUtils.getFile(intent.getData());
                    // Only the local path and folder id travel to UploadService; the uploading row
                    // is added when the bound listener's onStart fires.
                    String filePath = file.getPath();
                    Intent service = new Intent(UploadFileActivity.this, UploadService.class);
                    service.putExtra("filePath", filePath);
                    service.putExtra("folder", folder_id);
                    startService(service);
                }
                break;
        }
    }

    /**
     * 自定义按钮监听器
     */
    private class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the row index as text, for example "2" for the third uploading file.
            int pos = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent();
            intent.setAction("action.upload.cancel");
            // The path is read before the row is removed. The service is told through a local
            // broadcast with action action.upload.cancel carrying that path.
            intent.putExtra("path", uploadingFileList.get(pos).getPath());
            localBroadcastManager.sendBroadcast(intent);
            // The row is dropped here because onCancel in the service listener does nothing.
            uploadingFileList.remove(pos);
            uploadingFileAdapter.notifyDataSetChanged();
        }
    }

}
