/*
 * Dialog that asks for a coin count and forwards it to the buy-coin activity's handler. An empty
 * field is rejected with a toast. Otherwise the text is parsed to an int and sent in a Message
 * with what 2, with the count stored under INTENT_KEY_PRICE. The dialog is not dismissed here.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.UIUtils;

public class BuyCoinDialog extends Dialog implements View.OnClickListener {

    /**
     * Bundle key for the coin count; the receiving handler must read the count with this same key.
     */
    public static final String INTENT_KEY_PRICE = "intent_key_price";
    EditText et_coin_count;
    Button btn_buy_coin;

    Context myContext;

    public BuyCoinDialog(Context context) {
        super(context);
        this.myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_buy_coin);
        initView();
        initData();
    }

    private void initView() {
        et_coin_count = (EditText) findViewById(R.id.dialog_buy_coin_et_coin_count);
        btn_buy_coin = (Button) findViewById(R.id.dialog_buy_coin_btn_buy_coin);
    }

    private void initData() {
        btn_buy_coin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_buy_coin_btn_buy_coin) {
            String countString = et_coin_count.getText().toString();
            if (countString.isEmpty()) {
                UIUtils.showToastCenter("请输入数量");
                return;
            }
            // Integer.valueOf throws NumberFormatException for non-numeric text or values beyond
            // the int range, for example "3000000000".
            int coin = Integer.valueOf(countString);

            Message message = Message.obtain();
            // The receiving handler tells this message apart by its what value, 2.
            message.what = 2;

            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_KEY_PRICE, coin);
            message.setData(bundle);
            UIUtils.getBuyCoinActivityHandler().sendMessage(message);
        }
    }
}
