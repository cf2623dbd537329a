package xjsj.leanmeettwo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xjsj.leanmeettwo.utils.CloudUtils;

// Helpers of the social jobs' tests (profiles, friends, messages, chat): players with a UserInfo, switching
// players, server rows, list items and alert dialogs.
public abstract class PlayersTest extends AppTest
{
    // a signed-up, logged-in player with a sex and a UserInfo, as the register screen leaves one
    protected static AVUser player(String name, String sex)
    {
        AVUser user = signUp(name);
        user.put("sex", sex);
        CloudUtils.registerUserInfo(null);
        for (int i = 0; i < 50 && user.getString("userInfo") == null; i++) {
            settle(50);
        }
        return user;
    }

    protected static AVUser logIn(String name)
    {
        final AVException[] error = new AVException[1];
        AVUser.logInInBackground(name, "123456", new LogInCallback<AVUser>()
        {
            @Override
            public void done(AVUser user, AVException e)
            {
                error[0] = e;
            }
        });
        settle(100);
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return AVUser.getCurrentUser();
    }

    protected static Map<String, Object> row(String className, String objectId)
    {
        return AVServer.table(className).get(objectId);
    }

    protected static List<Map<String, Object>> rows(String className, String key, Object value)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : AVServer.table(className).values()) {
            if (AVServer.same(r.get(key), value)) {
                list.add(r);
            }
        }
        return list;
    }

    protected static List<?> userInfoList(AVUser user, String key)
    {
        Map<String, Object> info = row("UserInfo", (String) row("_User", user.getObjectId()).get("userInfo"));
        return (List<?>) info.get(key);
    }

    protected static RecyclerView laidOut(RecyclerView list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // the shown item of a list that holds this text
    protected static View item(RecyclerView list, String text)
    {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View v, String text)
    {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText edit(View v)
    {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    protected static AlertDialog latestAlert()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // types into the latest alert's input (if given) and presses its positive button
    protected static void confirm(String input)
    {
        AlertDialog dialog = latestAlert();
        if (input != null) {
            edit(dialog.getWindow().getDecorView()).setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
    }
}
