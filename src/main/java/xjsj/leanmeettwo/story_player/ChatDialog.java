/*
 * Runs a character conversation inside a dialog, either as a random line of chitchat or as a
 * step-by-step story held as JSON nodes. In story or task mode, showNode renders the current node
 * into chat_box1 (the speaker's words or goods to receive) or chat_box2 (reply options or goods to
 * send). Player input advances the story through gotoNextNode: the continue button, a send button,
 * or messages posted to mHandler with the MSG_SELECTED_REPLY and MSG_HIDDEN_SEND_GOOD_SELECT_GOODS
 * codes. gotoNextNode moves currentNode and preNode forward, records the new step as a StoreDao
 * task through insertTask, and then shows that node. When the dialog stops, it tells the fair
 * presenter that the chat has finished.
 */
package xjsj.leanmeettwo.story_player;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Random;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fair.FairData;
import xjsj.leanmeettwo.fair.FairPresenter;
import xjsj.leanmeettwo.model.TreeModel;
import xjsj.leanmeettwo.utils.BitmapUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.GoodUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.RoleUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * Click handling for the send, shop, continue and cancel buttons is routed through onClick. The
 * adapters are given mHandler, so any selection they report reaches the handler on the thread that
 * created the dialog.
 */
public class ChatDialog extends Dialog implements View.OnClickListener{

    /**
     * Message code whose data carries KEY_POSITION. The handler turns it into
     * gotoNextNode(position), so the position picks the branch in the child lists of currentNode.
     */
    public static final int MSG_SELECTED_REPLY = 1;
    public static final int MSG_HIDDEN_SEND_GOOD_SELECT_GOODS = 2;  //隐藏送出物品确定当前选中的物品
    public static final String KEY_POSITION="key_position";
    public static final String KEY_GOODS_ID = "goods_id";
    /**
     * The three values of status. Only initData reads status, to pick the first screen.
     */
    public static final int STATUS_NORMAL_CHAT = 1;
    public static final int STATUS_PLAY_STORY = 2;
    public static final int STATUS_PLAY_TASK = 3;
    private int status;//当前的状态
    int startPersonId;//开始聊天的人物id
    /**
     * Holds the person id of the last node that was shown. The value -1 means no speaker yet, and
     * in that state the first node of any person is allowed.
     */
    private int prePersonId=-1;//上个聊天人物id 初始值-1
    int storyId;
    /**
     * Used as the previous node id only while preNode is still null. It feeds both insertTask and
     * the preNode lookup in showBox2Animation.
     */
    int preNodeId;//前节点id
    /**
     * Set by gotoNextNode just before each step, so it is the node the player just finished.
     * chat_box1 can then replay it when chat_box2 opens.
     */
    JSONObject preNode;//上一个节点
    JSONObject currentNode;//当前节点
    /**
     * Filled by the hidden-send selection message and checked by the send button. While it is
     * null, pressing send does nothing.
     */
    GoodBean selectedGoodsBean;//选中的物品
    int selectedGoodsId;
    StoreDao storeDao;
    /**
     * Only the story constructor sets it. Jumps by id in gotoNextNode and the preNode fallback in
     * showBox2Animation depend on it.
     */
    TreeModel mTreeModel;//可能为空
    Random random;
    int chatBoxHeight;

    public final int STATUS_SHOWING_ONE_CHAT_BOX = 1;
    public final int STATUS_SHOWING_TWO_CHAT_BOX = 2;

    /**
     * Starts in the one-box state. Only showBox2Animation changes it, to the two-box state, and
     * that choice decides how later box animations run.
     */
    private int chatBoxStatus = STATUS_SHOWING_ONE_CHAT_BOX;

    RelativeLayout rl_chat_box1;//chat_box1是对话框
    RelativeLayout rl_chat_box2;//chat_box2是提示框

    LinearLayout ll_normal_words;
    RecyclerView rv_normal_words_goods;//无responds的对话下 正常显示这个
    RecyclerView rv_receive_goods;//选择物品的列表 出现于chat_box1中

