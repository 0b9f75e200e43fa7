/*
 * Builds the GET URL for org/create on the KDRequestDomain base from a token and an organisation
 * name.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class CreateOrgRequest extends HttpRequestClient
{
	private static final String TAG = "CreateOrgRequest";

	public CreateOrgRequest(String token, String name)
	{
		super(GET);
		try
		{
			// The name is URL-encoded as UTF-8 once, so "My Org" becomes "My+Org", and that same
			// encoded value fills both the name and sname parameters.
			String str_name = URLEncoder.encode(name, "UTF-8");
			mRequestUrl = Urls.KDRequestDomain + "/org/create?token=" + token
					+ "&name=" + str_name + "&sname=" + str_name;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
