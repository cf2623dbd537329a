/*
 * Linear lookups by background name over local beans and over cloud objects; each returns the
 * first match, or null when nothing matches, and both the fix and update systems use them.
 */
package xjsj.leanmeettwo.system.person_bg_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.PersonBgBean;

public class PersonBgSystem {

    public static PersonBgBean getPersonBgByName(List<PersonBgBean> list, String name){
        for (PersonBgBean b : list){
            if(b.bgName.equals(name)){
                return b;
            }
        }

        return null;
    }

    public static AVObject getAVPersonBgByName(List<AVObject> list, String name){
        for (AVObject b : list){
            if(b.getString("name").equals(name)){
                return b;
            }
        }

        return null;
    }
}
