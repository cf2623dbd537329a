/*
 * Static helpers for plant lists and string arrays: an in-place sort of PlantBean lists by their
 * index field, a lookup by index plus type, and a string membership test.
 */
package xjsj.leanmeettwo.utils;

import android.util.Log;

import java.util.List;

import xjsj.leanmeettwo.bean.PlantBean;

/*
数组的操作类
*/
public class ArrayUtils {
    /**
     * Exchange sort into ascending index order, in place; equal indexes may swap relative order.
     * An empty or single-element list skips the loop because size()-1 is at most 0.
     */
    public static void rangePlantList(List<PlantBean> mPlantBeanList) {
        for (int i = 0; i < mPlantBeanList.size() - 1; i++) {
            for (int j = i + 1; j < mPlantBeanList.size(); j++) {
                if (mPlantBeanList.get(i).index > mPlantBeanList.get(j).index) {
                    PlantBean bean = mPlantBeanList.get(j);
                    mPlantBeanList.set(j, mPlantBeanList.get(i));
                    mPlantBeanList.set(i, bean);
                }
            }
        }
    }

    public static PlantBean getPlantBeanByPlantIndex(List<PlantBean> mPlantBeanList, int index, String type) {
        for (int i = 0; i < mPlantBeanList.size(); i++) {
            if (mPlantBeanList.get(i).index == index && mPlantBeanList.get(i).type.equals(type))
                return mPlantBeanList.get(i);
        }
        // Reached when no bean matches both index and type; otherwise the first match in list
        // order wins.
        return null;
    }


//查询字符串是否在数组中
    public static boolean isContain(String[] mStrings, String target) {
        for (String mString:mStrings){
            if(mString.equals(target)) {
                Log.d("aaaa",target);
                return true;
            }
        }
        return false;
    }
}
