// Stand-in for LeanCloud's AVFile (SDK not served here): saved files are rows of _File on the in-process AVServer,
// their bytes kept under the app's files dir, so the URL is a file:// one that Glide loads.
package com.avos.avoscloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class AVFile {
    String name;
    String url;
    String objectId;
    byte[] data;

    public AVFile(String theName, byte[] theData) {
        name = theName;
        data = theData;
    }

    public AVFile(String theName, String theUrl, Map<String, Object> metaData) {
        name = theName;
        url = theUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    /** No image service here: the thumbnail is the file itself. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        if (objectId == null) {
            AVServer.saveFile(this);
        }
        AVServer.answer(callback, null, null);
    }

    private byte[] read() {
        if (data == null && url != null && url.startsWith("file://")) {
            try {
                data = Files.readAllBytes(new File(url.substring("file://".length())).toPath());
            } catch (IOException e) {
                return null;
            }
        }
        return data;
    }

    public void getDataInBackground(GetDataCallback callback) {
        byte[] bytes = read();
        AVServer.answer(callback, bytes, bytes == null ? new AVException(AVException.OBJECT_NOT_FOUND, "File not found.") : null);
    }

    public void getDataInBackground(GetDataCallback callback, ProgressCallback progressCallback) {
        // Progress is reported once, as 100, before the data is read, not step by step while a
        // download runs as in the LeanCloud SDK.
        AVServer.answer(progressCallback, 100, null);
        getDataInBackground(callback);
    }

    public void deleteInBackground(DeleteCallback callback) {
        AVException e = null;
        synchronized (AVServer.class) {
            if (objectId == null || AVServer.table("_File").remove(objectId) == null) {
                e = new AVException(153, "Fail to delete file.");
            } else {
                new File(url.substring("file://".length())).delete();
            }
        }
        AVServer.answer(callback, null, e);
    }

    public static void withObjectIdInBackground(String objectId, GetFileCallback<AVFile> callback) {
        AVFile file = null;
        synchronized (AVServer.class) {
            Map<String, Object> row = AVServer.table("_File").get(objectId);
            if (row != null) {
                file = new AVFile((String) row.get("name"), (String) row.get("url"), null);
                file.objectId = objectId;
            }
        }
        AVServer.answer(callback, file, file == null ? new AVException(AVException.OBJECT_NOT_FOUND, "Could not find file.") : null);
    }
}
