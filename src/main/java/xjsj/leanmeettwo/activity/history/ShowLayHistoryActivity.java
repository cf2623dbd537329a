/*
 * Shows a record's content and date, read from two string extras on the starting intent, and lets
 * the user copy the content to the clipboard or go back. Copy and back are handled in one onClick
 * switch on the view id.
 */
package xjsj.leanmeettwo.activity.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import xjsj.leanmeettwo.R;

public class ShowLayHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_content, tv_date;
    Button btn_copy;
    ImageButton ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_lay_history);
        initView();
        initData();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.activity_show_lay_history_tv_content);
        tv_date = (TextView) findViewById(R.id.activity_show_lay_history_tv_date);
        btn_copy = (Button) findViewById(R.id.activity_show_lay_history_btn_copy);
        ib_back = (ImageButton) findViewById(R.id.activity_show_lay_history_ib_back);
    }

    private void initData() {
        // getStringExtra returns null when the key is missing, and setText then shows an empty
        // view.
        tv_content.setText(getIntent().getStringExtra("intent_key_lay_content"));
        tv_date.setText(getIntent().getStringExtra("intent_key_lay_date"));
        btn_copy.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies the text currently displayed, not the intent value. Objects.requireNonNull
            // throws NullPointerException if the clipboard service is unavailable, so the toast
            // appears only after a successful copy.
            case R.id.activity_show_lay_history_btn_copy:
                //得到剪切板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //设置剪切板内容
                Objects.requireNonNull(cmb).setText(tv_content.getText());
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_show_lay_history_ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
