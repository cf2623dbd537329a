/*
 * Finds a plant by name, either in local PlantBean lists or in cloud AVObject records. Both
 * lookups scan linearly and return the first match, or null when nothing matches.
 */
package xjsj.leanmeettwo.system.plant_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.PlantBean;

public class PlantSystem {
    /**
     * 根据植物名字获取PlantBean
     */
    public static PlantBean getPlantByName(List<PlantBean> list, String name) {
        for (PlantBean pb : list) {
            if (pb.name.equals(name)) {
                return pb;
            }
        }
        return null;
    }


    /**
     * 根据植物名字在云中的record列表中找到该植物
     */
    public static AVObject getAVPlantByName(List<AVObject> list, String name) {
        for (AVObject ao : list) {
            // Compares the record's "name" field exactly, with case counting.
            if (ao.getString("name").equals(name)) {
                return ao;
            }
        }
        return null;
    }


}
