/*
 * Builds a GET that renames an item inside a folder, with every value carried in the query string.
 */
package kd.kdrive.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class ReNameRequest extends HttpRequestClient {
	private static final String TAG = "ReNameRequest";
	
	public ReNameRequest(String token, String folder, String from_name,String to_name){
		super(GET);
		
		//https://{domain}/rename?token={token}&folder={folderID}&from={from_name}&to={to_name}
		
		try {
			// Only the old and new names are URL-encoded, so a name such as "my file" is sent as
			// my+file; token and folder go in unchanged.
			mRequestUrl = Urls.KDRIVE_DOMAIN+"/rename" +
					"?token="+token+
					"&folder="+folder+
					"&from="+URLEncoder.encode(from_name, "UTF-8")+
					"&to="+URLEncoder.encode(to_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG,Urls.KDRIVE_DOMAIN+"/rename");
	}
}
