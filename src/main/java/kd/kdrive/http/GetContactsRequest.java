/*
 * Builds the GET URL for contacts/getContacts on the KDRequestDomain base for one addrbook_id; the
 * class is marked deprecated.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

@Deprecated
public class GetContactsRequest extends HttpRequestClient
{
	private static final String TAG = "GetContactsRequest";

	public GetContactsRequest(String token,String addrbook_id)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/getContacts?token="+token+"&addrbook_id=" + addrbook_id;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
