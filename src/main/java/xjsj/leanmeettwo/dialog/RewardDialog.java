/*
 * Shows a titled list of rewards: one row for drips and one for coins, drips first, each with an
 * icon and an amount. Amounts of zero get no row. The OK button dismisses the dialog.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.manager.SelfChangeLayoutManager;

public class RewardDialog extends Dialog implements View.OnClickListener {
    /**
     * Type codes stored in each Reward and compared in onBindViewHolder to pick the icon.
     */
    private static int REWARD_TYPE_DRIP = 1;
    private static int REWARD_TYPE_COIN = 2;
    TextView tv_title;
    RecyclerView rv_list;
    Button btn_ok;

    List<Reward> rewardList;
    String title;
    int coin_num;
    int drip_num;
    Context myContext;
    RewardAdapter mAdapter;
    /**
     * @param context  上下文
     */
    public RewardDialog(Context context,String title,int coin,int drip) {
        super(context);
        myContext = context;
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_reward);
        coin_num = coin;
        drip_num = drip;
        this.title = title;
        initView();
        initData();
    }

    private void initView() {
        rv_list = (RecyclerView)findViewById(R.id.dialog_reward_rv_list);
        tv_title = (TextView)findViewById(R.id.dialog_reward_tv_title);
        btn_ok = (Button)findViewById(R.id.dialog_reward_btn_ok);
    }

    private void initData() {
        //基本设置
        btn_ok.setOnClickListener(this);
        rewardList = new ArrayList<>();
        // Only zero is skipped, so negative amounts still get a row. For example, coin 0 and drip
        // 5 give a single drip row, and both zero give an empty list.
        if(drip_num!=0)
            rewardList.add(new Reward(REWARD_TYPE_DRIP,drip_num));
        if(coin_num!=0)
            rewardList.add(new Reward(REWARD_TYPE_COIN ,coin_num));
        tv_title.setText(title);
        // Vertical and not reversed, so the rows stack top to bottom in the order they were added.
        rv_list.setLayoutManager(new SelfChangeLayoutManager(myContext,LinearLayoutManager.VERTICAL,false));
        rv_list.setAdapter(mAdapter = new RewardAdapter());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_reward_btn_ok:
                this.dismiss();
                break;
        }
    }

    class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_reward,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Context.getDrawable(int) requires API level 21 or higher. A type other than the two
            // codes leaves whatever icon the recycled holder last showed.
            if(rewardList.get(position).type==REWARD_TYPE_DRIP){
                holder.iv_icon.setImageDrawable(getContext().getDrawable(R.drawable.icon_drip));
            }else if(rewardList.get(position).type==REWARD_TYPE_COIN){
                holder.iv_icon.setImageDrawable(getContext().getDrawable(R.drawable.icon_coin));
            }
            // String.valueOf is needed because setText with an int would be read as a string
            // resource id.
            holder.tv_num.setText(String.valueOf(rewardList.get(position).num));
        }

        @Override
        public int getItemCount() {
            return rewardList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView iv_icon;
            TextView tv_num;
            MyViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView)itemView.findViewById(R.id.item_reward_iv_icon);
                tv_num = (TextView)itemView.findViewById(R.id.item_reward_tv_num);
            }
        }
    }

    /**
     * Holds a reward's type code and its amount, as built in initData.
     */
    class Reward {
        int type;
        int num;
        Reward(int type,int num){
            this.type = type;
            this.num = num;
        }
    }
}
