/*
 * Wraps one private SharedPreferences file named "store" behind static typed getters and setters,
 * so callers pass only a key. The handle is opened on first access and reused. Every setter
 * commits its change before returning.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences mSp;
    /**
     * Captured once, when the class is first loaded; every accessor below reads the preferences
     * through it.
     */
    private static Context context = UIUtils.getContext();

    /**
     * 获取SharedPreferences
     *
     * @return SharedPreferences对象
     */
    private static SharedPreferences getSp(Context context) {
        // The first call creates the handle, and later calls return that same handle whatever
        // context they pass.
        if (mSp == null) {
            mSp = context.getSharedPreferences("store",
                    Context.MODE_PRIVATE);
        }
        return mSp;
    }


    /**
     * Key names that callers pass to the accessors below.
     */
    public static String PREFER_SOUND = "prefer_sound";
    public static String PREFER_FIRST_USER_COME_POND = "prefer_first_user_come_pond";


    /**
     * 获取返回默认值false
     *
     * @param key 键
     * @return
     */
    public static boolean getBoolean(String key) {
        return getSp(context).getBoolean(key, false);
    }

    //传入缺省值
    public static boolean getBoolean(String key, boolean default_value) {
        return getSp(context).getBoolean(key, default_value);
    }

    /**
     * 保存数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putBoolean(String key, boolean value) {
        // commit() writes the change to storage synchronously before this method returns.
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static int getInt(String key) {
        return getSp(context).getInt(key, 0);
    }
    public static int getInt(String key, int default_value) {
        return getSp(context).getInt(key, default_value);
    }
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        // With no stored value this returns a single space, not null or an empty string, so
        // callers testing for absence must compare against " ".
        return getSp(context).getString(key, " ");
    }
    public static String getString(String key, String default_value) {
        return getSp(context).getString(key, default_value);
    }
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static Long getLong(String key) {
        // A missing key yields 0, boxed into a Long.
        return getSp(context).getLong(key, 0);
    }
    public static Long getLong(String key, Long default_value) {
        // The Long default is unboxed before the call, so a null default throws
        // NullPointerException; putLong with a null value does the same.
        return getSp(context).getLong(key, default_value);
    }
    public static void putLong(String key, Long value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

}
