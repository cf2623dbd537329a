/*
 * On the first tap, adds the item and its count through UserInfoUtils, shows a toast and reports
 * the row position as the chosen reply. isReceived blocks later taps until updateList resets it
 * for the next list.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;

/**
 * 人物给出的物品：选中一件即收入背包，剧情走向对应分支
 */
public class ReceiveGoodsAdapter extends GoodsAdapter {
    private boolean isReceived = false;

    public ReceiveGoodsAdapter(Context context, Handler chatHandler) {
        super(context, chatHandler);
    }

    @Override
    public void updateList(List<GoodBean> goodList) {
        // Reset before the rows refresh so the new list can be received once.
        isReceived = false;
        super.updateList(goodList);
    }

    @Override
    void onGoodClick(int position, GoodBean goodBean) {
        if (isReceived) {
            return;
        }
        isReceived = true;
        UserInfoUtils.getInstance().updateGood(goodBean.getIndex(), goodBean.getNum());
        UIUtils.showToastCenter("获得" + goodBean.getName() + "x" + goodBean.getNum());
        // The row position doubles as the story branch index, as with reply choices.
        sendChatMessage(ChatDialog.MSG_SELECTED_REPLY, ChatDialog.KEY_POSITION, position);
    }
}
