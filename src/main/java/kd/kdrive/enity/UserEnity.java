/*
 * Keeps the logged-in user's email, token and display name in the private SharedPreferences file
 * user_config, using static methods only. saveUserInfo writes all three keys,
 * deleteUserInformation removes them, and each getter reads one key.
 */
package kd.kdrive.enity;

import android.content.Context;
import android.content.SharedPreferences;

public class UserEnity
{
	private static final String USERCONFIG = "user_config";
	private static final String USEREMAIL = "user_email";
	private static final String USERSHOWNAME = "user_showname";
	private static final String USERTOKEN = "user_token";

	/**
	 * Private, so the class can be used only through its static methods and is never instantiated.
	 */
	private UserEnity()
	{
		
	}

	/**
	 * Returns null when no email has been saved, or after deleteUserInformation; the token and
	 * display-name getters behave the same way for their keys.
	 */
	public static String getEmail(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USERCONFIG, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USEREMAIL, null);
	}

	public static String getToken(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USERCONFIG, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USERTOKEN, null);
	}

	public static String getShowName(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USERCONFIG, Context.MODE_PRIVATE);
		return sharedPreferences.getString(USERSHOWNAME, null);
	}

	/**
	 * Puts all three values into one editor and commits them in a single step; commit writes
	 * synchronously, and its boolean result is ignored.
	 */
	public static void saveUserInfo(Context context, String strEmail, String strToken, String strShowName)
	{

		SharedPreferences sharedPreferences = context.getSharedPreferences(USERCONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USERTOKEN, strToken);
		editor.putString(USEREMAIL, strEmail);
		editor.putString(USERSHOWNAME, strShowName);
		editor.commit();
	}

	/**
	 * Removes only the three user keys, in one commit, so any other keys in user_config stay.
	 */
	public static void deleteUserInformation(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USERCONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(USERTOKEN);
		editor.remove(USEREMAIL);
		editor.remove(USERSHOWNAME);
		editor.commit();
	}

}
