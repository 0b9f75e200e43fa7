/*
 * Sends organization and group invitations and loads the mailbox contact list. Each request method
 * hands off to HttpClientAPI with this model as the handler. A GET_CONTACTS success replaces
 * contactsList with the Gson-parsed contacts array before the delegate hears of it; every other
 * success or failure goes straight to the delegate.
 */
package kd.kdrive.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.config.UrlsE;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.http.api.HttpClientAPI;
import kd.kdrive.http.httpbase.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织邀请
 */
public class InviteModel extends BaseModel implements HttpHandler.HttpHandlerDelegate {

    /**
     * Starts empty and is replaced, not appended to, on each contacts response; getContactsList
     * returns this same list object.
     */
    private ArrayList<ContactsEnity> contactsList = new ArrayList<ContactsEnity>();

    public InviteModel(HttpDataDelegate httpDataDelegate) {
        this.httpDataDelegate = httpDataDelegate;
    }

    /**
     * 获取邮箱通讯录请求
     *
     * @param token
     * @param addrbook_id
     */
    public void getContactsRequest(String token, String addrbook_id) {
        HttpClientAPI.getContactsRequest(this, token, addrbook_id);
    }

    /**
     * 邀请加入群请求
     *
     * @param token    TOKEN
     * @param gid      群ID
     * @param mailbody 邮件群呢绒
     */
    public void inviteToGroupRequest(String token, String gid, String mailbody) {
        HttpClientAPI.inviteToTeamRequest(this, token, gid, mailbody);
    }

    /**
     * 邀请加入公司请求
     *
     * @param token    TOKEN
     * @param tid      公司id
     * @param mailbody 邮件内容
     */
    public void inviteToOrganizeRequest(String token, String tid, String mailbody) {
        HttpClientAPI.inviteToOrgRequest(this, token, tid, mailbody);
    }

    /**
     * 获取通讯录
     *
     * @return 通讯录列表
     */
    public ArrayList<ContactsEnity> getContactsList() {
        return contactsList;
    }

    /**
     * 设置邮箱通讯录
     *
     * @param content
     */
    private void setContactsList(JSONObject content) {
        String str_ContactsList = null;
        try {
            // A response without a contacts key throws here, keeping the previous list.
            str_ContactsList = content.getString("contacts");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ContactsEnity>>() {
            }.getType();
            contactsList = gson.fromJson(str_ContactsList, listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHttpRequestSuccess(UrlsE urlType, JSONObject content) {
        switch (urlType) {
            case GET_CONTACTS:
                setContactsList(content);
                break;
            default:
                break;
        }
        // Runs after parsing, so the delegate can read the new list from getContactsList.
        httpDataDelegate.doFinishRequest(urlType);
    }

    @Override
    public void onHttpRequestFail(UrlsE urlType, String info) {
        switch (urlType) {
            default:
                httpDataDelegate.doFailRequest(urlType, info);
                break;
        }
    }
}
