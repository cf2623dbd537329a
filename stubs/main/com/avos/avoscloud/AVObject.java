// Stand-in for LeanCloud's AVObject (SDK not served here): a row of a class, saved to and read from the in-process AVServer.
package com.avos.avoscloud;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject {
    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<>();
    final Set<String> dirty = new HashSet<>();
    final Map<String, Integer> increments = new HashMap<>();

    public AVObject() {
        this("AVObject");
    }

    public AVObject(String theClassName) {
        className = theClassName;
    }

    /** A fetched object: a separate copy of the stored row (the password never leaves the server). */
    static AVObject fromRow(String className, Map<String, Object> row) {
        AVObject o = "_User".equals(className) ? new AVUser() : new AVObject(className);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            o.data.put(e.getKey(), AVServer.copy(e.getValue()));
        }
        o.objectId = (String) o.data.remove("objectId");
        o.createdAt = (Date) o.data.remove("createdAt");
        o.updatedAt = (Date) o.data.remove("updatedAt");
        o.data.remove("password");
        return o;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    /** Adds to a number field here and, when saved, to the stored value as the server then holds it. */
    public void increment(String key, Number amount) {
        int added = amount.intValue() + (increments.containsKey(key) ? increments.get(key) : 0);
        put(key, getInt(key) + amount.intValue());
        increments.put(key, added);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    public Number getNumber(String key) {
        return (Number) data.get(key);
    }

    public int getInt(String key) {
        Number n = getNumber(key);
        return n == null ? 0 : n.intValue();
    }

    public double getDouble(String key) {
        Number n = getNumber(key);
        return n == null ? 0 : n.doubleValue();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public List getList(String key) {
        return (List) data.get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) data.get(key);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        // The row is written before this method returns and only the callback is deferred, so a
        // query made right after already sees the change, whereas the library sends the save over
        // the network and the stored data changes later.
        AVServer.answer(callback, null, AVServer.save(this));
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(DeleteCallback callback) {
        synchronized (AVServer.class) {
            AVServer.table(className).remove(objectId);
        }
        AVServer.answer(callback, null, null);
    }

    public static void deleteAllInBackground(Collection<? extends AVObject> objects, DeleteCallback callback) {
        synchronized (AVServer.class) {
            for (AVObject o : objects) {
                AVServer.table(o.className).remove(o.objectId);
            }
        }
        AVServer.answer(callback, null, null);
    }
}
