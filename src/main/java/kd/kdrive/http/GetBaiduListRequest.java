/*
 * Builds the GET URL for baidu/getList on the KDRequestDomain base.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetBaiduListRequest extends HttpRequestClient
{
	private static final String TAG = "GetBaiduListRequest";

	public GetBaiduListRequest(String token, String path)
	{
		super(GET);
		// With a null path the path parameter is left out; otherwise the path is appended as
		// given, without encoding.
		if (path == null)
		{
			mRequestUrl = Urls.KDRequestDomain + "/baidu/getList?token="+token;
		} else
		{
			mRequestUrl = Urls.KDRequestDomain + "/baidu/getList?token="+token+"&path=" + path;
		}

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
