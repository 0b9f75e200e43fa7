/*
 * Builds the GET URL for getMyGroups on the KDRIVE_DOMAIN base for the given tid, and logs it with
 * the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetMyGroupsRequest extends HttpRequestClient
{
	private static final String TAG = "GetMyGroupsRequest";

	public GetMyGroupsRequest(String token, String tid)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getMyGroups?token=" + token
				+ "&tid=" + tid;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
