/*
 * Shows a dialog that lists the missing permissions and offers to open this app's system details
 * screen, where the user can grant them. The dialog cannot be cancelled. 取消 only closes it.
 */
package cn.leancloud.chatkit.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * 权限被永久拒绝时，引导用户去应用设置里打开
 */
public class PermissionSetting {
    private Activity activity;

    public PermissionSetting(Activity activity) {
        this.activity = activity;
    }

    public void showSetting(List<String> permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("没有以下权限无法继续，请在设置中打开：\n" + AndPermission.getPermissionNames(permissions));
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI "package:" plus this app's package name makes the details screen open
                // for this app rather than a general list.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        // A null listener just dismisses the dialog; nothing here re-checks the permissions
        // afterwards.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
