package kd.kdrive.http.httpbase;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;

/**
 * http请求客户端类,已被废弃
 * 
 * @deprecated
 */
@Deprecated
public class HttpRequestClient {
	/**
	 * One static client is shared by every instance, so all requests go through the same
	 * connection setup.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
	static {
		// The app sets no proxy and no client certificate; the proxy-authentication interceptor and
		// the default user-token handler read the connection from the context that all requests of
		// the client share, where another request may have left a released one.
		DefaultHttpClient client = (DefaultHttpClient) mHttpClient.getHttpClient();
		client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		client.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
	}
	private static final String LOG_TAG = "HttpRequestClient";
	/**
	 * 请求类型
	 */
	public static final int GET = 0, POST = 1;
	/**
	 * 请求类型
	 */
	public int mHttpType;
	/**
	 * get请求地址
	 */
	public String mRequestUrl;
	/**
	 * post请求中包含的
	 */
	public RequestParams mPostParams;


	/**
	 * 根据http类型初始化
	 * 
	 * @param type
	 */
	public HttpRequestClient(int type) {
		this.mHttpType = type;
		// Only POST gets params. For GET, mPostParams stays null.
		if (type == POST) {
			mPostParams = new RequestParams();
		}
	}

	/**
	 * mHttpType defaults to 0, which equals GET.
	 */
	public HttpRequestClient() {
		
	}
	/**
	 * http请求
	 */
	public void request(AsyncHttpResponseHandler handler) {
		// mRequestUrl must be set before calling.
		Log.e(LOG_TAG, mRequestUrl);
		switch (mHttpType) {
		case GET:
			mHttpClient.get(mRequestUrl, handler);
			break;
		case POST:
			mHttpClient.post(mRequestUrl, mPostParams, handler);
			break;
		// Any other type sends nothing, so the handler never gets a callback.
		default:
			break;
		}
	}

	public void loadRequest(BinaryHttpResponseHandler handler) {
		Log.e(LOG_TAG, mRequestUrl);
		switch (mHttpType) {
		case GET:
			Log.i(LOG_TAG, "执行Get方法");
			mHttpClient.get(mRequestUrl, handler);
			break;
		case POST:
			mHttpClient.post(mRequestUrl, mPostParams, handler);
			break;
		default:
			break;
		}

	}
}
