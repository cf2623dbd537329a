/*
 * Shows a one-column list of open offers, each an AVObject with coin and drip numbers, and lets
 * the user accept one, paying coin for drip, after a confirmation dialog. The TradePresenter given
 * through setPresenter receives the accepted trade through carryTrade. Data arrives through
 * showSaleDripList, while removeItem and showReceiveDripDialog let the caller drop a finished
 * trade and show the drip reward. setPresenter has to be called before a row is confirmed, since
 * the confirm handler calls presenter directly.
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

public class BuyDripFragment extends Fragment {

    View v;
    RecyclerView rv_list;

    TradePresenter presenter;

    SaleDripAdapter saleDripAdapter;


    public void setPresenter(TradePresenter mPresenter){
        presenter = mPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are dropped; v is kept
        // because initView looks its children up through it.
        v = View.inflate(getActivity(), R.layout.pager_buy_drip,null);
        initView();
        initData();
        return v;
    }

    private void initView(){
        rv_list = (RecyclerView) v.findViewById(R.id.fragment_buy_drip_rv_list);
    }

    private void initData(){
        // Span count 1 makes the grid a single column of offers.
        rv_list.setLayoutManager(new GridLayoutManager(getActivity(),1));
        saleDripAdapter = new SaleDripAdapter();
        rv_list.setAdapter(saleDripAdapter);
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
     * Must follow onCreateView, where saleDripAdapter is created; the list is kept by reference,
     * so removeItem later edits the caller's list.
     */
    public void showSaleDripList(List<AVObject> saleCoinList) {
        saleDripAdapter.setSaleDripList(saleCoinList);
        saleDripAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the entry equal to trade and redraws the whole list.
     */
    public void removeItem(AVObject trade){
        saleDripAdapter.removeItem(trade);
    }

    public void showReceiveDripDialog(int drip){
        // Coin slot is 0 and the drip slot carries the amount, the mirror of BuyCoinFragment's
        // reward dialog.
        new RewardDialog(getActivity(),"交易成功",0,drip).show();
    }


    class SaleDripAdapter extends RecyclerView.Adapter<SaleDripAdapter.MyViewHolder> {

        /**
         * Null until setSaleDripList runs; getItemCount answers 0 for that case.
         */
        List<AVObject> saleDripList;

        public void setSaleDripList(List<AVObject> list){
            saleDripList = list;
        }
        public void removeItem(AVObject trade){
            saleDripList.remove(trade);
            notifyDataSetChanged();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            return new MyViewHolder(mInflater.inflate(R.layout.item_sale_drip,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Values are read once and made final so the row, the prompt and the trade agree; for
            // coin 30 and drip 100 the prompt offers 30 coin for the other side's 100 drip.
            final AVObject trade = saleDripList.get(position);
            final int coin = trade.getNumber("coin").intValue();
            final int drip = trade.getNumber("drip").intValue();
            holder.tv_drip.setText(String.valueOf(drip));
            holder.tv_coin.setText(String.valueOf(coin));
            holder.rl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("确定用"+coin+"灯币换取对方"+drip+"雨露吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button starts the trade; the negative button's
                            // handler is empty and the dialog closes on either choice.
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
            if (saleDripList == null){
                return 0;
            } else {
                return saleDripList.size();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout rl_layout;
            TextView tv_drip;
            TextView tv_coin;

            MyViewHolder(View v){
                super(v);
                rl_layout = (RelativeLayout) v.findViewById(R.id.item_sale_drip_rl_layout);
                tv_drip = (TextView) v.findViewById(R.id.item_sale_drip_tv_drip);
                tv_coin = (TextView) v.findViewById(R.id.item_sale_drip_tv_coin);
            }
        }
    }
}
