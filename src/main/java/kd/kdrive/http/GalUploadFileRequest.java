/*
 * Prepares an upload to putFile on the KDRIVE_DOMAIN base, with token and folder in the query.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;

public class GalUploadFileRequest extends GalHttpRequestClient
{
	private static final String TAG = "GalUploadFileRequest";

	public GalUploadFileRequest(String token, String path, String folderId)
	{
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/putFile?token=" + token + "&folder"
				+ "=" + folderId;
		// Token and folder are also kept in fields inherited from GalHttpRequestClient, alongside
		// the URL.
		this.token = token;
		this.folder = folderId;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
