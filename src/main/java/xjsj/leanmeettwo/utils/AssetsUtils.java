/*
 * Lists the entry names under an assets directory, reduced to their top-level names without
 * duplicates; an IOException yields an empty list.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtils {

    // 列出assets下某目录中的文件(子目录)名
    public static List<String> getfilesFromAssets(Context context, String dir) {
        try {
            // 有的AssetManager列出的是子目录中的文件(如 10_ZhengXiaoMei/happy.png), 只取第一个'/'之前的部分
            List<String> names = new ArrayList<>();
            for (String name : context.getAssets().list(dir)) {
                String first = name.split("/")[0];
                // contains keeps the first-seen order and drops repeats, so a/x.png and a/y.png
                // give just a.
                if (!names.contains(first)) {
                    names.add(first);
                }
            }
            return names;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
