/*
 * Loads an organization's details and one page of its members. getOrganizeInfoRequest, which also
 * passes the context, and getOrganizeUsers send requests with this model as the handler; on
 * success the org object or users array is parsed with Gson and replaces the matching field, after
 * which the delegate is told if one is set. isAdmin is only a flag set and read by callers.
 */
package kd.kdrive.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.GroupUserEnity;
import kd.kdrive.enity.OrganizeInfoEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织信息
 */

public class OrganizeInfoModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {

    private static final String TAG = "OrganizeInfoModel";
    /**
     * Both fields start as empty objects rather than null, so the getters return non-null values
     * before any response.
     */
    private OrganizeInfoEnity organizeInfoEnity = new OrganizeInfoEnity();
    private ArrayList<GroupUserEnity> organizeUserList = new ArrayList<GroupUserEnity>();
    private Boolean isAdmin = false;
    private Context context;

    public OrganizeInfoModel(Context context, HttpDataDelegate httpDataDelegate) {
        this.httpDataDelegate = httpDataDelegate;
        this.context = context;
    }

    /**
     * 设置是否是管理员
     *
     * @param isAdmin true:是管理员
     */
    public void setAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Boolean getIsAdmin() {
        return this.isAdmin;
    }

    /**
     * 获取组织用户列表请求
     *
     * @param token     TOKEN
     * @param tid       组织ID
     * @param offset    查询初始位置
     * @param limit     查询数据量
     */
    public void getOrganizeUsers(String token, String tid, int offset, int limit) {
        // offset and limit pick the page; each response replaces the whole list, so pages do not
        // accumulate.
        HttpClientAPI.getOrganizeUsersRequest(this, token, tid, offset, limit);
    }

    /**
     * 获取组织信息请求
     *
     * @param token TOKEN
     * @param tid   组织ID
     */
    public void getOrganizeInfoRequest(String token, String tid) {
        HttpClientAPI.getOrganizeInfoRequest(context, this, token, tid);
    }

    /**
     * 获取公司信息（公司名称描述等等）
     *
     * @return 公司信息
     */
    public OrganizeInfoEnity getOrganizeInfo() {
        return organizeInfoEnity;
    }

    /**
     * 获取公司成员列表
     *
     * @return 成员列表
     */
    public ArrayList<GroupUserEnity> getOrganizeUserList() {
        return organizeUserList;
    }

    /**
     * 设置组织信息列表
     *
     * @param content
     */
    private void setOrganizeInfoList(JSONObject content) {
        String str_organizeInfoList = null;
        try {
            str_organizeInfoList = content.getString("org");
            Gson gson = new Gson();
            // A response without org throws here and keeps the previous entity.
            organizeInfoEnity = gson.fromJson(str_organizeInfoList, OrganizeInfoEnity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置组织用户列表
     *
     * @param content
     */
    private void setOrganizeUsersList(JSONObject content) {
        String str_organizeUserList = null;
        try {
            str_organizeUserList = content.getString("users");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<GroupUserEnity>>() {
            }.getType();
            // Replaces the list object, so references taken earlier from getOrganizeUserList keep
            // the old page.
            organizeUserList = gson.fromJson(str_organizeUserList, listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType) {
            case GET_ORGANIZE_INFO:
                setOrganizeInfoList(content);
                break;
            case GET_ORGANIZE_USERS:
                setOrganizeUsersList(content);
                break;
            default:
                break;
        }
        Log.i(TAG, "回调" + httpDataDelegate + urlType);
        // Success skips a null delegate; the failure path has no such check and calls it directly.
        if (httpDataDelegate != null) {
            httpDataDelegate.doFinishRequest(urlType);
        }
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType) {
            default:
                break;
        }
        // Every failure, of any type, reaches the delegate unchanged.
        httpDataDelegate.doFailRequest(urlType, info);
    }
}
