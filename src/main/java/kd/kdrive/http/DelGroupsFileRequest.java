/*
 * Builds the GET URL for team/delFile on the KDRequestDomain base, naming the group by gid and the
 * file by file_id, and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class DelGroupsFileRequest extends HttpRequestClient
{
	private static final String TAG = "DelGroupsFileRequest";

	public DelGroupsFileRequest(String token, String gid, String file_id)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/team/delFile?token=" + token
				+ "&gid=" + gid + "&file_id=" + file_id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
