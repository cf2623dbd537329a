/*
 * Keeps a lazily loaded, static in-memory cache of GoodBean records read from StoreDao, and
 * answers lookups by index from it. Every lookup first reloads the cache if it is null or empty,
 * then scans it linearly. Returned beans are the cached objects themselves, so changes made to
 * them are shared with all later callers.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.constants.Constants;

public class GoodUtils {
    static List<GoodBean> goodBeanList = new ArrayList<>();
    static AssetManager assetManager;
    GoodUtils instance;

    /**
     * The context argument is not used; data comes from the StoreDao singleton. An empty result
     * leaves the cache empty, so the next call queries again.
     */
    public static List<GoodBean> getGoodList(Context context) {
        if (goodBeanList == null || goodBeanList.size() == 0) {
            goodBeanList = StoreDao.getInstance().queryAllGoodses();
        }
        return goodBeanList;
    }

    /**
     * Returns the first bean whose index field equals id, or null when none matches.
     */
    public static GoodBean getGoodBeanById(Context context, int id) {
        if (goodBeanList == null || goodBeanList.size() == 0) {
            getGoodList(context);
        }
        for (int i = 0; i < goodBeanList.size(); i++) {
            if (goodBeanList.get(i).index == id) {
                return goodBeanList.get(i);
            }
        }
        return null;
    }

    /**
     * The result has one entry per id in the same order, with null for ids that are not found.
     */
    public static List<GoodBean> getGoodListByIdList(Context context, JSONArray ids) {
        List<GoodBean> list = new ArrayList<>();
        if (goodBeanList == null || goodBeanList.size() == 0) {
            getGoodList(context);
        }
        for (int i = 0; i < ids.size(); i++) {
            list.add(getGoodBeanById(context, ids.getIntValue(i)));
        }
        return list;
    }

    /**
     * nums is read at the same positions as ids.
     */
    public static List<GoodBean> getGoodListByIdList(Context context, JSONArray ids, JSONArray nums) {
        List<GoodBean> list = new ArrayList<>();
        if (goodBeanList == null || goodBeanList.size() == 0) {
            getGoodList(context);
        }
        for (int i = 0; i < ids.size(); i++) {
            GoodBean goodBean = getGoodBeanById(context, ids.getIntValue(i));
            if (goodBean != null) {
                // Writes into the cached bean, so the count stays visible to every later lookup of
                // that good.
                goodBean.num = nums.getIntValue(i);
            }
            list.add(goodBean);
        }
        return list;
    }

    /**
     * Decodes the icon from Constants.storagePath plus iconName. It returns null when the id is
     * unknown, and BitmapFactory also returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmapByGoodId(Context context, int id) {
        List<GoodBean> list = getGoodList(context);
        for (GoodBean g : list) {
            if (g.index == id) {
                return BitmapFactory.decodeFile(Constants.storagePath + g.iconName);
            }
        }
        return null;
    }
}
