package com.beldenia.commerce.module.model;

import com.avos.avoscloud.AVFile;
import com.quavatra.base.db.BaseOrmModel;

/**
 * A child class of a sub class; the icon is kept as the backend file itself.
 */
public class CommerceChildrenClassModel extends BaseOrmModel {
    public String nameCn;
    public AVFile iconUrl;
    public String discription;
    public String pkgName;
}
