/*
 * Holds a two-line poem and its author; the line getters return the empty string in place of a
 * null or empty line, so callers can display the result without null checks.
 */
package xjsj.leanmeettwo.bean;

/**
 * 诗词的数据类
 */
public class PoemBean{
    private String firstWord = "";//第一句
    private String secondWord = "";//第二句
    private String _author = "";//作者

    public PoemBean(String first,String second){
        firstWord = first;
        secondWord = second;
    }
    public String getAuthor(){
        return _author;
    }
    public String getFirstWord(){
        if (null != firstWord && !firstWord.isEmpty()) {
            return firstWord;
        }
        return "";
    }
    public String getSecondWord(){
        if (null != secondWord && !secondWord.isEmpty()) {
            return secondWord;
        }
        return "";
    }
    public void setAuthor(String name){
        _author = name;
    }
}
