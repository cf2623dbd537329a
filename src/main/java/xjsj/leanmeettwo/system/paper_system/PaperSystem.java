/*
 * Linear lookups that return the first bean or cloud object whose paperName equals the given name,
 * or null when nothing matches or the list is empty.
 */
package xjsj.leanmeettwo.system.paper_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.PaperBean;

public class PaperSystem {
    public static PaperBean getPaperByName(List<PaperBean> list, String paperName) {
        for (PaperBean bean : list) {
            if (bean.paperName.equals(paperName)) {
                return bean;
            }
        }

        return null;
    }

    public static AVObject getAVPaperByName(List<AVObject> list, String paperName) {
        for (AVObject obj : list) {
            if (obj.getString("paperName").equals(paperName)) {
                return obj;
            }
        }

        return null;
    }
}
