/*
 * Builds the GET URL for createGroup on the KDRIVE_DOMAIN base with the group's name, tid,
 * description and add_type.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class CreateGroRequest extends HttpRequestClient
{
	private static final String TAG = "CreateGroRequest";

	public CreateGroRequest(String token, String name, String tid,
			String description, String add_type)
	{
		super(GET);
		try
		{
			// Only name and description are URL-encoded as UTF-8, so free text such as "Team A" is
			// sent as "Team+A"; tid and add_type go in as given.
			String str_name = URLEncoder.encode(name, "UTF-8");
			String str_description = URLEncoder.encode(description, "UTF-8");
			mRequestUrl = Urls.KDRIVE_DOMAIN + "/createGroup?token=" + token
					+ "&name=" + str_name + "&tid=" + tid + "&description="
					+ str_description + "&add_type=" + add_type;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// The logged copy replaces the token with ***, while mRequestUrl keeps the real token for
		// the request.
		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
