/*
 * Lets the player hand over a good from the chat. A tap succeeds only if the backpack holds at
 * least the listed count; it then deducts that count, shows a toast and tells the chat dialog
 * which position was picked, so the story takes that branch.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;

/**
 * 需要送出的物品：背包里数量够才送出并扣除，剧情走向对应分支
 */
public class SendGoodsAdapter extends GoodsAdapter {
    private boolean isSent = false;

    public SendGoodsAdapter(Context context, Handler chatHandler) {
        super(context, chatHandler);
    }

    @Override
    public void updateList(List<GoodBean> goodList) {
        // Each new list starts unsent, so the next scene's goods can be given once.
        isSent = false;
        super.updateList(goodList);
    }

    @Override
    void onGoodClick(int position, GoodBean goodBean) {
        if (isSent) {
            return;
        }
        if (!UserInfoUtils.getInstance().isGoodEnough(goodBean.getIndex(), goodBean.getNum())) {
            UIUtils.showToastCenter(goodBean.getName() + "不够哦");
            return;
        }
        // This is set before the deduction, so a repeated tap can't give the same good twice.
        isSent = true;
        UserInfoUtils.getInstance().updateGood(goodBean.getIndex(), -goodBean.getNum());
        UIUtils.showToastCenter("送出" + goodBean.getName() + "x" + goodBean.getNum());
        sendChatMessage(ChatDialog.MSG_SELECTED_REPLY, ChatDialog.KEY_POSITION, position);
    }
}
