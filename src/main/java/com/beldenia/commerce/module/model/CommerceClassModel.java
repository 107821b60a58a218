package com.beldenia.commerce.module.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A commodity class of the shop home.
 */
public class CommerceClassModel extends BaseOrmModel {
    public String nameCn;
    public String iconUrl;
    public String discription;
    public String pkgName;
}
