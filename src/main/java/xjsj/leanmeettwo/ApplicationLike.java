/*
 * Holds the app's real startup work behind a Tinker application delegate, which MyApplication
 * names by its class name. When the base context is attached it installs MultiDex and then Tinker
 * through Bugly's Beta. On creation it starts Bugly and then sets up LeanCloud storage, the chat
 * kit, push delivery and unread-message notifications, in that order. Other code can reach
 * activity lifecycle registration through this delegate.
 */
package xjsj.leanmeettwo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import cn.leancloud.chatkit.CustomUserProvider;
import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;

import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.UIUtils;

public class ApplicationLike extends DefaultApplicationLike
{
    public static final String TAG = "Tinker.SampleApplicationLike";

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent)
    {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
        leancloudInit();
    }

    //leancloud 的初始化
    private void leancloudInit()
    {
        // The storage SDK and the chat kit below are initialised with the same app id and key
        // pair.
        AVOSCloud.initialize(getApplication(), "YOUR_LEANCLOUD_APP_ID",
                "YOUR_LEANCLOUD_APP_KEY");
        UIUtils.init(getApplication());
        // The profile provider is handed to the chat kit before its init call, so the kit has it
        // from the start.
        LCChatKit.getInstance().setProfileProvider(CustomUserProvider.getInstance());
        AVOSCloud.setDebugLogEnabled(true);
        LCChatKit.getInstance().init(getApplication(), "YOUR_LEANCLOUD_APP_ID",
                "YOUR_LEANCLOUD_APP_KEY");

        // Push messages without their own target open MainActivity, and they go to the "default"
        // notification channel set below.
        PushService.setDefaultPushCallback(getApplication(), MainActivity.class);
        PushService.setAutoWakeUp(true);
        PushService.setDefaultChannelId(getApplication(), "default");

        AVIMClient.setUnreadNotificationEnabled(true);
    }

    @Override
    public void onBaseContextAttached(Context base)
    {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Beta.installTinker, so classes outside the primary dex file
        // can be loaded during the Tinker setup.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    /**
     * This delegate is not itself an Application, so callers register lifecycle callbacks here and
     * they are passed on to the wrapped Application.
     */
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks)
    {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