    RecyclerView rv_choose_responds;//回复选项列表 出现于 chat_box2中
    RecyclerView rv_send_goods;//需要送出物品的列表 出现于chat_box2中 当不需要私下递送时
    LinearLayout ll_hidden_send_goods; //chat_box2中 隐藏物品送出component 当需要私下递送时
    RecyclerView rv_hidden_send_goods; //私下递送时可选的物品列表

    ImageView iv_role1;//对方图标与文字提示显示
    TextView tv_role1;
    TextView tv_words1;
    TextView tv_box1_tips; //出现在chat_box1中 显示"点击选择物品"提示
    TextView tv_box2_tips;//出现在chat_box2中 显示"点击选择回复" "点击选择物品送出"

    Button btn_enter_shop;//进入商店按钮
    Button btn_continue;//继续按钮 点击之后，不需要参数，直接进入下一个节点 出现在CHAT_BOX1中
    Button btn_cancel;//点击之后 打断对话，不做下一个节点操作

    ImageView iv_selected_goods_image;
    TextView tv_selected_goods_name;
    EditText et_selected_goods_num;
    Button btn_send_selected_goods;

    ReceiveGoodsAdapter receiveGoodsAdapter;
    SendGoodsAdapter sendGoodsAdapter;
    NormalWordsGoodAdapter normalWordsGoodAdapter;
    ChooseRespondsAdapter chooseRespondsAdapter;
    HiddenSendGoodsAdapter hiddenSendGoodsAdapter;

    /**
     * Handles the codes posted to mHandler. It returns false after handling, so the message is
     * still treated as not consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case MSG_SELECTED_REPLY:
                    // The position is the index into the child_node_list and to_event_id_list of
                    // currentNode.
                    int i = message.getData().getInt(KEY_POSITION);
                    Log.d("carry_continue","select_reply,currentNode type is "
                        + currentNode.getString("type"));
                    gotoNextNode(i);
                    break;

                case MSG_HIDDEN_SEND_GOOD_SELECT_GOODS:
                    // The goods bean is looked up from the player's own inventory, so its num is
                    // the amount the player owns. The send button checks against that amount.
                    selectedGoodsId = message.getData().getInt(KEY_GOODS_ID);
                    selectedGoodsBean = UserInfoUtils.getInstance().getGoodBeanById(selectedGoodsId);
                    //显示信息
                    iv_selected_goods_image.setImageBitmap(BitmapFactory.decodeFile
                            (Constants.storagePath+selectedGoodsBean.iconName));
                    tv_selected_goods_name.setText(selectedGoodsBean.getName());
                    break;
            }
            return false;
        }
    });

    /**
     * 强制唤起普通对话
     * @param context
     * @param status
     */
    public ChatDialog(Context context,int status,int startPersonId) {
        super(context);
        // Seeded with the current time, so each dialog picks its own chitchat line.
        random = new Random(System.currentTimeMillis());
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_chat);
        this.status = status;
        this.startPersonId = startPersonId;

