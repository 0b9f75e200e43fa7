/*
 * Uploads one local file to the server's putFile endpoint on a background thread and reports
 * start, percent progress, result, failure or cancellation to an OnUploadHttpRequestListener.
 * doInBackground registers the task in the static runningMap, posts a CustomMultipartEntity whose
 * byte counts become a percentage of the entity length, and adds the local path and mtime to the
 * response's "file" object. onPostExecute routes on the response's "code". cancelUpload flags the
 * task and its entity so the write aborts and onCancelled runs instead. The listener must be set
 * before execute(), since onPreExecute calls it without a null check.
 */
package kd.kdrive.http.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

import kd.kdrive.config.Urls;
import kd.kdrive.enity.UploadInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPostTask extends AsyncTask<String, UploadInfo, String> {
	private static final String TAG = "UploadPostTask";
	private ProgressDialog pd;
	private long totalSize;
	private String filePath;
	private String path = null;
	/**
	 * Keyed by local file path, so a second task for the same path replaces the first. Entries are
	 * removed when the task ends, in onPostExecute or onCancelled.
	 */
	private static HashMap<String, UploadPostTask> runningMap = new HashMap<String, UploadPostTask>();
	boolean isCancel = false;
	private CustomMultipartEntity multipartContent;
	private String folder_id;
	private Context context;
	private String token;
	private String mTime;
	private static HttpClient httpClient;

	/**
	 * 上传回调
	 * 
	 */

	private OnUploadHttpRequestListener onUploadHttpRequestListener;

	public UploadPostTask(Context context, String filePath, String token,
			String mTime, String folder_id) {
		super();
		this.context = context;
		this.filePath = filePath;
		this.token = token;
		this.mTime = mTime;
		this.folder_id = folder_id;
	}

	public interface OnUploadHttpRequestListener {
		/**
		 * 开始执行UPlaodTask调用
		 * 
		 * @param path
		 */
		void onUploadHttpRequestStart(final String path);

		/**
		 * 上传完成
		 * 
		 * @param resultJson
		 */
		void onUploadHttpRequestFinish(JSONObject resultJson);

		/**
		 * 上传失败
		 * 
		 */
		void onUploadHttpRequestFail(String path);

		/**
		 * 上传中
		 */
		void onUploadHttpRequestProgress(UploadInfo info);

		/**
		 * 任务被取消
		 * 
		 * @param path
		 */
		void onCancel(String path);
	}

	public void setUploadHttpReuqestListener(
			OnUploadHttpRequestListener onUploadHttpRequestListener) {
		this.onUploadHttpRequestListener = onUploadHttpRequestListener;
	}

	@Override
	protected void onPreExecute() {
		onUploadHttpRequestListener.onUploadHttpRequestStart(filePath);
	}

	@Override
	protected String doInBackground(final String... params) {
		String serverResponse = null;
		httpClient = getHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String url = Urls.KDRIVE_DOMAIN + "/putFile?" + "token=" + token
				+ "&folder=" + folder_id;
		HttpPost httpPost = new HttpPost(url);
		// Registration happens only when the background work starts, so isUploadingFile returns
		// false for a task that is still queued.
		runningMap.put(filePath, this);
		multipartContent = new CustomMultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"),
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long transferredSize, float velocity) {
						UploadInfo info = new UploadInfo();

						// This is a percent of the whole entity length, multipart headers
						// included; for example, 512000 of 1024000 bytes gives 50.0. totalSize is
						// set below before the request runs, so it is known by the first timer
						// tick.
						info.setCompleteSize(transferredSize / (float) totalSize
								* (float) 100);
						info.setVelocity(velocity);
						info.setPath(filePath);
						publishProgress(info);
					}
				});
		try {
			File sourceFile = new File(filePath);
			multipartContent.addPart("newfile", new FileBody(sourceFile));
			totalSize = multipartContent.getContentLength();
			multipartContent.setTotal(totalSize);
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// Any failure, including the IOException thrown on cancel, stops the timer and yields
			// null, which onPostExecute reports as a failure unless the task was cancelled.
			this.multipartContent.cancelTimerRun();
			return null;
		}
		// 取消计时
		this.multipartContent.cancelTimerRun();
		String result = null;
		if (serverResponse != null) {
			try {
				JSONObject json = new JSONObject(serverResponse);
				// A response without a "file" object throws here and leaves result null, so it is
				// reported as a failure whatever its code.
				JSONObject fileJson = json.getJSONObject("file");
				fileJson.put("path", filePath);
				fileJson.put("mtime", mTime);
				json.put("file", fileJson);
				result = String.valueOf(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	protected void onProgressUpdate(final UploadInfo... progress) {
		onUploadHttpRequestListener.onUploadHttpRequestProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "result-->" + result);
		// Removed before any callback, so isUploadingFile already returns false while the listener
		// runs.
		runningMap.remove(filePath);
		if (result != null) {
			try {
				JSONObject jsonjson = new JSONObject(result);
				String code = jsonjson.getString("code");
				// A missing "code" throws and is reported as a failure.
				if (!code.equals("0")) {
					onUploadHttpRequestListener.onUploadHttpRequestFail(filePath);
				} else {
					if (onUploadHttpRequestListener != null) {
						onUploadHttpRequestListener.onUploadHttpRequestFinish(jsonjson);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onUploadHttpRequestListener.onUploadHttpRequestFail(filePath);
			}
		} else {
			onUploadHttpRequestListener.onUploadHttpRequestFail(filePath);
		}

	}

	/**
	 * Each call creates a new DefaultHttpClient, so every upload has its own client.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		return httpClient;

	}

	/**
	 * 查看该路径是否在上传队列中
	 * 
	 * @return
	 */
	public static boolean isUploadingFile(String filePath) {
		return runningMap.containsKey(filePath);
	}

	/**
	 * 根据路径取消当前任务
	 * 
	 * @param filePath
	 */
	public static void cancelUpload(String filePath) {
		// Paths that are not registered are ignored. cancel(true) may interrupt the running
		// thread, and the entity's flag makes its next chunk write throw, which ends the post.
		if (isUploadingFile(filePath)) {
			Log.i(TAG, "点击oncancel -->" + filePath);
			runningMap.get(filePath).isCancel = true;
			runningMap.get(filePath).cancel(true);
			runningMap.get(filePath).multipartContent.isCancel = true;
		}
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "oncancel");
		// A cancelled task leaves runningMap here, as a finished one does in onPostExecute.
		onUploadHttpRequestListener.onCancel(filePath);
		if (runningMap != null) {
			runningMap.remove(filePath);
		}
	}

}
