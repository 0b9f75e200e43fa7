/*
 * Pages through a group's list with getGroupList on the KDRIVE_DOMAIN base. The constructor only
 * stores token, gid and page size, so no URL exists until setCurrentPage has run; call it before
 * each send.
 */
package kd.kdrive.http;

import android.util.Log;

import kd.kdrive.config.Urls;
import kd.kdrive.http.httpbase.HttpRequestClient;

public class GetGroupsListRequest extends HttpRequestClient
{
	private static final String TAG = "GetGroupsListRequest";

	public int currentPage = 0;
	private String gid;
	private String token;
	private int start;
	private int limit;
	public boolean isReloading, isLoadingData;

	public GetGroupsListRequest(String token, String gid, int limit)
	{
		super(GET);
		this.token = token;
		this.gid = gid;
		this.limit = limit;
	}

	/**
	 * Callers set currentPage and isReloading first. Page 0 is treated as page 1, a reload also
	 * forces page 1, and start is the zero-based offset, e.g. page 3 with limit 20 gives start 40.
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
		mRequestUrl = Urls.KDRIVE_DOMAIN + "/getGroupList?token=" + token
				+ "&gid=" + gid + "&start=" + start + "&limit=" + limit;

		Log.i(TAG, mRequestUrl.replace("token=" + token, "token=***"));
	}

}
