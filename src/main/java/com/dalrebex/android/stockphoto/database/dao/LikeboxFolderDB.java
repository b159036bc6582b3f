/*
 * Maps one likebox folder row: the folder's id, name, description and privacy, a group of cover_
 * fields describing its cover image, the last sync time and an item total. Only getters exist, so
 * rows are filled by ORMLite.
 */
package com.dalrebex.android.stockphoto.database.dao;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class LikeboxFolderDB {

    /**
     * _id is the local database key, separate from lb_id, which is plain text with no uniqueness
     * constraint, so the same lb_id can appear in several rows.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    int _id;

    @DatabaseField
    private String cover_contributorid;
    @DatabaseField
    private String cover_description;
    @DatabaseField
    private String cover_filename;
    @DatabaseField
    private String cover_folder;
    @DatabaseField
    private String cover_image_id;
    @DatabaseField
    Date last_sync;
    @DatabaseField
    private String lb_description;
    @DatabaseField
    private String lb_id;
    @DatabaseField
    private String lb_name;
    @DatabaseField
    private String lb_privacy;
    /**
     * As a primitive int this field reads as 0 rather than null when no value is stored.
     */
    @DatabaseField
    private int total;

    public String getCover_contributorid() {
        return cover_contributorid;
    }

    public String getCover_description() {
        return cover_description;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public String getCover_folder() {
        return cover_folder;
    }

    public String getCover_image_id() {
        return cover_image_id;
    }

    public int getId() { return _id; }

    public Date getLast_sync() {
        return last_sync;
    }

    public String getLb_description() {
        return lb_description;
    }

    public String getLb_id() {
        return lb_id;
    }

    public String getLb_name() {
        return lb_name;
    }

    public String getLb_privacy() { return lb_privacy; }

    public int getTotal() {
        return total;
    }
}
