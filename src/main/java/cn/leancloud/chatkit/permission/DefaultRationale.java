/*
 * Shows a dialog that cannot be cancelled and lists the readable names of the denied permissions.
 * 继续 calls execute, which asks the system. 取消 calls cancel, which reports the current result
 * without asking.
 */
package cn.leancloud.chatkit.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * 再次申请被拒绝过的权限前，先向用户说明
 */
public class DefaultRationale {

    public void showRationale(Context context, List<String> permissions, final AndPermission request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancel disabled, only the two buttons close the dialog, so the request always goes
        // on through execute or cancel and its callback still fires.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("需要以下权限才能继续：\n" + AndPermission.getPermissionNames(permissions));
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.execute();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.show();
    }
}
