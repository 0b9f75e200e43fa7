/*
 * Handler with no constructor that sets a delegate: both callbacks ignore every request type, and
 * httpDataDelegate stays null unless a caller assigns the public field.
 */
package kd.kdrive.model;

import kd.kdrive.config.UrlsE;
import kd.kdrive.http.httpbase.HttpHandler;

import org.json.JSONObject;

public class MyKingdeeCloudModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType) {
            default:
                break;
        }
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType) {
            default:
                break;
        }
    }

}
