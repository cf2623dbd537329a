/*
 * Linear lookups that return the first local bean or cloud object whose name equals the given
 * name, or null when none matches.
 */
package xjsj.leanmeettwo.system.lamp_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.LampBean;

public class LampSystem {

    public static LampBean getLampByName(List<LampBean> lbList, String lampName) {
        for (LampBean lb : lbList)
            if (lb.name.equals(lampName))
                return lb;
        return null;
    }

    public static AVObject getAVLampByName(List<AVObject> avLamps, String lampName) {
        for (AVObject av : avLamps) {
            // The cloud name lives in the lampName field, the same key the update and fix code
            // read.
            if (av.getString("lampName").equals(lampName))
                return av;
        }
        return null;
    }

}
