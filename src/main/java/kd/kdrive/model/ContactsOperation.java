/*
 * Converts contact data between the form's lists of TYPE/DATA maps and the JSON the server uses.
 * getJsonData builds an object with FN, TEL and EMAIL arrays whose entries carry val_type and
 * value; getFN, getPhoneList and getEmailList read an object shaped as contact.fullname and
 * contact.vcard with TEL/EMAIL arrays, where each entry's params.type is an array of tokens. The
 * Chinese labels map to vcard type tokens in both directions, and getPhoneType and getEmailType
 * return the labels the form offers. All methods are static and keep no state; on a JSON error
 * getJsonData returns null, while the readers return what they collected before it.
 */
package kd.kdrive.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录操作
 */

public class ContactsOperation {

    private static final String TAG="ContactsOperation";
    private static final String VALUE="value";
    private static final String VAL_TYPE="val_type";
    private static final String FN="FN";
    private static final String TEL="TEL";
    private static final String EMAIL="EMAIL";
    private static final String DATA="data";
    private static final String TYPE="type";
    private static final String CELL="CELL";
    private static final String HOME="HOME";
    private static final String WORK="WORK";
    private static final String FAX="FAX";
    private static final String OTHER="OTHER";
    /**
     * Form labels used as the TYPE value in the maps; getJsonData matches them exactly, and the
     * readers produce them.
     */
    private static final String MOBILE_PHONE="手机";
    private static final String WORK_CELLPHONE="单位手机";
    private static final String HOME_PHONE="住宅座机";
    private static final String WORK_PHONE="单位座机";
    /**
     * Accepted as a work email label by getJsonData alongside WORK_EMAIL, but never produced by
     * getEmailList or getEmailType.
     */
    private static final String WEMAIL="单位邮箱";
    private static final String FAX_NUM="传真";
    private static final String WORK_EMAIL="单位";
    private static final String HOME_EMAIL="家用";
    private static final String OTHER_EMAIL="其他";


    /**
     * Static helpers only, so no instances are made.
     */
    private ContactsOperation(){
    }

    /**
     * 传入表单数据，拼装为JSon数据
     * @param fn
     * @param map_list_phone
     * @param map_list_email
     * @return
     */
    public static String getJsonData(  String fn,List<Map<String,Object>> map_list_phone,List<Map<String,Object>>map_list_email){
        // Stays null if any put throws, because it is assigned only after the whole object is
        // built.
        String data = null;
        JSONObject json = new JSONObject();
        try {
            json.put(FN, fn);

            JSONArray jsonArray_phone =new JSONArray();
            // Every map must hold non-null TYPE and DATA entries; calling toString on a missing
            // one throws NullPointerException, which the JSONException handler does not catch.
            for (int i = 0; i <map_list_phone.size() ;i++){
                JSONObject json_phone=new JSONObject();
                if (map_list_phone.get(i).get(TYPE).toString().equals(MOBILE_PHONE)){
                    json_phone.put(VAL_TYPE,CELL);
                    json_phone.put(VALUE,map_list_phone.get(i).get(DATA).toString());
                }else if (map_list_phone.get(i).get(TYPE).toString().equals(WORK_CELLPHONE)){
                    // Work mobile is sent as the comma-joined "CELL,WORK"; getPhoneList joins the
                    // tokens it reads without a separator and accepts CELL and WORK in either
                    // order.
                    json_phone.put(VAL_TYPE,CELL+","+WORK);
                    json_phone.put(VALUE,map_list_phone.get(i).get(DATA).toString());
                }
                else if (map_list_phone.get(i).get(TYPE).toString().equals(HOME_PHONE)){
                    json_phone.put(VAL_TYPE,HOME);
                    json_phone.put(VALUE,map_list_phone.get(i).get(DATA).toString());
                }else if (map_list_phone.get(i).get(TYPE).toString().equals(WORK_PHONE)){
                    json_phone.put(VAL_TYPE,WORK);
                    json_phone.put(VALUE,map_list_phone.get(i).get(DATA).toString());
                }else {
                    // Any other label, FAX_NUM or an unknown one, is sent as FAX.
                    json_phone.put(VAL_TYPE,FAX);
                    json_phone.put(VALUE,map_list_phone.get(i).get(DATA).toString());
                }
                jsonArray_phone.put(json_phone);
            }
            json.put(TEL, jsonArray_phone);

            JSONArray jsonArray_email=new JSONArray();
            for (int i = 0; i <map_list_email.size() ;i++){
                JSONObject json_email=new JSONObject();
                // Both work email labels map to WORK.
                if (map_list_email.get(i).get(TYPE).toString().equals(WORK_EMAIL)||map_list_email.get(i).get(TYPE).toString().equals(WEMAIL)){
                    json_email.put(VAL_TYPE,WORK);
                    json_email.put(VALUE,map_list_email.get(i).get(DATA).toString());
                }else if (map_list_email.get(i).get(TYPE).toString().equals(HOME_EMAIL)){
                    json_email.put(VAL_TYPE,HOME);
                    json_email.put(VALUE,map_list_email.get(i).get(DATA).toString());
                }else {
                    // Any unrecognized label, including OTHER_EMAIL, becomes OTHER.
                    json_email.put(VAL_TYPE,OTHER);
                    json_email.put(VALUE,map_list_email.get(i).get(DATA).toString());
                }
                jsonArray_email.put(json_email);
            }
            json.put(EMAIL,jsonArray_email);

            // Example: fn "Li" and one phone map {type "手机", data "123"} with no emails give FN
            // "Li", TEL [{val_type "CELL", value "123"}] and an empty EMAIL array.
            data=String.valueOf(json);

            Log.i(TAG,"json-->"+json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"JSON解析错误");
        }
        return data;

    }

