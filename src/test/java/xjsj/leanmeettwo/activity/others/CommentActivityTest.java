/*
 * Checks commenting on a sky lamp. One player's lamp is met by another player, and the paper
 * dialog's function row opens the comment screen. The written comment is saved with the owner and
 * lamp ids, added to the lamp's comment_list and sent to the author as a Message of type comment.
 * It must be listed at once and again when the screen is reopened.
 */
package xjsj.leanmeettwo.activity.others;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.PaperDialog;
import xjsj.leanmeettwo.fragment.LakeTest;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.ShareUtils;

public class CommentActivityTest extends LakeTest
{
    @Test
    public void commentOnASkyLamp()
    {
        AVUser author = player("甲", 0, 0);
        lamp("SkyLamp", author, "天灯一盏寄星河");
        // The author is logged out so that the second player, made next, is the current user at
        // launch.
        AVUser.logOut();
        AVUser me = player("乙", 0, 0);
        launch();
        MainActivity main = startMain();
        // the paper MeetLampFragment shows for a met sky lamp
        AVObject sky = ShareUtils.getInstance().getSkyLampAVObjList().get(0);
        // The dialog is built by hand on the first sky lamp that ShareUtils holds.
        PaperDialog paper = new PaperDialog(main, sky);
        paper.show();
        settle(300);
        // Function row 1 of the paper dialog is the one that starts the comment screen.
        click(paper.getWindow().getDecorView(), R.id.item_paper_function_ll_layout, 1);
        Intent intent = nextStarted();
        CommentActivity comments = start(CommentActivity.class, intent);

        click(comments.getWindow().getDecorView(), R.id.activity_comment_ib_write_comment, 0);
        AlertDialog write = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(write).getView()).setText("好灯");
        write.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);

        Map<String, Object> comment = row("Comment", "content", "好灯");
        assertEquals(me.getObjectId(), comment.get("owner_id"));
        assertEquals(sky.getObjectId(), comment.get("lamp_id"));
        // The lamp's comment_list holds exactly the new comment's objectId.
        assertEquals(Collections.singletonList(comment.get("objectId")), row("SkyLamp", "content", "天灯一盏寄星河").get("comment_list"));
        Map<String, Object> message = row("Message", "type", "comment");
        assertEquals(author.getObjectId(), message.get("receiver_id"));
        assertEquals("好灯", message.get("content"));
        assertEquals("好灯", ((TextView) view(comments.getWindow().getDecorView(), R.id.item_comment_content, 0)).getText().toString());

        // opened again, the lamp's comments are listed
        CommentActivity again = start(CommentActivity.class, intent);
        settle(500);
        assertEquals("好灯", ((TextView) view(again.getWindow().getDecorView(), R.id.item_comment_content, 0)).getText().toString());
    }
}
