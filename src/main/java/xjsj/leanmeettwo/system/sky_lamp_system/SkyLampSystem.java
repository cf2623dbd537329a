/*
 * Linear searches by lamp name over local beans or cloud records, returning the first match or
 * null.
 */
package xjsj.leanmeettwo.system.sky_lamp_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.SkyLampBean;

public class SkyLampSystem {
    public static SkyLampBean getLampByName(List<SkyLampBean> paopaoList, String name) {
        for (SkyLampBean pb : paopaoList) {
            if (pb.name.equals(name))
                return pb;
        }
        return null;
    }

    public static AVObject getAVLampByName(List<AVObject> paopaoList, String name) {
        for (AVObject pb : paopaoList) {
            // Cloud records are matched on their lampName string field.
            if (pb.getString("lampName").equals(name))
                return pb;
        }
        return null;
    }
}
