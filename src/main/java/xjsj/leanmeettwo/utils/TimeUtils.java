/*
 * Answers time questions from the device clock: formatted dates, day/night and season checks that
 * decide which ambient effects exist, once-per-day flags kept in preferences, and lighting colors.
 * initLight overwrites the six public light fields; until it runs, they hold the same values as
 * its daytime band.
 */
package xjsj.leanmeettwo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 时间相关: 日期, 昼夜与季节, 以及随时刻变化的光照
 */
public class TimeUtils {
    // 环境光与散射光颜色, 由initLight按时刻设置, ShineObj绘制时读取
    public static float ambient_red = 0.35f;
    public static float ambient_green = 0.35f;
    public static float ambient_blue = 0.35f;
    public static float diffuse_red = 0.9f;
    public static float diffuse_green = 0.9f;
    public static float diffuse_blue = 0.9f;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // yyyy-MM-dd
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    // yyyyMMdd 形式的整数
    public static int getCurrentDateNum() {
        // An eight-digit yyyyMMdd value, so a later day always compares larger as an integer.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    private static int getCurrentMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static double millsToHours(long mills) {
        // For example, 5400000 ms gives 1.5 hours.
        return mills / 3600000.0;
    }

    // 秒数转成 时:分:秒
    public static String secondsToTimeStamp(long seconds) {
        if (seconds < 0) seconds = 0;
        // For example, 3725 gives 01:02:05; negative input clamps to 00:00:00, and hours above 99
        // just take more digits.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static Date getSevenDateAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return calendar.getTime();
    }

    // 20点到次日5点为夜晚
    public static boolean isNight() {
        int hour = getCurrentHour();
        // 05:59 is still night, and 06:00 is day.
        return hour >= 20 || hour <= 5;
    }

    // 今天第一次打开(调用后记下今天)
    public static boolean isFirstOpenOfDay() {
        return isFirstOfDay(Constants.PREFER_LAST_OPEN_DAY);
    }

    // 今天第一次分享(调用后记下今天)
    public static boolean isFirstShareOfDay() {
        return isFirstOfDay(Constants.PREFER_LAST_SHARE_DAY);
    }

    private static boolean isFirstOfDay(String key) {
        int today = getCurrentDateNum();
        // The same key is read and written, so only the first call on a given day returns true and
        // later checks that day return false.
        if (PreferenceUtil.getInt(key) == today) {
            return false;
        }
        PreferenceUtil.putInt(key, today);
        return true;
    }

    // 冬季(12月到2月)下雪
    public static boolean isSnowExist() {
        int month = getCurrentMonth();
        return month == 12 || month <= 2;
    }

    // 夏夜(6到8月)有萤火虫
    public static boolean isFireFlyExist() {
        int month = getCurrentMonth();
        return month >= 6 && month <= 8 && isNight();
    }

    // 夏秋之夜(7到10月)有蟋蟀
    public static boolean isCricketExist() {
        int month = getCurrentMonth();
        return month >= 7 && month <= 10 && isNight();
    }

    // 春夏之夜(4到8月)有蛙声
    public static boolean isFrogExist() {
        int month = getCurrentMonth();
        return month >= 4 && month <= 8 && isNight();
    }

    // 按时刻设置光照: 夜晚, 早晚, 白天
    public static void initLight(int hour) {
        // There are three bands: night 20-5, dawn and dusk 6-7 and 17-19, and day 8-16. For
        // example, hour 18 gets the set with red above green above blue.
        if (hour >= 20 || hour <= 5) {
            setLight(0.15f, 0.15f, 0.3f, 0.3f, 0.3f, 0.5f);
        } else if (hour <= 7 || hour >= 17) {
            setLight(0.3f, 0.25f, 0.2f, 0.9f, 0.65f, 0.45f);
        } else {
            setLight(0.35f, 0.35f, 0.35f, 0.9f, 0.9f, 0.9f);
        }
    }

    private static void setLight(float ar, float ag, float ab, float dr, float dg, float db) {
        ambient_red = ar;
        ambient_green = ag;
        ambient_blue = ab;
        diffuse_red = dr;
        diffuse_green = dg;
        diffuse_blue = db;
    }

    // 当前时刻的天空纹理
    public static int getSkyTexId() {
        // Uses the same night band as isNight.
        return isNight() ? R.raw.sky_night : R.raw.sky2;
    }
}
