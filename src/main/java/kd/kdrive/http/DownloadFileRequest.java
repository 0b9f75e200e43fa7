/*
 * Prepares a file download through GalHttpRequestClient, choosing the endpoint by the type string.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.galhttpbase.GalHttpRequestClient;

public class DownloadFileRequest extends GalHttpRequestClient
{
	private static final String TAG = "DownloadFileRequest";

	public DownloadFileRequest(String token, String file_id, String mtime,
			String skey, String name, String size, String type)
	{
		try
		{

			// Type must not be null, since equals is called on it; "1" picks the organisation
			// endpoint org/getFile on the KDRequestDomain base.
			if (type.equals("1"))
			{
				mRequestUrl = Urls.KDRequestDomain + "/org/getFile?token="
						+ token + "&file_id=" + file_id + "&mtime=" + mtime
						+ "&skey=" + skey + "&name="
						+ URLEncoder.encode(name, "UTF-8") + "&size=" + size;
			} else if (type.equals("2"))
			{
				// Type "2" picks team/getFile on the same KDRequestDomain base, with the same
				// parameters as the organisation case.
				mRequestUrl = Urls.KDRequestDomain + "/team/getFile?token="
						+ token + "&file_id=" + file_id + "&mtime=" + mtime
						+ "&skey=" + skey + "&name="
						+ URLEncoder.encode(name, "UTF-8") + "&size=" + size;
			} else
			{
				// Any other type, for example "0", falls back to getFile on the KDRIVE_DOMAIN
				// base, where the id parameter is named fileid rather than file_id.
				mRequestUrl = Urls.KDRIVE_DOMAIN + "/getFile?token=" + token
						+ "&fileid=" + file_id + "&mtime=" + mtime + "&skey="
						+ skey + "&name=" + URLEncoder.encode(name, "UTF-8")
						+ "&size=" + size;
			}
			// Every branch URL-encodes only the name, so "r 1.doc" goes out as "r+1.doc".
			Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
