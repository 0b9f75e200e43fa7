/*
 * Downloads one remote file into the app's download folder and opens it, or opens the local copy
 * at once if the database already records a path for the file id and that file still exists.
 * Otherwise downloadFile shows a dialog with a progress bar and starts one of three request types
 * chosen by downType: 0 for a personal file, 1 for a shared file and 2 for a Baidu file.
 * DownloadFileHttpListener updates the bar, enables Open when the download finishes and records
 * the file in LocalFileDao. The two button handlers keep the dialog open until the download is
 * done by setting the dialog's private mShowing flag.
 */
package kd.kdrive.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import kd.kdrive.R;
import kd.kdrive.config.Constants;
import kd.kdrive.dao.LocalFileDao;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.http.DownShareFileRequest;
import kd.kdrive.http.DownloadBaiduFileRequest;
import kd.kdrive.http.DownloadFileRequest;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;
import kd.kdrive.http.httpbase.HttpBinaryRequestHandler;
import kd.kdrive.widget.MyProgressBar;

public class DownFileTool {
	private final static String TAG = "DownFileTool";
	private Context context;
	private String mToken;
	private String filename;
	private String createtime;
	private String size;
	private String type;
	// 从个人文件中下载
	private String fileId;
	private String skey;
	// 从分享中下载
	private String share_id;
	//从百度中下载
	private String path;
	

	// 本地存储文件路径
	private String mFilePath;
	// 本地存储接口
	private LocalFileDao mDao;

	DownloadFileRequest mDownloadFileRequest;
	DownShareFileRequest downShareFileRequest;
	DownloadBaiduFileRequest downloadBaiduFileRequest;
	
	MyProgressBar mProgressBar;
	AlertDialog dialog;
	//百度网盘下载
	private HttpBinaryRequestHandler mDownloadBadiuFileHandler;
	/**
	 * Which arguments are used depends on downType. Type 0 uses fileId, createtime, skey, type and
	 * size. Type 1 uses fileId, share_id and size. Type 2 uses path and size. filename names the
	 * local file for all three.
	 */
	public DownFileTool(Context context, String mToken, String filename,
			String fileId, String createtime, String skey, String type,
			String size,
			//分享信息
			String share_id,
			//百度信息
			String path
			) {
		this.context = context;
		this.mToken = mToken;
		this.filename = filename;
		this.fileId = fileId;
		this.createtime = createtime;
		this.skey = skey;
		this.type = type;
		this.size = size;
		this.share_id = share_id;
		this.path = path;
	}

