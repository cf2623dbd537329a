/*
 * Hosts the trade screen: three swipeable pages (buy coin, buy drip, my orders) under a header
 * that shows the current user's coin and drip totals. initView binds the views, and initData then
 * wires the tabs, the pager and a TradePresenter that the three fragments share. Swiping a page or
 * tapping a tab both end in selectPager, which moves the highlight to the matching tab label. The
 * presenter calls updateCoinView and updateDripView back after each balance change.
 */
package xjsj.leanmeettwo.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.TipsDialog;
import xjsj.leanmeettwo.utils.UIUtils;

import xyz.hanks.library.NumberView;

public class TradeActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    ImageButton ib_back;
    /**
     * Animated counters for the current user's "coin" and "drip" fields, set and replayed by
     * updateCoinView and updateDripView.
     */
    NumberView  nv_coin, nv_drip;

    ViewPager vp_trade;
    /**
     * tv_pre_check is the tab label that is highlighted now, so selectPager can reset it; it stays
     * null until the first selectPager call.
     */
    TextView tv_buy_coin, tv_buy_drip, tv_my_order, tv_pre_check;

    TradePresenter presenter;

    /**
     * Each fragment is created once in initData, and the same instances are handed to both the
     * pager adapter and the presenter.
     */
    MyOrderFragment myOrderFragment;
    BuyCoinFragment buyCoinFragment;
    BuyDripFragment buyDripFragment;

    TradePagerAdapter pagerAdapter;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        initView();
        // initData relies on the views found in initView, so this order must be kept.
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_trade_ib_back);
        nv_coin = (NumberView) findViewById(R.id.activity_trade_nv_coin);
        nv_drip = (NumberView) findViewById(R.id.activity_trade_nv_drip);

        vp_trade = (ViewPager) findViewById(R.id.activity_trade_vp_pager);
        tv_buy_coin = (TextView) findViewById(R.id.activity_trade_tv_buy_coin);
        tv_buy_drip = (TextView) findViewById(R.id.activity_trade_tv_buy_drip);
        tv_my_order = (TextView) findViewById(R.id.activity_trade_tv_my_order);
    }


    /**
     * Reads the coin balance from the locally cached AVUser rather than querying the server. With
     * no user it shows a dialog and returns, leaving the counter untouched.
     */
    public void updateCoinView(){
        final AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser==null){
            TipsDialog tipsDialog = new TipsDialog(this, "提示", "请先登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's button closes the whole trade screen, not just the dialog.
                    TradeActivity.this.onBackPressed();
                }
            });
            // Not cancelable, so the button is the only way out and the user cannot stay on the
            // screen while logged out.
            tipsDialog.setCancelable(false);
            tipsDialog.show();
            return;
        }
        nv_coin.setNumberText(currentUser.getInt("coin"));
        nv_coin.play();
    }


    /**
     * Same as updateCoinView for "drip", but with no user it returns silently; updateCoinView
     * already shows the dialog in that case.
     */
    public void updateDripView(){
        final AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser==null){
            return;
        }
        nv_drip.setNumberText(currentUser.getInt("drip"));
        nv_drip.play();
    }

    private void initData() {

        ib_back.setOnClickListener(this);
        tv_buy_coin.setOnClickListener(this);
        tv_buy_drip.setOnClickListener(this);
        tv_my_order.setOnClickListener(this);

        // titles must be set before the adapter is attached, because getCount reads its length.
        titles = UIUtils.getStringArray(R.array.trade_pagers);

        myOrderFragment = new MyOrderFragment();
        buyCoinFragment = new BuyCoinFragment();
        buyDripFragment = new BuyDripFragment();

        pagerAdapter = new TradePagerAdapter(getSupportFragmentManager());
        vp_trade.setAdapter(pagerAdapter);
        vp_trade.addOnPageChangeListener(this);
        // With three pages and a limit of 2, every page stays alive from any position, so the
        // fragment instances held by the presenter keep their views.
        vp_trade.setOffscreenPageLimit(2);

        // ViewPager does not call onPageSelected for the first page, so page 0 is highlighted by
        // hand.
        selectPager(0);

        updateCoinView();
        updateDripView();

        // Building the presenter starts the trade query at once; each fragment gets the presenter
        // afterwards, before it can act on the loaded lists.
        presenter = new TradePresenter(this, buyCoinFragment, buyDripFragment, myOrderFragment);
        buyCoinFragment.setPresenter(presenter);
        buyDripFragment.setPresenter(presenter);
        myOrderFragment.setPresenter(presenter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_trade_ib_back:
                onBackPressed();
                break;
            case R.id.activity_trade_tv_buy_coin:
                // setCurrentItem triggers onPageSelected, which moves the highlight; positions 0,
                // 1 and 2 match the order in the adapter's getItem.
                vp_trade.setCurrentItem(0);
                break;
            case R.id.activity_trade_tv_buy_drip:
                vp_trade.setCurrentItem(1);
                break;
            case R.id.activity_trade_tv_my_order:
                vp_trade.setCurrentItem(2);
                break;
        }
    }

    /**
     * Highlights the tab for the position in the light color and turns the previous one back to
     * the deep color. For example, going from page 0 to page 2 makes tv_my_order light, makes
     * tv_buy_coin deep and stores tv_my_order in tv_pre_check. Any other position changes nothing.
     */
    private void selectPager(int position) {
        switch (position) {
            case 0:
                tv_buy_coin.setBackgroundColor(getResources().getColor(R.color.hutaoLightColor));
                if (tv_pre_check != null) {
                    tv_pre_check.setBackgroundColor(getResources().getColor(R.color.hutaoDeepColor));
                }
                tv_pre_check = tv_buy_coin;
                break;
            case 1:
                tv_buy_drip.setBackgroundColor(getResources().getColor(R.color.hutaoLightColor));
                if (tv_pre_check != null) {
                    tv_pre_check.setBackgroundColor(getResources().getColor(R.color.hutaoDeepColor));
                }
                tv_pre_check = tv_buy_drip;
                break;
            case 2:
                tv_my_order.setBackgroundColor(getResources().getColor(R.color.hutaoLightColor));
                if (tv_pre_check != null) {
                    tv_pre_check.setBackgroundColor(getResources().getColor(R.color.hutaoDeepColor));
                }
                tv_pre_check = tv_my_order;
                break;
        }
    }

    /**
     * Returns the activity's pre-built fragments instead of creating new ones in getItem.
     */
    private class TradePagerAdapter extends FragmentStatePagerAdapter {

        TradePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return buyCoinFragment;
                case 1:
                    return buyDripFragment;
                case 2:
                    return myOrderFragment;
                default:
                    return null;
            }
        }


        @Override
        public int getCount() {
            // The page count comes from the length of the titles array, not from the number of
            // fragments; getItem maps only positions 0 to 2.
            if (titles != null) {
                return titles.length;
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * The title array is indexed directly, so positions follow the order of
         * R.array.trade_pagers.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
