/*
 * Creates an organization and records the result. createOrganizeRequest keeps the requested name
 * and sends the request with this model as the handler; on CREATE_ORGANIZE success the returned
 * tid is stored in the field and through SettingUtil together with that name. Every success or
 * failure is then passed to the delegate. doCreateGr is only a flag the caller sets and reads
 * back, and sendBroadCast posts an action-only intent through the app-local broadcast manager.
 */
package kd.kdrive.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import kd.kdrive.config.UrlsE;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpHandler;
import kd.kdrive.preference.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {
    LocalBroadcastManager localBroadcastManager;
    private String name;
    private String tid;          //组织tid
    private Context context;     //上下文
    private Boolean doCreateGr = false;

    public CreateOrModel(HttpDataDelegate httpDataDelegate, Context context1) {
        super();
        this.context = context1;
        this.httpDataDelegate = httpDataDelegate;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context1);
    }

    /**
     * 创建组织请求
     *
     * @param token
     * @param name  名称
     */
    public void createOrganizeRequest(String token, String name) {
        // Stored before sending so the success callback can pair the new tid with it; a second
        // call before the first answer replaces it.
        this.name = name;
        HttpClientAPI.createOrganizeRequest(this, token, name);
    }

    public void setDoCreateGr(Boolean doCreateGr) {
        this.doCreateGr = doCreateGr;
    }

    public String getTid() {
        return tid;
    }

    public Boolean getDoCreateGr() {
        return this.doCreateGr;
    }

    public void sendBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType) {
            case CREATE_ORGANIZE:
                try {
                    String tid = content.getString("tid");
                    this.tid = tid;
                    SettingUtil.setTid(tid, name);
                } catch (JSONException e) {
                    // When tid is missing the error is only printed, getTid keeps its old value,
                    // and the delegate is still told the request finished.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        httpDataDelegate.doFinishRequest(urlType);
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        httpDataDelegate.doFailRequest(urlType, info);
    }

}
