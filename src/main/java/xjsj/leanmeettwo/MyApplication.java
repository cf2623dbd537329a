/*
 * Declares the app's Application as a Tinker shell that enables every patch type and hands all
 * startup work to ApplicationLike through the stock TinkerLoader.
 */
package xjsj.leanmeettwo;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MyApplication extends TinkerApplication
{
    public MyApplication()
    {
        super(ShareConstants.TINKER_ENABLE_ALL, "xjsj.leanmeettwo.ApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
