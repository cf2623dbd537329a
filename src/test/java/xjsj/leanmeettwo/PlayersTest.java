/*
 * Builds on AppTest's looper settling to give the social tests ready players, direct looks at the
 * rows the AVServer tables hold, and probes into screens. Players come from signUp plus
 * CloudUtils, and tests then assert on server rows keyed by object id instead of going through the
 * app. List helpers force a 1080×1920 layout before searching, dialog helpers act on the latest
 * AlertDialog, and each action is followed by settle so callbacks posted to the main looper run
 * before the test goes on.
 */
package xjsj.leanmeettwo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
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
        // The UserInfo link is set later on the looper, so this polls up to 50 times, 50 ms apart
        // (about 2.5 s); the method returns whether or not the id arrived.
        for (int i = 0; i < 50 && user.getString("userInfo") == null; i++) {
            settle(50);
        }
        return user;
    }

    protected static void logIn(String name)
    {
        // The callback is empty: the outcome is judged after settling from the current user, so a
        // failed login fails the test here.
        AVUser.logInInBackground(name, "123456", new LogInCallback<AVUser>()
        {
            @Override
            public void done(AVUser user, AVException e)
            {
            }
        });
        settle(100);
        assertEquals(name, AVUser.getCurrentUser().getUsername());
    }

    // photos on the player's profile (imageList), their file ids in that order
    protected static List<String> photos(AVUser user, int count)
    {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AVFile file = new AVFile("photo" + i, new byte[]{1, 2, 3});
            file.saveInBackground();
            ids.add(file.getObjectId());
        }
        // The user's imageList gets its own copy, so changes to the returned list do not reach it.
        user.put("imageList", new ArrayList<>(ids));
        user.saveInBackground();
        settle(100);
        return ids;
    }

    protected static Map<String, Object> row(String className, String objectId)
    {
        return AVServer.table(className).get(objectId);
    }

    protected static List<Map<String, Object>> rows(String className, String key, Object value)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        // Scans every row of the class and keeps those whose value for key AVServer.same accepts;
        // the list is empty when none match.
        for (Map<String, Object> r : AVServer.table(className).values()) {
            if (AVServer.same(r.get(key), value)) {
                list.add(r);
            }
        }
        return list;
    }

    protected static List<?> userInfoList(AVUser user, String key)
    {
        // Two hops: the user's _User row gives the UserInfo object id, and that row holds the list
        // under key.
        Map<String, Object> info = row("UserInfo", (String) row("_User", user.getObjectId()).get("userInfo"));
        return (List<?>) info.get(key);
    }

    protected static RecyclerView laidOut(RecyclerView list)
    {
        // A RecyclerView creates its child views only when measured and laid out, so an exact
        // 1080×1920 pass is forced first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // the shown item of a list that holds this text
    protected static View item(RecyclerView list, String text)
    {
        laidOut(list);
        // Only children that exist after that layout are searched, so an item outside the
        // 1080×1920 area gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    // the first view of this class (with this text, if given) in the tree
    private static <T extends View> T find(View v, Class<T> cls, String text)
    {
        // Depth-first, a view before its children. The TextView cast is reached only when text is
        // given, so text must be null unless cls is a TextView type.
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // the gallery answers the screen's ACTION_PICK with a 300 px PNG
    protected static void pickPhoto(Activity screen) throws Exception
    {
        // The screen must have just started an activity for result, and the assertion checks it
        // was a pick request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(screen.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(png);
        // A blank 300×300 image is written to the cache directory, and its file Uri is returned as
        // RESULT_OK data.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle(500);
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
            // When input is given, the dialog must hold an EditText; the first one in its view
            // tree receives the text.
            find(dialog.getWindow().getDecorView(), EditText.class, null).setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
    }
}
