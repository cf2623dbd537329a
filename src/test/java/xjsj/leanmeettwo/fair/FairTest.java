/*
 * Tests the fair: FairActivity hosts a FairView whose presenter moves people and opens chats,
 * stories, shops, the bag and the task list. openFair signs up a player with coins, registers a
 * UserInfo bag, loads its goods and starts the activity, waiting until the loading dialog closes
 * and people exist. Tests reach into the view's fields, replace presenter.random to fix which
 * branch runs, and call the private FairPresenter.clickRole by reflection. Touches are projected
 * from the renderer's last matrices into view pixels. Results are read from the latest dialog, the
 * StoreDao task table, UserInfoUtils goods and the AVServer tables.
 */
package xjsj.leanmeettwo.fair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.opengl.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.TaskBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.dialog.GoodsDialog;
import xjsj.leanmeettwo.dialog.ShopDialog;
import xjsj.leanmeettwo.dialog.TaskListDialog;
import xjsj.leanmeettwo.fair.ai.PeopleBrain;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.story_player.ChatDialog;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class FairTest extends AppTest
{
    // a player with a bag (UserInfo) and some coins, in the fair once FairView has loaded
    private static FairActivity openFair(int coins)
    {
        // each cloud step is followed by a settle, so the background save finishes before the next
        // step reads it.
        launch();
        AVUser user = signUp("小明");
        user.put("coin", coins);
        user.saveInBackground();
        CloudUtils.registerUserInfo(null);
        settle(300);
        UserInfoUtils.getInstance().loadGoodList(null, 0);
        settle(300);
        FairActivity fair = start(FairActivity.class, new Intent(RuntimeEnvironment.getApplication(), FairActivity.class));
        // waits at most 100 × 100 ms for the loading dialog to close and personList to fill; it
        // does not fail on timeout, so a test whose fair never loaded fails on its own asserts.
        for (int i = 0; i < 100 && (fair.fpd.isShowing() || view(fair).fairData.personList.isEmpty()); i++) {
            settle(100);
        }
        settle(500);
        return fair;
    }

    private static FairView view(FairActivity fair)
    {
        // the FairView is the first child of rl_layout.
        return (FairView) fair.rl_layout.getChildAt(0);
    }

    // always the story branch (rand 99) or always the plain chat (rand 0)
    private static void fix(FairView v, final int rand)
    {
        v.presenter.random = new Random()
        {
            @Override
            public int nextInt(int bound)
            {
                // only nextInt(100) gets rand; any other bound gets 0, so every other random
                // choice takes its first option.
                return bound == 100 ? rand : 0;
            }
        };
    }

    // a touch where the renderer last drew the pickable object of that index
    private static void touch(FairView v, int index)
    {
        TouchableObject o = v.fairData.peopleTouchableList.get(index);
        float[] w = new float[4];
        float[] c = new float[4];
        // the point 6 units up the object's model y axis is taken to world space by o.m, then to
        // clip space by the renderer's view-projection matrix.
        Matrix.multiplyMV(w, 0, o.m, 0, new float[]{0, 6, 0, 1}, 0);
        Matrix.multiplyMV(c, 0, MatrixState.getViewProjMatrix(), 0, w, 0);
        // dividing by w gives coordinates in -1..1, mapped to pixels with y flipped because screen
        // y grows downward; for example clip (0, 0) lands at the view's centre, (width/2,
        // height/2).
        float x = (c[0] / c[3] + 1) / 2 * v.getWidth();
        float y = (1 - c[1] / c[3]) / 2 * v.getHeight();
        // the event goes straight to the FairView, so x and y are relative to the view and not to
        // the window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(300);
    }

    private static void clickRole(FairView v, int role) throws Exception
    {
        // clickRole is private, so it is found by name and made accessible before it is invoked on
        // the live presenter.
        Method m = FairPresenter.class.getDeclaredMethod("clickRole", int.class);
        m.setAccessible(true);
        m.invoke(v.presenter, role);
        settle(300);
    }

    private static Dialog dialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id)
    {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void click(int id)
    {
        dialog().findViewById(id).performClick();
        settle(300);
    }

    private static void clickItem(int rvId, int position)
    {
        ((RecyclerView) dialog().findViewById(rvId)).getChildAt(position).performClick();
        settle(300);
    }

    private static int num(int goodIndex)
    {
        GoodBean bean = UserInfoUtils.getInstance().getGoodBeanById(goodIndex);
        // 0 when the bag holds no bean of that id.
        return bean == null ? 0 : bean.getNum();
    }

    private static TaskBean task()
    {
        List<TaskBean> tasks = StoreDao.getInstance().queryAllTasks();
        // the first stored task, or null when the table is empty.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Test
    public void fairOpensWithWalkingPeople()
    {
        FairActivity fair = openFair(0);
        // the loading fish went away when FairView had loaded
        assertTrue(dialog() instanceof FishProgressDialog);
        // the loading dialog is still the latest dialog but is no longer shown.
        assertFalse(dialog().isShowing());
        // and its fish stopped swimming
        View fish = ((ViewGroup) dialog().findViewById(R.id.dialog_iv_progress_fl_layout)).getChildAt(0);
        float turned = fish.getRotation();
        settle(500);
        // an unchanged rotation over 500 ms shows its animation ended.
        assertEquals(turned, fish.getRotation(), 0f);
        int walking = 0;
        for (FairData.Person p : view(fair).fairData.personList) {
            walking += p.brain.status == 2 ? 1 : 0;
        }
        // 3 walkers at night, 6 by day.
        assertEquals(TimeUtils.isNight() ? 3 : 6, walking);
        // the side buttons slid away, the arrow brings them back
        assertTrue(fair.functionListWidth > 0);
        // the function list sits shifted right by its own width; iv_move slides it back to 0
        // within 1.5 s.
        assertEquals(fair.functionListWidth, fair.ll_function.getTranslationX(), 0.5f);
        fair.iv_move.performClick();
        settle(1500);
        assertEquals(0, fair.ll_function.getTranslationX(), 0.5f);
    }

    @Test
    public void touchAPersonChatsWithPortrait()
    {
        FairView v = view(openFair(0));
        fix(v, 0);
        // a touch where nothing is drawn picks nothing
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(300);
        assertFalse(dialog() instanceof ChatDialog);
        FairData.Person walker = null;
        for (FairData.Person p : v.fairData.personList) {
            if (p.brain.status == 2) {
                // the last walker in the list is kept.
                walker = p;
            }
        }
        // touchables are indexed by id − 1.
        touch(v, walker.id - 1);
        assertTrue(dialog() instanceof ChatDialog);
        // with rand 0 the plain chat runs, so the words are one of that person's chitchat lines.
        assertTrue(Arrays.asList(FairData.PERSON_CHITCHAT[walker.id - 1]).contains(text(R.id.dialog_chat_tv_words1)));
        assertNotNull(((ImageView) dialog().findViewById(R.id.dialog_chat_iv_role1_image)).getDrawable());
        assertFalse(text(R.id.dialog_chat_iv_role1_name).contains("/"));
        // this walker offers no shop.
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.dialog_chat_btn_enter_shop).getVisibility());
    }

    // a walker who leaves the street is hidden and no longer touchable; when it walks again, a detour around a chatting
    // person leads back to its lane, not to the detour it left unfinished
    @Test
    public void walkersLeavingTheStreet()
    {
        FairView v = view(openFair(0));
        final List<FairData.Person> people = v.fairData.personList;
        FairData.Person chatter = null, walker = null;
        for (FairData.Person p : people) {
            if (p.brain.status == PeopleBrain.STATUS_WALK) {
                // chatter becomes the first walker, and walker the last walker after it; with
                // walkers A, B and C, chatter is A and walker is C.
                walker = chatter == null ? null : p;
                chatter = chatter == null ? p : chatter;
            }
        }
        final FairData.Person w = walker;
        // who walks out next is someone hidden, not this walker
        v.presenter.random = new Random()
        {
            @Override
            public int nextInt(int bound)
            {
                for (int i = 0; i < bound; i++) {
                    // returns the first hidden person other than w, so whoever the presenter sends
                    // out next is not this walker.
                    if (people.get(i) != w && people.get(i).brain.status == PeopleBrain.STATUS_HIDE) {
                        return i;
                    }
                }
                return 0;
            }
        };
        float x = w.brain.transX;
        settle(200);
        // dir is +1 or −1 by the way w moved in 200 ms, so the placements below follow its
        // heading.
        float dir = Math.signum(w.brain.transX - x);
        chatter.brain.inputEvent(PeopleBrain.EVENT_CHAT);
        chatter.brain.transX = 0;
        chatter.brain.transZ = 60;
        w.brain.transZ = 60;
        // w is set 45 units behind the chatting person on the same lane, so its next steps meet it
        // and it starts routing.
        w.brain.transX = -45 * dir;
        settle(300);
        assertEquals(PeopleBrain.STATUS_ROUTING, w.brain.status);
        // 700 units along its heading puts w past the street's end, where it hides and its
        // touchable is turned off.
        w.brain.transX = 700 * dir;
        settle(300);
        assertEquals(PeopleBrain.STATUS_HIDE, w.brain.status);
        assertFalse(v.fairData.peopleTouchableList.get(w.id - 1).visible);

        chatter.brain.transX = -300 * dir;
        w.brain.transX = -345 * dir;
        w.brain.transZ = 60;
        // w is put back to walk 45 units behind the chatter again, as if walking in again.
        w.brain.status = PeopleBrain.STATUS_WALK;
        settle(300);
        assertEquals(PeopleBrain.STATUS_ROUTING, w.brain.status);
        // waits up to 150 × 100 ms for the detour to end; w must then walk again within 3 of its
        // lane at z 60.
        for (int i = 0; i < 150 && w.brain.status == PeopleBrain.STATUS_ROUTING; i++) {
            settle(100);
        }
        assertEquals(PeopleBrain.STATUS_WALK, w.brain.status);
        assertEquals(60, w.brain.transZ, 3);
    }

    // FairPresenter.clickRole: a due task of that person first, else (rand > 67) a story of that person, else a chat
    @Test
    public void clickRolePlaysDueTaskFirst() throws Exception
    {
        FairView v = view(openFair(0));
        long now = System.currentTimeMillis();
        // a task of person 1 that falls due one hour (3600000 ms) later, so it is not due yet.
        StoreDao.getInstance().insertTask(1, 4, 1, "完成与LiuQing的对话.", 3, String.valueOf(now + 3600000));
        fix(v, 0);
        clickRole(v, 1);
        assertTrue(Arrays.asList(FairData.PERSON_CHITCHAT[0]).contains(text(R.id.dialog_chat_tv_words1)));
        dialog().dismiss();
        // an occur time 1 ms in the past makes the task due.
        StoreDao.getInstance().updateTaskOccurTime(1, String.valueOf(now - 1));
        fix(v, 99);
        clickRole(v, 1);
        // the due task's words play, not a chitchat line.
        assertEquals("过些时候再来，帮我带一匹丝绸好吗？", text(R.id.dialog_chat_tv_words1));
        dialog().dismiss();
        // a due task of another person does not play for this one
        clickRole(v, 2);
        assertTrue(Arrays.asList(FairData.PERSON_CHITCHAT[1]).contains(text(R.id.dialog_chat_tv_words1)));
        dialog().dismiss();
        StoreDao.getInstance().deleteTask(1);
        clickRole(v, 1);
        // with no task left and rand 99, person 1's story starts at its first node and stores a
        // new task at node 1.
        assertEquals("今天集市真热闹，这些果子你挑一样吧。", text(R.id.dialog_chat_tv_words1));
        assertEquals(1, task().nodeId);
    }

    @Test
    public void storyWalksToItsEnd() throws Exception
    {
        FairView v = view(openFair(0));
        // one good of id 1, the silk the story later asks for.
        UserInfoUtils.getInstance().updateGood(1, 1);
        settle(300);
        fix(v, 99);
        clickRole(v, 1);
        click(R.id.dialog_chat_btn_continue);
        assertEquals(2, task().nodeId);
        // the second received item gives one good 19 and moves the story to node 3.
        clickItem(R.id.dialog_chat_rv_receive_goods, 1);
        assertEquals(1, num(19));
        assertEquals(3, task().nodeId);
        // the chosen answer moves to node 4 after a wait of more than 50 s, so the dialog closes
        // and node 3 is kept as preNodeId.
        clickItem(R.id.dialog_chat_rv_choose_respond, 0);
        // the next words come after a delay: the dialog closes, the progress waits in the task table
        assertFalse(dialog().isShowing());
        assertEquals(4, task().nodeId);
        assertEquals(3, task().preNodeId);
        assertTrue(Long.parseLong(task().occur_time) > System.currentTimeMillis() + 50000);
        StoreDao.getInstance().updateTaskOccurTime(1, String.valueOf(System.currentTimeMillis() - 1));
        clickRole(v, 1);
        assertEquals("过些时候再来，帮我带一匹丝绸好吗？", text(R.id.dialog_chat_tv_words1));
        click(R.id.dialog_chat_btn_continue);
        // sending the first good gives away the silk and moves to node 6.
        clickItem(R.id.dialog_chat_rv_send_goods, 0);
        assertEquals(0, num(1));
        assertEquals(6, task().nodeId);
        // the hidden gift: the fruit picked before, one of it
        List<GoodBean> bag = UserInfoUtils.getInstance().getMyGoodList();
        // the hidden gift list is indexed by where good 19 sits in the bag.
        clickItem(R.id.dialog_chat_rv_hidden_send_good, bag.indexOf(UserInfoUtils.getInstance().getGoodBeanById(19)));
        ((EditText) dialog().findViewById(R.id.dialog_chat_et_num)).setText("1");
        click(R.id.dialog_chat_btn_send_selected);
        assertEquals(0, num(19));
        assertEquals("你还留着我送的果子，真有心。", text(R.id.dialog_chat_tv_words1));
        click(R.id.dialog_chat_btn_continue);
        assertFalse(dialog().isShowing());
        // the story's end closes the dialog and deletes the task; the cloud bag is empty since
        // both goods were given away.
        assertEquals(null, task());
        Map<String, Object> info = AVServer.table("UserInfo").values().iterator().next();
        assertEquals(0, ((List<?>) info.get("goodList")).size());
    }

    @Test
    public void shopSellsForCoins()
    {
        FairView v = view(openFair(2));
        fix(v, 0);
        // slot 2 is the clothes booth of person 3
        touch(v, 2);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_chat_btn_enter_shop).getVisibility());
        click(R.id.dialog_chat_btn_enter_shop);
        assertTrue(dialog() instanceof ShopDialog);
        assertEquals("王妇人的衣坊", text(R.id.dialog_shop_tv_shop_name));
        assertEquals("丝绸", text(R.id.layout_goods_details_tv_name));
        assertEquals(2, ((RecyclerView) dialog().findViewById(R.id.dialog_shop_rv_goods)).getChildCount());
        ((EditText) dialog().findViewById(R.id.dialog_shop_et_buy_num)).setText("2");
        click(R.id.dialog_shop_btn_buy);
        // buying 2 with 2 coins leaves 0, so each silk costs 1.
        assertEquals(0, AVUser.getCurrentUser().getInt("coin"));
        assertEquals(2, num(1));
        Map<String, Object> info = AVServer.table("UserInfo").values().iterator().next();
        // the cloud bag stores each good as id_count, here good 1 with 2.
        assertEquals(Arrays.asList("1_2"), info.get("goodList"));
        ((EditText) dialog().findViewById(R.id.dialog_shop_et_buy_num)).setText("1");
        click(R.id.dialog_shop_btn_buy);
        assertEquals("灯币不足", ShadowToast.getTextOfLatestToast());
        // the refused buy leaves the bag unchanged.
        assertEquals(2, num(1));
    }

    @Test
    public void bagAndTaskList()
    {
        FairActivity fair = openFair(1);
        UserInfoUtils.getInstance().updateGood(15, 3);
        // due 3 h 1 min later; the extra minute keeps the shown time at 3 h 0 min after the
        // settles that follow.
        StoreDao.getInstance().insertTask(1, 4, 1, "完成与LiuQing的对话.", 3, String.valueOf(System.currentTimeMillis() + 3 * 3600000 + 60000));
        settle(300);
        fair.btn_package.performClick();
        settle(300);
        assertTrue(dialog() instanceof GoodsDialog);
        assertEquals("兰草", text(R.id.layout_goods_details_tv_name));
        assertEquals("3", text(R.id.layout_goods_details_tv_num));
        dialog().dismiss();

        fair.btn_task.performClick();
        settle(300);
        assertTrue(dialog() instanceof TaskListDialog);
        TaskListDialog list = (TaskListDialog) dialog();
        RecyclerView rv = list.findViewById(R.id.dialog_task_list_rv_list);
        assertEquals("3小时0分钟后完成与LiuQing的对话.", ((TextView) rv.getChildAt(0).findViewById(R.id.item_task_tv_task)).getText().toString());
        list.findViewById(R.id.dialog_task_list_btn_accelerate_task).performClick();
        click(R.id.dialog_tips_btn_ok);
        assertEquals("消除成功", ShadowToast.getTextOfLatestToast());
        // clearing the wait costs the 1 coin and makes the task due at once.
        assertEquals(0, AVUser.getCurrentUser().getInt("coin"));
        assertTrue(Long.parseLong(task().occur_time) <= System.currentTimeMillis());
        list.findViewById(R.id.dialog_task_list_btn_forget_task).performClick();
        click(R.id.dialog_tips_btn_ok);
        assertEquals(null, task());
        settle(300);
        // forgetting deletes the task, and the list is empty after a redraw.
        assertEquals(0, rv.getChildCount());
    }

    // a story whose script cannot be read is a plain chat, as a story and as a task
    @Test
    public void aStoryWithoutItsScriptIsAPlainChat() throws Exception
    {
        FairView v = view(openFair(0));
        // assertTrue also checks that the first story's script file existed before it was deleted.
        assertTrue(new File(Constants.storagePath + StoreDao.getInstance().queryAllStories().get(0).scriptName).delete());
        fix(v, 99);
        clickRole(v, 1);
        assertTrue(Arrays.asList(FairData.PERSON_CHITCHAT[0]).contains(text(R.id.dialog_chat_tv_words1)));
        dialog().dismiss();
        StoreDao.getInstance().insertTask(1, 4, 1, "完成与LiuQing的对话.", 3, String.valueOf(System.currentTimeMillis() - 1));
        clickRole(v, 1);
        // a due task whose script is gone also falls back to a chitchat line.
        assertTrue(Arrays.asList(FairData.PERSON_CHITCHAT[0]).contains(text(R.id.dialog_chat_tv_words1)));
    }

    // a due task at the hidden gift whose previous node is not in the script: the gift box shows alone,
    // and a good the node does not take stays in the bag
    @Test
    public void aHiddenGiftWithoutItsPreviousNode() throws Exception
    {
        FairView v = view(openFair(0));
        UserInfoUtils.getInstance().updateGood(15, 2);
        settle(300);
        // a task at node 6 whose preNodeId is −1.
        StoreDao.getInstance().insertTask(1, 6, 1, "完成与LiuQing的会话.", -1, String.valueOf(System.currentTimeMillis() - 1));
        clickRole(v, 1);
        assertEquals("前节点丢失", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.dialog_chat_rl_chat_box1).getVisibility());
        clickItem(R.id.dialog_chat_rv_hidden_send_good, 0);
        ((EditText) dialog().findViewById(R.id.dialog_chat_et_num)).setText("1");
        click(R.id.dialog_chat_btn_send_selected);
        // good 15 stays 2 in the bag, and the dialog and node 6 stay as they were.
        assertEquals(2, num(15));
        assertTrue(dialog().isShowing());
        assertEquals(6, task().nodeId);
    }

    @Test
    public void forgettingTheLastTaskLeavesTheFirstToAccelerate()
    {
        FairActivity fair = openFair(1);
        String later = String.valueOf(System.currentTimeMillis() + 3600000);
        StoreDao.getInstance().insertTask(1, 4, 1, "完成与LiuQing的对话.", 3, later);
        StoreDao.getInstance().insertTask(2, 1, 2, "完成与WangFuRen的对话.", 0, later);
        fair.btn_task.performClick();
        settle(300);
        TaskListDialog list = (TaskListDialog) dialog();
        ((RecyclerView) list.findViewById(R.id.dialog_task_list_rv_list)).getChildAt(1).performClick();
        list.findViewById(R.id.dialog_task_list_btn_forget_task).performClick();
        click(R.id.dialog_tips_btn_ok);
        list.findViewById(R.id.dialog_task_list_btn_accelerate_task).performClick();
        click(R.id.dialog_tips_btn_ok);
        assertEquals("消除成功", ShadowToast.getTextOfLatestToast());
        // the acceleration applies to the remaining first task, and the single coin pays for it.
        assertEquals(1, StoreDao.getInstance().queryAllTasks().size());
        assertTrue(Long.parseLong(task().occur_time) <= System.currentTimeMillis());
    }
}
