/*
 * Shows the signed-in user's profile page. initView binds the layout's views, then initData fills
 * them from the current AVUser, draws the stored background and fetches gallery files by the
 * object ids in the user's "imageList". The gallery is a horizontal RecyclerView whose last cell
 * is an add button. A picked image goes through onActivityResult and saveImageInServer, which
 * uploads it and posts a message to mHandler; the handler then appends the new id to the user's
 * list and saves it. mHandler is also handed to UIUtils so code outside this class can post
 * background changes, including timed previews. imageAvfileList is shared by the fetch, upload,
 * delete and adapter code.
 */
package xjsj.leanmeettwo.person;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.permission.Action;
import cn.leancloud.chatkit.permission.AndPermission;
import cn.leancloud.chatkit.permission.DefaultRationale;
import cn.leancloud.chatkit.permission.PermissionSetting;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetFileCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.UpdatePersonInfoActivity;
import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.PersonBgDialog;
import xjsj.leanmeettwo.dialog.UserAvatarDialog;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.TimeImageView;

public class PersonActivity extends Activity implements View.OnClickListener {

    ImageButton ib_back;
    TextView tv_edit, tv_reputation, tv_login_days, tv_lay_num, tv_meet_num, tv_sign, tv_name;
    RecyclerView rv_images;
    CircleImageView civ_image;
    ImageView iv_sex;

    RelativeLayout rl_bg;
    TimeImageView tiv_bg;
    PersonBgDialog pbd;

    ImageAdapter mAdapter;
    ArrayList<Bitmap> imageArray = new ArrayList<>();
    /**
     * Files shown in the gallery, in adapter position order; the adapter always shows one more
     * cell than this list holds.
     */
    List<AVFile> imageAvfileList = new ArrayList<>();

    /**
     * Background records read from StoreDao; loadImageByBgIndex scans this list, so it must be
     * loaded before that method first runs.
     */
    List<PersonBgBean> pbbList;

    /**
     * Message code for a background change; its data carries KEY_BG_INDEX and, optionally,
     * KEY_CHOSEN_STYLE.
     */
    public static final int MSG_UPDATE_BG = 1;

    /**
     * Holds the most recently scheduled revert to the saved background.
     */
    Runnable runnable;
    public static final String KEY_BG_INDEX = "key_bg_index";

    public static final String KEY_CHOSEN_STYLE = "key_chosen_style";

