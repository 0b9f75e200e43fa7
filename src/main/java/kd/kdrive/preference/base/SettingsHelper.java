/*
 * Wraps the app's default SharedPreferences with typed get and put overloads keyed by string. On
 * first use the SharedPreferences and a single Editor are cached in static fields, taken from
 * whichever Context arrives first; Contexts passed on later calls are ignored. Every setter writes
 * one key and calls commit(), which writes to disk synchronously on the calling thread. The
 * overload is chosen from the static type of the default or value argument, so a literal of the
 * wrong type reads or writes through a different typed method.
 */
package kd.kdrive.preference.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 文件说名：基于{@link PreferenceManager#getDefaultSharedPreferences(Context)},封装针对不同类型数据键值对的保存和获取操作
 * (默认保存位置在：/data/data/<package_name>/shared_prefs/)
 * 注意：以下方法存在同名方法，因区别主要是参数不同所以造成同名方法，大家在调用时需小心
 */
public class SettingsHelper {

    /**
     * One Editor, created from mPreference, is shared by every setter, so all puts go through the
     * same instance.
     */
    private static SharedPreferences.Editor mEditor;
    /**
     * Set on the first call of any method and reused for the rest of the process.
     */
    private static SharedPreferences mPreference;

    private SettingsHelper() {
    }

    /**
     * 获取int类型的缓存数据
     *
     * @param defaultValues 当缓存不存在时默认要设置的数据
     */
    public static int getValues(Context context, String key, int defaultValues) {
        // Like every getter here, this throws ClassCastException if the key holds another type, so
        // a key must be read with the type it was written with.
        return getSharePreferencesObject(context).getInt(key, defaultValues);
    }

    /**
     * 获取float类型的缓存数据
     *
     * @param defaultValues 当缓存不存在时默认要设置的数据
     */
    public static float getValues(Context context, String key, float defaultValues) {
        return getSharePreferencesObject(context).getFloat(key, defaultValues);
    }

    /**
     * 获取Boolean类型的缓存数据
     *
     * @param defaultValues 当缓存不存在时默认要设置的数据
     */
    public static Boolean getValues(Context context, String key, Boolean defaultValues) {
        // The Boolean default is unboxed for getBoolean, so a null default throws
        // NullPointerException.
        return getSharePreferencesObject(context).getBoolean(key, defaultValues);
    }

    /**
     * 获取String类型的缓存数据
     *
     * @param defaultValues 当缓存不存在时默认要设置的数据
     */
    public static String getValues(Context context, String key, String defaultValues) {
        return getSharePreferencesObject(context).getString(key, defaultValues);
    }

    //------------------------------------------->

    /**
     * 设置int类型的缓存数据
     */
    public static void setValues(Context context, String key, int values) {
        // commit() returns only after the value is written; its success flag is not passed on to
        // callers.
        getEditorObject(context).putInt(key, values).commit();
    }

    /**
     * 设置long类型的缓存数据
     */
    public static void setValues(Context context, String key, long values) {
        getEditorObject(context).putLong(key, values).commit();
    }

    /**
     * 获取long类型的缓存数据
     *
     * @param defaultValues 当缓存不存在时默认要设置的数据
     */
    public static long getValues(Context context, String key, long defaultValues) {
        return getSharePreferencesObject(context).getLong(key, defaultValues);
    }

    public static void setValues(Context context, String key, float values) {
        getEditorObject(context).putFloat(key, values).commit();
    }

    public static void setValues(Context context, String key, Boolean values) {
        // A null Boolean is unboxed for putBoolean and throws NullPointerException.
        getEditorObject(context).putBoolean(key, values).commit();
    }

    public static void setValues(Context context, String key, String values) {
        // A null string makes putString remove the key, so later reads return the caller's
        // default.
        getEditorObject(context).putString(key, values).commit();
    }

    /**
     * 获取Editor对象
     */
    private static SharedPreferences.Editor getEditorObject(Context context) {
        if (mEditor == null) {
            // Created on the first write; every later write reuses it.
            mEditor = getSharePreferencesObject(context).edit();
        }

        return mEditor;
    }

    /**
     * 获取SharedPreferences对象，通过它设置获取缓存数据
     */
    private static SharedPreferences getSharePreferencesObject(Context context) {
        if (mPreference == null) {
            // The Context given here fixes the preferences instance used by every later get and
            // set.
            mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreference;
    }
}
