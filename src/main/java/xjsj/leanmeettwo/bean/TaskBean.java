/*
 * Holds one task node of a story: the story, node and person ids, a description, the id of the
 * node before it, and an occurrence time kept as a string.
 */
package xjsj.leanmeettwo.bean;

/**
 * 任务的数据类
 */
public class TaskBean {
    public int storyId;
    public int nodeId;
    public int personId;
    public String describe;
    public int preNodeId;
    public String occur_time;

    public TaskBean(int storyId,int nodeId,int personId,String describe,int preNodeId,String occur_time) {
        this.storyId = storyId;
        this.nodeId = nodeId;
        this.personId = personId;
        this.describe = describe;
        this.preNodeId = preNodeId;
        this.occur_time = occur_time;
    }
}
