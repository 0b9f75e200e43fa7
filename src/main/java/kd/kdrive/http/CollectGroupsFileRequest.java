/*
 * Builds the GET URL for team/collectFile on the KDRequestDomain base, sending skey and the id
 * argument as file_id, and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class CollectGroupsFileRequest extends HttpRequestClient
{
	private static final String TAG = "CollectGroupsFileRequest";

	public CollectGroupsFileRequest(String token, String id, String skey)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/team/collectFile?token=" + token
				+ "&skey=" + skey + "&file_id=" + id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
