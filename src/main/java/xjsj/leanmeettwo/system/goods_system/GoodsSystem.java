/*
 * Searches goods lists by name: one method searches local GoodBean records and the other searches
 * cloud AVObjects by their "name" field. Both scan in order and return the first match, or null
 * when nothing matches or the list is empty.
 */
package xjsj.leanmeettwo.system.goods_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;

public class GoodsSystem {


    public static GoodBean getGoodsByName(List<GoodBean> goodBeanList, String goodsName) {
        for (GoodBean goodBean : goodBeanList) {
            if (goodBean.getName().equals(goodsName)) {
                return goodBean;
            }
        }
        return null;
    }

    public static AVObject getAVGoodsByName(List<AVObject> goodsAVList, String goodsName) {
        for (AVObject goodsAV : goodsAVList) {
            String name = goodsAV.getString("name");
            if (name.equals(goodsName)) {
                return goodsAV;
            }
        }
        return null;
    }

}
