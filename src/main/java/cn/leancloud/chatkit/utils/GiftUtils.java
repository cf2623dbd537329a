/*
 * Shared singleton that parses underscore-separated gift strings into GiftBean objects and keeps
 * the latest parsed list for later reads.
 */
package cn.leancloud.chatkit.utils;

import android.util.Log;

import cn.leancloud.chatkit.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class GiftUtils {

    private static GiftUtils gu;

    private List<String> giftStringList;
    private List<GiftBean> giftBeanList = new ArrayList<>();

    public static GiftUtils getInstance() {
        if (gu == null) {
            gu = new GiftUtils();
        }
        return gu;
    }

    public void initGiftBean(List<String> giftStringList) {
        this.giftStringList = giftStringList;
        // Each call replaces the list instead of appending to it.
        this.giftBeanList = new ArrayList<>();

        for (String temp : giftStringList) {
            String[] arrayS = temp.split("_");
            Log.d("send_gift", temp);
            //五段的条目多一个前缀字段，跳过它
            if (arrayS.length == 5) {
                giftBeanList.add(new GiftBean(Integer.valueOf(arrayS[1]), arrayS[2], Integer.valueOf(arrayS[3]), arrayS[4]));
                continue;
            }

            // Otherwise fields 0 to 3 are used, with fields 0 and 2 parsed as integers, so
            // "1_Rose_3_rose.png" gives GiftBean(1, "Rose", 3, "rose.png"). A non-numeric integer
            // field throws NumberFormatException, and fewer than four fields throw
            // ArrayIndexOutOfBoundsException.
            giftBeanList.add(new GiftBean(Integer.valueOf(arrayS[0]), arrayS[1], Integer.valueOf(arrayS[2]), arrayS[3]));
        }
    }

    public List<GiftBean> getGiftBeanList() {
        return giftBeanList;
    }
}
