/*
 * Abstract base that lets permission code get a context and start activities without knowing the
 * host. Subclasses supply the context and the two start methods, and isShowRationalePermission
 * uses the context to ask the package manager about a permission by reflection.
 */
package cn.leancloud.chatkit.permission.source;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    /**
     * 判断权限是否已经被拒绝勾选了
     */
    public final boolean isShowRationalePermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        PackageManager packageManager = getContext().getPackageManager();
        Class<? extends PackageManager> clazz = packageManager.getClass();
        try {
            // The method is looked up by name on the runtime package manager class. If it is
            // missing or the call throws, the exception is swallowed and false is returned.
            Method method = clazz.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return (boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {

        }
        return false;
    }
}
