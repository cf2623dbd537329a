/*
 * A lamp the user met. Author name and id, content, date, size and id are fixed at construction.
 * checked starts false and is the only mutable field.
 */
package xjsj.leanmeettwo.bean;

/**
 * 遇到的灯(meet表的一行), checked为编辑模式下的选中标记
 */
public class MeetBean {
    private String author_name;
    private String author_id;
    private String content;
    private String date;
    private int size;
    private int id;
    private boolean checked;

    /**
     * The arguments are positional: author fills author_name and authorId fills author_id.
     * CollectBean passes its arguments through in this same order.
     */
    public MeetBean(String author, String authorId, String content, String date, int size, int id) {
        this.author_name = author;
        this.author_id = authorId;
        this.content = content;
        this.date = date;
        this.size = size;
        this.id = id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
