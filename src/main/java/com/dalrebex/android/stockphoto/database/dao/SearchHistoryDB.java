/*
 * Maps one saved search row, a generated _id plus the keyword text; both fields are public and
 * also have getters.
 */
package com.dalrebex.android.stockphoto.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class SearchHistoryDB {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    public int _id;

    @DatabaseField
    public String keywords;

    public int getId() {
        return _id;
    }

    public String getKeywords() {
        return keywords;
    }
}
