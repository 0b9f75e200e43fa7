/*
 * Builds the GET URL for delShare on the KDRIVE_DOMAIN base for one share_id, and logs it with the
 * token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class DelShareRequest extends HttpRequestClient
{
	private static final String TAG = "DelShareRequest";

	public DelShareRequest(String token, String share_id)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/delShare?token=" + token
				+ "&share_id=" + share_id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
