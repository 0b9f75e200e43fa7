/*
 * Prepares a download through GalHttpRequestClient from baidu/getFile on the KDRequestDomain base,
 * given a remote path and a size.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;

public class DownloadBaiduFileRequest extends GalHttpRequestClient
{
	private static final String TAG = "DownloadBaiduFileRequest";

	public DownloadBaiduFileRequest(String token, String path, String size)
	{
		try
		{
			// The path is URL-encoded as UTF-8, so "/x y" is sent as "%2Fx+y"; size is appended as
			// given.
			mRequestUrl = Urls.KDRequestDomain + "/baidu/getFile?token="
					+ token + "&path=" + URLEncoder.encode(path, "UTF-8")
					+ "&size=" + size;

			Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
