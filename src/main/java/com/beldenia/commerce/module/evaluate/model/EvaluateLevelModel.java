package com.beldenia.commerce.module.evaluate.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * Rating totals of a commodity, row of "CommerceEvaluateLevel".
 */
public class EvaluateLevelModel extends BaseOrmModel {
    public int totalLevel;
    public int totalNum;
}
