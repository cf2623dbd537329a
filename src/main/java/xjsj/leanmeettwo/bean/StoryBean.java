/*
 * Holds a story's id, name, script file name and size, the person id whose script begins its
 * dialogue, and a version.
 */
package xjsj.leanmeettwo.bean;

public class StoryBean{
    public int storyId;
    public String name;
    public String scriptName;
    public int scriptLength;
    public int startPersonId;//开始故事对话的脚本对应的 PersonId 代码
    public int version;

    /**
     * scriptLength stays 0 here; the six-argument constructor sets it, taking it between script
     * and startPerson.
     */
    public StoryBean(int id,String name,String script,int startPerson,int version){
        this.storyId = id;
        this.name = name;
        this.scriptName = script;
        this.startPersonId = startPerson;
        this.version = version;
    }
    public StoryBean(int id,String name,String script,int scriptLength,int startPerson,int version){
        this.storyId = id;
        this.name = name;
        this.scriptName = script;
        this.scriptLength = scriptLength;
        this.startPersonId = startPerson;
        this.version = version;
    }
}
