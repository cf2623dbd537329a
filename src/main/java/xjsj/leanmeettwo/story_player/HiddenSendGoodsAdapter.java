/*
 * Reports the tapped item's index to the chat dialog as the goods id selected for a hidden send.
 * No guard exists, so every tap sends a message.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.os.Handler;

import xjsj.leanmeettwo.bean.GoodBean;

/**
 * 私下递送：列出自己背包的物品，点击选中交给ChatDialog
 */
public class HiddenSendGoodsAdapter extends GoodsAdapter {

    public HiddenSendGoodsAdapter(Context context, Handler chatHandler) {
        super(context, chatHandler);
    }

    @Override
    void onGoodClick(int position, GoodBean goodBean) {
        sendChatMessage(ChatDialog.MSG_HIDDEN_SEND_GOOD_SELECT_GOODS, ChatDialog.KEY_GOODS_ID, goodBean.getIndex());
    }
}
