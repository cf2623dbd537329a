/*
 * Formats the current time and turns gallery Uris into file paths through the media content
 * provider.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    // "yyyy-MM-dd HH:mm:ss", 日期与时间以空格分开
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // 相册返回的Uri转成图片文件路径
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries its path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 形如 image:1234
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // The query is re-targeted at the external images table and filtered by _ID.
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // split[1] is the part after the colon, so a document id without one would throw.
            selectionArgs = new String[]{split[1]};
        }
        String path = null;
        // Other content Uris are queried directly for their DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        // The result is null when the query returns no cursor or no rows.
        return path;
    }
}
