/*
 * Stores bill rows in the local database and reads them back, using ORMLite and raw SQLite.
 * saveBills inserts every bill inside one ORMLite batch task, so a failing row is logged and
 * skipped while the rest still go in. sumValue totals the value column through a where clause
 * built as a string. queryBillsByDate returns one calendar day's bills for one account, newest
 * first.
 */
package com.quavatra.bill.sync;

import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.DatabaseHelper;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.bill.module.bill.manager.AccountManager;
import com.quavatra.bill.module.bill.model.AccountModel;
import com.quavatra.bill.module.bill.model.BillModel;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class BillDao {

    /**
     * Does nothing for a null or empty list. The DAO comes from the first bill's class, so every
     * bill in the list is taken to share that class. Each row's exception is caught inside the
     * batch, so one bad row does not abort the others. An exception from the batch itself is only
     * printed.
     */
    public static void saveBills(final List<BillModel> bills) {
        if (bills == null || bills.size() == 0) {
            return;
        }
        Dao<BillModel, Integer> dao = getDao(bills.get(0));
        try {
            dao.callBatchTasks(new Callable<List<BillModel>>() {
                @Override
                public List<BillModel> call() throws Exception {
                    int t = bills.size();
                    for (int i = 0; i < t; i++) {
                        try {
                            insertBill(bills.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return bills;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Gets the ORMLite DAO for the model's runtime class from the application-wide database
     * helper.
     */
    private static Dao<BillModel, Integer> getDao(BillModel model) {
       return DatabaseHelper.getHelper(BaseApplication.instance).getDao(model.getClass());
   }

    /**
     * Returns the row count that create reports, or 0 when the insert throws SQLException. It is
     * synchronized on the class, so concurrent callers insert one at a time.
     */
    private static synchronized int insertBill(BillModel model) {
        int result = 0;
        try {
            Dao<BillModel, Integer> dao = getDao(model);
            result = dao.create(model);
        } catch (SQLException e) {
            Log.e("ledger", "create:" + (e == null ? "fail" : e.getMessage()));
            e.printStackTrace();
        }
        return result;
    }

    /*
   查询收入或支出总额
    */
    public static double sumValue(long startTime, long endTime, int type, String account) {
        // A non-empty account is placed into the clause unquoted. A null or empty account limits
        // the sum to rows that have no account.
        String accountSel = (account != null && !account.equals("")) ? " and account = " + account : " and account is null";
        // A bound equal to 0 is left out, and both bounds are exclusive. Example: startTime 100
        // and endTime 0 give "100 < time and ", so only the lower bound applies.
        String sumSelect1 = (startTime == 0 ? "" : startTime + " < time and ") + (endTime == 0 ? "" : "time < " + endTime + " and ");
        String sumSelect = sumSelect1 + " type = " + type + accountSel;
        Cursor mCursor = DatabaseHelper.getHelper(BaseApplication.instance).getWritableDatabase().query("BillModel", new String[]{"sum(value) as count"}, sumSelect, null, null, null, null);
        double result = 0;
        // The aggregate query returns a single row, so the loop keeps that one value. result stays
        // 0 only when no row comes back.
        while (mCursor.moveToNext()) {
            result = mCursor.getDouble(mCursor.getColumnIndex("count"));
        }
        mCursor.close();
        return result;
    }

    /**
     * 按日查询账单
     */
    public static List<BillModel> queryBillsByDate(Date date, AccountModel account) {
        try {
            QueryBuilder queryBuilder = DatabaseManager.getQueryBuilder(BillModel.class);
            queryBuilder.selectColumns("_id", "hasUpLoaded", "objectId", "time",
                    "address", "extra", "type", "nameIndex", "value", "picIndex", "name", "billImg", "account");
            // The day's range comes from formatting the date down to its day and parsing it again
            // with fixed start and end times in the default time zone. Any moment of a day maps to
            // 00:00:00.000 through 23:59:59.999 of that day, in epoch millis.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String minDateStr = sdf.format(date) + " 00:00:00:000";
            String maxDateStr = sdf.format(date) + " 23:59:59:999";

            long minLong = sdf2.parse(minDateStr).getTime();
            long maxLong = sdf2.parse(maxDateStr).getTime();

            // between includes both ends, so a bill at exactly midnight or at the last millisecond
            // of the day is kept.
            Where where = queryBuilder.where().between("time", minLong, maxLong);
            if (account == null) {
                where.and().isNull("account");
            } else {
                where.and().eq("account", account);
            }
            // Sorted by time, descending. Any failure, including a date parse error, returns null
            // rather than an empty list.
            return queryBuilder.orderBy("time", false).query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
