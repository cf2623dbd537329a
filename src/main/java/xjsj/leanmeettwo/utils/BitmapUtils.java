/*
 * Loads bitmaps from assets and scales them by an integer factor.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    // 按倍数缩放
    public static Bitmap scaleBitmap(Bitmap bitmap, int scale) {
        if (bitmap == null) return null;
        // Both sides are multiplied with filtering on, so scale 2 turns 100x50 into 200x100.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, true);
    }

    // 读取assets下的图片
    public static Bitmap getBitmapFromAssetsPaths(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            // decodeStream yields null for undecodable data, the same as an open failure.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
