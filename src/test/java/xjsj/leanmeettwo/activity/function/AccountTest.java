/*
 * Drives the account screens end to end: registering, the register form's checks, logging in with
 * a wrong and then a right password, signing up with an SMS code, binding a phone, and logging
 * out. Screens are started through AppTest.start and every click is followed by settle. When a
 * screen finishes, giveBack hands its result to the screen that opened it, which stands in for the
 * system returning to the caller. Outcomes are checked on the AVServer tables, the current AVUser,
 * the latest toast and MainActivity's views.
 */
package xjsj.leanmeettwo.activity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.BindPhoneDialog;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.ForbidUtils;

public class AccountTest extends AppTest
{
    /**
     * The 300 ms settle lets click handlers and the server callbacks they post finish before the
     * next step.
     */
    private static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        settle(300);
    }

    /**
     * No settle: the text is only read when a later click runs.
     */
    private static void type(Activity a, int id, String text)
    {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String string(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Linear scan of _User by username; null when no row matches.
     */
    private static Map<String, Object> user(String name)
    {
        for (Map<String, Object> row : AVServer.table("_User").values()) {
            if (name.equals(row.get("username"))) {
                return row;
            }
        }
        return null;
    }

    // main -> drawer avatar -> LoginActivity (req 201)
    private static LoginActivity openLogin(MainActivity main)
    {
        // The avatar click must start LoginActivity, and that same intent is then started so its
        // request data reaches the screen.
        click(main, R.id.activity_main_civ_image);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    // hands the finished screen's result to the one that started it
    private static void giveBack(Activity from, Activity to)
    {
        // The sender must already be finishing; its own starting intent is passed as the request,
        // together with the result code and data it set.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(1500);
    }

    @Test
    public void registerMakesTheUserAndShowsTheName()
    {
        launch();
        MainActivity main = startMain();
        LoginActivity login = openLogin(main);
        click(login, R.id.login_tv_register);
        RegisterActivity register = start(RegisterActivity.class, nextStarted());
        // The random-name button must fill the account field; the test then overwrites that name
        // with its own.
        click(register, R.id.activity_register_tv_rand_name);
        assertFalse(text(register, R.id.activity_register_et_account).isEmpty());
        type(register, R.id.activity_register_et_account, "小明");
        type(register, R.id.activity_register_et_pwd, "123456");
        type(register, R.id.activity_register_et_pwd_confirm, "123456");
        click(register, R.id.activity_register_cb_woman);
        click(register, R.id.activity_register_btn_register);

        // The row written by registration carries the typed password and sex, plus the default
        // values taken from resources.
        Map<String, Object> row = user("小明");
        assertEquals("123456", row.get("password"));
        assertEquals("女", row.get("sex"));
        assertEquals(string(R.string.unknow), row.get("num"));
        assertEquals(string(R.string.unknow), row.get("address"));
        assertEquals(string(R.string.default_sign), row.get("sign"));
        assertEquals(10, row.get("drip"));
        assertEquals(2, row.get("coin"));
        assertNotNull(row.get("image"));
        assertNotNull(AVServer.table("UserInfo").get(row.get("userInfo")));
        // Result codes travel back one screen at a time: register gives 130 to login, and login
        // gives 101 to main, whose drawer then shows the name.
        assertEquals(130, shadowOf(register).getResultCode());

        giveBack(register, login);
        assertEquals(101, shadowOf(login).getResultCode());
        giveBack(login, main);
        assertEquals("小明", text(main, R.id.activity_main_tv_name));
    }

    @Test
    public void registerChecksEachGiveTheirMessageAndCreateNothing()
    {
        launch();
        // An existing user gives the duplicate-name case something to collide with; logging out
        // lets each case assert that nobody is logged in afterwards.
        signUp("小明");
        AVUser.logOut();
        ForbidUtils.initialize(null, 0);
        settle(300);
        int users = AVServer.table("_User").size();
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // Each row holds account, password, confirmation, sex ("" for neither) and the expected
        // toast; each case breaks one rule, such as the nine-character name against the
        // eight-character limit.
        String[][] cases = {
                {"", "123456", "123456", "女", string(R.string.user_name_cannot_be_null)},
                {"一二三四五六七八九", "123456", "123456", "女", string(R.string.name_length_over_eight)},
                {"小红", "123456", "654321", "女", string(R.string.two_pwd_diff)},
                {"小红", "123456", "123456", "", "请选择性别"},
                {"说脏话", "123456", "123456", "女", "用户名被禁止~"},
                {"小明", "123456", "123456", "男", string(R.string.user_name_already_registered)},
        };
        for (String[] c : cases) {
            type(register, R.id.activity_register_et_account, c[0]);
            type(register, R.id.activity_register_et_pwd, c[1]);
            type(register, R.id.activity_register_et_pwd_confirm, c[2]);
            ((CheckBox) register.findViewById(R.id.activity_register_cb_man)).setChecked("男".equals(c[3]));
            ((CheckBox) register.findViewById(R.id.activity_register_cb_woman)).setChecked("女".equals(c[3]));
            click(register, R.id.activity_register_btn_register);
            // The account text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0], users, AVServer.table("_User").size());
            assertNull(AVUser.getCurrentUser());
        }
        // After every rejected attempt the form is still open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInShowsTheNameAndRunsTheUserChain()
    {
        launch();
        signUp("小灯");
        AVUser.logOut();
        MainActivity main = startMain();
        LoginActivity login = openLogin(main);
        type(login, R.id.login_et_account, "小灯");
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.login_btn_login);
        // A wrong password shows the mismatch toast, sets result 102 and leaves nobody logged in;
        // a fresh login screen is then opened for the correct password.
        assertEquals(string(R.string.account_and_password_dont_match), ShadowToast.getTextOfLatestToast());
        assertEquals(102, shadowOf(login).getResultCode());
        assertNull(AVUser.getCurrentUser());

        login = openLogin(main);
        type(login, R.id.login_et_account, "小灯");
        type(login, R.id.login_et_pwd, "123456");
        click(login, R.id.login_btn_login);
        giveBack(login, main);
        assertEquals("小灯", text(main, R.id.activity_main_tv_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_logout).getVisibility());
        Map<String, Object> row = user("小灯");
        // the pond record is created, the user data chain gives the user its UserInfo
        assertEquals(row.get("objectId"), AVServer.table("UserPond").get(row.get("pondId")).get("ownerId"));
        assertNotNull(AVServer.table("UserInfo").get(row.get("userInfo")));
    }

    @Test
    public void phoneCodeSignsUpThenLogsIn()
    {
        launch();
        PhoneRegisterActivity phone = start(PhoneRegisterActivity.class, new Intent());
        type(phone, R.id.phone_register_et_phone, "13800000000");
        // The countdown shows 60 at once and 59 after about 1.2 s of real time, because settle
        // runs the looper against the clock.
        click(phone, R.id.phone_register_btn_get_confirm_code);
        assertEquals("60", text(phone, R.id.phone_register_tv_time));
        settle(1200);
        assertEquals("59", text(phone, R.id.phone_register_tv_time));
        // The code is the last six characters of the latest AVOSCloud log entry. The wrong attempt
        // uses 111111, or 222222 when 111111 is the real code, so it always differs.
        java.util.List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AVOSCloud");
        String log = sms.get(sms.size() - 1).msg;
        String code = log.substring(log.length() - 6);

        int users = AVServer.table("_User").size();
        type(phone, R.id.phone_register_et_confirm_code, code.equals("111111") ? "222222" : "111111");
        click(phone, R.id.phone_register_btn_register);
        assertEquals(string(R.string.code_not_right), ShadowToast.getTextOfLatestToast());
        assertEquals(users, AVServer.table("_User").size());
        assertFalse(phone.isFinishing());

        type(phone, R.id.phone_register_et_confirm_code, code);
        click(phone, R.id.phone_register_btn_register);
        // The right code opens a dialog asking for a name; its first EditText gets the name and
        // the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("阿光");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertTrue(phone.isFinishing());
        Map<String, Object> row = user("阿光");
        assertEquals("13800000000", row.get("mobilePhoneNumber"));
        assertEquals("13800000000", row.get("num"));
        // A phone sign-up row records the number twice and marks the account as having no
        // password.
        assertEquals(false, row.get("havePassword"));
        assertNotNull(AVServer.table("UserInfo").get(row.get("userInfo")));
        assertEquals(users + 1, AVServer.table("_User").size());
    }

    @Test
    public void boundPhoneIsNotTakenAsVerified()
    {
        AVUser me = signUp("小灯");
        final String[] bound = new String[1];
        BindPhoneDialog bind = new BindPhoneDialog(start(LoginActivity.class, new Intent()));
        bind.addEnterCallBack(new BindPhoneDialog.EnterCallBack()
        {
            @Override
            public void onFinish(String phoneNumber)
            {
                bound[0] = phoneNumber;
            }
        });
        bind.show();
        ((EditText) bind.findViewById(R.id.dialog_bind_phone_et_phone)).setText("13800000001");
        bind.findViewById(R.id.dialog_bind_phone_btn_ok).performClick();
        settle(300);
        // Binding stores the number on the server row, keeps mobilePhoneVerified false, and passes
        // the same number to the callback.
        Map<String, Object> row = AVServer.table("_User").get(me.getObjectId());
        assertEquals("13800000001", row.get("mobilePhoneNumber"));
        assertEquals(false, row.get("mobilePhoneVerified"));
        assertEquals("13800000001", bound[0]);
    }

    /**
     * Depth-first search for the first view of the class, the view itself before its children;
     * null when none is found.
     */
    private static View find(View v, Class<?> cls)
    {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logOutGreysTheAvatar()
    {
        launch();
        signUp("小灯");
        MainActivity main = startMain();
        // Logout goes through a confirmation dialog, and only its positive button logs out.
        // Afterwards the name shows the login prompt, the logout row is hidden and the avatar is a
        // plain grey ColorDrawable.
        click(main, R.id.activity_main_ll_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertNull(AVUser.getCurrentUser());
        assertEquals(string(R.string.click_to_login), text(main, R.id.activity_main_tv_name));
        assertEquals(string(R.string.success_to_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_main_ll_logout).getVisibility());
        assertEquals(main.getColor(R.color.colorGray),
                ((ColorDrawable) ((ImageView) main.findViewById(R.id.activity_main_civ_image)).getDrawable()).getColor());
    }
}
