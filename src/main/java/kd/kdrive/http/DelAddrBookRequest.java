/*
 * Builds the GET URL for contacts/delAddrBook on the KDRequestDomain base for one address book id,
 * and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class DelAddrBookRequest extends HttpRequestClient
{
	private static final String TAG = "DelAddrBookRequest";

	public DelAddrBookRequest(String token, String id)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/delAddrBook?token="
				+ token + "&id=" + id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
