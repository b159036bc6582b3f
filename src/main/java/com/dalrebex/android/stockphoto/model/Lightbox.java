/*
 * Maps a lightbox element. Its id, name, description and privacy come from attributes prefixed
 * lb_, alongside cover image fields, a total, a stat and an optional err. Images are an inline
 * list of image elements. The root is strict, so unexpected elements fail the read. Setters allow
 * building or editing a lightbox locally before use.
 */
package com.dalrebex.android.stockphoto.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Lightbox {
    /**
     * The XML attribute is lb_id, while the Java name is id; the same pattern applies to name,
     * description and privacy.
     */
    @Attribute(name = "lb_id" ,required = false)
    private String id;
    @Attribute(name = "lb_name" ,required = false)
    private String name;
    @Attribute(name = "lb_description"  ,required = false)
    private String description;
    @Attribute(name = "lb_privacy" ,required = false)
    private String privacy;
    @Attribute(required = false)
    private String cover_image_id ;
    @Attribute(required = false)
    private String cover_filename;
    @Attribute(required = false)
    private String cover_description;
    @Attribute(required = false)
    private String cover_contributorid;
    @Attribute(required = false)
    private String cover_folder;
    /**
     * Keeps "0" when the attribute is absent, so callers get a count string instead of null.
     */
    @Attribute(required = false)
    private String total = "0";

    /**
     * Present in error replies alongside stat.
     */
    @Element(required = false)
    private Err err;

    @Attribute(required = false)
    private String stat;

    /**
     * May stay null when the lightbox has no image entries.
     */
    @ElementList(required = false,entry = "image",inline = true)
    private List<Image> image;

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

    public String getDescription() {
        return description;
    }

    public Err getErr() {
        return err;
    }

    public String getId() {
        return id;
    }

    public List<Image> getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getStat() {
        return stat;
    }

    public String getTotal() {
        return total;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
