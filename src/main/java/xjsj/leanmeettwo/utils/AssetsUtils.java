package xjsj.leanmeettwo.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetsUtils {

    // 列出assets下某目录中的文件(子目录)名
    public static List<String> getfilesFromAssets(Context context, String dir) {
        try {
            return new ArrayList<>(Arrays.asList(context.getAssets().list(dir)));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
