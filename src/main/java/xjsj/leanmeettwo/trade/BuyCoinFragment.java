/*
 * Shows a one-column list of open offers, each an AVObject with coin and drip numbers, and lets
 * the user accept one after a confirmation dialog. The TradePresenter given through setPresenter
 * receives the accepted trade through carryTrade. Data comes in through showSaleCoinList, and
 * removeItem and showReceiveCoinDialog let the caller drop a finished trade and show the reward.
 * setPresenter has to be called before a row is confirmed, because the confirm handler calls
 * presenter directly.
 */
package xjsj.leanmeettwo.trade;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.RewardDialog;

public class BuyCoinFragment extends Fragment {

    View v;
    RecyclerView rv_list;

    TradePresenter presenter;

    SaleCoinAdapter saleCoinAdapter;

    public void setPresenter(TradePresenter mPresenter){
        presenter = mPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the view is kept in v because initView finds children through it.
        v = View.inflate(getActivity(), R.layout.pager_buy_coin,null);
        initView();
        initData();
        return v;
    }

    private void initView(){
        rv_list = (RecyclerView) v.findViewById(R.id.fragment_buy_coin_rv_list);
    }

    private void initData(){
        // A GridLayoutManager with span count 1 lays the offers out as a single column.
        rv_list.setLayoutManager(new GridLayoutManager(getActivity(),1));
        saleCoinAdapter = new SaleCoinAdapter();
        rv_list.setAdapter(saleCoinAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run after onCreateView, where saleCoinAdapter is created; the adapter keeps the
     * caller's list itself, so later removeItem calls change that same list.
     */
    public void showSaleCoinList(List<AVObject> tradeList){
        saleCoinAdapter.setSaleCoinList(tradeList);
        saleCoinAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the entry equal to trade and redraws every row.
     */
    public void removeItem(AVObject trade){
        saleCoinAdapter.removeItem(trade);
    }

    public void showReceiveCoinDialog(int coin){
        // Passes coin as the third argument and 0 as the fourth; BuyDripFragment passes 0 and the
        // drip amount the other way round.
        new RewardDialog(getActivity(),"交易成功",coin,0).show();
    }

    class SaleCoinAdapter extends RecyclerView.Adapter<SaleCoinAdapter.MyViewHolder> {

        /**
         * Null until setSaleCoinList runs; getItemCount returns 0 for that case so the empty list
         * still lays out.
         */
        List<AVObject> saleCoinList;

        void setSaleCoinList(List<AVObject> list){
            saleCoinList = list;
        }
        void removeItem(AVObject trade){
            saleCoinList.remove(trade);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            return new MyViewHolder(mInflater.inflate(R.layout.item_sale_coin,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // coin and drip are read once and made final so the row text, the prompt and the trade
            // all use the same values; for coin 50 and drip 20 the prompt offers 20 drip for the
            // other side's 50 coin.
            final AVObject trade = saleCoinList.get(position);
            final int coin = trade.getNumber("coin").intValue();
            final int drip = trade.getNumber("drip").intValue();
            holder.tv_coin.setText(String.valueOf(coin));
            holder.tv_drip.setText(String.valueOf(drip));
            holder.rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("确定用"+drip+"雨露换取对方"+coin+"灯币吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button starts the trade; the negative button's
                            // handler is empty and the dialog closes itself on either button.
                            presenter.carryTrade(trade);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();

                }
            });
        }

        @Override
        public int getItemCount() {
            if (saleCoinList == null){
                return 0;
            } else {
                return saleCoinList.size();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout rl_layout;
            TextView tv_drip,tv_coin;
            MyViewHolder(View v){
                super(v);
                rl_layout = (RelativeLayout) v.findViewById(R.id.item_sale_coin_rl_layout);
                tv_drip = (TextView) v.findViewById(R.id.item_sale_coin_tv_drip);
                tv_coin = (TextView) v.findViewById(R.id.item_sale_coin_tv_coin);
            }
        }
    }
}
