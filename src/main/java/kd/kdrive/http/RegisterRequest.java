/*
 * Builds a POST to the regUser path on KDRIVE_DOMAIN, sending email, password and nickname as form
 * parameters and printing the URL to standard output.
 */
package kd.kdrive.http;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class RegisterRequest extends HttpRequestClient {

    public RegisterRequest(String nickname,String email, String password) {
    	super(POST);
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/regUser";
		System.out.println("requestUrl-->"+mRequestUrl);
		mPostParams.put("email", email);
		mPostParams.put("password", password);
		mPostParams.put("nickname", nickname);
    }
}
