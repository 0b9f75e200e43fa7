/*
 * Wraps a complete download URL, used as given with no domain prefix or token, in a
 * GalHttpRequestClient.
 */
package kd.kdrive.http;

import kd.kdrive.http.galhttpbase.GalHttpRequestClient;

public class DownloadUpdateRequest extends GalHttpRequestClient
{
	private static final String TAG = "DownloadFileRequest";

	public DownloadUpdateRequest(String url)
	{
		mRequestUrl = url;
	}
}
