// Stand-in for LeanCloud's server (not reachable here): the in-process store behind the SDK stand-in.
// Rows are maps of fields plus objectId/createdAt/updatedAt, per class; files keep their bytes under the app's files dir.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.AVIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AVServer {
    /**
     * Tables live only in this process's memory, so a new run starts again from the seeded rows,
     * unlike the real server, whose data persists; files written under avfiles stay on disk but
     * lose their rows.
     */
    private static final Map<String, Map<String, Map<String, Object>>> TABLES = new HashMap<>();
    static final Map<String, String> SMS_CODES = new HashMap<>();
    public static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    static Context sContext;
    static AVUser sCurrentUser;
    private static int sNextId;

    private AVServer() {
    }

    /** A new Application is a new run: the store is emptied and seeded again. The same one re-reads the current user. */
    static synchronized void start(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCurrentUser = null;
        if (app == sContext) {
            return;
        }
        sContext = app;
        CLIENTS.clear();
        TABLES.clear();
        SMS_CODES.clear();
        AVSeed.fill();
    }

    public static synchronized Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> t = TABLES.get(className);
        if (t == null) {
            t = new LinkedHashMap<>();
            TABLES.put(className, t);
        }
        return t;
    }

    public static synchronized String newId() {
        sNextId++;
        return String.format("5c%022x", System.currentTimeMillis() * 1000 + sNextId);
    }

    static synchronized Map<String, Object> find(String className, String key, Object value) {
        for (Map<String, Object> row : table(className).values()) {
            if (same(row.get(key), value)) {
                return row;
            }
        }
        return null;
    }

    /** Equality as the server's query sees it: numbers by value, pointers by id, an array field matches one of its items. */
    public static boolean same(Object field, Object value) {
        if (field instanceof List && !(value instanceof List)) {
            for (Object item : (List) field) {
                if (same(item, value)) {
                    return true;
                }
            }
            return false;
        }
        if (field instanceof Number && value instanceof Number) {
            return ((Number) field).doubleValue() == ((Number) value).doubleValue();
        }
        if (field instanceof AVObject && value instanceof AVObject) {
            return same(((AVObject) field).getObjectId(), ((AVObject) value).getObjectId());
        }
        return field == null ? value == null : field.equals(value);
    }

    static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Object e : ((Map) value).entrySet()) {
                map.put(((Map.Entry) e).getKey(), copy(((Map.Entry) e).getValue()));
            }
            return map;
        }
        return value;
    }

    /** Writes the changed fields of an object (all of them for a new one); unsaved files in it are saved first. */
    static synchronized AVException save(AVObject o) {
        Map<String, Map<String, Object>> t = table(o.className);
        Map<String, Object> row = o.objectId == null ? null : t.get(o.objectId);
        if (o.objectId != null && row == null) {
            return new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.");
        }
        if ("_User".equals(o.className) && o.dirty.contains("username")) {
            Map<String, Object> other = find("_User", "username", o.data.get("username"));
            if (other != null && other != row) {
                return new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            }
        }
        Date now = new Date();
        if (row == null) {
            row = new HashMap<>();
            o.objectId = newId();
            o.createdAt = now;
            row.put("objectId", o.objectId);
            row.put("createdAt", now);
            t.put(o.objectId, row);
        }
        for (String key : o.dirty) {
            Object value = o.data.get(key);
            if (o.increments.containsKey(key) && row.get(key) instanceof Number) {
                value = ((Number) row.get(key)).intValue() + o.increments.get(key);
                o.data.put(key, value);
            }
            if (value instanceof AVFile && ((AVFile) value).objectId == null) {
                saveFile((AVFile) value);
            }
            if (o.data.containsKey(key)) {
                row.put(key, copy(value));
            } else {
                row.remove(key);
            }
        }
        o.dirty.clear();
        o.increments.clear();
        o.updatedAt = now;
        row.put("updatedAt", now);
        return null;
    }

    static synchronized void saveFile(AVFile file) {
        String id = newId();
        File dir = new File(sContext.getFilesDir(), "avfiles");
        File f = new File(dir, id);
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(file.data);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        file.objectId = id;
        file.url = "file://" + f.getAbsolutePath();
        Map<String, Object> row = new HashMap<>();
        row.put("objectId", id);
        row.put("name", file.name);
        row.put("url", file.url);
        row.put("createdAt", new Date());
        table("_File").put(id, row);
    }

    static SharedPreferences prefs() {
        return sContext.getSharedPreferences("avoscloud", Context.MODE_PRIVATE);
    }

    static synchronized void setCurrentUser(AVUser user) {
        sCurrentUser = user;
        if (user == null) {
            prefs().edit().remove("current_user").commit();
        } else {
            prefs().edit().putString("current_user", user.objectId).commit();
        }
    }

    /** Callbacks come later on the main looper, as the SDK's do. */
    public static <T> void answer(final AVCallback<T> callback, final T t, final AVException e) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.internalDone0(t, e);
            }
        });
    }
}
