/*
 * Delegate stub for group info requests: both callbacks ignore every request type and never notify
 * the stored HttpDataDelegate, so its caller gets no answer.
 */
package kd.kdrive.model;

import kd.kdrive.config.UrlsE;
import kd.kdrive.http.httpbase.HttpHandler;

import org.json.JSONObject;

public class GroupInfoModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {

    public GroupInfoModel(HttpDataDelegate httpDataDelegate) {
        this.httpDataDelegate = httpDataDelegate;
    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType){
            default:
                break;
        }
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType){
            default:
                break;
        }
    }

}
