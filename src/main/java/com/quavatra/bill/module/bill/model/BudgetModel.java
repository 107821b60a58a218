/*
 * Describes the local table row of one budget amount tied to an account book.
 */
package com.quavatra.bill.module.bill.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * 账本预算: the monthly budget of one account book.
 */
@DatabaseTable(tableName = "BudgetModel")
public class BudgetModel extends BaseOrmModel {

    @DatabaseField(columnName = "value")
    public double value;

    /**
     * Because of foreignAutoRefresh, ORMLite loads the whole book row on query, not just its id.
     */
    @DatabaseField(columnName = "account", foreign = true, foreignAutoRefresh = true)
    public AccountModel account;
}
