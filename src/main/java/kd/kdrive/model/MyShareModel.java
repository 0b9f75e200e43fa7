/*
 * Pages through the user's shared files and deletes shares. getShareListRequest asks for a window
 * given by start and limit; on GET_SHARE_LIST success the list is cleared first if the caller
 * marked a refresh, then the page is appended and the refresh flag reset, all under a lock, before
 * the delegate is told. fileAllCount holds the response's count. isLoading is only set and read by
 * callers.
 */
package kd.kdrive.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.MyShareFileEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享
 */
public class MyShareModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {
    /**
     * Static, so every instance shares it and success handling is serialized across all
     * MyShareModel objects.
     */
    static final Object LOCK = new Object();
    private static final String TAG = "MyShareModel";
    private ArrayList<MyShareFileEnity> myShareList = new ArrayList<MyShareFileEnity>();
    private Boolean isRefreshing = false;
    private Boolean isLoading = false;
    private int fileAllCount;

    public MyShareModel(HttpDataDelegate httpDataDelegate) {
        this.httpDataDelegate = httpDataDelegate;
    }

    /**
     * 获取分享列表请求
     *
     * @param token TOKEN
     * @param uid   用户id
     * @param start 查询初始位置
     * @param limit 查询数据量
     */
    public void getShareListRequest(String token, String uid, int start, int limit) {
        HttpClientAPI.getShareListRequest(this, token, uid, start, limit);
    }

    /**
     * 删除分享文件
     *
     * @param token    TOKEN
     * @param share_id 分享id
     */
    public void delShareFileRequest(String token, String share_id) {
        HttpClientAPI.delShareRequest(this, token, share_id);
    }

    public int getFileAllCount() {
        return fileAllCount;
    }

    public void clearList() {
        myShareList.clear();
    }

    /**
     * 获取我的分享集合
     *
     * @return 分享集合
     */
    public ArrayList<MyShareFileEnity> getShareList() {
        return myShareList;
    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        synchronized (LOCK) {
            switch (urlType) {
                case GET_SHARE_LIST:
                    // Refresh replaces, paging appends: with 20 items loaded and isRefreshing
                    // true, a 10-item page leaves 10; with it false the list grows to 30.
                    if (getIsRefreshing()) {
                        getShareList().clear();
                    }
                    setMyShareList(content);
                    // Reset on every list success, so the caller must set it again before each
                    // refresh request.
                    setRefreshing(false);
                    break;
                default:
                    break;
            }
            httpDataDelegate.doFinishRequest(urlType);
        }
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType) {
            case GET_SHARE_LIST:
                Log.i(TAG, "Fail");
                break;
            default:
                break;
        }

        // Failures leave the list and flags untouched, so isRefreshing stays true after a failed
        // refresh.
        httpDataDelegate.doFailRequest(urlType, info);

    }

    /**
     * 设置我的分享列表
     *
     * @param content
     */
    private void setMyShareList(JSONObject content) {
        String str_MyShareFileList = null;
        try {

            // Read before filelist, so a response without count stops parsing and nothing is
            // appended.
            fileAllCount = content.getInt("count");

            str_MyShareFileList = content.getString("filelist");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<MyShareFileEnity>>() {
            }.getType();
            ArrayList<MyShareFileEnity> myShareContainerList = gson.fromJson(str_MyShareFileList, listType);
            // When Gson yields null, nothing is added.
            if (myShareContainerList != null) {
                myShareList.addAll(myShareContainerList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRefreshing(Boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    public void setLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }

    public Boolean getIsRefreshing() {
        return isRefreshing;
    }

    public Boolean getIsLoading() {
        return isLoading;
    }

}
