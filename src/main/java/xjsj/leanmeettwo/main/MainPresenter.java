/*
 * Merges changes that are waiting in a separate UserInfo record on the LeanCloud backend into the
 * signed-in user's account. updateUserData first checks the network and the current user and opens
 * the chat client. It then fetches UserInfo by the id stored on the user, shows the count of new
 * mails, appends pending friend ids and names to the user, and adds the reputation, coin and drip
 * deltas. Next it resets those pending fields, saves UserInfo, and only then saves the user. Every
 * path ends by sending finishMsg to finishHandler once, and full success also notifies the friend
 * handler.
 */
package xjsj.leanmeettwo.main;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.chatkit.LCChatKit;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.fragment.LampFriendFragment;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.WebUtils;

/**
 * Keeps the activity only to raise the new-mail alert once the UserInfo record has been fetched.
 */
public class MainPresenter {
    private MainActivity mainActivity;

    MainPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Returns at once; on the backend paths the finish message arrives later from the callbacks,
     * so callers must wait for finishMsg rather than the return.
     */
    public void updateUserData(final Handler finishHandler, final int finishMsg) {
        Log.d("updateUserData", "call updateUserData");
        if (!WebUtils.isNetworkConnected(UIUtils.getContext())) {
            UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.net_un_useful));
            // Without a network nothing is fetched, but the finish message is still sent so the
            // caller is not left waiting.
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
            return;
        }

        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
            return;
        }
        // Opening the chat client runs independently of the data sync; its failure is only
        // reported and does not stop the merge below.
        LCChatKit.getInstance().open(user.getObjectId(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e != null) {
                    ErrorUtils.responseLcError(e, "open im client failed");
                }
            }
        });

        // The user holds the UserInfo record's object id as a plain string field.
        String userInfoId = user.getString("userInfo");

        if (userInfoId == null || userInfoId.isEmpty() || userInfoId.equals("")) {
            // With no UserInfo id, a record is registered through CloudUtils and this call
            // finishes without merging anything.
            CloudUtils.registerUserInfo(null);
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
            return;
        }

        AVQuery<AVObject> information = new AVQuery<>("UserInfo");
        Log.d("updateUserData", "fetch userInfo");

        information.getInBackground(userInfoId, new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject userInfo, AVException e) {
                if (e == null) {
                    List addIdList = null;
                    List addNameList = null;
                    // The size of this list is shown as the number of new mails; an absent or
                    // empty list raises no alert.
                    List messageIdList = userInfo.getList("messageIdList");

                    if (messageIdList != null && messageIdList.size() > 0) {
                        Log.d("updateUserData", "newMailsAlert");
                        mainActivity.newMailsAlert(messageIdList.size());
                    }

                    addIdList = userInfo.getList("addFriendIdList");
                    addNameList = userInfo.getList("addFriendNameList");

                    // move pending friend requests into the user's friend lists
                    if (addIdList != null && addNameList != null
                            && addIdList.size() != 0 && addNameList.size() != 0) {
                        List friendIdList = user.getList("friendIdList");
                        List friendNameList = user.getList("friendNameList");
                        // A missing friend id list makes both lists start empty before the pending
                        // entries are appended.
                        if (friendIdList == null)
                        {
                            friendIdList = new ArrayList();
                            friendNameList = new ArrayList();
                        }
                        friendIdList.addAll(addIdList);
                        friendNameList.addAll(addNameList);
                        user.put("friendIdList", friendIdList);
                        user.put("friendNameList", friendNameList);
                    }

                    // Worked example: reputation 10 with addReputation 5 is stored as 15, and the
                    // delta is then reset to 0 so the next sync does not add it again.
                    int addReputation = userInfo.getInt("addReputation");
                    int addCoin = userInfo.getInt("addCoin");
                    int addDrip = userInfo.getInt("addDrip");

                    user.put("reputation", user.getInt("reputation") + addReputation);
                    user.put("coin", user.getInt("coin") + addCoin);
                    user.put("drip", user.getInt("drip") + addDrip);
                    // Zeroing the deltas and emptying the request lists marks them as consumed,
                    // but this reaches the server only when userInfo is saved below.
                    userInfo.put("addReputation", 0);
                    userInfo.put("addCoin", 0);
                    userInfo.put("addDrip", 0);
                    userInfo.put("addFriendIdList", new ArrayList());
                    userInfo.put("addFriendNameList", new ArrayList());

                    // the pending record is cleared before the user is credited, so that no failed save leaves both on the server
                    userInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Log.d("updateUserData", "save userInfo success");
                                // The user save starts only inside the successful UserInfo
                                // callback, so the two saves always run in that order.
                                user.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            Log.d("updateUserData", "save user success ");
                                            // The friend fragment is told to refresh only when
                                            // both saves have succeeded.
                                            MessageUtils.sendNormalMessage(LampFriendFragment.MSG_ON_USER_DATA_UPDATED,
                                                    UIUtils.getFriendHandler());
                                        } else {
                                            ErrorUtils.responseLcError(e, "while saving user");
                                        }
                                        // Sent after either outcome of the user save, so the
                                        // caller is released even when it fails.
                                        MessageUtils.sendNormalMessage(finishMsg, finishHandler);
                                    }
                                });
                            } else {
                                // The user is not saved here, so the credited totals and merged
                                // friends stay only in the local object.
                                MessageUtils.sendNormalMessage(finishMsg, finishHandler);
                                ErrorUtils.responseLcError(e, "while saving userinfo");
                            }
                        }
                    });

                } else {
                    // A failed fetch leaves both the user and UserInfo untouched.
                    MessageUtils.sendNormalMessage(finishMsg, finishHandler);
                    ErrorUtils.responseLcError(e, "while getting userinfo");
                }
            }
        });
    }

}
