/*
 * Connects the trade screen, its three fragments and TradeData, and carries out the trade actions
 * against LeanCloud. Posting an order deducts the offered currency first and then saves a "Trade"
 * row, and cancelling one refunds it and then deletes the row. Taking another user's order deletes
 * the row, credits the owner's UserInfo, then moves both currencies for the buyer, and after that
 * messages the owner and updates the page. Each async step starts only when the one before it
 * succeeds; errors go to ErrorUtils.responseLcError, and the chain stops there.
 */
package xjsj.leanmeettwo.trade;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.List;

import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;

public class TradePresenter {

    private TradeData tradeData;

    private TradeActivity tradeActivity;
    private BuyCoinFragment buyCoinFragment;
    private BuyDripFragment buyDripFragment;
    private MyOrderFragment myOrderFragment;

    TradePresenter(TradeActivity tradeActivity, BuyCoinFragment buyCoinFragment, BuyDripFragment buyDripFragment, MyOrderFragment myOrderFragment) {
        // TradeData starts its query in its constructor, before the fields below are assigned;
        // onFinishLoadTradeList relies on the query's callback running after this constructor has
        // finished.
        tradeData = new TradeData(this);

        this.tradeActivity = tradeActivity;
        this.buyCoinFragment = buyCoinFragment;
        this.buyDripFragment = buyDripFragment;
        this.myOrderFragment = myOrderFragment;
    }

    /**
     * A "for_drip" order offers coin, so those orders fill the buy-coin page; a "for_coin" order
     * offers drip, so those fill the buy-drip page.
     */
    public void onFinishLoadTradeList(List<AVObject> saleCoinList, List<AVObject> saleDripList, List<AVObject> myOrderList){
        buyCoinFragment.showSaleCoinList(saleDripList);
        buyDripFragment.showSaleDripList(saleCoinList);
        myOrderFragment.showMyOrderList(myOrderList);
    }

