package com.quavatra.base.db;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.Map;

/**
 * Short forms of {@link DatabaseManager} queries.
 */
@SuppressWarnings({"rawtypes"})
public class DbHelper {

    public static QueryBuilder from(Class clazz) {
        return DatabaseManager.getQueryBuilder(clazz);
    }

    /** Rows whose columns equal all the given values; null when the query fails. */
    public static List queryWhere(Map<String, Object> values, Class clazz) {
        try {
            return DatabaseManager.dao(clazz).queryForFieldValuesArgs(values);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
