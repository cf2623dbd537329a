/*
 * Lets the signed-in user view and edit their profile on the current AVUser. At creation it fills
 * the views from the user's fields and fetches the avatar bytes, then wires every row to onClick
 * and asks for storage permissions after a short delay. Each edit dialog writes one field to the
 * current user and saves it in the background, with failures passed to ErrorUtils. The avatar
 * flows from the system picker into onActivityResult, then to deleting the old AVFile, then to
 * putNewImage, which uploads the new file before pointing the user's "image" field at it.
 */
package xjsj.leanmeettwo.activity.identify;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.SaveCallback;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.ServerUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class UpdatePersonInfoActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton ib_back;
    RelativeLayout rl_head_image, rl_sex, rl_name, rl_sign, rl_set_password;
    ImageView iv_head;
    TextView tv_reputation, tv_sex, tv_name, tv_sign;

    /**
     * Asked for once on entry and again whenever a picked image fails to decode.
     */
    String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Request code shared by both requestPermissions calls.
     */
    final int REQUEST_CODE_REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_person_info);

        // initView must run first because initData attaches listeners to the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_update_person_info_ib_back);
        rl_head_image = (RelativeLayout) findViewById(R.id.activity_update_person_info_rl_head_image);
        rl_sex = (RelativeLayout) findViewById(R.id.activity_update_person_info_rl_sex);
        rl_name = (RelativeLayout) findViewById(R.id.activity_update_person_info_rl_name);
        rl_sign = (RelativeLayout) findViewById(R.id.activity_update_person_info_rl_sign);
        rl_set_password = (RelativeLayout) findViewById(R.id.activity_update_person_info_rl_set_password);
        iv_head = (ImageView) findViewById(R.id.activity_update_person_info_iv_head_image);
        tv_reputation = (TextView) findViewById(R.id.activity_update_person_info_tv_reputation);
        tv_sex = (TextView) findViewById(R.id.activity_update_person_info_tv_sex);
        tv_name = (TextView) findViewById(R.id.activity_update_person_info_tv_name);
        tv_sign = (TextView) findViewById(R.id.activity_update_person_info_tv_sign);

        // Text fields are filled at once from the local user object, while the avatar arrives
        // later through the asynchronous callback.
        final AVUser user = AVUser.getCurrentUser();
        AVFile file = user.getAVFile("image");
        // A user with no "image" file keeps whatever image the layout gives iv_head.
        if (file != null) {
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, AVException e) {
                    if (e == null) {
                        iv_head.setImageBitmap(ImageUtils.decodeBytesToBitmap(bytes));
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
        tv_sign.setText(user.getString("sign"));
        // The int is converted to a string because setText(int) would treat the number as a string
        // resource id.
        tv_reputation.setText(Integer.toString(user.getInt("reputation")));
        tv_sex.setText(user.getString("sex"));
        tv_name.setText(user.getUsername());
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        rl_head_image.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        rl_set_password.setOnClickListener(this);

        askPermission();
    }

    private void askPermission() {
        // The Handler is created on the UI thread, so the permission request runs on that thread
        // 300 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(UpdatePersonInfoActivity.this, PERMISSIONS_STORAGE, REQUEST_CODE_REQUEST_EXTERNAL_STORAGE);
            }
        }, 300);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the six views registered in initData reach
        // here.
        switch (view.getId()) {
            case R.id.activity_update_person_info_ib_back:
                onBackPressed();
                break;
            case R.id.activity_update_person_info_rl_head_image:
                // Opens the gallery for any image type; the choice comes back in onActivityResult
                // under Constants.SYSTEM_IMAGE_ACTIVITY.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Constants.SYSTEM_IMAGE_ACTIVITY);
                break;
            case R.id.activity_update_person_info_rl_sex:
                showChooseSexDialog();
                break;
            case R.id.activity_update_person_info_rl_name:
                showInputDialog(R.id.activity_update_person_info_tv_name);
                break;
            case R.id.activity_update_person_info_rl_sign:
                showInputDialog(R.id.activity_update_person_info_tv_sign);
                break;
            case R.id.activity_update_person_info_rl_set_password:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("输入新密码");
                final EditText et_input = new EditText(this);
                // The numeric keyboard means the new password is typed as digits.
                et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(et_input);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AVUser avUser = AVUser.getCurrentUser();
                        // Without a signed-in user the dialog simply closes and nothing is saved.
                        if (avUser == null) return;
                        // Input is trimmed and passed on as is, including when it is empty.
                        String newPass = et_input.getText().toString().trim();
                        avUser.setPassword(newPass);
                        avUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    UIUtils.showToastCenter("设置密码成功");
                                } else {
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        });
                    }
                });
                builder.show();

                break;
        }
    }

    private void showChooseSexDialog() {
        // Index 0 maps to R.string.man and index 1 to R.string.women in the choice callback.
        String[] sexs = new String[]{"男", "女"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tapping an item only changes tv_sex; nothing is saved until the positive button is
        // pressed, and item 0 starts checked.
        builder.setSingleChoiceItems(sexs, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        tv_sex.setText(getString(R.string.man));
                        break;
                    case 1:
                        tv_sex.setText(getString(R.string.women));
                        break;
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final AVUser user = AVUser.getCurrentUser();
                user.put("sex", tv_sex.getText().toString());
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
            }
        });

        // Keeps the label in step with the initially checked item 0 before the dialog appears.
        tv_sex.setText(getString(R.string.man));
        builder.create().show();
    }

    /**
     * The view id selects which field the confirmed text goes to; an id outside the three cases
     * still saves the user, just with no field changed.
     */
    private void showInputDialog(final int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请输入");
        final EditText et_input = new EditText(this);
        dialog.setView(et_input);

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String input = et_input.getText().toString().trim();
                final AVUser user = AVUser.getCurrentUser();
                if (user == null) return;
                switch (id) {
                    case R.id.activity_update_person_info_tv_name:
                        tv_name.setText(input);
                        // The key written is "name", while initView fills tv_name from
                        // getUsername().
                        user.put("name", input);
                        break;
                    case R.id.activity_update_person_info_tv_sex:
                        tv_sex.setText(input);
                        user.put("sex", input);
                        break;
                    case R.id.activity_update_person_info_tv_sign:
                        tv_sign.setText(input);
                        user.put("sign", input);
                        break;
                }
                // The view is updated before the save finishes, so on failure the screen shows a
                // value the server did not store.
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
                dialogInterface.dismiss();
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.SYSTEM_IMAGE_ACTIVITY:  //从相册选取头像
                if (resultCode == RESULT_OK) {
                    // Tools.getPath turns the returned content Uri into a path, which is wrapped
                    // back into a Uri for decoding; data is read only when the result is
                    // RESULT_OK.
                    final Bitmap bitmap = ImageUtils.decodeFileToBitmap(Uri.parse(Tools.getPath(getBaseContext(), data.getData())));
                    iv_head.setImageBitmap(bitmap);
                    // A null bitmap is treated as missing storage access. The head view has
                    // already been cleared by setImageBitmap(null), and the method returns before
                    // any upload.
                    if (bitmap == null) {
                        UIUtils.showToastCenter("请确认是否已开启存储权限");
                        ActivityCompat.requestPermissions(UpdatePersonInfoActivity.this, PERMISSIONS_STORAGE, REQUEST_CODE_REQUEST_EXTERNAL_STORAGE);
                        return;
                    }
                    // The old file is read before uploading so that it can be deleted first.
                    final AVFile avfile = AVUser.getCurrentUser().getAVFile("image");
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.show();

                    // The upload is started from inside the delete callback, so it begins only
                    // after the delete has finished.
                    if (avfile != null) {
                        avfile.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                // The progress dialog covers only the delete step and is closed
                                // before the upload starts.
                                progressDialog.cancel();
                                if (e == null) {   //删除原有图片成功，上传新图片
                                    putNewImage(bitmap);
                                } else {  //删除失败时反馈错误，错误码 153 时仍上传新图片
                                    ServerUtils.sendFeedBack("替换图片失败  :" + e.toString());
                                    ErrorUtils.responseLcError(e);
                                    // Any other error code ends here: no new image is uploaded and
                                    // the user's "image" field is left unchanged.
                                    if (e.getCode() == 153) {
                                        putNewImage(bitmap);
                                    }
                                }
                            }
                        });
                    } else {
                        // With no old file there is nothing to delete, so the upload starts at
                        // once.
                        progressDialog.cancel();
                        putNewImage(bitmap);
                    }
                } else {
                    Toast.makeText(this, R.string.image_fail, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Saves the bitmap's bytes as a new AVFile named "personPic". The user's "image" field is set
     * and the user saved only inside the file's success callback, so the user is never saved
     * pointing at a file whose upload failed. A failed file upload and a failed user save are
     * reported separately, the latter with its own message.
     */
    private void putNewImage(Bitmap bitmap) {
        final AVFile newImage = new AVFile("personPic", ImageUtils.decodeBitmapToBytes(bitmap));
        newImage.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVUser.getCurrentUser().put("image", newImage);
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ErrorUtils.responseLcError(e, "替换图片失败！");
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
