/*
 * Builds a fixed GET URL for system/checkVersion on the KDRequestDomain base with app_id 1; no
 * token is involved, so the full URL is logged.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class CheckVersionRequest extends HttpRequestClient
{
	private static final String TAG = "CheckVersionRequest";

	public CheckVersionRequest()
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/system/checkVersion?app_id=1";

		Log.i(TAG, mRequestUrl);
	}

}
