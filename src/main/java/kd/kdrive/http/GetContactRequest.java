/*
 * Builds the GET URL for contacts/getContact on the KDRequestDomain base for one contact id, and
 * logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetContactRequest extends HttpRequestClient
{
	private static final String TAG = "GetContactRequest";

	public GetContactRequest(String token,String id)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/getContact?token="+token+"&id=" + id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
