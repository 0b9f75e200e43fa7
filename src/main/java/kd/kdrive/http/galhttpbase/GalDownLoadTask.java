/*
 * Downloads one URL into the file at the params' local path on a background thread and reports
 * progress, finish, failure or cancel to a listener on the UI thread. While a download runs, the
 * task sits in a static map keyed by local path, which cancelDownload uses to find it. The map is
 * locked because both threads use it. A failed or cancelled download deletes the file at the local
 * path.
 */
package kd.kdrive.http.galhttpbase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams one URL into a local file, reporting progress on the UI thread. A download in progress
 * is cancelled by its local path.
 */
public class GalDownLoadTask extends AsyncTask<GalDownloadParams, Integer, Integer> {
	private static final String TAG = "GalDownLoadTask";

	private static final int RESULT_FINISH = 0, RESULT_FAIL = 1, RESULT_CANCEL = 2;
	private static final int CONNECT_TIMEOUT = 30 * 1000;

	private static final Map<String, GalDownLoadTask> tasks = new HashMap<String, GalDownLoadTask>();

	private final Context mContext;
	private final GalDownLoadTaskListener listener;
	private GalDownloadParams params;
	private long total;
	private long startTime;

	public interface GalDownLoadTaskListener {
		void onLoadCancel(Context context, GalDownloadParams downloadParams);

		void onLoadProgress(Context context, GalDownloadParams downloadParams, int percent, long total, int speed);

		void onLoadFailed(Context context, GalDownloadParams downloadParams, int reason);

		void onLoadFinish(Context context, GalDownloadParams downloadParams);

		boolean onLoadFileExisting(Context context, GalDownloadParams downloadParams);
	}

	public GalDownLoadTask(Context context, GalDownLoadTaskListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	/**
	 * 取消下载
	 */
	public static void cancelDownload(String localPath) {
		synchronized (tasks) {
			GalDownLoadTask task = tasks.get(localPath);
			if (task != null) {
				// cancel(false) does not interrupt the thread. The read loop notices isCancelled
				// at the next chunk, and AsyncTask then calls onCancelled instead of
				// onPostExecute.
				task.cancel(false);
			}
		}
	}

	@Override
	protected Integer doInBackground(GalDownloadParams... p) {
		params = p[0];
		File file = new File(params.getLocalPath());
		// The listener may keep a file that is already there instead of loading it again.
		if (file.exists() && listener.onLoadFileExisting(mContext, params)) {
			return RESULT_FINISH;
		}
		// Registered only after the existing-file check, so a kept file never enters the map; the
		// finally below removes the entry on every later path.
		synchronized (tasks) {
			tasks.put(params.getLocalPath(), this);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) params.getDownLoadUrl().openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// Any 2xx status is accepted: 200 and 206 give 2, while 404 gives 4 and fails.
			if (conn.getResponseCode() / 100 != 2) {
				return RESULT_FAIL;
			}
			// -1 when the server sends no length; percent then stays 0 until the download ends.
			total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				startTime = System.currentTimeMillis();
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, read);
					done += read;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Published once per whole-percent change and never at 100, which only
					// onPostExecute reports. Example: with total 1,000,000 and full 8,192-byte
					// reads, the first read gives 0 and the tenth gives 8.
					if (percent != lastPercent && percent < 100) {
						lastPercent = percent;
						publishProgress(percent, (int) done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancelled stream still returns normally here, and AsyncTask routes the result to
			// onCancelled.
			return isCancelled() ? RESULT_CANCEL : RESULT_FINISH;
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + e);
			return RESULT_FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			synchronized (tasks) {
				tasks.remove(params.getLocalPath());
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Whole seconds elapsed, at least 1 so the first second never divides by zero. Example:
		// 3,000,000 bytes after 2.4 s gives 1,500,000 bytes per second.
		long seconds = Math.max(1, (System.currentTimeMillis() - startTime) / 1000);
		listener.onLoadProgress(mContext, params, values[0], total, (int) (values[1] / seconds));
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == RESULT_FINISH) {
			listener.onLoadProgress(mContext, params, 100, total, 0);
			listener.onLoadFinish(mContext, params);
		} else if (result == RESULT_FAIL) {
			// Deletes whatever is at the local path, including a partial file written by this
			// task.
			new File(params.getLocalPath()).delete();
			listener.onLoadFailed(mContext, params, result);
		}
	}

	@Override
	protected void onCancelled(Integer result) {
		new File(params.getLocalPath()).delete();
		listener.onLoadCancel(mContext, params);
	}
}
