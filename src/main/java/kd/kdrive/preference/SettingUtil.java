/*
 * Static accessors for the signed-in user's session values, each reading or writing one preference
 * key through SettingsHelper with MyApp.getInstance() as the Context. When a key has never been
 * written, getters return a fixed default: an empty string for text, 0 for the numeric values and
 * false for the notification switch. The Java type of each default or argument decides which typed
 * SharedPreferences call runs, so every key has to be read with the same type it was stored with.
 */
package kd.kdrive.preference;

import kd.kdrive.app.MyApp;
import kd.kdrive.preference.base.SettingsHelper;

import static kd.kdrive.preference.base.SettingsConstant.*;

public class SettingUtil {

	private static final String LOG_TAG = SettingUtil.class.getSimpleName();
	private SettingUtil() {
	}

	public static String getToken() {

		// An empty string, not null, comes back when no token has been saved.
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_USERTOKEN, "");
	}

	public static void setToken(String token) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_USERTOKEN, token);
	}

	public static String getEmail() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_USEREMAIL, "");
	}

	public static void setEmail(String email) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_USEREMAIL, email);
	}

	public static String getShowName() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_USERSHOWNAME, "");
	}

	public static void setShowName(String name) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_USERSHOWNAME, name);
	}

	public static String getTid() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_TID, "");
	}

	public static void setTid(String tid, String tidName) {
		// Writes the id and its name under two keys, committed one after the other; setTidName on
		// its own changes only the name.
		SettingsHelper.setValues(MyApp.getInstance(), PREF_TID, tid);
		SettingsHelper.setValues(MyApp.getInstance(), PREF_TID_NAME, tidName);
	}

	public static void setTidName(String tidName) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_TID_NAME, tidName);
	}

	public static void setLastUpdateTime(long time) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_TIME, time);

	}

	public static long getLastUpdateTime() {
		// The 0L literal selects the long overload, so the key is read with getLong. An int 0
		// would read it with getInt, which throws on the long that setLastUpdateTime stores.
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_TIME, 0L);
	}

	public static void setUid(String uid) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_USERUID, uid);
	}

	public static String getUid() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_USERUID, "");
	}

	public static void setAvatar(String avator) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_USERAVATAR, avator);
	}

	public static String getAvatar() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_USERAVATAR, "");
	}

	public static void setPlatformId(String id) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_PLATFORMID, id);
	}

	public static String getPlatformId() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_PLATFORMID, "");
	}

	public static void setEmail_Bind(int email_bind) {
		SettingsHelper.setValues(MyApp.getInstance(), PREF_EMAIL_BIND, email_bind);
	}

	public static int getEmail_Bind() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_EMAIL_BIND, 0);
	}

	public static String getTidName() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_TID_NAME, "");
	}

	public static Boolean getPullNoticeState() {
		return SettingsHelper.getValues(MyApp.getInstance(), PREF_ENABLE_NOTIFICATION, false);
	}

	public static void setPullNoticeState(Boolean state) {
		// The state must not be null, because SettingsHelper unboxes it for putBoolean.
		SettingsHelper.setValues(MyApp.getInstance(), PREF_ENABLE_NOTIFICATION, state);
	}

	public static String getPullNoticeDivider() {
		// Returns the fixed fallback string while the key is unset; no setter for this key appears
		// in this class.
		String str = SettingsHelper.getValues(MyApp.getInstance(), PREF_TIME_DIVIDER_NOTIFICATION, "icon_home_page");
		return str;
	}
}
