/*
 * Linear lookups by story id over local beans or cloud records (matched on their "id" field),
 * returning the first match or null when none matches.
 */
package xjsj.leanmeettwo.system.story_system;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.bean.StoryBean;

public class StorySystem {
    public static StoryBean getStoryById(List<StoryBean> storyBeans,int id){

        for(StoryBean storyBean:storyBeans){
            if(storyBean.storyId==id){
                return storyBean;
            }
        }
        return null;
    }

    public static AVObject getAVStoryById(List<AVObject> avObjects,int id){

        for(AVObject obj:avObjects){
            if(obj.getInt("id")==id){
                return obj;
            }
        }
        return null;
    }

}
