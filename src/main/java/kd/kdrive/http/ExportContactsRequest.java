/*
 * Builds the GET URL for contacts/exportContacts on the KDRequestDomain base, passing ids through
 * as one string, and logs it with the token masked.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class ExportContactsRequest extends HttpRequestClient
{
	private static final String TAG = "ExportContactsRequest";

	public ExportContactsRequest(String token, String ids)
	{
		super(GET);
		mRequestUrl = Urls.KDRequestDomain + "/contacts/exportContacts?token="
				+ token + "&ids=" + ids;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
