/*
 * Builds the GET URL for getUserInfo on the KDRIVE_DOMAIN base from the token alone, and logs a
 * copy with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetUserInfoRequest extends HttpRequestClient
{
	private static final String TAG = "GetUserInfoRequest";

	public GetUserInfoRequest(String token)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getUserInfo?token=" + token;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
