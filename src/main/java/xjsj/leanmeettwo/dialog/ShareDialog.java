/*
 * Share panel for the app. On creation it runs EffectUtils.bottomResetSlowly on the share row.
 * Tapping the surrounding layout closes the dialog. The two social icons post share requests to
 * the main activity's handler, and the link icon copies a fixed link to the clipboard. The dialog
 * stays open after a share or a copy.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Objects;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * Subclasses Dialog directly, unlike the other dialogs in this package, which extend ScaleDialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rl_layout;
    private LinearLayout ll_share;
    private ImageView iv_wechat;
    private ImageView iv_group;
    private ImageView iv_link;
    private ImageView iv_space;
    private ImageView iv_qq;
    private ImageView iv_sina;

    public ShareDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_share);
        initView();
        initData();
    }

    private void initView() {
        rl_layout = (RelativeLayout) findViewById(R.id.dialog_share_rl_layout);
        ll_share = (LinearLayout) findViewById(R.id.dialog_share_ll_share);
        iv_wechat = (ImageView) findViewById(R.id.dialog_share_iv_wechat);
        iv_group = (ImageView) findViewById(R.id.dialog_share_iv_group);
        iv_link = (ImageView) findViewById(R.id.dialog_share_iv_link);
    }

    private void initData() {
        // The root layout acts as the backdrop, so a tap on it closes the dialog.
        rl_layout.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_group.setOnClickListener(this);
        iv_link.setOnClickListener(this);

        EffectUtils.bottomResetSlowly(ll_share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_rl_layout:
                dismiss();
                break;
            case R.id.dialog_share_iv_wechat:
                // Only a message code is sent; the main activity's handler does the sharing
                // itself, to a WeChat session here and to the timeline below.
                MessageUtils.sendNormalMessage(MainActivity.MSG_WX_SESSION_SHARE, UIUtils.getMainHandler());
                break;
            case R.id.dialog_share_iv_group:
                MessageUtils.sendNormalMessage(MainActivity.MSG_WX_TIME_LINE_SHARE, UIUtils.getMainHandler());
                break;
            // Copies the link as plain text; Objects.requireNonNull throws a NullPointerException
            // if the system returns no clipboard manager.
            case R.id.dialog_share_iv_link:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "http://a.app.qq.com/o/simple.jsp?pkgname=xjsj.leanmeettwo");
                // 将ClipData内容放到系统剪贴板里：
                Objects.requireNonNull(cm).setPrimaryClip(mClipData);
                UIUtils.showToastCenter("已复制内容到粘贴板，快去粘贴吧~");
                break;
        }


    }
}
