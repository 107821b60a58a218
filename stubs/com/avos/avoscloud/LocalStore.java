// Stand-in for the LeanCloud backend behind com.avos.avoscloud: one JSON store in the app's files dir
// (classes of rows, the current user, saved files), the background thread and the main-thread posting.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.quavatra.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds every class in memory and rewrites the whole store.json after a save, a delete that
 * removes a row, or a change of current user, by writing a temp file and renaming it over the old
 * one, unlike the LeanCloud service, which keeps the data on its servers.
 */
public final class LocalStore {

    private static LocalStore instance;
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "avoscloud-store");
        t.setDaemon(true);
        return t;
    });

    final File dir;
    /** className -> objectId -> row (plain JSON values, see encode). */
    private final Map<String, Map<String, Map<String, Object>>> classes = new LinkedHashMap<>();
    private String currentUserId;
    private AVUser currentUser;
    private boolean changed;

    private LocalStore(File dir) {
        this.dir = dir;
        File file = dir == null ? null : new File(dir, "store.json");
        if (file != null && file.isFile()) {
            try {
                JSONObject root = new JSONObject(new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
                JSONObject cls = root.optJSONObject("classes");
                if (cls != null) {
                    for (Iterator<String> it = cls.keys(); it.hasNext(); ) {
                        String name = it.next();
                        Map<String, Map<String, Object>> rows = table(name);
                        JSONObject rs = cls.getJSONObject(name);
                        for (Iterator<String> ids = rs.keys(); ids.hasNext(); ) {
                            String id = ids.next();
                            rows.put(id, (Map<String, Object>) plain(rs.get(id)));
                        }
                    }
                }
                currentUserId = root.optString("currentUser", null);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The store of the running app (reloaded when the app's files dir changes). */
    static synchronized LocalStore get() {
        File dir = BaseApplication.instance == null ? null : new File(BaseApplication.instance.getFilesDir(), "avoscloud");
        if (instance == null || (dir == null ? instance.dir != null : !dir.equals(instance.dir))) {
            instance = new LocalStore(dir);
        }
        return instance;
    }

    public static void background(Runnable r) {
        BACKGROUND.execute(r);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> t = classes.get(className);
        if (t == null) {
            t = new LinkedHashMap<>();
            classes.put(className, t);
        }
        return t;
    }

    Collection<String> classNames() {
        return new ArrayList<>(classes.keySet());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---- objects ----

    synchronized void save(Collection<? extends AVObject> objects) throws AVException {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            for (AVObject o : objects) {
                saveOne(o, seen);
            }
        } finally {
            flush();
        }
    }

    private void saveOne(AVObject o, Set<Object> seen) throws AVException {
        if (!seen.add(o)) {
            return;
        }
        for (String key : o.dirty) {
            saveChildren(o.data.get(key), seen);
        }
        Map<String, Map<String, Object>> rows = table(o.className);
        Map<String, Object> row;
        if (o.objectId == null) {
            row = new LinkedHashMap<>();
        } else {
            Map<String, Object> stored = rows.get(o.objectId);
            if (stored == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object " + o.className + " " + o.objectId);
            }
            row = new LinkedHashMap<>(stored);
        }
        for (String key : o.dirty) {
            row.put(key, encode(o.data.get(key), false, null));
        }
        for (Map.Entry<String, Number> inc : o.increments.entrySet()) {
            Object old = row.get(inc.getKey());
            row.put(inc.getKey(), add(old instanceof Number ? (Number) old : 0, inc.getValue()));
        }
        if ("_User".equals(o.className) && o.dirty.contains("mobilePhoneNumber")) {
            Object phone = row.get("mobilePhoneNumber");
            if (phone instanceof String && !((String) phone).isEmpty()) {
                for (Map<String, Object> other : rows.values()) {
                    if (phone.equals(other.get("mobilePhoneNumber")) && !other.get("objectId").equals(o.objectId)) {
                        throw new AVException(AVException.USER_MOBILEPHONE_NUMBER_TAKEN, "Mobile phone number has already been taken.");
                    }
                }
            }
        }
        Object now = encode(new Date(), false, null);
        if (o.objectId == null) {
            o.objectId = newId();
            row.put("objectId", o.objectId);
            row.put("createdAt", now);
            if ("CommerceOrderedModel".equals(o.className)) {
                // the backend numbers the shop's orders as they are made: 1, 2, 3 ...
                int last = 0;
                for (Map<String, Object> other : rows.values()) {
                    Object n = other.get("identification");
                    last = n instanceof Number ? Math.max(last, ((Number) n).intValue()) : last;
                }
                row.put("identification", last + 1);
            }
        }
        row.put("updatedAt", now);
        rows.put(o.objectId, row);
        changed = true;
        o.dirty.clear();
        o.increments.clear();
        o.createdAt = (Date) decode(row.get("createdAt"));
        o.updatedAt = (Date) decode(now);
        if (o.fetchWhenSave) {
            o.load(row);
        }
    }

    private void saveChildren(Object v, Set<Object> seen) throws AVException {
        if (v instanceof AVObject) {
            AVObject c = (AVObject) v;
            if (c.objectId == null || !c.dirty.isEmpty() || !c.increments.isEmpty()) {
                saveOne(c, seen);
            }
        } else if (v instanceof AVFile) {
            ((AVFile) v).save();
        } else if (v instanceof Collection) {
            for (Object e : (Collection<?>) v) saveChildren(e, seen);
        } else if (v instanceof Map) {
            for (Object e : ((Map<?, ?>) v).values()) saveChildren(e, seen);
        }
    }

    static Number add(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            long r = a.longValue() + b.longValue();
            return r == (int) r ? (Number) (int) r : (Number) r;
        }
        return a.doubleValue() + b.doubleValue();
    }

    static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    synchronized void delete(Collection<? extends AVObject> objects) throws AVException {
        try {
            for (AVObject o : objects) {
                if (o.objectId != null && table(o.className).remove(o.objectId) != null) {
                    changed = true;
                }
            }
        } finally {
            flush();
        }
    }

    synchronized Map<String, Object> row(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    /** Replaces each pointer on the include paths ("a" or "a.b") with the stored object. */
    synchronized void include(AVObject o, Collection<String> paths) {
        for (String path : paths) {
            resolve(o, path.split("\\."), 0);
        }
    }

    private void resolve(Object v, String[] path, int i) {
        if (v instanceof Collection) {
            for (Object e : (Collection<?>) v) resolve(e, path, i);
            return;
        }
        if (!(v instanceof AVObject)) {
            return;
        }
        AVObject o = (AVObject) v;
        if (i > 0 && o.createdAt == null) {
            Map<String, Object> row = row(o.className, o.objectId);
            if (row != null) {
                o.load(row);
            }
        }
        if (i < path.length) {
            resolve(o.data.get(path[i]), path, i + 1);
        }
    }

    /**
     * Keyword search over the stored objects of all classes: every word of the keyword occurs
     * (case-insensitive) in some string field of the object.
     */
    public static <T extends AVObject> List<T> search(String keyword, String orderKey, boolean descending, int skip, int limit,
                                                      Collection<String> includes) {
        String[] words = keyword == null ? new String[0] : keyword.trim().toLowerCase().split("\\s+");
        LocalStore store = get();
        synchronized (store) {
            List<String> found = new ArrayList<>();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String cls : store.classNames()) {
                for (Map<String, Object> row : store.table(cls).values()) {
                    if (containsAll(row, words)) {
                        found.add(cls);
                        rows.add(row);
                    }
                }
            }
            return (List<T>) AVQuery.results(store, found, rows, orderKey, descending, skip, limit, null, includes);
        }
    }

    private static boolean containsAll(Map<String, Object> row, String[] words) {
        if (words.length == 0 || words[0].isEmpty()) {
            return false;
        }
        for (String w : words) {
            boolean hit = false;
            for (Object v : row.values()) {
                if (v instanceof String && ((String) v).toLowerCase().contains(w)) {
                    hit = true;
                    break;
                }
            }
            if (!hit) return false;
        }
        return true;
    }

    // ---- current user ----

    synchronized AVUser currentUser() {
        if (currentUser == null && currentUserId != null) {
            Map<String, Object> row = row("_User", currentUserId);
            if (row != null) {
                currentUser = (AVUser) AVObject.fromRow("_User", row);
            }
        }
        return currentUser;
    }

    /** Makes a saved user the current user (kept across restarts); null logs out. */
    synchronized void setCurrentUser(AVUser user) throws AVException {
        currentUser = user;
        currentUserId = user == null ? null : user.objectId;
        changed = true;
        flush();
    }

    // ---- persistence ----

    private void flush() throws AVException {
        if (!changed || dir == null) {
            return;
        }
        changed = false;
        try {
            JSONObject cls = new JSONObject();
            for (Map.Entry<String, Map<String, Map<String, Object>>> t : classes.entrySet()) {
                cls.put(t.getKey(), json(t.getValue()));
            }
            JSONObject root = new JSONObject();
            root.put("classes", cls);
            root.put("currentUser", currentUserId == null ? JSONObject.NULL : currentUserId);
            dir.mkdirs();
            File tmp = new File(dir, "store.json.tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(new File(dir, "store.json"))) {
                throw new IOException("cannot write " + dir);
            }
        } catch (IOException | JSONException e) {
            throw new AVException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- value encoding: Java values <-> plain JSON values ----

    /**
     * Dates, pointers, files become typed maps {"__type": "Date"|"Pointer"|"Object"|"File", ...};
     * full=true writes objects with their data (parcels, toString), otherwise as pointers.
     */
    static Object encode(Object v, boolean full, Set<Object> seen) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (v instanceof Date) {
            // Dates are kept as epoch milliseconds under "time", unlike the LeanCloud REST format,
            // which writes an ISO 8601 string under "iso".
            m.put("__type", "Date");
            m.put("time", ((Date) v).getTime());
        } else if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (full && seen == null) {
                seen = Collections.newSetFromMap(new IdentityHashMap<>());
            }
            boolean asObject = full && seen.add(o) && (o.createdAt != null || !o.data.isEmpty());
            m.put("__type", asObject ? "Object" : "Pointer");
            m.put("className", o.className);
            m.put("objectId", o.objectId);
            if (asObject) {
                m.put("createdAt", encode(o.createdAt, false, null));
                m.put("updatedAt", encode(o.updatedAt, false, null));
                for (Map.Entry<String, Object> e : o.data.entrySet()) {
                    m.put(e.getKey(), encode(e.getValue(), true, seen));
                }
            }
        } else if (v instanceof AVFile) {
            m.put("__type", "File");
            m.put("name", ((AVFile) v).name);
            m.put("url", ((AVFile) v).url);
        } else if (v instanceof JSONObject || v instanceof JSONArray) {
            return encode(plain(v), full, seen);
        } else if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), encode(e.getValue(), full, seen));
            }
        } else if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object e : (Collection<?>) v) l.add(encode(e, full, seen));
            return l;
        } else {
            return v.toString();
        }
        return m;
    }

    static Object decode(Object v) {
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) v) l.add(decode(e));
            return l;
        }
        if (!(v instanceof Map)) {
            return v;
        }
        Map<?, ?> m = (Map<?, ?>) v;
        Object type = m.get("__type");
        if ("Date".equals(type)) {
            return new Date(((Number) m.get("time")).longValue());
        } else if ("Pointer".equals(type)) {
            return AVObject.createWithoutData((String) m.get("className"), (String) m.get("objectId"));
        } else if ("Object".equals(type)) {
            return AVObject.fromRow((String) m.get("className"), (Map<String, Object>) m);
        } else if ("File".equals(type)) {
            return new AVFile((String) m.get("name"), (String) m.get("url"), null);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) r.put((String) e.getKey(), decode(e.getValue()));
        return r;
    }

    /** org.json value -> plain Map/List/String/Number/Boolean/null. */
    static Object plain(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, plain(o.opt(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(plain(a.opt(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** plain value -> org.json value. */
    static Object json(Object v) throws JSONException {
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.put(String.valueOf(e.getKey()), json(e.getValue()));
            }
            return o;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object e : (Collection<?>) v) a.put(json(e));
            return a;
        }
        return v == null ? JSONObject.NULL : v;
    }

    // ---- comparison used by queries ----

    /** Equality of query values: objects by objectId, numbers by value. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof AVObject || b instanceof AVObject) {
            return a instanceof AVObject && b instanceof AVObject
                    && String.valueOf(((AVObject) a).objectId).equals(((AVObject) b).objectId);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : a.equals(b);
    }

    /** Order of two values of one kind (number, date, string, boolean), null when not comparable. */
    static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            return isIntegral(x) && isIntegral(y) ? Long.compare(x.longValue(), y.longValue())
                    : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean && b instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return null;
    }
}
