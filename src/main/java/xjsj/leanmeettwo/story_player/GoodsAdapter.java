/*
 * Base adapter for the item lists in the chat dialog. It binds the icon, name and count of each
 * GoodBean and routes a tap to onGoodClick, which does nothing here and is overridden by
 * subclasses that need taps. Subclasses use sendChatMessage to post one int under a key to the
 * chat handler. updateList swaps in a new list and rebinds every row.
 */
package xjsj.leanmeettwo.story_player;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 对话框里的物品列表（图标、名称、数量），点击交给子类处理；
 * 列表中可能有null（物品目录里没有的id），显示为空白且不可点
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.MyViewHolder> {
    Context context;
    Handler chatHandler;
    List<GoodBean> goodList = new ArrayList<>();

    GoodsAdapter(Context context, Handler chatHandler) {
        this.context = context;
        this.chatHandler = chatHandler;
    }

    public void updateList(List<GoodBean> goodList) {
        // A null list becomes an empty one, so getItemCount returns 0.
        this.goodList = goodList == null ? new ArrayList<GoodBean>() : goodList;
        notifyDataSetChanged();
    }

    /**
     * 点击了第position个物品
     */
    void onGoodClick(int position, GoodBean goodBean) {
    }

    /**
     * 给ChatDialog发送带一个int参数的消息
     */
    void sendChatMessage(int what, String key, int value) {
        // The message carries a single int in its data Bundle under the given key, which the chat
        // dialog reads back by the same key.
        Message message = Message.obtain();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        message.setData(bundle);
        chatHandler.sendMessage(message);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story_good, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final GoodBean goodBean = goodList.get(position);
        // A null entry is drawn as a blank, unclickable row. Every field and the listener are
        // cleared because the holder may be recycled and would otherwise keep the previous item's
        // data and click.
        if (goodBean == null) {
            holder.iv_icon.setImageBitmap(null);
            holder.tv_name.setText("");
            holder.tv_num.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        // The icon is decoded from storagePath plus iconName on the UI thread at each bind.
        // decodeFile returns null for a missing file, which leaves the image empty.
        holder.iv_icon.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + goodBean.iconName));
        holder.tv_name.setText(goodBean.getName());
        // The count shows as, for example, "x3".
        holder.tv_num.setText("x" + goodBean.getNum());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position and item captured at this bind.
                onGoodClick(position, goodBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_num;

        MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.item_story_good_iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.item_story_good_tv_name);
            tv_num = (TextView) itemView.findViewById(R.id.item_story_good_tv_num);
        }
    }
}
