/*
 * Keeps one lazily created instance, guarded by a synchronized getter. fetchProfile passes the
 * context, user id and the avatar and name views straight to
 * CloudUtils.loadThumbImageAndNameByUserId, which fills both views.
 */
package cn.leancloud.chatkit;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.utils.CloudUtils;

/**
 * 用户资料提供者：按userId从_User表取昵称和头像
 */
public class CustomUserProvider {
    private static CustomUserProvider customUserProvider;

    public static synchronized CustomUserProvider getInstance() {
        if (customUserProvider == null) {
            customUserProvider = new CustomUserProvider();
        }
        return customUserProvider;
    }

    private CustomUserProvider() {
    }

    public void fetchProfile(Context context, String userId, ImageView iv_avatar, TextView tv_name) {
        CloudUtils.loadThumbImageAndNameByUserId(context, userId, iv_avatar, tv_name);
    }
}
