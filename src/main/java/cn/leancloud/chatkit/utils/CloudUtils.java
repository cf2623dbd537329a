/*
 * Fetches another user's record from the _User class in the background and fills an avatar view
 * and a name view from it. The callback loads a 96 by 96 thumbnail URL, built by getThumbImageUrl
 * from the user's image file, through Glide.
 */
package cn.leancloud.chatkit.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.R;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class CloudUtils {

    //通过对方的userId获取头像URL和昵称
    public static void loadThumbImageAndNameByUserId(final Context context,
                                                     String userId, final ImageView imageView, final TextView tv_name) {
        //通过userId查询到对方用户
        AVQuery<AVUser> userQuery = new AVQuery<AVUser>("_User");
        userQuery.getInBackground(userId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // On success the name is always set, but the avatar loads only when the user has
                // an image file. On any error only the default avatar is set and the name view is
                // left unchanged.
                if (e == null) {
                    //加载头像
                    if (avUser.getAVFile("image") != null) {
                        Glide.with(context).load(CloudUtils.getThumbImageUrl(avUser)).into(imageView);
                    }
                    //设置昵称
                    tv_name.setText(avUser.getUsername());
                } else {
                    imageView.setImageResource(R.drawable.lcim_default_avatar_icon);
                }
            }
        });
    }

    private static String getThumbImageUrl(AVUser user) {
        String imageUrl = "";
        AVFile imageFile = user.getAVFile("image");
        if (imageFile != null) {
            // The stored file URL is wrapped in a throwaway AVFile only to ask it for a thumbnail
            // URL. A user without an image yields an empty string.
            AVFile avFile = new AVFile("test.jpg", imageFile.getUrl(), new HashMap());
            imageUrl = avFile.getThumbnailUrl(true, 96, 96);
        }
        return imageUrl;
    }
}
