/*
 * Same message screen as SystemMessageActivity, with the reply title in place of the system title.
 */
package xjsj.leanmeettwo.message;

/**
 * 请求的回复：显示消息内容
 */
public class RespondMessageActivity extends SystemMessageActivity {

    @Override
    protected String getMessageTitle() {
        return "灯友回复";
    }
}
