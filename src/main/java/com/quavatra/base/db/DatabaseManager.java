package com.quavatra.base.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.quavatra.base.BaseApplication;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The ORMLite calls the app makes on its tables. Builders are returned raw so callers can type them
 * as they like. Write and read failures are printed and reported as false / 0 / null.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DatabaseManager {

    static Dao dao(Class clazz) {
        return DatabaseHelper.getHelper(BaseApplication.instance).getDao(clazz);
    }

    public static QueryBuilder getQueryBuilder(Class clazz) {
        return dao(clazz).queryBuilder();
    }

    // Other names the callers use for getQueryBuilder.
    public static QueryBuilder queryBuilder(Class clazz) { return getQueryBuilder(clazz); }

    public static QueryBuilder createQueryBuilder(Class clazz) { return getQueryBuilder(clazz); }

    public static DeleteBuilder getDeleteBuilder(Class clazz) {
        return dao(clazz).deleteBuilder();
    }

    // Other names the callers use for getDeleteBuilder.
    public static DeleteBuilder createDeleteBuilder(Class clazz) { return getDeleteBuilder(clazz); }

    public static DeleteBuilder deleteBuilder(Class clazz) { return getDeleteBuilder(clazz); }

    /** Adds the row; its generated _id is set on the model. */
    public static boolean insert(BaseOrmModel model) {
        try {
            return dao(model.getClass()).create(model) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Adds the row, or rewrites it when the model's _id is already stored. */
    public static boolean save(BaseOrmModel model) {
        try {
            dao(model.getClass()).createOrUpdate(model);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The model's own row (by its _id), else the row with the column values of keys, gets the
     * model's values; with neither, the model is added.
     */
    public static boolean saveOrUpdate(BaseOrmModel model, Map<String, Object> keys) {
        try {
            Dao dao = dao(model.getClass());
            if (model._id > 0 && dao.idExists(model._id)) {
                return dao.update(model) == 1;
            }
            BaseOrmModel stored = keys == null || keys.isEmpty() ? null : find(dao, keys);
            if (stored == null) {
                return dao.create(model) == 1;
            }
            model._id = stored._id;
            return dao.update(model) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first row whose columns equal the keys.
     */
    private static BaseOrmModel find(Dao dao, Map<String, Object> keys) throws SQLException {
        QueryBuilder builder = dao.queryBuilder();
        Where where = builder.where();
        boolean first = true;
        for (Map.Entry<String, Object> entry : keys.entrySet()) {
            if (!first) {
                where.and();
            }
            if (entry.getValue() == null) {
                where.isNull(entry.getKey());
            } else {
                where.eq(entry.getKey(), entry.getValue());
            }
            first = false;
        }
        return (BaseOrmModel) builder.queryForFirst();
    }

    public static void insertAll(List<? extends BaseOrmModel> models, Map<String, Object> keys) {
        for (BaseOrmModel model : models) {
            saveOrUpdate(model, keys);
        }
    }

    /**
     * Writes the model over the row that the key columns find (else the row of its _id).
     */
    public static boolean update(BaseOrmModel model, Map<String, Object> keys) {
        try {
            Dao dao = dao(model.getClass());
            BaseOrmModel stored = keys == null || keys.isEmpty() ? null : find(dao, keys);
            if (stored != null) {
                model._id = stored._id;
            }
            return dao.update(model) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean updateFields(BaseOrmModel model, Map<String, Object> keys) {
        return update(model, keys);
    }

    public static boolean delete(BaseOrmModel model) {
        try {
            return dao(model.getClass()).delete(model) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List queryAll(Class clazz) {
        try {
            return dao(clazz).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearTable(Class clazz) {
        try {
            TableUtils.clearTable(DatabaseHelper.getHelper(BaseApplication.instance).getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
