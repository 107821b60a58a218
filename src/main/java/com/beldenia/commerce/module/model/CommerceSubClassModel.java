package com.beldenia.commerce.module.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A sub class of a commodity class.
 */
public class CommerceSubClassModel extends BaseOrmModel {
    public String nameCn;
    public String iconUrl;
    public String discription;
    public String pkgName;
}