        initView();
        initData();
    }

    /**
     * 打开剧情对话
     */
    public ChatDialog(Context context,int status, int storyId,
                      int startPersonId,TreeModel mTreeModel,JSONObject currentNode,int preNodeId) {
        super(context);
        random = new Random(System.currentTimeMillis());
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_chat);
        this.status = status;
        this.storyId = storyId;
        this.startPersonId = startPersonId;
        this.preNodeId = preNodeId;
        this.mTreeModel = mTreeModel;
        this.currentNode = currentNode;

        initView();
        initData();
    }

    /**
     * Binds every view field by id. It must run before initData, which sets listeners and adapters
     * on these views.
     */
    private void initView(){
        rl_chat_box1 = (RelativeLayout) findViewById(R.id.dialog_chat_rl_chat_box1);
        rl_chat_box2 = (RelativeLayout) findViewById(R.id.dialog_chat_rl_chat_box2);

        iv_role1 = (ImageView) findViewById(R.id.dialog_chat_iv_role1_image);
        tv_role1 = (TextView) findViewById(R.id.dialog_chat_iv_role1_name);
        ll_normal_words = (LinearLayout) findViewById(R.id.dialog_chat_ll_normal_words);
        tv_words1 = (TextView) findViewById(R.id.dialog_chat_tv_words1);

        rv_normal_words_goods = (RecyclerView) findViewById(R.id.dialog_chat_rv_normal_words_goods);
        rv_receive_goods = (RecyclerView) findViewById(R.id.dialog_chat_rv_receive_goods);
        rv_choose_responds = (RecyclerView) findViewById(R.id.dialog_chat_rv_choose_respond);
        rv_send_goods = (RecyclerView) findViewById(R.id.dialog_chat_rv_send_goods);
        tv_box1_tips = (TextView) findViewById(R.id.dialog_chat_tv_chat_box1_tips);

        ll_hidden_send_goods = (LinearLayout) findViewById(R.id.dialog_chat_ll_hidden_send_good);
        rv_hidden_send_goods = (RecyclerView) findViewById(R.id.dialog_chat_rv_hidden_send_good);

        iv_selected_goods_image = (ImageView)findViewById(R.id.dialog_chat_iv_selected_image);
        tv_selected_goods_name = (TextView)findViewById(R.id.dialog_chat_tv_selected_name);
        et_selected_goods_num = (EditText)findViewById(R.id.dialog_chat_et_num);
        btn_send_selected_goods = (Button)findViewById(R.id.dialog_chat_btn_send_selected);

        tv_box2_tips = (TextView) findViewById(R.id.dialog_chat_tv_chat_box2_tips);
        btn_enter_shop = (Button) findViewById(R.id.dialog_chat_btn_enter_shop);
        btn_continue = (Button) findViewById(R.id.dialog_chat_btn_continue);
        btn_cancel = (Button) findViewById(R.id.dialog_chat_btn_cancel);
    }

    /**
     * Sets up the five horizontal or vertical goods and reply lists, each with an adapter given
     * mHandler. It then shows the shop button for shop people and opens the first screen according
     * to status.
     */
    private void initData(){
        storeDao = StoreDao.getInstance();

        btn_enter_shop.setVisibility(View.INVISIBLE);
        // chat_box2 starts hidden and is only made visible by showBox2Animation.
        rl_chat_box2.setVisibility(View.INVISIBLE);

        btn_send_selected_goods.setOnClickListener(this);
        btn_enter_shop.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        LinearLayoutManager normal_goods_layoutManager = new
                LinearLayoutManager(getContext());
        normal_goods_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_normal_words_goods.setLayoutManager(normal_goods_layoutManager);
        normalWordsGoodAdapter = new NormalWordsGoodAdapter(getContext(),mHandler);
        rv_normal_words_goods.setAdapter(normalWordsGoodAdapter);

        LinearLayoutManager receive_goods_layoutManager = new
                LinearLayoutManager(getContext());
        receive_goods_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_receive_goods.setLayoutManager(receive_goods_layoutManager);
        receiveGoodsAdapter = new ReceiveGoodsAdapter(getContext(),mHandler);
        rv_receive_goods.setAdapter(receiveGoodsAdapter);

        LinearLayoutManager send_goods_layoutManager = new
                LinearLayoutManager(getContext());
        send_goods_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_send_goods.setLayoutManager(send_goods_layoutManager);
        sendGoodsAdapter = new SendGoodsAdapter(getContext(),mHandler);
        rv_send_goods.setAdapter(sendGoodsAdapter);


        LinearLayoutManager hidden_send_goods_layoutManager = new
                LinearLayoutManager(getContext());
        hidden_send_goods_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_hidden_send_goods.setLayoutManager(hidden_send_goods_layoutManager);
        hiddenSendGoodsAdapter = new HiddenSendGoodsAdapter(getContext(),mHandler);
        rv_hidden_send_goods.setAdapter(hiddenSendGoodsAdapter);



        LinearLayoutManager respond_goods_layoutManager = new
                LinearLayoutManager(getContext());
        respond_goods_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_choose_responds.setLayoutManager(respond_goods_layoutManager);
        chooseRespondsAdapter = new ChooseRespondsAdapter(getContext(),mHandler);
        rv_choose_responds.setAdapter(chooseRespondsAdapter);

        // The shop button is decided only by the person who started the chat, not by later nodes.
        if(FairPresenter.isShop(startPersonId)){
            btn_enter_shop.setVisibility(View.VISIBLE);
        }else {
            btn_enter_shop.setVisibility(View.INVISIBLE);
        }

        if(status == STATUS_NORMAL_CHAT){
            showNormalChat(startPersonId);
        }else if(status == STATUS_PLAY_STORY){
            // In story mode a task is stored for the starting node before it is shown. Task mode
            // only shows the node (isTask true), so the stored task is left as it is and the delay
            // check is skipped.
            insertTask(currentNode);
            showNode(currentNode,false);
        }else if(status == STATUS_PLAY_TASK){ //不再更新任务
            showNode(currentNode,true);
        }
    }

    /**
     * 显示一个节点
     * @param node
     * @param isTask 是否是根据任务取结点，若是则忽略延时检查
     */
    private void showNode(JSONObject node,boolean isTask){

        // A story node that has a nonzero delay_mills closes the dialog instead of showing, so a
        // timed step waits outside the dialog. For example, a node with delay_mills 60000 reached
        // by continuing is not shown now.
        if(!isTask && node.getLong("delay_mills")!=0){
            Log.d("story_details","showNode.getLong(JConstants.JK_DELAY_MILLS) != 0");
            dismiss();
            return;
        }
        String emotion;//临时数据
        int personId;//当前人物id
        List<GoodBean> goodBeans;
        // Speaker nodes (normal words, receive goods) use role_id. Nodes that answer or give
        // something use to_person_id. root_event and unknown types get -1.
        switch (node.getString("type")){
            case "normal_words_event":
                personId = node.getIntValue("role_id");
                break;
            case "receive_goods_event":
                personId = node.getIntValue("role_id");
                break;
            case "choose_responds_event":
                personId = node.getIntValue("to_person_id");
                break;
            case "send_goods_event":
                personId = node.getIntValue("to_person_id");
                break;
            case "hidden_send_goods_event":
                personId = node.getIntValue("to_person_id");
                break;
             default:
                 personId = -1;
        }

        // The node is shown only if no one has spoken yet or the same person continues. For
        // example, with prePersonId 3 and a node for person 5, the dialog closes, while its task
        // stays stored by the caller. A root_event maps to -1, so it passes only while prePersonId
        // is still -1.
        if(prePersonId == -1 || prePersonId == personId){
            //可以显示
        }else {
            //不显示
            Log.d("story_details","prePersonId != -1 && prePersonId != showNode.getIntValue(JConstants.JK_ROLE_ID)");
            dismiss();
            return;
        }
        Log.d("story_details", "prePersonId is "+prePersonId+" ;currentPersonId is "+personId);


        switch (node.getString("type")){
            case "normal_words_event":
                ll_normal_words.setVisibility(View.VISIBLE);
                rv_receive_goods.setVisibility(View.INVISIBLE);
                emotion = node.getString("emotion");
                // Only the first entry of words_list is shown.
                JSONArray wordsList = node.getJSONArray("words_list");
                String normalWords = wordsList.getString(0);
                //更新图标和说的话
                iv_role1.setImageBitmap(BitmapUtils.scaleBitmap(
                        RoleUtils.getBitmapByRoleId(getContext(),personId,emotion),2));
                tv_role1.setText(RoleUtils.getNameById(getContext(),personId));
                tv_words1.setText(normalWords);
                //物品显示
                goodBeans = GoodUtils.getGoodListByIdList(getContext(),node.getJSONArray("good_id_list"));
                normalWordsGoodAdapter.updateList(goodBeans);

                tv_box1_tips.setVisibility(View.INVISIBLE);
                //显示动画
                showBox1Animation();
                break;
            case "receive_goods_event":
                ll_normal_words.setVisibility(View.INVISIBLE);
                rv_receive_goods.setVisibility(View.VISIBLE);
                emotion = node.getString("emotion");
                //更新图标和说的话
                iv_role1.setImageBitmap(BitmapUtils.scaleBitmap(
                        RoleUtils.getBitmapByRoleId(getContext(),personId,emotion),2));
                tv_role1.setText(RoleUtils.getNameById(getContext(),personId));

                //物品显示
                goodBeans = GoodUtils.getGoodListByIdList(getContext(),
                        node.getJSONArray("good_id_list"),
                        node.getJSONArray("good_num_list"));
                receiveGoodsAdapter.updateList(goodBeans);
                tv_box1_tips.setVisibility(View.VISIBLE);
                // The tip is shown and made to shine, because these goods wait for the player to
                // pick one.
                tv_box1_tips.setText("点击选择物品");
                EffectUtils.shineAnimate(tv_box1_tips);

                //显示动画
                showBox1Animation();
                break;
            case "choose_responds_event":
                Log.d("show_node","choose respond");
                // The three chat_box2 components share one area, so each chat_box2 case makes
                // exactly one of them visible.
                rv_choose_responds.setVisibility(View.VISIBLE);
                rv_send_goods.setVisibility(View.INVISIBLE);
                ll_hidden_send_goods.setVisibility(View.INVISIBLE);
                //显示responds列表
                JSONArray jsonArray = node.getJSONArray("words_list");
                // The adapter gets the raw words_list. The position of a reply matches the branch
                // index used by gotoNextNode.
                chooseRespondsAdapter.updateList(jsonArray);
                tv_box2_tips.setVisibility(View.VISIBLE);
                tv_box2_tips.setText("点击选择回复");
                EffectUtils.shineAnimate(tv_box2_tips);
                //显示动画
                showBox2Animation();
                break;
            case "send_goods_event":
                rv_choose_responds.setVisibility(View.INVISIBLE);
                rv_send_goods.setVisibility(View.VISIBLE);
                ll_hidden_send_goods.setVisibility(View.INVISIBLE);
                //显示物品主列表
                goodBeans = GoodUtils.getGoodListByIdList(getContext(),
                        node.getJSONArray("good_id_list"),
                        node.getJSONArray("good_num_list"));
                sendGoodsAdapter.updateList(goodBeans);
                tv_box2_tips.setVisibility(View.VISIBLE);
                tv_box2_tips.setText("点击选择物品送出");
                EffectUtils.shineAnimate(tv_box2_tips);

                //显示动画
                showBox2Animation();
                break;
            case "hidden_send_goods_event":
                rv_choose_responds.setVisibility(View.INVISIBLE);
                rv_send_goods.setVisibility(View.INVISIBLE);
                ll_hidden_send_goods.setVisibility(View.VISIBLE);

                // Hidden sending offers the player's whole inventory, not the node's goods. The
                // node's good_id_list and good_num_list are only checked when the send button is
                // pressed.
                goodBeans = UserInfoUtils.getInstance().getMyGoodList();
                hiddenSendGoodsAdapter.updateList(goodBeans);
                //显示动画
                showBox2Animation();

                break;
            // A root node has no screen of its own. It steps down to its first child, stores that
            // child's task, and shows it recursively. It returns before prePersonId is updated, so
            // the child's own pass sets the speaker.
            case "root_event":
                currentNode = node.getJSONArray("child_node_list").getJSONObject(0);
                insertTask(currentNode);
                showNode(currentNode,false);
                return;

        }
        // Recorded only after a node is actually shown, so later nodes are compared against the
        // last visible speaker.
        prePersonId = personId;
        Log.d("story_details","prePersonId = currentPersonId; ,now  prePersonId is "+prePersonId);


    }

    /**
     * 根据节点插入任务事件,同时清除原任务
     * 根据本事件完成条件进行不同的进度插入
     * @param currentNode 要插入任务的节点
     */
    private void insertTask(JSONObject currentNode){
        // The old task is deleted first, so each story has at most one task at a time. A type with
        // no case below leaves the story with no task.
        storeDao.deleteTask(storyId);
        int preId;
        // gotoNextNode sets preNode, so once the player has advanced, the previous id comes from
        // that node rather than from the constructor argument.
        if(preNode != null){
            preId = preNode.getInteger("id");
        }else {
            preId = preNodeId;
        }
        switch (currentNode.getString("type")){
            case "normal_words_event":
                // The goal text is built from the role's display name, for example a completion
                // line naming the person to finish talking with.
                storeDao.insertTask(storyId,currentNode.getInteger("id"),
                        currentNode.getIntValue("role_id"),
                        "完成与"+ RoleUtils.getNameById(getContext(),currentNode.getIntValue("role_id")) +"的对话.",
                        preId, String.valueOf(System.currentTimeMillis()
                                +currentNode.getLongValue("delay_mills")));
                break;
            case "receive_goods_event":
                storeDao.insertTask(storyId, currentNode.getInteger("id"),
                        currentNode.getIntValue("role_id"),
                        "选择"+RoleUtils.getNameById(getContext(),currentNode.getIntValue("role_id"))+"的物品.",
                        preId, String.valueOf(System.currentTimeMillis()
                                +currentNode.getLongValue("delay_mills")));
                break;
            case "choose_responds_event":
                String name = RoleUtils.getNameById(getContext(),currentNode.getIntValue("to_person_id"));
                storeDao.insertTask(storyId, currentNode.getInteger("id"),
                        currentNode.getIntValue("to_person_id"),
                        "回复"+ name+".",
                        preId, String.valueOf(System.currentTimeMillis()
                                +currentNode.getLongValue("delay_mills")));
                break;
            case "hidden_send_goods_event":
                storeDao.insertTask(storyId, currentNode.getInteger("id"),
                        currentNode.getIntValue("to_person_id"),
                        "完成与"+RoleUtils.getNameById(getContext(),currentNode.getIntValue("to_person_id"))+"的会话.",
                        preId, String.valueOf(System.currentTimeMillis()
                                +currentNode.getLongValue("delay_mills")));
                break;
            case "send_goods_event":
                storeDao.insertTask(storyId, currentNode.getInteger("id"),
                        currentNode.getIntValue("to_person_id"),
                        "完成与"+RoleUtils.getNameById(getContext(),currentNode.getIntValue("to_person_id"))+"的会话.",
                        preId, String.valueOf(System.currentTimeMillis()
                                +currentNode.getLongValue("delay_mills")));
                break;

        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //初始时 rl_chat_box1 位于下方
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_chat_box1,"translationY",
                rl_chat_box1.getHeight()/2);
        animator.setDuration(0);
        animator.setRepeatCount(0);
        animator.start();
    }

    /**
     * 点击事件来跳转节点
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.dialog_chat_btn_cancel:
                dismiss();
                break;
            case R.id.dialog_chat_btn_continue:
                Log.d("carry_continue","carry continue");
                // Continue only advances plain speech nodes, always along branch 0. Every other
                // type waits for its own choice or send.
                if(currentNode.getString("type").equals("normal_words_event")){
                    gotoNextNode(0);
                }else {
                    Log.d("carry_continue", "currentNode.getString(JConstants.JK_TYPE) is " +
                            currentNode.getString("type"));
                }
                break;
            case R.id.dialog_chat_btn_enter_shop:
                // Asks the fair presenter to open the shop and then closes the chat. onStop still
                // sends the chat-finished message.
                MessageUtils.sendNormalMessage(FairPresenter.MSG_GO_IN_SHOP,UIUtils.getFairPresenterHandler());
                dismiss();
                break;
            case R.id.dialog_chat_btn_send_selected:
                //点击送出物品 递送物品检核
                if(selectedGoodsBean == null) {   //尚未选择物品
                    break;
                }
                int num;
                try {
                    num = Integer.valueOf(et_selected_goods_num.getText().toString().trim());
                } catch (NumberFormatException e) {   //数量不是有效数字
                    break;
                }
                //数量检查
                if(selectedGoodsBean.num >= num) {   //可以送出
                    JSONArray goodIdList = currentNode.getJSONArray("good_id_list");
                    JSONArray goodNumList = currentNode.getJSONArray("good_num_list");
                    // Scans the node's required goods for the selected id. With good_id_list [12,
                    // 30] and good_num_list [2, 4], sending 3 of id 12 matches index 0, because 2
                    // <= 3. The player then loses 3 and branch 0 is taken. Sending 3 of id 30
                    // fails, because 4 > 3, and nothing changes.
                    for (int i = 0; i < goodIdList.size(); i++) {
                        if (goodIdList.getInteger(i) == selectedGoodsId
                                && goodNumList.getInteger(i) <= num) {
                            UserInfoUtils.getInstance().updateGood(selectedGoodsId, -num);
                            //已经在UserInfoUtils中更新好了
                            //判断正确 发送送出信息
                            Message message = Message.obtain();
                            message.what = MSG_SELECTED_REPLY;
                            Bundle b = new Bundle();
                            b.putInt(KEY_POSITION, i);
                            message.setData(b);
                            mHandler.sendMessage(message);
                            break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * 跳转到某个节点
     * @param i 取自to_event_id_list或者child_node_list中的子位
     */
    private void gotoNextNode(int i){
        JSONArray childList = currentNode.getJSONArray("child_node_list");
        JSONArray toIdList = currentNode.getJSONArray("to_event_id_list");

        // An index past the end of child_node_list is ignored, leaving the current node on screen.
        if(childList.size()<= i){
            Log.d("carry_continue","childList.size()<=i, childList is "+childList.size()+", i is "+i);
            return;
        }

        if(childList.getJSONObject(i) != null){ //跳转到子节点
            Log.d("carry_continue","childList.getJSONObject(0) != null");
            // preNode must be updated before insertTask, which reads its id as the previous node,
            // and before showNode, whose box-2 path may replay it.
            preNode = currentNode;
            currentNode = childList.getJSONObject(i);
            Log.d("carry_continue","currentNode change to "+currentNode.getString("type"));
            insertTask(currentNode);
            showNode(currentNode,false);
        }else if(toIdList.getIntValue(i) != -1){//跳转到某ID节点

            Log.d("carry_continue","toIdList.getIntValue(i) is "+ toIdList.getIntValue(i));

            preNode = currentNode;
            currentNode = mTreeModel.getNodeById(toIdList.getIntValue(i));
            Log.d("carry_continue","currentNode change to "+currentNode.getString("type"));
            insertTask(currentNode);
            showNode(currentNode,false);
        }else {//故事结束
            Log.d("carry_continue", "story finish!");
            storeDao.deleteTask(storyId);
            dismiss();
        }
    }

    /**
     * 如果处于显示chat_box1的状态就降一下对话框
     */
    private void showBox1Animation(){
        if(chatBoxStatus == STATUS_SHOWING_ONE_CHAT_BOX){
            ObjectAnimator animator = ObjectAnimator.
                    ofFloat(rl_chat_box1,"translationY", 0);

            animator.setDuration(1000);
            animator.setRepeatCount(0);
            animator.start();
        }else {
            rl_chat_box1.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.
                    ofFloat(rl_chat_box2,"alpha", 1f, 0.1f,1);

            animator.setDuration(2000);
            animator.setRepeatCount(0);
            animator.start();
        }
        // box2 is made invisible right after the pulse is started, whichever branch ran.
        rl_chat_box2.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills chat_box1 with one random chitchat line of the given person. The continue button is
     * hidden, because there is no node to advance to.
     */
    private void showNormalChat(int personId){

        btn_continue.setVisibility(View.INVISIBLE);

        rl_chat_box1.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.
                ofFloat(rl_chat_box1,"translationY", 0);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.start();

        rl_chat_box2.setVisibility(View.INVISIBLE);

        ll_normal_words.setVisibility(View.VISIBLE);
        rv_receive_goods.setVisibility(View.INVISIBLE);

        // Person ids are 1-based here: person 1 reads row 0 of PERSON_CHITCHAT. If that row is
        // empty, the text and image are left unchanged.
        String[] strings = FairData.PERSON_CHITCHAT[personId-1];
        if(strings.length > 0){
            int index = random.nextInt(FairData.PERSON_CHITCHAT[personId-1].length);
            String normalWords = FairData.PERSON_CHITCHAT[personId-1][index];
            iv_role1.setImageBitmap(BitmapUtils.scaleBitmap(
                    RoleUtils.getBitmapByRoleId(getContext(), personId,"normal"),2));
            tv_role1.setText(RoleUtils.getNameById(getContext(),personId));
            tv_words1.setText(normalWords);
            tv_box1_tips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示chat_box2
     * 动画的时候chat_box1移动到下方，chat_box2淡入显示
     */
    private void showBox2Animation(){
        //判断chat_box1是否显示
        if(chatBoxStatus == STATUS_SHOWING_ONE_CHAT_BOX){

            // Without a preNode yet, the node with preNodeId is looked up in the tree. If it
            // cannot be found, a toast is shown and the switch below falls to default with an
            // empty type.
            if(preNode == null){
                preNode = mTreeModel.getNodeById(preNodeId);
                if(preNode == null){
                    Toast.makeText(getContext(),"前节点丢失",Toast.LENGTH_LONG).show();
                }
            }
            //调用与currentNode相关联的preNode
            switch (preNode == null ? "" : preNode.getString("type")){
                case "normal_words_event":
                    int personId;
                    String emotion;//临时数据
                    List<GoodBean> goodBeans;

                    personId = preNode.getIntValue("role_id");

                    ll_normal_words.setVisibility(View.VISIBLE);
                    rv_receive_goods.setVisibility(View.INVISIBLE);
                    emotion = preNode.getString("emotion");
                    JSONArray wordsList = preNode.getJSONArray("words_list");
                    String normalWords = wordsList.getString(0);
                    //更新图标和说的话
                    iv_role1.setImageBitmap(BitmapUtils.scaleBitmap(
                            RoleUtils.getBitmapByRoleId(getContext(),personId,emotion),2));
                    tv_role1.setText(RoleUtils.getNameById(getContext(),personId));
                    tv_words1.setText(normalWords);
                    //物品显示
                    goodBeans = GoodUtils.getGoodListByIdList(getContext(),preNode.getJSONArray("good_id_list"));
                    normalWordsGoodAdapter.updateList(goodBeans);

                    tv_box1_tips.setVisibility(View.INVISIBLE);
                    //显示动画
                    ObjectAnimator animator = ObjectAnimator.
                            ofFloat(rl_chat_box1,"translationY", 0);
                    animator.setDuration(1000);
                    animator.setRepeatCount(0);
                    animator.start();
                    break;

                case "receive_goods_event":

                    personId = preNode.getIntValue("role_id");

                    ll_normal_words.setVisibility(View.INVISIBLE);
                    rv_receive_goods.setVisibility(View.VISIBLE);
                    // The replayed goods list is made not clickable, and the box1 tip is hidden,
                    // because these goods belong to the step already finished.
                    rv_receive_goods.setClickable(false);
                    emotion = preNode.getString("emotion");
                    //更新图标和说的话
                    iv_role1.setImageBitmap(BitmapUtils.scaleBitmap(
                            RoleUtils.getBitmapByRoleId(getContext(),personId,emotion),2));
                    tv_role1.setText(RoleUtils.getNameById(getContext(),personId));

                    //物品显示
                    goodBeans = GoodUtils.getGoodListByIdList(getContext(),
                            preNode.getJSONArray("good_id_list"),
                            preNode.getJSONArray("good_num_list"));
                    receiveGoodsAdapter.updateList(goodBeans);
                    tv_box1_tips.setVisibility(View.INVISIBLE);
                    //显示动画
                    ObjectAnimator anim = ObjectAnimator.
                            ofFloat(rl_chat_box1,"translationY", 0);
                    anim.setDuration(1000);
                    anim.setRepeatCount(0);
                    anim.start();
                    break;
                default:
                    rl_chat_box1.setVisibility(View.INVISIBLE);
            }
        }
        //显示chat_box2
        rl_chat_box2.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.
                ofFloat(rl_chat_box2,"alpha", 0.1f, 1f);

        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.start();
        // Later calls skip the box1 replay, so box1 keeps the content that was shown when box2
        // first opened.
        chatBoxStatus = STATUS_SHOWING_TWO_CHAT_BOX;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //告诉fairPresenter
        Message message = Message.obtain();
        message.what = FairPresenter.MSG_CHAT_FINISH;
        UIUtils.getFairPresenterHandler().sendMessage(message);
    }
}