    /**
     * Values for KEY_CHOSEN_STYLE; only "try" schedules a revert, and any other value just shows
     * the chosen background.
     */
    public static final String KEY_CHOSEN_STYLE_VALUE_TRY = "try";
    public static final String KEY_CHOSEN_STYLE_VALUE_USE = "use";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_person_ib_back);
        tv_edit = (TextView) findViewById(R.id.activity_person_tv_edit);
        rv_images = (RecyclerView) findViewById(R.id.activity_person_rv_image);
        rl_bg = (RelativeLayout) findViewById(R.id.activity_person_rl_bg);
        tiv_bg = (TimeImageView) findViewById(R.id.activity_person_pbv_bg);
        civ_image = (CircleImageView) findViewById(R.id.activity_person_civ_image);
        tv_reputation = (TextView) findViewById(R.id.activity_person_tv_reputation);
        tv_login_days = (TextView) findViewById(R.id.activity_person_tv_login_days);
        tv_lay_num = (TextView) findViewById(R.id.activity_person_tv_lay_num);
        tv_meet_num = (TextView) findViewById(R.id.activity_person_tv_meet_num);
        tv_name = (TextView) findViewById(R.id.activity_person_tv_name);
        tv_sign = (TextView) findViewById(R.id.activity_person_tv_sign);
        iv_sex = (ImageView) findViewById(R.id.activity_person_iv_sex);
    }

    private void initData() {

        // Registers the handler so that code outside this activity can post MSG_UPDATE_BG and
        // upload messages to it.
        UIUtils.setPersonActivityHandler(mHandler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tv_edit.setOnClickListener(this);
        layoutManager.setOrientation(layoutManager.HORIZONTAL);
        ib_back.setOnClickListener(this);
        rv_images.setLayoutManager(layoutManager);
        // The adapter starts with an empty file list, so only the add cell shows until the fetch
        // below completes.
        rv_images.setAdapter(mAdapter = new ImageAdapter());
        final AVUser user = AVUser.getCurrentUser();
        // With no signed-in user, the views keep their layout defaults and no listeners for the
        // avatar, sign or background are attached.
        if (user != null) {
            AVFile userPhoto = user.getAVFile("image");
            if (userPhoto != null) {
                String url = userPhoto.getUrl();
                Glide.with(this).load(url).into(civ_image);
            }
            tv_name.setText(user.getUsername());
            tv_reputation.setText(String.valueOf(user.getInt("reputation")));
            tv_login_days.setText(String.valueOf(user.getInt("loginDays")));
            tv_lay_num.setText(String.valueOf(user.getInt("layNum")));
            tv_meet_num.setText(String.valueOf(user.getInt("meetNum")));

            civ_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads "image" again at click time, so the dialog gets the user's current
                    // avatar file.
                    UserAvatarDialog uad = new UserAvatarDialog(PersonActivity.this, user.getAVFile("image"));
                    uad.show();
                }
            });

            String sign = user.getString("sign");
            tv_sign.setText(sign);
            tv_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonActivity.this);
                    // Shows the current sign in a dialog, re-read from the user when the text is
                    // tapped.
                    dialog.setMessage(user.getString("sign"));
                    dialog.show();
                }
            });

            int bgIndex = user.getInt("bgIndex");
            // pbbList is loaded here, before loadImageByBgIndex iterates over it.
            pbbList = StoreDao.getInstance().queryAllPersonBgs();
            loadImageByBgIndex(bgIndex);
            String sex = user.getString("sex");
            // Any sex value other than the man string, including null, gets the female icon.
            if (getString(R.string.man).equals(sex)) {
                iv_sex.setImageResource(R.drawable.icon_male);
            } else {
                iv_sex.setImageResource(R.drawable.icon_female);
            }
            tiv_bg.setOnClickListener(this);

            final List<String> list = user.getList("imageList");

            // Without an id list no fetch runs, and the gallery shows only the add cell.
            if (list == null)
                return;
            // 全部返回后按云端的顺序显示
            final AVFile[] files = new AVFile[list.size()];
            // A one-element array lets each anonymous callback bump a shared counter, since the
            // responses can arrive in any order. Example: with three ids where the second fetch
            // fails, files ends as [a, null, c]; the third response makes the count 3, and a and c
            // are added in that order.
            final int[] answered = {0};
            for (int i = 0; i < list.size(); i++) {
                final int finalI = i;
                // Each id is fetched asynchronously; storing the result at index finalI keeps the
                // cloud order regardless of which response comes first.
                AVFile.withObjectIdInBackground(list.get(i), new GetFileCallback<AVFile>() {
                    @Override
                    public void done(AVFile avFile, AVException e) {
                        if (e == null) {
                            files[finalI] = avFile;
                        } else {
                            ErrorUtils.responseLcError(e);
                        }
                        // The last response triggers the copy whether it succeeded or not; slots
                        // of failed fetches stay null and are skipped. An empty id list starts no
                        // fetches, so this never runs.
                        if (++answered[0] == list.size()) {
                            for (AVFile file : files) {
                                if (file != null) {
                                    imageAvfileList.add(file);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    }

    /**
     * Index 0 selects the default drawable by sex: blue for the man string, pink otherwise, and
     * nothing if sex is empty. The loop then runs for every index, so a stored record whose index
     * matches overrides the default. If no record matches a nonzero index, the current background
     * is left as it is.
     */
    private void loadImageByBgIndex(int bgIndex) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null)
            return;
        if (bgIndex == 0) {
            String sex = user.getString("sex");
            if (sex != null && !sex.isEmpty()) {
                if (sex.equals(getString(R.string.man))) {
                    tiv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_blue_small));
                } else {
                    tiv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_pink_small));
                }
            }
        }
        for (PersonBgBean pbb : pbbList) {
            if (pbb.bgIndex == bgIndex) {
                // Decodes the image from local storage; if several records share the index, the
                // last one wins.
                tiv_bg.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + pbb.imageName));
            }
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the activity. It
     * handles both background changes and finished uploads.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BG:
                    int bgIndex = msg.getData().getInt(KEY_BG_INDEX);
                    loadImageByBgIndex(bgIndex);
                    String chosenStyleValue = msg.getData().getString(KEY_CHOSEN_STYLE);
                    // A "try" choice is only a preview: after 5000 ms the saved background
                    // returns.
                    if (chosenStyleValue != null && chosenStyleValue.equals(KEY_CHOSEN_STYLE_VALUE_TRY)) {
                        // a tried background falls back to the saved one after a while
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                AVUser user = AVUser.getCurrentUser();
                                if (user == null)
                                    return;
                                // bgIndex is read when the runnable fires, not when it is posted,
                                // so it reflects whatever the user holds at that moment.
                                int bgIndex = user.getInt("bgIndex");
                                loadImageByBgIndex(bgIndex);
                            }
                        };
                        // Each preview posts its own revert; the field keeps only a reference to
                        // the latest one.
                        mHandler.postDelayed(runnable, 5000);
                    }
                    break;
                // a new image file was uploaded
                case Constants.ACTIVITY_PERSON_MESSAGE_UPLOAD_IMAGE_FINISH:
                    AVUser user = AVUser.getCurrentUser();
                    if (user == null)
                        return false;
                    // imageIdList was filled by saveImageInServer before the upload began; the
                    // message carries the new file's object id.
                    imageIdList.add(msg.getData().getString("intent_key_image_id"));
                    // The whole id list is written back and saved in the background; a failed save
                    // is only reported through ErrorUtils.
                    user.put("imageList", imageIdList);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                ErrorUtils.responseLcError(e,"person activity 78");
                            }
                        }
                    });
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * Dispatches by view id: edit opens the profile editor, back behaves like the system back key,
     * and the background opens the background chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_tv_edit:
                startActivity(new Intent(this, UpdatePersonInfoActivity.class));
                break;
            case R.id.activity_person_ib_back:
                onBackPressed();
                break;
            case R.id.activity_person_pbv_bg:
                // A new chooser dialog is created on each tap and kept in pbd.
                pbd = new PersonBgDialog(this);
                pbd.show();
                break;
        }
    }

    /**
     * Positions 0 to size-1 show files and position size is the add cell. Example: with 2 files,
     * getItemCount returns 3, positions 0 and 1 show images and position 2 shows the add button.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(PersonActivity.this).inflate(R.layout.item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The add cell sits at the position just past the last file.
            if (position == (imageAvfileList.size())) {
                holder.iv_image.setImageResource(R.drawable.icon_add);
                holder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for READ_EXTERNAL_STORAGE at runtime, and the gallery picker opens
                        // only once it is granted.
                        AndPermission.with(PersonActivity.this).permission(Manifest.permission.READ_EXTERNAL_STORAGE).rationale(new DefaultRationale()).onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                // request code for picking an image from the gallery
                                startActivityForResult(intent, Constants.SYSTEM_IMAGE_ACTIVITY);
                            }
                        }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // If the permission was denied for good, the settings prompt is
                                // shown; otherwise only a toast appears.
                                if (AndPermission.hasAlwaysDeniedPermission(PersonActivity.this, permissions)) {

                                    // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                                    new PermissionSetting(PersonActivity.this).showSetting(permissions);
                                } else {
                                    UIUtils.showToastCenter("请求不到权限T_T");
                                }
                            }
                        }).start();
                    }
                });
            }
            // Every cell gets a long-click listener, but the add cell returns false so it has no
            // delete.
            holder.iv_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (position == imageAvfileList.size())
                        return false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
                    builder.setMessage("确定删除该图片吗?");

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the file on the server; removal from the local list waits
                            // for the delete to succeed.
                            imageAvfileList.get(position).deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        UIUtils.showToastCenter("删除成功");
                                        imageAvfileList.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        ErrorUtils.responseLcError(e);
                                    }
                                }
                            });
                            // Runs right after the delete starts, without waiting for it. It drops
                            // the file's id from the user's "imageList", and the file is still at
                            // this position because the delete callback has not run yet.
                            AVUser user = AVUser.getCurrentUser();
                            List list = user.getList("imageList");
                            list.remove(imageAvfileList.get(position).getObjectId());
                            user.put("imageList", list);
                            user.saveInBackground();
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                    return true;
                }
            });
            // Only real file cells load an image and open a viewer for that file on tap.
            if (position < imageAvfileList.size()) {
                AVFile avFile = imageAvfileList.get(position);
                Glide.with(PersonActivity.this).load(avFile.getUrl()).into(holder.iv_image);
                holder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UserAvatarDialog(PersonActivity.this, imageAvfileList.get(position)).show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra slot is the add cell.
            return imageAvfileList.size() + 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_image;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView.findViewById(R.id.item_image_iv_image);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the result of the gallery pick started from the add cell.
        if (requestCode == Constants.SYSTEM_IMAGE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // Turns the returned content Uri into a file path and decodes it; if the bitmap
                // comes back null, a log line is written and nothing is uploaded.
                String path = Tools.getPath(getBaseContext(), data.getData());
                Bitmap bitmap = ImageUtils.decodeFileToBitmap(Uri.parse(path));
                if (bitmap == null) {
                    Log.d("get_image", "bitmap is null");
                    return;
                }
                saveImageInServer(bitmap);
            } else {
                Log.d("get_image", "result code is not ok");
            }
        }
    }

    /**
     * The user's image id list as read at the last upload attempt; the upload message handler
     * appends to it and saves it.
     */
    List<String> imageIdList;

    private void saveImageInServer(Bitmap bitmap) {
        Log.d("get_image", "save image in server");
        final AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            imageIdList = user.getList("imageList");
            if (imageIdList == null)
                imageIdList = new ArrayList<String>();
            // Uploads are refused once the list holds more than seven ids. Example: with 7 ids the
            // upload goes ahead; with 8 the toast appears.
            if (imageIdList.size() > 7){
                UIUtils.showToastCenter("图片不能超过七张哦~");
                return;
            }

            // The name is the user's object id, a space and the current id count. Example: with 3
            // ids, the name ends in " 3".
            final AVFile file = new AVFile(user.getObjectId() + " " + imageIdList.size(), ImageUtils.decodeBitmapToBytes(bitmap));
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null){
                        Log.d("get_image", "server save successfully!");
                        Message msg = Message.obtain();
                        msg.what = Constants.ACTIVITY_PERSON_MESSAGE_UPLOAD_IMAGE_FINISH;
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_key_image_id", file.getObjectId());
                        msg.setData(bundle);
                        // The handler records the id on the user, while the file itself is added
                        // to the local gallery list directly so it shows at once.
                        mHandler.sendMessage(msg);
                        imageAvfileList.add(file);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }
}
