/*
 * Builds the GET URL for contacts/getAddrBooks on the KDRequestDomain base from the token alone,
 * and logs it masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetAddrBooksRequest extends HttpRequestClient
{
	private static final String TAG = "GetAddrBooksRequest";

	public GetAddrBooksRequest(String token)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/getAddrBooks?token="+token;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
