package com.quavatra.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.quavatra.base.BaseApplication;

import java.sql.SQLException;

/**
 * The app's SQLite database (ORMLite). The tables come from the Application (BaseApplication).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "quavatra.db";
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, ((BaseApplication) context.getApplicationContext()).getDbVersion());
        appContext = context;
    }

    /** The helper of the running Application (a new Application gets a new helper). */
    public static synchronized DatabaseHelper getHelper(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        BaseApplication.instance.onCreateTables(database, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        BaseApplication.instance.onUpgradeTables(database, connectionSource, oldVersion, newVersion);
    }

    /** The table's Dao; a failure to make it is thrown unchecked. */
    @Override
    public Dao getDao(Class clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
