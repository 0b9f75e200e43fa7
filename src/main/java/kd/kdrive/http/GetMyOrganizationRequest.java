/*
 * Builds the GET URL for getMyOrganization on the KDRIVE_DOMAIN base from the token alone, and
 * logs it masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetMyOrganizationRequest extends HttpRequestClient
{
	private static final String TAG = "GetMyOrganizationRequest";

	public GetMyOrganizationRequest(String token)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getMyOrganization?token=" + token;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
