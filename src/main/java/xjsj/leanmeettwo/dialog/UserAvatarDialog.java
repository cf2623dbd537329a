/*
 * Shows a single image in a dialog, taken from whichever source its constructor received: an
 * in-memory bitmap, a cloud file's URL, or a plain URL string. Glide loads the two remote kinds
 * into the image view each time the dialog starts.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.bumptech.glide.Glide;

import xjsj.leanmeettwo.R;

public class UserAvatarDialog extends Dialog {

    Context context;
    String url;
    AVFile file;
    Bitmap _bitmap;

    public UserAvatarDialog(Context context, String url) {
        super(context);
        this.url = url;
        this.context = context;
    }

    public UserAvatarDialog(Context context, AVFile file) {
        super(context);
        this.context = context;
        this.file = file;
    }

    public UserAvatarDialog(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this._bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View view = View.inflate(getContext(), R.layout.dialog_avatar, null);
        setContentView(view);
        ImageView imageView = view.findViewById(R.id.dialog_setting_iv_image);
        if (_bitmap != null) {
            imageView.setImageBitmap(_bitmap);
        } else if (file != null) {
            Glide.with(context).load(file.getUrl()).into(imageView);
        } else {
            if (url != null && !url.equals("")) {
                Glide.with(context).load(url).into(imageView);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismiss();
        cancel();
    }
}
