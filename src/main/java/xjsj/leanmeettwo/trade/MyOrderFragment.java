/*
 * Lets the user post trade orders and see and cancel them. Two forms each take a coin amount and a
 * drip amount. One offers coin for drip, the other drip for coin. After checking that both amounts
 * are positive integers and that the user holds enough of what they give, the form passes them to
 * the TradePresenter. The order list is filled by showMyOrderList and then updated in place by
 * addOrder and deleteOrder. Each row shows what is given and what is wanted according to its
 * tradeType, and its cancel button confirms before calling presenter.cancelOrder.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class MyOrderFragment extends Fragment implements View.OnClickListener{

    View v;
    RecyclerView rv_list;

    /**
     * Form that offers coin in exchange for drip; btn_for_drip submits it.
     */
    EditText et_for_drip_coin;
    EditText et_for_drip_drip;
    Button btn_for_drip;

    /**
     * Form that offers drip in exchange for coin; btn_for_coin submits it.
     */
    EditText et_for_coin_drip;
    EditText et_for_coin_coin;
    Button btn_for_coin;

    TradePresenter presenter;
    MyOrderAdapter myOrderAdapter;

    public void setPresenter(TradePresenter mPresenter){
        presenter = mPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null parent means the root's XML layout params are not applied; v is kept for initView's
        // lookups.
        v = View.inflate(getActivity(), R.layout.pager_my_order,null);
        initView();
        initData();
        return v;
    }

    private void initView(){
        rv_list = (RecyclerView) v.findViewById(R.id.fragment_my_order_rv_list);

        et_for_drip_coin = (EditText) v.findViewById(R.id.pager_my_order_et_for_drip_coin);
        et_for_drip_drip = (EditText) v.findViewById(R.id.pager_my_order_et_for_drip_drip);
        btn_for_drip = (Button) v.findViewById(R.id.pager_my_order_btn_for_drip);

        et_for_coin_drip = (EditText) v.findViewById(R.id.pager_my_order_et_for_coin_drip);
        et_for_coin_coin = (EditText) v.findViewById(R.id.pager_my_order_et_for_coin_coin);
        btn_for_coin = (Button) v.findViewById(R.id.pager_my_order_btn_for_coin);
    }

    private void initData(){
        rv_list.setLayoutManager(new GridLayoutManager(getActivity(),1));
        myOrderAdapter = new MyOrderAdapter();
        rv_list.setAdapter(myOrderAdapter);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        btn_for_drip.setOnClickListener(this);
        btn_for_coin.setOnClickListener(this);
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
     * Must follow onCreateView, where myOrderAdapter is created; the list is kept by reference, so
     * addOrder and deleteOrder then edit the caller's list.
     */
    public void showMyOrderList(List<AVObject> myOrderList){
        myOrderAdapter.setMyOrderList(myOrderList);
        myOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order: non-empty, positive, then enough balance. Each failure
        // shows a toast and returns before the presenter is called.
        if (view.getId() == R.id.pager_my_order_btn_for_drip){
            String coin = et_for_drip_coin.getText().toString().trim();
            String drip = et_for_drip_drip.getText().toString().trim();
            // Text is trimmed first, so input made only of spaces counts as empty.
            if (coin.isEmpty() || drip.isEmpty()){
                UIUtils.showToastCenter("请正确输入数量");
                return;
            }
            final int coinNumber = toNumber(coin);
            final int dripNumber = toNumber(drip);
            // toNumber returns 0 for text that does not parse, so non-numeric input is rejected
            // here along with zero and negatives; for example "abc" becomes 0 and shows the toast.
            if (coinNumber <= 0 || dripNumber <= 0){
                UIUtils.showToastCenter("请正确输入数量");
                return;
            }
            // Only the coin balance is checked, since coin is what this form gives up.
            if (!CloudUtils.isCoinEnough(coinNumber)){
                UIUtils.showToastCenter("灯币数量不足");
                return;
            }
            // Arguments go coin then drip for this call.
            presenter.sendBuyDripOrder(coinNumber,dripNumber);
        } else if (view.getId() == R.id.pager_my_order_btn_for_coin){
            String coin = et_for_coin_coin.getText().toString().trim();
            String drip = et_for_coin_drip.getText().toString().trim();
            if (coin.isEmpty() || drip.isEmpty()){
                UIUtils.showToastCenter("请正确输入数量");
                return;
            }
            final int coinNumber = toNumber(coin);
            final int dripNumber = toNumber(drip);
            if (coinNumber <= 0 || dripNumber <= 0){
                UIUtils.showToastCenter("请正确输入数量");
                return;
            }
            // Only the drip balance is checked, since drip is what this form gives up.
            if (!CloudUtils.isDripEnough(dripNumber)){
                UIUtils.showToastCenter("雨露数量不足");
                return;
            }
            // Arguments here go drip then coin, the reverse of the sendBuyDripOrder call above;
            // keep each call matched to its presenter method's order.
            presenter.sendBuyCoinOrder(dripNumber,coinNumber);
        }

    }

    /**
     * Integer.valueOf accepts a leading sign, so "-5" parses to -5 and is stopped by the positive
     * check, while text past Integer.MAX_VALUE fails to parse and becomes 0.
     */
    private int toNumber(String text){
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void deleteOrder(AVObject trade){
        myOrderAdapter.removeOrder(trade);
    }

    public void addOrder(AVObject order){
        myOrderAdapter.addOrder(order);
    }

    class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

        /**
         * Null until showMyOrderList runs; getItemCount answers 0 for that case.
         */
        List<AVObject> myOrderList;

        void setMyOrderList(List<AVObject> list){
            myOrderList = list;
        }

        /**
         * Appends to the end and redraws every row instead of announcing one insertion.
         */
        void addOrder(AVObject trade){
            myOrderList.add(trade);
            notifyDataSetChanged();
        }

        /**
         * Removes the entry equal to trade; if none matches the list stays the same but is still
         * redrawn.
         */
        void removeOrder(AVObject trade){
            myOrderList.remove(trade);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            return new MyViewHolder(mInflater.inflate(R.layout.item_my_order,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final AVObject order = myOrderList.get(position);
            // tv_use and iv_use show what the order gives, and tv_for and iv_for show what it
            // wants: for_coin gives drip for coin, for_drip gives coin for drip. Any other
            // tradeType leaves these four views unchanged.
            if (order.getString("tradeType").equals("for_coin")) {
                holder.tv_use.setText(String.valueOf(order.getNumber("drip").intValue()));
                holder.iv_use.setImageDrawable(getResources().getDrawable(R.drawable.icon_drip));
                holder.tv_for.setText(String.valueOf(order.getNumber("coin").intValue()));
                holder.iv_for.setImageDrawable(getResources().getDrawable(R.drawable.icon_coin));
            } else if (order.getString("tradeType").equals("for_drip")) {
                holder.tv_use.setText(String.valueOf(order.getNumber("coin").intValue()));
                holder.iv_use.setImageDrawable(getResources().getDrawable(R.drawable.icon_coin));
                holder.tv_for.setText(String.valueOf(order.getNumber("drip").intValue()));
                holder.iv_for.setImageDrawable(getResources().getDrawable(R.drawable.icon_drip));
            }
            // The listener is set on every bind so a recycled row cancels the order it currently
            // shows.
            holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("确定撤单吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button cancels; taking the row off the list is
                            // done separately through deleteOrder.
                            presenter.cancelOrder(order);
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
            if (myOrderList == null){
                return 0;
            } else {
                return myOrderList.size();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            TextView tv_use;
            ImageView iv_use;
            TextView tv_for;
            ImageView iv_for;
            Button btn_cancel;

            MyViewHolder(View v){
                super(v);
                tv_use = (TextView) v.findViewById(R.id.item_my_order_tv_use);
                iv_use = (ImageView) v.findViewById(R.id.item_my_order_iv_use);
                tv_for = (TextView) v.findViewById(R.id.item_my_order_tv_for);
                iv_for = (ImageView) v.findViewById(R.id.item_my_order_iv_for);
                btn_cancel = (Button) v.findViewById(R.id.item_my_order_btn_cancel);
            }
        }
    }



}
