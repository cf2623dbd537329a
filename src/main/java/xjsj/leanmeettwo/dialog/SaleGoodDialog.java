/*
 * Lets the player sell part of a stored good. The constructor fills in the image, name and stock
 * count from the given GoodBean. A sale click checks the typed amount against that count, updates
 * the local stock, then asks the cloud for a drip credit. The cloud call reports back through
 * mHandler, which refreshes the count, tells the pond screen to redraw its drip total and closes
 * the dialog once nothing is left.
 */
package xjsj.leanmeettwo.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class SaleGoodDialog extends ScaleDialog implements View.OnClickListener {

    private Button btn_sale;
    private EditText et_sale_num;
    private TextView tv_good_name;
    private TextView tv_max_num;
    private CircleImageView civ_good_image;
    private ImageView iv_cancel;


    private GoodBean gb;
    /**
     * Message code passed to CloudUtils.addDrip and matched in mHandler; it is the only code the
     * handler acts on.
     */
    private static final int ON_SUCCESS_SALE = 1;
    /**
     * Amount from the latest sale click, kept in a field so the success toast can still report it
     * after the asynchronous drip update returns.
     */
    private int saleCount;
    /**
     * Built without an explicit Looper, so callbacks run on the thread that constructs the dialog,
     * where its views can be touched.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ON_SUCCESS_SALE:
                    // Reads gb.getNum() again at arrival time, so the label shows whatever count
                    // the bean holds after the sale.
                    tv_max_num.setText(String.valueOf(gb.getNum()));
                    UIUtils.showToastCenter("出售" + saleCount + "份" + gb.getName());
                    MessageUtils.sendNormalMessage(PondActivity.MSG_UPDATE_DRIP, UIUtils.getPondActivityHandler());
                    // A stock of zero or below closes the dialog, since there is nothing left to
                    // sell.
                    if (gb.getNum() <= 0) {
                        dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    SaleGoodDialog(Context context, GoodBean gb) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_sale_good);
        this.gb = gb;
        initView();
        initData();
    }

    private void initView() {
        civ_good_image = (CircleImageView) findViewById(R.id.dialog_sale_civ_image);
        tv_good_name = (TextView) findViewById(R.id.dialog_sale_tv_good_name);
        tv_max_num = (TextView) findViewById(R.id.dialog_sale_tv_max_sale);
        et_sale_num = (EditText) findViewById(R.id.dialog_sale_et_sale_num);
        btn_sale = (Button) findViewById(R.id.dialog_sale_btn_sale);
        iv_cancel = (ImageView) findViewById(R.id.dialog_sale_good_iv_cancel);
    }

    private void initData() {
        civ_good_image.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + gb.getIconName()));
        tv_good_name.setText(gb.getName());
        tv_max_num.setText(String.valueOf(gb.getNum()));

        btn_sale.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sale_btn_sale:
                String str = et_sale_num.getText().toString().trim();
                // Blank input is ignored without a toast, unlike input that cannot be parsed.
                if (str.isEmpty()) {
                    return;
                }
                try {
                    saleCount = Integer.valueOf(str);
                } catch (NumberFormatException e) {
                    UIUtils.showToastCenter("请输入正确数量");
                    break;
                }
                // Accepts only 1 up to the current stock; with 3 in stock, 0 and 5 reach the toast
                // below, while 3 sells everything.
                if (saleCount > 0 && saleCount <= gb.getNum()) {
                    UserInfoUtils.getInstance().updateGood(gb.getIndex(), -saleCount,
                            UIUtils.getHarvestDialogHandler(), StoreDialog.MSG_HARVEST_DIALOG_UPDATE);

                    // The credit is amount times unit price, so 2 units at a dripPrice of 15 add
                    // 30; success arrives later as ON_SUCCESS_SALE.
                    CloudUtils.addDrip(saleCount * gb.dripPrice, mHandler, ON_SUCCESS_SALE);
                } else {
                    UIUtils.showToastCenter("请输入正确数量");
                }
                break;
            case R.id.dialog_sale_good_iv_cancel:
                dismiss();
                break;
        }
    }
}
