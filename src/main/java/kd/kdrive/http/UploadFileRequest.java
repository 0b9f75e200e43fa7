/*
 * Builds a POST to the putFile path that uploads the file at the given path under newfile, along
 * with the token and the target folder id.
 */
package kd.kdrive.http;

import java.io.File;
import java.io.FileNotFoundException;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class UploadFileRequest extends HttpRequestClient {
	private static final String TAG = "UploadFileRequest";

	public UploadFileRequest(String token, String path, String folderId) {
		super(POST);
		// https://{domain}/putFile
		try {
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/putFile";

			File file = new File(path);

			mPostParams.put("token", token);
			// If adding the file throws, the folder id is never added.
			mPostParams.put("newfile", file);
			mPostParams.put("folder", folderId);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
