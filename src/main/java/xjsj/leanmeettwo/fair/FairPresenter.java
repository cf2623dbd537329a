/*
 * Runs the fair scene: it loads the ground, booth, well and tree meshes and their textures, loads
 * the walking people, and draws everything each frame in an opaque pass, a blended pass and a
 * people pass. loadObj must run before loadPersonData, because loadPersonData reads the booth
 * fields. People and booths share one touch list in which slot id minus one holds each entry. A
 * click on a slot starts a task, a story or a plain chat and records currentTalkPersonId. When the
 * chat-finish message later reaches the registered handler, that id sends the person walking again
 * and opens a shop dialog if the id is a shop id.
 */
package xjsj.leanmeettwo.fair;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.bean.TaskBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.ShopDialog;
import xjsj.leanmeettwo.fair.ai.PeopleBrain;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.ms3d.core.MS3DModelDirectLight;
import xjsj.leanmeettwo.ms3d.texutil.TextureManager;
import xjsj.leanmeettwo.story_player.StoryPlayer;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.math.MathUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class FairPresenter {
    /**
     * Message codes for fairPresenterHandler: MSG_CHAT_FINISH ends a conversation, and
     * MSG_GO_IN_SHOP is the follow-up that opens a shop dialog.
     */
    public static final int MSG_CHAT_FINISH = 1;
    public static final int MSG_GO_IN_SHOP = 2;
    /**
     * These seven ids match the touch-list slots (id minus one: 2, 6, 7, 14, 16, 20 and 21) that
     * loadPersonData fills with booth meshes, and the cases in goInShop, so all three must change
     * together when a shop is added.
     */
    public static boolean isShop(int personId) {
        //该人物是否有店铺
        return personId == 3 || personId == 7 || personId == 15
                || personId == 8 || personId == 17 || personId == 21
                || personId == 22;
    }
    /**
     * Supplies resources and context, and stores preIndex, the last clicked slot.
     */
    FairView fairView;
    /**
     * Shared scene state: the person list, the touch list, meshes and texture ids, all filled and
     * read by this presenter.
     */
    FairData fairData;
    /**
     * Created in loadPersonData and passed to every MS3D model load; it is null until then.
     */
    TextureManager manager;
    /**
     * Story cache, filled lazily in clickRole and reloaded only while it is null or empty.
     */
    private List<StoryBean> storyBeanList;
    /**
     * Holds the result of the latest task query, made again on every clickRole call.
     */
    private List<TaskBean> taskBeanList;
    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds the
     * presenter. Both cases act on currentTalkPersonId, so they refer to whichever role was
     * clicked last.
     */
    private Handler fairPresenterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHAT_FINISH:
                    // A booth id such as 3, or -1 before any click, matches no Person, so the walk
                    // event is skipped but the shop message is still sent.
                    FairData.Person person = findPersonById(currentTalkPersonId);
                    if(person!=null){
                        person.brain.inputEvent(PeopleBrain.EVENT_WALK);
                    }
                    //通知显示购物窗口
                    MessageUtils.sendNormalMessage(MSG_GO_IN_SHOP,UIUtils.getFairViewHandler());
                    break;
                case MSG_GO_IN_SHOP:
                    goInShop(currentTalkPersonId);
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });
    /**
     * One generator serves every random choice: appearances, walk-outs, task and story picks, and
     * the chat roll. loadPersonData reseeds it.
     */
    Random random = new Random(System.currentTimeMillis());
    /**
     * -1 means no role has been clicked; only clickRole sets it, and the handler reads it.
     */
    private int currentTalkPersonId = -1;

    FairPresenter(FairView fairView, FairData fairData) {
        this.fairView = fairView;
        this.fairData = fairData;
        // Publishes the handler through UIUtils so messages can be posted to it without a
        // reference to the presenter.
        UIUtils.setFairPresenterHandler(fairPresenterHandler);

    }

    public void touchEvent(int modelId) {

        // Model ids start at 0 while person ids start at 1, so model 3 maps to person 4. Only the
        // first matching person gets EVENT_CHAT, and a booth id matches nobody.
        int touchId = modelId + 1;
        Log.d("fair_view_touch", "to find id " + touchId);
        for (int i = 0; i < fairData.personList.size(); i++) {
            if (fairData.personList.get(i).id == touchId) {
                fairData.personList.get(i).brain.inputEvent(PeopleBrain.EVENT_CHAT);
                break;
            }
        }
    }

    /**
     * Linear search that returns null when the id is a booth id, -1 or any other absent id.
     */
    private FairData.Person findPersonById(int id) {
        for (int i = 0; i < fairData.personList.size(); i++) {
            if (fairData.personList.get(i).id == id) {
                return fairData.personList.get(i);
            }
        }
        return null;
    }

    /**
     * Same lookup as touchEvent but with an event chosen by the caller; an unknown id is ignored.
     */
    public void inputPersonEvent(int id, int eventName) {
        for (int i = 0; i < fairData.personList.size(); i++) {
            if (fairData.personList.get(i).id == id) {
                fairData.personList.get(i).brain.inputEvent(eventName);
                break;
            }
        }
    }

    /**
     * Called with the seconds elapsed since the last frame. Each person who is not hidden is
     * advanced by that amount through think, which returns the pose to draw.
     */
    public void drawPersons(float deltaSecond) {

        //对所有的人draw一次
        for (FairData.Person person : fairData.personList) {
            // Every path pops exactly once, which keeps the MatrixState stack balanced even for
            // people who are skipped.
            MatrixState.pushMatrix();
            //1 代表隐藏 2代表在逛
            if (person.brain.status == PeopleBrain.STATUS_HIDE) {
                //这里什么都不做
                MatrixState.popMatrix();
                continue;
            } else {
                PeopleBrain.ThinkResult result = person.brain.think(deltaSecond);
                // When think reports the person has hidden, that person is dismissed and then a
                // hidden person is sent out. It may be the same person, since it is now hidden.
                // One walker leaves as one arrives, so the crowd size holds.
                if (result.status == PeopleBrain.STATUS_HIDE) {
                    Log.d("fair_view_rand", "think result is hide ");
                    //先dismiss
                    onePersonDismiss(person.id);
                    //再上线一个人
                    onePersonWalkOut();
                } else {
                    // Translating before rotating turns the person about the Y axis at its own
                    // position rather than about the scene origin.
                    MatrixState.translate(result.transX, result.transY, result.transZ);
                    MatrixState.rotate(result.rotateY, 0, 1, 0);
                    person.body.animate(result.animTime, true);
                }
            }
            MatrixState.popMatrix();
        }

    }

    /**
     * Loads fifteen people and fills a 22-slot touch list in which slot id-1 holds either that
     * person's body or a booth mesh. A touched slot index plus one is therefore either a person id
     * or one of the isShop ids.
     */
    public void loadPersonData() {
        manager = new TextureManager(fairView.getResources());
        //载入人物
        fairData.peopleTouchableList = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            fairData.peopleTouchableList.add(null);
        }
        // Any failure while loading is caught below and only printed, which leaves the person and
        // touch lists partly filled.
        try {
            InputStream in = fairView.getResources().getAssets().open("obj/people_system_1.ms3d");
            MS3DModelDirectLight light = MS3DModelDirectLight.load(in, manager, fairView);
            //所有人物都用第一个模型的动画时长
            FairData.Person person = new FairData.Person(1, light, new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            //文件已经加载
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(0, person.body);
            // People start invisible in the touch list; onePersonAppear or onePersonWalkOut turns
            // a slot on when that person starts walking.
            fairData.peopleTouchableList.get(0).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_2.ms3d");
            person = new FairData.Person(2, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(1, person.body);
            fairData.peopleTouchableList.get(1).visible = false;

            //2号位置是摊位
            fairData.peopleTouchableList.set(2, fairData.booth_5);
            fairData.peopleTouchableList.get(2).visible = true;

            in = fairView.getResources().getAssets().open("obj/people_system_4.ms3d");
            person = new FairData.Person(4, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(3, person.body);
            fairData.peopleTouchableList.get(3).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_5.ms3d");
            person = new FairData.Person(5, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(4, person.body);
            fairData.peopleTouchableList.get(4).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_6.ms3d");
            person = new FairData.Person(6, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(5, person.body);
            fairData.peopleTouchableList.get(5).visible = false;

            fairData.peopleTouchableList.set(6, fairData.booth_2);
            fairData.peopleTouchableList.get(6).visible = true;

            fairData.peopleTouchableList.set(7, fairData.booth_4);
            fairData.peopleTouchableList.get(7).visible = true;

            in = fairView.getResources().getAssets().open("obj/people_system_9.ms3d");
            person = new FairData.Person(9, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(8, person.body);
            fairData.peopleTouchableList.get(8).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_10.ms3d");
            person = new FairData.Person(10, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(9, person.body);
            fairData.peopleTouchableList.get(9).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_11.ms3d");
            person = new FairData.Person(11, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(10, person.body);
            fairData.peopleTouchableList.get(10).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_12.ms3d");
            person = new FairData.Person(12, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(11, person.body);
            fairData.peopleTouchableList.get(11).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_13.ms3d");
            person = new FairData.Person(13, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(12, person.body);
            fairData.peopleTouchableList.get(12).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_14.ms3d");
            person = new FairData.Person(14, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(13, person.body);
            fairData.peopleTouchableList.get(13).visible = false;

            fairData.peopleTouchableList.set(14, fairData.booth_7);
            fairData.peopleTouchableList.get(14).visible = true;

            in = fairView.getResources().getAssets().open("obj/people_system_16.ms3d");
            person = new FairData.Person(16, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(15, person.body);
            fairData.peopleTouchableList.get(15).visible = false;

            fairData.peopleTouchableList.set(16, fairData.booth_1);
            fairData.peopleTouchableList.get(16).visible = true;

            in = fairView.getResources().getAssets().open("obj/people_system_18.ms3d");
            person = new FairData.Person(18, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(17, person.body);
            fairData.peopleTouchableList.get(17).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_19.ms3d");
            person = new FairData.Person(19, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(18, person.body);
            fairData.peopleTouchableList.get(18).visible = false;

            in = fairView.getResources().getAssets().open("obj/people_system_20.ms3d");
            person = new FairData.Person(20, MS3DModelDirectLight.load(in, manager, fairView), new PeopleBrain(light.walkTotalTime, light.totalTime, fairData));
            fairData.personList.add(person);
            fairData.peopleTouchableList.set(19, person.body);
            fairData.peopleTouchableList.get(19).visible = false;

            fairData.peopleTouchableList.set(20, fairData.booth_6);
            fairData.peopleTouchableList.get(20).visible = true;

            fairData.peopleTouchableList.set(21, fairData.booth_3);
            fairData.peopleTouchableList.get(21).visible = true;

            //开启几个随机的 用模型
            random = new Random(System.currentTimeMillis());
            // Night gives 2 and day gives 5. The loop below runs from 0 through num inclusive, so
            // it starts 3 walkers at night and 6 by day.
            boolean isNight = TimeUtils.isNight();
            int num;
            if (isNight) {
                num = 2;
            } else {
                num = 5;
            }
            for (int i = 0; i <= num; i++) {
                onePersonAppear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Retries random indices until it finds a hidden person, marks that person walking, places
     * them with initLocation rather than the random placement used at startup, and makes their
     * slot touchable. drawPersons calls it right after a dismissal, so at least one hidden person
     * exists.
     */
    private void onePersonWalkOut() {
        //有一个人会去逛逛去
        int index = random.nextInt(fairData.personList.size());
        while (fairData.personList.get(index).brain.status != PeopleBrain.STATUS_HIDE) {
            index = random.nextInt(fairData.personList.size());
        }

        //如果这个人在别墅里面
        if (fairData.personList.get(index).brain.status == PeopleBrain.STATUS_HIDE) {
            FairData.Person person= fairData.personList.get(index);
            person.brain.status = PeopleBrain.STATUS_WALK;
            //重新布置位置
            person.brain.initLocation();
            // The slot index is id - 1, matching the layout built in loadPersonData.
            fairData.peopleTouchableList.get(fairData.personList.get(index).id - 1).visible = true;

        }
    }

    /**
     * Draws indices until it finds someone who is not walking, then activates that person only if
     * they are hidden. A hit on someone in any other status uses up this call without adding a
     * walker.
     */
    private void onePersonAppear() {
        //有一个人会重新开始一个往前走的行为
        int index = random.nextInt(fairData.personList.size());
        //找到一个不在逛的人
        while (fairData.personList.get(index).brain.status == PeopleBrain.STATUS_WALK) {
            index = random.nextInt(fairData.personList.size());
        }

        //如果这个人在别墅里面
        if (fairData.personList.get(index).brain.status == PeopleBrain.STATUS_HIDE) {
            fairData.personList.get(index).brain.status = PeopleBrain.STATUS_WALK;
            // randomLocation scatters the startup walkers, whereas onePersonWalkOut places people
            // with initLocation.
            fairData.personList.get(index).brain.randomLocation();
            fairData.peopleTouchableList.get(fairData.personList.get(index).id - 1).visible = true;
            Log.d("fair_view_rand", "one people " + fairData.personList.get(index).id + " appear in "
                    + fairData.personList.get(index).brain.transX + " " + fairData.personList.get(index).brain.transY);
        }

    }

    /**
     * Hides every person with this id: it sets status to HIDE, moves them with invisibleLocation
     * and turns off their touch slot so clicks no longer hit them.
     */
    private void onePersonDismiss(int id) {
        //让这个人隐藏
        for (FairData.Person person : fairData.personList) {
            if (person.id == id) {
                person.brain.status = PeopleBrain.STATUS_HIDE;
                person.brain.invisibleLocation();
                fairData.peopleTouchableList.get(person.id - 1).visible = false;
            }
        }

    }

    /**
     * Maps the touch to a touch-list slot, where -1 means nothing was hit.
     */
    public void clickEvent(MotionEvent e) {
        int index = MathUtils.calculateTouchIndex(fairData.peopleTouchableList, e);
        if (index != -1) {
            Log.d("fair_view_touch2", "index is " + index);
            // Clicking the same slot as the previous click does nothing, so repeated taps on one
            // model do not restart a conversation; the view holds preIndex.
            if (index != fairView.preIndex) {
                // Slot 0 becomes role 1, and slot 2 (booth_5) becomes shop id 3.
                clickRole(index + 1);//id = index + 1
                fairView.preIndex = index;
            }
        } else {
            Log.d("fair_view_touch", "no touch");
        }
    }

    /**
     * Picks what a clicked role does, in priority order: first a due task for this role, then,
     * with a 32 in 100 chance, a story that starts with this role, and otherwise a plain chat.
     * Every branch records currentTalkPersonId, which the chat-finish message later uses.
     */
    private void clickRole(int roleId) {
        taskBeanList = StoreDao.getInstance().queryAllTasks();
        Log.d("about_task", "clickRole(int roleId)");
        if (taskBeanList.size() != 0) {
            //若关卡列表不为空
            List<TaskBean> aboutTaskList = new ArrayList<>();
            for (TaskBean task : taskBeanList) {

                // occur_time is parsed as epoch milliseconds, so it must be a decimal string or
                // Long.valueOf throws. Only tasks already due and tied to this role are kept: a
                // task for role 7 due one second ago qualifies, while one due tomorrow does not.
                if (Long.valueOf(task.occur_time) < System.currentTimeMillis() && roleId == task.personId) {
                    if (Long.valueOf(task.occur_time) > System.currentTimeMillis()) {
                        Log.d("about_task", "tast " + task.describe + " is not time");
                    }
                    aboutTaskList.add(task);
                }
            }

            Log.d("about_task", "aboutTaskList.size() is " + aboutTaskList.size());
            if (aboutTaskList.size() != 0) {
                // When several tasks are due, one is picked uniformly at random.
                int index = random.nextInt(aboutTaskList.size());
                Log.d("about_task", "playTask in story " + aboutTaskList.get(index).storyId );
                // After starting the task, the role's brain also receives EVENT_CHAT.
                StoryPlayer.getInstance().playTask(fairView.getContext(), aboutTaskList.get(index).storyId, roleId, aboutTaskList.get(index).nodeId,aboutTaskList.get(index).preNodeId);
                inputPersonEvent(roleId, PeopleBrain.EVENT_CHAT);
                currentTalkPersonId = roleId;
                // Returning here skips the random story roll entirely.
                return;
            }
        }

        int rand = random.nextInt(100);
        Log.d("click_role", "rand int is " + rand);
        // nextInt(100) gives 0 to 99, so only 68 to 99 pass, a 32 in 100 chance of trying a story.
        if (rand > 67) {
            //检测 触发Story
            if (storyBeanList == null || storyBeanList.size() == 0) {
                //刷新一下
                storyBeanList = StoreDao.getInstance().queryAllStories();
            }
            // Keeps the cached stories whose startPersonId is this role. Because the cache is
            // refreshed only while empty, stories added to the store after a non-empty load are
            // not seen.
            List<StoryBean> roleStoryList = new ArrayList<>();
            for (int i = 0; i < storyBeanList.size(); i++) {
                StoryBean bean=storyBeanList.get(i);
                if (bean.startPersonId == roleId) {
                    roleStoryList.add(bean);
                }
            }
            if (roleStoryList.size() != 0) {
                // When this role starts several stories, one is chosen uniformly; its scriptName
                // is passed to the player.
                int index = random.nextInt(roleStoryList.size());
                //start story
                StoryPlayer.getInstance().playStory(fairView.getContext(), roleStoryList.get(index).storyId, roleId, roleStoryList.get(index).scriptName);
                inputPersonEvent(roleId, PeopleBrain.EVENT_CHAT);
                currentTalkPersonId = roleId;
                return;
            } else {
                //start normal chat story
                StoryPlayer.getInstance().playNormalChat(fairView.getContext(), roleId);
                currentTalkPersonId = roleId;
                return;
            }
        } else {
            // Plain chat sends no EVENT_CHAT to the brain, unlike the task and story branches, but
            // it still records the role for the chat-finish handler.
            StoryPlayer.getInstance().playNormalChat(fairView.getContext(), roleId);
            currentTalkPersonId = roleId;
            return;
        }
    }

    /**
     * Opens a ShopDialog with the shop's title and that shop's goods ids from FairData. Any id
     * outside these seven cases opens nothing, so a finished chat with an ordinary person shows no
     * shop.
     */
    private void goInShop(int personId) {
        //弹出shopDialog
        String title;
        switch (personId) {
            case 3:
                title="王妇人的衣坊";
                new ShopDialog(fairView.getContext(),title, FairData.clothesShopGoodsId).show();
                break;
            case 7:
                title = "包豪石的烤鸭摊";
                new ShopDialog(fairView.getContext(),title, FairData.duckShopGoodsId).show();
                break;
            case 15:
                title = "朱旦的猪肉档";
                new ShopDialog(fairView.getContext(),title, FairData.porkShopGoodsId).show();
                break;
            case 8:
                title = "何天明的酒肆";
                new ShopDialog(fairView.getContext(),title, FairData.alcoholShopGoodsId).show();
                break;
            case 17:
                title = "赵雨意的杂货铺";
                new ShopDialog(fairView.getContext(),title, FairData.generalShopGoodsId).show();
                break;
            case 21:
                title = "慕容芷令的杂货店";
                new ShopDialog(fairView.getContext(),title, FairData.jewelryShopGoodsId).show();
                break;

            case 22:
                title = "班候的西域货摊";
                new ShopDialog(fairView.getContext(),title, FairData.foreignShopGoodsId).show();
                break;
        }
    }

    /**
     * Returns the first story in the given list whose storyId matches, or null when none does.
     */
    private StoryBean getStoryById(List<StoryBean> storyList, int id) {
        for (int i = 0; i < storyList.size(); i++) {
            if (storyList.get(i).storyId == id) {
                return storyList.get(i);
            }
        }
        return null;
    }

    /**
     * Each booth, the well and the tree are loaded twice from the same file: once with 10 into the
     * drawable field, and once with 101 into the matching _shadow field that drawBlend draws with
     * drawShadow. Only the ground uses 11 and a true flag.
     */
    public void loadObj() {
        fairData.ground = LoadUtil.loadObjFromAssetsFile("obj/fair_system_ground.obj", fairView, 11, true, false);

        fairData.booth_1 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_1.obj", fairView, 10, false, false);
        fairData.booth_1_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_1.obj", fairView, 101, false, false);

        fairData.booth_2 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_2.obj", fairView, 10, false, false);
        fairData.booth_2_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_2.obj", fairView, 101, false, false);

        fairData.booth_3 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_3.obj", fairView, 10, false, false);
        fairData.booth_3_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_3.obj", fairView, 101, false, false);

        fairData.booth_4 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_4.obj", fairView, 10, false, false);
        fairData.booth_4_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_4.obj", fairView, 101, false, false);

        fairData.booth_5 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_5.obj", fairView, 10, false, false);
        fairData.booth_5_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_5.obj", fairView, 101, false, false);

        fairData.booth_6 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_6.obj", fairView, 10, false, false);
        fairData.booth_6_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_6.obj", fairView, 101, false, false);

        fairData.booth_7 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_7.obj", fairView, 10, false, false);
        fairData.booth_7_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_booth_7.obj", fairView, 101, false, false);

        fairData.well = LoadUtil.loadObjFromAssetsFile("obj/fair_system_well.obj", fairView, 10, false, false);
        fairData.well_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_well.obj", fairView, 101, false, false);

        fairData.tree_1 = LoadUtil.loadObjFromAssetsFile("obj/fair_system_tree_1.obj", fairView, 10, false, false);
        fairData.tree_1_shadow = LoadUtil.loadObjFromAssetsFile("obj/fair_system_tree_1.obj", fairView, 101, false, false);
        //这个标志位 加载好之后 不用再create obj了
        fairData.isObjCreated = true;
    }

    /**
     * Stores texture ids in fairData for the draw passes. They pair with meshes by name; for
     * example tex_booth_3 goes to booth_3.drawSelf.
     */
    public void loadTexture() {
        fairData.groundId = LoadUtil.initTexture(R.drawable.tex_fair_ground_final);
        fairData.tex_booth_1 = LoadUtil.initTexture(R.drawable.tex_booth_1);
        fairData.tex_booth_2 = LoadUtil.initTexture(R.drawable.tex_booth_2);
        fairData.tex_booth_3 = LoadUtil.initTexture(R.drawable.tex_booth_3);
        fairData.tex_booth_4 = LoadUtil.initTexture(R.drawable.tex_booth_4);
        fairData.tex_booth_5 = LoadUtil.initTexture(R.drawable.tex_booth_5);
        fairData.tex_booth_6 = LoadUtil.initTexture(R.drawable.tex_booth_6);
        fairData.tex_booth_7 = LoadUtil.initTexture(R.drawable.tex_booth_7);

        fairData.groundNormalsId = LoadUtil.initTexture(R.drawable.tex_fair_ground_final_normals);
        fairData.wellId = LoadUtil.initTexture(R.drawable.tex_well);
        fairData.treeId = LoadUtil.initTexture(R.drawable.tex_tree);

        // Only the first four booth texture ids are logged.
        Log.d("fair_load_texture", "text_booth_1 is " + fairData.tex_booth_1);
        Log.d("fair_load_texture", "text_booth_2 is " + fairData.tex_booth_2);
        Log.d("fair_load_texture", "text_booth_3 is " + fairData.tex_booth_3);
        Log.d("fair_load_texture", "text_booth_4 is " + fairData.tex_booth_4);
    }

    /**
     * Opaque pass: the ground with its normal map, six booths and the well at fixed world offsets.
     * booth_4 is drawn in drawBlend instead. Moving a booth here means moving its shadow offset in
     * drawBlend too.
     */
    public void drawNoBlend() {
        MatrixState.pushMatrix();
        // The ground sits one unit below the origin, while the booths stand at y = 0.
        MatrixState.translate(0, -1, 0);
        fairData.ground.drawSelfWithNormalsDirectionLight(fairData.groundId, fairData.groundNormalsId);
        MatrixState.popMatrix();

        //开始drawBooth
        MatrixState.pushMatrix();
        MatrixState.translate(-200, 0, -230);
        fairData.booth_6.drawSelf(fairData.tex_booth_6);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(500, 0, -200);
        fairData.booth_3.drawSelf(fairData.tex_booth_3);

        MatrixState.popMatrix();
        MatrixState.pushMatrix();
        MatrixState.translate(450, 0, 220);
        fairData.booth_5.drawSelf(fairData.tex_booth_5);
        MatrixState.popMatrix();
        MatrixState.pushMatrix();
        MatrixState.translate(100, 0, 220);
        fairData.booth_7.drawSelf(fairData.tex_booth_7);

        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-100, 0, 200);

        fairData.booth_2.drawSelf(fairData.tex_booth_2);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-300, 0, 200);
        fairData.booth_1.drawSelf(fairData.tex_booth_1);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-500, 0, 220);
        fairData.well.drawSelf(fairData.wellId);
        MatrixState.popMatrix();
    }

    /**
     * Blended pass: booth_4 first, then each booth shadow translated to its booth's offset from
     * drawNoBlend, then the tree and its shadow.
     */
    public void drawBlend() {
        MatrixState.pushMatrix();
        MatrixState.translate(160, 0, -280);
        fairData.booth_4.drawSelf(fairData.tex_booth_4);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-500, 0, 200);
        fairData.well_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-200, 0, -230);
        fairData.booth_6_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(100, 0, 220);
        fairData.booth_7_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(450, 0, 220);
        fairData.booth_5_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(160, 0, -280);
        fairData.booth_4_shadow.drawShadow();
        MatrixState.popMatrix();
        MatrixState.pushMatrix();
        MatrixState.translate(500, 0, -200);
        fairData.booth_3_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-100, 0, 200);
        fairData.booth_2_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-300, 0, 200);
        fairData.booth_1_shadow.drawShadow();
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        // The tree body and its shadow share the offset (-380, 0, -150), and both are drawn only
        // in this pass.
        MatrixState.translate(-380, 0, -150);
        fairData.tree_1.drawSelf(fairData.treeId);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-380, 0, -150);
        fairData.tree_1_shadow.drawShadow();
        MatrixState.popMatrix();
    }
}
