/*
 * Shows one message. The title comes from getMessageTitle, which subclasses override, and the body
 * from the intent extra "intent_key_message_content". The back button behaves like the system back
 * key.
 */
package xjsj.leanmeettwo.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import xjsj.leanmeettwo.R;

/**
 * 系统消息：显示消息内容
 */
public class SystemMessageActivity extends AppCompatActivity {
    ImageButton ib_back;
    TextView tv_title, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        ib_back = (ImageButton) findViewById(R.id.activity_show_message_ib_back);
        tv_title = (TextView) findViewById(R.id.activity_show_message_tv_title);
        tv_content = (TextView) findViewById(R.id.activity_show_message_tv_content);
        // The title hook is called during onCreate, so an override must not depend on state set
        // later.
        tv_title.setText(getMessageTitle());
        // If the extra is missing, getStringExtra returns null and the text view shows nothing.
        tv_content.setText(getIntent().getStringExtra("intent_key_message_content"));
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected String getMessageTitle() {
        return "系统消息";
    }
}
