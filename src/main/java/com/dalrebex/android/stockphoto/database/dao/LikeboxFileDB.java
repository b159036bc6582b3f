/*
 * Maps one row describing an image in a likebox folder: image id, contributor id, description,
 * file name and folder. Fields are private with getters only, so values arrive through ORMLite
 * reading rows.
 */
package com.dalrebex.android.stockphoto.database.dao;

import com.j256.ormlite.field.DatabaseField;

public class LikeboxFileDB {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    int _id;
    @DatabaseField
    private String imageId;
    @DatabaseField
    private String contributorid;
    @DatabaseField
    private String description;
    @DatabaseField
    private String filename;
    @DatabaseField
    private String folder;

    public String getContributorid() {
        return contributorid;
    }

    public String getDescription() { return description; }

    public String getFilename() {
        return filename;
    }

    public String getFolder() {
        return folder;
    }

    public int getId() { return _id; }

    public String getImageId() {
        return imageId;
    }
}
