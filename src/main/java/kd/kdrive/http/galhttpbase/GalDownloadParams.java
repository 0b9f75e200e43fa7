package kd.kdrive.http.galhttpbase;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * What one download (or upload) needs: the address, the local file, and for uploads the token
 * and target folder.
 */
public class GalDownloadParams {
	private final String url;
	private String localPath;
	private String token;
	private String folder;
	public int notify_id;

	/**
	 * 下载参数
	 */
	public GalDownloadParams(String url, String name, String localPath, Context context, int notifyId) {
		this.url = url;
		this.localPath = localPath;
		this.notify_id = notifyId;
	}

	/**
	 * 上传参数, filePath is the file to send
	 */
	public GalDownloadParams(String url, String token, String folder, String filePath, Context context) {
		this.url = url;
		this.token = token;
		this.folder = folder;
		this.localPath = filePath;
	}

	public URL getDownLoadUrl() {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getLocalPath() {
		return localPath;
	}

	/**
	 * The local file's path: where a download is saved, or what an upload sends.
	 */
	public String getFileName() {
		return localPath;
	}

	public String getToken() {
		return token;
	}

	public String getFolder() {
		return folder;
	}
}
