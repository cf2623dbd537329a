/*
 * Callback that receives the list of permissions a request finished with.
 */
package cn.leancloud.chatkit.permission;

import java.util.List;

/**
 * 权限申请的结果回调
 */
public interface Action {
    void onAction(List<String> permissions);
}
