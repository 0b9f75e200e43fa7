/*
 * Builds the GET URL for generateGroupInvitationCode on the KDRIVE_DOMAIN base for the group gid,
 * and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GenerateGroupInvitationCodeRequest extends HttpRequestClient
{
	private static final String TAG = "GenerateGroupInvitationCodeRequest";

	public GenerateGroupInvitationCodeRequest(String token, String gid)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/generateGroupInvitationCode?token="
				+ token + "&gid=" + gid;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
