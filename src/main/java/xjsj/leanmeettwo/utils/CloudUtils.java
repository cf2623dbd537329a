/*
 * Static helpers for the app's LeanCloud data, in three groups. The first group sends user-to-user
 * notices: a "Message" record is saved, the receiver's "_User" record is fetched, the message id
 * is appended to the receiver's "UserInfo.messageIdList", and an instant-message signal is sent so
 * the receiver's client can refresh. The second group does read-modify-write on the cached current
 * user's counters (coin, drip, exp, level, login and activity counts). The third group shows
 * confirmation dialogs and loads avatars with Glide. Nearly all work runs in background callbacks,
 * so callers return before any result. Outcomes reach the UI through toasts, SaveCallbacks, or
 * Handler messages posted to handlers taken from UIUtils.
 */
package xjsj.leanmeettwo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.utils.LCIMUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.function.BuyCoinActivity;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.fragment.LampFriendFragment;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.utils.constants.Constants;

public class CloudUtils {

    /**
     * Sends an "add" style notice. The chain is: save the message, fetch the receiver, make sure
     * the receiver has a UserInfo record, link the message id into it, then ping the receiver over
     * IM. This is the only sender that creates a missing UserInfo for the receiver instead of
     * giving up. The context, date, content, status and lamp arguments are only copied into the
     * record.
     */
    public static void sendAddMsgCloud(Context context, final String type, String date, final String sender_name, final String receiver_name, final String senderObjectId, final String receiverObjectId, String content, String request_status, String status, String lampId, String origin) {
        final AVObject msgObj;
        msgObj = createMsgObj(type, date, sender_name, receiver_name, senderObjectId, receiverObjectId, content, request_status, status, lampId, origin);
        // The message must be saved first, because the message id that addMsgToList stores only
        // exists after a successful save.
        msgObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e==null){
                    // "_User" is the built-in user class. Fetching by receiverObjectId gives the
                    // receiver's record, which holds the id string of its UserInfo object.
                    AVQuery<AVUser> receiverQuery = new AVQuery<>("_User");
                    receiverQuery.getInBackground(receiverObjectId, new GetCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if(e == null){
                                final String infoId = avUser.getString("userInfo");
                                // A null or empty "userInfo" value means the receiver has no
                                // UserInfo yet. One is created and its id is written onto the
                                // receiver's user record before the message is linked.
                                if(infoId == null || (infoId != null && infoId.isEmpty())){//新建UserInfo并注册，
                                    registerUserInfo(avUser, new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if(e == null){
                                                // Only type "request" shows the success toast and
                                                // tells the introduction screen's handler that
                                                // sending finished. Other types proceed silently.
                                                if(type.equals("request")){
                                                    UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.send_request_success));
                                                    MessageUtils.sendNormalMessage(IntroductionActivity.MSG_FINISH_SEND_ADD,UIUtils.getIntroductionActivityHandler());
                                                }
                                                // This reads "userInfo" from avUser again, not from
                                                // infoId. registerUserInfo has just put the new id
                                                // on this same object, while infoId still holds the
                                                // old empty value.
                                                addMsgToList(avUser.getString("userInfo"),msgObj.getObjectId());
                                                // Fixed marker text. Receivers are expected to treat
                                                // it as a signal to refresh their mailbox, not as
                                                // chat content.
                                                notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                            }else{
                                                ErrorUtils.responseLcError(e,"registerUserInfo failed");
                                            }
                                        }
                                    });

                                }else {
                                    // The receiver already has a UserInfo, so the message is
                                    // linked to it directly with no extra save of the user record.
                                    if(type.equals("request")){
                                        UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.send_request_success));
                                        MessageUtils.sendNormalMessage(IntroductionActivity.MSG_FINISH_SEND_ADD,UIUtils.getIntroductionActivityHandler());
                                    }
                                    addMsgToList(infoId,msgObj.getObjectId());
                                    notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                }
                            }else{
                                ErrorUtils.responseLcError(e,"get msg receiver failed");
                            }
                        }
                    });
                }else{
                    // If the message save fails, nothing else happens: no fetch, no link, no
                    // notification.
                    ErrorUtils.responseLcError(e,"set add msg failed to opposite");
                }
            }
        });
    }

    /**
     * Same chain as sendAddMsgCloud, except that a receiver without UserInfo is not set up. The
     * user gets a toast saying the other side uses an old app version.
     */
    public static void sendPassMsgCloud(final Context context, final String type, String date, final String sender_name, final String receiver_name, final String senderObjectId, final String receiverObjectId, String content, String request_status, String status, String lampId, String origin) {
        final AVObject msgObj;
        msgObj = createMsgObj(type, date, sender_name, receiver_name, senderObjectId, receiverObjectId, content, request_status, status, lampId, origin);
        msgObj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            AVQuery<AVUser> receiverQuery = new AVQuery<>("_User");
                                            receiverQuery.getInBackground(receiverObjectId, new GetCallback<AVUser>() {
                                                @Override
                                                public void done(AVUser avUser, AVException e) {
                                                    if (e == null) {
                                                        final String infoId = avUser.getString("userInfo");
                                                        // In this branch the Message record is already
                                                        // saved, but it is never linked into any list and no
                                                        // IM signal is sent.
                                                        if(infoId == null || (infoId != null && infoId.isEmpty())){
                                                            UIUtils.showToastCenter("对方在使用旧版灯遇，无法添加好友.");
                                                        }else{
                                                            if(type.equals("request")){
                                                                UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.send_request_success));
                                                                MessageUtils.sendNormalMessage(IntroductionActivity.MSG_FINISH_SEND_ADD,UIUtils.getIntroductionActivityHandler());
                                                            }
                                                            addMsgToList(infoId,msgObj.getObjectId());
                                                            notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                                        }

                                                    } else {
                                                        ErrorUtils.responseLcError(e,"sendPassMsgCloud : fetch receiver failed");

                                                    }
                                                }
                                            });

                                        } else {
                                            ErrorUtils.responseLcError(e, "sendPassMsgCloud : save msg failed");
                                        }
                                    }
        });
    }

    /**
     * Comment notice. The flow is identical to sendPassMsgCloud; only the toast for a receiver
     * without UserInfo and the error tags differ.
     */
    public static void sendCommentMsgCloud(final Context context, final String type, String date, final String sender_name, final String receiver_name, final String senderObjectId, final String receiverObjectId, String content, String request_status, String status, String lampId, String origin) {
        final AVObject msgObj;
        msgObj = createMsgObj(type, date, sender_name, receiver_name, senderObjectId, receiverObjectId, content, request_status, status, lampId, origin);
        msgObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVQuery<AVUser> receiverQuery = new AVQuery<>("_User");
                    receiverQuery.getInBackground(receiverObjectId, new GetCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e == null) {
                                final String infoId = avUser.getString("userInfo");
                                if(infoId == null || (infoId != null && infoId.isEmpty())){
                                    UIUtils.showToastCenter("对方在使用旧版灯遇，无法评论");
                                }else{
                                    if(type.equals("request")){
                                        UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.send_request_success));
                                        MessageUtils.sendNormalMessage(IntroductionActivity.MSG_FINISH_SEND_ADD,UIUtils.getIntroductionActivityHandler());
                                    }
                                    addMsgToList(infoId, msgObj.getObjectId());
                                    notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                }

                            } else {
                                ErrorUtils.responseLcError(e,"sendCommentMsgCloud : get receiver failed");

                            }
                        }
                    });
                } else {
                    ErrorUtils.responseLcError(e,"sendCommentMsgCloud : save msg failed");
                }
            }
        });
    }

    /**
     * Reply notice, with no context parameter. It never shows a toast. A receiver without UserInfo
     * is skipped silently after the message has already been saved.
     */
    public static void sendReplyMsgCloud( final String type, String date, final String sender_name, final String receiver_name, final String senderObjectId, final String receiverObjectId, String content, String request_status, String status, String lampId, String origin) {
        final AVObject msgObj;
        msgObj = createMsgObj(type, date, sender_name, receiver_name, senderObjectId, receiverObjectId, content, request_status, status, lampId, origin);
        msgObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVQuery<AVUser> receiverQuery = new AVQuery<>("_User");
                    receiverQuery.getInBackground(receiverObjectId, new GetCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e == null) {
                                final String infoId = avUser.getString("userInfo");
                                // This is the positive form of the null-or-empty test used by the
                                // other senders, so only receivers with a UserInfo id are linked
                                // and notified.
                                if(infoId != null && !infoId.isEmpty()){
                                    addMsgToList(infoId, msgObj.getObjectId());
                                    notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                }
                            } else {
                                ErrorUtils.responseLcError(e,"sendReplyMsgCloud : get user failed");
                            }
                        }
                    });
                } else {
                    ErrorUtils.responseLcError(e,"sendReplyMsgCloud : save msg failed");
                }
            }
        });
    }

    /**
     * Praise notice. For a receiver without UserInfo it shows a toast. It has no "request" branch,
     * so no success toast or introduction-screen message is ever sent.
     */
    public static void sendGoodMsgCloud(final String type, String date, final String sender_name, final String receiver_name, final String senderObjectId, final String receiverObjectId, String content, String request_status, String status, String lampId, String origin) {
        final AVObject msgObj;
        msgObj = createMsgObj(type, date, sender_name, receiver_name, senderObjectId, receiverObjectId, content, request_status, status, lampId, origin);
        msgObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVQuery<AVUser> receiverQuery = new AVQuery<>("_User");
                    receiverQuery.getInBackground(receiverObjectId, new GetCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e == null) {
                                final String infoId = avUser.getString("userInfo");
                                if(infoId == null || (infoId != null && infoId.isEmpty())){
                                    UIUtils.showToastCenter("对方在使用旧版灯遇，无法称赞");
                                }else{
                                    addMsgToList(infoId, msgObj.getObjectId());
                                    notifyOppositeUpdateMsg(sender_name, receiver_name, senderObjectId, receiverObjectId, "$%UpdateMailBox%$");
                                }
                            } else {
                                ErrorUtils.responseLcError(e,"sendGoodMsgCloud: get user failed");
                            }
                        }
                    });

                } else {
                    ErrorUtils.responseLcError(e,"sendGoodMsgCloud: save msg failed");
                }
            }
        });
    }


    /**
     * Builds an unsaved "Message" object from the eleven values, one field per argument, in the
     * same order. "replyStatus" always starts as "not" whatever the type. The caller is
     * responsible for saving.
     */
    private static AVObject createMsgObj(String msg_type, String msg_date, String msg_sender, String msg_receiver, String msg_sender_id, String msg_receiver_id, String msg_content, String msg_request_status, String msg_status, String owner_lampId, String msg_origin){
        AVObject msgObj = new AVObject("Message");
        msgObj.put("type",msg_type);
        msgObj.put("date",msg_date);
        msgObj.put("sender",msg_sender);
        msgObj.put("receiver",msg_receiver);
        msgObj.put("sender_id",msg_sender_id);
        msgObj.put("receiver_id",msg_receiver_id);
        msgObj.put("content",msg_content);
        msgObj.put("request_status",msg_request_status);
        msgObj.put("status",msg_status);
        msgObj.put("lampId", owner_lampId);
        msgObj.put("origin", msg_origin);
        msgObj.put("replyStatus", "not");
        return msgObj;
    }

    /**
     * 通知对方去更新邮箱.
     */
    private static void notifyOppositeUpdateMsg(final String sender_name, final String receiver_name, final String sender_obj_id,final String receiver_obj_id, final String content) {
        // Returns silently when the chat kit or its client is not available, for example before
        // the IM client has been opened. The stored message still exists in that case, but the
        // receiver gets no signal.
        LCChatKit im = LCChatKit.getInstance();
        if (im == null) {
            return;
        }
        AVIMClient imClient = im.getClient();
        if (imClient == null) {
            return;
        }
        // Creates or reuses a conversation with the receiver only, with an empty name and no
        // attributes. The last flag asks the server for a unique conversation, so repeated signals
        // between the same pair go to one conversation rather than creating new ones. The name and
        // id parameters other than receiver_obj_id are not used here.
        imClient.createConversation(Arrays.asList(receiver_obj_id), "", null, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                if (e != null) {
                    ErrorUtils.responseLcError(e, "notifyOppositeUpdateMsg : createConversation");
                } else {
                    sendMsg(avimConversation,content);
                }
            }
        });
    }


    /**
     * Alternative conversation setup. It names the conversation "sender & receiver" and passes
     * only members, name and attributes. On success it sends content through sendMsg; a failure is
     * only written to the debug log.
     */
    private static void createConversation(final AVIMClient newclient, final String sender_name, final String receiver_name, final String receiver_objectId, final String sender_objectId, final String content) {
        List<String> array = new ArrayList<>();
        array.add(receiver_objectId);
        newclient.createConversation(array, sender_name + " & " + receiver_name, null, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (e == null) {
                    sendMsg(conversation, content);
                } else {
                    Log.d("add_friend_dt", "craete conversation failed : " + e.toString());
                }
            }
        });
    }

    /**
     * Sends content as a text message. When sending succeeds, the message is recalled at once
     * through the chat kit utility, so the text acts as a transient trigger. Send failures are
     * ignored.
     */
    private static void sendMsg(final AVIMConversation conversation, String content) {
        final AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(content);
        conversation.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    LCIMUtils.recallMessage(conversation, msg);
                    Log.d("notify station", "通知成功！");
                }
            }
        });
    }

    /**
     * Returns true when there is no exception. Otherwise it prints the stack trace and returns
     * false.
     */
    private static boolean filterException(Exception e) {
        if (e != null) {
            e.printStackTrace();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends msgObjectId to the "messageIdList" array of the UserInfo object with id infoId. It
     * fetches the object first so the list is extended rather than overwritten.
     */
    private static void addMsgToList(final String infoId , final String msgObjectId){
        Log.d("xxxx", "ready to save msg list infoId is " + infoId + " msgId is " + msgObjectId);
        AVQuery<AVObject> reqInfoQuery = new AVQuery<>("UserInfo");
        reqInfoQuery.getInBackground(infoId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e == null){
                    Log.d("xxxx", "success to get userInfo object in background.");
                    // A UserInfo with no list yet yields null, so a new list is started. Example:
                    // null becomes ["m1"] when msgObjectId is "m1".
                    List<String> msgIdList = avObject.getList("messageIdList");
                    if(msgIdList == null){
                        msgIdList = new ArrayList<String>();
                    }
                    // The id is not checked for duplicates. Concurrent appends from two senders
                    // each start from the list they fetched, so the later save can replace the
                    // earlier one.
                    msgIdList.add(msgObjectId);
                    avObject.put("messageIdList", msgIdList);
                    // A failed save is only logged; the caller is not told.
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Log.d("xxxx", "success to save userInfo object in background.");
                            } else {
                                Log.d("xxxx", "failed to save userInfo object in background.");
                            }
                        }
                    });
                }else{
                    // A fetch failure, such as an invalid infoId, is logged with the error code
                    // and then passed to the shared error handler.
                    Log.d("xxxx", "failed to get userInfo object in background. error code:" + e.getCode());
                    ErrorUtils.responseLcError(e,"addMsgToList : query info failed");
                }
            }
        });
    }


    /**
     * Convenience overload that sets up a UserInfo for the currently cached logged-in user.
     */
    public static void registerUserInfo(SaveCallback saveCallback){
        registerUserInfo(AVUser.getCurrentUser(), saveCallback);
    }

    /**
     * Creates a UserInfo object, then stores its id string in the user's "userInfo" field and
     * saves the user. This two-step order is required because the id exists only after the first
     * save. If currentUser is null or the UserInfo save fails, saveCallback is never called.
     */
    public static void registerUserInfo(final AVUser currentUser, SaveCallback saveCallback){
        if (currentUser == null) {
            return;
        }

        // The new UserInfo starts with an empty "goodList". "messageIdList" is left absent and is
        // created by addMsgToList on first use.
        final AVObject userInfo = new AVObject("UserInfo");
        userInfo.put("goodList", new ArrayList<String>());
        userInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // getObjectId is valid here only because this runs in the success branch of
                    // the save.
                    currentUser.put("userInfo", userInfo.getObjectId());
                    // A null callback is allowed, and the user is then saved with no result
                    // reporting.
                    if(saveCallback == null){
                        currentUser.saveInBackground();
                    }else
                        currentUser.saveInBackground(saveCallback);
                } else {
                    ErrorUtils.responseLcError(e,"registerUserInfo : save info failed");
                }
            }
        });
    }

    /**
     * 增加雨露,存储到cloud,并且通知handler做出相应的ui更新.
     */
    public static void addDrip(final int addition, final Handler resHandler, final int msgId) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // The new total is the locally cached "drip" plus addition; the server value is not
        // re-read. A missing field reads as 0 and a negative addition subtracts. On success msgId
        // is posted to resHandler.
        user.put("drip", user.getInt("drip") + addition);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    MessageUtils.sendNormalMessage(msgId, resHandler);
                } else {
                    ErrorUtils.responseLcError(e,"addDrip : save user failed");
                }
            }
        });
    }

    /**
     * 增加雨露，并且回调callback
     */
    public static void addDrip(int addition, final SaveCallback callback){
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // Same cached read-modify-write as the Handler overload, but the result goes to callback.
        // When there is no user, callback is not called.
        user.put("drip", user.getInt("drip") + addition);
        user.saveInBackground(callback);
    }

    /**
     * 增加灯币
     */
    public static void addCoin(int addition, final SaveCallback callback){
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // Adds addition to the cached "coin" value and saves. The callback receives the save
        // result and is not called when there is no user.
        user.put("coin", user.getInt("coin") + addition);
        user.saveInBackground(callback);
    }

    /**
     * 增加灯币，并且回调handler
     */
    public static void addCoin(int addition,final Handler resHandler, final int msgId) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // Same calculation as the callback overload. On success it posts msgId to resHandler; on
        // failure it only reports the error.
        user.put("coin", user.getInt("coin") + addition);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    MessageUtils.sendNormalMessage(msgId, resHandler);
                } else {
                    ErrorUtils.responseLcError(e,"addCoin : save user failed");
                }
            }
        });
    }

    /**
     * 检查雨露是否足够
     * @return true表示足够，false表示不够。
     */
    public static boolean isDripEnough(int cost) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            UIUtils.showToastCenter("请先登陆");
            return false;
        }
        // Only checks, never writes. A balance equal to the cost is enough: drip 10 and cost 10
        // leaves 0, which is not below 0, so it returns true.
        int drip = user.getInt("drip") - cost;
        if (drip < 0) {
            UIUtils.showToastCenter("雨露不足");
            return false;
        }
        return true;
    }

    /**
     * 扣除雨露，如果不足,返回false.
     */
    public static boolean cutDrip(final int cost) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return true;
        }
        // Example: drip 30 and cost 50 gives -20, which shows a toast and returns false without
        // saving. Cost 20 gives 10, which is stored.
        int drip = user.getInt("drip") - cost;
        if (drip < 0) {
            UIUtils.showToastCenter("雨露不足");
            return false;
        }
        // The deduction is applied to the cached user and true is returned before the save
        // completes. A save failure is only reported through the error handler, not through the
        // return value.
        user.put("drip",drip);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e!=null){
                    ErrorUtils.responseLcError(e,"cutDrip: save user failed");
                }
            }
        });
        return true;
    }

    /**
     * 增加灯币。
     */
    public static void addCoin(int amount) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // On success it posts MSG_UPDATE_COIN to the pond screen's handler so its coin display
        // refreshes. On failure it also shows an error toast.
        user.put("coin", user.getInt("coin") + amount);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    MessageUtils.sendNormalMessage(PondActivity.MSG_UPDATE_COIN, UIUtils.getPondActivityHandler());
                } else {
                    ErrorUtils.responseLcError(e,"add Coin: save user failed");
                    UIUtils.showToastCenter("加灯币错误");
                }
            }
        });
    }

    /**
     * 检查灯币是否足够
     * @return true表示足够，false表示不够。
     */
    public static boolean isCoinEnough(int cost) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            UIUtils.showToastCenter("请先登陆");
            return false;
        }
        // Only checks, never writes. Equal balance and cost count as enough; for example, coin 5
        // and cost 5 returns true.
        int coin = user.getInt("coin") - cost;
        if (coin < 0) {
            UIUtils.showToastCenter("灯币不足");
            return false;
        }
        return true;
    }

    /**
     * 扣除灯币，如果不足,返回false.
     */
    public static boolean cutCoin(final Activity activity, final int cost) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return true;
        }
        // Insufficient coins shows a dialog instead of a toast. activity is used to build the
        // dialog, so it must be a live activity on this path.
        int coin = user.getInt("coin") - cost;
        if (coin < 0) {
            // The positive button opens the coin purchase screen. The negative button only closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("灯币不足。");
            builder.setPositiveButton("去获取",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity != null) {
                                activity.startActivity(new Intent(activity,BuyCoinActivity.class));
                            }
                        }
                    });

            builder.setNegativeButton("知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

            builder.show();

            // Returns false as soon as the dialog is shown; the method does not wait for the
            // user's choice.
            return false;
        }
        // The remaining balance is stored and true is returned before the save completes.
        user.put("coin",coin);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e!=null){
                    ErrorUtils.responseLcError(e,"cutCoin,save user failed");
                }
            }
        });
        return true;
    }

    /**
     * 扣除灯币
     */
    public static boolean cutCoin(final int cost) {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return true;
        }
        // Same rule as the dialog overload, but insufficient coins show a toast. Example: coin 3
        // and cost 5 gives -2, so it returns false without writing.
        int coin = user.getInt("coin") - cost;
        if (coin < 0) {
            UIUtils.showToastCenter("灯币不足。");
            return false;
        }
        user.put("coin",coin);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e!=null){
                    ErrorUtils.responseLcError(e,"cutCoin,save user failed");
                }
            }
        });
        return true;
    }

    /**
     * 增加灯币和雨露
     */
    public static void addCoinAndDrip(int coins, int drips) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }

        // Both counters are read from the cached user and written back in one save, so coins and
        // drips are stored together. Negative arguments subtract, with no bounds check.
        int currentCoins = user.getInt("coin");
        int currentDrips = user.getInt("drip");
        user.put("coin", currentCoins + coins);
        user.put("drip", currentDrips + drips);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Success needs no action; only failures are reported.
                if (e == null) {
                    return;
                } else {
                    ErrorUtils.responseLcError(e,"addCoinAndDrip : save user failed");
                }
            }
        });

    }

    /**
     * Same combined update, but the save result goes to saveCallback. When no user is logged in,
     * saveCallback is never called.
     */
    public static void addCoinAndDrip(int coins, int drips, final SaveCallback saveCallback) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }

        int currentCoins = user.getInt("coin");
        int currentDrips = user.getInt("drip");
        user.put("coin", currentCoins + coins);
        user.put("drip", currentDrips + drips);
        user.saveInBackground(saveCallback);

    }

    /**
     * 同时扣除灯币和雨露
     */
    public static void cutCoinAndDrip(int costCoins, int costDrips) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // Coins are checked before drips, so when both are short only the coin toast appears.
        // Nothing is written unless both balances cover their costs.
        int currentCoins = user.getInt("coin");
        int currentDrips = user.getInt("drip");
        if (currentCoins < costCoins) {
            UIUtils.showToastCenter("灯币不足");
            return;
        }
        if (currentDrips < costDrips) {
            UIUtils.showToastCenter("雨露不足");
            return;
        }
        // Both deductions go into one save. Example: coins 10 and drips 40 with costs 3 and 15
        // leaves 7 and 25.
        user.put("coin", currentCoins - costCoins);
        user.put("drip", currentDrips - costDrips);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e!=null){
                    ErrorUtils.responseLcError(e,"cutCoinAndDrip: save user failed");
                }
            }
        });
    }

    /**
     * 灯币兑换雨露
     */
    public static void coinToDrip(final int num) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }

        int currentCoins = user.getInt("coin");
        int currentDrips = user.getInt("drip");
        // Spending every coin is allowed, because only num greater than the balance is rejected.
        if (num > currentCoins) {
            UIUtils.showToastCenter("灯币不足");
            return;
        }
        user.put("coin", currentCoins - num);
        // Each coin buys 10 drips. Example: coins 5, drips 20 and num 3 gives coins 2 and drips
        // 50.
        user.put("drip", currentDrips + num * 10);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    UIUtils.showToastCenter("兑换成功");
                } else {
                    ErrorUtils.responseLcError(e,"coinToDrip : save user failed");
                }
            }
        });
    }

    /**
     * 更新经验和等级
     */
    public static void updateExp(final int addition) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // A stored level of 0, for example on a new user, is treated as level 1 for the
        // calculation.
        int exp = user.getInt("exp");
        int level = user.getInt("level");
        if (level == 0) {
            level = 1;
        }
        // updateLevel puts the new level and exp onto the cached user as it goes and returns the
        // exp left over after all level-ups.
        final int restExp = updateLevel(user, level, exp + addition);
        // 级别变化，通知池塘界面
        if(user.getInt("level") > level){
            Message levelUpgradeMessage = Message.obtain();
            levelUpgradeMessage.what = PondActivity.MSG_SHOW_LEVEL_UP;
            Bundle bundle = new Bundle();
            bundle.putInt("intent_current_level",level);
            bundle.putInt("intent_after_level",user.getInt("level"));
            levelUpgradeMessage.setData(bundle);
            UIUtils.getPondActivityHandler().sendMessage(levelUpgradeMessage);
        }
        // The leftover exp is written again here, because the update must also cover the case
        // where no level changed.
        user.put("exp", restExp);
        // The pond screen gets the new exp value only after a successful save. The level-up
        // message above does not wait for the save.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Message updateExpMessage = Message.obtain();
                    updateExpMessage.what = PondActivity.MSG_UPDATE_EXP;
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_exp",restExp);
                    updateExpMessage.setData(bundle);
                    UIUtils.getPondActivityHandler().sendMessage(updateExpMessage);
                }
            }
        });
    }

    /**
     * 经验足够时逐级升级，最高5级，返回剩余经验。
     */
    private static int updateLevel(AVUser user, int level, final int exp) {
        // Level 5 is the cap, so exp keeps growing without further level-ups.
        if (level == 5) {
            return exp;
        }
        int restExp = exp;
        int nextLevel = level;
        // The required exp comes from DataUtils for the current level. Reaching it exactly is
        // enough to level up.
        if (exp >= DataUtils.getNextLevelRequiredExp(level)) {
            restExp = exp - DataUtils.getNextLevelRequiredExp(level);
            user.put("exp", restExp);
            nextLevel++;
            user.put("level", nextLevel);
            // Recurses so that one large gain can cross several levels. Example, if levels 1 and 2
            // needed 100 and 200: 350 exp at level 1 becomes level 2 with 250, then level 3 with
            // 50, which is returned.
            return updateLevel(user, nextLevel, restExp);
        }
        return restExp;
    }

    /**
     * Adds one to the cached "loginDays" and saves without a callback, so failures go unnoticed.
     * The same pattern holds for addMeets and addLays below.
     */
    public static void addLoginDays() {
        AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser == null)
            return;
        int currentDays = currentUser.getInt("loginDays");
        currentUser.put("loginDays",currentDays+1);
        currentUser.saveInBackground();
    }


    /**
     * Adds one to "meetNum" on the current user. Nothing happens when no user is logged in.
     */
    public static void addMeets(){
        AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser == null)
            return;
        int currentNums = currentUser.getInt("meetNum");
        currentUser.put("meetNum",currentNums + 1);
        currentUser.saveInBackground();
    }

    /**
     * Adds one to "layNum" on the current user. Nothing happens when no user is logged in.
     */
    public static void addLays(){
        AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser==null)
            return;
        int currentLays = currentUser.getInt("layNum");
        currentUser.put("layNum",currentLays + 1);
        currentUser.saveInBackground();
    }

    /**
     * Without a logged-in user it only shows a toast. Otherwise it asks for confirmation before
     * logging out.
     */
    public static void logout(final Context context) {
        if (AVUser.getCurrentUser() == null) {
            Toast.makeText(context, R.string.pls_login_first, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(context);
        logoutDialog.setTitle(R.string.tips);
        logoutDialog.setMessage(R.string.confirm_logout);
        logoutDialog.setPositiveButton(UIUtils.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    AVUser.logOut();
                    // Listeners are notified only when the cached user is really gone after
                    // logOut. The main screen and the friend list then reset, and the saved pond
                    // info is cleared.
                    if(AVUser.getCurrentUser()==null){
                        MessageUtils.sendNormalMessage(MainActivity.MSG_ON_USER_LOGOUT,UIUtils.getMainHandler());
                        MessageUtils.sendNormalMessage(LampFriendFragment.MSG_ON_LOGOUT,UIUtils.getFriendHandler());
                        ShareUtils.getInstance().clearPondInfo();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.fail_to_logout, Toast.LENGTH_SHORT).show();
                }
            }
        });
        logoutDialog.setNegativeButton(UIUtils.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        logoutDialog.show();
    }

    /**
     * Asks for confirmation, then posts the exit message to the main handler. The closing itself
     * happens in whatever handles that message.
     */
    public static void exit(Context context) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(context);
        exitDialog.setMessage("确定要退出吗");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                MessageUtils.sendNormalMessage(Constants.ACTIVITY_MAIN_MESSAGE_EXIT,UIUtils.getMainHandler());
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        exitDialog.show();
    }

    /**
     * Loads a user's full-size avatar. A null or empty id shows the default logo at once without
     * any query. A user with no "image" file leaves the view unchanged.
     */
    public static void loadImageByUserId(final Activity activity, String userId, final ImageView imageview){
        if(userId != null && !userId.isEmpty()){
            AVQuery<AVUser> query = new AVQuery<>("_User");
            query.getInBackground(userId, new GetCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException e) {
                    if(e == null){
                        AVFile image = avUser.getAVFile("image");
                        if(image != null){
                            // Glide is only started for an activity that still exists. A destroyed
                            // activity is skipped, because the callback can arrive after the
                            // screen has closed.
                            if(activity!=null&&!activity.isDestroyed())
                                Glide.with(activity).load(image.getUrl()).into(imageview);
                        }
                    } else{
                        // A fetch failure shows the default logo, decoded through ImageUtils, and
                        // reports the error.
                        imageview.setImageBitmap(ImageUtils.decodeDrawableToBitmap(R.drawable.lampmeet_logo_normal));
                        ErrorUtils.responseLcError(e,"loadImageByUserId : get user failed");
                    }
                }
            });
        }else{
            // This path reads resources from activity, so activity must not be null when userId is
            // missing.
            imageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.lampmeet_logo_normal));
        }
    }

    /**
     * Loads a 96 by 96 thumbnail for an existing file URL.
     */
    public static void loadThumbImageByUrl(Activity activity,ImageView imageView, String url){
        HashMap<String, Object> map = new HashMap<>();
        // The file is created only to build the thumbnail URL from url. The "test.jpg" name and
        // the empty metadata map play no part in the result.
        AVFile mImage = new AVFile("test.jpg",url,map);
        if(activity!=null&&!activity.isDestroyed())
            Glide.with(activity).load(mImage.getThumbnailUrl(true, 96, 96)).into(imageView);
    }

    /**
     * Small-avatar version of loadImageByUserId. It has no check for a null or empty id, and it
     * takes the URL from getThumbImageUrl, which returns "" when the user has no image.
     */
    public static void loadSmallImageByUserId(final Activity activity, String userId, final ImageView imageView){
        AVQuery<AVUser> query = new AVQuery<>("_User");
        query.getInBackground(userId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if(e == null){
                    if(activity!=null&&!activity.isDestroyed())
                        Glide.with(activity).load(getThumbImageUrl(avUser)).into(imageView);
                } else{
                    imageView.setImageBitmap(ImageUtils.decodeDrawableToBitmap(R.drawable.lampmeet_logo_normal));
                    ErrorUtils.responseLcError(e,"loadSmallImageByUserId: get user failed");
                }
            }
        });
    }

    /**
     * Opens the introduction screen for ownerId, with the flag that shows the add button. A null
     * activity is ignored.
     */
    public static void showPersonIntroduction(Activity activity,String ownerId){
        if(activity==null)
            return;
        Intent intent = new Intent(activity, IntroductionActivity.class);
        intent.putExtra("intent_key_owner_id",ownerId);
        intent.putExtra("intent_key_add_button_exist",true);
        activity.startActivity(intent);
    }

    /**
     * Returns a thumbnail URL scaled to fit 96 by 96, built from the user's "image" file, or ""
     * when there is no image.
     */
    public static String getThumbImageUrl(AVUser user){
        AVFile mImage = user.getAVFile("image");
        if(mImage!=null){
            AVFile thumb = new AVFile("test.jpg",mImage.getUrl(),new HashMap());
            return thumb.getThumbnailUrl(true,96,96);
        }else
            return "";
    }
    /**
     * Returns false and shows a login prompt when there is no cached user; otherwise it returns
     * true.
     */
    public static boolean isUserLogin(){
        if (AVUser.getCurrentUser() == null) {
            UIUtils.showToastCenter("请先登录~");
            return false;
        }
        return true;
    }
}
