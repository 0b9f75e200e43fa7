/*
 * Renames an organization or changes its description through one update request, passing null for
 * the fields not being changed. On UPDATE_ORGANIZE_INFO success the response's org object replaces
 * organizeInfoEnity and its name is written to SettingUtil, then the delegate is told. The getters
 * return null until an update response has been parsed.
 */
package kd.kdrive.model;

import android.util.Log;

import com.google.gson.Gson;

import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.OrganizeInfoEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpHandler;
import kd.kdrive.preference.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizeEditModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {

    private static final String TAG = "OrganizeEditModel";
    OrganizeInfoEnity organizeInfoEnity;

    public OrganizeEditModel(HttpDataDelegate httpDataDelegate) {
        this.httpDataDelegate = httpDataDelegate;
    }

    public OrganizeInfoEnity getOrganizeInfoEnity() {
        return organizeInfoEnity;
    }

    public void updateOrganizeNameRequest(String token, String tid,
                                          String cname) {
        // Only cname is set; the description and both trailing arguments are null.
        HttpClientAPI.updateOrganizeInfoRequest(this, token, tid, cname, null,
                null, null);
    }

    /**
     * 获取公司名称
     *
     * @return CompanyName 公司名称
     */
    public String getOrganizeName() {

        if (organizeInfoEnity == null) {
            return null;
        } else {
            return organizeInfoEnity.getCname();
        }
    }

    /**
     * 获取公司描述
     *
     * @return Describete 公司描述
     */
    public String getOrganizeAbout() {
        if (organizeInfoEnity == null) {
            return null;
        } else {
            return organizeInfoEnity.getDescription();
        }
    }

    public void updateOrganizeAboutRequest(String token, String tid,
                                           String describete) {
        // Only the description is set; the name and both trailing arguments are null.
        HttpClientAPI.updateOrganizeInfoRequest(this, token, tid, null,
                describete, null, null);
    }

    /**
     * 获取组织ID
     *
     * @return
     */
    private String getTid() {
        if (organizeInfoEnity == null) {
            return null;
        } else {
            return organizeInfoEnity.getTid();
        }
    }

    /**
     * 设置组织信息列表
     *
     * @param content
     */
    private void setOrganizeInfoList(JSONObject content) {
        Log.i(TAG, "content-->" + content);
        String str_organizeInfoList = null;
        try {
            // A response without org throws here and keeps the previous entity.
            str_organizeInfoList = content.getString("org");
            Gson gson = new Gson();
            organizeInfoEnity = gson.fromJson(str_organizeInfoList,
                    OrganizeInfoEnity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType) {
            case UPDATE_ORGANIZE_INFO:
                setOrganizeInfoList(content);
                // Runs even when parsing failed, so SettingUtil then gets the previous name, or
                // null before any success.
                SettingUtil.setTidName(getOrganizeName());
                break;
            default:
                break;
        }
        httpDataDelegate.doFinishRequest(urlType);
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType) {
            default:
                // Every failure, of any type, goes to the delegate unchanged.
                httpDataDelegate.doFailRequest(urlType, info);
                break;
        }

    }

}
