/*
 * Builds the GET URL for user/getInviteContent on the KDRequestDomain base from the token alone,
 * and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetInviteContentRequest extends HttpRequestClient
{
	private static final String TAG = "GetInviteContentRequest";

	public GetInviteContentRequest(String token)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/user/getInviteContent?token="+ token;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
