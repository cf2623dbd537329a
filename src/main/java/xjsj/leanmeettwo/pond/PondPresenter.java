/*
 * Presenter for the player's pond screen. It sits between PondActivity, PondView and the pond's
 * cloud AVObject, and reads and writes much of the view's public state directly. Planted crops are
 * stored on the pond object as three parallel lists: plantNameList, plantBornList (millisecond
 * timestamps) and plantPosList (cursor positions). Planting appends to all three, and shovelling
 * or harvesting removes one index from all three, so the lists stay aligned. Taps reach
 * onCheckCursor, which picks plant info, planting (confirmSetPlant, onSetPlant, addPlantToExist,
 * saveNewPlantCloud) or shovelling according to pondView.pondStatus. Messages posted through
 * UIUtils to pondPresenterHandler start cursor display and harvesting.
 */
package xjsj.leanmeettwo.pond;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.ExistPlantBean;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.dialog.PlantTimeDialog;
import xjsj.leanmeettwo.dialog.RewardDialog;
import xjsj.leanmeettwo.dialog.StoreDialog;
import xjsj.leanmeettwo.function.turnable.TurntableDialog;
import xjsj.leanmeettwo.obj.Cursor;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.other_pond.OtherPondActivity;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

/**
 * Holds no pond state of its own apart from pondData and checkedGroundIndex. Cursors, the selected
 * plant, existing plants and avPond are all read from pondView.
 */
public class PondPresenter {

    private PondActivity pondActivity;
    private PondView pondView;
    /**
     * Holds the friend list and its UI beans, the open/loaded flags for the friend panel, and
     * goodBeanList, which getGoodBeanById searches.
     */
    private PondData pondData;

    /**
     * Codes for msg.what, handled by pondPresenterHandler. MSG_SHOW_CURSOR carries the plant name
     * in its Bundle under MSG_KEY_PLANT_NAME.
     */
    public static final int MSG_SHOW_CURSOR = 1;
    public static final int MSG_SHOVEL_PLANT = 2;
    public static final int MSG_HARVEST = 3;
    public static final int MSG_CLICK_CANCEL = 4;

    public static final String MSG_KEY_PLANT_NAME = "msg_key_plant_name";

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds this
     * presenter. Messages posted from elsewhere via UIUtils are handled on that thread.
     */
    private Handler pondPresenterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CURSOR:
                    showCursor(pondView.plantBeanList, msg.getData().getString(MSG_KEY_PLANT_NAME));
                    break;

                case MSG_SHOVEL_PLANT:
                    pondView.showAllCursor();
                    break;

                case MSG_CLICK_CANCEL:
                    //点击取消键
                    pondView.showNormalStatus();
                    break;