    /**
     * Takes another user's order for the current user. The buyer's balance is checked first, then
     * the order is deleted, so a failed delete stops before any balance changes. The owner's
     * UserInfo is read and the sum is written back, and only after that save does the buyer's own
     * balance change.
     */
    public void carryTrade(final AVObject trade) {
        final int coin = trade.getInt("coin");
        final int drip = trade.getInt("drip");

        AVUser avUser = AVUser.getCurrentUser();
        if(avUser==null){
            return;
        }

        // For a "for_drip" order the buyer pays drip; for a "for_coin" order the buyer pays coin.
        // A tradeType that is neither skips both checks.
        if (trade.getString("tradeType").equals("for_drip")) {
            if (!CloudUtils.isDripEnough(drip)) {
                UIUtils.showToastCenter("雨露不足");
                return;
            }
        } else if (trade.getString("tradeType").equals("for_coin")) {
            if (!CloudUtils.isCoinEnough(coin)) {
                UIUtils.showToastCenter("灯币不足");
                return;
            }
        }

        trade.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVQuery<AVObject> query = new AVQuery<>("UserInfo");
                    query.getInBackground(trade.getString("ownerInfoId"), new GetCallback<AVObject>() {
                        @Override
                        public void done(final AVObject userInfo, AVException e) {
                            if (e == null) {
                                if (trade.getString("tradeType").equals("for_drip")) {
                                    int temp = userInfo.getInt("addDrip");
                                    // For example, with coin 100 and drip 20 on a "for_drip"
                                    // order, the owner's addDrip grows by 20 here, and the buyer
                                    // below gains 100 coin and loses 20 drip.
                                    userInfo.put("addDrip", temp + drip);
                                    userInfo.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                CloudUtils.addCoinAndDrip(coin, -drip, new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        // Both counters are refreshed once the buyer's new
                                                        // balances are saved, whatever the outcome of that
                                                        // save.
                                                        tradeActivity.updateDripView();
                                                        tradeActivity.updateCoinView();
                                                    }
                                                });
                                                // The owner is told by a system message addressed to
                                                // the order's "ownerId".
                                                CloudUtils.sendPassMsgCloud(tradeActivity, "system", Tools.getCurrentTime(),
                                                        "", "", "", trade.getString("ownerId"),
                                                        "你通过寄售获得了" + drip + "雨露", "not", "unread", "", "");
                                                // The dialog and the list removal happen on the
                                                // buy-coin page, where "for_drip" orders are listed.
                                                buyCoinFragment.showReceiveCoinDialog(coin);
                                                buyCoinFragment.removeItem(trade);
                                            } else {
                                                ErrorUtils.responseLcError(e);
                                            }
                                        }
                                    });
                                } else if (trade.getString("tradeType").equals("for_coin")) {
                                    int temp = userInfo.getInt("addCoin");
                                    userInfo.put("addCoin", temp + coin);
                                    userInfo.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                // This mirrors the "for_drip" branch: the buyer pays
                                                // coin and receives drip, and the owner's addCoin
                                                // grows by the coin amount.
                                                CloudUtils.addCoinAndDrip(-coin, drip, new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        tradeActivity.updateDripView();
                                                        tradeActivity.updateCoinView();

                                                    }
                                                });
                                                CloudUtils.sendPassMsgCloud(tradeActivity, "system", Tools.getCurrentTime(),
                                                        "", "", "",trade.getString("ownerId"),
                                                        "你通过寄售获得了" + coin + "灯币", "not", "unread", "", "");
                                                // "for_coin" orders are listed on the buy-drip page,
                                                // so the dialog and the removal happen there.
                                                buyDripFragment.showReceiveDripDialog(drip);
                                                buyDripFragment.removeItem(trade);
                                            } else {
                                                ErrorUtils.responseLcError(e);
                                            }
                                        }
                                    });
                                }
                            } else {
                                ErrorUtils.responseLcError(e);
                            }
                        }
                    });
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * Posts a "for_drip" order that offers coin for drip. The coin is deducted before the row is
     * saved; if cutCoin returns false, nothing is saved. If the save fails, the coin is added
     * back.
     */
    public void sendBuyDripOrder(int coin, int drip) {
        AVUser avUser = AVUser.getCurrentUser();
        if(avUser==null){
            return;
        }
        final AVObject order = new AVObject("Trade");
        order.put("ownerId", avUser.getObjectId());
        // "ownerInfoId" is how expiry refunds and buyers' payments find this user's UserInfo row
        // later.
        order.put("ownerInfoId", avUser.getString("userInfo"));
        order.put("tradeType", "for_drip");
        order.put("coin", coin);
        order.put("drip", drip);
        if (CloudUtils.cutCoin(tradeActivity, coin)) {
            order.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        UIUtils.showToastCenter("挂单成功");
                        myOrderFragment.addOrder(order);
                        tradeActivity.updateCoinView();
                    } else {
                        CloudUtils.addCoinAndDrip(coin, 0);
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }

    /**
     * The parameter order here is (drip, coin), the reverse of sendBuyDripOrder. It posts a
     * "for_coin" order that offers drip: the drip is deducted first and added back if the save
     * fails.
     */
    public void sendBuyCoinOrder(int drip, int coin) {
        AVUser avUser = AVUser.getCurrentUser();
        if(avUser==null){
            return;
        }
        final AVObject order = new AVObject("Trade");
        order.put("ownerId", avUser.getObjectId());
        order.put("ownerInfoId", avUser.getString("userInfo"));
        order.put("tradeType", "for_coin");
        order.put("coin", coin);
        order.put("drip", drip);
        if (CloudUtils.cutDrip(drip)) {
            order.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        UIUtils.showToastCenter("挂单成功");
                        myOrderFragment.addOrder(order);
                        tradeActivity.updateDripView();
                    } else {
                        CloudUtils.addCoinAndDrip(0, drip);
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }

    /**
     * Cancels one of the current user's orders: the escrowed currency is refunded first, and the
     * row is deleted only when the refund has saved. A "for_coin" order gets its drip back and a
     * "for_drip" order its coin; any other tradeType does nothing.
     */
    public void cancelOrder(final AVObject order) {
        if (order.getString("tradeType").equals("for_coin")) {
            CloudUtils.addDrip(order.getInt("drip"), new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        order.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // The order is dropped from the my-orders page and the
                                    // matching counter is refreshed only after the server delete
                                    // succeeds.
                                    myOrderFragment.deleteOrder(order);
                                    tradeActivity.updateDripView();
                                    UIUtils.showToastCenter("撤单成功");
                                } else {
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        });
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        } else if (order.getString("tradeType").equals("for_drip")) {
            CloudUtils.addCoin(order.getInt("coin"), new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) {
                        order.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    myOrderFragment.deleteOrder(order);
                                    tradeActivity.updateCoinView();
                                    UIUtils.showToastCenter("撤单成功");
                                } else {
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        });
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }
}
