package com.quavatra.base.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Columns every ORM table of the app has: local id, cloud objectId, upload flag, delete flag.
 */
public class BaseOrmModel implements Serializable {
    @DatabaseField(generatedId = true, columnName = "_id")
    public int _id;

    @DatabaseField(columnName = "objectId")
    public String objectId;

    @DatabaseField(columnName = "hasUpLoaded")
    public boolean hasUpLoaded;

    @DatabaseField(columnName = "delete")
    public int delete;
}
