/*
 * Builds a list of roles from the subfolders of the people_system assets folder and caches it.
 * Roles are then looked up by numeric id to get a name or one of three mood images. Both lookups
 * go through getRoleList, so the first call scans the folder and later calls reuse the cached
 * static list.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.bean.RoleBean;

public class RoleUtils {

    RoleUtils instance;

    static AssetManager assetManager;

    static List<RoleBean> roleBeanList = new ArrayList<>();

    // 按assets下people_system的子目录名（id_名字）生成角色列表
    public static List<RoleBean> getRoleList(Context context) {
        // The scan runs only while the list is empty; if the folder yields nothing, every call
        // scans again.
        if (roleBeanList.size() == 0) {
            assetManager = context.getResources().getAssets();
            List<String> atlas = AssetsUtils.getfilesFromAssets(context, "people_system");
            for (String files : atlas) {
                // A folder "7_abc" gives id 7, name "abc" and images under people_system/7_abc/. A
                // folder name without "_" throws ArrayIndexOutOfBoundsException, a non-numeric
                // prefix throws NumberFormatException, and any text after a second "_" is dropped.
                String[] arr = files.split("_");
                RoleBean bean = new RoleBean(Integer.parseInt(arr[0]), arr[1], "people_system/" + files + "/" + "normal.png", "people_system/" + files + "/" + "happy.png", "people_system/" + files + "/" + "sad.png");

                roleBeanList.add(bean);
            }
        }
        return roleBeanList;
    }

    public static String getNameById(Context context, int id) {
        List<RoleBean> beanList = getRoleList(context);
        for (RoleBean bean: beanList) {
            if (bean.id == id) {
                return bean.name;
            }
        }
        // An unknown id gives an empty string rather than null.
        return "";
    }

    public static Bitmap getBitmapByRoleId(Context context, int role_id, String status) {
        List<RoleBean> beanList = getRoleList(context);
        for (RoleBean bean: beanList) {
            if (bean.id == role_id) {
                // A null or empty status falls back to the normal image.
                if (status == null || status.isEmpty())
                    status = "normal";
                switch (status) {
                    case "normal":
                        return BitmapUtils.getBitmapFromAssetsPaths(context, bean.normalImgPath);
                    case "happy":
                        return BitmapUtils.getBitmapFromAssetsPaths(context, bean.happyImgPath);
                    case "sad":
                        return BitmapUtils.getBitmapFromAssetsPaths(context, bean.sadImgPath);

                }
                // Reached when the status is none of the three. The first role with a matching id
                // ends the search, and the method then returns null.
                break;
            }
        }
        return null;
    }

}