                case MSG_HARVEST:
                    try {
                        // Any exception thrown while setting up the harvest dialog is shown as a
                        // toast instead of propagating out of the handler.
                        harvest(pondView.getContext(), pondView.avPond, pondView.existPlantBeanList, pondView.checkedGroundIndex);
                    } catch (Exception e) {
                        UIUtils.showToastCenter("while harvest " + e.toString());
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards, and this Handler does not
            // override it.
            return false;
        }
    });

    PondPresenter(PondActivity pondActivity, PondView pondView) {
        this.pondActivity = pondActivity;
        this.pondView = pondView;
        pondData = new PondData();

        // Publishes this handler through UIUtils so that other components can post the MSG_* codes
        // to this presenter.
        UIUtils.setPondPresenterHandler(pondPresenterHandler);
    }

    //重新设置handler
    public void refreshPondPresenterHandler() {
        // Puts this presenter's handler back into the UIUtils slot, for when that slot has been
        // pointed at another handler since construction.
        UIUtils.setPondPresenterHandler(pondPresenterHandler);
    }

    /**
     * 整合好友列表数据（把头像和level图标读到ui序列中）。
     */
    public void explainPondFriendList() {
        // Builds one PondFriendBean per friend, in the same order as friendList, so a list index
        // can later be mapped back to an AVUser in chooseFriend. New beans are appended to
        // pondFriendBeanList.
        pondData.friendList = ShareUtils.getInstance().getFriendList();
        if (null != pondData.friendList) {
            for (AVUser friend : pondData.friendList) {
                pondData.pondFriendBeanList.add(new PondData.PondFriendBean(
                        friend.getAVFile("image").getUrl(),
                        friend.getUsername(),
                        DataUtils.getLevelIconResId(friend.getInt("level"))));
            }
        }
    }

    /**
     * 显示或隐藏 好友列表
     */
    public void dragFriendList() {
        // Toggles the friend panel. The friend beans are handed to the activity only the first
        // time the panel opens; friendLoaded stops repeat updates on later openings.
        if (!pondData.friendListOpened) {
            if (!pondData.friendLoaded) {
                pondActivity.updatePondFriend(pondData.pondFriendBeanList);
                pondData.friendLoaded = true;
            }
            pondActivity.showFriendList();
            pondData.friendListOpened = true;
        } else {
            pondActivity.hideFriendList();
            pondData.friendListOpened = false;
        }
    }

    /**
     * 点击好友的水池。打开好友的水池界面
     *
     * @param index 好友列表里的item的index
     */
    public void chooseFriend(int index) {
        // index must be valid in pondData.friendList. Because the UI list was built in the same
        // order, the row index maps straight to the friend. The friend's objectId is passed to
        // OtherPondActivity under "intent_key_owner_id".
        Intent intent = new Intent(pondActivity, OtherPondActivity.class);
        intent.putExtra("intent_key_owner_id",
                pondData.friendList.get(index).getObjectId());
        pondActivity.startActivity(intent);
    }

    /**
     * 解析cursor到List中，供绘制使用
     *
     * @return 根据当前的status解析的有效cursor list
     */
    public List<Cursor> analyzeCursor() {
        //定义返回值
        List<Cursor> cursorList = new ArrayList<>();

        // Sets perspective on the shared Cursor objects in curArray and returns those same
        // instances. Judging by the case comments, true draws a cursor in colour and false draws
        // it grey. A status that matches no case yields an empty list.
        switch (pondView.cursorStatus) {
            case PondData.CURSOR_HIDE:
                //全部彩色
                for (int i = 0; i < pondView.curArray.size(); i++) {
                    pondView.curArray.get(i).perspective = true;
                    cursorList.add(pondView.curArray.get(i));
                }
                break;

            case PondData.CURSOR_SHOW_ALL:
                //全部灰色
                for (int i = 0; i < pondView.curArray.size(); i++) {
                    pondView.curArray.get(i).perspective = false;
                    cursorList.add(pondView.curArray.get(i));
                }
                break;

            case PondData.CURSOR_SHOW_ONE:
                //只显示选中的光标
                pondView.curArray.get(pondView.selectedCursorIndex).perspective = false;
                cursorList.add(pondView.curArray.get(pondView.selectedCursorIndex));
                break;

            case PondData.CURSOR_SHOW_GROUND:
                //显示水面光标，灰色陆地光标
                for (int i = 0; i < pondView.curArray.size(); i++) {
                    // Indices 3 to 7 (five cursors) form one group. They are coloured in
                    // CURSOR_SHOW_GROUND and grey in CURSOR_SHOW_WATER, while every other index
                    // gets the opposite flag.
                    if (i >= 3 && i < 8) {
                        pondView.curArray.get(i).perspective = true;
                        cursorList.add(pondView.curArray.get(i));
                    } else {
                        pondView.curArray.get(i).perspective = false;
                        cursorList.add(pondView.curArray.get(i));
                    }
                }
                break;

            case PondData.CURSOR_SHOW_WATER:
                //显示陆地光标，灰色水面光标
                for (int i = 0; i < pondView.curArray.size(); i++) {
                    if (i >= 3 && i < 8) {
                        pondView.curArray.get(i).perspective = false;
                        cursorList.add(pondView.curArray.get(i));
                    } else {
                        pondView.curArray.get(i).perspective = true;
                        cursorList.add(pondView.curArray.get(i));
                    }
                }
                break;
        }

        return cursorList;
    }

    /**
     * 根据plant名字是 显示 水、陆地光标
     *
     * @param plantBeanList 保存在view中的植物list
     * @param plantName     点击的植物名
     */
    private void showCursor(List<PlantBean> plantBeanList, String plantName) {
        // Takes the first plant whose name equals plantName. If none matches, including a null
        // name, selectedPlant and the cursor mode stay as they were. Any type other than "ground"
        // gets the water cursors.
        for (int i = 0; i < plantBeanList.size(); i++) {
            if (plantBeanList.get(i).name.equals(plantName)) {
                pondView.selectedPlant = plantBeanList.get(i);//保存该plantBean
                if (pondView.selectedPlant.type.equals("ground")) {
                    pondView.showGroundCursor();
                } else {
                    pondView.showWaterCursor();
                }
                break;
            }
        }
    }

    /**
     * 在云端储存一条新种下的植物信息 <br>
     * 储存内容：植物名字、栽种时间、农田所在位置
     *
     * @param avPond        水池avObject
     * @param selectedPlant 种下的植物
     * @param plantPos      农田所在位置
     */
    private void saveNewPlantCloud(AVObject avPond, final PlantBean selectedPlant, int plantPos) {
        // Only plantNameList is tested for null, so the three lists are expected to be either all
        // present or all absent.
        List<String> plantNameList = avPond.getList("plantNameList");
        List<Long> plantBornList = avPond.getList("plantBornList");
        List<Integer> plantPosList = avPond.getList("plantPosList");

        if (plantNameList == null) {
            plantNameList = new ArrayList<>();
            plantBornList = new ArrayList<>();
            plantPosList = new ArrayList<>();
        }

        // All three lists get one entry appended at the end, so index i describes the same plant
        // in each. For example, planting at position 4 into [2] / [t1] / ["A"] gives positions [2,
        // 4].
        plantNameList.add(selectedPlant.name);
        plantBornList.add(TimeUtils.getCurrentTime());
        plantPosList.add(plantPos);

        avPond.put("plantNameList", plantNameList);
        avPond.put("plantBornList", plantBornList);
        avPond.put("plantPosList", plantPosList);
        // The local pond model is already updated before this save. On success the activity
        // handler gets MSG_UPDATE_DRIP with the plant's price under "intent_key_plant_price", and
        // the cancel button is hidden.
        avPond.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    UIUtils.showToastCenter("成功种下" + selectedPlant.name);
                    //更新玩家信息
                    Message msg = Message.obtain();
                    msg.what = PondActivity.MSG_UPDATE_DRIP;
                    Bundle data = new Bundle();
                    data.putInt("intent_key_plant_price", selectedPlant.price);
                    msg.setData(data);
                    UIUtils.getPondActivityHandler().sendMessage(msg);

                    pondActivity.hideCancelButton();

                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * 铲除某一index下的植物
     * @param position 需要铲除的位置
     */
    private void shovelPlant(Context context, final AVObject avPond,
                             final List<ExistPlantBean> existPlantBeanList, int position) {
        // The loop walks the list with an iterator but stops at the first bean whose position
        // matches. If no plant sits at position, no dialog appears and the pond status is left
        // unchanged.
        Iterator<ExistPlantBean> iterator = existPlantBeanList.iterator();
        int size = existPlantBeanList.size();

        for (int i = 0; i < size; i++) {
            final ExistPlantBean epb = iterator.next();
            if (position == epb.getPosition()) {
                //获取云端的植物数据
                final List<String> plantNameList = avPond.getList("plantNameList");
                final List<Long> plantBornList = avPond.getList("plantBornList");
                final List<Integer> plantPosList = avPond.getList("plantPosList");

                // A pond with no saved positions returns before any dialog is built.
                if (plantPosList == null) {
                    return;
                }
                //查找该位置在云端列表中的下标
                final int finalIndex = getIndexByPos(plantPosList, position);
                final String name = epb.get_pb().name;

                //弹出对话框，告诉将要铲除的植物名字。
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setMessage("确定挖起" + name + "?" + "挖起的植物无任何收获.");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //移除植物
                        existPlantBeanList.remove(epb);
                        if (finalIndex < plantPosList.size()) {//云端列表中没有该位置时只移除本地植物
                            // The same index is removed from all three lists to keep them aligned.
                            // In the example above, removing index 1 turns [4, 9, 1] into [4, 1].
                            plantNameList.remove(finalIndex);
                            plantBornList.remove(finalIndex);
                            plantPosList.remove(finalIndex);
                        }

                        //更新avPond
                        avPond.put("plantNameList", plantNameList);
                        avPond.put("plantBornList", plantBornList);
                        avPond.put("plantPosList", plantPosList);
                        avPond.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {//远程服务修改成功
                                    //告诉玩家成功挖起
                                    UIUtils.showToastCenter("挖起" + name);
                                    pondView.showNormalStatus();

                                    pondActivity.hideCancelButton();
                                } else {
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        });

                    }
                });

                // Cancelling restores the normal pond status and hides the cancel button without
                // touching any list.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pondView.showNormalStatus();
                        pondActivity.hideCancelButton();
                    }
                });

                builder.show();

                break;
            }
        }
    }

    /**
     * 从云端读取已经存在的植物信息，进行初始化。<br>
     * 初始化为 ExistPlantBean 对象的 List
     *
     * @param avPond 从远程服务器获取的水池avObject
     * @param existPlantBeanList 已存在的植物List，会先被清空
     */
    public void fetchExistPlant(List<ExistPlantBean> existPlantBeanList, AVObject avPond,
                                List<PlantBean> storagePlantBeanList) {

        // Without a pond object nothing is loaded, and the passed list keeps its previous
        // contents.
        if (avPond == null) {
            return;
        }

        //准备工作
        List<ExistPlantBean> plantList;
        // An empty list is filled as it is, while a non-empty list is cleared first. Results are
        // added into the list the caller passed.
        if (existPlantBeanList == null || existPlantBeanList.size() == 0) {
            if (existPlantBeanList == null) {
                plantList = new ArrayList<>();
            }else{
                plantList = existPlantBeanList;
            }
        } else {
            existPlantBeanList.clear();
            plantList = existPlantBeanList;
        }
        List<String> plantNameList = avPond.getList("plantNameList");
        List<Long> plantBornList = avPond.getList("plantBornList");
        List<Integer> plantPosList = avPond.getList("plantPosList");

        // If any one of the three cloud lists is missing, all are treated as empty and no plants
        // are created.
        if (plantNameList == null || plantBornList == null || plantPosList == null) {
            plantNameList = new ArrayList<>();
            plantBornList = new ArrayList<>();
            plantPosList = new ArrayList<>();
        }

        StringBuilder log = new StringBuilder();
        for (int index = 0; index < plantNameList.size(); index++) {
            String plantName = plantNameList.get(index);
            // A saved name with no matching PlantBean in storagePlantBeanList is skipped.
            // plantBornList and plantPosList are read at the same index as the name.
            for (PlantBean plantBean : storagePlantBeanList) {
                if (plantBean.name.equals(plantName)) {
                    //找到这个plant，进行初始化
                    double bornHours = TimeUtils.millsToHours(System.currentTimeMillis() - plantBornList.get(index));
                    double growTime = plantBean.growTime;

                    log.append(plantBean.name).append(" growTime ").append(growTime).append(" bornHours ").append(bornHours).append("\n");

                    int level = 0;//成长阶段对应的模型下标 0、1、2

                    // Growth stage uses thirds of growTime, the same rule as getPlantModelIndex.
                    // With growTime 9: 2 hours gives stage 0, exactly 3 hours still gives stage 0
                    // (strict comparison), 4 hours gives stage 1, and 6 hours or more gives stage
                    // 2.
                    if (growTime / 3 < bornHours && bornHours < growTime * 2 / 3) {
                        level = 1;
                    } else if (bornHours >= growTime * 2 / 3) {
                        level = 2;
                    }

                    // Only the model and texture for the current stage are loaded.
                    Obj obj = LoadUtil.loadObjFromAssetsFile(plantBean.objNames.get(level), pondView, 6, false, true, true);
                    int texture = LoadUtil.initTexture(plantBean.texNames.get(level));

                    // The loaded model and texture are cached back into the shared PlantBean at
                    // the stage index. List.set needs objs and textureIds to already hold at least
                    // three entries.
                    plantBean.objs.set(level, obj);
                    plantBean.textureIds.set(level, texture);

                    // The computed age is kept on the bean and is what onTouchPlant,
                    // showPlantRestTime and accelerateSelectedPlant later read as grow hours.
                    ExistPlantBean epb = new ExistPlantBean(obj, texture, plantPosList.get(index), plantBean, bornHours);
                    plantList.add(epb);

                    break;
                }
            }
        }

    }

    /**
     * @param context Dialog 需要context进行生成
     */
    private void harvest(Context context, final AVObject avPond,
                         final CopyOnWriteArrayList<ExistPlantBean> existPlantBeanList, int position) {
        //逆向查询
        for (int i = existPlantBeanList.size() - 1; i >= 0; i--) {
            final ExistPlantBean epb = existPlantBeanList.get(i);
            if (position == epb.getPosition()) {
                //获取云端的植物数据
                final List<String> plantNameList = avPond.getList("plantNameList");
                final List<Long> plantBornList = avPond.getList("plantBornList");
                final List<Integer> plantPosList = avPond.getList("plantPosList");

                //查找位置在plantPosList中的index位置，便于从 云端移除。
                final int finalIndex = getIndexByPos(plantPosList, position);
                final String name = epb.get_pb().name;

                //弹出对话框，告诉收获的植物名字。
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setMessage("确定收获" + name + "?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalIndex >= plantNameList.size()) {
                            return;//下标越界时不处理
                        }
                        //更新云端
                        plantNameList.remove(finalIndex);
                        plantBornList.remove(finalIndex);
                        plantPosList.remove(finalIndex);

                        avPond.put("plantNameList", plantNameList);
                        avPond.put("plantBornList", plantBornList);
                        avPond.put("plantPosList", plantPosList);
                        avPond.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {//上传完毕，进行动画收获这个植物
                                    // showPlantHarvestAnimate returns the animation length, which
                                    // is used as the delay in milliseconds before the rest of the
                                    // harvest runs.
                                    final int animateTime = epb.showPlantHarvestAnimate();

                                    // new Handler() binds to the Looper of the thread running
                                    // done(), and the Runnable runs there after animateTime.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final PlantBean realPlantBean = epb.get_pb();
                                            //显示harvest对话框
                                            final GoodBean harvestBackGoodBean = getGoodBeanById(realPlantBean.harvestId);
                                            pondView.showHarvestMessage(harvestBackGoodBean.name);

                                            //从当前的列表中移除该收获的植物
                                            existPlantBeanList.remove(epb);

                                            //更新一次玩家信息
                                            Message msg = Message.obtain();
                                            msg.what = PondActivity.MSG_FINISH_HARVEST;
                                            Bundle data = new Bundle();
                                            // The harvested good's dripPrice is sent under
                                            // "intent_key_plant_earn" so the activity can credit
                                            // and refresh the player's drips.
                                            data.putInt("intent_key_plant_earn", harvestBackGoodBean.dripPrice);
                                            msg.setData(data);

                                            UIUtils.getPondActivityHandler().sendMessage(msg);

                                            //更新经验
                                            CloudUtils.updateExp(realPlantBean.exp);
                                            //更新商品背包
                                            UserInfoUtils.getInstance().updateGood(realPlantBean.harvestId, 1,
                                                    UIUtils.getHarvestDialogHandler(), StoreDialog.MSG_HARVEST_DIALOG_UPDATE);

                                            //随机弹出一个转盘
                                            if (new Random().nextInt(10) <= 3) {
                                                checkWhetherTurnable();
                                            }
                                        }
                                    }, animateTime);

                                } else {
                                    ErrorUtils.responseLcError(e, "while save avPond in lc bg.in avPond view");
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the shovel dialog, cancelling here only restores the normal pond
                        // status.
                        pondView.showNormalStatus();
                    }
                });
                builder.show();

                break;
            }
        }
    }

    /**
     * 根据GoodIndex找出Goodbean
     *
     * @param harvestId 植物收获物的id
     */
    private GoodBean getGoodBeanById(int harvestId) {
        // Linear search that returns the first GoodBean whose index equals harvestId, or null when
        // none does.
        for (GoodBean g : pondData.goodBeanList) {
            if (g.index == harvestId) {
                return g;
            }
        }
        return null;
    }

    /**
     * 检查是否可以轮盘抽奖。每天检查
     */
    private void checkWhetherTurnable() {
        // The default of -1 makes a player who has never spun count as not having spun today.
        if (PreferenceUtil.getInt("last_turn_date", -1) !=
                TimeUtils.getCurrentDateNum()) {
            //今天还没抽过，记录日期，然后开始抽奖
            PreferenceUtil.putInt("last_turn_date", TimeUtils.getCurrentDateNum());
            // The first spin of a new date resets today_turn_times to 1. Later calls on the same
            // date spin while the count is under 3: counts 1 and 2 each allow one more spin, and
            // count 3 stops. That gives at most three spins per date.
            new TurntableDialog(pondActivity).show();

            //更新抽过次数
            PreferenceUtil.putInt("today_turn_times", 1);
        } else {
            int times = PreferenceUtil.getInt("today_turn_times", 1);
            if (times < 3) {
                //如果没有超过次数，直接弹出转盘
                new TurntableDialog(pondActivity).show();

                //更新抽过次数
                PreferenceUtil.putInt("today_turn_times", times + 1);
            }
        }
    }

    /**
     * The presenter's own copy of the last touched position. It is set by onTouchPlant from
     * pondView.checkedGroundIndex, and showPlantRestTime and the cloud lookup in
     * accelerateSelectedPlant read it.
     */
    private int checkedGroundIndex; //最新被选中的plant，用于计算显示剩余生长时间的。
    /**
     * 触碰已有植物的位置后，
     * 调用该方法，展示被触碰植物的信息，即植物名、头像、成长百分比
     *
     * @param existPlantBeanList 已存在的植物列表
     * @param position           触碰位置的下标
     */
    private void onTouchPlant(List<ExistPlantBean> existPlantBeanList, int position) {
        // The position is recorded even when no plant stands there.
        checkedGroundIndex = position;
        int size = existPlantBeanList.size();

        for (int i = 0; i < size; i++) {
            if (position == existPlantBeanList.get(i).getPosition()) {//查找该位置原来有无植物
                //获得植物图标名
                PlantBean plantBean = existPlantBeanList.get(i).get_pb();
                if(plantBean == null){
                    return;
                }

                //计算成长百分比
                double bornHours = existPlantBeanList.get(i).getGrowHours();
                double growTime = existPlantBeanList.get(i).get_pb().growTime;
                // Grows with age and is capped at 100, then truncated by the int cast. For
                // example, 2.5 hours into a growTime of 8 gives 31.25, shown as 31.
                double percent = bornHours / growTime * 100;
                if (percent > 100) {
                    percent = 100;
                }

                //解析出bitmap
                Bitmap headIcon = BitmapFactory.decodeFile(Constants.storagePath + plantBean.iconName);

                //告诉显示器显示
                pondActivity.showPlantStatus(
                        headIcon,
                        plantBean.name,
                        (int) percent
                );

                return;
            }
        }
    }

    /**
     * 显示植物生长剩余时间
     */
    public void showPlantRestTime() {
        int size = pondView.existPlantBeanList.size();
        for (int i = 0; i < size; i++) {
            if (checkedGroundIndex == pondView.existPlantBeanList.get(i).getPosition()) {//查找该位置原来有无植物
                //获得植物图标名
                PlantBean plantBean = pondView.existPlantBeanList.get(i).get_pb();
                if(plantBean == null){
                    return;
                }

                // Remaining seconds are (growTime minus grow hours) times 3600, truncated and
                // floored at 0. For example, growTime 5 and 3.5 hours gives 5400 seconds.
                long restSeconds = (long) ((pondView.existPlantBeanList.get(i).get_pb().growTime -
                        pondView.existPlantBeanList.get(i).getGrowHours()) * 60 * 60);
                if(restSeconds < 0){
                    restSeconds = 0;
                }

                //告诉显示器显示
                new PlantTimeDialog(pondActivity,plantBean.name, plantBean.iconName,restSeconds).show();

                return;
            }
        }
    }

    /**
     * 点击光标检查事件
     */
    public void onCheckCursor() {
        // The three status checks are separate ifs, and each acts only on
        // pondView.checkedGroundIndex. The normal-status branch also needs the cursors to be
        // hidden.
        if (pondView.pondStatus == PondData.POND_STATUS_NORMAL
                && pondView.cursorStatus == PondData.CURSOR_HIDE) {
            //如果当前是正常状态，点击后尝试获得这一块儿地点已有的植物
            if (null == pondView.existPlantBeanList) {
                return;
            } else {
                onTouchPlant(pondView.existPlantBeanList, pondView.checkedGroundIndex);
            }
        }

        if (pondView.pondStatus == PondData.POND_STATUS_SHOWING_CURSOR) {
            //设置植物时，根据植物种类和光标种类，判断当前光标是否可用
            if (pondView.selectedPlant.type.equals("water") && Cursor.isGround(pondView.checkedGroundIndex)) {

            } else if (pondView.selectedPlant.type.equals("ground") && Cursor.isWater(pondView.checkedGroundIndex)) {

            } else {
                confirmSetPlant(pondView.getContext(), pondView.checkedGroundIndex);
            }
        }

        if (pondView.pondStatus == PondData.POND_STATUS_SHOVEL_PLANTS) {
            //铲除植物
            shovelPlant(pondView.getContext(), pondView.avPond, pondView.existPlantBeanList, pondView.checkedGroundIndex);
        }
    }

    /**
     * 获取植物在List中的位置
     *
     * @param plantPosList 植物位置的List
     * @param pos          需要查找的植物位置
     * @return 植物在List中的下标；没有找到返回List的长度，List为null返回 -1
     */
    private int getIndexByPos(List<Integer> plantPosList, int pos) {
        // Loop index doubles as the result. For example, [2, 5, 7] with pos 5 breaks at 1, while
        // pos 3 runs to the end and returns 3, the list size. Each element is unboxed for the
        // comparison.
        if (plantPosList == null) {
            return -1;
        }
        int index;
        for (index = 0; index < plantPosList.size(); index++) {
            if (pos == plantPosList.get(index))
                break;
        }
        return index;
    }


    /**
     * 确定PondView中已选择的植物到底要不要种在index上。<br>
     * 如果不要则设置pondStatus恢复正常状态，并且隐藏（取消）键
     *
     * @param index 选中的光标位置
     */
    private void confirmSetPlant(Context context, final int index) {
        // The selected index is stored first so that the occupancy check below and the later
        // planting steps all use this position.
        pondView.changeSelectedCursorIndex(index);

        //查看是否已经有了植物，如果有了，直接toast告诉玩家
        for (ExistPlantBean epb : pondView.existPlantBeanList) {
            // Planting on an occupied position stops here with a toast, leaving the cursor mode
            // and the cancel button as they were.
            if (epb.getPosition() == pondView.selectedCursorIndex) {
                UIUtils.showToastCenter("此地已有植物");
                return;
            }
        }

        pondView.showOneCursor();

        //设置确认+ 取消 弹出框
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage("确定种下该植物吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //种植植物
                onSetPlant();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears the selection to -1, returns to normal status and hides the
                // cancel button.
                pondView.changeSelectedCursorIndex(-1);
                pondView.showNormalStatus();
                pondActivity.hideCancelButton();//隐藏取消键
            }
        });

        builder.show();
    }


    /**
     * 种下该类植物.把植物加入ExistPlantBean列表，初始化动画。
     */
    private void onSetPlant() {
        //首先检查水滴是否够用，够用则生成植物
        if(!CloudUtils.cutDrip(pondView.selectedPlant.price)){
            // If cutDrip reports failure, nothing is planted. It runs before any cloud write, so
            // the drip cost is settled first.
            return;
        }

        //1、储存植物
        //填入植物的数据到云端
        List<String> plantNameList = pondView.avPond.getList("plantCollectList");
        boolean needSave = false;

        // plantCollectList records each species the pond has ever planted, once per name.
        if (plantNameList == null) {
            plantNameList = new ArrayList<>();
            plantNameList.add(pondView.selectedPlant.name);
            needSave = true;
        }

        // A name is appended only when the last element is reached without a match. For example,
        // ["A", "B"] with "C" fails at i = 0, then fails at i = 1 (the last) and appends. With "A"
        // the loop breaks at i = 0.
        for (int i = 0; i < plantNameList.size(); i++) {
            if (!plantNameList.get(i).equals(pondView.selectedPlant.name)) {
                //查到最后一项仍未找到，说明还没有收集这种植物
                if (i == (plantNameList.size() - 1)) {
                    plantNameList.add(pondView.selectedPlant.name);
                    needSave = true;
                }
            } else {
                //找到该项
                break;
            }
        }

        pondView.avPond.put("plantCollectList", plantNameList);
        // The pond is saved here only when the collection changed. Either way addPlantToExist
        // runs; after a save it runs only if the save succeeded.
        if (needSave) {
            //1.1、写入云端，并且添加植物
            pondView.avPond.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        addPlantToExist();
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        } else {
            //1.2、无需写入云端，直接添加植物
            addPlantToExist();
        }
    }

    /**
     * 添加植物到水池显示中
     */
    private void addPlantToExist() {
        //2、添加已存在的植物
        pondView.showNormalStatus();

        // Reset the pond to normal status first, then add the local plant at growth stage 0 using
        // model and texture entry 0.
        ArrayList<Obj> objs = pondView.selectedPlant.objs;//获取全部的obj
        //判断边界
        ArrayList<Integer> textureIds = pondView.selectedPlant.textureIds;
        // With no models or textures loaded, or a cursor index at or beyond Cursor.POS_NUM, no
        // local plant is added, but the cloud record below is still written.
        if (objs.size() == 0 || textureIds.size() == 0) {
            //不进行添加模型
        }else if(pondView.selectedCursorIndex >= Cursor.POS_NUM){
            //超出边界，不进行添加模型
        }else {
            //获取第0个模型
            Obj obj = objs.get(0);
            int textureId = textureIds.get(0);

            ExistPlantBean epb = new ExistPlantBean(
                    obj,
                    textureId,
                    pondView.selectedCursorIndex,
                    pondView.selectedPlant);

            // This bean is built without an age argument; fetchExistPlant later rebuilds beans
            // with ages from the cloud timestamps.
            pondView.existPlantBeanList.add(epb);

            //种下时，显示植物动画
            epb.showPlantPlantAnimate();

        }

        //3、储存到lc云存储
        saveNewPlantCloud(pondView.avPond, pondView.selectedPlant, pondView.selectedCursorIndex);
    }

    /**
     * 用户进入这个界面之后，检测是否是第一次进入，如果是，进行奖励操作
     */
    public void checkFirstInPond() {
        final AVUser currentUser = AVUser.getCurrentUser();
        if (null == currentUser) {
            return;
        }

        // The preference defaults to true, so any user without the flag is treated as a first
        // visit and gets 3 drips.
        if (PreferenceUtil.getBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, true)) {
            //第一次进入pond，进行奖励操作
            currentUser.put("drip", currentUser.getInt("drip") + 3);
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        if(pondActivity != null && !pondActivity.isDestroyed()){
                            new RewardDialog(pondActivity,"新手奖励",0,3).show();

                            //刷新水滴数
                            MessageUtils.sendNormalMessage(PondActivity.MSG_UPDATE_DRIP,UIUtils.getPondActivityHandler());

                            //只有在pondActivity没有被销毁时才记录已奖励
                            PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
                        }
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }

    /**
     * 加速选中的植物：栽种时间提前一小时，并扣除一个空气币。
     */
    public void accelerateSelectedPlant() {
        // This only checks the balance; the coin is actually taken in the save callback, after the
        // cloud update succeeds.
        if (!CloudUtils.isCoinEnough(1)) {
            //如果检测空气币不足，不进行任何操作
            return;
        }

        int size = pondView.existPlantBeanList.size();
        for (int i = 0; i < size; i++) {
            if (pondView.checkedGroundIndex == pondView.existPlantBeanList.get(i).getPosition()) {
                final PlantBean plantBean = pondView.existPlantBeanList.get(i).get_pb();
                if(plantBean == null){
                    //没有找到该植物
                    return;
                }

                // Same percentage as onTouchPlant, uncapped. Plants at 100 percent or more are
                // refused with a toast.
                double percent = pondView.existPlantBeanList.get(i).getGrowHours() / pondView.existPlantBeanList.get(i).get_pb().growTime * 100;
                if (percent >= 100) {
                    //百分比大于100，则不可加速
                    UIUtils.showToastCenter("植物已长成，无需加速");
                    return;
                }

                //1、更改云端数据，时间改变。
                final List<Long> plantBornList = pondView.avPond.getList("plantBornList");
                final List<Integer> plantPosList = pondView.avPond.getList("plantPosList");

                int existPlantIndex = -1;

                //此处寻找 checkGroundIndex 在云端列表中的位置
                //记录加速前的模型index，如果在加速之后改变，则需要把ExistPlantBean中的模型改变
                int preModelIndex = 0;
                // The local bean is found through pondView.checkedGroundIndex, but the cloud entry
                // is matched against the presenter's checkedGroundIndex. The two agree once
                // onTouchPlant has run for this tap.
                for (int k = 0; k < plantPosList.size(); k++) {
                    if (plantPosList.get(k) == checkedGroundIndex) {
                        //根据时间计算当前模型
                        double hours = TimeUtils.millsToHours(System.currentTimeMillis() - plantBornList.get(k));

                        double growTime = plantBean.growTime;
                        // The stage before speeding up is taken from the cloud timestamp, so it
                        // can be compared with the stage after.
                        preModelIndex = getPlantModelIndex(hours, growTime);

                        // Moving the planting timestamp one hour (3,600,000 ms) earlier makes the
                        // plant one hour older. The local grow hours get the same +1 right away,
                        // before the save result is known.
                        plantBornList.set(k, plantBornList.get(k) - 1000 * 60 * 60);

                        //序列结果记录下来
                        existPlantIndex = k;

                        //本地生长时间加一小时
                        pondView.existPlantBeanList.get(i).setGrowHours(pondView.existPlantBeanList.get(i).getGrowHours() + 1);
                        break;
                    }
                }

                pondView.avPond.put("plantBornList", plantBornList);

                // When the position is absent from the cloud list, neither the local bean nor any
                // coin is changed.
                if (existPlantIndex == -1) {
                    return;
                }

                final int finalChosenExistPlantIndex = existPlantIndex;
                final int finalLocalIndex = i;
                final int finalPreModelIndex = preModelIndex;
                pondView.avPond.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {//上传成功之后进行本地更改
                            //2、扣除空气币并更新加速结果
                            if(CloudUtils.cutCoin(pondActivity,1)){
                                //发送一次更新空气币的消息
                                MessageUtils.sendNormalMessage(PondActivity.MSG_UPDATE_COIN,UIUtils.getPondActivityHandler());

                                UIUtils.showToastCenter("加速成功");

                                double hours = TimeUtils.millsToHours(System.currentTimeMillis() - plantBornList.get(finalChosenExistPlantIndex));
                                double growTime = plantBean.growTime;
                                // The stage is recomputed from the shifted timestamp. For example,
                                // with growTime 9, 5.5 hours gives stage 1; after the shift 6.5
                                // hours is at least 6, which gives stage 2, so the model is
                                // swapped.
                                int newModelIndex = getPlantModelIndex(hours, growTime);
                                ExistPlantBean oldPlant = pondView.existPlantBeanList.get(finalLocalIndex);

                                //需要更换模型
                                if (newModelIndex > finalPreModelIndex) {
                                    // The replacement model and texture come from the PlantBean in
                                    // pondView.plantBeanList with the same index and type. If none
                                    // is found, the bean keeps its old model.
                                    PlantBean newPlantBean = ArrayUtils.getPlantBeanByPlantIndex(pondView.plantBeanList, oldPlant.get_pb().index, oldPlant.get_pb().type);
                                    if (newPlantBean == null) {
                                        return;
                                    }
                                    oldPlant.setObj(newPlantBean.objs.get(newModelIndex));
                                    oldPlant.setTexture(newPlantBean.textureIds.get(newModelIndex));
                                }
                            }
                        } else {
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Maps age to stage 0, 1 or 2 using thirds of growTime. The lower bound is strict and the
     * upper bound inclusive: with growTime 6, 2 hours gives 0, 3 hours gives 1, and 4 hours gives
     * 2.
     */
    private int getPlantModelIndex(double hours, double growTime) {
        int modelIndex;

        if (growTime / 3 < hours && hours < growTime * 2 / 3) {
            modelIndex = 1;
        } else if (hours >= growTime * 2 / 3) {
            modelIndex = 2;
        } else {
            modelIndex = 0;
        }
        return modelIndex;
    }
}
