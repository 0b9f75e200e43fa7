/*
 * Builds a POST to the scanURL path on KDRIVE_DOMAIN that sends the token and the surl value as
 * form parameters.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class ScanURLRequest extends HttpRequestClient {
	private static final String TAG = "ScanURLRequest";

	public ScanURLRequest(String token, String surl) {
		super(POST);
		// https://{domain}/scanURL
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/scanURL";

		mPostParams.put("token", token);
		mPostParams.put("surl", surl);
		Log.i(TAG, mRequestUrl);
	}

}
