/*
 * Builds a POST to the client login endpoint, sending the email under the key username plus the
 * password as form parameters; only the URL is logged.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class LoginRequest extends HttpRequestClient{
	private static final String TAG = "LoginRequest";
	
    public LoginRequest(String email, String password) {
    	super(POST);
		mRequestUrl = Urls.KDRequestDomain + "/auth/clientLogin";
		
		mPostParams.put("username", email);
		mPostParams.put("password", password);
		
		Log.i(TAG,mRequestUrl);
    }
}
