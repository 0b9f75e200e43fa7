/*
 * Builds a GET to the getAccessToken endpoint using the code taken from a callback URL.
 */
package kd.kdrive.http;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class ThirdLoginRequest extends HttpRequestClient {
	public ThirdLoginRequest(String url) {
		super(GET);
		System.out.println("执行get构造方法");
		String requestCode = getOauthCode(url);
		mRequestUrl = Urls.KDRequestDomain
				+ "/thirdpart/getAccessToken?code=" + requestCode;
	}

	// 取出回调地址中 "loginResult?code=" 之后的授权码
	private String getOauthCode(String url) {
		int start = url.indexOf("loginResult?code=");
		String codeUrl = url.substring(start);
		// 17 is the length of loginResult?code=, so a URL ending in loginResult?code=abc yields
		// abc; without that marker indexOf returns -1 and substring throws.
		String code = codeUrl.substring(17);
		return code;
	}
}
