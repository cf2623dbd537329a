/*
 * Converts a coin amount typed by the user into drip. On the exchange button, empty or non-integer
 * input shows a centred toast. A parsed amount is converted only when CloudUtils reports enough
 * coins, and afterwards the buy-coin activity handler is notified with code 1. The dialog stays
 * open after an exchange.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class ExchangeDialog extends Dialog implements View.OnClickListener {

    private EditText et_coin_count;
    private Button btn_exchange;

    public ExchangeDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null)
            window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_exchange);
        initView();
        initData();
    }

    private void initView() {
        et_coin_count = (EditText) findViewById(R.id.dialog_exchange_et_coin_count);
        btn_exchange = (Button) findViewById(R.id.dialog_exchange_btn_exchange);
    }

    private void initData() {
        btn_exchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_exchange_btn_exchange:
                String coinInput = et_coin_count.getText().toString();
                if (!coinInput.isEmpty()) {
                    int  coinCount;
                    try {
                        // Integer.valueOf throws NumberFormatException for non-digits and for
                        // values beyond int range, such as "3000000000". The break then leaves the
                        // switch without converting anything. Inputs like "0" or "-5" parse and go
                        // on to the coin check.
                        coinCount = Integer.valueOf(coinInput);
                    } catch (NumberFormatException e) {
                        UIUtils.showToastCenter("请输入正确数量");
                        break;
                    }
                    if (CloudUtils.isCoinEnough(coinCount)) {
                        CloudUtils.coinToDrip(coinCount);
                        // Runs only after a successful conversion, so the activity refreshes only
                        // when coins were actually spent.
                        MessageUtils.sendNormalMessage(1, UIUtils.getBuyCoinActivityHandler());
                    }
                } else {
                    UIUtils.showToastCenter("请输入正确数量");
                }
                break;
        }
    }
}