	public void downloadFile(final int downType) {
		// The database lookup is keyed by fileId for every download type.
		mDao = new LocalFileDao(context);
		// 从本地数据库查询是否有本文件
		mFilePath = mDao.getFilePath(fileId);
		Log.i(TAG, "mFilePath-->" + mFilePath);
		File file = null;

		if (mFilePath != null) {
			file = new File(mFilePath);
		}
		if (mFilePath != null && file.exists()) {
			// 直接预览
			Log.i("info", "预览文件");
			FileUtils.previewFile(context, mFilePath);
		} else {
			// 1.加载自定义进度条视图
			View cusView = LayoutInflater.from(context).inflate(
					R.layout.view_progresser, null);
			mProgressBar = (MyProgressBar) cusView
					.findViewById(R.id.progressbar);

			// 2.创建自定义对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// 3.启动进度条
			builder.setTitle(R.string.downloading)
					.setView(cusView)
					.setPositiveButton(R.string.open,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Progress 100 is treated as complete; the bar is fed by
									// onGalHttpLoadRequestProgress.
									if (mProgressBar.getProgress() == 100) {
										// 下载完成
										FileUtils.previewFile(context,
												mFilePath);

									} else {
										//未下载完需提示先等待下载
										Toast.makeText(context,
												R.string.download_uncomplete,
												Toast.LENGTH_SHORT).show();
										try {
											// Setting mShowing to false means the dismissal that
											// follows a button click sees the dialog as not
											// showing and leaves it open.
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，使对话框不被关闭
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the request that matches downType was created, so only
									// that one is cancelled; mFilePath is the target path by the
									// time the dialog can be clicked.
									switch (downType) {
									case 0:
										// 取消网络请求
										mDownloadFileRequest
												.cancelDownload(mFilePath);
										break;
									case 1:
										// 取消网络请求
										downShareFileRequest
												.cancelDownload(mFilePath);
										break;

									case 2:
										// 取消网络请求
										downloadBaiduFileRequest
												.cancelDownload(mFilePath);
										break;
									default:
										break;
									}

									try {
										// Sets mShowing back to true, undoing any earlier Open
										// click, so the dismissal after this click actually closes
										// the dialog.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，使对话框可以关闭
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
			dialog = builder.create();
			dialog.show();
			// 未下载完点击按钮为不可用状态
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			// 4.下载文件
			mFilePath = Constants.getKAFilePath() + "/" + filename;
			// If filename resolves outside the download folder, the download fails and the dialog
			// closes; for example, "../a.txt" resolves to the folder's parent and is rejected.
			if (!isInsideDir(Constants.getKAFilePath(), mFilePath)) {
				Toast.makeText(context, R.string.download_fail,
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				return;
			}
			switch (downType) {
			case 0:
				// 下载文件
				mDownloadFileRequest = new DownloadFileRequest(mToken, fileId,
						createtime, skey, filename, size, type);
				mDownloadFileRequest
						.setOnLoadHttpReuqestListener(new DownloadFileHttpListener());
				mDownloadFileRequest.didStartDownload(context, filename,
						mFilePath);
				break;

			case 1:
				downShareFileRequest = new DownShareFileRequest(mToken, fileId,
						share_id, filename, size);
				downShareFileRequest
				.setOnLoadHttpReuqestListener(new DownloadFileHttpListener());
				downShareFileRequest
				.didStartDownload(context, filename, mFilePath);
				break;
			case 2:
				//百度文件下载
				downloadBaiduFileRequest = new DownloadBaiduFileRequest(mToken, path, size);
				downloadBaiduFileRequest
				.setOnLoadHttpReuqestListener(new DownloadFileHttpListener());
				downloadBaiduFileRequest
				.didStartDownload(context, filename, mFilePath);
				break;
			default:
				break;
			}

		}
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			// Canonical paths resolve "." and ".." segments and symbolic links, so the prefix test
			// compares real locations.
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching: base "/d/ka" gives
			// prefix "/d/ka/", which "/d/kab/f" does not start with.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the download is refused.
			return false;
		}
	}

	/**
	 * 文件下载回调监听类
	 */
	class DownloadFileHttpListener implements
			GalHttpRequestClient.OnGalHttpLoadRequestListener {
		// 下载文件完成回调
		@Override
		public void onGalHttpLoadRequestFinish() {
			Log.i(TAG, "下载成功");
			// 下载完成
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			// 未下载则添加到本地文件数据库
			if (mDao.getFilePath(fileId) == null) {
				Log.i(TAG, "开始存储");
				File file = new File(mFilePath);
				FileEnity fileEnity = new FileEnity();
				fileEnity.setFile_id(fileId);
				fileEnity.setName(filename);
				fileEnity.setMtime(createtime);
				fileEnity.setPath(mFilePath);
				fileEnity.setExt(FileUtils.getDotType(file));
				// size must be a decimal number here; Long.valueOf throws NumberFormatException
				// otherwise.
				fileEnity.setSize(Long.valueOf(size));
				fileEnity.setIcon(FileUtils.getFileIcon(FileUtils.getDotType(file)));
				mDao.saveDownloadedFile(fileEnity);
			}

		}

		// 设置下载进度
		@Override
		public void onGalHttpLoadRequestProgress(int progress) {
			mProgressBar.setProgress(progress);
		}

		@Override
		public void onGalHttpLoadRequestFail() {
			// The partial file is not removed here; the user is told and the dialog closes.
			Toast.makeText(context, R.string.download_fail,
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}

	}
	
	//从百度网盘下载文件
	class DownloadBaiduFileHttpListener implements HttpBinaryRequestHandler.OnHttpLoadRequestListener {

		/**
		 * Records the file if it is not yet known, writes the received bytes to mFilePath, closes
		 * the progress dialog shown through UIHelper and opens the file.
		 */
		@Override
		public void onHttpLoadReuqestSuccess(byte[] bytes) {
			// 未下载则添加到本地文件数据库
			if (mDao.getFilePath(fileId) == null) {
				Log.i(TAG, "开始存储");
				File file = new File(mFilePath);
				FileEnity fileEnity = new FileEnity();
				fileEnity.setFile_id(fileId);
				fileEnity.setName(filename);
				fileEnity.setMtime(createtime);
				fileEnity.setPath(mFilePath);
				fileEnity.setExt(FileUtils.getDotType(file));
				fileEnity.setSize(file.length()); 
				fileEnity.setIcon(FileUtils.getFileIcon(FileUtils.getDotType(file)));
				mDao.saveDownloadedFile(fileEnity);
			}
			FileUtils.getFileFromBytes(bytes,mFilePath);
			UIHelper.hideProgressBar();
			FileUtils.previewFile(context, mFilePath);
		}

		@Override
		public void onHttpLoadRequestFail(int code) {
			UIHelper.hideProgressBar();
			Toast.makeText(context, R.string.download_fail,
					Toast.LENGTH_SHORT).show();
		}
		
	}
	

}
