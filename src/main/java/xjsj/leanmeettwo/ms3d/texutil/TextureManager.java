/*
 * Caches GL texture ids by file name. The first request for a name reads the image from
 * assets/obj/ and uploads it with linear filtering. Later requests reuse the id. A failed load is
 * cached as 0 and never retried. All calls must run on the GL thread.
 */
package xjsj.leanmeettwo.ms3d.texutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

/**
 * MS3D 材质纹理管理: 按文件名从 assets 的 obj/ 目录加载纹理(在 GL 线程调用), 同名只加载一次
 */
public class TextureManager {
    private Resources res;
    private HashMap<String, Integer> texIds = new HashMap<>();

    public TextureManager(Resources res) {
        this.res = res;
    }

    /** @param name 材质中的纹理路径, 只取文件名; 加载失败返回 0 */
    public int getTextureIdByName(String name) {
        // Both slash kinds are stripped: "tex\stone.png" and "a/b/stone.png" both give
        // "stone.png"; with no separator the maximum is -1 and the whole name is kept.
        String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        Integer id = texIds.get(fileName);
        if (id != null) {
            return id;
        }
        int textureId = 0;
        try {
            InputStream in = res.getAssets().open("obj/" + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The stream is closed once decoded; the GL upload below needs only the bitmap.
            in.close();
            int[] textures = new int[1];
            GLES30.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has already copied the pixels to GL, so the bitmap's memory can be
            // released.
            bitmap.recycle();
        } catch (Exception e) {
            Log.e("ms3d_texture", "load texture " + fileName + " failed", e);
            // A texture generated before the failure is deleted, so no id points at an incomplete
            // texture.
            if (textureId != 0) {
                GLES30.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }
        }
        // Failures are stored as 0 too, so a missing file is looked up only once.
        texIds.put(fileName, textureId);
        return textureId;
    }
}
