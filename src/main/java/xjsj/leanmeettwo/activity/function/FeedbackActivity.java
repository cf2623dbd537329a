/*
 * Lets the user type feedback and saves it as a "Feedback" object carrying the sender's username,
 * the device model and the trimmed text. A successful save shows a toast, hides the keyboard and
 * leaves the screen. A failed save passes the error to ErrorUtils and keeps the screen open so the
 * user can retry. The back button leaves without saving.
 */
package xjsj.leanmeettwo.activity.function;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.SystemUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener
{
    ImageButton ib_back;
    EditText et_content;
    Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    private void initView()
    {
        et_content = (EditText) findViewById(R.id.activity_feedback_et_content);
        btn_send = (Button) findViewById(R.id.activity_feedback_btn_send);
        ib_back = (ImageButton) findViewById(R.id.activity_feedback_ib_back);
    }

    private void initData()
    {
        ib_back.setOnClickListener(this);
        // A fresh object is built on every tap, so a retry after a failure never reuses state from
        // the earlier attempt.
        btn_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AVUser user = AVUser.getCurrentUser();
                AVObject object = new AVObject("Feedback");
                if (user != null)
                    object.put("sender", user.getUsername());
                else
                {
                    // When no one is signed in, the sender is stored as a single space rather than
                    // left unset.
                    object.put("sender", " ");
                }
                object.put("phoneType", SystemUtils.getSystemModel());
                String content = et_content.getText().toString().trim();
                // The content is trimmed first, so input made only of whitespace counts as empty
                // and nothing is saved.
                if (content.isEmpty())
                {
                    UIUtils.showToastCenter("请输入内容");
                    return;
                }
                object.put("content", content);
                // The save runs in the background; the screen only closes once the callback
                // reports success.
                object.saveInBackground(new SaveCallback()
                {
                    @Override
                    public void done(AVException e)
                    {
                        if (e == null)
                        {
                            UIUtils.showToastCenter(R.string.feedback_success);
                            UIUtils.hideKeyBoard(FeedbackActivity.this);
                            onBackPressed();
                        } else
                        {
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_feedback_ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
