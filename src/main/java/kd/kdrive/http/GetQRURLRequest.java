/*
 * Builds the GET URL for getQRURL on the KDRIVE_DOMAIN base from type, id, mtime and skey, all
 * passed as given, and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetQRURLRequest extends HttpRequestClient
{
	private static final String TAG = "GetQRURLRequest";

	public GetQRURLRequest(String token, String type, String id, String mtime,String skey)
	{
		super(GET);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getQRURL?token=" + token
				+ "&type=" + type + "&id=" + id + "&mtime=" + mtime + "&skey=" + skey;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
