/*
 * Builds a runtime permission request fluently; nothing happens until start. start checks which
 * permissions are still missing and dispatches at once when none are. If a rationale is set and
 * the system asks for one on any missing permission, the rationale dialog chooses between execute
 * and cancel. Otherwise execute adds a headless RequestFragment that asks the system and
 * dispatches when the result arrives. dispatchResult re-checks every permission on each call, so
 * the granted or denied callback follows the current grant state rather than the system's
 * grantResults.
 */
package cn.leancloud.chatkit.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：with(activity).permission(..).rationale(..).onGranted(..).onDenied(..).start()
 */
public class AndPermission {
    private static final int REQUEST_CODE = 0x1E0;
    private static final String FRAGMENT_TAG = "and_permission_request";

    private Activity activity;
    /**
     * With this empty default, calling start without permission() finds nothing missing and calls
     * the granted action with an empty list.
     */
    private String[] permissions = new String[0];
    private DefaultRationale rationale;
    private Action grantedAction;
    private Action deniedAction;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission rationale(DefaultRationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public AndPermission onGranted(Action action) {
        this.grantedAction = action;
        return this;
    }

    public AndPermission onDenied(Action action) {
        this.deniedAction = action;
        return this;
    }

    public void start() {
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            dispatchResult();
            return;
        }
        for (String permission : deniedList) {
            // The first permission that needs an explanation shows the dialog once, for the whole
            // denied list, and return stops the loop so a second dialog never opens.
            if (rationale != null && activity.shouldShowRequestPermissionRationale(permission)) {
                rationale.showRationale(activity, deniedList, this);
                return;
            }
        }
        execute();
    }

    /**
     * 被拒绝且勾选了"不再询问"
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向系统申请权限，结果由 RequestFragment 收到
     */
    void execute() {
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        // commitAllowingStateLoss lets the fragment be added even after the activity saved its
        // state, where a plain commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    void cancel() {
        dispatchResult();
    }

    private void dispatchResult() {
        // The missing list is recomputed here, so a cancel from the rationale dialog still reports
        // what the user has or lacks at that moment.
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            if (grantedAction != null) {
                grantedAction.onAction(Arrays.asList(permissions));
            }
        } else if (deniedAction != null) {
            deniedAction.onAction(deniedList);
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    /**
     * 权限的中文名，用于提示
     */
    static String getPermissionNames(List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            // For example, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE both map to 存储,
            // android.permission.CAMERA to 相机, and android.permission.RECORD_AUDIO falls back to
            // RECORD_AUDIO, the text after the last dot.
            String name = permission.contains("STORAGE") ? "存储" : permission.contains("CAMERA") ? "相机"
                    : permission.substring(permission.lastIndexOf('.') + 1);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // Duplicates are skipped above, so the two storage permissions plus camera give "[存储,
        // 相机]".
        return names.toString();
    }

    public static class RequestFragment extends Fragment {
        AndPermission request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the fragment manager recreates this fragment on its own, the request field is
            // not restored, so the fragment removes itself without asking for anything.
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before dispatching, whatever the request code, so each
            // request leaves no fragment behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null && requestCode == REQUEST_CODE) {
                request.dispatchResult();
            }
        }
    }
}
