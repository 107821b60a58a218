// Stand-in for LeanCloud's com.avos.avoscloud.AVObject: a row of a class in the local store (LocalStore).
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every save, delete and fetch works on the on-device JSON store through LocalStore, background
 * calls run one at a time on its single thread, and callbacks are posted to the main thread,
 * unlike LeanCloud, whose AVObject sends these calls to its cloud service.
 */
public class AVObject implements Parcelable {

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    boolean fetchWhenSave;
    final Map<String, Object> data = new LinkedHashMap<>();
    /** Keys set by put since the last save. */
    final Set<String> dirty = new LinkedHashSet<>();
    /** Pending increments, applied against the stored value on save. */
    final Map<String, Number> increments = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    static AVObject newInstance(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = newInstance(className);
        o.objectId = objectId;
        return o;
    }

    static AVObject fromRow(String className, Map<String, Object> row) {
        AVObject o = newInstance(className);
        o.objectId = (String) row.get("objectId");
        o.load(row);
        return o;
    }

    /** Replaces the data with a stored row (or an encoded object). */
    void load(Map<String, Object> row) {
        data.clear();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String k = e.getKey();
            if (k.equals("createdAt")) {
                createdAt = (Date) LocalStore.decode(e.getValue());
            } else if (k.equals("updatedAt")) {
                updatedAt = (Date) LocalStore.decode(e.getValue());
            } else if (!k.equals("objectId") && !k.equals("__type") && !k.equals("className")) {
                data.put(k, LocalStore.decode(e.getValue()));
            }
        }
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        Object old = data.get(key);
        data.put(key, LocalStore.add(old instanceof Number ? (Number) old : 0, amount));
        if (!dirty.contains(key)) {
            Number pending = increments.get(key);
            increments.put(key, pending == null ? amount : LocalStore.add(pending, amount));
        }
    }

    Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public Number getNumber(String key) {
        Object v = data.get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public List getList(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List) v : null;
    }

    public AVObject getAVObject(String key) {
        Object v = data.get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    public AVUser getAVUser(String key) {
        Object v = data.get(key);
        return v instanceof AVUser ? (AVUser) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = data.get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public JSONObject getJSONObject(String key) {
        Object v = data.get(key);
        try {
            if (v instanceof JSONObject) return (JSONObject) v;
            if (v instanceof Map) return (JSONObject) LocalStore.json(LocalStore.encode(v, true, null));
            if (v instanceof String) return new JSONObject((String) v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---- saving, deleting, fetching ----

    public void save() throws AVException {
        LocalStore.get().save(Collections.singletonList(this));
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        saveAllInBackground(Collections.singletonList(this), callback);
    }

    public static void saveAll(List<? extends AVObject> objects) throws AVException {
        LocalStore.get().save(objects);
    }

    public static void saveAllInBackground(final List<? extends AVObject> objects, final SaveCallback callback) {
        final List<AVObject> copy = new ArrayList<>(objects);
        LocalStore.background(() -> {
            AVException error = null;
            try {
                saveAll(copy);
            } catch (AVException e) {
                error = e;
            }
            final AVException e = error;
            if (callback != null) LocalStore.post(() -> callback.done(e));
        });
    }

    public static void deleteAll(Collection<? extends AVObject> objects) throws AVException {
        LocalStore.get().delete(objects);
    }

    public void deleteInBackground(final DeleteCallback callback) {
        LocalStore.background(() -> {
            AVException error = null;
            try {
                deleteAll(Collections.singletonList(this));
            } catch (AVException e) {
                error = e;
            }
            final AVException e = error;
            if (callback != null) LocalStore.post(() -> callback.done(e));
        });
    }

    public void fetchInBackground(GetCallback<AVObject> callback) {
        fetchInBackground(null, callback);
    }

    /** Reloads the stored values; includeKeys is a comma-separated list of pointer keys to resolve. */
    public void fetchInBackground(final String includeKeys, final GetCallback<AVObject> callback) {
        LocalStore.background(() -> {
            AVException error = null;
            LocalStore store = LocalStore.get();
            synchronized (store) {
                Map<String, Object> row = store.row(className, objectId);
                if (row == null) {
                    error = new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object " + className + " " + objectId);
                } else {
                    load(row);
                    dirty.clear();
                    increments.clear();
                    if (includeKeys != null) store.include(this, Arrays.asList(includeKeys.split(",")));
                }
            }
            final AVException e = error;
            if (callback != null) LocalStore.post(() -> callback.done(e == null ? this : null, e));
        });
    }

    // ---- text and parcel forms: the object with its data as JSON ----

    @Override
    public String toString() {
        try {
            return LocalStore.json(LocalStore.encode(this, true, null)).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    static AVObject fromParcel(Parcel in) {
        try {
            Object v = LocalStore.decode(LocalStore.plain(new JSONObject(in.readString())));
            if (v instanceof AVObject) return (AVObject) v;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
