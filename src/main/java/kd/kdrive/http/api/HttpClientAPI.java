package kd.kdrive.http.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.kdrive.config.Urls;
import kd.kdrive.config.UrlsE;
import kd.kdrive.http.httpbase.HttpHandler;
import kd.kdrive.http.httpbase.HttpRequestHandler;

/**
 * Static wrappers over one shared AsyncHttpClient. cancelRequest only reaches requests started
 * with that same Context.
 */
public class HttpClientAPI {
	private static final String TAG = "HttpClientAPI";
	/**
	 * One client for the process, so its settings and pending requests are shared by every caller.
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

	/**
	 * Only static methods, so no instances are made.
	 */
	private HttpClientAPI() {

	}

	/**
	 * 去掉查询参数，避免把token写入日志
	 * 
	 * @param url
	 *            请求地址
	 */
	private static String stripQuery(String url) {
		// Cuts at the first '?', so ".../getInfo?token=t&tid=5" becomes ".../getInfo"; a URL
		// without '?' comes back whole.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param handler
	 *            回调函数
	 */
	private static void requestGet(String url, UrlsE u,
			HttpHandler.HttpHandlerDelegate handler) {
		requestGet(null, url, u, handler);
	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param requestParams
	 *            请求参数
	 * @param handler
	 *            回调函数
	 */
	private static void requestPost(String url, RequestParams requestParams,
			UrlsE u, HttpHandler.HttpHandlerDelegate handler) {
		requestPost(null, url, requestParams, u, handler);
	}

	/**
	 * get请求
	 * 
	 * @param context
	 * @param url
	 * @param handler
	 */
	private static void requestGet(Context context, String url, UrlsE u,
			HttpHandler.HttpHandlerDelegate handler) {
		// Each request gets its own HttpHandler holding the delegate and the UrlsE tag passed in.
		mHttpClient.get(context, url, new HttpHandler(handler, u));
	}

	/**
	 * post请求
	 * 
	 * @param context
	 * @param url
	 * @param requestParams
	 * @param handler
	 */
	private static void requestPost(Context context, String url,
			RequestParams requestParams, UrlsE u,
			HttpHandler.HttpHandlerDelegate handler) {
		mHttpClient.post(context, url, requestParams, new HttpHandler(handler,
				u));
	}

	/**
	 * get请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param url
	 *            请求地址
	 */
	private static void requestGet(AsyncHttpResponseHandler handler, String url) {
		// This overload takes a ready response handler, so no UrlsE tag is attached.
		mHttpClient.get(url, handler);
	}

	/**
	 * post请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param url
	 *            请求地址
	 * @param requestParams
	 *            请求参数
	 */
	private static void requestPost(AsyncHttpResponseHandler handler,
			String url, RequestParams requestParams) {
		mHttpClient.post(url, requestParams, handler);
	}

	/**
	 * 取消网络请求
	 * 
	 * @param context
	 *            上下文
	 */
	public static void cancelRequest(Context context) {
		// true lets running requests be interrupted, not only queued ones.
		mHttpClient.cancelRequests(context, true);
	}

	/************* 对外方法API优美的分割线 *******************/

	/************* 开发者提供具体接口为网络请求参数以及回调函数 *******************/

	/**
	 * Http Client GET请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param token
	 *            token
	 */
	public static void httpGet(HttpRequestHandler handler, String token) {
		String url = Urls.KDRIVE_DOMAIN + "/addShare?token=" + token;
		requestGet(handler, url);
	}

	/**
	 * Http Client POST请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param token
	 *            token
	 */
	public static void httpPost(HttpRequestHandler handler, String token) {
		String url = Urls.KDRIVE_DOMAIN + "/addShare";

		// The token goes as a form field, so the URL carries no query.
		RequestParams mPostParams = new RequestParams();
		mPostParams.put("token", token);

		requestPost(handler, url, mPostParams);
	}

	/**
	 * 登录请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param email
	 *            邮箱
	 * @param password
	 *            密码
	 */
	public static void loginRequest(HttpRequestHandler handler, String email,
			String password) {
		// Login posts to KDRequestDomain; registration below uses KDRIVE_DOMAIN. The email is sent
		// under the key username.
		String url = Urls.KDRequestDomain + "/auth/clientLogin";

		RequestParams mPostParams = new RequestParams();
		mPostParams.put("username", email);
		mPostParams.put("password", password);

		requestPost(handler, url, mPostParams);

	}

	/**
	 * 注册账号请求
	 * 
	 * @param handler
	 *            回调函数
	 * @param nickname
	 *            昵称
	 * @param email
	 *            邮箱
	 * @param password
	 *            密码
	 */
	public static void registerRequest(HttpRequestHandler handler,
			String nickname, String email, String password) {
		String url = Urls.KDRIVE_DOMAIN + "/regUser";

		RequestParams mPostParams = new RequestParams();
		mPostParams.put("username", email);
		mPostParams.put("password", password);
		mPostParams.put("nickname", nickname);

		requestPost(handler, url, mPostParams);

	}

	/**
	 * Lists members of group gid, one page at a time.
	 */
	public static void getGroupUserRequest(HttpRequestHandler handler,
			String token, String gid, int start, int limit) {
		// Query values are concatenated without encoding, so callers pass URL-safe strings. start
		// and limit print as decimals, e.g. start=0&limit=20.
		String url = Urls.KDRIVE_DOMAIN + "/getGroupUsers?token=" + token
				+ "&gid=" + gid + "&start=" + start + "&limit=" + limit;
		// Only the path is logged, since the query holds the token.
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 获取群组信息
	 * 
	 * @param handler
	 * @param token
	 * @param gid
	 */
	public static void getGroupInfoRequest(HttpRequestHandler handler,
			String token, String gid) {
		String url = Urls.KDRequestDomain + "/team/getInfo?token=" + token
				+ "&gid=" + gid;
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 修改群组信息
	 * 
	 * @param handler
	 * @param token
	 * @param gid
	 * @param name
	 * @param description
	 * @param add_type
	 * @param avatar
	 */
	public static void updateGroupInfoRequest(HttpRequestHandler handler,
			String token, String gid, String name, String description,
			String add_type, String avatar) {
		String url = Urls.KDRequestDomain + "/team/update";
		RequestParams mPostParams = new RequestParams();
		mPostParams.put("token", token);
		mPostParams.put("gid", gid);
		mPostParams.put("name", name);
		mPostParams.put("description", description);
		mPostParams.put("add_type", add_type);
		// avatar is optional: with null no avatar field is sent. A missing file only prints a
		// trace, and the update still goes out without it.
		if (avatar != null) {
			try {
				File file = new File(avatar);
				mPostParams.put("avatar", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// This URL has no query, so it is logged whole.
		Log.i(TAG, url);
		requestPost(handler, url, mPostParams);
	}

	/**
	 * 设置管理员
	 * 
	 * @param handler
	 * @param token
	 * @param gid
	 * @param op
	 * @param admin
	 */
	public static void setAdminRequest(HttpRequestHandler handler,
			String token, String gid, String op, String admin) {
		String url = Urls.KDRequestDomain + "/team/setAdmin?" + "token="
				+ token + "&gid=" + gid + "&op=" + op + "&admin=" + admin;
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 踢人、加人、退出群组
	 * 
	 * @param handler
	 * @param token
	 * @param gid
	 * @param op
	 * @param uid
	 */
	public static void setUserRequest(HttpRequestHandler handler,
			String token, String gid, String op, String uid) {
		// One endpoint covers kick, add and leave; op picks which and uid names the member.
		String url = Urls.KDRequestDomain + "/team/setUser?" + "token=" + token
				+ "&gid=" + gid + "&op=" + op + "&uid=" + uid;
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 显示人员信息
	 * 
	 * @param handler
	 * @param token
	 * @param uid
	 */
	public static void getUserInfoRequest(HttpRequestHandler handler,
			String token, String uid) {
		String url = Urls.KDRequestDomain + "/user/getInfo?token=" + token
				+ "&uid=" + uid;
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 获取组织文件列表
	 * 
	 * @param handler
	 * @param token
	 * @param tid
	 * @param start
	 * @param limit
	 */
	public static void getOrganizeFileRequest(HttpRequestHandler handler,
			String token, String tid, String start, String limit) {
		// start and limit are Strings here, unlike the int pages elsewhere, and are appended as
		// given.
		String url = Urls.KDRequestDomain + "/geteShareList?token=" + token
				+ "&tid=" + tid + "&start=" + start + "&limit=" + limit;
		Log.i(TAG, stripQuery(url));
		requestGet(handler, url);
	}

	/**
	 * 获取组织列表请求
	 * 
	 * @param h
	 * @param token
	 * @param uid
	 * @param start
	 * @param limit
	 */
	public static void getShareListRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String uid, int start, int limit) {
		// From here on, responses reach the delegate through HttpHandler with a UrlsE tag naming
		// the endpoint.
		String url = Urls.KDRIVE_DOMAIN + "/getShareList?token=" + token
				+ "&uid=" + uid + "&start=" + start + "&limit=" + limit;
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.GET_SHARE_LIST, h);
	}

	/**
	 * 删除组织
	 * 
	 * @param h
	 * @param token
	 * @param share_id
	 */
	public static void delShareRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String share_id) {
		String url = Urls.KDRIVE_DOMAIN + "/delShare?token=" + token
				+ "&share_id=" + share_id;
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.DEL_SHARE, h);
	}

	/**
	 * 新建组织
	 * 
	 * @param h
	 * @param token
	 * @param name
	 */
	public static void createOrganizeRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String name) {
		String url = "";
		try {
			// The name is sent twice, as name and sname, both UTF-8 encoded; "A B" becomes "A+B".
			url = Urls.KDRequestDomain + "/org/create?token=" + token
					+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&sname="
					+ URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestGet(url, UrlsE.CREATE_ORGANIZE, h);
	}

	/**
	 * 获取组织信息
	 * 
	 * @param h
	 * @param token
	 * @param tid
	 */
	public static void getOrganizeInfoRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String tid) {
		String url = Urls.KDRequestDomain + "/org/getInfo?token=" + token
				+ "&tid=" + tid;
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.GET_ORGANIZE_INFO, h);
	}

	/**
	 * 获取组织信息
	 * 
	 * @param context
	 * @param h
	 * @param token
	 * @param tid
	 */
	public static void getOrganizeInfoRequest(Context context,
			HttpHandler.HttpHandlerDelegate h, String token, String tid) {
		// Same as the overload above, but tied to context, so cancelRequest(context) can cancel
		// it.
		String url = Urls.KDRequestDomain + "/org/getInfo?token=" + token
				+ "&tid=" + tid;
		Log.i(TAG, stripQuery(url));
		requestGet(context, url, UrlsE.GET_ORGANIZE_INFO, h);
	}

	/**
	 * 修改组织信息
	 * 
	 * @param h
	 * @param token
	 * @param tid
	 * @param name
	 * @param description
	 * @param add_type
	 * @param avatar
	 */
	public static void updateOrganizeInfoRequest(
			HttpHandler.HttpHandlerDelegate h, String token, String tid,
			String name, String description, String add_type, String avatar) {
		String url = Urls.KDRequestDomain + "/org/update";
		RequestParams mPostParams = new RequestParams();
		mPostParams.put("token", token);
		mPostParams.put("tid", tid);
		// The organization name goes under cname, unlike name in the team update.
		mPostParams.put("cname", name);
		mPostParams.put("description", description);
		mPostParams.put("add_type", add_type);

		// Same optional-avatar rule as updateGroupInfoRequest.
		if (avatar != null) {
			try {
				File file = new File(avatar);
				mPostParams.put("avatar", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, url);
		requestPost(url, mPostParams, UrlsE.UPDATE_ORGANIZE_INFO, h);
	}

	/**
	 * 获取组织用户列表
	 * 
	 * @param h
	 * @param token
	 * @param tid
	 * @param start
	 * @param limit
	 */
	public static void getOrganizeUsersRequest(
			HttpHandler.HttpHandlerDelegate h, String token, String tid,
			int start, int limit) {
		// Uses KDRIVE_DOMAIN, while the other org calls use KDRequestDomain.
		String url = Urls.KDRIVE_DOMAIN + "/getOrgUsers?token=" + token
				+ "&tid=" + tid + "&start=" + start + "&limit=" + limit;
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.GET_ORGANIZE_USERS, h);
	}

	/**
	 * 获取联系人信息列表
	 * 
	 * @param h
	 * @param token
	 * @param addrbook_id
	 */
	public static void getContactsRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String addrbook_id) {
		String url = Urls.KDRequestDomain + "/contacts/getContacts?token="
				+ token + "&addrbook_id=" + addrbook_id;
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.GET_CONTACTS, h);
	}

	/**
	 * 邀请到团队
	 * 
	 * @param h
	 * @param token
	 * @param gid
	 * @param email
	 */
	public static void inviteToTeamRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String gid, String email) {
		// gid picks the team; inviteToOrgRequest below is the same call keyed by tid on
		// /org/invite.
		String url = Urls.KDRequestDomain + "/team/invite?" + "token=" + token
				+ "&gid=" + gid + "&email=" + Uri.encode(email);
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.INVITE_TO_GROUP, h);
	}

	/**
	 * 邀请到组织
	 * 
	 * @param h
	 * @param token
	 * @param tid
	 * @param email
	 */
	public static void inviteToOrgRequest(HttpHandler.HttpHandlerDelegate h,
			String token, String tid, String email) {
		String url = Urls.KDRequestDomain + "/org/invite?" + "token=" + token
				+ "&tid=" + tid + "&email=" + Uri.encode(email);
		Log.i(TAG, stripQuery(url));
		requestGet(url, UrlsE.INVITE_TO_ORGANIZE, h);
	}

}
