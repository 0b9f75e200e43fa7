/*
 * Pages through getShareList on the KDRIVE_DOMAIN base for one uid. The constructor only stores
 * token, uid and page size, so setCurrentPage must run before each send to build the URL.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetShareListRequest extends HttpRequestClient
{
	private static final String TAG = "GetShareListRequest";

	public int currentPage = 0;
	private String uid;
	private String token;
	private int start;
	private int limit;
	public boolean isReloading, isLoadingData;

	public GetShareListRequest(String token, String uid, int limit)
	{
		super(GET);
		this.token = token;
		this.uid = uid;
		this.limit = limit;
	}

	/**
	 * Callers set currentPage and isReloading first. Page 0 or a reload both become page 1, and
	 * start = (page - 1) * limit, so page 2 with limit 15 gives start 15.
	 */
	public void setCurrentPage()
	{

		if (currentPage == 0)
		{
			currentPage = 1;
		}
		if (isReloading)
		{
			currentPage = 1;
		}
		start = (currentPage - 1) * limit;
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getShareList?token=" + token
				+ "&uid=" + uid + "&start=" + start + "&limit=" + limit;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
