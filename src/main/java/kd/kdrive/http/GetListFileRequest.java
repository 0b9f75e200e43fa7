/*
 * Builds the GET URL for getList on the KDRIVE_DOMAIN base, passing folder and type as given, and
 * logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetListFileRequest extends HttpRequestClient
{
	private static final String TAG = "GetListFileRequest";

	public GetListFileRequest(String token, String folder, String type)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getList?token=" + token
				+ "&folder=" + folder + "&type=" + type;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
