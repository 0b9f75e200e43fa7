/*
 * Holds the preference key strings that SettingUtil passes to SettingsHelper, one per stored
 * value. Changing a string here orphans any data already saved under the old key.
 */
package kd.kdrive.preference.base;

public class SettingsConstant {
    //用户名
    public final static String PREF_USEREMAIL = "user_email";
    //用户显示名
    public final static String PREF_USERSHOWNAME = "user_showname";
    //用户token信息
    public final static String PREF_USERTOKEN = "user_token";
    //当前所处团队Id
    public final static String PREF_TID = "user_tid";

    /**
     * Key for the name that goes with PREF_TID; SettingUtil.setTid writes both together.
     */
    public final static String PREF_TID_NAME = "user_tid_name";
    //最后一次更新时间
    public final static String PREF_TIME = "user_lastupdateTime";
    //uid
    public static final String PREF_USERUID = "user_uid";
    //avator
    public static final String PREF_USERAVATAR = "user_avatar";
    //platformid
    public static final String PREF_PLATFORMID = "user_platform_id";
    //email_bind
    public static final String PREF_EMAIL_BIND = "user_email_bind";

    /**
     * Boolean key behind SettingUtil's pull-notice state, which reads false while unset.
     */
    public static final String PREF_ENABLE_NOTIFICATION = "enable_notification";

    /**
     * String key read by SettingUtil.getPullNoticeDivider, which falls back to a fixed string.
     */
    public static final String PREF_TIME_DIVIDER_NOTIFICATION = "time_divider_push_notification";

    private SettingsConstant() {
    }
}
