/*
 * Pages through geteShareList on the KDRIVE_DOMAIN base for one tid. The constructor stores token,
 * tid and page size, and setCurrentPage turns them into the URL, so it must run before each send.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GeteShareListRequest extends HttpRequestClient
{
	private static final String TAG = "GetGroupsListRequest";

	public int currentPage = 0;
	private String tid = null;
	private String token;
	private int start;
	private int limit;
	public boolean isReloading, isLoadingData;

	public GeteShareListRequest(String token, String tid, int limit)
	{
		super(GET);
		this.token = token;
		this.tid = tid;
		this.limit = limit;
	}

	/**
	 * A tid set here takes effect only at the next setCurrentPage, which copies it into the URL.
	 */
	public void setTid(String tid)
	{
		this.tid = tid;
	}

	public String getTid()
	{
		return tid;
	}

	/**
	 * Page 0 or a reload becomes page 1, and start = (page - 1) * limit, so page 4 with limit 10
	 * gives start 30; log lines appear under the tag GetGroupsListRequest.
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
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/geteShareList?token=" + token
				+ "&tid=" + tid + "&start=" + start + "&limit=" + limit;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
