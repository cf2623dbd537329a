/*
 * Keeps the base no-op onGoodClick, so the rows only display items.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.os.Handler;

/**
 * 普通对话中人物提到的物品，只做展示
 */
public class NormalWordsGoodAdapter extends GoodsAdapter {

    public NormalWordsGoodAdapter(Context context, Handler chatHandler) {
        super(context, chatHandler);
    }
}