    /**
     * 获取联系人姓名
     *
     * @param content
     * @return FullName 全名
     */
    public static String getFN(JSONObject content) {
        // Returned as the empty string when contact or fullname is absent, since the throwing
        // getters are caught.
        String fullname="";
        try {
            fullname=content.getJSONObject("contact").getString("fullname");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"JSON解析错误");
        }
        return fullname;
    }

    /**
     * 获取电话号码集合
     *
     * @param content
     * @return 电话号码集合
     */
    public static List<Map<String,Object>> getPhoneList(JSONObject content){

        List<Map<String,Object>> list_phone=new ArrayList<Map<String, Object>>();
        try {
            // A missing contact or vcard throws and yields an empty list; a vcard without TEL also
            // yields an empty list.
            JSONObject json_vcard=content.getJSONObject("contact").getJSONObject("vcard");
            if (json_vcard.has(TEL)){
                JSONArray jsonarray_tel=json_vcard.getJSONArray(TEL);
                Log.i(TAG,"jsonarray_tel-->"+jsonarray_tel);
                // An entry without a value throws inside the loop, so only the entries before it
                // are returned.
                for (int i = 0; i < jsonarray_tel.length(); i++) {
                    JSONObject json_tel=jsonarray_tel.getJSONObject(i);
                    // A number without type parameters counts as one with an empty type.
                    JSONObject json_params=json_tel.optJSONObject("params");
                    JSONArray jsonarry_type=json_params!=null&&json_params.has(TYPE)?json_params.getJSONArray(TYPE):new JSONArray();
                    String type="";//将TYPE转换成字符型
                    // Tokens are joined in order with no separator, e.g. ["WORK","CELL"] gives
                    // "WORKCELL", which matches the work mobile case.
                    for (int j=0;j<jsonarry_type.length();j++){
                        type=type+jsonarry_type.getString(j);
                    }
                    Map<String,Object> map=new HashMap<String,Object>();
                    // Only exact joined strings match: ["CELL","VOICE"] gives "CELLVOICE" and
                    // falls through to the fax label.
                    if (type.equals(CELL)){//手机
                        map.put(TYPE,MOBILE_PHONE);
                        map.put(DATA,json_tel.getString(VALUE));
                        list_phone.add(map);
                    }else if (type.equals(CELL+WORK)||type.equals(WORK+CELL)){//单位手机
                        map.put(TYPE,WORK_CELLPHONE);
                        map.put(DATA,json_tel.getString(VALUE));
                        list_phone.add(map);
                    }else if (type.equals(HOME)){//住宅座机
                        map.put(TYPE,HOME_PHONE);
                        map.put(DATA,json_tel.getString(VALUE));
                        list_phone.add(map);
                    }else if (type.equals(WORK)){//单位座机
                        map.put(TYPE,WORK_PHONE);
                        map.put(DATA,json_tel.getString(VALUE));
                        list_phone.add(map);
                    }else {
                        // Anything else, including an empty type or FAX, is labeled FAX_NUM.
                        map.put(TYPE,FAX_NUM);
                        map.put(DATA,json_tel.getString(VALUE));
                        list_phone.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"JSON解析错误");
        }
        return list_phone;
    }

    /**
     * 获取邮箱地址集合
     * @param content
     * @return
     */
    public static final List<Map<String,Object>> getEmailList(JSONObject content){
        List<Map<String,Object>> list_email=new ArrayList<Map<String,Object>>();
        try {
            // A missing contact or vcard, or a vcard without EMAIL, yields an empty list.
            JSONObject json_vcard=content.getJSONObject("contact").getJSONObject("vcard");
            if (json_vcard.has(EMAIL)){
                JSONArray jsonArray_email=json_vcard.getJSONArray(EMAIL);
                Log.i(TAG,"jsonArray_email-->"+jsonArray_email);
                for (int i = 0; i < jsonArray_email.length(); i++) {
                    JSONObject json_email=jsonArray_email.getJSONObject(i);
                    JSONObject json_params=json_email.optJSONObject("params");
                    JSONArray jsonarry_type=json_params!=null&&json_params.has(TYPE)?json_params.getJSONArray(TYPE):new JSONArray();
                    String type="";//将TYPE转换成字符型
                    for (int j=0;j<jsonarry_type.length();j++){
                        type=type+jsonarry_type.getString(j);
                    }
                    Map<String, Object>map=new HashMap<String,Object>();
                    // Only a single HOME or WORK token matches; ["WORK","INTERNET"] joins to
                    // "WORKINTERNET" and is labeled OTHER_EMAIL.
                    if (type.equals(HOME)){//家用
                        map.put(TYPE,HOME_EMAIL);
                        map.put(DATA,json_email.getString(VALUE));
                        list_email.add(map);
                    }else if (type.equals(WORK)){//单位
                        map.put(TYPE,WORK_EMAIL);
                        map.put(DATA,json_email.getString(VALUE));
                        list_email.add(map);
                    }else {//其他
                        map.put(TYPE,OTHER_EMAIL);
                        map.put(DATA,json_email.getString(VALUE));
                        list_email.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"JSON解析错误");
        }
        return list_email;
    }

    /**
     * 获取手机类型的集合元素
     * @return PhoneTypeList
     */
    public static ArrayList<String> getPhoneType(){
        // Each call returns a new list in the order of the labels getJsonData recognizes, so
        // callers may change it freely.
        ArrayList<String> list_phone=new ArrayList<String>();
        list_phone.add(MOBILE_PHONE);//手机
        list_phone.add(WORK_CELLPHONE);//单位手机
        list_phone.add(HOME_PHONE);//住宅座机
        list_phone.add(WORK_PHONE);//单位座机
        list_phone.add(FAX_NUM);//传真
        return list_phone;
    }

    /**
     * 获取邮箱类型的集合元素
     * @return emailTypeList
     */
    public static ArrayList<String> getEmailType(){
        // Omits WEMAIL, although getJsonData accepts it.
        ArrayList<String> list_Email=new ArrayList<String>();
        list_Email.add(WORK_EMAIL);//单位
        list_Email.add(HOME_EMAIL);//家用
        list_Email.add(OTHER_EMAIL);//其他
        return list_Email;
    }
}
