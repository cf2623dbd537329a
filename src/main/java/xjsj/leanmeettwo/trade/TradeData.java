/*
 * Loads every "Trade" order from LeanCloud once, when it is constructed, and sorts the results for
 * the presenter. Orders older than seven days are not shown: the owner gets back what they put up,
 * and the order is then deleted in the background. Of the rest, the current user's own orders go
 * to one list, and the others are split by tradeType into "for_coin" and "for_drip" lists. All
 * three lists are passed together to TradePresenter.onFinishLoadTradeList.
 */
package xjsj.leanmeettwo.trade;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.TimeUtils;

public class TradeData {

    private TradePresenter tradePresenter;

    /**
     * Holds the raw query result; the three lists below are rebuilt from it on each successful
     * load.
     */
    private List<AVObject> avTradeList;

    private List<AVObject> avSaleCoinList;
    private List<AVObject> avSaleDripList;
    private List<AVObject> myOrderList;

    TradeData(TradePresenter tradePresenter) {
        this.tradePresenter = tradePresenter;
        // Loading starts here, so building a TradeData is enough to trigger the query.
        loadTradeList();
    }

    private void loadTradeList() {
        AVUser avUser = AVUser.getCurrentUser();
        // With no logged-in user the query is skipped, and the presenter is never called back.
        if (avUser == null) {
            return;
        }

        // No filter is set, so every Trade row comes back, including other users' orders and
        // expired ones.
        AVQuery<AVObject> query = new AVQuery<>("Trade");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    avTradeList = avObjects;
                    avSaleCoinList = new ArrayList<>();
                    avSaleDripList = new ArrayList<>();
                    myOrderList = new ArrayList<>();
                    // Each trade goes to at most one list; an expired trade, or an active one
                    // whose tradeType is neither "for_coin" nor "for_drip", goes to none.
                    for (int i = 0; i < avObjects.size(); i++) {
                        final AVObject trade = avObjects.get(i);
                        // Orders older than seven days are refunded to their owner and removed
                        if (trade.getCreatedAt().before(TimeUtils.getSevenDateAgo())) {
                            AVQuery<AVObject> query = new AVQuery<>("UserInfo");
                            // The refund goes to the owner's UserInfo row, found by the
                            // "ownerInfoId" stored on the order, not by the owner's user id.
                            query.getInBackground(trade.getString("ownerInfoId"), new GetCallback<AVObject>() {
                                @Override
                                public void done(final AVObject userInfo, AVException e) {
                                    if (e == null) {
                                        // A "for_coin" order was funded with drip, so its drip is
                                        // credited back to "addDrip"; a "for_drip" order was
                                        // funded with coin, so its coin goes to "addCoin". For
                                        // example, an expired "for_coin" order with drip 30 adds
                                        // 30 to the owner's addDrip.
                                        if (trade.getString("tradeType").equals("for_coin")) {
                                            userInfo.increment("addDrip", trade.getInt("drip"));
                                        } else if (trade.getString("tradeType").equals("for_drip")) {
                                            userInfo.increment("addCoin", trade.getInt("coin"));
                                        }
                                        userInfo.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                if (e == null) {
                                                    // The order is deleted only after the refund is
                                                    // saved, so a failed save leaves it in place to be
                                                    // found again on a later load.
                                                    trade.deleteInBackground();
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
                        } else {
                            String uid = avObjects.get(i).getString("ownerId");
                            // An order whose owner id matches the logged-in user is listed as "my
                            // order" whatever its tradeType; a null ownerId falls through to the
                            // type checks.
                            if (uid != null && uid.equals(AVUser.getCurrentUser().getObjectId())) {
                                myOrderList.add(avObjects.get(i));
                            } else if (avObjects.get(i).getString("tradeType").equals("for_coin")) {
                                avSaleCoinList.add(avObjects.get(i));
                            } else if (avObjects.get(i).getString("tradeType").equals("for_drip")) {
                                avSaleDripList.add(avObjects.get(i));
                            }
                        }
                    }
                    // This is called once the list has been walked, while the expired-order
                    // refunds may still be running in the background.
                    tradePresenter.onFinishLoadTradeList(avSaleCoinList, avSaleDripList, myOrderList);
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }
}
