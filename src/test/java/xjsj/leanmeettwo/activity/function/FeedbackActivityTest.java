/*
 * Checks that the feedback screen rejects blank text and otherwise saves one Feedback row with the
 * sender's name, the device model and the text, then closes with the success toast.
 */
package xjsj.leanmeettwo.activity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.avos.avoscloud.AVServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;

public class FeedbackActivityTest extends AppTest
{
    @Test
    public void sendsSenderModelAndTextButNotEmptyText()
    {
        signUp("小灯");
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        EditText et = (EditText) feedback.findViewById(R.id.activity_feedback_et_content);
        // Text of spaces only counts as empty, so no row is written and the prompt toast shows.
        et.setText("   ");
        feedback.findViewById(R.id.activity_feedback_btn_send).performClick();
        settle(200);
        assertTrue(AVServer.table("Feedback").isEmpty());
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // The leading and trailing spaces are stripped before saving, as the stored content shows.
        et.setText(" 灯太少了 ");
        feedback.findViewById(R.id.activity_feedback_btn_send).performClick();
        settle(300);
        assertEquals(1, AVServer.table("Feedback").size());
        Map<String, Object> row = AVServer.table("Feedback").values().iterator().next();
        assertEquals("小灯", row.get("sender"));
        assertEquals(Build.MODEL, row.get("phoneType"));
        assertEquals("灯太少了", row.get("content"));
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
