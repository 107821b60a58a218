// Stand-in for LeanCloud's com.avos.avoscloud.AVQuery: filters, sorts and pages the rows of one class
// of the local store (LocalStore); include resolves pointers.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conditions are tested in memory against every row of the class while the store's lock is held,
 * unlike LeanCloud, whose AVQuery sends them to its cloud service to run.
 */
public class AVQuery<T extends AVObject> {

    /** Rows are returned 100 at a time when no limit is set, as the service does. */
    static final int DEFAULT_LIMIT = 100;

    interface Condition {
        boolean test(Map<String, Object> row);
    }

    final String className;
    private final List<Condition> conditions = new ArrayList<>();
    private List<AVQuery<T>> or;
    private String orderKey;
    private boolean descending;
    private int limit = -1;
    private int skip;
    private final Set<String> includes = new LinkedHashSet<>();
    private Collection<String> selectedKeys;

    public AVQuery(String className) {
        this.className = className;
    }

    /** A query matching the rows that match any of the queries (all of one class); none match an empty list. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.isEmpty() ? null : queries.get(0).className);
        q.or = new ArrayList<>(queries);
        return q;
    }

    static Object value(Map<String, Object> row, String key) {
        return LocalStore.decode(row.get(key));
    }

    private static boolean equal(Object stored, Object value) {
        if (stored instanceof List && !(value instanceof List)) {
            for (Object e : (List<?>) stored) {
                if (LocalStore.same(e, value)) return true;
            }
            return false;
        }
        return LocalStore.same(stored, value);
    }

    private AVQuery<T> where(Condition c) {
        conditions.add(c);
        return this;
    }

    public AVQuery<T> whereEqualTo(final String key, final Object value) {
        return where(row -> equal(value(row, key), value));
    }

    public AVQuery<T> whereNotEqualTo(final String key, final Object value) {
        return where(row -> !equal(value(row, key), value));
    }

    private AVQuery<T> whereCompare(final String key, final Object value, final int lo, final int hi) {
        return where(row -> {
            Integer c = LocalStore.compare(value(row, key), value);
            return c != null && Integer.signum(c) >= lo && Integer.signum(c) <= hi;
        });
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return whereCompare(key, value, -1, -1);
    }

    public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        return whereCompare(key, value, -1, 0);
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return whereCompare(key, value, 1, 1);
    }

    public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
        return whereCompare(key, value, 0, 1);
    }

    /** The pointer under key points to an object that the other query matches. */
    public AVQuery<T> whereMatchesQuery(final String key, final AVQuery<?> query) {
        return where(row -> {
            Object v = value(row, key);
            if (!(v instanceof AVObject) || !query.className.equals(((AVObject) v).className)) return false;
            Map<String, Object> target = LocalStore.get().row(query.className, ((AVObject) v).objectId);
            return target != null && query.matches(target);
        });
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> selectKeys(Collection<String> keys) {
        selectedKeys = new ArrayList<>(keys);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    boolean matches(Map<String, Object> row) {
        for (Condition c : conditions) {
            if (!c.test(row)) return false;
        }
        if (or == null) return true;
        for (AVQuery<T> q : or) {
            if (q.matches(row)) return true;
        }
        return false;
    }

    private List<Map<String, Object>> rows(LocalStore store) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (className == null) return rows;
        for (Map<String, Object> row : store.table(className).values()) {
            if (matches(row)) rows.add(row);
        }
        return rows;
    }

    public List<T> find() throws AVException {
        LocalStore store = LocalStore.get();
        synchronized (store) {
            List<Map<String, Object>> rows = rows(store);
            List<String> classes = Collections.nCopies(rows.size(), className);
            return (List<T>) results(store, classes, rows, orderKey, descending, skip, limit, selectedKeys, includes);
        }
    }

    /** Orders, pages and builds the objects of matched rows (classes.get(i) is the class of rows.get(i)). */
    static List<AVObject> results(LocalStore store, List<String> classes, List<Map<String, Object>> rows, final String orderKey,
                                  final boolean descending, int skip, int limit, Collection<String> select, Collection<String> includes) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) order.add(i);
        if (orderKey != null) {
            final List<Map<String, Object>> r = rows;
            Comparator<Integer> byKey = (a, b) -> {
                Object x = value(r.get(a), orderKey), y = value(r.get(b), orderKey);
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                Integer c = LocalStore.compare(x, y);
                return c == null ? 0 : c;
            };
            Collections.sort(order, descending ? byKey.reversed() : byKey);
        }
        // A negative limit means 100 and there is no upper bound, unlike the LeanCloud service,
        // which returns at most 1000 rows per query.
        int max = limit < 0 ? DEFAULT_LIMIT : limit;
        List<AVObject> out = new ArrayList<>();
        for (int i = Math.max(skip, 0); i < order.size() && out.size() < max; i++) {
            int k = order.get(i);
            AVObject o = AVObject.fromRow(classes.get(k), rows.get(k));
            if (select != null) {
                Set<String> keep = new LinkedHashSet<>();
                for (String s : select) keep.add(s.split("\\.")[0]);
                o.data.keySet().retainAll(keep);
            }
            store.include(o, includes);
            out.add(o);
        }
        return out;
    }

    public void findInBackground(final FindCallback<T> callback) {
        LocalStore.background(() -> {
            List<T> list = null;
            AVException error = null;
            try {
                list = find();
            } catch (AVException e) {
                error = e;
            }
            final List<T> l = list;
            final AVException e = error;
            LocalStore.post(() -> callback.done(l, e));
        });
    }

    public int count() throws AVException {
        LocalStore store = LocalStore.get();
        synchronized (store) {
            return rows(store).size();
        }
    }

    public void countInBackground(final CountCallback callback) {
        LocalStore.background(() -> {
            int n = 0;
            AVException error = null;
            try {
                n = count();
            } catch (AVException e) {
                error = e;
            }
            final int c = n;
            final AVException e = error;
            LocalStore.post(() -> callback.done(c, e));
        });
    }
}
