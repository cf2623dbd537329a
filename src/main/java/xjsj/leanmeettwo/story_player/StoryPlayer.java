/*
 * Loads a story script from storage as JSON, builds a TreeModel from it and opens a ChatDialog in
 * one of three modes: plain chat, a whole story from the root node, or a task starting at a chosen
 * node. One shared instance keeps the latest model and dialog, so playNode and finishStory act on
 * whatever dialog the most recent play call created, and one of the play methods must run before
 * them. When a script file cannot be read, the story and task paths fall back to plain chat.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.model.TreeModel;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class StoryPlayer {

    private static StoryPlayer storyPlayer;
    private TreeModel mTreeModel;
    private ChatDialog chatDialog;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static StoryPlayer getInstance() {
        if (storyPlayer == null) {
            storyPlayer = new StoryPlayer();
        }
        return storyPlayer;
    }

    //只播放normal聊天
    public void playNormalChat(Context context, int personId){
        chatDialog = new ChatDialog(context, ChatDialog.STATUS_NORMAL_CHAT, personId);
        chatDialog.show();
    }

    //剧情播放
    public void playStory(Context context, int storyId, int personId, String scriptName){
        try {
            // The script path is Constants.storagePath with scriptName appended, so scriptName is
            // relative to that directory.
            JSONObject json = JSONObject.parseObject(FileUtils.readFile(Constants.storagePath + scriptName));
            mTreeModel = new TreeModel<>(json);
        } catch (IOException e) {
            e.printStackTrace();
            //剧本读不到时只做普通聊天
            playNormalChat(context, personId);
            return;
        }
        // Starts at the tree's root node and passes -1 in the position where playTask passes its
        // preNodeId.
        chatDialog = new ChatDialog(context, ChatDialog.STATUS_PLAY_STORY, storyId, personId, mTreeModel, mTreeModel.getRootNode(), -1);
        chatDialog.show();
    }

    //播放一个任务
    //参数有，当前播放主线剧情，需要加入的主线树节点Id，需要加入的分支释放
    public void playTask(Context context, int storyId, int personId, int nodeId, int preNodeId) {
        // 获取当前播放剧情的scriptName
        List<StoryBean> storyList = StoreDao.getInstance().queryAllStories();
        // Looks up the script name for storyId by a linear scan of every stored story; only the
        // first match is played, and if no story matches, no dialog is created and chatDialog
        // keeps its earlier value.
        for (StoryBean storyBean : storyList) {
            if (storyBean.storyId == storyId) {
                try {
                    JSONObject json = JSONObject.parseObject(FileUtils.readFile(Constants.storagePath + storyBean.scriptName));
                    mTreeModel = new TreeModel<>(json);
                } catch (IOException e) {
                    e.printStackTrace();
                    //剧本读不到时只做普通聊天
                    playNormalChat(context, personId);
                    return;
                }
                if (mTreeModel.getNodeById(nodeId) != null) {
                    Log.d("about_task","mTreeModel.getNodeById(nodeId) not null ");
                }
                // Unlike playStory, the dialog starts at node nodeId and is given the caller's
                // preNodeId.
                chatDialog = new ChatDialog(context, ChatDialog.STATUS_PLAY_TASK, storyId, personId, mTreeModel, mTreeModel.getNodeById(nodeId), preNodeId);
                chatDialog.show();
                break;
            }
        }
    }

    public void playNode(Context context, TreeModel mTreeModel, JSONObject jsonObject) {

        // Re-shows the dialog kept from the most recent play call.
        chatDialog.show();
    }

    public void finishStory() {
        // Closes the dialog created by the latest play call.
        chatDialog.dismiss();
    }

}
