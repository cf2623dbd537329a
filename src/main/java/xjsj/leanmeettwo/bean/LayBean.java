/*
 * A lamp the user released. Content, date, size and id are fixed at construction. checked starts
 * false and is the only mutable field, set by edit mode.
 */
package xjsj.leanmeettwo.bean;

/**
 * 放过的灯(lay表的一行), checked为编辑模式下的选中标记
 */
public class LayBean {
    private String content;
    private String date;
    private int size;
    private int id;
    private boolean checked;

    public LayBean(String content, String date, int size, int id) {
        this.content = content;
        this.date = date;
        this.size = size;
        this.id = id;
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
