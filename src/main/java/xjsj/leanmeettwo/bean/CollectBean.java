/*
 * A collected lamp that adds nothing to MeetBean, so it has all of MeetBean's fields and getters
 * under its own type.
 */
package xjsj.leanmeettwo.bean;

/**
 * 收藏的灯(collect表的一行), 字段与遇到的灯相同
 */
public class CollectBean extends MeetBean {

    public CollectBean(String author, String authorId, String content, String date, int size, int id) {
        super(author, authorId, content, date, size, id);
    }
}
